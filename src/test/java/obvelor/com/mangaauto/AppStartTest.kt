/*
 * Starts the app from the launcher against the local site with data on, and checks that it reaches
 * MainActivity. It then waits until the Home tab shows manga titles from the site and a genre
 * name, which proves the lists loaded from the server.
 */
package obvelor.com.mangaauto

import obvelor.com.mangaauto.ui.main.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site

    @Test
    fun launcherReachesTheMainScreenWithTheSitesLists() {
        val app = RuntimeEnvironment.getApplication()
        // No isDataOn argument is given, so the launcher takes the online path to the main screen.
        TestConfig.write(app, site.baseUrl())
        val main = AppRun.launchToNextScreen(app)
        assertTrue(main is MainActivity)
        // the Home tab's lists: the site's manga and its genres with their counts
        AppRun.waitFor { AppRun.shownTexts(main.window.decorView).containsAll(listOf("Tidal Blade", "Quiet Hours", "Mature")) }
    }
}
