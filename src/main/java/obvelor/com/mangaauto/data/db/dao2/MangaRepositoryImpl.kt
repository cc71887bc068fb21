/*
 * Passes manga reads and writes through to mangaDao. Writes return the DAO's result directly,
 * while url lookups substitute a default HTManga when nothing matches.
 */
package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import io.reactivex.Maybe
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaRepositoryImpl(
    private val database: AppDb
) : MangaDao {
    override fun updateManga(manga: HTManga): Int {
        return database.mangaDao.updateManga(manga)
    }

    override fun insertManga(manga: HTManga): Long {
        return database.mangaDao.insertManga(manga)
    }

    override fun getDownloadedManga(listId: List<Long>): Flowable<List<HTManga>> {
        return database.mangaDao.observeByIds(listId)
    }

    override fun getRecentManga(): Flowable<List<HTManga>> {
        return database.mangaDao.observeRecentMangas()
    }

    override fun getMangaByUrl(url: String): Flowable<HTManga> {
        // When the source completes with no row, it emits a blank HTManga() instead, so callers
        // must tell that object apart from a stored manga by its field values.
        return database.mangaDao.observeByUrl(url).defaultIfEmpty(HTManga())
    }

    override fun observeFavoriteMangas(): Flowable<List<HTManga>> {
        return database.mangaDao.observeFavoriteMangas()
    }

    override fun findMangaByUrl(url: String): Maybe<HTManga> {
        // An empty Maybe becomes a success holding a blank HTManga(), so this never completes
        // empty.
        return database.mangaDao.getByUrl(url).defaultIfEmpty(HTManga())
    }
}
