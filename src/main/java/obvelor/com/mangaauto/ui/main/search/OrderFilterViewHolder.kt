/*
 * Binds one OrderFilter to the EventFilterView in a list row: the view shows the filter's label in
 * fixed colours and its selected state, and a tap flips the view, copies the new checked state
 * into the filter and passes the filter to the caller's callback.
 */
package obvelor.com.mangaauto.ui.main.search

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.utils.view.EventFilterView

class OrderFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindFilter(filter: OrderFilter, function: (OrderFilter) -> Unit) {
        val filterView = itemView.findViewById<EventFilterView>(R.id.filterView)
        filterView?.apply {
            setText(filter.label)
            setSelectedTextColor(Color.parseColor("#ffffff"))
            setColor(Color.parseColor("#fd8669"))
            setChecked(filter.selected)
            setOnClickListener {
                toggleFilter(filterView, filter, function, it)
            }
        }

    }

    private fun toggleFilter(filterView: EventFilterView,
                             filter: OrderFilter,
                             function: (OrderFilter) -> Unit,
                             view: View?) {
        // The callback reads isChecked after the toggle, so filter.selected already matches the
        // view's new state when function receives the filter.
        filterView.toggle(!filterView.isChecked) {
            filter.selected = filterView.isChecked
            function(filter)
        }


    }
}
