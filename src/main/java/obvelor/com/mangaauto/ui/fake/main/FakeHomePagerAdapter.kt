/*
 * Serves a list of page fragments to a ViewPager and titles the first two pages from string
 * resources.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.trithuc.supermangapro.R

class FakeHomePagerAdapter(fm: FragmentManager, private val mContext: Context) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()

    override fun getCount(): Int {
       return fragments.size
    }

    /**
     * Titles depend on the position, not on the fragment at that position; any position beyond 1
     * gets an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> {
                mContext.getString(R.string.title_library)
            }
            1 -> {
                mContext.getString(R.string.tab_my_manga)
            }
            else -> ""
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Appends without notifying the pager, so callers fill the list before the adapter is set.
     */
    fun addFragments(listFragment: MutableList<Fragment>) {
        fragments.addAll(listFragment)
    }
}
