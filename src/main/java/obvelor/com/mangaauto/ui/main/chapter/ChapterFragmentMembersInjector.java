/*
 * Fills six fields of a ChapterViewModel from providers: the web source, the manga, chapter and
 * image DAOs, the download manager and the app manager. The providers are stored once at
 * construction and queried again on every injectMembers call, one get() per field in the order
 * written. The target fields are assigned directly, so they cannot be private.
 */
package obvelor.com.mangaauto.ui.main.chapter;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

public final class ChapterFragmentMembersInjector implements MembersInjector<ChapterViewModel> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  private final Provider<MangaDao> mangaRepositoryProvider;

  private final Provider<ChapterDao> chapterRepositoryProvider;

  private final Provider<ImageDao> imageRepositoryProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<AppManager> appManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public ChapterFragmentMembersInjector(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<ImageDao> imageRepositoryProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AppManager> appManagerProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
    this.mangaRepositoryProvider = mangaRepositoryProvider;
    this.chapterRepositoryProvider = chapterRepositoryProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.appManagerProvider = appManagerProvider;
  }

  /**
   * Every parameter has a different Provider type, so passing the providers in the wrong order
   * fails to compile instead of crossing fields.
   */
  public static MembersInjector<ChapterViewModel> create(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<ImageDao> imageRepositoryProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<AppManager> appManagerProvider) {
    return new ChapterFragmentMembersInjector(mangaWebSourceProvider,
        mangaRepositoryProvider, chapterRepositoryProvider, imageRepositoryProvider, downloadManagerProvider, appManagerProvider);
  }

  @Override
  public void injectMembers(ChapterViewModel instance) {
    // Rejects a null target before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a get() throws, the fields assigned before it keep their new values and the later ones
    // stay as they were.
    instance.mangaWebSource = mangaWebSourceProvider.get();
    instance.mangaRepository = mangaRepositoryProvider.get();
    instance.chapterRepository = chapterRepositoryProvider.get();
    instance.imageRepository = imageRepositoryProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
    instance.appManager = appManagerProvider.get();
  }
}
