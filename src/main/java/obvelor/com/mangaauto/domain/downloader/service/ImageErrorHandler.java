/*
 * An RxJava fallback that passes a failed download's error to DownloadWorker.keepImageOnError and
 * then emits the same image object in place of the error.
 */
package obvelor.com.mangaauto.domain.downloader.service;

import io.reactivex.functions.Function;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public final class ImageErrorHandler implements Function<Throwable, HTImage> {
  public final HTImage image;

  public ImageErrorHandler(HTImage image) {
    this.image = image;
  }

  @Override
  public final HTImage apply(Throwable throwable) {
    DownloadWorker.keepImageOnError(image, throwable);
    return image;
  }
}
