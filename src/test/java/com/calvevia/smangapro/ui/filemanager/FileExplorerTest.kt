/*
 * Launches the app with data off so that the launcher lands on FileExplorerActivity. It checks
 * that folders kept in the folder_history preference are listed, and that a folder chosen through
 * the storage picker is saved, shown and opened in GalleryActivity. The picker is started for a
 * result, and its rows are tapped by their shown text. Its result is then handed back to the
 * explorer by hand, so the explorer's result handling runs as it would on a device.
 */
package com.calvevia.smangapro.ui.filemanager

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.ui.filemanager.gallery.GalleryActivity
import com.trithuc.supermangapro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.TestConfig

/** Job 23: the local reader's file explorer, reached from the launcher with data off. */
@RunWith(RobolectricTestRunner::class)
class FileExplorerTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    private fun launchExplorer(): Activity {
        // isDataOn = false is what routes the launcher to the explorer. The assertion fails at
        // once if another screen opens.
        TestConfig.write(app, site.baseUrl(), isDataOn = false)
        return AppRun.launchToNextScreen(app).also { assertTrue(it is FileExplorerActivity) }
    }

    /** Taps the picker's row that shows [text]. */
    private fun tapRow(picker: Activity, text: String) {
        val list = picker.findViewById<RecyclerView>(R.id.rvList)
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in AppRun.shownTexts(it) }.performClick()
        // An always-true condition just lets the pending main-thread work from the click run.
        AppRun.waitFor { true }
    }

    @Test
    fun explorerListsTheFoldersKeptInPreferences() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("folder_history", "/sdcard/Moon Garden, /sdcard/Tidal Blade").apply()
        val explorer = launchExplorer()
        AppRun.waitFor { AppRun.shownTexts(explorer.window.decorView).containsAll(listOf("/sdcard/Moon Garden", "/sdcard/Tidal Blade")) }
    }

    @Test
    fun addingAFolderByBrowsingStorageKeepsItAndOpensItsGallery() {
        // Granting storage permissions up front lets the picker list the volume without a runtime
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the picker's "Internal storage" is the volume that holds the app's external files
        val volume = generateSequence(app.getExternalFilesDir(null)) { it.parentFile }.first { it.name == "Android" }.parentFile!!
        val chapter = volume.resolve("Moon Garden/ch1").apply { mkdirs() }
        chapter.resolve("01.png").writeText("page")
        // A non-image file, tapped later to check that the picker refuses it.
        chapter.resolve("notes.txt").writeText("notes")
        val explorer = launchExplorer()

        explorer.findViewById<View>(R.id.btn_add_folder).performClick()
        // The explorer must have started the picker for a result. This holds its intent, which is
        // needed again when the result is passed back.
        val pick = shadowOf(explorer).nextStartedActivityForResult
        val picker = AppRun.open<Activity>(pick.intent)
        // Select on the storages' list, before any folder is chosen, is turned away
        picker.findViewById<View>(R.id.tvSelect).performClick()
        assertEquals(app.getString(R.string.please_select_a_folder), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        listOf("Internal storage", "Moon Garden", "ch1").forEach { tapRow(picker, it) }
        // Tapping a file rather than a folder shows the refusal toast and keeps the picker open.
        tapRow(picker, "notes.txt")
        assertEquals(app.getString(R.string.please_select_video_file), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
        // Select now applies to the opened ch1 folder, which finishes the picker with a result.
        picker.findViewById<View>(R.id.tvSelect).performClick()
        assertTrue(picker.isFinishing)
        // Passes the picker's result code and intent to the explorer under the original request
        // intent.
        shadowOf(explorer).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppRun.waitFor { true }

        assertTrue(chapter.path in AppRun.shownTexts(explorer.window.decorView))
        // With no earlier history, the stored string is just the new path.
        assertEquals(chapter.path, PreferenceManager.getDefaultSharedPreferences(app).getString("folder_history", null))
        val gallery = shadowOf(explorer).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // The gallery receives the chosen path through the folder_path extra.
        assertEquals(chapter.path, gallery.getStringExtra("folder_path"))
    }
}
