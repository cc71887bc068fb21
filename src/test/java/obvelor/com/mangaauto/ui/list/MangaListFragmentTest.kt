/*
 * Opens ListMangaActivity with the url_rank, title and type extras, and checks paging against the
 * local site. PagedList.scrollThrough is given the list, the site's titles and a count, and
 * returns the titles reached. The site's requestCount for each path shows how many page requests
 * were made. Further tests cover the error view and retry after the server stops and restarts on
 * the same port, and a tap that opens ChapterActivity with the tapped manga.
 */
package obvelor.com.mangaauto.ui.list

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.di.MangaWebSource
import com.trithuc.supermangapro.R
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.PagedList
import testsupport.SiteRule

/** Job 11: the paged list (latest, a genre, a search), opened with the intents its callers build. */
@RunWith(RobolectricTestRunner::class)
class MangaListFragmentTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    private fun openList(url: String, type: Int): ListMangaActivity = AppRun.open(
        Intent(app, ListMangaActivity::class.java).putExtra("url_rank", url).putExtra("title", "List").putExtra("type", type))

    private fun scrollThrough(list: ListMangaActivity, count: Int): List<String> = PagedList.scrollThrough(
        list.findViewById(R.id.rv_data), site.mangaIds().map { site.mangaTitle(it) }, count)

    @Test
    fun latestGenreAndSearchListsLoadTheNextPageOnScrollAndStopAfterTheLast() {
        // With a page size of 1, each manga is its own page, so a list of n titles takes n
        // requests to its path: 6 for /latest, 2 for /genre/drama and 6 for /search.
        site.setPageSize(1)
        // Each entry pairs the start URL with the type extra (1 for latest, 2 for a genre, 3 for a
        // search), followed by the path counted on the site and the expected order.
        val lists = listOf(
            Triple(MangaWebSource.latestRankUrl() to 1, "/latest",
                listOf("Tidal Blade", "Moon Garden", "Lantern Cafe", "Iron Courier", "Crimson Vow", "Quiet Hours")),
            Triple(site.baseUrl() + "/genre/drama" to 2, "/genre/drama", listOf("Crimson Vow", "Quiet Hours")),
            Triple(site.baseUrl() + "/search?orderby=views" to 3, "/search",
                listOf("Tidal Blade", "Moon Garden", "Iron Courier", "Crimson Vow", "Lantern Cafe", "Quiet Hours")))
        for ((start, path, expected) in lists) {
            val list = openList(start.first, start.second)
            assertEquals(expected, scrollThrough(list, expected.size))
            val rv = list.findViewById<RecyclerView>(R.id.rv_data)
            // Scrolling to the end once more after the last page must not lead to another request
            // to the site.
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            AppRun.waitFor { rv.adapter!!.itemCount == expected.size } // the loading row is gone
            // The sleep and idle give any extra load time to reach the site before requests are
            // counted. path is the assertion message.
            Thread.sleep(300)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(path, expected.size, site.requestCount(path))
        }
    }

    @Test
    fun siteDownShowsTheErrorViewAndRetryReloads() {
        // The port is kept so the restarted server answers at the same base URL the list already
        // uses.
        val port = android.net.Uri.parse(site.baseUrl()).port
        site.stop()
        val list = openList(MangaWebSource.latestRankUrl(), 1)
        val error = list.findViewById<View>(R.id.vNoInternetView)
        AppRun.waitFor { error.isShown }
        assertEquals(app.getString(R.string.cannot_connect_server), list.findViewById<TextView>(R.id.vTxtError).text.toString())
        assertFalse(list.findViewById<View>(R.id.rv_data).isShown)

        // Assigning siteRule.site makes the site getter return the new server from here on.
        siteRule.site = MangaSiteServer.start(port)
        list.findViewById<View>(R.id.vBtnRetry).performClick()
        // Retry must load the first page, whose first title is Tidal Blade, and hide the error
        // view.
        assertTrue(scrollThrough(list, 1).contains("Tidal Blade"))
        assertFalse(error.isShown)
    }

    @Test
    fun tapOpensTheMangaScreenWithThatManga() {
        val list = openList(site.baseUrl() + "/genre/drama", 2)
        val rv = list.findViewById<RecyclerView>(R.id.rv_data)
        // Loads both drama rows, then scrolls back to the top so the bound children include the
        // Quiet Hours row.
        scrollThrough(list, 2)
        rv.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { AppRun.shownTexts(it).contains("Quiet Hours") }
        row.performClick()

        val intent = shadowOf(list).nextStartedActivity
        assertEquals(ChapterActivity::class.java.name, intent.component!!.className)
        // The manga extra must carry the site URL of quiet-hours.
        assertEquals(site.mangaUrl("quiet-hours"), intent.getParcelableExtra<HTManga>("manga")!!.Url)
        val screen = AppRun.open<ChapterActivity>(intent)
        AppRun.waitFor { AppRun.shownTexts(screen.window.decorView).contains("Quiet Hours") }
    }
}
