/*
 * Holds the main screen's state: it loads ranked, popular and latest manga plus genres from the
 * web source into LiveData, shapes back presses into rating-prompt or exit-confirmation events,
 * and syncs favorites between the local database and FavoriteManager. Loading is chained:
 * loadMangaRanking's first result or error triggers loadPopularManga, and a non-empty popular list
 * then triggers the latest and genre loads. setComponent must run before anything else, because it
 * injects every lateinit dependency and starts the back-press stream. Each subscription is
 * registered with addDisposable so the base view model can release it.
 */
package obvelor.com.mangaauto.ui.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.trithuc.supermangapro.R
import app.ext.observeOnMain
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import app.data.di.MangaWebSource
import app.data.favorite.FavoriteManager
import app.ui.base.BaseViewModel
import app.util.SingleLiveEvent
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager

class MainViewModel : BaseViewModel(), AppComponent.ComponentFactory {
    @Inject
    lateinit var appManager: AppManager

    @Inject
    lateinit var mangaRepository: MangaDao

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var mangaWebSource: MangaWebSource

    /**
     * Holds only the latest database-to-server favorites subscription, so a repeated sync can
     * cancel the previous one.
     */
    var syncDisposable: Disposable? = null
        private set

    val hasNext = MutableLiveData<Boolean>()
    val ratingPromptStatus = SingleLiveEvent<Boolean>()
    val backPressedStatus = SingleLiveEvent<Boolean>()
    val forceUpdateStatus = SingleLiveEvent<Boolean>()
    val exception = MutableLiveData<Throwable>()

    /**
     * Makes sure loadPopularManga is started once, from the first ranking response.
     */
    var isFirstLoad = true
    /**
     * Cursor for ranking pages; null means no further page, and loadMangaRanking then does
     * nothing.
     */
    var nextPageUrl: String? = MangaWebSource.getGenreUrl()

    /**
     * Back presses fed by handleRatingOrExit; the exit-confirmation stream built in setComponent
     * consumes them.
     */
    private val backButtonClickSource = PublishSubject.create<Boolean>()

    private val listTopManga = MutableLiveData<List<HTManga>>()
    private val listPopularManga = MutableLiveData<List<HTManga>>()
    private val listLatestManga = MutableLiveData<List<HTManga>>()
    private val listGenres = MutableLiveData<List<HTGenre>>()

    fun getTopManga(): MutableLiveData<List<HTManga>> {
        return listTopManga
    }

    fun getPopularManga(): MutableLiveData<List<HTManga>> {
        return listPopularManga
    }

    fun getLatestManga(): MutableLiveData<List<HTManga>> {
        return listLatestManga
    }

    fun getGenres(): MutableLiveData<List<HTGenre>> {
        return listGenres
    }

    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectMainViewModel(this)

        // This runs once per view model creation. The count gates the rating prompt in
        // handleRatingOrExit.
        appManager.incrementLaunchCount()

        // A second back press within 2 seconds of the previous one confirms exit
        val disposable = backButtonClickSource
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOnMain()
                .doOnNext {
                    // Every debounced press first posts false, which the screen can treat as the
                    // first-press hint.
                    Timber.d("click again to exit")
                    backPressedStatus.postValue(false)
                }
                .timeInterval(TimeUnit.MILLISECONDS)
                .skip(1)
                .filter{ it.time()<2000 }
                .subscribe {
                    // timeInterval measures each gap from the previous press, and skip drops the
                    // first item, whose gap is counted from subscription. Presses at 0 ms and 1500
                    // ms give a gap of 1500, which is under 2000, so exit is confirmed. A second
                    // press at 2500 ms posts only false.
                    backPressedStatus.postValue(true)
                }
        addDisposable(disposable)
    }

    /**
     * Marks the web copy as favorite and inserts it off the caller's flow; failures are only
     * logged.
     */
    private fun insertFavoriteRecord(manga: HTManga) {
        manga.IsFavorite = true
        val disposable = Flowable.fromCallable { mangaRepository.insertManga(manga) }
                .observeOnMain()
                .subscribe({
                    Timber.d("add new favorite manga")
                }, { throwable -> Timber.d("add new favorite manga failed")})
        addDisposable(disposable)
    }

    /**
     * Marks the stored row as favorite and writes it back; used when the URL lookup finds an
     * existing row.
     */
    private fun updateFavoriteRecord(manga: HTManga) {
        manga.IsFavorite = true
        val disposable = Flowable.fromCallable { mangaRepository.updateManga(manga) }
                .observeOnMain()
                .subscribe({
                    Timber.d("update favorite manga")
                }, { throwable -> Timber.d("update favorite manga failed")})
        addDisposable(disposable)
    }

    fun loadLatestManga() {
        val disposable = mangaWebSource.latestManga
                .observeOnMain()
                .subscribe({
                    listLatestManga.postValue(it)
                }, {
                    exception.postValue(it)
                }, {
                    Timber.d("onCompleted")
                })

        addDisposable(disposable)
    }

    /**
     * Launch count 0, 1 or 2 goes to exit confirmation; from 3 launches on, the rating prompt wins
     * unless the user opted out.
     */
    fun handleRatingOrExit() {
        // During the first three launches, or after the user has opted out, a back press goes into
        // the exit-confirmation stream instead of the rating prompt.
        if (appManager.getLaunchCount() < 3 || appManager.isDontShowAgain()) {
            backButtonClickSource.onNext(true)
        } else {
            ratingPromptStatus.postValue(true)
        }
    }

    fun setNextPageLink(url: String) {
        nextPageUrl = url
    }

    /**
     * Does nothing when no user is signed in. Otherwise it pulls server favorites into the
     * database and watches the database to push favorites back.
     */
    fun syncFavoriteManga() {
        var currentUser = FavoriteManager.get().getCurrentUser()
        if (currentUser != null) {
            FavoriteManager.get().getFavorites {
                Timber.d("Favorite Manga size = ${it.size}")
                // Favorites without a URL are dropped, since the lookup needs one.
                val disposable1 = Flowable.fromIterable(it)
                        .filter { manga -> manga.Url != null }
                        .flatMap({ ele ->
                            Timber.d("check ${ele.Title}")
                            mangaRepository.findMangaByUrl(ele.Url!!).toFlowable()
                                    .map {
                                        // A row id of zero or below means the lookup found no
                                        // stored manga, so the server copy is inserted; otherwise
                                        // the stored row is updated.
                                        if (it.Id <= 0) {
                                            insertFavoriteRecord(ele)
                                        } else {
                                            updateFavoriteRecord(it)
                                        }
                                    }
                        })
                        .observeOnMain()
                        .subscribe {
                            Timber.d("add new favorite manga done")
                        }
                addDisposable(disposable1)
            }
            // Cancels a previous observation so repeated calls do not stack pushes to the server.
            syncDisposable?.dispose()
            val disposable = mangaRepository.observeFavoriteMangas()
                    .observeOnMain()
                    .subscribe({favoriteMangas->
                        for (favoriteMangaItem in favoriteMangas) {
                            // Runs again on every emission of the favorites query, re-adding the
                            // whole list each time.
                            FavoriteManager.get().addFavorite(favoriteMangaItem)
                        }
                        Timber.d("sync to server size = ${favoriteMangas.size}")
                    }, { Timber.d("sync to server failed") })
            syncDisposable = disposable

            addDisposable(disposable)
        }
    }

    fun loadPopularManga() {
        val disposable = mangaWebSource.popularManga
                .observeOnMain()
                .subscribe({
                    listPopularManga.postValue(it)
                    // Latest manga and genres load only after a non-null, non-empty popular list;
                    // an empty or failed result stops the chain here.
                    if (it != null) {
                        if (it.size > 0) {
                            loadLatestManga()
                            loadGenres()
                        }
                    }
                }, {
                    exception.postValue(it)
                }, {
                    Timber.d("onCompleted")
                })
        addDisposable(disposable)
    }

    /**
     * When nextPageUrl is null, no request is made and hasNext keeps its last value.
     */
    fun loadMangaRanking() {
        nextPageUrl?.let { url ->
            val disposable = mangaWebSource.getMangaPage(url)
                    .observeOnMain()
                    .subscribe({
                        Timber.d("${(it.items as MutableList<*>).size}")
                        if (it.items is MutableList<*>) {
                            listTopManga.postValue(it.items as MutableList<HTManga>?)
                        }
                        // Advances the cursor so the next call fetches the following page; hasNext
                        // is false once the source returns no next link.
                        nextPageUrl = it.nextPageUrl
                        hasNext.postValue(nextPageUrl != null)
                        if (isFirstLoad) {
                            isFirstLoad = false
                            loadPopularManga()
                        }
                    }, {
                        exception.postValue(it)
                        // Continues the chain even when the first ranking load fails, so popular
                        // manga still loads.
                        if (isFirstLoad) {
                            isFirstLoad = false
                            loadPopularManga()
                        }
                    }, {
                        Timber.d("onCompleted")
                    })
            addDisposable(disposable)
        }
    }

    /**
     * The counter counts up from 0 to 5, returning false each time; the call that finds 5 resets
     * it and returns true. Starting from 0, the sixth call shows the donate prompt.
     */
    fun shouldShowDonate(): Boolean {
        if (Config.getInstance().DonateEnable) {
            if (appManager.getLaunchResume() >= 5) {
                appManager.setLaunchResume(0)
                return true
            } else {
                appManager.setLaunchResume(appManager.getLaunchResume() + 1)
                return false
            }

        } else {
            return false
        }
    }

    fun checkForceUpdate() {
        // Posts nothing unless the configured current version exceeds the constant 18. It then
        // posts true only when ForceUpdateMinVersion also exceeds 18, and false otherwise.
        if (18 < Config.getInstance().CurrentVersion) {
            if (18 < Config.getInstance().ForceUpdateMinVersion) {
                forceUpdateStatus.postValue(true)
            } else {
                forceUpdateStatus.postValue(false)
            }
        }
    }

    fun setDownloadFolder(downloadFolder: String) {
        appManager.setDownloadFolderPath(downloadFolder)
    }

    fun getDisplayDownloadFolder(): String {
        var downloadFolder = appManager.getDownloadFolderPath()
        if (downloadFolder.startsWith("/storage/emulated/0")) {
            // Swaps the external storage root for a localized label, e.g.
            // "/storage/emulated/0/Manga" becomes that label followed by "/Manga"; other paths are
            // returned unchanged.
            downloadFolder = downloadFolder.replace("/storage/emulated/0", application.getString(R.string.internal_storage))
        }
        return downloadFolder
    }

    /**
     * Called from loadPopularManga after a non-empty popular list; errors go to the shared
     * exception LiveData.
     */
    fun loadGenres() {
        val disposable = mangaWebSource.genres
                .observeOnMain()
                .subscribe({
                    listGenres.postValue(it)
                }, {
                    exception.postValue(it)
                }, {
                    Timber.d("onCompleted")
                })
        addDisposable(disposable)
    }
}
