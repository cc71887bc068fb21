/*
 * Opens a folder in GalleryActivity through the file explorer's library list, with data off. It
 * checks that the gallery shows only the folder's images, in file-name order, and that a folder
 * which no longer exists opens with no rows. Native graphics mode lets the test write real PNG
 * data and read pixel colours back from the bitmaps that are shown.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.TestConfig

/** Job 24: a library folder opened from the file explorer (data off) shows its images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder is under the app's own files dir, so no storage permission is needed.
     */
    private val folder = File(app.filesDir, "Moon Garden/ch1")

    /** Launches with [folder] as the library's only folder and taps it. */
    private fun openFolderFromLibrary(): RecyclerView {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("folder_history", folder.path).apply()
        TestConfig.write(app, site.baseUrl(), isDataOn = false)
        val explorer = AppRun.launchToNextScreen(app)
        AppRun.waitFor { true }
        // The stored folder is the only library row, and tapping it starts the gallery.
        explorer.findViewById<RecyclerView>(R.id.rv_library_file).getChildAt(0).performClick()
        // Waits until the explorer has actually started the next activity before taking its
        // intent.
        AppRun.waitFor { shadowOf(explorer).peekNextStartedActivity() != null }
        return AppRun.open<Activity>(shadowOf(explorer).nextStartedActivity).findViewById(R.id.rv_gallery)
    }

    @Test
    fun galleryShowsTheFoldersImagesInOrder() {
        folder.mkdirs()
        val pages = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.WHITE)
        // written out of order, with a note and a subfolder that the gallery leaves out
        for (i in listOf(5, 2, 7, 0, 3, 6, 1, 4)) folder.resolve("%02d.%s".format(i + 1, if (i % 2 == 0) "png" else "jpg")).outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(pages[i]) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        folder.resolve("notes.txt").writeText("notes")
        folder.resolve("extras.png").mkdirs()

        val rows = openFolderFromLibrary()
        // Eight rows: the text file and the folder named extras.png are not counted.
        assertEquals(pages.size, rows.adapter!!.itemCount)
        val shown = pages.indices.map { i ->
            rows.scrollToPosition(i)
            AppRun.waitFor { (rows.findViewHolderForAdapterPosition(i)?.itemView as ImageView?)?.drawable is BitmapDrawable }
            ((rows.findViewHolderForAdapterPosition(i)!!.itemView as ImageView).drawable as BitmapDrawable).bitmap.getPixel(1, 1)
        }
        assertEquals(pages, shown)
    }

    @Test
    fun aLibraryFolderThatIsGoneOpensAnEmptyGallery() {
        // This test creates no files, so the stored path does not exist.
        assertEquals(0, openFolderFromLibrary().adapter!!.itemCount)
    }
}
