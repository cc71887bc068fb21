/*
 * Maps an OkHttp Response for one image by handing both to DownloadWorker.handleImageResponse and
 * then emitting that same image object.
 */
package obvelor.com.mangaauto.domain.downloader.service;

import io.reactivex.functions.Function;

import okhttp3.Response;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public final class ImageResponseHandler implements Function<Response, HTImage> {
  public final HTImage image;

  public ImageResponseHandler(HTImage image) {
    this.image = image;
  }

  @Override
  public final HTImage apply(Response response) {
    DownloadWorker.handleImageResponse(image, response);
    return image;
  }
}
