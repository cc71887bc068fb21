package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import io.reactivex.g_2;
import io.reactivex.k_2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

/**
 * Manga rows: lookup and observation by url, single and batch insert, update, and observation of
 * the whole list or of given ids.
 */
public abstract interface MangaDao {

    k_2<HTManga> getByUrl(String url);

    long insertManga(HTManga manga);

    List<Long> insertMangas(List<HTManga> mangas);

    int updateManga(HTManga manga);

    g_2<HTManga> observeByUrl(String url);

    g_2<List<HTManga>> observeAllManga();

    g_2<List<HTManga>> observeMangaList();

    g_2<List<HTManga>> observeByIds(List<Long> ids);

    Cursor queryAllCursor();
}
