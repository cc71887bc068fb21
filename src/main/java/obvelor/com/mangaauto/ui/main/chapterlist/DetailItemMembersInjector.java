/*
 * Gives an InjectedHomeFragment its web source after the fragment exists; the provider is held and
 * only asked when injectMembers runs.
 */
package obvelor.com.mangaauto.ui.main.chapterlist;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects InjectedHomeFragment by writing its mangaWebSource field, which holds a MangaWebSource
 * from the provider.
 */
public final class DetailItemMembersInjector implements MembersInjector<InjectedHomeFragment> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public DetailItemMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<InjectedHomeFragment> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new DetailItemMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(InjectedHomeFragment instance) {
    // A null fragment throws NullPointerException and the provider is never called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so injecting the same fragment twice overwrites the field
    // with whatever the provider returns at that time.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
