/*
 * Builds a ChapterDao by first getting the AppDb from its provider and then handing it to
 * DatabaseModule.provideChapterRepository. The static create method only wraps the constructor.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class ChapterDaoFactory implements Factory<ChapterDao> {

  private final DatabaseModule module;

  private final Provider<AppDb> dbProvider;

  public ChapterDaoFactory(DatabaseModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public ChapterDao get() {
    // A null repository from the module fails here with a NullPointerException rather than
    // reaching the caller.
    return Preconditions.checkNotNull(module.provideChapterRepository(dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChapterDao> create(DatabaseModule module,
      Provider<AppDb> dbProvider) {
    return new ChapterDaoFactory(module, dbProvider);
  }
}
