/*
 * Feeds a list of OrderFilter chips into a RecyclerView, with one OrderFilterViewHolder per row.
 * submitLabels has to run before getItemCount is called, because labelList is lateinit. The
 * adapter keeps the caller's list and objects rather than copies, so selection changes made
 * through the rows show up in the caller's list. In single-select mode it remembers the chosen
 * filter and its position, so that tapping a different row can clear the old choice.
 */
package obvelor.com.mangaauto.ui.main.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter

class SearchOrderAdapter(private val listener: SearchCallback,
                         private val singleSelect: Boolean = false) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private lateinit var labelList: List<OrderFilter>
    private var selectedFilter: OrderFilter? = null
    private var selectedPosition = -1

    fun isSingleSelect(): Boolean {
        return singleSelect
    }

    fun submitLabels(labels: List<OrderFilter>) {
        labelList = labels
        // If several items arrive selected, the last one becomes the remembered selection.
        labels.forEachIndexed { index, orderFilter ->
            if (orderFilter.selected) {
                selectedPosition = index
                selectedFilter = orderFilter
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = labelList.size

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderFilterViewHolder) {
            holder.bindFilter(labelList.get(position)) {
                // In single-select mode, clear the previously selected filter
                if (isSingleSelect()) {
                    // For example, with position 2 selected, tapping position 5 sets item 2's flag
                    // to false, rebinds row 2 so its chip unchecks, and remembers item 5 and
                    // position 5.
                    if (position != selectedPosition) {
                        selectedFilter?.let {
                            it.selected = false
                            notifyItemChanged(selectedPosition)
                        }

                        selectedFilter = it
                        selectedPosition = position

                    }

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return OrderFilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_filter, parent, false))
    }
}
