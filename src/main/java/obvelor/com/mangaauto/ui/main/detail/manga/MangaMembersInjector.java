/*
 * Supplies a MangaBaseFragment with its web source, asking the stored provider once each time
 * injectMembers runs.
 */
package obvelor.com.mangaauto.ui.main.detail.manga;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

/**
 * Injects MangaBaseFragment. Its mangaWebSource field receives a MangaWebSource from the provider.
 */
public final class MangaMembersInjector implements MembersInjector<MangaBaseFragment> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  public MangaMembersInjector(Provider<MangaWebSource> mangaWebSourceProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
  }

  public static MembersInjector<MangaBaseFragment> create(
      Provider<MangaWebSource> mangaWebSourceProvider) {
    return new MangaMembersInjector(mangaWebSourceProvider);
  }

  @Override
  public void injectMembers(MangaBaseFragment instance) {
    // A null target throws NullPointerException and leaves the provider unused.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A repeat injection replaces the earlier value with a new get() result.
    instance.mangaWebSource = mangaWebSourceProvider.get();
  }
}
