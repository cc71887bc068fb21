/*
 * Covers the background chapter check end to end. A manga is made a favourite from its screen, the
 * local site gains a chapter, and launching to MainActivity lets the enqueued work run. The work's
 * network constraint is met by resetting WorkManager's Trackers singleton and giving the
 * connectivity shadow a connected Wi-Fi network with the validated capability. The test then
 * expects a notification whose id is the manga's id, thirteen stored chapters of group 1, and a
 * content intent that opens ChapterActivity with Ch.13 as the first row.
 */
package obvelor.com.mangaauto.domain.worker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.view.View
import androidx.work.impl.constraints.trackers.Trackers
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MangaScreen
import testsupport.MangaScreen.onIo
import testsupport.TestConfig

/** The periodic check MainActivity enqueues, over a favourite whose site page got a new chapter. */
@RunWith(RobolectricTestRunner::class)
class LoadChapworkerTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aNewChapterOfAFavouriteIsStoredAndNotifiedAndTheNotificationOpensTheManga() {
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "moon-garden")
        val fragment = MangaScreen.fragment(screen)
        val favorite = screen.findViewById<View>(R.id.btn_favorite)
        // Favouriting waits until the manga has a stored id and ServerReading 1, because that id
        // is used later for the notification and the chapter query. After the tap, the test waits
        // for the button to be selected and enabled again.
        AppRun.waitFor { fragment.manga.Id > 0 && fragment.manga.ServerReading == 1 }
        favorite.performClick()
        AppRun.waitFor { favorite.isSelected && favorite.isEnabled }
        val mangaId = fragment.manga.Id
        val chapters = fragment.viewModel.chapterRepository

        // Adds one chapter to moon-garden's group 1 on the local site, which raises the expected
        // count to 13.
        site.addChapter("moon-garden", 1, null)
        // the work asks for a connected network (connected and validated): Robolectric's default has neither;
        // WorkManager's constraint trackers are process statics made with an earlier test's context
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val network = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The launch must reach MainActivity, whose start enqueues the periodic work that picks up
        // the new chapter.
        assertTrue(AppRun.launchToNextScreen(app) is MainActivity)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is looked up by the manga id as an Int. A larger bound is passed to
        // this wait than to the others, to give the worker time to run.
        AppRun.waitFor(30000) { notifications.getNotification(mangaId.toInt()) != null }
        val stored = onIo { chapters.observeChapters(mangaId).blockingFirst() }.filter { it.Group == 1 }
        assertEquals(13, stored.size)
        // Exactly one Ch.13 must exist, so the new chapter is not stored twice.
        assertEquals(1, stored.count { it.Title == "Ch.13" })

        val notification = notifications.getNotification(mangaId.toInt())
        assertEquals("Moon Garden", notification.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the Intent that the content PendingIntent wraps. Opening it checks that a
        // tap leads to this manga's screen, with the new chapter listed first.
        val opened = shadowOf(notification.contentIntent).savedIntent
        val manga = AppRun.open<ChapterActivity>(opened)
        AppRun.waitFor { MangaScreen.rows(manga).itemCount == 13 }
        assertEquals("Ch.13", MangaScreen.firstRowTitle(manga))
    }
}
