/*
 * Runs chapter downloads handed in by intent: dependencies are injected in onCreate, each intent's
 * chapter list goes to DownloadManager after starting it, and the downloader is stopped when the
 * service is destroyed.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.app.IntentService
import android.content.Intent
import javax.inject.Inject
import log.Logger
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTChap

class DownloadService : IntentService("DownloadService") {

    @Inject
    lateinit var downloadManager: DownloadManager

    override fun onCreate() {
        super.onCreate()
        Logger.verbose("onCreate")
        (application as MainApplication).appComponent.injectDownloadService(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.verbose("onDestroy")
        downloadManager.stop()
    }

    override fun onHandleIntent(intent: Intent?) {
        Logger.verbose("onHandleIntent")
        if (intent != null) {
            // A missing extra gives null, which enqueue treats as nothing to download.
            val chapters = intent.getParcelableArrayListExtra<HTChap>("list_chapter")
            Logger.verbose("chapter size = ${chapters?.size}")
            downloadManager.start()
            downloadManager.download(chapters?.toList())
        }
    }

}
