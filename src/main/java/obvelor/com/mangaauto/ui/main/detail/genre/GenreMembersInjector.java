/*
 * Supplies an InjectableFragment of this package with its web source; the provider passed at
 * construction is asked once per injectMembers call.
 */
package obvelor.com.mangaauto.ui.main.detail.genre;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects InjectableFragment. Its mangaWebSource field receives a MangaWebSource from the provider.
 */
public final class GenreMembersInjector implements MembersInjector<InjectableFragment> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public GenreMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<InjectableFragment> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new GenreMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(InjectableFragment instance) {
    // Null targets are rejected before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Injecting twice overwrites the field with the provider's latest result.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
