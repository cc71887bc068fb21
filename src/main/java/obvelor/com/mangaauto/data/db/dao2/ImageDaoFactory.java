/*
 * Builds an ImageDao by getting the AppDb from its provider and passing it to
 * DatabaseModule.provideImageRepository on each get call. The static create method only wraps the
 * constructor.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class ImageDaoFactory implements Factory<ImageDao> {

  private final DatabaseModule module;

  private final Provider<AppDb> dbProvider;

  public ImageDaoFactory(DatabaseModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public ImageDao get() {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideImageRepository(dbProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageDao> create(DatabaseModule module,
      Provider<AppDb> dbProvider) {
    return new ImageDaoFactory(module, dbProvider);
  }
}
