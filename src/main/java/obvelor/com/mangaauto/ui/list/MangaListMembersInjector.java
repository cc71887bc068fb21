/*
 * Fills the mangaWebSource field of a MangaListViewModel from a stored provider, so an instance
 * built elsewhere gets its web source after construction.
 */
package obvelor.com.mangaauto.ui.list;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

public final class MangaListMembersInjector implements MembersInjector<MangaListViewModel> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public MangaListMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<MangaListViewModel> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new MangaListMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(MangaListViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() runs again on every injection; whether it hands back a shared or a new instance
    // depends on how the provider was bound.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
