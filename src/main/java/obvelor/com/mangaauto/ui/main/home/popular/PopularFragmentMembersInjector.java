/*
 * Supplies the InjectableFragment of this package with its web source; the provider is kept from
 * construction and asked once per injectMembers call.
 */
package obvelor.com.mangaauto.ui.main.home.popular;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects InjectableFragment by writing its mangaWebSource field, which holds a MangaWebSource
 * from the provider.
 */
public final class PopularFragmentMembersInjector implements MembersInjector<InjectableFragment> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public PopularFragmentMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<InjectableFragment> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new PopularFragmentMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(InjectableFragment instance) {
    // A null fragment throws before the provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() anew, so a second injection overwrites the first value.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
