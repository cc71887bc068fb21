/*
 * Backs a RecyclerView of mangas, where a null entry in the list stands for a loading row at the
 * end. The hosting screen adds or removes that placeholder around loads and swaps in whole new
 * lists. Each change sends the matching notify call so the RecyclerView redraws only what changed.
 * The view type comes from whether the entry is null. Loading rows are stretched across every
 * column of the staggered grid.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ext.setOnDebouncedClick
import app.ui.base.ViewTypes
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

class MangaGridRvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Nullable so the loading placeholder can sit in the same list as real mangas.
     */
    val mangas = mutableListOf<HTManga?>()
    /**
     * Set in onAttachedToRecyclerView, and read by replaceMangas to scroll, so replaceMangas
     * throws if called before the adapter is attached.
     */
    lateinit var mRecyclerView: RecyclerView
    /**
     * Assigned only through setOnMangaClickListener.
     */
    var listener: MangaCallback? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return if (viewType == ViewTypes.item) {
            MangaGridViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_manga_grid, parent, false)
            )
        } else if (viewType == ViewTypes.loading) {
            val holder: RecyclerView.ViewHolder =
                LoadingViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false)
                )
            // The cast holds only when the list uses a StaggeredGridLayoutManager, because
            // inflating with the parent takes its layout params from that manager.
            val itemViewParam: StaggeredGridLayoutManager.LayoutParams =
                holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // Makes the spinner span all columns instead of filling one cell.
            itemViewParam.isFullSpan = true
            holder
        } else MangaViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_manga_linear, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mangas[position] != null) ViewTypes.item else ViewTypes.loading
    }

    // Appends a loading placeholder unless the last item already is one
    fun addLoadingItem() {
        // True when the list is empty or its last entry is a manga, so [a, b] gets a null appended
        // while [a, null] is left alone.
        if (mangas.size > 0 && mangas[mangas.size - 1] != null || mangas.size == 0) {
            addMangas(listOf(null))
        }
    }

    fun addMangas(mangas: List<HTManga?>) {
        val startPos = this.mangas.size
        this.mangas.addAll(mangas)
        // The range starts at the old size, so adding one item to four entries notifies an insert
        // at 4 with count 1.
        notifyItemRangeInserted(startPos, mangas.size)
    }

    fun removeLoadingItem() {
        val index = mangas.size - 1
        // Only a trailing null is removed, so calling this when no placeholder is shown changes
        // nothing.
        if (mangas.size > 0 && mangas[index] == null) {
            mangas.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun replaceMangas(mangas: List<HTManga?>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
        // The new list replaces any placeholder, so a loading row stays only if the new list
        // contains one.
        mRecyclerView.scrollToPosition(0)
    }

    fun setOnMangaClickListener(listener: MangaCallback) {
        this.listener = listener
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ViewTypes.item) {
            val viewHolder = holder as MangaGridViewHolder
            viewHolder.bind(mangas[position])
            viewHolder.itemView.setOnDebouncedClick {
                // The listener is read at click time, so a listener set after binding is still
                // used.
                listener?.onMangaClick(mangas[position])
            }
        }
    }
}
