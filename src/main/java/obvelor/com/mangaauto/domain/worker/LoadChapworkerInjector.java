package obvelor.com.mangaauto.domain.worker;

import app.data.di.MangaWebSource;

import g.a;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;

/**
 * Sets three worker fields, reading each provider once per call.
 */
@SuppressWarnings("unchecked")
public final class LoadChapworkerInjector implements a<LoadChapworker> {

  private final i.a.a<MangaDao> mangaRepository;

  private final i.a.a<ChapterDao> chapterRepository;

  /**
   * Despite its name, this supplies a MangaWebSource, not a database.
   */
  private final i.a.a<MangaWebSource> dbService;

  public LoadChapworkerInjector(i.a.a<MangaDao> mangaRepository,
      i.a.a<ChapterDao> chapterRepository, i.a.a<MangaWebSource> dbService) {
    this.mangaRepository = mangaRepository;
    this.chapterRepository = chapterRepository;
    this.dbService = dbService;
  }

  public static a<LoadChapworker> create(i.a.a<MangaDao> mangaRepository,
      i.a.a<ChapterDao> chapterRepository, i.a.a<MangaWebSource> dbService) {
    return new LoadChapworkerInjector(mangaRepository, chapterRepository, dbService);
  }

  @Override
  public void b(LoadChapworker instance) {
    // A null worker throws before any field is set, so no partial injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mangaRepository = mangaRepository.get();
    instance.chapterRepository = chapterRepository.get();
    instance.dbService = dbService.get();
  }
}
