/*
 * Checks the Search tab end to end. Each test launches the app, opens the tab from the bottom
 * navigation, sets the name field and filter chips, and taps search. The built URL is read from
 * the "url_rank" extra of the intent the main screen started, using a peek that leaves the intent
 * queued. openedList then consumes that intent to open ListMangaActivity and scroll its list.
 * Expected results are worked out from the local site's manga titles.
 */
package obvelor.com.mangaauto.ui.main.search

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.utils.view.EventFilterView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.PagedList
import testsupport.SiteRule

/** Job 10: the Search tab of the main screen builds the search URL and opens the paged list. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule
    val siteRule = SiteRule()
    private val site get() = siteRule.site

    /** Launches the app, taps the Search tab and returns the main screen and the search view. */
    private fun openSearchTab(): Pair<Activity, View> {
        val main = AppRun.launchToNextScreen(RuntimeEnvironment.getApplication()) as AppCompatActivity
        // Child 2 of the bottom navigation is taken to be the Search tab, so this depends on the
        // order of tabs in the layout.
        main.findViewById<android.view.ViewGroup>(R.id.bottom_navigation).getChildAt(2).performClick()
        var search: View? = null
        // search is assigned inside the condition, so it holds the view from the check that
        // passed. The !! below relies on waitFor returning only once that check held.
        AppRun.waitFor { search = main.supportFragmentManager.findFragmentByTag("main_search")?.view; search?.isShown == true }
        return main to search!!
    }

    private fun tapChip(list: RecyclerView, label: String) {
        // chips is a function, not a list, so every call re-reads the RecyclerView's current
        // children, and rows bound later show up on later calls.
        val chips = { (0 until list.childCount).map { list.getChildAt(it).findViewById<EventFilterView>(R.id.filterView) } }
        AppRun.waitFor { chips().any { it.text == label } }
        // single throws if two bound chips share the label, so the label must be unique among the
        // visible rows.
        chips().single { it.text == label }.performClick()
    }

    /** Opens the list the search started and returns the stand-in's titles it shows, [count] of them. */
    private fun openedList(main: Activity, count: Int): Pair<ListMangaActivity, List<String>> {
        // nextStartedActivity consumes the intent that the earlier peek left in place.
        val list = AppRun.open<ListMangaActivity>(shadowOf(main).nextStartedActivity)
        // PagedList.scrollThrough is given every site title and the number of rows expected, and
        // it returns the titles the list shows.
        return list to PagedList.scrollThrough(list.findViewById(R.id.rv_data), site.mangaIds().map { site.mangaTitle(it) }, count)
    }

    @Test
    fun searchByNameGenreAndStatusListsOnlyTheMatchingManga() {
        val (main, search) = openSearchTab()
        search.findViewById<EditText>(R.id.searchInput).setText(" o ")
        tapChip(search.findViewById(R.id.genreRecycler), "Drama")
        search.findViewById<View>(R.id.completedLayout).performClick()
        search.findViewById<View>(R.id.searchButton).performClick()

        val intent = shadowOf(main).peekNextStartedActivity()
        // Each expected query value lines up with the key at the same index. The padded " o "
        // comes back as "o", and the genre and status come back lowercase. orderby is "views"
        // although no order chip was tapped, so that is the default order.
        val url = Uri.parse(intent.getStringExtra("url_rank"))
        assertEquals(listOf("o", "drama", "completed", "views"),
            listOf("q", "genres", "status", "orderby").map { url.getQueryParameter(it) })
        // Name "o", Drama and Completed: Crimson Vow is ongoing, Iron Courier no drama, Lantern Cafe no "o".
        val (list, shown) = openedList(main, 1)
        assertEquals("Search", list.supportActionBar?.title)
        assertEquals(listOf("Quiet Hours"), shown)
    }

    @Test
    fun emptyNameSearchesWithTheFiltersAloneAndListsEveryManga() {
        val (main, search) = openSearchTab()
        tapChip(search.findViewById(R.id.rankRecycler), "A-Z")
        search.findViewById<View>(R.id.searchButton).performClick()

        // A blank name leaves q out: the search is by the chosen order alone, over the whole site.
        val url = Uri.parse(shadowOf(main).peekNextStartedActivity().getStringExtra("url_rank"))
        // With no name typed, the only query parameter is the order chosen with the A-Z chip.
        assertEquals(listOf("orderby"), url.queryParameterNames.toList())
        val titles = site.mangaIds().map { site.mangaTitle(it) }
        // The expected order sorts on lowercase titles, so the list must order titles
        // case-insensitively for the match.
        assertEquals(titles.sortedBy { it.lowercase() }, openedList(main, titles.size).second)
    }
}
