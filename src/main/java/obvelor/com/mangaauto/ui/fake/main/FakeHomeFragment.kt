/*
 * Builds a two-tab pager on this fragment's view, with the all-mangas list first and the user's
 * own mangas second; the tab titles come from FakeHomePagerAdapter.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.fake.main.allmanga.FbMangaListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga

class FakeHomeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_fake_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        val adapter = FakeHomePagerAdapter(childFragmentManager, requireContext())
        val fragments = ArrayList<Fragment>()

        // This order must match getPageTitle in FakeHomePagerAdapter, which titles position 0 as
        // the library and position 1 as my manga.
        fragments.add(FbMangaListFragment())
        fragments.add(FakeMyManga())
        adapter.addFragments(fragments)

        // Set up the ViewPager with the pager adapter.
        requireView().findViewById<ViewPager>(R.id.container).adapter = adapter

        val tabs = requireView().findViewById<TabLayout>(R.id.tabs)

        // Passing true makes the tabs refresh when the adapter's data changes.
        tabs.setupWithViewPager(requireView().findViewById(R.id.container), true)
    }
}
