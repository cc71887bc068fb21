/*
 * Checks what the splash screen decides at launch. It covers which screen the stored config leads
 * to, the code dialog a config can ask for, the offline view when no config loads, and the
 * one-time copy of rows from an older app's content provider. Tests write a config for a local
 * manga site server, launch through AppRun and check the next started intent or the resulting
 * activity. The offline test replaces the JVM-wide ProxySelector and restores the system one in
 * finally, so later tests do not route through a closed socket.
 */
package obvelor.com.mangaauto.ui.splash

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.calvevia.smangapro.ui.filemanager.FileExplorerActivity
import com.google.gson.JsonParser
import com.trithuc.supermangapro.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.URI
import java.util.Collections
import mangasite.MangaSiteServer
import obvelor.com.mangaauto.data.db.dao2.DatabaseModule
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val site = MangaSiteServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopSite() {
        // Activities AppRun opened are closed before the server they talk to is stopped.
        AppRun.closeAll()
        site.stop()
    }

    /** The splash screen from the launcher intent, with its main-thread work run. */
    private fun launchSplash(): SplashActivity {
        AppRun.initWorkManager(app)
        return AppRun.open<SplashActivity>(AppRun.launcherIntent(app)).also { AppRun.waitFor { true } }
    }

    private fun nextIntent(splash: SplashActivity): android.content.Intent {
        var next: android.content.Intent? = null
        // nextStartedActivity consumes the intent, so next holds the one found on the check that
        // passed.
        AppRun.waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * component!! expects the splash to start an explicit intent.
     */
    private fun nextScreen(splash: SplashActivity): String = nextIntent(splash).component!!.className

    @Test
    fun dataOffAndNeverOnOpensTheFileExplorer() {
        TestConfig.write(app, site.baseUrl(), isDataOn = false)
        // A first config with data off opens the file explorer, not the main screen.
        assertTrue(AppRun.launchToNextScreen(app) is FileExplorerActivity)
    }

    @Test
    fun onceAConfigTurnedDataOnALaterConfigWithDataOffStillOpensTheMainScreen() {
        TestConfig.write(app, site.baseUrl())
        assertTrue(AppRun.launchToNextScreen(app) is MainActivity)
        // Data off on a later config still leads to the main screen, because an earlier config had
        // turned data on.
        TestConfig.write(app, site.baseUrl(), isDataOn = false)
        assertTrue(AppRun.launchToNextScreen(app) is MainActivity)
    }

    @Test
    fun theConfigsCodeDialogAsksAgainOnAWrongCodeAndGoesOnWithTheRightOne() {
        writeConfigAskingForTheCode()
        val splash = launchSplash()
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        // A wrong code shows the code_invalid toast and opens a new dialog instance rather than
        // keeping the old one.
        enterCode(first, "wrong")
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotSame(first, again)
        assertTrue(again.isShowing)
        // The right code is entered with spaces around it and still accepted, so the entry is
        // trimmed before comparison.
        enterCode(again, " ${Config.getInstance().KeyRobot} ")
        assertEquals(MainActivity::class.java.name, nextScreen(splash))
    }

    @Test
    fun cancelOnTheCodeDialogClosesTheApp() {
        writeConfigAskingForTheCode()
        val splash = launchSplash()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.waitFor { true }
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    private fun writeConfigAskingForTheCode() {
        TestConfig.write(app, site.baseUrl())
        val file = File(app.filesDir, "data/config.json")
        // The written config is parsed and only IsShowRobotDialog is added, so every other field
        // stays as TestConfig wrote it.
        val json = JsonParser.parseString(file.readText()).asJsonObject.apply { addProperty("IsShowRobotDialog", true) }
        file.writeText(json.toString())
    }

    private fun enterCode(dialog: AlertDialog, code: String) {
        dialog.findViewById<EditText>(R.id.edt_code)!!.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { true }
    }

    /**
     * No config can be had: a stale config time, no stored copy, and the download fails. The
     * download goes through a proxy on 127.0.0.1 that records the request and hangs up, so the
     * fixed config URL is never contacted.
     */
    @Test
    fun withoutAnyConfigTheOfflineViewOffersRetryContinueAndStart() {
        // Port 0 lets the system pick a free port; localPort below reads which one.
        val proxy = ServerSocket(0)
        val requests = Collections.synchronizedList(mutableListOf<String>())
        Thread {
            // Each connection's first line is recorded and the socket is then closed by use, so
            // every download fails. runCatching also absorbs the exception accept throws once the
            // socket closes, and the loop then ends.
            while (!proxy.isClosed) runCatching { proxy.accept().use { requests.add(it.getInputStream().bufferedReader().readLine()) } }
        }.start()
        val systemSelector = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Every URI is sent to the HTTP proxy. An https request reaches it as a CONNECT line
            // naming the host and port.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", proxy.localPort)))
            // An empty connectFailed leaves the failure to show only through the app's own error
            // handling.
            override fun connectFailed(uri: URI, address: java.net.SocketAddress, e: java.io.IOException) {}
        })
        try {
            // The last config update is set 13 hours back, for the stale config time this test
            // needs.
            AppManager(app).setLastUpdateConfig(System.currentTimeMillis() - 13 * 3600 * 1000L)
            val splash = launchSplash()
            val offline = splash.findViewById<View>(R.id.offline_view)
            AppRun.waitFor { offline.visibility == View.VISIBLE }
            assertEquals(app.getString(R.string.the_internet_connection_appears_to_be_offline), ShadowToast.getTextOfLatestToast())
            // The proxy never forwards, so the config host named in the CONNECT line is never
            // reached.
            assertTrue(requests.first().startsWith("CONNECT www.dropbox.com:443"))

            // Retry loads the config again: another download, failing the same way
            val tried = requests.size
            // Retry hides the offline view at once, and the view returns only after another
            // request has reached the proxy.
            splash.findViewById<View>(R.id.txtRetry).performClick()
            assertEquals(View.GONE, offline.visibility)
            AppRun.waitFor { offline.visibility == View.VISIBLE && requests.size > tried }

            // Continue opens a main screen that stays open; the default config's site goes through the proxy
            splash.findViewById<View>(R.id.btnContinue).performClick()
            // The main screen is opened from the intent Continue started. It must stay open and
            // show content even though its site is unreachable through the proxy.
            val main = AppRun.open<MainActivity>(nextIntent(splash))
            AppRun.waitFor { true }
            assertTrue(!main.isFinishing && main.findViewById<View>(android.R.id.content).isShown)
            splash.findViewById<View>(R.id.btnStart).performClick()
            assertEquals(MainActivity::class.java.name, nextScreen(splash))
            // Activities are closed inside try, while the proxy is still installed and listening.
            AppRun.closeAll()
        } finally {
            ProxySelector.setDefault(systemSelector)
            proxy.close()
        }
    }

    /** The old app's provider: a few rows per table, and how often each table was read. */
    class OldAppProvider : ContentProvider() {
        /**
         * Records the table name of every query, so the test can check that each table is read
         * exactly once across two launches.
         */
        val reads = mutableListOf<String>()
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            reads.add(uri.lastPathSegment!!)
            // The last path segment picks the table. Any name other than the manga and chapter
            // tables gets the image columns, with one row.
            return when (uri.lastPathSegment) {
                "htmanga_table" -> MatrixCursor(arrayOf("Title", "Url", "ImageUrl", "Time", "Rate", "Vote", "Info1", "Info2", "Info3",
                    "Details", "Genres", "Summary", "IsFavorite", "IsRecent", "ChapReading", "ServerReading")).apply {
                    // The single manga row's values follow the column header order above.
                    addRow(arrayOf<Any?>("Old Moon", "http://127.0.0.1/manga/old-moon", "c.jpg", "t", 4.5, "10", "", "", "", "Genres=Fantasy", "Fantasy", "s", 1, 1, 0L, 1))
                }
                "htchap_table" -> MatrixCursor(arrayOf("Title", "Url", "ImageUrl", "IdManga", "Time", "Group", "IndexOfGroup", "isRead", "isDownloaded")).apply {
                    // Two chapter rows for manga 1, with IndexOfGroup 1 and 2.
                    for (n in 1..2) addRow(arrayOf<Any?>("Chapter $n", "http://127.0.0.1/manga/old-moon/$n", "", 1L, "t", 1, n, 1, 0))
                }
                else -> MatrixCursor(arrayOf("Url", "IdManga", "IdChap")).apply { addRow(arrayOf<Any?>("http://127.0.0.1/p1.jpg", 1L, 1L)) }
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun rowCounts(): List<Long> {
        val db = DatabaseModule().provideAppDatabase(app)
        // The three counts run on an IO thread and are waited for. They come back in the order the
        // table names are listed.
        return Single.fromCallable {
            listOf("htmanga_table", "htchap_table", "htimage_table").map { table ->
                db.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getLong(0) }
            }
        }.subscribeOn(Schedulers.io()).blockingGet().also { db.close() }
    }

    @Test
    fun theOldAppsRowsAreCopiedOnTheFirstLaunchOnly() {
        // Creating the provider under this authority makes the app's queries to that authority
        // reach OldAppProvider.
        val oldApp = Robolectric.buildContentProvider(OldAppProvider::class.java)
            .create("com.example.supermangapro.provider.smangapro").get()
        TestConfig.write(app, site.baseUrl())
        assertTrue(AppRun.launchToNextScreen(app) is MainActivity)
        // One manga, two chapters and one image: the same counts the provider serves.
        assertEquals(listOf(1L, 2L, 1L), rowCounts())

        assertTrue(AppRun.launchToNextScreen(app) is MainActivity)
        assertEquals(listOf(1L, 2L, 1L), rowCounts())
        // After two launches each table was queried once, so the second launch did not copy the
        // rows again.
        assertEquals(listOf("htmanga_table", "htchap_table", "htimage_table"), oldApp.reads)
    }
}
