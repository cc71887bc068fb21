package obvelor.com.mangaauto.data.db.dao2

import io.reactivex.Flowable
import obvelor.com.mangaauto.data.db.AppDb
import obvelor.com.mangaauto.data.db.entity.HTChap

/**
 * Each method passes straight to database.htChapDao() with no caching or thread switching. Return
 * values, and the thread that does the work, are those of that DAO call.
 */
class ChapterRepositoryImpl(private val database: AppDb) : ChapterDao {

    override fun deleteChapter(chapter: HTChap): Int {
        return database.htChapDao().deleteChapter(chapter)
    }

    override fun insertChapters(chapter: List<HTChap>): List<Long> {
        return database.htChapDao().insertChapters(chapter)
    }

    override fun observeChapters(mangaId: Long): Flowable<List<HTChap>> {
        return database.htChapDao().observeChapters(mangaId)
    }

    override fun getChapterIds(): Flowable<List<Long>> {
        return database.htChapDao().getChapterIds()
    }

    override fun getChaptersByMangaId(mangaId: Long): Flowable<List<HTChap>> {
        return database.htChapDao().getChaptersByMangaId(mangaId)
    }

    override fun updateChapters(listChapter: List<HTChap>) {
        database.htChapDao().updateChapters(listChapter)
    }
}
