/*
 * Builds a MangaDao by getting the AppDb from its provider and passing it to
 * DatabaseModule.provideMangaRepository on each get call. The static create method only wraps the
 * constructor.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class MangaDaoFactory implements Factory<MangaDao> {

  private final DatabaseModule module;

  private final Provider<AppDb> dbProvider;

  public MangaDaoFactory(DatabaseModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public MangaDao get() {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideMangaRepository(dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MangaDao> create(DatabaseModule module,
      Provider<AppDb> dbProvider) {
    return new MangaDaoFactory(module, dbProvider);
  }
}
