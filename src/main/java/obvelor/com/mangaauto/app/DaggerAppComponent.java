/*
 * Implements AppComponent by wiring factories into one object graph at construction. The Builder
 * gathers three modules, the private constructor runs initialize once, and each inject method then
 * forwards its argument to a members injector prepared there or to a no-op injector. initialize
 * chains providers so that later factories take earlier providers as inputs, which fixes the order
 * of its statements. Every provider is wrapped in DoubleCheck, so all injectors of one component
 * share one Application, AppManager, MangaWebSource, AppDb, DownloadManager and one instance of
 * each DAO.
 */
package obvelor.com.mangaauto.app;

import android.app.Application;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.data.di.DownloaderServiceFactory;
import app.data.di.MangaWebSource;
import app.data.di.RepositoryFactory;
import app.data.di.ServiceModule;

import obvelor.com.mangaauto.data.db.AppDb;
import obvelor.com.mangaauto.data.db.dao2.AppDbFactory;
import obvelor.com.mangaauto.data.db.dao2.AppManagerFactory;
import obvelor.com.mangaauto.data.db.dao2.ChapterDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.ChapterDao;
import obvelor.com.mangaauto.data.db.dao2.DatabaseModule;
import obvelor.com.mangaauto.data.db.dao2.ImageDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.ImageDao;
import obvelor.com.mangaauto.data.db.dao2.MangaDaoFactory;
import obvelor.com.mangaauto.data.db.dao2.MangaDao;
import obvelor.com.mangaauto.data.manager.AppManager;
import obvelor.com.mangaauto.data.provider.MangaProvider;
import obvelor.com.mangaauto.data.provider.MangaProviderInjector;
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager;
import obvelor.com.mangaauto.domain.downloader.service.DownloadService;
import obvelor.com.mangaauto.domain.downloader.service.DownloadServiceInjector;
import obvelor.com.mangaauto.domain.worker.LoadChapworker;
import obvelor.com.mangaauto.domain.worker.LoadChapworkerInjector;
import obvelor.com.mangaauto.ui.fake.main.allmanga.FbMangaListFragment;
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga;
import obvelor.com.mangaauto.ui.list.MangaListFragment;
import obvelor.com.mangaauto.ui.list.MangaListMembersInjector;
import obvelor.com.mangaauto.ui.list.MangaListViewModel;
import obvelor.com.mangaauto.ui.main.MainViewModel;
import obvelor.com.mangaauto.ui.main.MainViewModelMembersInjector;
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragment2;
import obvelor.com.mangaauto.ui.main.chapter.ChapterFragmentMembersInjector;
import obvelor.com.mangaauto.ui.main.chapter.ChapterViewModel;
import obvelor.com.mangaauto.ui.main.chapterlist.DetailItemMembersInjector;
import obvelor.com.mangaauto.ui.main.chapterlist.InjectedHomeFragment;
import obvelor.com.mangaauto.ui.main.detail.genre.GenreMembersInjector;
import obvelor.com.mangaauto.ui.main.detail.genre.InjectableFragment;
import obvelor.com.mangaauto.ui.main.chapterlist.holder.HolderMembersInjector;
import obvelor.com.mangaauto.ui.main.chapterlist.holder.InjectedGenreListFragment;
import obvelor.com.mangaauto.ui.main.detail.manga.MangaBaseFragment;
import obvelor.com.mangaauto.ui.main.detail.manga.MangaMembersInjector;
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment;
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragmentMembersInjector;
import obvelor.com.mangaauto.ui.main.item.binding.BindingMembersInjector;
import obvelor.com.mangaauto.ui.main.rating.RatingViewModel;
import obvelor.com.mangaauto.ui.main.rating.ViewModelMembersInjector;
import obvelor.com.mangaauto.ui.page.PageImageFragment;
import obvelor.com.mangaauto.ui.page.core.ChapterPageViewModel;
import obvelor.com.mangaauto.ui.page.core.PageViewMembersInjector;
import obvelor.com.mangaauto.ui.splash.SplashActivity;
import obvelor.com.mangaauto.ui.splash.SplashActivityInjector;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Every field is assigned once inside initialize and never reassigned, so after construction
     * the inject methods only read these fields.
     */
    private Provider<Application> applicationProvider;

    private Provider<AppManager> appManagerProvider;

    private Provider<MangaWebSource> mangaWebSourceProvider;

    private Provider<AppDb> appDbProvider;

    private Provider<MangaDao> mangaDaoProvider;

    /**
     * Members injectors receive providers rather than instances; initialize never calls get, and
     * DoubleCheck defers the wrapped factory's get until the first request.
     */
    private MembersInjector<MainViewModel> mainViewModelInjector;

    private MembersInjector<InjectedHomeFragment> homeFragmentInjector;

    private MembersInjector<MangaBaseFragment> detailDataInjector;

    private MembersInjector<obvelor.com.mangaauto.ui.main.home.popular.InjectableFragment> popularFragmentInjector;

    private MembersInjector<InjectableFragment> genreFragmentInjector;

    private MembersInjector<InjectedGenreListFragment> genreListInjector;

    private Provider<ChapterDao> chapterDaoProvider;

    private Provider<ImageDao> imageDaoProvider;

    private MembersInjector<ChapterPageViewModel> pageViewInjector;

    private Provider<DownloadManager> downloadManagerProvider;

    private MembersInjector<ChapterViewModel> chapterViewModelInjector;

    private MembersInjector<MangaListViewModel> mangaListViewModelInjector;

    private MembersInjector<obvelor.com.mangaauto.ui.main.item.binding.MangaListViewModel> bindingListViewModelInjector;

    private MembersInjector<DownloadService> downloadServiceInjector;

    private MembersInjector<LoadChapworker> chapWorkerInjector;

    private MembersInjector<SplashActivity> splashActivityInjector;

    private MembersInjector<RatingViewModel> ratingViewModelInjector;

    private MembersInjector<MangaProvider> mangaProviderInjector;

    /**
     * Private, so Builder.build is the only way in, and build has already made all three modules
     * non-null before initialize reads them.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);

    }

    /**
     * Returns a fresh builder; applicationModule must be set before build, or build throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Statement order is a rule here: a provider must be assigned before any later line passes it
     * on, or the later factory would capture null. For example, appDbProvider is built before
     * mangaDaoProvider, chapterDaoProvider and imageDaoProvider, which all take it.
     */
    private void initialize(final Builder builder) {
        // The first get calls module.provideApplication through ApplicationProvider, including its
        // null check, and DoubleCheck returns that same cached object on every later get.
        this.applicationProvider = DoubleCheck.provider(ApplicationProvider.create(builder.applicationModule));
        // Built from databaseModule and the Application provider; the web source, the download
        // manager and the main, chapter, splash and rating injectors all reuse this instance.
        this.appManagerProvider = DoubleCheck.provider(AppManagerFactory.create(builder.databaseModule, applicationProvider));
        // The repository factory needs both earlier providers, so it comes after them; twelve
        // later wirings, from the main view model to splash, take this one MangaWebSource.
        this.mangaWebSourceProvider = DoubleCheck.provider(RepositoryFactory.create(builder.serviceModule, applicationProvider, appManagerProvider));
        // One AppDb per component: the three DAO providers and the splash and MangaProvider
        // injectors all draw from this provider.
        this.appDbProvider = DoubleCheck.provider(AppDbFactory.create(builder.databaseModule, applicationProvider));
        this.mangaDaoProvider = DoubleCheck.provider(MangaDaoFactory.create(builder.databaseModule, appDbProvider));
        this.mainViewModelInjector = MainViewModelMembersInjector.create(mangaWebSourceProvider, mangaDaoProvider, appManagerProvider, applicationProvider);
        this.homeFragmentInjector = DetailItemMembersInjector.create(mangaWebSourceProvider);
        this.detailDataInjector = MangaMembersInjector.create(mangaWebSourceProvider);
        this.popularFragmentInjector = PopularFragmentMembersInjector.create(mangaWebSourceProvider);
        this.genreFragmentInjector = GenreMembersInjector.create(mangaWebSourceProvider);
        this.genreListInjector = HolderMembersInjector.create(mangaWebSourceProvider);
        // Placed after the single-source injectors but still before pageViewInjector and
        // downloadManagerProvider, the first lines that need the chapter and image DAOs.
        this.chapterDaoProvider = DoubleCheck.provider(ChapterDaoFactory.create(builder.databaseModule, appDbProvider));
        this.imageDaoProvider = DoubleCheck.provider(ImageDaoFactory.create(builder.databaseModule, appDbProvider));
        this.pageViewInjector = PageViewMembersInjector.create(mangaWebSourceProvider, chapterDaoProvider, imageDaoProvider, mangaDaoProvider);
        // DownloadManager takes six providers besides the module, so each of them must already be
        // assigned above. The chapter view model, binding view model and download service
        // injectors that follow all get this same cached instance.
        this.downloadManagerProvider = DoubleCheck.provider(DownloaderServiceFactory.create(builder.serviceModule, applicationProvider, mangaWebSourceProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider, appManagerProvider));
        this.chapterViewModelInjector = ChapterFragmentMembersInjector.create(mangaWebSourceProvider, mangaDaoProvider, chapterDaoProvider, imageDaoProvider, downloadManagerProvider, appManagerProvider);
        this.mangaListViewModelInjector = MangaListMembersInjector.create(mangaWebSourceProvider);
        this.bindingListViewModelInjector = BindingMembersInjector.create(mangaDaoProvider, chapterDaoProvider, downloadManagerProvider);
        this.downloadServiceInjector = DownloadServiceInjector.create(downloadManagerProvider);
        this.chapWorkerInjector = LoadChapworkerInjector.create(mangaDaoProvider, chapterDaoProvider, mangaWebSourceProvider);
        this.splashActivityInjector = SplashActivityInjector.create(mangaWebSourceProvider, appManagerProvider, appDbProvider);
        this.ratingViewModelInjector = ViewModelMembersInjector.create(appManagerProvider);
        this.mangaProviderInjector = MangaProviderInjector.create(appDbProvider);
    }

    @Override
    public void injectDetailViewModel(InjectableFragment detailViewModel) {
        // The parameter is the genre package's InjectableFragment, so it is routed to
        // genreFragmentInjector, which supplies only the web source.
        genreFragmentInjector.injectMembers(detailViewModel);
    }

    @Override
    public void injectHomeFragment(InjectedHomeFragment homeFragment) {
        homeFragmentInjector.injectMembers(homeFragment);
    }

    @Override
    public void injectRatingViewModel(RatingViewModel ratingViewModel) {
        ratingViewModelInjector.injectMembers(ratingViewModel);
    }

    @Override
    public void injectChapterFragment(ChapterFragment2 chapterFragment) {
        // MembersInjectors.noOp yields an injector whose injectMembers does nothing, so the
        // fragment's fields keep whatever values they already had.
        MembersInjectors.<ChapterFragment2>noOp().injectMembers(chapterFragment);
    }

    @Override
    public void injectMainViewModel(MainViewModel mainViewModel) {
        mainViewModelInjector.injectMembers(mainViewModel);
    }

    @Override
    public void injectListViewModel(MangaListViewModel mangaListViewModel) {
        mangaListViewModelInjector.injectMembers(mangaListViewModel);
    }

    @Override
    public void injectListFragment(MangaListFragment mangaListFragment) {
        MembersInjectors.<MangaListFragment>noOp().injectMembers(mangaListFragment);
    }

    @Override
    public void injectMangaProvider(MangaProvider mangaProvider) {
        mangaProviderInjector.injectMembers(mangaProvider);
    }

    @Override
    public void injectApplication(MainApplication mainApplication) {
        MembersInjectors.<MainApplication>noOp().injectMembers(mainApplication);
    }

    @Override
    public void injectMangaListViewModel(obvelor.com.mangaauto.ui.main.item.binding.MangaListViewModel mangaListViewModel) {
        // The binding package's MangaListViewModel goes to the injector holding the manga DAO,
        // chapter DAO and download manager. The view model in injectListViewModel gets only the
        // web source.
        bindingListViewModelInjector.injectMembers(mangaListViewModel);
    }

    @Override
    public void injectGenreListFragment(InjectedGenreListFragment genreListFragment) {
        genreListInjector.injectMembers(genreListFragment);
    }

    @Override
    public void injectDownloadService(DownloadService downloadService) {
        // The service receives the same cached DownloadManager that the chapter and binding view
        // models get from this component.
        downloadServiceInjector.injectMembers(downloadService);
    }

    @Override
    public void injectSplashActivity(SplashActivity splashActivity) {
        // Supplies the web source, the app manager and the database provider to the splash screen.
        splashActivityInjector.injectMembers(splashActivity);
    }

    @Override
    public void injectDetailData(MangaBaseFragment mangaDetailData) {
        detailDataInjector.injectMembers(mangaDetailData);
    }

    @Override
    public void injectChapWorker(LoadChapworker loadChapworker) {
        chapWorkerInjector.injectMembers(loadChapworker);
    }

    @Override
    public void injectFakeMyManga(FakeMyManga fakeMyManga) {
        MembersInjectors.<FakeMyManga>noOp().injectMembers(fakeMyManga);
    }

    @Override
    public void injectPopularViewModel(obvelor.com.mangaauto.ui.main.home.popular.InjectableFragment popularFragment) {
        // The popular package's InjectableFragment is a different type from the genre one and goes
        // to popularFragmentInjector.
        popularFragmentInjector.injectMembers(popularFragment);
    }

    @Override
    public void injectPageImageFragment(PageImageFragment pageImageFragment) {
        MembersInjectors.<PageImageFragment>noOp().injectMembers(pageImageFragment);
    }

    @Override
    public void injectChapterViewModel(ChapterViewModel chapterViewModel) {
        chapterViewModelInjector.injectMembers(chapterViewModel);
    }

    @Override
    public void injectFbMangaListFragment(FbMangaListFragment fbMangaListFragment) {
        MembersInjectors.<FbMangaListFragment>noOp().injectMembers(fbMangaListFragment);
    }

    @Override
    public void injectPageCore(ChapterPageViewModel pageCore) {
        pageViewInjector.injectMembers(pageCore);
    }

    /**
     * Only applicationModule has a setter, so databaseModule and serviceModule are always the
     * instances that build creates with their no-argument constructors.
     */
    public static final class Builder {
        private ApplicationModule applicationModule;

        private DatabaseModule databaseModule;

        private ServiceModule serviceModule;

        private Builder() {
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            // Null is rejected at once, so build can fail only for a module that was never set.
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public AppComponent build() {
            // Fails fast with the module's class name, because no Application can be provided
            // without this module.
            if (applicationModule == null) {
                throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
            }
            // Once created, the default module stays in the builder, so a second build on the same
            // builder reuses this DatabaseModule and ServiceModule.
            if (databaseModule == null) {
                this.databaseModule =new DatabaseModule();
            }
            if (serviceModule == null) {
                this.serviceModule =new ServiceModule();
            }
            // Each build returns a new component with its own DoubleCheck caches, so objects
            // injected through different components do not share the cached instances.
            return new DaggerAppComponent(this);
        }
    }
}
