package app.data.di;

import android.app.Application;

import dagger.internal.b;
import dagger.internal.c;

import i.a.a;

import obvelor.com.mangaauto.data.manager.AppManager;

/**
 * Each get asks the module for a new MangaWebSource and does not cache the result.
 */
public final class RepositoryFactory implements b<MangaWebSource> {
    private final ServiceModule module;
    private final a<Application> applicationProvider;
    private final a<AppManager> appManagerProvider;

    public RepositoryFactory(
            ServiceModule module, a<Application> applicationProvider, a<AppManager> appManagerProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.appManagerProvider = appManagerProvider;
    }

    public static b<MangaWebSource> create(
            ServiceModule module, a<Application> applicationProvider, a<AppManager> appManagerProvider) {
        return new RepositoryFactory(module, applicationProvider, appManagerProvider);
    }

    @Override
    public MangaWebSource get() {
        MangaWebSource result =
                module.provideDbService(applicationProvider.get(), appManagerProvider.get());
        // Throws instead of returning null, because the provider method is not marked nullable.
        c.b(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
