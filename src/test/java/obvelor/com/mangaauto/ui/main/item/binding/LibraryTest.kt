/*
 * Robolectric tests fill the app's database through the same repositories the Library uses, open
 * the main screen on the Library tab, and read or act on one of its pager pages. store inserts a
 * manga of the local site with its favourite and recent flags and keeps the new row id; page
 * selects a pager item and takes its MangaListFragment's view; titles and row read what that page
 * shows. Removal goes through a row's popup menu, found among the window manager's views, or
 * through the favourite checkbox. Each test then checks the shown list and also the repository,
 * the cloud favourites or the files on disk.
 */
package obvelor.com.mangaauto.ui.main.item.binding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.data.favorite.FavoriteManager
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.KickoffActivity
import com.trithuc.supermangapro.R
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.manager.AppManager
import obvelor.com.mangaauto.domain.downloader.service.DownloadPathResolver
import obvelor.com.mangaauto.ui.main.MainActivity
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import testsupport.AppRun
import testsupport.SiteRule
import testsupport.MainTabs

/**
 * The Library tab of the main screen: its Recent, Favourite and Downloaded pages list the manga
 * the database holds, and each page's remove action takes its manga away.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule
    val siteRule = SiteRule()
    /**
     * This is a getter, so each use reads the rule's current site.
     */
    private val site get() = siteRule.site
    private val app = RuntimeEnvironment.getApplication()

    /** The repositories and download manager of the app's own graph, as the Library gets them. */
    private val graph = MangaListViewModel().also { MainApplication.getInstance().appComponent.injectMangaListViewModel(it) }

    /**
     * Runs the work on the io scheduler and blocks for its result, keeping database calls off the
     * thread the test runs on.
     */
    private fun <T : Any> onIo(work: () -> T): T = Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet()

    /**
     * The new manga starts with Id 0 and is given the id that insertManga returns; the downloaded
     * test uses that id to link a chapter.
     */
    private fun store(id: String, favorite: Boolean = false, recent: Boolean = false) =
        HTManga(0, site.mangaTitle(id), site.mangaUrl(id), null, "today").apply {
            IsFavorite = favorite
            IsRecent = recent
            Id = onIo { graph.mangaRepository.insertManga(this) }
        }

    /** The Library tab's page at [page], opened as a user would. */
    private fun openLibraryPage(page: Int) = page(MainTabs.open(app, site.baseUrl(), MainTabs.LIBRARY), page)

    /**
     * instantiateItem on the pager's adapter returns the fragment for that position, and the cast
     * assumes every page is a MangaListFragment; the always-true wait is used only for letting
     * queued work run before the view is read.
     */
    private fun page(library: Fragment, page: Int): View {
        val pager = library.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = page
        AppRun.waitFor { true }
        return (pager.adapter!!.instantiateItem(pager, page) as MangaListFragment).requireView()
    }

    /**
     * A page whose empty view is shown has no titles; otherwise shown texts are kept only if they
     * are titles of the site's manga, which drops dates and other labels.
     */
    private fun titles(page: View): List<String> {
        AppRun.waitFor { true }
        return if (page.findViewById<View>(R.id.constraintEmpty).isShown) emptyList()
        else AppRun.shownTexts(page.findViewById(R.id.recyclerView)).filter { it in site.mangaIds().map(site::mangaTitle) }
    }

    private fun row(page: View, title: String): View {
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // first throws if no attached row shows the title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { AppRun.shownTexts(it).contains(title) }
    }

    /** Taps the row's more button and the single item of the menu it opens. */
    private fun chooseFromMenu(page: View, title: String) {
        row(page, title).findViewById<View>(R.id.iv_more).performClick()
        // Robolectric's ShadowWindowManagerImpl lists the views added as windows; the popup menu
        // is one of them, and the last ListView found is taken as the newest menu.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        val menu = windows.mapNotNull { findList(it) }.last()
        menu.performItemClick(menu.getChildAt(0), 0, 0)
    }

    /**
     * Depth-first search that returns the first ListView in the view tree, or null if there is
     * none.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun recentListsTheRecentMangaAndRemovesOne() {
        store("moon-garden", recent = true)
        store("iron-courier", recent = true)
        // lantern-cafe is a favourite only, so it must stay off the Recent page.
        store("lantern-cafe", favorite = true, recent = false)
        val page = openLibraryPage(0)
        AppRun.waitFor { titles(page).size == 2 }
        // Iron Courier is expected first although it was stored second.
        assertEquals(listOf("Iron Courier", "Moon Garden"), titles(page))

        chooseFromMenu(page, "Iron Courier")
        AppRun.waitFor { titles(page) == listOf("Moon Garden") }
        // The removal must also reach the repository, not only the shown list.
        assertEquals(listOf("Moon Garden"), graph.mangaRepository.getRecentManga().blockingFirst().map { it.Title })
    }

    @Test
    fun favouriteListsTheFavouritesAndRemovesOneFromTheCloudToo() {
        // Sign-in must come first, so the cloud calls below have an account.
        val signIn = AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build())).build()
        Robolectric.buildActivity(KickoffActivity::class.java, signIn).setup()
        val tidal = store("tidal-blade", favorite = true)
        store("quiet-hours", favorite = true)
        FavoriteManager.get().addFavorite(tidal)
        val page = openLibraryPage(1)
        AppRun.waitFor { titles(page).size == 2 }
        assertEquals(listOf("Quiet Hours", "Tidal Blade"), titles(page))

        // Unchecking cb_edit is the Favourite page's remove action: it takes the row off the list
        // and the manga off the cloud.
        row(page, "Tidal Blade").findViewById<CheckBox>(R.id.cb_edit).isChecked = false
        AppRun.waitFor { titles(page) == listOf("Quiet Hours") }
        var cloud: List<HTManga>? = null
        FavoriteManager.get().getFavorites { cloud = it }
        // Idling the main looper delivers the getFavorites callback before cloud is read.
        shadowOf(Looper.getMainLooper()).idle()
        // the start's sync had sent the local favourites up; the removed one is gone from there
        assertEquals(listOf("Quiet Hours"), cloud!!.map { it.Title })
    }

    @Test
    fun aRecreatedMainScreenKeepsEachLibraryPagesList() {
        store("moon-garden", recent = true)
        store("quiet-hours", favorite = true)
        // After the recreation the Library tab is chosen again through the bottom bar's child at
        // MainTabs.LIBRARY, and its fragment is found by the main_library tag.
        val main = AppRun.recreate(MainTabs.open(app, site.baseUrl(), MainTabs.LIBRARY).requireActivity()) as MainActivity
        main.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(MainTabs.LIBRARY).performClick()
        val library = main.supportFragmentManager.findFragmentByTag("main_library")!!
        AppRun.waitFor { library.view?.isShown == true }
        val page = page(library, 1)
        // Page 1 is Favourite, and after the recreation it must still list only quiet-hours, not
        // the recent moon-garden.
        AppRun.waitFor { titles(page).isNotEmpty() }
        assertEquals(listOf("Quiet Hours"), titles(page))
    }

    @Test
    fun downloadedListsTheDownloadedMangaAndDeletesItsFiles() {
        val crimson = store("crimson-vow")
        store("moon-garden", recent = true)
        // The chapter is tied to crimson through IdManga and marked downloaded; insertChapters
        // returns one id per chapter, and the first belongs to this one.
        val chapter = HTChap().apply { Title = "Chapter 1"; Url = site.chapterUrl("crimson-vow", 1, 1); IdManga = crimson.Id; isDownloaded = true }
        chapter.Id = onIo { graph.chapterRepository.insertChapters(listOf(chapter)) }[0]
        // The page file goes into the folder DownloadPathResolver gives for this chapter, which
        // the delete below is expected to clear.
        val page1 = File(DownloadPathResolver(app, AppManager(app)).getChapterDir(chapter), "1.jpg")
        page1.parentFile!!.mkdirs()
        page1.writeText("image")
        val page = openLibraryPage(2)
        AppRun.waitFor { titles(page).isNotEmpty() }
        // Only crimson-vow has a downloaded chapter, so moon-garden stays off this page even
        // though it is recent.
        assertEquals(listOf("Crimson Vow"), titles(page))

        chooseFromMenu(page, "Crimson Vow")
        AppRun.waitFor { titles(page).isEmpty() }
        // The delete must remove the file from disk and leave the repository with no downloaded
        // manga ids.
        assertFalse(page1.exists())
        assertTrue(graph.chapterRepository.getDownloadedMangaIds().blockingFirst().isEmpty())
    }
}
