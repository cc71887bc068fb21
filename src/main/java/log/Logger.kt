/*
 * Every line shares one tag; a null message logs as "null", which Kotlin's toString returns for
 * null.
 */
package log

import android.util.Log

/**
 * The app's log: one tag, through android.util.Log. Messages may be null (e.message).
 */
object Logger {
    private const val TAG = "MangaAuto"

    @JvmStatic
    fun verbose(message: String?) {
        Log.v(TAG, message.toString())
    }

    @JvmStatic
    fun debug(message: String?) {
        Log.d(TAG, message.toString())
    }
}
