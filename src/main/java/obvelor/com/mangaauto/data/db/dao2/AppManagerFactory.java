/*
 * Builds an AppManager by passing the Application from its provider to
 * DatabaseModule.provideAppManager on each get call. The static create method only wraps the
 * constructor. No instance is kept here, so repeated get calls reach the module again.
 */
package obvelor.com.mangaauto.data.db.dao2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppManager;

@SuppressWarnings("unchecked")
public final class AppManagerFactory implements Factory<AppManager> {

  private final DatabaseModule module;

  private final Provider<Application> applicationProvider;

  public AppManagerFactory(DatabaseModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppManager get() {
    // If provideAppManager returns null, checkNotNull throws a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(module.provideAppManager(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppManager> create(DatabaseModule module,
      Provider<Application> applicationProvider) {
    return new AppManagerFactory(module, applicationProvider);
  }
}
