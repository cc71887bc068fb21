package obvelor.com.mangaauto.ui.main.detail.genre;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects GenreFragment. Its component field receives a MangaWebSource from the provider.
 */
public final class GenreMembersInjector implements MembersInjector<InjectableFragment> {
  private final Provider<MangaWebSource> componentProvider;

  public GenreMembersInjector(Provider<MangaWebSource> componentProvider) {
    this.componentProvider = componentProvider;
  }

  public static MembersInjector<InjectableFragment> create(
      Provider<MangaWebSource> componentProvider) {
    return new GenreMembersInjector(componentProvider);
  }

  @Override
  public void injectMembers(InjectableFragment instance) {
    // A null instance throws before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaWebSource = componentProvider.get();
  }
}
