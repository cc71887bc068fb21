/*
 * Tests MainActivity as reached through AppRun.launchToNextScreen. It covers bottom-tab switching,
 * the double back press that leaves, the rating prompt on the third launch, the update prompt
 * driven by the config's version fields, and the sync of favourites between the local database and
 * FavoriteManager at start. Config is written before each launch, and writeConfig changes the
 * version fields and writes the config to data/config.json. onIo runs repository calls on the io
 * scheduler and blocks for their result. cloudFavouriteUrls reads FavoriteManager's callback after
 * idling the main looper.
 */
package obvelor.com.mangaauto.ui.main

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.data.favorite.FavoriteManager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.google.gson.Gson
import com.trithuc.supermangapro.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.time.Duration
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.dao2.DatabaseModule
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapterlist.HomeTabsFragment
import obvelor.com.mangaauto.ui.main.home.MainTabsFragment
import obvelor.com.mangaauto.ui.main.item.binding.MangaListViewModel
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import obvelor.com.mangaauto.ui.main.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.TestConfig

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The cast fails if the screen reached from the app's start is not MainActivity.
     */
    private fun launch(): MainActivity = AppRun.launchToNextScreen(app) as MainActivity

    @Test
    fun theBottomTabsEachShowTheirScreen() {
        TestConfig.write(app, site.baseUrl())
        val main = launch()
        val bar = main.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        val content = main.findViewById<ViewGroup>(R.id.content_view)
        // screens, titles and marks are indexed by bar position. For example, position 1 means
        // MainTabsFragment, title_library in the bar, and tab_recent among the texts its view
        // shows.
        val screens = listOf(HomeTabsFragment::class.java, MainTabsFragment::class.java,
            SearchFragment::class.java, ProfileFragment::class.java)
        val titles = listOf(R.string.title_home, R.string.title_library, R.string.title_search, R.string.title_profile)
        val marks = listOf(R.string.tab_top, R.string.tab_recent, R.string.sort_by, R.string.sign_in)
        // Positions run 1, 2, 3 and then back to 0, so Home is checked again after it has been
        // left.
        for (position in listOf(1, 2, 3, 0)) {
            bar.getChildAt(position).performClick()
            // the screen drawn on top in content_view is the tab's fragment, showing its own texts
            var top: View? = null
            AppRun.waitFor {
                // Children are scanned from the last one, which is drawn on top, to the first, and
                // top is the first child that is shown.
                top = (content.childCount - 1 downTo 0).map { content.getChildAt(it) }.firstOrNull { it.isShown }
                val screen = main.supportFragmentManager.fragments.firstOrNull { screens[position].isInstance(it) }
                screen?.view != null && top === screen.view
            }
            // Exactly one child of content_view may be shown, so the previous tab's view must be
            // hidden.
            assertEquals(1, (0 until content.childCount).count { content.getChildAt(it).isShown })
            assertTrue(AppRun.shownTexts(top!!).contains(main.getString(marks[position])))
            // The bar must show only the selected tab's title.
            assertEquals(listOf(main.getString(titles[position])), AppRun.shownTexts(bar))
        }
    }

    @Test
    fun backTwiceLeavesAndAfterThreeLaunchesBackOpensTheRatingPrompt() {
        TestConfig.write(app, site.baseUrl())
        val first = launch()
        // the second press must follow within 2 s: let the Home lists load first
        AppRun.waitFor { AppRun.shownTexts(first.window.decorView).contains("Mature") }
        // The first back press only shows the toast and keeps the activity, and the second one
        // finishes it.
        first.onBackPressed()
        AppRun.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.click_back_again_to_exit) }
        assertFalse(first.isFinishing)
        first.onBackPressed()
        AppRun.waitFor { first.isFinishing }

        // Counting first, this is the third launch. On it, back shows the RatingDialog fragment's
        // dialog and the activity does not finish.
        launch()
        val third = launch()
        third.onBackPressed()
        AppRun.waitFor {
            (third.supportFragmentManager.findFragmentByTag("RatingDialog") as DialogFragment?)?.dialog?.isShowing == true
        }
        assertFalse(third.isFinishing)
    }

    /**
     * TestConfig.write returns the config object. Its two version fields are changed, and the
     * result is written as JSON to data/config.json under filesDir.
     */
    private fun writeConfig(currentVersion: Int, forceUpdateMinVersion: Int) {
        val config = TestConfig.write(app, site.baseUrl())
        config.CurrentVersion = currentVersion
        config.ForceUpdateMinVersion = forceUpdateMinVersion
        File(app.filesDir, "data/config.json").writeText(Gson().toJson(config))
    }

    @Test
    fun aConfigAboveTheAppsVersionShowsTheUpdatePromptForcedAsItSays() {
        // the app is version 18
        writeConfig(currentVersion = 18, forceUpdateMinVersion = 18)
        // With both values at the app's version, no dialog may appear after 300 ms of main-looper
        // time.
        launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(ShadowDialog.getLatestDialog())

        for (forced in listOf(false, true)) {
            // CurrentVersion 19 is above the app's 18, so the prompt shows. A
            // ForceUpdateMinVersion of 18 leaves the negative button shown, while 19 hides it,
            // which means the update is forced.
            writeConfig(currentVersion = 19, forceUpdateMinVersion = if (forced) 19 else 18)
            launch()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals(app.getString(R.string.update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            assertEquals(!forced, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
            // The dialog is dismissed so that the next launch's dialog becomes the latest one.
            dialog.dismiss()
        }
    }

    /**
     * blockingGet blocks the test thread until the callable finishes on the io scheduler, and
     * rethrows any error it raised.
     */
    private fun <T : Any> onIo(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    private fun cloudFavouriteUrls(): List<String?> {
        var list: List<HTManga>? = null
        // Idling lets a callback delivered on the main thread run before list is read. list!!
        // fails if no callback has arrived.
        FavoriteManager.get().getFavorites { list = it }
        shadowOf(Looper.getMainLooper()).idle()
        return list!!.map { it.Url }
    }

    @Test
    fun atStartASignedInUsersCloudFavouritesBecomeLocalAndLocalOnesReachTheCloud() {
        TestConfig.write(app, site.baseUrl())
        // Signing in through FirebaseUI's KickoffActivity with the email provider gives a current
        // user before the launch, so the favourites sync runs for that user.
        val signIn = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()
        Robolectric.buildActivity(KickoffActivity::class.java, signIn).setup()
        val db = DatabaseModule().provideAppDatabase(app)
        val mangas = DatabaseModule().provideMangaRepository(db)
        // Builds an HTManga with id 0, the site's title and URL, and a cover URL under /cover on
        // the site.
        fun manga(id: String) = HTManga(0, site.mangaTitle(id), site.mangaUrl(id), "${site.baseUrl()}/cover/$id.png", null)
        // The setup covers three cases. moon-garden is stored locally as recent and is a cloud
        // favourite. iron-courier is a favourite only locally. quiet-hours is a favourite only in
        // the cloud. After the launch, both sides must hold all three URLs.
        onIo { mangas.insertManga(manga("moon-garden").apply { IsRecent = true }) } // seen here, not a favourite
        onIo { mangas.insertManga(manga("iron-courier").apply { IsFavorite = true }) } // a favourite only here
        FavoriteManager.get().addFavorite(manga("moon-garden"))
        FavoriteManager.get().addFavorite(manga("quiet-hours")) // not stored here

        launch()
        val all = listOf("moon-garden", "quiet-hours", "iron-courier").map { site.mangaUrl(it) }.sorted()
        AppRun.waitFor { onIo { mangas.observeFavoriteMangas().blockingFirst() }.mapNotNull { it.Url }.sorted() == all }
        AppRun.waitFor { cloudFavouriteUrls().filterNotNull().sorted() == all }
        // a favourite stored later (through the app's own database) reaches the cloud too
        val graph = MangaListViewModel().also { MainApplication.getInstance().appComponent.injectMangaListViewModel(it) }
        // The MangaListViewModel is injected from the app component, so it writes through the
        // app's own mangaRepository rather than the test's database instance.
        onIo { graph.mangaRepository.insertManga(manga("lantern-cafe").apply { IsFavorite = true }) }
        AppRun.waitFor { site.mangaUrl("lantern-cafe") in cloudFavouriteUrls() }
        // Closes the database that the test's DatabaseModule opened.
        db.close()
    }
}
