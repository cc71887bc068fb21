/*
 * Fills three fields of an existing LoadChapworker: the manga repository, the chapter repository
 * and the MangaWebSource. Each value comes from its own provider. The static create method only
 * wraps the constructor, and a null worker is rejected before any field is touched.
 */
package obvelor.com.mangaauto.domain.worker;

import app.data.di.MangaWebSource;

import dagger.MembersInjector;
import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;

@SuppressWarnings("unchecked")
public final class LoadChapworkerInjector implements MembersInjector<LoadChapworker> {

  private final Provider<MangaDao> mangaRepository;

  private final Provider<ChapterDao> chapterRepository;

  private final Provider<MangaWebSource> mangaWebSource;

  public LoadChapworkerInjector(Provider<MangaDao> mangaRepository,
      Provider<ChapterDao> chapterRepository, Provider<MangaWebSource> mangaWebSource) {
    this.mangaRepository = mangaRepository;
    this.chapterRepository = chapterRepository;
    this.mangaWebSource = mangaWebSource;
  }

  public static MembersInjector<LoadChapworker> create(Provider<MangaDao> mangaRepository,
      Provider<ChapterDao> chapterRepository, Provider<MangaWebSource> mangaWebSource) {
    return new LoadChapworkerInjector(mangaRepository, chapterRepository, mangaWebSource);
  }

  @Override
  public void injectMembers(LoadChapworker instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each assignment calls get on its provider, so a worker receives whatever instances those
    // providers return at this moment. The fields are set in the order manga, chapter, web source.
    instance.mangaRepository = mangaRepository.get();
    instance.chapterRepository = chapterRepository.get();
    instance.mangaWebSource = mangaWebSource.get();
  }
}
