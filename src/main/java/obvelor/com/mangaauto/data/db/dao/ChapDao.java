/*
 * Declares chapter data access: a batch insert that returns one id per chapter, single and batch
 * updates, a raw cursor over all rows, and Flowable streams of a manga's chapters, its downloaded
 * chapters and the ids of mangas that have downloads.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public abstract interface ChapDao {

    List<Long> insertChaps(List<HTChap> chaps);

    Flowable<List<HTChap>> observeByManga(long idManga);

    void updateChaps(List<HTChap> chaps);

    int updateChap(HTChap chap);

    Cursor queryAllCursor();

    Flowable<List<HTChap>> observeDownloadedByManga(long idManga);

    Flowable<List<Long>> observeDownloadedMangaIds();
}
