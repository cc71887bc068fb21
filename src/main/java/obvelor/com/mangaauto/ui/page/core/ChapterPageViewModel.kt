/*
 * Loads a chapter's page images from the image table, falls back to mangaWebSource when none are
 * cached, and publishes results through LiveData for the reader screen. getListImageOfChapter
 * reads cached images into chapter.ListImage. A non-empty result is posted to chapterLiveData,
 * while an empty one starts a web fetch whose chapters are written back through insertNewImage.
 * refreshCurrentChapter deletes the cached rows and repeats the lookup. Failures from the query,
 * web and insert chains go to exceptionChapter, and every subscription is handed to addDisposable.
 */
package obvelor.com.mangaauto.ui.page.core

import androidx.lifecycle.MutableLiveData

import app.data.di.MangaWebSource
import app.ext.observeOnMain
import app.ui.base.BaseViewModel

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import timber.log.Timber

import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Reader state for one chapter. setComponent must run before any call, because the repositories
 * and mangaWebSource are lateinit and injected there.
 */
class ChapterPageViewModel : BaseViewModel(), AppComponent.ComponentFactory {
    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectPageCore(this)
    }

    lateinit var mangaWebSource: MangaWebSource

    lateinit var mangaRepository: MangaDao
    lateinit var chapterRepository: ChapterDao
    lateinit var imageRepository: ImageDao

    /**
     * Kept by getListImageOfChapter and setCurrentChapter so refreshCurrentChapter knows what to
     * reload; when it is null, a refresh only posts boolEvent.
     */
    private var currentChapter: HTChap? = null

    val exceptionChapter = MutableLiveData<Throwable>()

    val chapterLiveData = MutableLiveData<HTChap>()

    val listChapterLiveData = MutableLiveData<List<HTChap>>()

    /**
     * Starts at 0. setViewerMode uses postValue, so the new mode reaches observers on the main
     * thread, and a quick second post replaces a first one that was not yet delivered.
     */
    val viewerModeLiveData = MutableLiveData(0)

    /**
     * Held in a field so the subscriber callback can dispose its own subscription after the first
     * non-null result; each new call overwrites the field.
     */
    var mangaDisposable: Disposable? = null
        private set
    var imageDisposable: Disposable? = null
        private set

    /**
     * Writes the given chapter's ListImage to the image table; insert errors are posted to
     * exceptionChapter.
     */
    private fun insertNewImage(chap: HTChap) {
        addDisposable(imageRepository.insertImages(chap.ListImage).observeOnMain()
            .subscribe({
                Timber.d("Image add to DB = ${it.size} ")
            }, {
                exceptionChapter.postValue(it)
            }, {
                Timber.d("onComplete")
            }))
    }

    /**
     * Clears the cached image rows for the chapter, then reruns getListImageOfChapter. With the
     * cache empty, that call goes to mangaWebSource.
     */
    private fun reloadChapterImages(chapter: HTChap) {
        addDisposable(imageRepository.deleteImages(chapter.Id).observeOnMain()
            .subscribe { count: Int ->
                Timber.d("deleted $count Image cache --> reload")
                getListImageOfChapter(chapter)
            })
    }

    /**
     * Fetches images through mangaWebSource and stores each non-null chapter it emits. chapterLiveData
     * is not posted here; only getListImageOfChapter posts it, after a read of the image table
     * yields a non-empty list.
     */
    private fun loadChapterImagesFromWeb(chap: HTChap) {
        addDisposable(mangaWebSource.getChapterImages(chap).observeOnMain()
            .doOnNext { chapOut ->
                chapOut?.let { contentChapOut ->
                    this@ChapterPageViewModel.insertNewImage(contentChapOut)
                }
            }
            .subscribe({
            }, {
                exceptionChapter.postValue(it)
            }, {
                Timber.d("onComplete")
            }))
    }


    fun getListImageOfChapter(chapter: HTChap) {
        this.currentChapter = chapter
        val imageList = imageRepository.getImagesByChapter(chapter.Id)

        // Each emission from the table replaces chapter.ListImage in place, and the same HTChap
        // object is passed on, so the caller's instance also holds the new images.
        val dataQuery = imageList
            .concatMap { listImage ->
                chapter.ListImage.clear()
                chapter.ListImage.addAll(listImage)
                Flowable.just(chapter)
            }


        imageDisposable = dataQuery.observeOnMain()
            .subscribe({ contentChapDb ->
                Timber.d("ListListImageImage ${contentChapDb.Title} size = ${contentChapDb.ListImage.size}")
                // An empty read means nothing is cached, so the web load fetches and stores the
                // images while this subscription is left open.
                if (contentChapDb.ListImage.size > 0) {
                    chapterLiveData.postValue(contentChapDb)

                    // cached images were found, stop observing
                    imageDisposable?.let { ds ->
                        if (!ds.isDisposed) ds.dispose()
                    }
                } else {
                    loadChapterImagesFromWeb(contentChapDb)
                }
            }, {
                exceptionChapter.postValue(it)
            }, {
                Timber.d("onComplete")
            })
        imageDisposable?.let { addDisposable(it) }
    }

    fun refreshCurrentChapter() {
        Timber.d("refreshCurrentChapter ${currentChapter?.Url}")
        // boolEvent belongs to BaseViewModel and is posted even when there is no current chapter.
        boolEvent.postValue(true)
        currentChapter?.run {
            reloadChapterImages(this)
        }
    }

    fun setCurrentChapter(chapter: HTChap?) {
        this.currentChapter = chapter
    }

    fun setViewerMode(mode: Int) {
        viewerModeLiveData.postValue(mode)
    }

    fun updateChapter(chapter: HTChap) {
        // The DAO update runs inside Completable.create when it is subscribed, and completion is
        // signalled only after the update returns.
        val d = Completable.create { e ->
            chapterRepository.updateChapter(chapter)
            e.onComplete()
        }.observeOnMain()
            .subscribe {
                Timber.d("update chapter complete")
            }
        addDisposable(d)
    }

    fun updateManga(manga: HTManga) {
        // Emits the Int returned by updateManga once and then completes; BUFFER only has that
        // single value to hold.
        val d = Flowable.create<Int>({
            val id = mangaRepository.updateManga(manga)
            Timber.d("updated id = $id")
            it.onNext(id)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
            .observeOnMain()
            .subscribe {
                Timber.d("update Manga complete")
            }
        addDisposable(d)
    }

    fun loadChaptersByGroup(manga: HTManga, group: Int) {
        mangaDisposable = chapterRepository.observeChapters(manga.Id)
            .observeOnMain()
            .subscribe({
                // A null emission is skipped and observation continues. Example: chapters in
                // groups 1, 2 and 2 with group 2 post a list of the two group-2 chapters, and a
                // group with no match posts an empty list.
                it?.let { chapters ->
                    val listChap = mutableListOf<HTChap>()
                    chapters.forEach { chap ->
                        if (chap.Group == group) {
                            listChap.add(chap)
                        }
                    }
                    listChapterLiveData.postValue(listChap)
                    // one result is enough, stop observing
                    mangaDisposable?.let { ds ->
                        if (!ds.isDisposed) ds.dispose()
                    }
                }

            }, {
                Timber.d("onError")
            }, {
                Timber.d("onComplete")
            })
        mangaDisposable?.let { addDisposable(it) }
    }
}
