package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {

  /**
   * getMangaByUrl and findMangaByUrl take the same key but return Flowable and Maybe respectively.
   */
  io.reactivex.Flowable<HTManga> getMangaByUrl(String url);

  io.reactivex.Flowable<List<HTManga>> getRecentManga();

  io.reactivex.Maybe<HTManga> findMangaByUrl(String url);

  io.reactivex.Flowable<List<HTManga>> observeFavoriteMangas();

  io.reactivex.Flowable<List<HTManga>> getDownloadedManga(List<Long> ids);

  long insertManga(HTManga manga);

  int updateManga(HTManga manga);
}
