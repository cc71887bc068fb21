package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public interface ImageDao {

  io.reactivex.g_2<List<HTImage>> getImagesByChapter(long chapId);

  /**
   * Returns its ids through g_2 rather than directly, unlike ChapterDao.insertChapters.
   */
  io.reactivex.g_2<List<Long>> insertImages2(List<HTImage> all);

  void updateImages(List<HTImage> mangas);

  io.reactivex.g_2<List<HTImage>> observeImages(long chapId);

  io.reactivex.g_2<Integer> countImages(long chapId);
}
