package obvelor.com.mangaauto.data.provider;

import g.a;

import obvelor.com.mangaauto.data.db.AppDb;

@SuppressWarnings("unchecked")
public final class MangaProviderInjector implements a<MangaProvider> {

  private final i.a.a<AppDb> appDb;

  public MangaProviderInjector(i.a.a<AppDb> appDb) {
    this.appDb = appDb;
  }

  public static a<MangaProvider> create(i.a.a<AppDb> appDb) {
    return new MangaProviderInjector(appDb);
  }

  @Override
  public void b(MangaProvider instance) {
    // A null target fails before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call overwrites appDB with a fresh provider lookup.
    instance.appDB = appDb.get();
  }
}
