package obvelor.com.mangaauto.domain.downloader.service;

import g.a;

/**
 * Sets only downloadManager, fetched from the provider on each call; a null service throws before
 * anything is assigned.
 */
@SuppressWarnings("unchecked")
public final class DownloadServiceInjector implements a<DownloadService> {

  private final i.a.a<DownloadManager> downloadManager;

  public DownloadServiceInjector(i.a.a<DownloadManager> downloadManager) {
    this.downloadManager = downloadManager;
  }

  public static a<DownloadService> create(i.a.a<DownloadManager> downloadManager) {
    return new DownloadServiceInjector(downloadManager);
  }

  @Override
  public void b(DownloadService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = downloadManager.get();
  }
}
