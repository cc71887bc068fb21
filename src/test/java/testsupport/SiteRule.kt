/*
 * A JUnit rule. Before each test it starts a MangaSiteServer and writes the app config with that
 * server's base URL. After the test it destroys the activities AppRun opened, then stops the
 * server.
 */
package testsupport

import mangasite.MangaSiteServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** Each test's site stand-in: started, with the app's config pointing at it, before the test; stopped after. */
class SiteRule : ExternalResource() {
    lateinit var site: MangaSiteServer

    override fun before() {
        site = MangaSiteServer.start()
        TestConfig.write(RuntimeEnvironment.getApplication(), site.baseUrl())
    }

    override fun after() {
        AppRun.closeAll()
        site.stop()
    }
}
