package obvelor.com.mangaauto.ui.main.home.popular;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects InjectableFragment by writing its viewModelFactory field, which holds a MangaWebSource
 * from the provider.
 */
public final class PopularFragmentMembersInjector implements MembersInjector<InjectableFragment> {
  private final Provider<MangaWebSource> viewModelFactoryProvider;

  public PopularFragmentMembersInjector(Provider<MangaWebSource> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InjectableFragment> create(
      Provider<MangaWebSource> viewModelFactoryProvider) {
    return new PopularFragmentMembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InjectableFragment instance) {
    // A null instance throws before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModelFactory = viewModelFactoryProvider.get();
  }
}
