/*
 * Backs a manga chapter screen by reading a manga and its chapters from local DAOs, fetching
 * details and chapter images from a web source, and saving what the server returns. loadManga is
 * the entry point: it looks the manga up by URL, then opens a DB observation through
 * getMangaInfoDb and, once per load, a server fetch through loadMangaInfoDetail. Each server
 * result goes to checkMangaAndSave, which either inserts the manga and all its version chapters,
 * or carries DB-held fields onto it, updates it and inserts the chapters each group lacks.
 * Chapters reach the UI through listChapterDb as a map from group id to lists, and images through
 * getImagesOfChapter, which falls back to the server and writes fetched images back to the DB.
 * Subscriptions are registered with addDisposable, and the isFetchFromServerBefore and
 * isListenToChapDB flags stop the server fetch and the chapter observer from starting twice within
 * one load.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import app.data.di.MangaWebSource
import app.ext.ioMainRetryCompletable
import app.ext.ioMainRetryFlowable
import app.ui.base.BaseViewModel
import app.util.SingleLiveEvent
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import log.Logger
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.downloader.service.DownloadManager

/**
 * The lateinit dependencies are only set by setComponent, so it has to be called before any other
 * method here.
 */
class ChapterViewModel : BaseViewModel(), AppComponent.ComponentFactory {
    @Inject
    lateinit var mangaWebSource: MangaWebSource
    @Inject
    lateinit var mangaRepository: MangaDao
    @Inject
    lateinit var chapterRepository: ChapterDao
    @Inject
    lateinit var imageRepository: ImageDao
    @Inject
    lateinit var downloadManager: DownloadManager

    @Inject
    lateinit var appManager: AppManager

    /**
     * Marks that the server fetch for the current load has started; loadManga resets it, so each
     * load fetches at most once.
     */
    var isFetchFromServerBefore: Boolean = false
    /**
     * Marks that a chapter observer is running for the stored manga, so repeated emissions in
     * getMangaInfoDb do not open more observers; loadManga resets it.
     */
    var isListenToChapDB: Boolean = false
    /**
     * Once true, checkAdultGenre returns at once, so the warning is raised at most once per view
     * model, and never if the dialog was recorded as shown before.
     */
    private var adultChecked = false

    /**
     * Kept so getImagesOfChapter can stop its own image query after the first non-empty result.
     */
    var imageDisposable: Disposable? = null
        private set

    val mangaDetail: MutableLiveData<HTManga?> = MutableLiveData<HTManga?>()
    val exception: MutableLiveData<Throwable?> = MutableLiveData<Throwable?>()
    val chapterDetail: MutableLiveData<HTChap?> = MutableLiveData<HTChap?>()
    val exceptionChapter: MutableLiveData<Throwable?> = MutableLiveData<Throwable?>()
    /**
     * Keys are chapter group ids; each value holds that group's chapters in the reverse of the
     * order the DAO emitted them.
     */
    val listChapterDb: MutableLiveData<HashMap<Int, List<HTChap>>> = MutableLiveData<HashMap<Int, List<HTChap>>>()
    val adultWarning: SingleLiveEvent<Boolean?> = SingleLiveEvent<Boolean?>()

    override fun setComponent(appComponent: AppComponent) {
        appComponent.injectChapterViewModel(this)
        // Reads appManager, so it has to come after injection.
        adultChecked = appManager.isShowedAdultDialog()
    }


    /**
     * fromAction defers the blocking DAO call until subscription, so it runs on the scheduler set
     * by the extension rather than on the caller.
     */
    fun updateChapter(chapter: HTChap) {
        val updateChap: Completable =
            Completable.fromAction { chapterRepository.updateChapter(chapter) }
        this.addDisposable(
            updateChap
                .ioMainRetryCompletable()
                .subscribe { Logger.verbose("update chapter complete") }
        )
    }

    /**
     * Keeps observing the manga's chapters; every emission rebuilds the whole group map from
     * scratch and posts it, so the UI always gets the full current set.
     */
    fun getListChaptersDb(manga: HTManga) {
        this.addDisposable(
            chapterRepository.observeChapters(manga.Id)
                .ioMainRetryFlowable()
                .subscribe(
                    { chaptersDb ->
                        Logger.verbose("getListChaptersDb subscribe")
                        if (chaptersDb != null) {
                            val map = HashMap<Int?, MutableList<HTChap?>?>()
                            // Groups 1 to 6 always get a list, even an empty one, plus any extra
                            // stream ids from Config; a chapter whose Group is not among them is
                            // dropped. With MoreStream [9], a group 7 chapter is ignored and group
                            // 9 gets its own list.
                            val groupIds = listOf(1, 2, 3, 4, 5, 6).toMutableList()
                            if (Config.getInstance().MoreStream.size > 0) {
                                groupIds.addAll(Config.getInstance().MoreStream)
                            }
                            for (g in groupIds) {
                                map.put(g, ArrayList())
                            }
                            for (chapter in chaptersDb) {
                                val chapters = map.get(chapter.Group)
                                if (chapters == null) continue
                                chapters.add(chapter)
                            }
                            // reverse
                            for (g in groupIds) {
                                // Each group's list is flipped: if the DAO emits chapters 1, 2, 3
                                // for group 2, the UI receives 3, 2, 1.
                                val chapters = map.get(g)
                                if (chapters == null) continue
                                chapters.reverse()
                            }
                            // postValue hands the map to observers on the main thread wherever
                            // this callback runs.
                            listChapterDb.postValue(map as HashMap<Int, List<HTChap>>)
                        }
                    }, { Logger.verbose("onError") }, { Logger.verbose("onComplete") })
        )
    }

    /**
     * Server images are not posted to chapterDetail here; each emitted chapter only has its
     * ListImage stored through insertImages.
     */
    fun loadImagesOfChapter(chapter: HTChap) {
        this.addDisposable(
            mangaWebSource.getChapterImages(chapter)
                .ioMainRetryFlowable()
                .doOnNext { chap -> if (chap != null) insertImages(chap) }
                .subscribe({ }, { e -> exceptionChapter.postValue(e) }, { Logger.verbose("onComplete") })
        )
    }

    fun updateManga(manga: HTManga) {
        val update: Completable = Completable.fromAction { mangaRepository.updateManga(manga) }
        this.addDisposable(
            update
                .ioMainRetryCompletable()
                .subscribe { Logger.verbose("update Manga complete") }
        )
    }

    /**
     * fromCallable, unlike updateManga's fromAction, emits the DAO's Int result, and the callback
     * runs only after the update has returned.
     */
    fun updateMangaWithCallback(manga: HTManga, function: () -> Unit) {
        val update: Flowable<Int> = Flowable.fromCallable { mangaRepository.updateManga(manga) }
        this.addDisposable(
            update
                .ioMainRetryFlowable()
                .subscribe { id ->
                    Logger.verbose("update Manga complete " + id)
                    function.invoke()
                }
        )
    }

    @SuppressLint("CheckResult")
    fun getImagesOfChapter(chapter: HTChap) {
        // Each DB result refills the ListImage of the chapter passed in, so the same HTChap object
        // is mutated and re-emitted every time.
        val getImage: Flowable<HTChap> =
            imageRepository.getImagesByChapter(chapter.Id)
                .concatMap { t ->
                    chapter.ListImage.clear()
                    chapter.ListImage.addAll(t)
                    Flowable.just(chapter)
                }
        imageDisposable = getImage
            .ioMainRetryFlowable()
            .subscribe(
                { chap ->
                    if (chap.ListImage.size > 0) {
                        // A non-empty result is posted and the subscription then disposed, so
                        // later image changes in the DB no longer reach chapterDetail; an empty
                        // result goes to the server instead.
                        chapterDetail.postValue(chap)
                        // The null check covers an emission arriving before subscribe has returned
                        // and assigned imageDisposable.
                        if (imageDisposable != null && !imageDisposable!!.isDisposed) {
                            imageDisposable!!.dispose()
                        }
                    } else {
                        loadImagesOfChapter(chap)
                    }
                }, { e -> exceptionChapter.postValue(e) }, { Logger.verbose("onComplete") })
        // Also registered with addDisposable, so it is cleared with the other subscriptions if it
        // was never disposed above.
        imageDisposable?.let { addDisposable(it) }
    }

    /**
     * Load manga info from server
     * @param manga
     */
    fun loadMangaInfoDetail(manga: HTManga) {
        // Failures go to exception; each result is matched against the DB by URL in
        // checkMangaAndSave.
        this.addDisposable(
            mangaWebSource.getMangaDetails(manga)
                .ioMainRetryFlowable()
                .subscribe({ manga -> checkMangaAndSave(manga) }, { e -> exception.postValue(e) }, { Logger.verbose("onComplete") })
        )
    }

    /**
     * Load Manga info from local DB
     * @param manga
     */
    fun getMangaInfoDb(manga: HTManga) {
        Logger.debug("getMangaInfoDb = " + manga.Url)
        // Nothing is loaded when the manga has no Url.
        manga.Url?.let { url ->
            val obManga: Flowable<HTManga> = mangaRepository.getMangaByUrl(url)
                .doOnSubscribe { Logger.debug("subscribe") }
            this.addDisposable(
                obManga
                    .ioMainRetryFlowable()
                    .doOnNext { manga ->
                        Logger.debug("doOnNext = " + manga.Id)
                        Logger.verbose("doOnNext isFetchFromServerBefore = " + isFetchFromServerBefore)
                    }
                    .subscribe { storedManga ->
                        Logger.verbose("subScribe")
                        Logger.verbose(storedManga.Title + " " + storedManga.Id)
                        // An Id above zero means the manga is stored, and only then, once per
                        // load, does the chapter observer start.
                        if (storedManga.Id > 0 && !isListenToChapDB) {
                            getListChaptersDb(storedManga)
                            isListenToChapDB = true
                        }
                        // Posted on every emission, whatever its Id.
                        mangaDetail.postValue(storedManga)
                    }
            )
        }
    }

    fun checkAdultGenre(genres: String?) {
        if (adultChecked) return
        adultChecked = true
        // Matching is case-insensitive substring search, so genres such as "adult life" or
        // "Smutty" also raise the warning; adultChecked is set before the test, so a manga without
        // these genres, or with null genres, still uses up the one check.
        if (genres != null && (genres.contains("Adult", true) || genres.contains("Mature", true)
                    || genres.contains("Smut", true) || genres.contains("18+", true))
        ) {
            adultWarning.postValue(true)
        }
    }

    /**
     * Resets both flags so a new manga gets a fresh server fetch and chapter observer.
     */
    fun loadManga(manga: HTManga) {
        this.isFetchFromServerBefore = false
        this.isListenToChapDB = false

        manga.Url?.let { url ->
            val obManga: Flowable<HTManga> = mangaRepository.findMangaByUrl(url).toFlowable()
            this.addDisposable(
                obManga
                    .ioMainRetryFlowable()
                    .doOnNext {
                        // show data from DB
                        getMangaInfoDb(manga)
                        // fetch data from server
                        if (!isFetchFromServerBefore) {
                            // The manga passed in, not the DB row, goes to both getMangaInfoDb and
                            // the server fetch; the row found here only decides which message is
                            // logged.
                            loadMangaInfoDetail(manga)
                            isFetchFromServerBefore = true
                        }
                    }
                    .subscribe { manga -> if (manga.Id > 0) Logger.verbose("Manga exist in DB") else Logger.verbose("Manga not exist in DB") }
            )
        }
    }

    /**
     * Deletion goes through downloadManager rather than the chapter DAO.
     */
    fun deleteChapter(chapter: HTChap) {
        val delete: Completable =
            Completable.fromAction { downloadManager.deleteChapter(chapter) }
        this.addDisposable(
            delete
                .ioMainRetryCompletable()
                .subscribe { Logger.verbose("delete chapter success") }
        )
    }

    fun toggleChapterSort() {
        val toggle = appManager.isChapterSortDesc() == false
        appManager.setChapterSortDesc(toggle)
    }

    /**
     * Read from appManager on each access; nothing is cached here.
     */
    val isChapterSortDesc: Boolean
        get() {
            val isSortDesc =
                appManager.isChapterSortDesc()
            Logger.verbose("isChapterSortDesc = " + isSortDesc)
            return isSortDesc
        }

    /**
     * Records that the adult dialog was shown, so setComponent on a later instance starts with
     * adultChecked true and checkAdultGenre skips the warning.
     */
    fun setDefaultSortDesc() {
        appManager.setShowedAdultDialog(true)
    }


    /**
     * Updates the manga, then concatMap starts fetchChapterNews as its own subscription and passes
     * the update result on unchanged, so the chapter diff only begins after the update returns,
     * and its errors are not seen by this stream.
     */
    private fun updateMangaAndChapters(manga: HTManga) {
        Logger.verbose(manga.Title + "  " + manga.Id)
        val update: Flowable<Int> = Flowable.create<Int>({ e ->
            val id = mangaRepository.updateManga(manga)
            e.onNext(id)
            e.onComplete()
        }, BackpressureStrategy.BUFFER)
            .concatMap {
                // Insert the chapters that are new compared with the DB
                fetchChapterNews(manga)
                Flowable.just(it)
            }
        this.addDisposable(update
            .ioMainRetryFlowable()
            .subscribe({ }, { e -> Logger.verbose(e.message) }))
    }


    /**
     * Collects every chapter in every Version2 entry, tags it with the manga's Id, reverses the
     * combined list and inserts it in a single call; with no chapters the DAO is skipped and 0 is
     * emitted.
     */
    private fun insertChaptersForVersions(manga: HTManga) {
        val insert = Flowable.create<Int>({ e ->
            val listChapterAdd = ArrayList<HTChap>()
            for (i in manga.Version2.keys) {
                val chapters = manga.Version2.get(i)
                if (chapters == null) continue
                for (chap in chapters) {
                    // manga.Id must already hold the inserted id, which is why insertNewManga
                    // calls this only from its subscriber.
                    chap.IdManga = manga.Id
                    listChapterAdd.add(chap)
                }
            }
            // The whole combined list is reversed, so the order of groups flips as well: if a, b,
            // c were collected in that order, c, b, a are inserted.
            listChapterAdd.reverse()
            val listAdded: MutableList<Long> = if (listChapterAdd.size > 0) chapterRepository.insertChapters(listChapterAdd) else ArrayList()
            e.onNext(listAdded.size)
            e.onComplete()
        }, BackpressureStrategy.BUFFER)
        this.addDisposable(insert
            .ioMainRetryFlowable()
            .subscribe(
                { size -> Logger.verbose("" + size + " chapter added") },
                { e -> Logger.verbose(e.message) },
                { Logger.verbose("Complete") }))
    }

    /**
     * Finds chapters the server has that the DB lacks, per group. Chapters are matched by count,
     * not by identity. If the server lists 12 chapters in group 2 and the DB holds 10, server
     * indices 10 and 11 are inserted. A group with no more server chapters than DB chapters adds
     * nothing. The diff runs once, on the chapters stored when it is called.
     */
    private fun fetchChapterNews(mangaServer: HTManga) {
        val fetch = chapterRepository
            .observeChapters(mangaServer.Id)
            .take(1)
            .map { chaptersDb ->
                val map = HashMap<Int?, MutableList<HTChap?>?>()
                // Same group set as getListChaptersDb: 1 to 6 plus any extra streams from Config.
                // Chapters in other groups are neither counted nor inserted.
                val groupIds = listOf(1, 2, 3, 4, 5, 6).toMutableList()
                if (Config.getInstance().MoreStream.size > 0) {
                    groupIds.addAll(Config.getInstance().MoreStream)
                }
                for (g in groupIds) {
                    map.put(g, ArrayList())
                }
                for (chapterDb in chaptersDb) {
                    val chapters = map.get(chapterDb.Group)
                    if (chapters == null) continue
                    chapters.add(chapterDb)
                }

                val news = ArrayList<HTChap>()
                for (g in groupIds) {
                    // The server list is reversed in place, so the tail taken as new is the head
                    // of the list as the server sent it, and Version2 on this HTManga stays
                    // reversed afterwards.
                    val chaptersServer = mangaServer.Version2.get(g)
                    if (chaptersServer == null) continue
                    (chaptersServer as MutableList<HTChap>).reverse()
                    val chapterDb = map.get(g) ?: continue
                    if (chaptersServer.size > chapterDb.size) {
                        val size = chaptersServer.size
                        for (i in chapterDb.size..size - 1) {
                            news.add(chaptersServer.get(i))
                        }
                    }
                }

                // Add to DB
                for (chap in news) {
                    chap.IdManga = mangaServer.Id
                }
                // Called even when news is empty; the size of the returned id list is what the
                // subscriber logs.
                chapterRepository.insertChapters(news)
            }
        this.addDisposable(fetch
            .ioMainRetryFlowable()
            .subscribe(
                { listAdded -> Logger.verbose("" + listAdded.size + " chapter added") },
                { e -> Logger.verbose(e.message) },
                { Logger.verbose("Complete") }
            ))
    }

    /**
     * Finds the stored copy by URL; an Id of zero or less means it is not stored, so the server
     * object is inserted as new.
     */
    private fun checkMangaAndSave(manga: HTManga) {
        manga.Url?.let { url ->
            val obManga: Flowable<HTManga> = mangaRepository.findMangaByUrl(url).toFlowable()
            this.addDisposable(
                obManga
                    .ioMainRetryFlowable()
                    .subscribe({ storedManga ->
                        if (storedManga.Id <= 0) insertNewManga(manga)
                        else {
                            // Copies the stored id, favourite flag and reading position onto the
                            // server object, so the update that follows writes these DB values
                            // back instead of replacing them with the server object's values.
                            manga.Id = storedManga.Id
                            manga.IsFavorite = storedManga.IsFavorite
                            // update the latest reading info
                            manga.ChapReading = storedManga.ChapReading
                            manga.ServerReading = storedManga.ServerReading
                            updateMangaAndChapters(manga)
                        }
                    }, { e -> Logger.verbose(e.message) },
                        { Logger.verbose("Complete") }))
        }
    }

    /**
     * A failed image insert goes to exceptionChapter, the same target as a failed server load.
     */
    private fun insertImages(chap: HTChap) {
        val insertImage: Flowable<MutableList<Long>> = imageRepository.insertImages(chap.ListImage)
        this.addDisposable(
            insertImage
                .ioMainRetryFlowable()
                .subscribe({ images -> Logger.verbose("Image add to DB = " + images.size + " ") },
                    { e -> exceptionChapter.postValue(e) },
                    { Logger.verbose("onComplete") })
        )
    }

    private fun insertNewManga(manga: HTManga) {
        Logger.verbose(manga.Title.toString())
        val insert: Flowable<Long> = Flowable.create<Long>(
            { e ->
                val id = mangaRepository.insertManga(manga)
                e.onNext(id)
                e.onComplete()
            }, BackpressureStrategy.BUFFER)
        this.addDisposable(
            insert
                .ioMainRetryFlowable()
                .subscribe({ id ->
                    manga.Id = id
                    insertChaptersForVersions(manga)
                    mangaDetail.postValue(manga) },
                    { e -> Logger.verbose(e.message) },
                    { Logger.verbose("Complete") })
        )
    }
}
