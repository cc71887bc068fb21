package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapterDao {

  List<Long> insertChapters(List<HTChap> mangas);

  void updateChapters(List<HTChap> mangas);

  io.reactivex.g_2<List<Long>> getChapterIds();

  /**
   * Despite the parameter name, the key passed here is a long, not a URL string.
   */
  io.reactivex.g_2<List<HTChap>> observeChapters(long mangaOnlineUrl);

  int deleteChapter(HTChap chap);

  io.reactivex.g_2<List<HTChap>> getChaptersByMangaId(long id);
}
