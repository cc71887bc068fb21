/*
 * Fills four fields of a MainViewModel from the providers passed to create or to the constructor:
 * its web source, manga DAO, app manager and Application. Each injectMembers call asks every
 * provider once and writes the results straight into the instance, so those fields must be
 * reachable from this package.
 */
package obvelor.com.mangaauto.ui.main;

import android.app.Application;

import dagger.MembersInjector;

import javax.inject.Provider;

import app.data.di.MangaWebSource;

import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;

public final class MainViewModelMembersInjector implements MembersInjector<MainViewModel> {
  private final Provider<MangaWebSource> mangaWebSourceProvider;

  private final Provider<MangaDao> mangaRepositoryProvider;

  private final Provider<AppManager> appManagerProvider;

  private final Provider<Application> applicationProvider;

  public MainViewModelMembersInjector(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<AppManager> appManagerProvider,
      Provider<Application> applicationProvider) {
    this.mangaWebSourceProvider = mangaWebSourceProvider;
    this.mangaRepositoryProvider = mangaRepositoryProvider;
    this.appManagerProvider = appManagerProvider;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<MainViewModel> create(
      Provider<MangaWebSource> mangaWebSourceProvider,
      Provider<MangaDao> mangaRepositoryProvider,
      Provider<AppManager> appManagerProvider,
      Provider<Application> applicationProvider) {
    return new MainViewModelMembersInjector(mangaWebSourceProvider,
        mangaRepositoryProvider, appManagerProvider, applicationProvider);
  }

  @Override
  public void injectMembers(MainViewModel instance) {
    // A null target fails before any provider is asked, so no provider work happens for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaWebSource = mangaWebSourceProvider.get();
    // The MangaDao goes into the field named mangaRepository, so the field name does not match the
    // type it holds.
    instance.mangaRepository = mangaRepositoryProvider.get();
    instance.appManager = appManagerProvider.get();
    instance.application = applicationProvider.get();
  }
}
