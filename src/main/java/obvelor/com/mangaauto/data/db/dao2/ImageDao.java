/*
 * Declares reactive access to a chapter's stored images. Reads and deletes are keyed by chapter id
 * and return Flowable streams, while updateImages returns nothing.
 */
package obvelor.com.mangaauto.data.db.dao2;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public interface ImageDao {

  io.reactivex.Flowable<List<HTImage>> getImagesByChapter(long chapId);

  /**
   * Returns its ids through Flowable rather than directly, unlike ChapterDao.insertChapters.
   */
  io.reactivex.Flowable<List<Long>> insertImages(List<HTImage> images);

  void updateImages(List<HTImage> images);

  io.reactivex.Flowable<List<HTImage>> getImagesOnce(long chapId);

  io.reactivex.Flowable<Integer> deleteImages(long chapId);
}
