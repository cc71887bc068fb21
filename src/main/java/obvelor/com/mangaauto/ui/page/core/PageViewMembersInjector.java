/*
 * Fills a ChapterPageViewModel with a web source and the chapter, image and manga DAOs. The
 * providers are captured at construction; every injectMembers call asks each one once, in the
 * order web source, chapter, image, manga, and stores the results in the target's fields.
 */
package obvelor.com.mangaauto.ui.page.core;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;

public final class PageViewMembersInjector implements MembersInjector<ChapterPageViewModel> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  private final Provider<ChapterDao> chapterRepositoryProvider;

  private final Provider<ImageDao> imageRepositoryProvider;

  private final Provider<MangaDao> mangaRepositoryProvider;

  public PageViewMembersInjector(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<ImageDao> imageRepositoryProvider,
      Provider<MangaDao> mangaRepositoryProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
    this.chapterRepositoryProvider = chapterRepositoryProvider;
    this.imageRepositoryProvider = imageRepositoryProvider;
    this.mangaRepositoryProvider = mangaRepositoryProvider;
  }

  /**
   * Same as the constructor; because the DAO types differ, a misordered argument is a compile
   * error, not a swapped field.
   */
  public static MembersInjector<ChapterPageViewModel> create(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<ChapterDao> chapterRepositoryProvider,
      Provider<ImageDao> imageRepositoryProvider,
      Provider<MangaDao> mangaRepositoryProvider) {
    return new PageViewMembersInjector(mangaWebSourceProvider,
        chapterRepositoryProvider, imageRepositoryProvider, mangaRepositoryProvider);
  }

  @Override
  public void injectMembers(ChapterPageViewModel instance) {
    // The null check comes first, so a null target never triggers provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A get() that throws stops injection partway, with the earlier fields already replaced.
    instance.mangaWebSource = mangaWebSourceProvider.get();
    instance.chapterRepository = chapterRepositoryProvider.get();
    instance.imageRepository = imageRepositoryProvider.get();
    instance.mangaRepository = mangaRepositoryProvider.get();
  }
}
