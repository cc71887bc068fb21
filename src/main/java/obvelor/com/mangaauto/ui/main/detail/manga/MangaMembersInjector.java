package obvelor.com.mangaauto.ui.main.detail.manga;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects MangaBaseFragment. Its urlConfig field receives a MangaWebSource from the provider.
 */
public final class MangaMembersInjector implements MembersInjector<MangaBaseFragment> {
  private final Provider<MangaWebSource> urlConfigProvider;

  public MangaMembersInjector(Provider<MangaWebSource> urlConfigProvider) {
    this.urlConfigProvider = urlConfigProvider;
  }

  public static MembersInjector<MangaBaseFragment> create(
      Provider<MangaWebSource> urlConfigProvider) {
    return new MangaMembersInjector(urlConfigProvider);
  }

  @Override
  public void injectMembers(MangaBaseFragment instance) {
    // A null instance throws before the provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.urlConfig = urlConfigProvider.get();
  }
}
