/*
 * Each call appends the table name to the fixed authority's content URI and queries it with no
 * projection, selection or sort order, so all columns of all rows come back; the returned cursor
 * is the caller's to close.
 */
package app.local

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Reads the old app's tables through its content provider (the authority MangaProvider serves).
 */
class SyncOldDataHelper(private val context: Context) {

    /**
     * All rows of the table, or null when no provider answers for it.
     */
    fun getContentFromTable(table: String): Cursor? {
        val uri = Uri.parse("content://$AUTHORITY/$table")
        return context.contentResolver.query(uri, null, null, null, null)
    }

    companion object {
        private const val AUTHORITY = "com.example.supermangapro.provider.smangapro"
    }
}
