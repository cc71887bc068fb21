/*
 * Only the position reaches the function; the parent, view and id are dropped, and losing the
 * selection calls nothing.
 */
package obvelor.com.mangaauto.utils.view

import android.view.View
import android.widget.AdapterView

/**
 * An OnItemSelectedListener that hands the selected position to a function.
 */
class ItemSelectedAdapter(private val onSelected: (Int) -> Unit) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onSelected(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
