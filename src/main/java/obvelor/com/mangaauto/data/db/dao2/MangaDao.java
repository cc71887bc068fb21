package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaDao {

  /**
   * getMangaByUrl and findMangaByUrl take the same key but return g_2 and k_2 respectively.
   */
  io.reactivex.g_2<HTManga> getMangaByUrl(String url);

  io.reactivex.g_2<List<HTManga>> getAllMangas();

  io.reactivex.k_2<HTManga> findMangaByUrl(String url);

  io.reactivex.g_2<List<HTManga>> observeAllMangas();

  io.reactivex.g_2<List<HTManga>> getMangasByIds(List<Long> ids);

  long insertManga(HTManga manga);

  int updateManga(HTManga manga);
}
