/*
 * Supplies the home screen's tab pager with pages and tab labels. The page list is filled once
 * through addFragments, and the four fixed titles are matched to pages by position.
 */
package obvelor.com.mangaauto.ui.main.chapterlist

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.trithuc.supermangapro.R

class HomeTabsAdapter(manager: FragmentManager, private val mContext: Context) : FragmentPagerAdapter(
    manager
) {

    /**
     * The pager reads its page count from this list, so pages must be added before the adapter is
     * attached. addFragments does not notify the pager of changes.
     */
    private val fragments: MutableList<Fragment> = mutableListOf()

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Positions 0 to 3 map to fixed labels, so the page order in the list must match this order.
     * Any other position gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence?{
        when (position) {
            0 -> return mContext.getString(R.string.tab_top)
            1 -> return mContext.getString(R.string.tab_popular)
            2 -> return mContext.getString(R.string.tab_latest)
            3 -> return mContext.getString(R.string.tab_genres)
        }
        return ""
    }

    override fun getItem(position: Int): Fragment {
        // A position past the added pages throws IndexOutOfBoundsException.
        return fragments[position]
    }

    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }
}
