package obvelor.com.mangaauto.domain.downloader.service;

import io.reactivex.functions.Function;

import java.util.List;

import obvelor.com.mangaauto.data.db.entity.HTImage;

// Hands the image list to DownloadWorker and passes it on unchanged.
public final class ListValidator implements Function<List<HTImage>, List<HTImage>> {
  /**
   * Holds no state, so one shared instance serves every stream.
   */
  public static final ListValidator INSTANCE = new ListValidator();

  private ListValidator() {
  }

  @Override
  public final List<HTImage> apply(List<HTImage> images) {
    DownloadWorker.asIterable(images);
    // Returns the very list it received, not a copy.
    return images;
  }
}
