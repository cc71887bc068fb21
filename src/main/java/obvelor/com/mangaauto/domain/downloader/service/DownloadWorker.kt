package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import app.cache.DiskCache
import app.data.cache.net.HttpClientProvider
import app.data.cache.net.ProgressResponseBody
import app.data.cache.net.RequestFactory
import app.data.di.MangaWebSource
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.util.ArrayList
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import log.Logger
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener

/**
 * This class is the one in charge of downloading chapters.
 *
 *
 * Its queue contains the list of chapters to download. In order to download them, the downloader
 * subscription must be running and the list of chapters must be sent to it by [enqueue].
 */
internal class DownloadWorker(private val context: Context,
                              val downloadProvider: DownloadPathResolver,
                              val mangaWebSource: MangaWebSource,
                              private val mangaRepository: MangaDao,
                              private val chapterRepository: ChapterDao,
                              val imageRepository: ImageDao,
                              val downloadNotifier: DownloadNotifier) {

    /**
     * Subscriptions where the images are downloaded.
     */
    private val disposables = CompositeDisposable()

    /**
     * Queue of chapter lists to download.
     */
    private val downloadQueue = PublishRelay.create<List<DownloadComponent>>()

    /**
     * Whether the downloader subscription is running.
     */
    @Volatile
    private var isSubscribed = false

    private val httpClientProvider = HttpClientProvider(context)
    private val httpClient = httpClientProvider.client
    private val requests = RequestFactory()
    /**
     * Every image request carries this browser-like User-Agent.
     */
    private val headers = Headers.Builder()
            .add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)")
            .build()
    private val imageCache = DiskCache(context)

    /**
     * The isSubscribed guard keeps a single pipeline consuming the queue.
     */
    private fun initializeSubscription() {
        if (isSubscribed)
            return
        isSubscribed = true

        Logger.verbose("initializeSubscription")

        // Drops any leftover subscription so disposables holds at most this one pipeline.
        disposables.clear()

        // Each enqueued list is flattened into single chapters; BUFFER holds chapters that arrive
        // mid-download, and concatMap downloads one chapter at a time in arrival order.
        disposables.add(downloadQueue.flatMapIterable { it.asIterable() }
                .toFlowable(BackpressureStrategy.BUFFER)
                .concatMap { download ->
                    Logger.verbose("chapter + ${download.chapter.Title}")
                    download.status = DownloadComponent.STATUS_DOWNLOADING
                    downloadChapter(download)
                }.subscribe({
                    // Called once per chapter, after all of its images have been tried.
                    completeDownload(it)
                }, {
                    // Only errors not turned into an error status inside downloadChapter reach
                    // here, and they end the stream; it is stopped so the next start builds a new
                    // one.
                    Logger.verbose("Exception ${it.message}")
                    stopSubscription()
                }))

    }

    /**
     * Runs the blocking execute on the subscribing thread; cancelling the subscriber cancels the
     * call.
     */
    private fun asFlowable(call: Call): Flowable<Response> {
        return Flowable.create<Response>(FlowableOnSubscribe<Response> { emitter ->
            try {
                val response = call.execute()
                // Nothing is emitted once the subscriber has cancelled; the response is then
                // closed.
                if (!emitter.isCancelled) {
                    emitter.onNext(response)
                    emitter.onComplete()
                } else response.close()
            } catch (e: Exception) {
                e.printStackTrace()
                if (!emitter.isCancelled)
                    emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER).doOnCancel { call.cancel() }
    }

    /**
     * A non-success status closes the body and fails the stream with an HTTP error.
     */
    private fun fetchResponse(call: Call) = asFlowable(call).doOnNext { response ->
        fun checkResponseBody(response: Response) {
            if (!response.isSuccessful) {
                response.close()
                throw Exception("HTTP error ${response.code}")
            }
        }

        checkResponseBody(response)
    }


    /**
     * A per-request client derived from the shared one, with the cache disabled and a network
     * interceptor that reports progress to the listener.
     */
    private fun newCall(client: OkHttpClient, request: Request, listener: ProgressListener): Call {
        val newClient = client
                .newBuilder()
                .cache(null)
                .addNetworkInterceptor(ProgressInterceptor(listener))
                .build()
        return newClient.newCall(request)
    }

    private fun downloadChapter(download: DownloadComponent): Flowable<DownloadComponent> {
        Logger.verbose("downloadChapter")
        val chapterDirPath = downloadProvider.getChapterDir(download.chapter)
        Logger.verbose("Chapter Folder: $chapterDirPath")

        // Stored pages are used first, mangaWebSource is asked only when none are stored, and
        // images already on the download are reused.
        val pageListObservable: Flowable<MutableList<HTImage>> = if (download.images == null) {
            imageRepository.getImagesOnce(download.chapter.Id)
                    .concatMap { chapterPages ->
                        if (chapterPages.isEmpty()) {
                            mangaWebSource.getChapterImages(download.chapter)
                                    .concatMap {
                                        Flowable.just(it.ListImage)
                                    }
                        } else {
                            Flowable.just(chapterPages)
                        }
                    }
                    .doOnNext { imageList: MutableList<HTImage> ->
                        if (imageList.isEmpty()) {
                            // An empty page list fails the chapter through onErrorReturn below.
                            throw Exception("Page list is empty")
                        }
                        Logger.verbose("Images size + ${imageList.size}")
                        // Kept on the download for the progress text and completeDownload.
                        download.images = imageList
                    }
        } else {
            Flowable.just(download.images!!)
        }

        return pageListObservable.doOnNext {
            download.status = DownloadComponent.STATUS_DOWNLOADING
        }.flatMap { images ->
            Flowable.fromIterable(images).filter { it.Url.isNotEmpty() }
        }.concatMap {
            // Images download one at a time in page order.
            downloadImage(it)
        }.doOnNext {
            // downloadImage turns failures into the page itself, so failed images also advance
            // progress.
            download.progress++
            downloadNotifier.onProgressChange(download)
        }.toList().toFlowable().flatMap { images ->
            Flowable.just(download)
        }.onErrorReturn { error ->
            download.status = DownloadComponent.STATUS_ERROR
            // The download is still emitted so the queue moves on, but its error status makes
            // completeDownload skip it.
            downloadNotifier.onDownloadError(error.message, download)
            download
        }

    }

    /**
     * Only chapters still marked downloading are finalized; failed ones keep their error status.
     */
    private fun completeDownload(download: DownloadComponent) {
        if (download.status == DownloadComponent.STATUS_DOWNLOADING) {
            download.status = DownloadComponent.STATUS_COMPLETE

            Logger.verbose("Complete download ${download.chapter.Title}")

            download.chapter.isDownloaded = true
            chapterRepository.updateChapter(download.chapter)
            download.images?.let {
                // insert new images into the database, update the stored ones
                if (it[0].Id == 0L) {
                    imageRepository.insertImages(it)
                            .subscribe({
                                Logger.verbose("add Image to DB completed")

                            }, {
                                Logger.verbose("add Image to DB fail : ${it.message}")
                            })
                } else {
                    imageRepository.updateImages(it)
                    Logger.verbose("updated Images")
                }
            }
            downloadNotifier.onDownloadComplete(download)
        }
    }

    /**
     * Saves the body to the page's file and records its path in OffUrl; any failure marks only
     * this page as error and returns it, so the chapter continues.
     */
    private fun downloadImage(page: HTImage): Flowable<HTImage> {
        return fetchImage(page).doOnNext { response ->
            fun saveImageFile(page: HTImage, response: Response) {
                val fileImage = downloadProvider.getImageFile(page)
                val responseBody = response.body
                // Reading the source goes through ProgressResponseBody, so the page receives
                // progress while the file is written.
                imageCache.saveToFile(responseBody!!.source(), fileImage)
                page.OffUrl = fileImage.absolutePath
            }

            saveImageFile(page, response)
        }.map { page }.onErrorReturn { error ->
            page.status = HTImage.ERROR
            page
        }
    }

    private fun fetchImage(page: HTImage): Flowable<Response> {
        // The page itself serves as the progress listener.
        return fetchResponse(newCall(httpClient, buildRequest(page), page))
    }

    /**
     * Builds the GET request for the image of the given page.
     */
    fun buildRequest(page: HTImage): Request {
        return requests.create(page.Url, headers, null)
    }


    /**
     * Adds a list of chapters to the queue and starts downloading if the subscription is running.
     *
     * @param chapters the list of chapters to enqueue.
     */
    fun enqueue(chapters: List<HTChap>?) {
        // One component per chapter; null or empty input queues nothing.
        val chapterList = ArrayList<DownloadComponent>()
        chapters?.forEach { chapter ->
            chapterList.add(DownloadComponent(chapter))
        }
        if (chapterList.size > 0) {
            downloadQueue.accept(chapterList)
        }
    }

    /**
     * Starts the downloader subscription.
     * @return true if the subscription was started, false otherwise.
     */
    fun startSubscription(): Boolean {
        if (isSubscribed) {
            return false
        }
        // stopSubscription empties disposables, so a restart after stop builds a new pipeline.
        if (disposables.size() == 0) {
            initializeSubscription()
        }
        return true
    }

    /**
     * Stops the downloader subscription.
     */
    fun stopSubscription() {
        if (!isSubscribed) {
            return
        }
        isSubscribed = false
        disposables.clear()
    }


    /**
     * Wraps the response body so bytes read are reported to the listener; as a network interceptor
     * it sees the raw network response.
     */
    class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val builder = response.newBuilder()
            builder.body(ProgressResponseBody(response.body!!, listener))
            return builder.build()
        }
    }

    /**
     * The steps of downloadChapter and downloadImage for the Java handlers (DownloadErrorHandler,
     * ImageErrorHandler, ImageResponseHandler, ListValidator).
     */
    companion object {
        @JvmStatic
        fun handleChapterError(download: DownloadComponent, worker: DownloadWorker, error: Throwable) {
            download.status = DownloadComponent.STATUS_ERROR
            worker.downloadNotifier.onDownloadError(error.message, download)
        }

        @JvmStatic
        fun keepImageOnError(page: HTImage, error: Throwable) {
            page.status = HTImage.ERROR
        }

        @JvmStatic
        fun handleImageResponse(page: HTImage, response: Response) {
            val context = obvelor.com.mangaauto.app.MainApplication.getInstance()
            val fileImage = DownloadPathResolver(context, obvelor.com.mangaauto.data.manager.AppManager(context)).getImageFile(page)
            DiskCache(context).saveToFile(response.body!!.source(), fileImage)
            page.OffUrl = fileImage.absolutePath
        }

        @JvmStatic
        fun asIterable(images: List<HTImage>): Iterable<HTImage> = images.asIterable()
    }

}
