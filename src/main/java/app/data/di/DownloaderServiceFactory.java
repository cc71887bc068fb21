/*
 * Builds a DownloadManager on each get() by taking one instance from every Provider and passing
 * them to ServiceModule.provideDownloadService. A null result is rejected through
 * Preconditions.checkNotNull, which throws NullPointerException. create is a static shortcut for
 * the constructor. The factory keeps nothing between calls, so whether callers share one
 * DownloadManager depends on the providers and the module.
 */
package app.data.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class DownloaderServiceFactory implements Factory<DownloadManager> {
  private final ServiceModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<MangaWebSource> repositoryProvider;
  private final Provider<MangaDao> mangaDaoProvider;
  private final Provider<ChapterDao> chapterDaoProvider;
  private final Provider<ImageDao> imageDaoProvider;
  private final Provider<AppManager> appManagerProvider;

  /**
   * Only stores the providers; none is called until get(), so building the factory creates no
   * dependencies.
   */
  public DownloaderServiceFactory(
      ServiceModule module,
      Provider<Application> applicationProvider,
      Provider<MangaWebSource> repositoryProvider,
      Provider<MangaDao> mangaDaoProvider,
      Provider<ChapterDao> chapterDaoProvider,
      Provider<ImageDao> imageDaoProvider,
      Provider<AppManager> appManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.mangaDaoProvider = mangaDaoProvider;
    this.chapterDaoProvider = chapterDaoProvider;
    this.imageDaoProvider = imageDaoProvider;
    this.appManagerProvider = appManagerProvider;
  }

  public static Factory<DownloadManager> create(
      ServiceModule module,
      Provider<Application> applicationProvider,
      Provider<MangaWebSource> repositoryProvider,
      Provider<MangaDao> mangaDaoProvider,
      Provider<ChapterDao> chapterDaoProvider,
      Provider<ImageDao> imageDaoProvider,
      Provider<AppManager> appManagerProvider) {
    return new DownloaderServiceFactory(
        module,
        applicationProvider,
        repositoryProvider,
        mangaDaoProvider,
        chapterDaoProvider,
        imageDaoProvider,
        appManagerProvider);
  }

  /**
   * Each provider's get() runs on every call, in argument order, before provideDownloadService is
   * invoked. A provider that creates new instances therefore gives each DownloadManager its own
   * dependency.
   */
  @Override
  public DownloadManager get() {
    // Arguments go in the order Application, MangaWebSource, MangaDao, ChapterDao, ImageDao,
    // AppManager.
    DownloadManager result =
        module.provideDownloadService(
            applicationProvider.get(),
            repositoryProvider.get(),
            mangaDaoProvider.get(),
            chapterDaoProvider.get(),
            imageDaoProvider.get(),
            appManagerProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }
}
