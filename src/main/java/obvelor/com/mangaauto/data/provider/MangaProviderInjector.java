/*
 * Sets the appDB field of an existing MangaProvider to the AppDb taken from its provider. It does
 * not construct the provider itself.
 */
package obvelor.com.mangaauto.data.provider;

import dagger.MembersInjector;
import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class MangaProviderInjector implements MembersInjector<MangaProvider> {

  private final Provider<AppDb> appDb;

  public MangaProviderInjector(Provider<AppDb> appDb) {
    this.appDb = appDb;
  }

  public static MembersInjector<MangaProvider> create(Provider<AppDb> appDb) {
    return new MangaProviderInjector(appDb);
  }

  @Override
  public void injectMembers(MangaProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // This field is assigned directly, so it must not be private in MangaProvider.
    instance.appDB = appDb.get();
  }
}
