/*
 * Drives a chapter download end to end under Robolectric. A screen from MangaScreen is opened
 * against the SiteRule's local site, chapters are chosen in its list, and DownloadService is built
 * from the intent that was started. Results are read back through the screen fragment's
 * repositories: chapters through chapterRepository and page files through imageRepository, each
 * queried on an io thread with onIo. The download tests write TestConfig with the site's base URL
 * before opening the screen. runStartedService must follow a start request, because it consumes
 * the next started service from the application shadow. The progress test works only on an
 * HTImage.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.trithuc.supermangapro.R
import java.io.File
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MangaScreen
import testsupport.MangaScreen.onIo
import testsupport.TestConfig

/** Downloads as the manga screen starts them: DownloadService with the chosen chapters. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * JUnit reads the rule through a getter, hence the get: target. site is a getter, so every use
     * reads the server the rule currently holds.
     */
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the manga's chapters once. blockingFirst takes the first emission of the observed
     * stream, and onIo runs the query off the test thread.
     */
    private fun storedChapters(screen: ChapterActivity): List<HTChap> {
        val fragment = MangaScreen.fragment(screen)
        return onIo { fragment.viewModel.chapterRepository.observeChapters(fragment.manga.Id).blockingFirst() }
    }

    /**
     * Maps each stored page of the chapter to the file its OffUrl names. A null OffUrl is mapped
     * too rather than dropped.
     */
    private fun pageFiles(screen: ChapterActivity, chapter: HTChap): List<File> {
        val images = MangaScreen.fragment(screen).viewModel.imageRepository
        return onIo { images.getImagesByChapter(chapter.Id).blockingFirst() }.map { File(it.OffUrl ?: "") }
    }

    /** Runs the service the screen started, as Android would. */
    private fun runStartedService() {
        // nextStartedService removes the intent from the shadow's queue, so each start request is
        // run once. The class-name check fails if some other service was started.
        val started = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, started.component!!.className)
        // create() then startCommand(0, 1) runs onCreate and onStartCommand, with flags 0 and
        // start id 1, on a service built from the started intent.
        Robolectric.buildService(DownloadService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun downloadingTwoChaptersSavesTheirPagesMarksThemAndNotifies() {
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "moon-garden")
        // The long press comes first, and the main looper is idled before the taps on rows 0 and
        // 1, so those taps come after everything the long press posted has run.
        MangaScreen.row(screen, 0).performLongClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        MangaScreen.row(screen, 0).performClick()
        MangaScreen.row(screen, 1).performClick()
        screen.window.decorView.findViewById<View>(R.id.btn_download_selected_chapter).performClick()
        runStartedService()

        // Both chapters must be marked downloaded before any page files are read. The asserted
        // titles show that rows 0 and 1 are Ch.12 and Ch.11.
        AppRun.waitFor { storedChapters(screen).count { it.isDownloaded } == 2 }
        val downloaded = storedChapters(screen).filter { it.isDownloaded }
        assertEquals(setOf("Ch.12", "Ch.11"), downloaded.map { it.Title }.toSet())
        val folder = File(AppManager(app).getDownloadFolderPath())
        for (chapter in downloaded) {
            val files = pageFiles(screen, chapter)
            assertTrue(files.isNotEmpty())
            // Every page file must be non-empty and lie under AppManager's download folder,
            // checked by prefix on the path strings.
            files.forEach { assertTrue(it.isFile && it.length() > 0 && it.path.startsWith(folder.path)) }
        }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The download_channel channel must exist, and the notification posted with id 102 must
        // carry the download_complete text.
        assertNotNull(manager.getNotificationChannel("download_channel"))
        val notifications = shadowOf(manager)
        val done = notifications.getNotification(102)
        assertEquals(app.getString(R.string.download_complete), done.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(0, done.flags and Notification.FLAG_ONGOING_EVENT) // a finished download can be dismissed
    }

    @Test
    fun aPageBodyOfUnknownLengthReportsNoProgress() {
        // Reported totals of 0 and -1 must both leave progress at 0. With a total of 2048, 512
        // bytes read gives 512 * 100 / 2048 = 25.
        val page = HTImage()
        for (unknown in listOf(0L, -1L)) page.update(512, unknown, false)
        assertEquals(0, page.progress)
        page.update(512, 2048, false)
        assertEquals(25, page.progress)
    }

    @Test
    fun deletingADownloadedChapterRemovesItsFilesAndMark() {
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "iron-courier")
        // Picks Ch.9 of group 1 and starts the service directly with it under the list_chapter
        // extra, without any row selection.
        val newest = storedChapters(screen).single { it.Title == "Ch.9" && it.Group == 1 }
        app.startService(Intent(app, DownloadService::class.java).putParcelableArrayListExtra("list_chapter", arrayListOf(newest)))
        runStartedService()
        AppRun.waitFor { storedChapters(screen).single { it.Id == newest.Id }.isDownloaded }
        // The page files are captured before the delete, so the same File objects can be checked
        // after the chapter's mark is cleared.
        val files = pageFiles(screen, newest)
        assertTrue(files.all { it.isFile })

        val delete = MangaScreen.row(screen, 0).findViewById<View>(R.id.btn_delete_chapter)
        // The delete button is tapped only once it is shown. Its click raises a confirmation, and
        // the delete runs from that dialog's positive button.
        AppRun.waitFor { delete.isShown }
        delete.performClick()
        (ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { !storedChapters(screen).single { it.Id == newest.Id }.isDownloaded }
        assertTrue(files.none { it.exists() })
        // The first page's parent folder must be gone as well, not only the files inside it.
        assertFalse(files.first().parentFile!!.exists())
    }
}
