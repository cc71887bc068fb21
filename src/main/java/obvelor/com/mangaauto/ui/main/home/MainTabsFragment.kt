/*
 * Builds the home screen's tabbed pager: once the activity exists, one manga list fragment is
 * created per tab mode and handed to a TabPagerAdapter. That adapter supplies the pages and their
 * titles to the view pager, and the tab strip mirrors them. The download page is added only when
 * the config flag is on, so there are two or three tabs.
 */
package obvelor.com.mangaauto.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ext.getViewModelFromFragment
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import kotlinx.android.synthetic.main.fragment_home.*
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.chapterlist.InjectedHomeFragment
import obvelor.com.mangaauto.ui.main.item.binding.MangaListFragment

class MainTabsFragment : BaseFragment() {
    private lateinit var fragments: MutableList<Fragment>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = getViewModelFromFragment(InjectedHomeFragment::class.java, false)
        val adapter = TabPagerAdapter(childFragmentManager, requireContext())
        fragments = mutableListOf()
        // Tab modes: 1 recent, 2 favorite, 3 download
        fragments.apply {
            add(MangaListFragment.create(1))
            add(MangaListFragment.create(2))
            if (Config.getInstance().DownloadEnable) {
                add(MangaListFragment.create(3))
            }
        }

        adapter.addFragments(fragments)

        view_pager.adapter = adapter
        // With at most three pages, a limit of three keeps every list fragment alive while the
        // user switches tabs.
        view_pager.offscreenPageLimit = 3
        tabs.setupWithViewPager(view_pager, true)
    }
}
