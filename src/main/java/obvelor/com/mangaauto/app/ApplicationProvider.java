/*
 * Wraps ApplicationModule.provideApplication as a Factory, so the component can ask for the
 * Application through a Provider and reject a null result.
 */
package obvelor.com.mangaauto.app;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationProvider implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationProvider(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    // A null from the module throws NullPointerException with this message instead of reaching
    // dependants.
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(ApplicationModule module) {
    return new ApplicationProvider(module);
  }
}
