/*
 * Gives an InjectedGenreListFragment its web source once the fragment has been created; the
 * provider is only queried inside injectMembers.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.holder;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects InjectedGenreListFragment by writing its mangaWebSource field with a MangaWebSource
 * from the provider.
 */
public final class HolderMembersInjector implements MembersInjector<InjectedGenreListFragment> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public HolderMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<InjectedGenreListFragment> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new HolderMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(InjectedGenreListFragment instance) {
    // A null fragment throws before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A repeat injection calls get() again and replaces the earlier value of the field.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
