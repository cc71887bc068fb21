/*
 * Exercises the chapter reader against a local manga site server. @Before scrapes one manga's
 * details, stores the manga and every server's chapters through the view model's injected
 * repositories, and keeps server 1's chapters newest first. Each test stores a chapter's pages,
 * opens PageImageActivity with the extras the manga screen sends, and drives it with pager moves,
 * synthetic drags, taps and the settings sheet. Results are checked on the shown PageView, the
 * title, the site's per-path request counts and the rows read back from the database. All database
 * and scraping work goes through onIo.
 */
package obvelor.com.mangaauto.ui.page

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.trithuc.supermangapro.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.page.core.ChapterPageViewModel
import obvelor.com.mangaauto.ui.page.core.PageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.time.Duration
import testsupport.AppRun
import testsupport.TestConfig

/** The reader, opened as the manga screen opens it, on moon-garden's first server (12 chapters). */
@RunWith(RobolectricTestRunner::class)
class PageImageActivityTest {
    /**
     * Started for each test instance. stopSite stops it unless a test already has, which siteUp
     * tracks.
     */
    private val site = MangaSiteServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /** A view model injected by the app's component: the app's repositories and site scraper. */
    private val data = ChapterPageViewModel()
    private lateinit var manga: HTManga
    /** Server 1's chapters as the manga screen lists them, newest first. */
    private lateinit var chapters: List<HTChap>
    private var siteUp = true

    @Before
    fun storeManga() {
        TestConfig.write(app, site.baseUrl())
        MainApplication.getInstance().appComponent.injectPageCore(data)
        // as the manga screen stores it: details from the site, then every server's chapters, oldest first
        manga = onIo { data.mangaWebSource.getMangaDetails(HTManga(0, "", site.mangaUrl("moon-garden"), null, null)).blockingFirst() }
        // The value returned by the insert is written back as the manga's id, since the chapter
        // rows and every lookup below are keyed on manga.Id.
        manga.Id = onIo { data.mangaRepository.insertManga(manga) }
        // Version2 maps each server to its chapters. They are flattened, tagged with the manga id
        // and reversed before being inserted.
        onIo { data.chapterRepository.insertChapters(manga.Version2.values.flatten().onEach { it.IdManga = manga.Id }.reversed()) }
        // Reading back and reversing again leaves server 1's chapters (Group 1) newest first. In
        // openReader, currentIndex is an index into this order.
        chapters = onIo { data.chapterRepository.observeChapters(manga.Id).blockingFirst() }.filter { it.Group == 1 }.reversed()
    }

    @After
    fun stopSite() {
        if (siteUp) site.stop()
    }

    /**
     * fromCallable runs the work on an RxJava IO thread and blockingGet waits for its result. T is
     * bounded by Any because a Single cannot emit null.
     */
    private fun <T : Any> onIo(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    private fun storedPages(chapter: HTChap) = onIo { data.imageRepository.getImagesByChapter(chapter.Id).blockingFirst() }

    /**
     * single throws unless exactly one of server 1's chapters has that URL.
     */
    private fun chapter(number: Int) = chapters.single { it.Url == site.chapterUrl("moon-garden", 1, number) }

    /** Chapter [number]'s pages as the manga screen hands them on: fetched from the site once and stored. */
    private fun storePages(number: Int): List<HTImage> {
        val chapter = chapter(number)
        // The chapter's pages are scraped only when none are stored yet. Repeated calls therefore
        // read the same rows and add no further requests to the site.
        if (storedPages(chapter).isEmpty()) {
            onIo { data.imageRepository.insertImages(data.mangaWebSource.getChapterImages(chapter).blockingFirst().ListImage).blockingFirst() }
        }
        // The list returned always comes from the database, whether the pages were just inserted
        // or were already there.
        return storedPages(chapter)
    }

    /** Opens chapter [number] as the manga screen does: with its stored pages and its place in the list. */
    private fun openReader(number: Int): PageImageActivity {
        val chapter = chapter(number)
        // The stored pages are attached to the chapter before it is put in the intent, so the
        // reader receives them with the chapter extra.
        chapter.ListImage = storePages(number).toMutableList()
        val intent = Intent(app, PageImageActivity::class.java)
            .putExtra("htchap", chapter).putExtra("htmanga", manga).putExtra("currentIndex", chapters.indexOf(chapter))
        return AppRun.open(intent)
    }

    /**
     * The site counts requests by path, so the base URL is stripped to match its keys.
     */
    private fun chapterPath(number: Int) = site.chapterUrl("moon-garden", 1, number).removePrefix(site.baseUrl())

    private fun pageUrl(number: Int, page: Int) = "${site.baseUrl()}/img/moon-garden/s1/c$number/$page.png"

    private fun pager(reader: PageImageActivity) = reader.findViewById<ViewPager>(R.id.pImagesViewPager)

    private fun shownTitle(reader: PageImageActivity) = reader.findViewById<TextView>(R.id.title).text.toString()

    /** The page view the pager shows (each page view is labelled "position/count"). */
    private fun shownPage(reader: PageImageActivity): PageView {
        val pager = pager(reader)
        // The ViewPager also keeps neighbouring pages as children. The one whose label starts with
        // the current index, followed by "/", is the page on screen.
        return (0 until pager.childCount).map { pager.getChildAt(it) as PageView }
            .single { it.findViewById<TextView>(R.id.tv_page_position).text.startsWith("${pager.currentItem}/") }
    }

    /** The pages the pager shows, position by position. */
    private fun pagerPages(reader: PageImageActivity): List<String> = (0 until pager(reader).adapter!!.count).map {
        // Each position is made current without smooth scrolling and its page read, so the result
        // is in pager-position order, not reading order.
        pager(reader).setCurrentItem(it, false)
        AppRun.waitFor { true }
        shownPage(reader).page.Url
    }

    /** The pages the vertical list shows, top to bottom. */
    private fun listPages(reader: PageImageActivity): List<String> {
        val list = reader.findViewById<RecyclerView>(R.id.pRecyclerView)
        return (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            // The RecyclerView only creates holders near the scrolled position, so each holder is
            // waited for after scrolling to it.
            AppRun.waitFor { list.findViewHolderForAdapterPosition(i) != null }
            (list.findViewHolderForAdapterPosition(i)!!.itemView as PageView).page.Url
        }
    }

    /** Goes to the last page and pulls on past it. */
    private fun pullPastTheLastPage(reader: PageImageActivity) {
        val pager = pager(reader)
        // The drag runs from the last page's right edge to its left, 10 px in from each side at a
        // fixed height, so it is a horizontal pull past the end.
        pager.setCurrentItem(pager.adapter!!.count - 1, false)
        AppRun.waitFor { true }
        drag(pager, pager.width - 10f, 200f, 10f, 200f)
    }

    private fun storedManga() = onIo { data.mangaRepository.findMangaByUrl(manga.Url!!).blockingGet() }

    private fun storedChapter(number: Int) = onIo { data.chapterRepository.observeChapters(manga.Id).blockingFirst() }
        .single { it.Url == site.chapterUrl("moon-garden", 1, number) }

    /** A finger drag across [view] from ([x0],[y0]) to ([x1],[y1]), then lifted. */
    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val start = SystemClock.uptimeMillis()
        // point(i) splits the drag into ten equal steps. For example, from x = 490 to x = 10 on a
        // 500 px view, each step moves -48.
        fun point(i: Int) = Pair(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        fun send(action: Int, i: Int, moved: Boolean) {
            val (x, y) = point(if (moved) i - 1 else i)
            // Every event keeps start as its down time and is stamped 10 ms per step after it, so
            // the ten moves span 100 ms.
            val e = MotionEvent.obtain(start, start + i * 10L, action, x, y, 0)
            // a move carries the point it came from as history, as the touch screen sends it
            if (moved) point(i).let { (nx, ny) -> e.addBatch(start + i * 10L + 5, nx, ny, 1f, 1f, 0) }
            view.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0, false)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i, true)
        // The finger lifts at point(10), the same spot where the last move ended.
        send(MotionEvent.ACTION_UP, 10, false)
        AppRun.waitFor { true }
    }

    @Test
    fun nextChapterIsScrapedAndStoredOnceThenReadFromTheDatabase() {
        val reader = openReader(1)
        // past the last page: chapter 2, which nothing has fetched yet, comes from the site and is stored
        pullPastTheLastPage(reader)
        AppRun.waitFor { shownTitle(reader) == "Ch.2" }
        // Exactly one request for chapter 2's path shows that its page list was scraped once. The
        // stored page URLs are the numbered images 1 to n, in order.
        assertEquals(1, site.requestCount(chapterPath(2)))
        val stored = storedPages(chapter(2)).map { it.Url }
        assertEquals((1..stored.size).map { pageUrl(2, it) }, stored)
        assertEquals(pageUrl(2, 1), shownPage(reader).page.Url)
        reader.finish()

        // On the second opening chapter 2's pages are already stored. The request count staying at
        // 1 shows they were read from the database.
        val again = openReader(1)
        pullPastTheLastPage(again)
        AppRun.waitFor { shownTitle(again) == "Ch.2" }
        assertEquals(1, site.requestCount(chapterPath(2)))
    }

    @Test
    fun settingsSheetSwitchesBetweenTheThreeModesEachShowingThePagesInItsOrder() {
        val reader = openReader(1)
        val pages = storePages(1).map { it.Url }
        // The reader first shows the pager, with pages in stored order.
        assertEquals(pages, pagerPages(reader))
        pager(reader).setCurrentItem(2, false)
        reader.findViewById<View>(R.id.btn_setting).performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog() is PageSettingBottomSheetDialog }
        val modes = ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.spinner_reading_mode)
        AppRun.waitFor { true }
        // opening the sheet leaves the reader on its page
        assertEquals(2, pager(reader).currentItem)

        // The test treats spinner index 1 as the vertical list and index 2 as right-to-left
        // paging.
        modes.setSelection(1)
        AppRun.waitFor { reader.findViewById<View>(R.id.pRecyclerView).isShown }
        assertEquals(pages, listPages(reader))

        modes.setSelection(2)
        AppRun.waitFor { pager(reader).isShown }
        // right to left: the first page at the right end, where the reader starts
        assertEquals(pages.first(), shownPage(reader).page.Url)
        assertEquals(pages.reversed(), pagerPages(reader))
    }

    @Test
    fun seekBarMovesToAPage() {
        val reader = openReader(1)
        val pages = storePages(1)
        // Progress is a zero-based page index: progress 2 moves the pager to item 2, while the
        // counter shows the one-based "3/size".
        reader.findViewById<SeekBar>(R.id.pSeek).progress = 2
        AppRun.waitFor { pager(reader).currentItem == 2 }
        assertEquals(pages[2].Url, shownPage(reader).page.Url)
        assertEquals("3/${pages.size}", reader.findViewById<TextView>(R.id.pos).text.toString())
    }

    @Test
    fun tapOnAPageHidesTheBarsAndAnotherShowsThem() {
        val reader = openReader(1)
        AppRun.waitFor { shownPage(reader).findViewById<View>(R.id.image_view).isShown }
        val bars = reader.findViewById<View>(R.id.pToolbarLayout)
        fun tap() {
            val image = shownPage(reader).findViewById<View>(R.id.image_view)
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // Both down and up are stamped 50 ms after t at the centre of the image, with no
                // movement between them, so the view sees a short tap.
                val e = MotionEvent.obtain(t, t + 50, action, image.width / 2f, image.height / 2f, 0)
                image.dispatchTouchEvent(e)
                e.recycle()
            }
            // The main looper's clock is moved on two seconds so that delayed tasks queued by the
            // tap run before alpha is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        tap()
        assertEquals(0f, bars.alpha)
        tap()
        assertEquals(1f, bars.alpha)
    }

    @Test
    fun overscrollBeforeTheFirstPageOpensThePreviousChapterAndLeavingKeepsItAsRead() {
        val reader = openReader(5)
        val pager = pager(reader)
        // Dragging left to right on chapter 5's first page is a pull before the start. It opens
        // chapter 4, the entry after chapter 5 in the newest-first list.
        drag(pager, 10f, 200f, pager.width - 10f, 200f)
        AppRun.waitFor { shownTitle(reader) == "Ch.4" }
        reader.finish()
        AppRun.waitFor { true }
        // Once the reader finishes, the stored manga's ChapReading is chapter 4's id and chapter 4
        // is marked read.
        assertEquals(chapter(4).Id, storedManga().ChapReading)
        assertTrue(storedChapter(4).isRead)
    }

    @Test
    fun refreshFetchesABrokenChapterAgainAndTheNextChapterStillFollows() {
        // While images are broken, page requests fail, so the shown page ends in ERROR.
        site.setBrokenImages(true)
        val reader = openReader(5)
        // a page the site can't serve shows the error image
        AppRun.waitFor { shownPage(reader).page.status == HTImage.ERROR }
        site.setBrokenImages(false)
        reader.findViewById<View>(R.id.btn_refresh_chap).performClick()
        // Refresh scrapes chapter 5's page list again, making the second request for its path, and
        // the page then loads to READY.
        AppRun.waitFor { site.requestCount(chapterPath(5)) == 2 && shownPage(reader).page.status == HTImage.READY }
        pullPastTheLastPage(reader)
        // The wait is for any title change; the assertion after it then fails on a wrong chapter
        // instead of timing out.
        AppRun.waitFor { shownTitle(reader) != "Ch.5" }
        assertEquals("Ch.6", shownTitle(reader))
    }

    @Test
    fun pageThatCannotBeFetchedShowsRetryWhichLoadsIt() {
        // Pages are stored while the network is up, so only the image load fails once the active
        // network is removed.
        storePages(1)
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The online network info is saved here so it can be put back before the retry is tapped.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        val reader = openReader(1)
        val retry = { shownPage(reader).findViewById<View>(R.id.retry_button) }
        AppRun.waitFor { retry().isShown }
        network.setActiveNetworkInfo(online)
        retry().performClick()
        AppRun.waitFor { shownPage(reader).findViewById<View>(R.id.image_view).isShown }
        assertEquals(HTImage.READY, shownPage(reader).page.status)
        assertFalse(retry().isShown)
    }

    @Test
    fun downloadedChapterReadsItsFilesWithTheSiteDown() {
        // as the downloader leaves it: each page saved to a file named in OffUrl, the chapter marked downloaded
        val folder = File(app.getExternalFilesDir(null), "download/moon-garden/Ch.3").apply { mkdirs() }
        // Chapter 3's pages are scraped directly and not taken from storePages, so they are stored
        // only with the OffUrl set below.
        val pages = onIo { data.mangaWebSource.getChapterImages(chapter(3)).blockingFirst().ListImage }
        pages.forEachIndexed { i, page ->
            page.OffUrl = File(folder, "$i.png").apply { writeBytes(onIo { URL(page.Url).readBytes() }) }.absolutePath
        }
        onIo { data.imageRepository.insertImages(pages).blockingFirst() }
        onIo { data.chapterRepository.updateChapter(chapter(3).apply { isDownloaded = true }) }
        // The site is stopped before the reader opens, so any page that loads must come from its
        // file.
        site.stop()
        siteUp = false

        val reader = openReader(3)
        // Every page reaches READY with the stored OffUrl and a visible image while the site is
        // down.
        pages.forEachIndexed { i, page ->
            pager(reader).setCurrentItem(i, false)
            AppRun.waitFor { shownPage(reader).page.status == HTImage.READY }
            assertEquals(page.OffUrl, shownPage(reader).page.OffUrl)
            assertTrue(shownPage(reader).findViewById<View>(R.id.image_view).isShown)
        }
    }
}
