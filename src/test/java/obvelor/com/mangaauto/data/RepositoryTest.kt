/*
 * Opens the app's database through DatabaseModule and uses the manga, chapter and image DAOs it
 * provides. The tests cover storing and finding manga by URL, the favourite and recent lists,
 * downloaded chapters and their images, and a favourites query that emits again after a change.
 * The database is opened before each test and closed after it. Single-shot writes go through onIo,
 * and DAO streams are read with blockingFirst, some after subscribeOn(io).
 */
package obvelor.com.mangaauto.data

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.DatabaseModule
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * The database as the app opens it (DatabaseModule), through the repositories the app injects.
 * Room refuses the main thread, so writes run on the io scheduler as the view models do.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private lateinit var db: AppDb
    private lateinit var mangas: MangaDao
    private lateinit var chapters: ChapterDao
    private lateinit var images: ImageDao

    @Before
    fun openDatabase() {
        val module = DatabaseModule()
        db = module.provideAppDatabase(RuntimeEnvironment.getApplication())
        mangas = module.provideMangaRepository(db)
        chapters = module.provideChapterRepository(db)
        images = module.provideImageRepository(db)
    }

    @After
    fun closeDatabase() = db.close()

    /**
     * Blocks the test thread until the work finishes on an io thread. blockingGet rethrows any
     * exception from the work.
     */
    private fun <T : Any> onIo(work: () -> T): T =
        Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * Id 0 lets the database assign one. The favorite and recent flags choose which list the manga
     * appears in.
     */
    private fun manga(url: String, favorite: Boolean, recent: Boolean) =
        HTManga(0, "Title $url", url, "$url/cover.jpg", "today").apply {
            IsFavorite = favorite
            IsRecent = recent
        }

    @Test
    fun mangaIsStoredAndFoundByUrl() {
        val stored = manga("http://127.0.0.1/manga/a", favorite = false, recent = true)
        // Only Genres and Latest come back in Details. Latest is also read into Info2, and Rate
        // into the Rate field, as the checks below show.
        stored.setDetailsInfo(linkedMapOf("Genres" to "Action, Drama", "Latest" to "Chapter 3", "Rate" to "4.5"))
        // insertManga returns the new row id, which is copied back so the lookup can be compared
        // with it.
        stored.Id = onIo { mangas.insertManga(stored) }

        val found = mangas.findMangaByUrl("http://127.0.0.1/manga/a").subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(stored.Id, found.Id)
        assertEquals("Title http://127.0.0.1/manga/a", found.Title)
        assertEquals(linkedMapOf("Genres" to "Action, Drama", "Latest" to "Chapter 3"), found.Details)
        assertEquals("Action, Drama", found.Genres)
        assertEquals("Chapter 3", found.Info2)
        assertEquals(4.5, found.Rate, 0.0)
        // an unknown URL gives a blank manga, Id 0: callers read that as "not stored yet"
        assertEquals(0L, mangas.findMangaByUrl("http://127.0.0.1/manga/none").subscribeOn(Schedulers.io()).blockingGet().Id)
    }

    @Test
    fun favouritesAndRecentsListTheirOwnManga() {
        onIo { mangas.insertManga(manga("http://127.0.0.1/manga/fav", favorite = true, recent = false)) }
        onIo { mangas.insertManga(manga("http://127.0.0.1/manga/recent", favorite = false, recent = true)) }

        // Each list holds only the manga with its own flag set.
        assertEquals(listOf("http://127.0.0.1/manga/fav"), mangas.observeFavoriteMangas().blockingFirst().map { it.Url })
        assertEquals(listOf("http://127.0.0.1/manga/recent"), mangas.getRecentManga().blockingFirst().map { it.Url })
    }

    @Test
    fun downloadedChaptersAndChapterImages() {
        val mangaId = onIo { mangas.insertManga(manga("http://127.0.0.1/manga/d", favorite = false, recent = true)) }
        val chaps = listOf(
            HTChap(0, "Chapter 1", "http://127.0.0.1/c/1", "monday", mangaId),
            HTChap(0, "Chapter 2", "http://127.0.0.1/c/2", "tuesday", mangaId)
        )
        // The ids come back in insert order and are written onto the chapters, so updateChapter
        // can find chaps[1] by its Id.
        onIo { chapters.insertChapters(chaps) }.forEachIndexed { i, id -> chaps[i].Id = id }
        assertEquals(2, chapters.observeChapters(mangaId).blockingFirst().size)

        // a finished download marks the chapter and updates its row
        chaps[1].isDownloaded = true
        // updateChapter returns the number of rows changed, which is one here.
        assertEquals(1, onIo { chapters.updateChapter(chaps[1]) })
        // Only manga with a downloaded chapter are listed, and those same ids select the manga
        // through getDownloadedManga.
        val downloadedIds = chapters.getDownloadedMangaIds().blockingFirst()
        assertEquals(listOf(mangaId), downloadedIds)
        assertEquals(listOf(mangaId), mangas.getDownloadedManga(downloadedIds).blockingFirst().map { it.Id })
        assertEquals(listOf("Chapter 2"), chapters.getDownloadedChapters(mangaId).blockingFirst().map { it.Title })

        val pages = listOf(
            HTImage(0, "http://127.0.0.1/p/1.png", mangaId, chaps[1].Id),
            HTImage(0, "http://127.0.0.1/p/2.png", mangaId, chaps[1].Id)
        )
        // insertImages is a stream, and blockingFirst waits until the write is done.
        images.insertImages(pages).subscribeOn(Schedulers.io()).blockingFirst()
        assertEquals(pages.map { it.Url }, images.getImagesByChapter(chaps[1].Id).blockingFirst().map { it.Url })
        // Chapter 1 was never given images.
        assertTrue(images.getImagesOnce(chaps[0].Id).subscribeOn(Schedulers.io()).blockingFirst().isEmpty())
        // deleteImages reports both rows removed, and afterwards chapter 2 has none.
        assertEquals(2, images.deleteImages(chaps[1].Id).subscribeOn(Schedulers.io()).blockingFirst())
        assertTrue(images.getImagesOnce(chaps[1].Id).subscribeOn(Schedulers.io()).blockingFirst().isEmpty())
    }

    @Test
    fun favouritesEmitAgainAfterAChange() {
        val favourites = mangas.observeFavoriteMangas().test()
        // The observed query first emits the current favourites, which is an empty list.
        favourites.awaitCount(1)
        assertTrue(favourites.values()[0].isEmpty())

        onIo { mangas.insertManga(manga("http://127.0.0.1/manga/new", favorite = true, recent = true)) }
        // The insert makes the query emit again. awaitCount polls every 10 ms for up to five
        // seconds.
        favourites.awaitCount(2, { Thread.sleep(10) }, TimeUnit.SECONDS.toMillis(5))
        assertEquals(listOf("http://127.0.0.1/manga/new"), favourites.values()[1].map { it.Url })
        // Disposing ends the observation before closeDatabase closes the database.
        favourites.dispose()
    }
}
