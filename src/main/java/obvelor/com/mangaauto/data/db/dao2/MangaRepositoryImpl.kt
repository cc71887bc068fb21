package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import io.reactivex.Maybe
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaRepositoryImpl(
    private val database: AppDb
) : MangaDao {
    override fun updateManga(manga: HTManga): Int {
        return database.htMangaDao().updateManga(manga)
    }

    override fun insertManga(manga: HTManga): Long {
        return database.htMangaDao().insertManga(manga)
    }

    override fun getMangasByIds(listId: List<Long>): Flowable<List<HTManga>> {
        return database.htMangaDao().getMangasByIds(listId)
    }

    override fun getAllMangas(): Flowable<List<HTManga>> {
        return database.htMangaDao().getAllMangas()
    }

    override fun getMangaByUrl(url: String): Flowable<HTManga> {
        // A URL with no stored manga yields a blank HTManga() rather than an empty stream. Callers
        // must detect "not found" from its fields, not from whether anything was emitted.
        return database.htMangaDao().getManga(url).defaultIfEmpty(HTManga())
    }

    override fun observeAllMangas(): Flowable<List<HTManga>> {
        return database.htMangaDao().observeAllMangas()
    }

    override fun findMangaByUrl(url: String): Maybe<HTManga> {
        // Same default: when nothing matches, this Maybe emits a blank HTManga(), so it never
        // completes without a value.
        return database.htMangaDao().hasManga(url).defaultIfEmpty(HTManga())
    }
}
