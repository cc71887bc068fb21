/*
 * Builds MangaProvider under a fixed authority. It checks that a query on a table's URI returns
 * that table's rows through the content resolver, that an unknown path is refused with
 * IllegalArgumentException, and that an insert is refused with UnsupportedOperationException. Rows
 * are seeded directly through the provider's htMangaDAO on an io thread.
 */
package obvelor.com.mangaauto.data.provider

import android.content.ContentValues
import android.net.Uri
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import obvelor.com.mangaauto.data.db.entity.HTManga
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Other apps read the database's tables through the provider's content URIs; nothing writes. */
@RunWith(RobolectricTestRunner::class)
class MangaProviderTest {
    private val authority = "com.example.supermangapro.provider.smangapro"
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    /**
     * create(authority) registers the provider with the resolver under this authority, so the
     * content URIs below reach it.
     */
    private val provider = Robolectric.buildContentProvider(MangaProvider::class.java).create(authority).get()

    // Room refuses the main thread; a client's query comes from its own thread
    private fun <T : Any> onIo(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun aTablesRowsAreAnsweredThroughItsUri() {
        onIo { provider.htMangaDAO.insertMangas(listOf(HTManga(0, "Moon Garden", "http://127.0.0.1/m/1", "c.jpg", "today"),
            HTManga(0, "Iron Courier", "http://127.0.0.1/m/2", "c.jpg", "today"))) }

        val titles = onIo {
            // The URI path is the table name. One Title is read per row until moveToNext is false,
            // and use closes the cursor.
            resolver.query(Uri.parse("content://$authority/htmanga_table"), null, null, null, null)!!.use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("Title")) else null }.toList()
            }
        }
        // Rows come back in the order they were inserted.
        assertEquals(listOf("Moon Garden", "Iron Courier"), titles)
    }

    @Test
    fun anUnknownUriAndWritesAreRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            // favorites is not a path the provider answers.
            resolver.query(Uri.parse("content://$authority/favorites"), null, null, null, null)
        }
        assertThrows(UnsupportedOperationException::class.java) {
            resolver.insert(Uri.parse("content://$authority/htmanga_table"), ContentValues())
        }
    }
}
