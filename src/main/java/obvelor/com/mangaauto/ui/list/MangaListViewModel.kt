/*
 * Fetches manga list pages from MangaWebSource and publishes them through three LiveData values:
 * the page's items, whether another page exists, and any error. nextPageUrl works as the cursor.
 * setStartUrl sets it, each successful page replaces it with that page's next URL, and while it is
 * null both loaders do nothing.
 */
package obvelor.com.mangaauto.ui.list

import androidx.lifecycle.MutableLiveData
import app.data.di.MangaWebSource
import app.ui.base.BaseViewModel
import app.ext.observeOnMain
import timber.log.Timber
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.entity.HTManga
import javax.inject.Inject

class MangaListViewModel: BaseViewModel(), AppComponent.ComponentFactory {

    @Inject
    lateinit var mangaWebSource: MangaWebSource

    val listTopManga = MutableLiveData<List<HTManga>>()
    val hasNext = MutableLiveData<Boolean>()
    val exception = MutableLiveData<Throwable>()

    /**
     * This URL applies only until setStartUrl replaces it.
     */
    var nextPageUrl: String? = MangaWebSource.getGenreUrl()

    fun setStartUrl(url: String) {
        this.nextPageUrl = url
    }

    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectListViewModel(this)
    }

    /**
     * A rank of 1 uses getLatestPage, and any other value (for example 2) uses getMangaPage, both
     * at the current cursor URL.
     */
    fun loadRankPage(rank: Int) {
        nextPageUrl?.let { url ->
            val flowable = if (rank == 1) mangaWebSource.getLatestPage(url) else mangaWebSource.getMangaPage(url)
            val disposable = flowable.observeOnMain().subscribe({
                Timber.d("" + (it.items as MutableList<*>).size)
                if (it.items is MutableList<*>) {
                    listTopManga.postValue(it.items as MutableList<HTManga>?)
                }
                nextPageUrl = it.nextPageUrl
                // hasNext is true exactly when the page supplied a next URL; a null URL ends
                // paging.
                hasNext.postValue(nextPageUrl != null)
            }, {
                exception.postValue(it)
            }, {
                Timber.d("onCompleted")
            })
            addDisposable(disposable)
        }
    }

    /**
     * Follows the same flow as loadRankPage, but fetches the cursor URL through searchManga.
     */
    fun searchManga() {
        nextPageUrl?.let { url ->
            val disposable = mangaWebSource.searchManga(url).observeOnMain().subscribe({
                Timber.d("" + (it.items as MutableList<*>).size)
                if (it.items is MutableList<*>) {
                    listTopManga.postValue(it.items as MutableList<HTManga>?)
                }
                nextPageUrl = it.nextPageUrl
                hasNext.postValue(nextPageUrl != null)
            }, {
                exception.postValue(it)
            }, {
                Timber.d("onCompleted")
            })
            addDisposable(disposable)
        }
    }
}
