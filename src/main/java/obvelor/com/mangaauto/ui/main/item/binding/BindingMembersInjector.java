/*
 * Writes three collaborators into the MangaListViewModel of this package, which is a different
 * class from the same-named one in ui.list that gets only a web source. The providers are kept
 * from construction and each is asked once per injectMembers call.
 */
package obvelor.com.mangaauto.ui.main.item.binding;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;

/**
 * Injects MangaListViewModel with the manga and chapter DAOs and the download manager. No web
 * source is involved.
 */
public final class BindingMembersInjector implements MembersInjector<MangaListViewModel> {
  private final Provider<MangaDao> mangaRepositoryProvider;

  private final Provider<ChapterDao> chapterRepositoryProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  public BindingMembersInjector(
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    this.mangaRepositoryProvider = mangaRepositoryProvider;
    this.chapterRepositoryProvider = chapterRepositoryProvider;
    this.downloadManagerProvider = downloadManagerProvider;
  }

  public static MembersInjector<MangaListViewModel> create(
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<DownloadManager> downloadManagerProvider) {
    // Parameter types all differ, so a misordered argument is a compile error rather than a
    // swapped field.
    return new BindingMembersInjector(mangaRepositoryProvider,
        chapterRepositoryProvider, downloadManagerProvider);
  }

  @Override
  public void injectMembers(MangaListViewModel instance) {
    // Null targets are rejected up front, leaving all three providers unqueried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in the order manga, chapter, download manager; a failing get() leaves the
    // later fields as they were.
    instance.mangaRepository = mangaRepositoryProvider.get();
    instance.chapterRepository = chapterRepositoryProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
  }
}
