package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTChap

/**
 * Each method passes straight to database.chapDao with no caching or thread switching. Return
 * values, and the thread that does the work, are those of that DAO call.
 */
class ChapterRepositoryImpl(private val database: AppDb) : ChapterDao {

    override fun updateChapter(chapter: HTChap): Int {
        return database.chapDao.updateChap(chapter)
    }

    override fun insertChapters(chapter: List<HTChap>): List<Long> {
        return database.chapDao.insertChaps(chapter)
    }

    override fun observeChapters(mangaId: Long): Flowable<List<HTChap>> {
        return database.chapDao.observeByManga(mangaId)
    }

    override fun getDownloadedMangaId(): Flowable<List<Long>> {
        return database.chapDao.observeDownloadedMangaIds()
    }

    override fun getChaptersByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        return database.chapDao.observeDownloadedByManga(mangaId)
    }

    override fun updateChapters(listChapter: List<HTChap>) {
        database.chapDao.updateChaps(listChapter)
    }
}
