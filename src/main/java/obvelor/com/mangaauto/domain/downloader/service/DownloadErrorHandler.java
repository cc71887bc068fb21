package obvelor.com.mangaauto.domain.downloader.service;

import io.reactivex.functions.Function;

// Lets DownloadWorker handle the error and keeps the task in the stream.
public final class DownloadErrorHandler implements Function<Throwable, DownloadComponent> {
  /**
   * Bound to one task and one helper at construction; both stay fixed.
   */
  public final DownloadComponent task;
  public final DownloadWorker helper;

  public DownloadErrorHandler(DownloadComponent task, DownloadWorker helper) {
    this.task = task;
    this.helper = helper;
  }

  @Override
  public final DownloadComponent apply(Throwable throwable) {
    DownloadWorker.handleChapterError(task, helper, throwable);
    // The same task comes back whatever the throwable was.
    return task;
  }
}
