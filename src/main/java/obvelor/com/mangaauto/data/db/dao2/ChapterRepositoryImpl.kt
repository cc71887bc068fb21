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

    override fun insertChapters(chapters: List<HTChap>): List<Long> {
        return database.chapDao.insertChaps(chapters)
    }

    override fun observeChapters(mangaId: Long): Flowable<List<HTChap>> {
        return database.chapDao.observeByManga(mangaId)
    }

    override fun getDownloadedMangaIds(): Flowable<List<Long>> {
        return database.chapDao.observeDownloadedMangaIds()
    }

    override fun getDownloadedChapters(mangaId: Long): Flowable<List<HTChap>> {
        return database.chapDao.observeDownloadedByManga(mangaId)
    }

    override fun updateChapters(chapters: List<HTChap>) {
        database.chapDao.updateChaps(chapters)
    }
}
