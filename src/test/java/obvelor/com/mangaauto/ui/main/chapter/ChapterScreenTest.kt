/*
 * Robolectric tests open the manga screen against the local site that SiteRule provides, and each
 * test first writes that site's base URL into TestConfig. The tests cover the chapter list for
 * each server and its sort order, the details view and the recent list, the favourite toggle in
 * both the local database and the FavoriteManager cloud, the adult-content code dialog, and the
 * hand-off of a chapter to the page reader. Repository reads go through onIo, so their blocking
 * calls run on the io scheduler instead of the thread the test runs on.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.trithuc.supermangapro.R
import app.data.favorite.FavoriteManager
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.page.PageImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MangaScreen
import testsupport.MangaScreen.onIo
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class ChapterScreenTest {
    @get:Rule
    val siteRule = SiteRule()
    /**
     * This is a getter, so every use reads the rule's current site rather than a value captured
     * when the test object was built.
     */
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun showsDetailsAndChaptersPerServerAndStoresTheMangaAsRecent() {
        // The config is written before MangaScreen.open, so the screen that starts next reads this
        // site's base URL.
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "moon-garden")
        // The row count is compared with the site's own count for server 1, so the wait ends only
        // once the whole list for that server is bound.
        AppRun.waitFor { MangaScreen.rows(screen).itemCount == site.chapterCount("moon-garden", 1) }
        assertTrue(AppRun.shownTexts(screen.window.decorView).containsAll(listOf("Moon Garden", "Server 1")))
        // On server 1, Ch.12 is expected at the top in the default order.
        assertEquals("Ch.12", MangaScreen.firstRowTitle(screen))

        // Spinner position 1 is the second server: the list must reload to that server's chapter
        // count, and its first row becomes Ch.8.
        screen.findViewById<Spinner>(R.id.spinner_version).setSelection(1)
        AppRun.waitFor { MangaScreen.rows(screen).itemCount == site.chapterCount("moon-garden", 2) }
        assertEquals("Ch.8", MangaScreen.firstRowTitle(screen))
        // The sort button is expected to put Ch.1 first, at the opposite end of the list.
        screen.findViewById<View>(R.id.btn_sort_chapter).performClick()
        AppRun.waitFor { MangaScreen.firstRowTitle(screen) == "Ch.1" }

        screen.findViewById<View>(R.id.btn_detail).performClick()
        // The check uses contains rather than equality because the genre may sit inside a longer
        // shown text.
        AppRun.waitFor { AppRun.shownTexts(screen.window.decorView).any { it.contains("Fantasy") } }
        // Only opening the screen has happened, yet the manga must already be in the recent list,
        // and it must be the only one there.
        val recent = onIo { MangaScreen.fragment(screen).viewModel.mangaRepository.getRecentManga().blockingFirst() }
        assertEquals(listOf("Moon Garden"), recent.map { it.Title })
    }

    @Test
    fun favouriteOnAndOffChangesTheDatabaseAndTheCloud() {
        // Building KickoffActivity with an email-only sign-in intent sets up the signed-in account
        // that FavoriteManager's cloud calls need, and it happens before the screen opens.
        val signIn = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()
        Robolectric.buildActivity(KickoffActivity::class.java, signIn).setup()
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "iron-courier")
        val mangas = MangaScreen.fragment(screen).viewModel.mangaRepository
        val button = screen.findViewById<View>(R.id.btn_favorite)
        // This turns FavoriteManager's callback into a return value by storing the delivered list
        // and waiting until it is non-null; a callback that never fires leaves the test waiting.
        fun cloud(): List<String?> {
            var list: List<HTManga>? = null
            FavoriteManager.get().getFavorites { list = it }
            AppRun.waitFor { list != null }
            return list!!.map { it.Title }
        }

        // The button is clicked only after the fragment's manga has a database Id above 0, so the
        // toggle acts on a stored row.
        AppRun.waitFor { MangaScreen.fragment(screen).manga.Id > 0 }
        button.performClick()
        // Selected and enabled together mark a finished toggle: the state has changed and the
        // button accepts input again.
        AppRun.waitFor { button.isSelected && button.isEnabled }
        assertEquals(listOf("Iron Courier"), onIo { mangas.observeFavoriteMangas().blockingFirst() }.map { it.Title })
        assertEquals(listOf("Iron Courier"), cloud())

        Thread.sleep(600) // the button takes one click each half second
        button.performClick()
        AppRun.waitFor { !button.isSelected && button.isEnabled }
        // Turning the favourite off must empty both the local favourite list and the cloud list.
        assertEquals(0, onIo { mangas.observeFavoriteMangas().blockingFirst() }.size)
        assertEquals(emptyList<String>(), cloud())
    }

    /**
     * This waits for Robolectric's latest dialog and casts it to the AppCompat AlertDialog; the
     * cast throws if the latest dialog is of another type.
     */
    private fun adultDialog(): androidx.appcompat.app.AlertDialog {
        AppRun.waitFor { ShadowAlertDialog.getLatestDialog() != null }
        return ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    /**
     * The code field may carry either of two ids, and only fields that exist and are shown count,
     * so the list is empty when the dialog asks for no code.
     */
    private fun shownCodeFields(dialog: androidx.appcompat.app.AlertDialog) =
        listOf(R.id.edit_code, R.id.edt_code).mapNotNull { dialog.findViewById<EditText>(it) }.filter { it.isShown }

    @Test
    fun adultGateAsksTheCodeRefusesAWrongOneAndLetsTheRightOneIn() {
        // apply changes the config object that TestConfig.write returns, turning the gate on with
        // Key18 as the expected code.
        TestConfig.write(app, site.baseUrl()).apply { IsAdultContentOn = true; Key18 = "4321" }
        val refused = MangaScreen.open(app, site, "crimson-vow")
        var dialog = adultDialog()
        // single() also asserts that exactly one code field is shown; a wrong code must finish the
        // screen and show the code_invalid toast.
        shownCodeFields(dialog).single().setText("1111")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { refused.isFinishing }
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())

        // The reset drops the first attempt's dialog, so adultDialog finds the new screen's dialog
        // and not the stale one.
        ShadowAlertDialog.reset()
        val screen = MangaScreen.open(app, site, "crimson-vow")
        dialog = adultDialog()
        // The right code padded with spaces is expected to pass the gate, so surrounding
        // whitespace must not matter.
        shownCodeFields(dialog).single().setText(" 4321 ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { !dialog.isShowing }
        assertFalse(screen.isFinishing)
        assertEquals(site.chapterCount("crimson-vow", 1), MangaScreen.rows(screen).itemCount)
    }

    @Test
    fun withAdultContentOffTheGateAsksNoCodeAndOkLetsTheMangaIn() {
        // With adult content off, the same manga still raises the dialog, but with no code field,
        // and OK alone must let the manga in without the invalid-code toast.
        TestConfig.write(app, site.baseUrl()).apply { IsAdultContentOn = false }
        val screen = MangaScreen.open(app, site, "crimson-vow")
        val dialog = adultDialog()
        assertEquals(emptyList<EditText>(), shownCodeFields(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.waitFor { !dialog.isShowing }
        assertFalse(screen.isFinishing)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.code_invalid)))
    }

    @Test
    fun aChapterOpensTheReader() {
        TestConfig.write(app, site.baseUrl())
        val screen = MangaScreen.open(app, site, "tidal-blade")
        MangaScreen.row(screen, 0).performClick()
        var reader: android.content.Intent? = null
        // nextStartedActivity hands out each started intent once, so the loop polls until the row
        // click's intent appears.
        AppRun.waitFor { reader = shadowOf(screen).nextStartedActivity; reader != null }
        assertEquals(PageImageActivity::class.java.name, reader!!.component!!.className)
        // The chapter travels under the htchap key with its image list already filled, and
        // currentIndex must be 0; the -1 default would show a missing extra.
        val chapter = reader!!.getParcelableExtra<obvelor.com.mangaauto.data.db.entity.HTChap>("htchap")!!
        assertEquals("Ch.15", chapter.Title)
        assertTrue(chapter.ListImage.isNotEmpty())
        assertEquals(0, reader!!.getIntExtra("currentIndex", -1))
        // The reader is also started from this intent, to check that it opens with these extras.
        AppRun.open<Activity>(reader!!)
    }
}
