/*
 * Keeps app settings in a private SharedPreferences file: each getter reads one key and falls back
 * to a fixed default, and each setter writes that same key through the app's extension helpers.
 * The object holds no values of its own and reopens the preferences on every call, so anything one
 * setter saves can be read back by any other instance built from the same context.
 */
package obvelor.com.mangaauto.data.manager

import android.content.Context
import android.content.SharedPreferences
import app.ext.editPreferences
import app.ext.putLongPref
import app.ext.putStringPref

/**
 * Quản lý các cài đặt của ứng dụng trong SharedPreferences
 */
class AppManager(private val context: Context) {
    /**
     * Sử dụng getPreferences để truy xuất các giá trị đã lưu
     */
    private fun getPreferences(): SharedPreferences {
        // Every getter and setter uses this same file name, so renaming it would hide all
        // previously saved values.
        return context.getSharedPreferences("HTManga_AppManager", Context.MODE_PRIVATE)
    }

    fun getCookieCloudFlare(): String {
        // Returns "[]" both when the key is missing and when getString yields null, so callers
        // always get a non-null string.
        return getPreferences().getString(
                "COOKIE_CLOUD_FLARE",
                "[]"
        ) ?: "[]"
    }

    fun isDontShowAgain(): Boolean {
        return getPreferences().getBoolean("dont_show_again", false)
    }

    fun getDownloadFolderPath(): String {
        // With no saved path, this defaults to the app's external "files" directory; if
        // getExternalFilesDir returns null, the result is an empty string.
        return getPreferences().getString(
                "DOWNLOAD_FOLDER_PATH",
                context.getExternalFilesDir("files")?.absolutePath ?: ""
        ) ?: context.getExternalFilesDir("files")?.absolutePath ?: ""
    }

    fun getLastUpdateConfig(): Long {
        return getPreferences().getLong("LAST_UPDATE_CONFIG", 0L)
    }

    fun getLaunchCount(): Int {
        // Returns 0 until incrementLaunchCount or setLaunchCount stores a value.
        return getPreferences().getInt("launch_count", 0)
    }

    fun getLaunchResume(): Int {
        // Defaults to 4 until setLaunchResume stores a value.
        return getPreferences().getInt("launch_resume", 4)
    }

    /**
     * Increment launch count
     *
     * đếm số lần mở ứng dụng
     */
    fun incrementLaunchCount() {
        // Reads the stored count and writes back one more; on the first launch 0 becomes 1.
        setLaunchCount(getLaunchCount() + 1)
    }

    //sắp xếp chap từ mới tới cũ
    fun isChapterSortDesc(): Boolean {
        // Defaults to true when the key has never been written.
        return getPreferences().getBoolean("CHAPTER_SORT_DESC", true)
    }

    fun isShowedAdultDialog(): Boolean {
        return getPreferences().getBoolean("showed_adult_dialog", false)
    }

    fun isSyncOldDataBefore(): Boolean {
        return getPreferences().getBoolean("isSyncOldDataBefore", false)
    }

    fun setDontShowAgain(value: Boolean) {
        getPreferences().editPreferences {
            putBoolean("dont_show_again", value)
        }
    }

    fun setDownloadFolderPath(value: String) {
        // Writes the key that getDownloadFolderPath reads, so a stored empty string is returned
        // as-is instead of the default folder.
        getPreferences().putStringPref("DOWNLOAD_FOLDER_PATH", value)
    }

    fun setLastUpdateConfig(timestamp: Long) {
        getPreferences().putLongPref(
                "LAST_UPDATE_CONFIG",
                timestamp
        )
    }

    /**
     * Set launch count
     *
     * @param count :Int - set số lần mở ứng dụng
     */
    fun setLaunchCount(count: Int) {
        getPreferences().editPreferences {
            putInt("launch_count", count)
        }
    }

    /**
     * Set launch resume
     */
    fun setLaunchResume(resume: Int) {
        getPreferences().editPreferences {
            putInt("launch_resume", resume)
        }
    }

    fun setChapterSortDesc(value: Boolean) {
        getPreferences().editPreferences {
            putBoolean("CHAPTER_SORT_DESC", value)
        }
    }

    fun setShowedAdultDialog(value: Boolean) {
        getPreferences().editPreferences {
            putBoolean("showed_adult_dialog", value)
        }
    }

    fun setSyncOldDataBefore(value: Boolean) {
        getPreferences().editPreferences {
            putBoolean("isSyncOldDataBefore", value)
        }
    }

}
