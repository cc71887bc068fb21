package app.data.di;

import android.app.Application;

import dagger.internal.b;
import dagger.internal.c;

import i.a.a;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

/**
 * Each get resolves all six providers and calls the module again, so nothing is cached here.
 */
public final class DownloaderServiceFactory implements b<DownloadManager> {
  private final ServiceModule module;
  private final a<Application> applicationProvider;
  private final a<MangaWebSource> repositoryProvider;
  private final a<MangaDao> chapterDaoProvider;
  private final a<ChapterDao> imageDaoProvider;
  private final a<ImageDao> cacheProvider;
  private final a<AppManager> appManagerProvider;

  public DownloaderServiceFactory(
      ServiceModule module,
      a<Application> applicationProvider,
      a<MangaWebSource> repositoryProvider,
      a<MangaDao> chapterDaoProvider,
      a<ChapterDao> imageDaoProvider,
      a<ImageDao> cacheProvider,
      a<AppManager> appManagerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.chapterDaoProvider = chapterDaoProvider;
    this.imageDaoProvider = imageDaoProvider;
    this.cacheProvider = cacheProvider;
    this.appManagerProvider = appManagerProvider;
  }

  public static b<DownloadManager> create(
      ServiceModule module,
      a<Application> applicationProvider,
      a<MangaWebSource> repositoryProvider,
      a<MangaDao> chapterDaoProvider,
      a<ChapterDao> imageDaoProvider,
      a<ImageDao> cacheProvider,
      a<AppManager> appManagerProvider) {
    return new DownloaderServiceFactory(
        module,
        applicationProvider,
        repositoryProvider,
        chapterDaoProvider,
        imageDaoProvider,
        cacheProvider,
        appManagerProvider);
  }

  @Override
  public DownloadManager get() {
    // Arguments go in the order Application, MangaWebSource, MangaDao, ChapterDao, ImageDao,
    // AppManager. The field names do not follow those types, so match by type when reordering.
    DownloadManager result =
        module.provideDownloadService(
            applicationProvider.get(),
            repositoryProvider.get(),
            chapterDaoProvider.get(),
            imageDaoProvider.get(),
            cacheProvider.get(),
            appManagerProvider.get());
    // A null from the module becomes an exception here, because the provider is not marked
    // nullable.
    c.b(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }
}
