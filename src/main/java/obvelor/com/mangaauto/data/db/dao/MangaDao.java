/*
 * Declares manga data access: a lookup by url as a Maybe, which may complete with no value; single
 * and batch inserts returning long values; an int-returning update; Flowable streams by url, of
 * recent or favorite mangas, or for a list of ids; and a raw cursor over all rows.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public abstract interface MangaDao {

    Maybe<HTManga> getByUrl(String url);

    long insertManga(HTManga manga);

    List<Long> insertMangas(List<HTManga> mangas);

    int updateManga(HTManga manga);

    Flowable<HTManga> observeByUrl(String url);

    Flowable<List<HTManga>> observeRecentMangas();

    Flowable<List<HTManga>> observeFavoriteMangas();

    Flowable<List<HTManga>> observeByIds(List<Long> ids);

    Cursor queryAllCursor();
}
