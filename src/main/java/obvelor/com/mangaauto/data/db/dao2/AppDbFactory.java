/*
 * Builds the AppDb by passing the Application from its provider to
 * DatabaseModule.provideAppDatabase on each get call. The static create method only wraps the
 * constructor. Nothing is cached here, so every get reaches the module again.
 */
package obvelor.com.mangaauto.data.db.dao2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class AppDbFactory implements Factory<AppDb> {

  private final DatabaseModule module;

  private final Provider<Application> applicationProvider;

  public AppDbFactory(DatabaseModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppDb get() {
    // A null from the module becomes a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(module.provideAppDatabase(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppDb> create(DatabaseModule module,
      Provider<Application> applicationProvider) {
    return new AppDbFactory(module, applicationProvider);
  }
}
