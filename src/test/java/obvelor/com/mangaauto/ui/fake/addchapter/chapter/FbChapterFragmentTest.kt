/*
 * Tests the chapter list of an uploaded manga in two cases: an owner adding a chapter through the
 * title dialog, and a signed-out reader reporting the manga. confirmLatestDialog presses the
 * positive button of the newest AlertDialog, then idles the main looper so its follow-up work has
 * run before anything is asserted. Stored data is read back from Firestore with stored(...).
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.openUploadsHome
import testsupport.openUploadedManga
import testsupport.signInLocalUser
import testsupport.stored
import testsupport.storeManga

@RunWith(RobolectricTestRunner::class)
class FbChapterFragmentTest {
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun ownerAddsAChapterAndItIsStored() {
        // Signing in comes before storeManga so the current uid can be the author. Index 1 opens
        // the second home tab, which lists the user's own mangas.
        signInLocalUser()
        storeManga("Paper Lanterns", FirebaseAuth.getInstance().currentUser!!.uid)
        val mangaId = FirebaseFirestore.getInstance().collection("mangas").get().result!!.single().id
        val chapters = openUploadedManga(openUploadsHome().get(), 1, "Paper Lanterns")

        chapters.findViewById<View>(R.id.btn_add_chapter).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.edt_chapter_title)!!.setText("Chapter 1")
        confirmLatestDialog()

        // single() requires that the dialog wrote exactly one chapter.
        val chapter = stored("chapters", FBChapter::class.java).single()
        assertEquals(listOf(mangaId, "Chapter 1"), listOf(chapter.idManga, chapter.title))
        // Once the chapter is stored, the list starts AddChapterActivity with the chapter as
        // fbChapter and isMyManga set. Because getBooleanExtra is given a default of false, a
        // missing extra fails the check.
        val editor = shadowOf(chapters).nextStartedActivity
        assertEquals(AddChapterActivity::class.java.name, editor.component!!.className)
        assertEquals("Chapter 1", editor.getParcelableExtra<FBChapter>("fbChapter")!!.title)
        assertEquals(true, editor.getBooleanExtra("isMyManga", false))
    }

    @Test
    fun aSignedOutReaderIsOfferedNoAddButtonAndReportsTheManga() {
        storeManga("Someone Else's", "another-author")
        val home = openUploadsHome().get()
        // The sign-out happens after the home has opened, so the chapter list opens for a
        // signed-out reader. Index 0 is the All tab, which holds other authors' mangas.
        AuthUI.getInstance().signOut(home)
        val chapters = openUploadedManga(home, 0, "Someone Else's")
        assertFalse(chapters.findViewById<View>(R.id.btn_add_chapter).isShown)

        shadowOf(chapters).clickMenuItem(R.id.report_manga)
        confirmLatestDialog()
        // The report must be stored in reports as an HTManga that carries the manga's title.
        assertEquals(listOf("Someone Else's"), stored("reports", HTManga::class.java).map { it.Title })
        assertEquals(chapters.getString(R.string.report_confirm), ShadowToast.getTextOfLatestToast())
    }
}
