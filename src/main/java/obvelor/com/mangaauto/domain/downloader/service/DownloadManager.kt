package obvelor.com.mangaauto.domain.downloader.service

import android.content.Context
import java.io.File
import app.data.di.MangaWebSource
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.ImageDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager

/**
 * Owns a single DownloadWorker; the service drives it through start, download and stop.
 */
class DownloadManager(private val context: Context,
                      private val mangaWebSource: MangaWebSource,
                      private val mangaRepository: MangaDao,
                      val chapterRepository: ChapterDao,
                      private val imageRepository: ImageDao,
                      private val appManager: AppManager) {

    private val downloadProvider = DownloadPathResolver(context, appManager)
    private val downloadNotifier = DownloadNotifier(context)

    private val downloader = DownloadWorker(context,
            downloadProvider,
            mangaWebSource,
            mangaRepository,
            chapterRepository,
            imageRepository,
            downloadNotifier)

    /**
     * Marks the chapters as not downloaded and saves them.
     */
    private fun onChaptersLoaded(listChapter: List<HTChap>) = listChapter.also {
        it.forEach { chapter ->
            chapter.isDownloaded = false
        }
        // All chapters are saved in one call after each flag is cleared.
        chapterRepository.updateChapters(it)
    }

    /**
     * Calls commands to enqueue the given chapters.
     *
     * @param chapters the chapters to enqueue.
     */
    fun download(chapters: List<HTChap>?) {
        // Chapters passed while the worker is stopped are dropped, since the queue relay keeps
        // nothing without a subscriber.
        downloader.enqueue(chapters)
    }

    /**
     * Deletes the directory of a downloaded chapter.
     *
     * @param chapter the chapter to delete.
     */
    fun deleteChapter(chapter: HTChap) {
        val path = downloadProvider.getChapterDir(chapter)
        deleteRecursively(File(path))
        chapter.isDownloaded = false
        // The flag is cleared on the object before its record is passed to the repository.
        chapterRepository.updateChapter(chapter)
    }

    /**
     * Deletes the directory of a downloaded manga.
     *
     * @param manga the manga to delete.
     */
    fun deleteManga(manga: HTManga) {
        val path = downloadProvider.getMangaDir(manga)
        deleteRecursively(File(path))
        // Unlike deleteChapter, the manga's chapter records are kept and only marked not
        // downloaded.
        chapterRepository.getDownloadedChapters(manga.Id)
                .subscribe(this::onChaptersLoaded)
    }

    /**
     * Delete file
     *
     * @param fileOrDirectory
     */
    fun deleteRecursively(fileOrDirectory: File) {
        // Children go first because File.delete fails on a non-empty directory; a missing path is
        // not a directory and delete just returns false.
        if (fileOrDirectory.isDirectory) for (child in fileOrDirectory.listFiles()) {
            deleteRecursively(child)
        }
        fileOrDirectory.delete()
    }

    /**
     * Starts the downloader. Does nothing if it's already running.
     */
    fun start() {
        // A second call while running returns early without building another pipeline.
        downloader.startSubscription()
    }

    /**
     * Stops the downloader.
     */
    fun stop() {
        // Clears the pipeline, dropping the chapter in progress; a later start builds a new one.
        downloader.stopSubscription()
    }

}
