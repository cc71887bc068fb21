/*
 * Wraps one chapter queued for download with its page list, count of pages handled and a status
 * code; each status assignment also posts the component to a LiveData.
 */
package obvelor.com.mangaauto.domain.downloader.service

import androidx.lifecycle.MutableLiveData
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage

class DownloadComponent(val chapter: HTChap) {
    var progress = 0
    @Transient
    private var statusLiveData = MutableLiveData<DownloadComponent>()
    @Volatile
    @Transient
    var status: Int = STATUS_QUEUE
        set(value) {
            field = value
            // postValue hands the value to the main thread, so status can be set from the download
            // thread and main-thread observers receive the component later.
            statusLiveData.postValue(this)
        }


    var images: MutableList<HTImage>? = null

    companion object {
        const val STATUS_QUEUE = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_COMPLETE = 3
        const val STATUS_ERROR = 4
    }

}
