/*
 * Declares the injection contract: each method takes an object that already exists and fills its
 * injected fields from one shared graph. DaggerAppComponent implements it from modules gathered by
 * its Builder. The two nested interfaces let a holder receive a built component and let an object
 * ask that component to fill it. An object's injected fields stay unset until its matching inject
 * method has run, so injection must come before their first use.
 */
package obvelor.com.mangaauto.app;

import obvelor.com.mangaauto.data.provider.MangaProvider;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService;
import obvelor.com.mangaauto.domain.worker.LoadChapworker;
import obvelor.com.mangaauto.ui.fake.main.allmanga.FbMangaListFragment;
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga;
import obvelor.com.mangaauto.ui.list.MangaListFragment;
import obvelor.com.mangaauto.ui.list.MangaListViewModel;
import obvelor.com.mangaauto.ui.main.MainViewModel;
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragment2;
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel;
import obvelor.com.mangaauto.ui.main.chapterlist.InjectedHomeFragment;
import obvelor.com.mangaauto.ui.main.detail.genre.InjectableFragment;
import obvelor.com.mangaauto.ui.main.chapterlist.holder.InjectedGenreListFragment;
import obvelor.com.mangaauto.ui.main.detail.manga.MangaBaseFragment;
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment;
import obvelor.com.mangaauto.ui.main.rating.RatingViewModel;
import obvelor.com.mangaauto.ui.page.PageImageFragment;
import obvelor.com.mangaauto.ui.page.core.ChapterPageViewModel;
import obvelor.com.mangaauto.ui.splash.SplashActivity;

/**
 * Injection entry points into the shared object graph, one per type that is filled. In
 * DaggerAppComponent, some of these methods inject nothing. Every object injected through one
 * component receives the same scoped instances of the application, the database and the
 * repository.
 */
public interface AppComponent {
    /**
     * Each method works on an instance the caller has already constructed and does not create one,
     * so the caller builds first and injects second.
     */
    void injectApplication(MainApplication mainApplication);
    void injectMainViewModel(MainViewModel mainViewModel);

    void injectPageCore(ChapterPageViewModel pageCore);

    void injectDetailViewModel(InjectableFragment detailViewModel);

    void injectDetailData(MangaBaseFragment mangaDetailData);

    void injectHomeFragment(InjectedHomeFragment homeFragment);

    void injectChapterViewModel(ChapterViewModel chapterViewModel);

    void injectRatingViewModel(RatingViewModel ratingViewModel);

    void injectChapterFragment(ChapterFragment2 chapterFragment);

    void injectSplashActivity(SplashActivity splashActivity);

    void injectListViewModel(MangaListViewModel mangaListViewModel);

    void injectListFragment(MangaListFragment mangaListFragment);

    /**
     * Fully qualified because a second class named MangaListViewModel exists; this one is distinct
     * from the type taken by injectListViewModel and is served by a different injector.
     */
    void injectMangaListViewModel(obvelor.com.mangaauto.ui.main.item.binding.MangaListViewModel mangaListViewModel);

    void injectChapWorker(LoadChapworker loadChapworker);

    void injectDownloadService(DownloadService downloadService);

    /**
     * Also fully qualified: this InjectableFragment from the popular package is a different type
     * from the genre package's InjectableFragment taken by injectDetailViewModel.
     */
    void injectPopularViewModel(obvelor.com.mangaauto.ui.main.home.popular.InjectableFragment popularViewModel);

    void injectGenreListFragment(InjectedGenreListFragment genreListFragment);

    void injectMangaProvider(MangaProvider mangaProvider);

    void injectPageImageFragment(PageImageFragment pageImageFragment);

    void injectFbMangaListFragment(FbMangaListFragment fbMangaListFragment);

    void injectFakeMyManga(FakeMyManga fakeMyManga);


    // Receives the built component.
    interface ComponentFactory {
        /**
         * Hands over a built component, such as the result of
         * DaggerAppComponent.builder().build(), for later inject calls.
         */
        void setComponent(AppComponent component);
    }

    // Injects itself through the given component.
    interface Injectable {
        /**
         * Whatever the implementation needs from the graph is available only after this call has
         * run with a built component.
         */
        void create(AppComponent appComponent);
    }
}
