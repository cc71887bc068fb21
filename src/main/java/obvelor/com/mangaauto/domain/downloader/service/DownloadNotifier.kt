/*
 * Shows download state as a single notification on a low-importance channel: a progress bar while
 * pages arrive, then a finished or error message. One lazily built NotificationCompat builder is
 * shared by every call, so each method overwrites the fields it sets. progressStarted records
 * whether the ongoing-download look has already been applied.
 */
package obvelor.com.mangaauto.domain.downloader.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.ext.getNotificationManager
import com.trithuc.supermangapro.R

class DownloadNotifier(private val context: Context) {

    private var progressStarted = false
    private val notificationBuilder by lazy {
        // Channels exist only from Android O; the channel is created the first time the builder is
        // used, before anything is posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getNotificationManager().createNotificationChannel(
                NotificationChannel("download_channel", context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW))
        NotificationCompat.Builder(context, "download_channel").apply {
            setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        }
    }

    fun onDownloadComplete(download: DownloadComponent) {
        notificationBuilder.apply {
            setContentTitle(download.chapter.Title)
            setContentText(context.getString(R.string.download_complete))
            setSmallIcon(android.R.drawable.stat_sys_download_done)
            setOngoing(false)
            setOnlyAlertOnce(true)
            // setProgress(0, 0, false) removes the progress bar left by onProgressChange.
            setProgress(0, 0, false)
        }
        showNotification(notificationBuilder)
        // Resetting lets the next chapter's first progress update reapply the ongoing icon and
        // flag.
        progressStarted = false
    }

    fun onDownloadError(error: String?, download: DownloadComponent) {
        notificationBuilder.apply {
            setContentTitle(download.chapter.Title)
            var errorMessage = error
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.error_occur_download)
            }
            setContentText(errorMessage)
            setSmallIcon(android.R.drawable.stat_sys_warning)
            setOnlyAlertOnce(true)
            setOngoing(false)
            setProgress(0, 0, false)
        }
        showNotification(notificationBuilder)
        progressStarted = false
    }

    fun onProgressChange(download: DownloadComponent) {
        if (!progressStarted) {
            notificationBuilder.apply {
                setSmallIcon(android.R.drawable.stat_sys_download)
                setOngoing(true)
                setOnlyAlertOnce(true)
            }
            progressStarted = true
        }
        notificationBuilder.setContentTitle(download.chapter.Title)
        // Shows pages handled over the total, for example 3/20; images must already be set, which
        // the worker does before counting progress.
        notificationBuilder.setContentText("${download.progress}/${download.images!!.size}")
        notificationBuilder.setProgress(download.images!!.size, download.progress, false)
        showNotification(notificationBuilder)
    }

    /**
     * Every message uses the same id, 102, so each call replaces the previous notification instead
     * of adding a new one.
     */
    private fun showNotification(builder: NotificationCompat.Builder, id: Int = 102) {
        context.getNotificationManager().notify(id, builder.build())
    }

}
