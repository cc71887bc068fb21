package obvelor.com.mangaauto.domain.downloader.service;

import io.reactivex.functions.Function;

import okhttp3.c0;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Returns the image it was built with, after handleImageResponse has processed the response.
 */
public final class ImageResponseHandler implements Function<c0, HTImage> {
  public final HTImage image;

  public ImageResponseHandler(HTImage image) {
    this.image = image;
  }

  @Override
  public final HTImage apply(c0 response) {
    DownloadWorker.handleImageResponse(image, response);
    return image;
  }
}
