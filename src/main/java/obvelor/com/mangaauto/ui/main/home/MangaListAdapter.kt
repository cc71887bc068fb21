/*
 * Shows a list of HTManga rows for one tab mode and routes taps to a MangaItemListener.
 * submitItems replaces the backing list: it diffs against the previous contents and notifies the
 * RecyclerView. The attached RecyclerView is captured in onAttachedToRecyclerView so that
 * submitItems can scroll to the top. onBindViewHolder lets MangaViewHolder draw each row, then
 * wires row, more-icon and checkbox events to the listener.
 */
package obvelor.com.mangaauto.ui.main.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import app.ui.base.ViewTypes
import kotlinx.android.synthetic.main.item_library_manga.view.*
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.detail.manga.MangaDiffCallback
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

class MangaListAdapter(private val mode: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Settable only through setMangaListener; while it is null, every click is silently ignored
     * through the safe calls.
     */
    var listener: MangaItemListener? = null
        private set
    val items = mutableListOf<HTManga>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] != null) {
            return ViewTypes.item
        }

        return ViewTypes.loading
    }

    /**
     * For an empty input, the list is cleared with a full refresh and no diff. Otherwise the diff
     * is computed while items still holds the old list, and only then is the list replaced.
     * Reversing that order would diff against the new data.
     */
    fun submitItems(mangas: List<HTManga>, scroll: Boolean) {
        if (mangas.isEmpty()) {
            items.clear()
            notifyDataSetChanged()
            return
        }

        val diffCallback = MangaDiffCallback(items, mangas)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items.run {
            clear()
            addAll(mangas)
        }

        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                this@MangaListAdapter.notifyItemMoved(fromPosition, toPosition)
            }

            override fun onInserted(position: Int, count: Int) {
                this@MangaListAdapter.notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                this@MangaListAdapter.notifyItemRangeRemoved(position, count)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                this@MangaListAdapter.notifyItemRangeChanged(position, count, payload)
            }

        })

        notifyDataSetChanged()
        // Requires the adapter to be attached already, because an uninitialised lateinit
        // recyclerView throws here.
        if (scroll) {
            recyclerView.scrollToPosition(0)
        }
    }

    fun setMangaListener(listener: MangaItemListener) {
        this.listener = listener
    }

    lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unknown view types fall back to the manga row layout.
        return when(viewType) {
            ViewTypes.item -> MangaViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_library_manga, parent, false)
            )
            ViewTypes.loading -> LoadingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            )
            else -> MangaViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_library_manga, parent, false)
            )
        }

    }

    /**
     * The listeners below are set after bind, so a recycled holder may still carry its old
     * checkbox listener while bind runs. This does no harm because bind only ever sets isChecked
     * to true, and the listener reacts only to unchecking.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ViewTypes.item) {

            (holder as MangaViewHolder).bind(items[position], mode)
            holder.itemView.setOnClickListener {
                onItemClick(it, position)
            }
            holder.itemView.iv_more.setOnClickListener {
                onMoreClick(it, position)
            }
            // Only in mode 2 is the checkbox shown, already checked. Unchecking it opens the manga
            // menu with a null anchor view, while the more icon passes itself as the anchor.
            holder.itemView.cb_edit.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked)
                    listener?.onMangaMenu(items[position], null)
            }
        }
    }


    private fun onItemClick(view: View?, position: Int) {
        listener?.onMangaSelected(items[position])
    }

    private fun onMoreClick(view: View?, position: Int) {
        listener?.onMangaMenu(items[position], view)
    }
}
