package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public interface ChapterDao {

  List<Long> insertChapters(List<HTChap> chapters);

  void updateChapters(List<HTChap> chapters);

  io.reactivex.Flowable<List<Long>> getDownloadedMangaIds();

  /**
   * Every stored chapter of the manga, re-emitted when the chapter table changes.
   */
  io.reactivex.Flowable<List<HTChap>> observeChapters(long mangaId);

  int updateChapter(HTChap chap);

  io.reactivex.Flowable<List<HTChap>> getDownloadedChapters(long mangaId);
}
