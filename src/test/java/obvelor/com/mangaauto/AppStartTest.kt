package obvelor.com.mangaauto

import mangasite.MangaSiteServer
import obvelor.com.mangaauto.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppRun
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val site = MangaSiteServer.start()

    @After
    fun stopSite() {
        AppRun.closeAll()
        site.stop()
    }

    @Test
    fun launcherReachesTheMainScreenWithTheSitesLists() {
        val app = RuntimeEnvironment.getApplication()
        TestConfig.write(app, site.baseUrl())
        val main = AppRun.launchToNextScreen(app)
        assertTrue(main is MainActivity)
        // the Home tab's lists: the site's manga and its genres with their counts
        AppRun.waitFor { AppRun.shownTexts(main.window.decorView).containsAll(listOf("Tidal Blade", "Quiet Hours", "Mature")) }
    }
}
