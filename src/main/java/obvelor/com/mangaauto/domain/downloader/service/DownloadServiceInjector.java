/*
 * Fills the downloadManager field of a DownloadService that already exists, using the
 * DownloadManager from its provider. The static create method only wraps the constructor.
 */
package obvelor.com.mangaauto.domain.downloader.service;

import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DownloadServiceInjector implements MembersInjector<DownloadService> {

  private final Provider<DownloadManager> downloadManager;

  public DownloadServiceInjector(Provider<DownloadManager> downloadManager) {
    this.downloadManager = downloadManager;
  }

  public static MembersInjector<DownloadService> create(Provider<DownloadManager> downloadManager) {
    return new DownloadServiceInjector(downloadManager);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly and is only set after this call, so the service must not use
    // it before injection.
    instance.downloadManager = downloadManager.get();
  }
}
