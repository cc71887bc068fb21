/*
 * injectMembers calls get on each of three providers and writes the results straight into the
 * activity's fields, so those fields must be reachable from this package.
 */
package obvelor.com.mangaauto.ui.splash;

import app.data.di.MangaWebSource;

import dagger.MembersInjector;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;
import obvelor.com.mangaauto.data.manager.AppManager;

/**
 * Sets what the graph provides: the web source, the app manager and the database. The DAO fields
 * are taken from the database by the activity itself.
 */
public final class SplashActivityInjector implements MembersInjector<SplashActivity> {
  /**
   * Providers are held rather than values, so each injection asks the graph anew and gets whatever
   * it gives, new or shared.
   */
  private final Provider<MangaWebSource> remoteHelperProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<AppDb> appDbProvider;

  public SplashActivityInjector(Provider<MangaWebSource> remoteHelperProvider,
      Provider<AppManager> appManagerProvider, Provider<AppDb> appDbProvider) {
    this.remoteHelperProvider = remoteHelperProvider;
    this.appManagerProvider = appManagerProvider;
    this.appDbProvider = appDbProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<MangaWebSource> remoteHelperProvider,
      Provider<AppManager> appManagerProvider, Provider<AppDb> appDbProvider) {
    return new SplashActivityInjector(remoteHelperProvider, appManagerProvider, appDbProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // A null activity fails with NullPointerException before any provider's get is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order; a provider that throws leaves the later fields unset.
    instance.remoteHelper = remoteHelperProvider.get();
    instance.appManager = appManagerProvider.get();
    instance.appDB = appDbProvider.get();
  }
}
