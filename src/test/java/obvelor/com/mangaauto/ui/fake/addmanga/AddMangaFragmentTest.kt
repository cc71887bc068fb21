/*
 * Tests creating an uploaded manga from the My tab of the uploads home. A cover is cropped to blue
 * through answerCrop, a name and description are typed, and create is pressed. The stored FBManga
 * is read back, and its cover file is decoded to check its shape and colour. The home is then
 * cycled through its lifecycle so the My tab can show the new title. The other tests expect that
 * leaving during the upload, or having no cover, stores nothing.
 */
package obvelor.com.mangaauto.ui.fake.addmanga

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.trithuc.supermangapro.R
import java.io.File
import obvelor.com.mangaauto.data.db.entity.FBManga
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import testsupport.AppRun
import testsupport.answerCrop
import testsupport.homeTab
import testsupport.openUploadsHome
import testsupport.stored

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files: the picked image, the crop, the cover
class AddMangaFragmentTest {
    private fun storedMangas() = stored("mangas", FBManga::class.java)

    /** The uploads home's My tab, and the add-manga screen its button opens. */
    private fun openAddManga(): Pair<ActivityController<FakeHomeActivity>, Activity> {
        val home = openUploadsHome()
        home.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // Tab 1 is selected first, so homeTab finds the FakeMyManga fragment, and its add_manga
        // button starts the add screen.
        homeTab<FakeMyManga>(home.get()).requireView().findViewById<View>(R.id.add_manga).performClick()
        // The home's controller is returned along with the add screen, so a test can drive the
        // home's lifecycle afterwards.
        return home to AppRun.open(shadowOf(home.get()).nextStartedActivity)
    }

    private fun pickCoverAndName(add: Activity, name: String) {
        // Tapping the cover leads to the crop, which answerCrop answers with Color.BLUE.
        add.findViewById<View>(R.id.img_manga_cover).performClick()
        answerCrop(add, Color.BLUE)
        add.findViewById<EditText>(R.id.edt_manga_name).setText(name)
    }

    @Test
    fun croppedCoverNameAndDescriptionAreStoredAndListedInMyManga() {
        val (home, add) = openAddManga()
        pickCoverAndName(add, "Harbour Lights")
        add.findViewById<EditText>(R.id.edt_manga_published).setText("A lighthouse keeper's diary")
        add.findViewById<View>(R.id.btn_create_manga).performClick()
        // The add screen finishing marks that creation is done.
        AppRun.waitFor { add.isFinishing }

        val manga = storedMangas().single()
        assertEquals(listOf("Harbour Lights", "A lighthouse keeper's diary", FirebaseAuth.getInstance().currentUser!!.uid),
            listOf(manga.title, manga.description, manga.authorId))
        val cover = File(Uri.parse(manga.urlCover).path!!)
        assertTrue(cover.parentFile!!.name == "covers")
        val bitmap = BitmapFactory.decodeFile(cover.path)
        // The cover's width over height must be within 0.05 of 2/3. For example, 200 by 300 gives
        // 0.667 and passes, while a square cover gives 1.0 and fails.
        assertEquals(2f / 3, bitmap.width.toFloat() / bitmap.height, 0.05f)
        assertTrue(Color.blue(bitmap.getPixel(1, 1)) > 240 && Color.red(bitmap.getPixel(1, 1)) < 15) // the picked image

        // Pause, stop, restart, start and resume take the home through a return to the front,
        // after which the My tab must list the new title.
        home.pause().stop().restart().start().resume()
        AppRun.waitFor { AppRun.shownTexts(homeTab<FakeMyManga>(home.get()).requireView()).contains("Harbour Lights") }
    }

    @Test
    fun leavingWhileTheCoverUploadsAddsNothing() {
        val (_, add) = openAddManga()
        pickCoverAndName(add, "Left Behind")
        add.findViewById<View>(R.id.btn_create_manga).performClick()
        AppRun.close(add) // before the upload's completion reaches the main thread
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<FBManga>(), storedMangas())
    }

    @Test
    fun withoutACoverNothingIsAdded() {
        val (_, add) = openAddManga()
        add.findViewById<EditText>(R.id.edt_manga_name).setText("No Cover")
        add.findViewById<View>(R.id.btn_create_manga).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<FBManga>(), storedMangas())
        // Without a cover, nothing is stored and the add screen stays open.
        assertTrue(!add.isFinishing)
    }
}
