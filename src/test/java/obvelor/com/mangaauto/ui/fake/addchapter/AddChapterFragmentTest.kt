/*
 * Tests the pages screen of an uploaded manga's chapter against FirebaseFirestore and
 * FirebaseAuth, with real PNG files decoded under native graphics. storeMangaWithChapter writes a
 * manga and one chapter. openChapter walks from the uploads home to that chapter's pages.
 * ownerAddsPages signs in, makes that user the author, and adds pages through the cropper. Stored
 * images are read back with stored(...), and their colours are checked by decoding the file each
 * image URI names.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.trithuc.supermangapro.R
import java.io.File
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.FBImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.answerCrop
import testsupport.openUploadedManga
import testsupport.openUploadsHome
import testsupport.signInLocalUser
import testsupport.storeManga
import testsupport.stored
import testsupport.tapRow

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files: the pages
@Config(qualifiers = "h1200dp") // room for every page
class AddChapterFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A manga of [authorId] with the chapter "Chapter 1"; returns the chapter's id. */
    private fun storeMangaWithChapter(authorId: String): String {
        storeManga("Paper Lanterns", authorId)
        // Reads result straight off each Task, so the store must finish the query and the write
        // before the call returns. single() requires exactly one manga in the collection, so this
        // helper runs once per test.
        val mangaId = FirebaseFirestore.getInstance().collection("mangas").get().result!!.single().id
        return FirebaseFirestore.getInstance().collection("chapters").add(FBChapter("", mangaId, "Chapter 1")).result!!.id
    }

    /** From the uploads home's All tab: the manga, then its chapter: the chapter's pages screen. */
    private fun openChapter(): Activity {
        // Index 0 is the All tab, which lists the manga whether the signed-in user wrote it or
        // another-author did.
        val chapters = openUploadedManga(openUploadsHome().get(), 0, "Paper Lanterns")
        tapRow(chapters.findViewById(R.id.rv_add_fake_manga), "Chapter 1")
        // Tapping the Chapter 1 row starts the pages screen. Its intent is taken from the chapter
        // list's shadow and opened.
        return AppRun.open(shadowOf(chapters).nextStartedActivity)
    }

    /**
     * Samples pixel (1, 1) of the file at the URI's path. Each page is filled with a single
     * colour, so any pixel gives that colour.
     */
    private fun colorOf(uri: String) = BitmapFactory.decodeFile(Uri.parse(uri).path).getPixel(1, 1)

    @Test
    fun aChaptersPagesShow() {
        val chapterId = storeMangaWithChapter("another-author")
        // Each page is a 30 by 40 ARGB_8888 bitmap filled with one colour and written as PNG at
        // quality 100. It is then stored as an FBImage whose image field is the file URI.
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEach { color ->
            val page = File(app.filesDir, "page-$color.png")
            page.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            FirebaseFirestore.getInstance().collection("images").add(FBImage("", chapterId, Uri.fromFile(page).toString()))
        }
        signInLocalUser()
        val pages = openChapter()
        val list = pages.findViewById<RecyclerView>(R.id.rv_images)
        // Waits for three rows whose ImageViews each hold a drawable, meaning the images have been
        // loaded from their file URIs.
        AppRun.waitFor { list.childCount == 3 && (0 until 3).all { list.getChildAt(it).findViewById<ImageView>(R.id.iv_image).drawable != null } }
        // The chapter belongs to another-author, so neither the add button nor the upload button
        // may be shown to the signed-in user.
        assertFalse(pages.findViewById<View>(R.id.btn_add_image).isShown || pages.findViewById<View>(R.id.btn_right).isShown)
    }

    /** The owner opens the chapter and adds a page of each of [colors] through the cropper. */
    private fun ownerAddsPages(vararg colors: Int): Pair<Activity, String> {
        signInLocalUser()
        val chapterId = storeMangaWithChapter(FirebaseAuth.getInstance().currentUser!!.uid)
        val pages = openChapter()
        // For each colour, the add button is tapped and answerCrop answers the crop with that
        // colour, giving one page per colour in argument order.
        colors.forEach { color ->
            Thread.sleep(600) // the add button takes one tap in half a second
            pages.findViewById<View>(R.id.btn_add_image).performClick()
            answerCrop(pages, color)
        }
        // The chapter id is returned with the pages screen so tests can check which chapter the
        // images were stored under.
        return pages to chapterId
    }

    @Test
    fun theOwnersAddedPagesAreUploadedAndStoredInOrder() {
        val (pages, chapterId) = ownerAddsPages(Color.RED, Color.GREEN)
        // btn_right uploads the added pages, and the screen finishing marks that the upload is
        // done.
        pages.findViewById<View>(R.id.btn_right).performClick()
        AppRun.waitFor { pages.isFinishing }

        val stored = stored("images", FBImage::class.java)
        // Both images must belong to the chapter. In the colour check, RED has red > 200 and GREEN
        // does not, so the expected list [true, false] pins the stored order to the order the
        // pages were added.
        assertEquals(listOf(chapterId, chapterId), stored.map { it.idChapter })
        // Each image URI must name a file inside a folder called images.
        assertTrue(stored.all { File(Uri.parse(it.image).path!!).parentFile!!.name == "images" })
        assertEquals(listOf(Color.RED, Color.GREEN).map { Color.red(it) > 200 }, stored.map { Color.red(colorOf(it.image)) > 200 })
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedUploadTakesDownTheProgressAndSaysSo() {
        val (pages, _) = ownerAddsPages(Color.RED)
        // The test expects that removing the cache files whose names start with cropped makes the
        // upload fail.
        app.cacheDir.listFiles()!!.filter { it.name.startsWith("cropped") }.forEach { it.delete() }
        pages.findViewById<View>(R.id.btn_right).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.upload_image_fail), ShadowToast.getTextOfLatestToast())
        // After the failure, the latest dialog, the upload progress, must be closed and no image
        // may be stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(emptyList<FBImage>(), stored("images", FBImage::class.java))
    }
}
