/*
 * Holds one chapter page image together with its load status and download progress. Rows arrive
 * through the Cursor constructor and copies travel as a Parcel. A download reports raw byte counts
 * through update, which turns them into a percent for onUpdateProgress and the optional page
 * callback. Status changes go through setStatusValue, which also pushes each value into the relay
 * given to setBehaviorRelay.
 */
package obvelor.com.mangaauto.data.db.entity

import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.jakewharton.rxrelay2.BehaviorRelay
import obvelor.com.mangaauto.ui.page.core.listener.PageProgressCallback
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener
import log.Logger

class HTImage : Parcelable, ProgressListener {
    var Id: Long = 0

    var Url: String = ""
    var IdManga: Long = 0
    var IdChap: Long = 0
    var OffUrl: String = ""
    var uri: Uri? = null

    /**
     * Holds one of the companion status codes and starts at QUEUE. Status has source retention, so
     * nothing checks the value at runtime.
     */
    @Status
    var status = QUEUE

    /**
     * Set through setBehaviorRelay. A BehaviorRelay replays its latest status to each new
     * subscriber, so late observers still get the current state.
     */
    var mBehaviorRelay: BehaviorRelay<Int>? = null

    var onPageDownloadProgress: PageProgressCallback? = null

    var progress: Int = 0

    constructor()

    /**
     * Reads fields in the same order writeToParcel writes them, with a null string becoming empty.
     * Status, uri, progress and both listeners are not parcelled, so a copy starts at QUEUE with
     * progress 0.
     */
    constructor(parcel: Parcel) {
        Id = parcel.readLong()
        Url = parcel.readString() ?: ""
        IdManga = parcel.readLong()
        IdChap = parcel.readLong()
        OffUrl = parcel.readString() ?: ""
    }

    constructor(Id: Long, Url: String, IdManga: Long, IdChap: Long, OffUrl: String = "") {
        this.Id = Id
        this.Url = Url
        this.IdManga = IdManga
        this.IdChap = IdChap
        this.OffUrl = OffUrl
    }

    /**
     * Only Url, IdManga and IdChap are read, so Id stays 0 and OffUrl stays empty. A missing
     * column makes getColumnIndex return -1 and the read fail.
     */
    constructor(cursor: Cursor) {
        Url = cursor.getString(cursor.getColumnIndex("Url"))
        IdManga = cursor.getLong(cursor.getColumnIndex("IdManga"))
        IdChap = cursor.getLong(cursor.getColumnIndex("IdChap"))
    }

    /**
     * Stores the percent before notifying, so code that attaches a callback later can still read
     * the last value from progress.
     */
    fun onUpdateProgress(progress: Int) {
        this.progress = progress
        if (onPageDownloadProgress != null) {
            onPageDownloadProgress!!.onProgress(progress)
        }
    }

    fun removeOnPageDownloadProgress() {
        this.onPageDownloadProgress = null
    }

    fun setBehaviorRelay(mBehaviorRelay: BehaviorRelay<Int>?) {
        this.mBehaviorRelay = mBehaviorRelay
    }

    /**
     * Assigns before emitting, so a subscriber reacting to the relay already sees the new status
     * on this object.
     */
    fun setStatusValue(@Status status: Int) {
        Logger.verbose("setStatus: $status ID = $Id")
        this.status = status
        if (mBehaviorRelay != null) {
            mBehaviorRelay!!.accept(status)
        }
    }

    /**
     * Integer percent, multiplied before dividing because dividing first would give 0 for every
     * partial read. For example, 512 of 2048 bytes gives 25. A body of unknown length (0 or -1)
     * reports nothing.
     */
    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        if (contentLength <= 0) return
        val percentage = (100 * bytesRead / contentLength).toInt()
        this.onUpdateProgress(percentage)
    }

    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class Status {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(Id)
        parcel.writeString(Url)
        parcel.writeLong(IdManga)
        parcel.writeLong(IdChap)
        parcel.writeString(OffUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the Parcelable creator, and it also
     * holds the table name and the status codes.
     */
    companion object CREATOR : Parcelable.Creator<HTImage> {
        const val TABLE_NAME = "htimage_table"

        /**
         * Status codes are plain ints, so a new one needs an unused number.
         */
        const val QUEUE = 0
        const val LOAD_PAGE = 1
        const val DOWNLOAD_IMAGE = 2
        const val READY = 3
        const val ERROR = 4
        const val LOAD_INTERRUPTED = 5
        const val LOAD_IMAGE_ERROR_410 = 6
        const val NULL = 7

        override fun createFromParcel(parcel: Parcel): HTImage {
            return HTImage(parcel)
        }

        override fun newArray(size: Int): Array<HTImage?> {
            return arrayOfNulls(size)
        }
    }
}
