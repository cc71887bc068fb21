/*
 * Builds the home screen as a swipeable set of four tabs. In onActivityCreated it creates one
 * fragment per tab, in the same order as HomeTabsAdapter's titles, and hands them to the adapter.
 * It then attaches the adapter to the ViewPager and links the TabLayout so the tab strip follows
 * the pager.
 */
package obvelor.com.mangaauto.ui.main.chapterlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ext.getViewModelFromFragment
import app.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.main.chapterlist.holder.GenreListFragment
import obvelor.com.mangaauto.ui.main.detail.genre.MangaGridFragment
import obvelor.com.mangaauto.ui.main.detail.manga.RankMangaFragment
import obvelor.com.mangaauto.ui.main.home.popular.PopularFragment

class HomeTabsFragment : BaseFragment() {

    private lateinit var listFragment: MutableList<Fragment>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = getViewModelFromFragment(
            InjectedHomeFragment::class.java,
            false
        )

        // The child fragment manager is used so the tab fragments are nested inside this fragment
        // and share its lifecycle.
        val tabsAdapter = HomeTabsAdapter(childFragmentManager, requireContext())
        listFragment = ArrayList()

        // The order here fixes each page's label: rank is "top", popular is "popular", the grid is
        // "latest" and the genre list is "genres".
        listFragment.add(RankMangaFragment())
        listFragment.add(PopularFragment())
        listFragment.add(MangaGridFragment())
        listFragment.add(GenreListFragment())
        tabsAdapter.addFragments(listFragment)

        requireView().findViewById<ViewPager>(R.id.viewpagerTabs).adapter = tabsAdapter

        // With four pages, any page is at most three positions from any other. A limit of 3
        // therefore keeps every tab's fragment alive while the user swipes.
        requireView().findViewById<ViewPager>(R.id.viewpagerTabs).offscreenPageLimit = 3

        // Tab labels come from the adapter's page titles. Passing true makes the tabs rebuild when
        // the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.tabsMenu)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpagerTabs), true)
    }

}
