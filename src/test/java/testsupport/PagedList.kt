/*
 * Reads a paged RecyclerView by scrolling. Each pass scrolls to every row and idles the main
 * looper after each step, so pages can load and bind, and it gathers the listed titles that
 * appear. waitFor repeats passes until enough titles are seen.
 */
package testsupport

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf

/** Reading the paged manga list (ui.list) as the user does: by scrolling it. */
object PagedList {
    /**
     * Scrolls [list] row by row to its end, again and again while pages come in, until [count] of
     * [titles] have been shown; returns those shown, in order.
     */
    fun scrollThrough(list: RecyclerView, titles: List<String>, count: Int): List<String> {
        // Keeps first-seen order and drops repeats, since a title stays on screen across several
        // scroll steps.
        val seen = LinkedHashSet<String>()
        AppRun.waitFor {
            // The range is fixed when a pass starts, so rows a page appends are reached in the
            // next pass.
            for (i in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idle()
                seen += AppRun.shownTexts(list).filter { it in titles }
            }
            seen.size >= count
        }
        return seen.toList()
    }
}
