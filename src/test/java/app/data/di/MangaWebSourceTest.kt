/*
 * Runs MangaWebSource against a local MangaSiteServer and checks how it turns the site's pages
 * into HTManga and HTChap values: search, the main page's genres, latest and popular lists, paged
 * latest and genre lists, manga details and chapter images. Before each test a fresh server is
 * started and its base URL is written into the app config, and only then is the source built.
 * Successful flows are read with blockingFirst. Failing flows go through the error helper, which
 * expects exactly one MangaException. The failure tests either stop the server or clear the active
 * network through the Robolectric shadow.
 */
package app.data.di

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.trithuc.supermangapro.R
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.data.manager.AppManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class MangaWebSourceTest {
    private lateinit var site: MangaSiteServer
    private lateinit var context: Application
    private lateinit var source: MangaWebSource
    private lateinit var base: String

    @Before
    fun setUp() {
        site = MangaSiteServer.start()
        base = site.baseUrl()
        context = RuntimeEnvironment.getApplication()
        // The config must hold this server's base URL before the source is built, since every
        // expected URL below is made from base.
        TestConfig.write(context, base)
        source = MangaWebSource(context, AppManager(context))
    }

    @After
    fun tearDown() = site.stop()

    /**
     * Waits up to ten seconds for the stream to end and returns its only error. single throws if
     * there is no error or more than one, and the cast fails if the error is not a MangaException.
     */
    private fun <T : Any> Flowable<T>.error(): MangaException =
        test().awaitDone(10, TimeUnit.SECONDS).errors().single() as MangaException

    @Test
    fun searchFindsTheMangaByName() {
        // The full query URL is passed as given. Only one manga matches "moon", and a single page
        // of results has no next-page URL.
        val page = source.searchManga("$base/search?q=moon").blockingFirst()

        // items is untyped, so it is cast to a list and its only element to HTManga.
        val manga = (page.items as List<*>).single() as HTManga
        assertEquals("Moon Garden", manga.Title)
        assertEquals("$base/manga/moon-garden", manga.Url)
        assertEquals("$base/cover/moon-garden.png", manga.ImageUrl)
        // A delta of 0.0 requires the exact rating parsed from the page.
        assertEquals(4.6, manga.Rate, 0.0)
        assertEquals("Author(s): Aya Torii", manga.Info1)
        assertNull(page.nextPageUrl)
    }

    @Test
    fun mainPageGivesGenresLatestAndPopular() {
        val genres = source.genres.blockingFirst()
        // The genre titles come in the order the main page lists them. The last entry also checks
        // that a title with spaces maps to a hyphenated URL and that its count stays a string.
        assertEquals(listOf("Action", "Adventure", "Comedy", "Drama", "Fantasy", "Mature", "Romance", "Sci-fi", "Slice of life"),
                genres.map { it.title })
        assertEquals("$base/genre/slice-of-life", genres.last().url)
        assertEquals("2", genres.last().mangaCount)

        // newest update first; the item's first line is its update time
        val latest = source.latestManga.blockingFirst()
        assertEquals(6, latest.size)
        assertEquals("Tidal Blade", latest[0].Title)
        assertEquals("1 hour ago", latest[0].Time)

        // most viewed first; lazy-loaded covers read from _src
        val popular = source.popularManga.blockingFirst()
        assertEquals(listOf("Tidal Blade", "Moon Garden", "Iron Courier", "Crimson Vow", "Lantern Cafe", "Quiet Hours"),
                popular.map { it.Title })
        assertEquals("$base/cover/tidal-blade.png", popular[0].ImageUrl)
    }

    @Test
    fun latestListPagesToTheLastPage() {
        // latestRankUrl gives the first page of the latest list. Six manga at three per page make
        // two pages, so page 1 links to page=2 and page 2 has no next link.
        val first = source.getLatestPage(MangaWebSource.latestRankUrl()).blockingFirst()
        val firstItems = first.items as List<*>
        assertEquals(3, firstItems.size)
        assertEquals("Tidal Blade", (firstItems[0] as HTManga).Title)
        assertEquals("Ch.15", (firstItems[0] as HTManga).Info1)
        assertEquals("$base/latest?page=2", first.nextPageUrl)

        // The next-page URL from the first page is followed exactly as the source returned it.
        val second = source.getLatestPage(first.nextPageUrl!!).blockingFirst()
        assertEquals(3, (second.items as List<*>).size)
        assertNull(second.nextPageUrl)
    }

    @Test
    fun genreListPageHoldsTheMangaOfThatGenre() {
        // Only manga tagged Fantasy are listed. Info1 holds the genres and Info2 the chapter
        // count.
        val page = source.getMangaPage("$base/genre/fantasy").blockingFirst()

        val items = (page.items as List<*>).map { it as HTManga }
        assertEquals(listOf("Tidal Blade", "Moon Garden"), items.map { it.Title })
        assertEquals(4.8, items[0].Rate, 0.0)
        assertEquals("Action, Adventure, Fantasy", items[0].Info1)
        assertEquals("15 chapters", items[0].Info2)
        assertNull(page.nextPageUrl)
    }

    @Test
    fun detailsGiveInfoAndTheChaptersOfEachStream() {
        site.addChapter("tidal-blade", 21, null)
        // getMangaDetails fills this HTManga in place, so the checks read the same object rather
        // than the emitted value.
        val manga = HTManga(0, "Tidal Blade", "$base/manga/tidal-blade", "", "")

        source.getMangaDetails(manga).blockingFirst()

        assertEquals("Koa Reyes", manga.Details["Author(s)"])
        assertEquals("Action, Adventure, Fantasy", manga.Genres)
        assertEquals(4.8, manga.Rate, 0.0)
        assertEquals("$base/cover/tidal-blade.png", manga.ImageUrl)
        assertTrue(manga.Summary!!.startsWith("A swordsman"))
        // Version2 maps a stream number to its chapters: 15 in stream 1, 10 in stream 2, and
        // stream 3 present but empty.
        assertEquals(15, manga.Version2[1]!!.size)
        assertEquals(10, manga.Version2[2]!!.size)
        assertTrue(manga.Version2[3]!!.isEmpty())
        // stream 21 comes from the config's MoreStream; newest first, the chapter's own URL
        val stream21 = manga.Version2[21]!!
        assertEquals(4, stream21.size)
        assertEquals("Ch.4", stream21[0].Title)
        assertEquals("$base/manga/tidal-blade/s21/c4", stream21[0].Url)
        assertEquals(21, stream21[0].Group)
    }

    @Test
    fun chapterImagesComeFromItsPageList() {
        // Group 1 matches the stream in the URL from chapterUrl. getChapterImages fills ListImage
        // on this object.
        val chapter = HTChap("Ch.2", site.chapterUrl("moon-garden", 1, 2), "", 1, 0)

        source.getChapterImages(chapter).blockingFirst()

        // Five pages numbered from 1, each under the chapter's stream and chapter path.
        assertEquals((1..5).map { "$base/img/moon-garden/s1/c2/$it.png" }, chapter.ListImage.map { it.Url })
    }

    @Test
    fun serverDownGivesTheCannotConnectError() {
        // With the server gone, genre and latest pages report the cannot-connect text, while the
        // genres flow reports the main-page failure text instead.
        site.stop()
        val cannotConnect = context.getString(R.string.cannot_connect_server)

        val listError = source.getMangaPage("$base/genre").error()
        assertEquals(MangaException.EXCEPTION_TYPE_ERROR, listError.type)
        assertEquals(cannotConnect, listError.message)
        assertEquals(cannotConnect, source.getLatestPage(MangaWebSource.latestRankUrl()).error().message)
        assertEquals(context.getString(R.string.main_page_fail), source.genres.error().message)
    }

    @Test
    fun noNetworkGivesTheNoNetworkError() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the source see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)

        assertEquals(MangaException.EXCEPTION_TYPE_NO_NETWORK, source.getMangaPage("$base/genre").error().type)
        assertEquals(MangaException.EXCEPTION_TYPE_NO_NETWORK, source.popularManga.error().type)
        // Neither the genre page nor the main page was requested, so the network check comes
        // before any fetch.
        assertEquals(0, site.requestCount("/genre") + site.requestCount("/"))
    }
}
