/*
 * Robolectric tests launch the app through to MainActivity against a MangaSiteServer, check the
 * four pages of the home tab, and close every screen and stop the site after each test. homePages
 * finds each page's fragment among the home fragment's children by type, and lists holds the
 * matching RecyclerView ids in the same order, so tapFirstRow can find the rows of each page. One
 * test checks what each page shows, how many requests reached the site and where a tapped row
 * leads; the other stops the site to check the error view, then restarts it on the same port and
 * retries.
 */
package obvelor.com.mangaauto.ui.main.chapterlist

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import java.net.URI
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.chapterlist.holder.GenreListFragment
import obvelor.com.mangaauto.ui.main.detail.genre.MangaGridFragment
import obvelor.com.mangaauto.ui.main.detail.manga.RankMangaFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * This is a var because the site-down test replaces it with a new server on the same port, and
     * stopSite must stop that replacement.
     */
    private var site = MangaSiteServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopSite() {
        // Open screens are closed before the site stops.
        AppRun.closeAll()
        site.stop()
    }

    /** Top, Popular, Latest and Genres, in tab order. */
    private fun homePages(main: MainActivity): List<Fragment> {
        val home = main.supportFragmentManager.findFragmentByTag("main_home")!!
        // single throws if a page type is missing from the home fragment's children or appears
        // there twice.
        return listOf(RankMangaFragment::class.java, PopularFragment::class.java, MangaGridFragment::class.java,
            GenreListFragment::class.java).map { type -> home.childFragmentManager.fragments.single { type.isInstance(it) } }
    }

    /**
     * These ids follow the order of homePages; Top and Latest both use recyclerView.
     */
    private val lists = listOf(R.id.recyclerView, R.id.rv, R.id.recyclerView, R.id.recyclerviewRecycler)

    private fun tapFirstRow(main: Activity, page: Fragment, list: Int): Intent {
        val rows = page.requireView().findViewById<RecyclerView>(list)
        // The view holder at adapter position 0 is null until the first row is laid out, and the
        // !! then fails.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var next: Intent? = null
        AppRun.waitFor { next = shadowOf(main).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun homeTabsListTheSiteAndOpenTheMangaOrTheGenresList() {
        site.setPageSize(10) // one page of Top: no more pages to ask for on scroll
        TestConfig.write(app, site.baseUrl())
        val main = AppRun.launchToNextScreen(app) as MainActivity
        val pages = homePages(main)
        // Popular and Latest are expected to show every title the site holds; Top shows only the
        // two listed titles, and Genres shows the two genre names.
        val all = site.mangaIds().map { site.mangaTitle(it) }
        val shown = listOf(listOf("Tidal Blade", "Moon Garden"), all, all, listOf("Drama", "Mature"))
        AppRun.waitFor { (0 until 4).all { AppRun.shownTexts(pages[it].requireView()).containsAll(shown[it]) } }
        // each list loaded once: Top from the genre list, the others from the one main page
        assertEquals(1, site.requestCount("/genre"))
        assertEquals(1, site.requestCount("/"))

        // Only the first three pages open a manga; the Genres page is checked on its own because a
        // genre opens a list screen.
        for (page in 0 until 3) {
            val opened = tapFirstRow(main, pages[page], lists[page])
            assertEquals(ChapterActivity::class.java.name, opened.component!!.className)
            val manga = opened.getParcelableExtra<HTManga>("manga")!!
            // The tapped manga's Url must equal the site URL of the id whose title matches, so the
            // row carries the link of the manga it shows.
            assertEquals(site.mangaUrl(site.mangaIds().single { site.mangaTitle(it) == manga.Title }), manga.Url)
        }
        // Opening the intent from the Top row must show the manga's title and its chapter Ch.15.
        val mangaScreen = AppRun.open<Activity>(tapFirstRow(main, pages[0], lists[0])).window.decorView
        AppRun.waitFor { AppRun.shownTexts(mangaScreen).containsAll(listOf("Tidal Blade", "Ch.15")) }
        val genres = pages[3].requireView().findViewById<RecyclerView>(lists[3])
        // The genre row is looked up among the attached child views by its textGenre text, because
        // only those views exist.
        val mature = (0 until genres.childCount).map { genres.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.textGenre)?.text?.toString() == "Mature" }
        mature.performClick()
        // Read straight after the click, with no wait.
        val genreList = shadowOf(main).nextStartedActivity
        assertEquals(ListMangaActivity::class.java.name, genreList.component!!.className)
        val list = AppRun.open<Activity>(genreList)
        AppRun.waitFor { AppRun.shownTexts(list.window.decorView).contains(site.mangaTitle("crimson-vow")) }
    }

    @Test
    fun withTheSiteDownATabShowsItsErrorAndRetryLoadsItOnceTheSiteIsBack() {
        TestConfig.write(app, site.baseUrl())
        // The port is kept so the restarted site answers at the base URL already written into the
        // config.
        val port = URI(site.baseUrl()).port
        site.stop()
        val main = AppRun.launchToNextScreen(app) as MainActivity
        val popular = homePages(main)[1].requireView()
        // the Popular list's own load has failed too (Top's failure comes first)
        val home = ViewModelProvider(main).get(MainViewModel::class.java)
        // The activity's MainViewModel reports main_page_fail once the main page load has failed.
        AppRun.waitFor { home.exception.value?.message == app.getString(R.string.main_page_fail) }
        // Popular shows its own error view, with the cannot_connect_server message.
        assertTrue(popular.findViewById<View>(R.id.exception_layout).isShown)
        assertEquals(app.getString(R.string.cannot_connect_server),
            popular.findViewById<TextView>(R.id.error_msg_txt).text.toString())

        site = MangaSiteServer.start(port)
        popular.findViewById<View>(R.id.retry_btn).performClick()
        AppRun.waitFor { AppRun.shownTexts(popular).contains(site.mangaTitle("tidal-blade")) }
        // The request count belongs to the new server instance, so this 1 is the single request to
        // "/" that the retry made.
        assertEquals(1, site.requestCount("/"))
    }
}
