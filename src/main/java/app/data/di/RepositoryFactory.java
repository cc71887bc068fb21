/*
 * Builds a MangaWebSource on each get() by calling ServiceModule.provideMangaWebSource with the
 * current Application and AppManager from its providers. It throws NullPointerException if the
 * module returns null. Providers are stored at construction and called only inside get().
 */
package app.data.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppManager;

public final class RepositoryFactory implements Factory<MangaWebSource> {
    private final ServiceModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<AppManager> appManagerProvider;

    public RepositoryFactory(
            ServiceModule module, Provider<Application> applicationProvider, Provider<AppManager> appManagerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.appManagerProvider = appManagerProvider;
    }

    public static Factory<MangaWebSource> create(
            ServiceModule module, Provider<Application> applicationProvider, Provider<AppManager> appManagerProvider) {
        return new RepositoryFactory(module, applicationProvider, appManagerProvider);
    }

    @Override
    public MangaWebSource get() {
        MangaWebSource result =
                module.provideMangaWebSource(applicationProvider.get(), appManagerProvider.get());
        // checkNotNull throws NullPointerException carrying this message when result is null.
        Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
