/*
 * A background worker that checks every favourite manga for chapters added on the server. For each
 * manga it blocks on the remote details and on the saved chapters, and compares chapter counts per
 * server type. Chapters beyond the saved count are inserted. If the manga's reading server gained
 * chapters, a notification is posted, with the cover image when it can be fetched. doWork must
 * inject the dependencies and set mContext before any check runs, because every later method
 * relies on them.
 */
package obvelor.com.mangaauto.domain.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.trithuc.supermangapro.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import log.Logger
import app.data.di.MangaWebSource
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.dao2.ChapterDao
import obvelor.com.mangaauto.data.db.dao2.MangaDao
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity

class LoadChapworker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * These fields are filled by injectChapWorker inside doWork, not by the constructor, so they
     * are unset until doWork has started.
     */
    @Inject
    lateinit var mangaWebSource: MangaWebSource
    @Inject
    lateinit var mangaRepository : MangaDao
    @Inject
    lateinit var chapterRepository: ChapterDao
    /**
     * This is set at the start of doWork. notifyNewChapters reads it to create the channel, the
     * notification and the intent.
     */
    private lateinit var mContext: Context
    /**
     * This channel id is used both when the channel is created and by the builder. The two must
     * match, or the notification has no channel on Android O and later.
     */
    private val FOLLOWERS_CHANNEL = "manga_auto"
    // Subscriptions disposed when the worker is stopped
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun doWork(): Result {
        var success = true
        Logger.verbose("LoadChapworker start")
        mContext = applicationContext
        // Injection has to come before checkFavoriteManga. Otherwise the lateinit repositories
        // throw, the exception is caught below, and the work reports failure.
        MainApplication.getInstance().appComponent.injectChapWorker(this)
        inputData.getString("MANGA_ID")
        // The work fails only if reading the favourites throws. Errors for a single manga are
        // caught inside the loop and do not change the result.
        try {
            checkFavoriteManga()
        } catch (e: Exception) {
            success = false
            Logger.verbose("check favorite fail ${e.message}")
        }
        if (success) {
            return Result.success()
        } else {
            return Result.failure()
        }
    }

    override fun onStopped() {
        super.onStopped()
        disposeSubscriptions()
        Logger.verbose("LoadChapworker onStopped")
    }

    private fun checkFavoriteManga() {
        // This blocks until the first emission. If the source completes without emitting,
        // defaultIfEmpty supplies an empty list, which ends in the "No Favorite" branch.
        val mangas =
            mangaRepository.observeFavoriteMangas().defaultIfEmpty(ArrayList()).blockingFirst()

        if (mangas.isEmpty()) {
            Logger.verbose("No Favorite chapter")
        } else {
            mangas.forEach { manga ->
                try {
                    checkNewChapters(manga)
                } catch (e: Exception) {
                    Logger.verbose("check manga fail ${e.message}")
                }
            }
        }
    }

    private fun checkNewChapters(manga: HTManga) {
        val remoteManga = mangaWebSource.getMangaDetails(manga).blockingFirst() ?: return
        val savedChapters = chapterRepository.observeChapters(remoteManga.Id).blockingFirst()
        val chapMap = HashMap<Int, ArrayList<HTChap>>()
        // The base server types are 1 to 6, and Config.MoreStream adds extra types.
        val serverTypes = listOf(1, 2, 3, 4, 5, 6).toMutableList()
        if (Config.getInstance().MoreStream.size > 0) {
            serverTypes.addAll(Config.getInstance().MoreStream)
        }
        serverTypes.forEach { chapMap[it] = ArrayList() }
        // Saved chapters whose Group is not a listed type have no bucket and are left out of the
        // comparison.
        savedChapters.forEach { chapMap[it.Group]?.add(it) }
        val newChaps = mutableListOf<HTChap>()
        var needNotification = false
        for (type in serverTypes) {
            // Types missing from Version2 are skipped. The remote list is reversed, so the entries
            // past the saved count are the ones treated as new.
            val remoteTypeChaps = remoteManga.Version2[type]?.toMutableList() ?: continue
            remoteTypeChaps.reverse()
            val savedTypeChaps = chapMap[type] ?: continue
            // Only the counts are compared. For example, 5 remote and 3 saved gives the slice
            // 3..4, which is 2 new chapters. When remote has equal or fewer chapters, nothing is
            // added.
            if (remoteTypeChaps.size <= savedTypeChaps.size) continue
            if (savedTypeChaps.size <= (remoteTypeChaps.size - 1)) {
                newChaps.addAll(remoteTypeChaps.slice(savedTypeChaps.size..(remoteTypeChaps.size - 1)))
            }
            // New chapters on other types are still stored, but only the reading server's type
            // triggers a notification.
            if (remoteManga.ServerReading == type) {
                needNotification = true
            }
        }
        if (newChaps.size > 0) {
            // The remote manga's id is stamped on each chapter before insertion, so the chapters
            // are linked to that manga.
            newChaps.forEach { it.IdManga = remoteManga.Id }
            chapterRepository.insertChapters(newChaps)
            if (needNotification) {
                if (!remoteManga.ImageUrl.isNullOrBlank()) {
                    // A failed download or decode yields null, and the notification then goes out
                    // without a large icon.
                    val bitmap = downloadBitmap(remoteManga.ImageUrl!!)
                    if (bitmap != null) {
                        notifyNewChapters(manga, newChaps.size, bitmap)
                    } else {
                        notifyNewChapters(manga, newChaps.size, null)
                    }
                } else {
                    notifyNewChapters(manga, newChaps.size, null)
                }
            }
        } else {
            Logger.verbose("${manga.Title} has no new chapters")
        }

    }

    fun downloadBitmap(url: String): Bitmap? {
        // Only this exact http prefix is rewritten to https. Every other URL is requested as
        // given.
        val requestUrl = if (url.startsWith("http://graph.facebook.com")) url.replace(
            "http://graph.facebook.com",
            "https://graph.facebook.com"
        ) else url
        try {
            val myFileUrl: URL = URL(requestUrl)
            val conn = myFileUrl.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.instanceFollowRedirects = true
            conn.connect()
            val inputStream = conn.inputStream
            // Returns null when the data is not an image; callers then notify without a large
            // icon. The stream is closed once read.
            return inputStream.use { BitmapFactory.decodeStream(it) } // Convert to bitmap
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    private fun notifyNewChapters(manga: HTManga, numberNewChapters: Int, bitmap: Bitmap?) {
        Logger.verbose("${manga.Title} has $numberNewChapters new chapters")
        // Sets an ID for the notification, so it can be updated
        val notifyID = manga.Id.toInt()
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later require a channel before posting. The channel is created on each
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                FOLLOWERS_CHANNEL,
                mContext.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.lightColor = Color.GREEN
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 500, 200, 500)
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Create the notification
        val builder = NotificationCompat.Builder(mContext, FOLLOWERS_CHANNEL)
        builder.setSmallIcon(getNotificationIcon())
        builder.setContentTitle(manga.Title)
        val bigContentStyle = NotificationCompat.BigTextStyle()
        bigContentStyle.bigText(mContext.getString(R.string.new_chapter))
        builder.setStyle(bigContentStyle)
        builder.setContentText(mContext.getString(R.string.new_chapter))
        builder.setAutoCancel(true)
        bitmap?.let { builder.setLargeIcon(it) }

        val intent = Intent(mContext, ChapterActivity::class.java)
        intent.putExtra("manga", manga)
        // FLAG_IMMUTABLE is only added on Android M and later, because the flag does not exist
        // before that level.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.getActivity(
            mContext,
            notifyID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        ) else PendingIntent.getActivity(
            mContext, notifyID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        notificationManager.notify(notifyID, builder.build())
    }

    fun getNotificationIcon(): Int {
        // From Android M onward the transparent mipmap is used as the small icon. Older versions
        // use the launcher icon.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) R.mipmap.ic_transparent else R.mipmap.ic_launcher
    }

    /**
     * The isDisposed check makes repeated onStopped calls harmless.
     */
    fun disposeSubscriptions() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }


}
