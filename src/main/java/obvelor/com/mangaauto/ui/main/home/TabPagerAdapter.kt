/*
 * Serves a fixed list of fragments to a ViewPager, with the page count following whatever
 * addFragments has appended. Titles are chosen by position, not by fragment, so positions 0 to 2
 * read recent, favorite and download. Any higher position gets an empty title.
 */
package obvelor.com.mangaauto.ui.main.home

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.trithuc.supermangapro.R

class TabPagerAdapter (fm: FragmentManager, private val context: Context): FragmentPagerAdapter(fm) {

    private val fragments = mutableListOf<Fragment>()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position) {
            0 -> {
                context.getString(R.string.tab_recent)
            }
            1 -> {
                context.getString(R.string.tab_favorite)
            }
            2 -> {
                context.getString(R.string.tab_download)
            }
            else -> {
                ""
            }
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }
}
