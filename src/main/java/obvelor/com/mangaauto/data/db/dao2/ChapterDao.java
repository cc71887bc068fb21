package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapterDao {

  List<Long> insertChapters(List<HTChap> mangas);

  void updateChapters(List<HTChap> mangas);

  io.reactivex.Flowable<List<Long>> getDownloadedMangaId();

  /**
   * Despite the parameter name, the key passed here is a long, not a URL string.
   */
  io.reactivex.Flowable<List<HTChap>> observeChapters(long mangaOnlineUrl);

  int updateChapter(HTChap chap);

  io.reactivex.Flowable<List<HTChap>> getChaptersByMangaId(long id);
}
