/*
 * Supplies the three manga lists, and the actions that remove items from them, to
 * MangaListFragment. Its DAOs and DownloadManager are injected through setComponent. Each load
 * method subscribes a stream to the shared mangaList LiveData, and every subscription is handed to
 * addDisposable. Stream errors go to exceptionLiveData instead of mangaList. The remove methods
 * change the HTManga the caller passed in and then write it back with updateManga, while deleting
 * downloads goes through DownloadManager.
 */
package obvelor.com.mangaauto.ui.main.item.binding

import androidx.lifecycle.MutableLiveData
import app.data.favorite.FavoriteManager
import app.ui.base.BaseViewModel
import io.reactivex.Completable
import io.reactivex.Flowable
import javax.inject.Inject
import app.ext.observeOnMain
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

class MangaListViewModel : BaseViewModel(), AppComponent.ComponentFactory {
    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectMangaListViewModel(this)
    }

    @Inject lateinit var mangaRepository: MangaDao
    @Inject lateinit var chapterRepository: ChapterDao
    @Inject lateinit var downloadManager: DownloadManager

    /**
     * Shared by all three load methods, so whichever stream emits last decides the value. The
     * fragment calls only one load method, chosen by its listType.
     */
    val mangaList = MutableLiveData<List<HTManga>>()
    val exceptionLiveData = MutableLiveData<Throwable>()

    fun loadDownloadedManga() {
        // Each new id list from getDownloadedMangaIds re-runs the manga query. An empty id list
        // gives an empty result without querying.
        addDisposable(
            chapterRepository.getDownloadedMangaIds()
                .flatMap { ids: List<Long> -> if (ids.size == 0) Flowable.just(mutableListOf<HTManga>()) else mangaRepository.getDownloadedManga(ids) }
                .observeOnMain()
                .subscribe(
                    {
                        Timber.d("download ${it.size}");
                        // Posts a copy, so the fragment never holds the list instance the stream
                        // emitted. postValue delivers the value to observers on the main thread.
                        mangaList.postValue(it.toMutableList())
                    },
                    {
                        exceptionLiveData.postValue(it)
                    },
                    {
                        Timber.d("onCompleted")
                    })
        )
    }

    fun loadRecentManga() {
        addDisposable(
            mangaRepository.getRecentManga()
                .observeOnMain()
                .subscribe(
                    {
                        Timber.d("recent ${it.size}");
                        mangaList.postValue(it.toMutableList())
                    },
                    {
                        exceptionLiveData.postValue(it)
                    },
                    {
                        Timber.d("onCompleted")
                    })
        )
    }

    fun loadFavoriteManga() {
        addDisposable(
            mangaRepository.observeFavoriteMangas()
                .observeOnMain()
                .subscribe(
                    {
                        Timber.d("favorite ${it.size}");
                        mangaList.postValue(it.toMutableList())
                    },
                    {
                        exceptionLiveData.postValue(it)
                    },
                    {
                        Timber.d("onCompleted")
                    })
        )
    }

    fun removeFromRecent(htManga: HTManga) {
        // Mutates the caller's object before persisting, so the in-memory manga shows the change
        // even before updateManga runs.
        htManga.IsRecent = false
        // The update runs inside fromCallable, and its return value is what the log line prints.
        addDisposable(Flowable.fromCallable{mangaRepository.updateManga(htManga)}
            .observeOnMain()
            .subscribe {
                Timber.d("manga favorite updated + $it")
            }
        )
    }

    fun removeFavorite(htManga: HTManga) {
        htManga.IsFavorite = false
        // Removed from FavoriteManager before the database write, so both stores drop the
        // favorite.
        FavoriteManager.get().deleteFavorite(htManga)
        addDisposable(Flowable.fromCallable{mangaRepository.updateManga(htManga)}
            .observeOnMain()
            .subscribe {
                Timber.d("manga favorite updated + $it")
            }
        )
    }

    fun deleteDownloadedManga(manga: HTManga) {
        Timber.d("deleteAllDownloadedChapterOfManga + ${manga.Title}")
        addDisposable(
            Completable.create { emitter ->
                downloadManager.deleteManga(manga)
                emitter.onComplete()
            }
                .observeOnMain()
                .subscribe {
                    Timber.d("Delete manga complete")
                })


    }
}
