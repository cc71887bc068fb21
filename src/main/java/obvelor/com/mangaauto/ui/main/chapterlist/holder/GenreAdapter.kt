/*
 * Shows genres in a RecyclerView, using a null entry in the list as a loading placeholder.
 * getItemViewType turns null into the loading type and any genre into the item type. The
 * placeholder is laid out across the full row width. addLoadingItem and removeLoadingItem keep at
 * most one null, and only at the end of the list. replaceGenres resets the whole list and scrolls
 * to the top. Clicks on genre rows are forwarded to listener.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.base.ViewTypes
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.ui.main.chapterlist.GenreCallback
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

class GenreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null element means "loading row". Every other element is a real genre.
     */
    val genres = mutableListOf<HTGenre?>()

    var listener: GenreCallback? = null

    /**
     * This is set only once the adapter is attached. Calling replaceGenres before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == ViewTypes.item) {
            holder =
                GenreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false))


        } else if (viewType == ViewTypes.loading) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)

            holder =
                LoadingViewHolder(itemView)

            // Make it to fullspan for item loading
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true

        } else {
            holder =
                GenreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false))
        }

        return holder
    }

    override fun getItemCount(): Int {
        return genres.size
    }

    override fun getItemViewType(position: Int): Int {
        return  if (genres[position] != null) ViewTypes.item else ViewTypes.loading
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows need no binding, and only genre rows get a click listener.
        if (getItemViewType(position) == ViewTypes.item) {
            val viewHolder = holder as GenreViewHolder
            viewHolder.bind(genres[position])
            viewHolder.itemView.setOnClickListener {
                onItemClicked(position, it)
            }
        }
    }

    private fun onItemClicked(position: Int, view: View) {
       listener?.onGenreClick(genres[position])
    }

    fun replaceGenres(genres: List<HTGenre?>) {
        this.genres.clear()
        this.genres.addAll(genres)
        notifyDataSetChanged()
        // Scrolling to position 0 shows the new data from the top instead of the old scroll
        // offset.
        mRecyclerView.scrollToPosition(0)
    }

    fun addGenres(genres: List<HTGenre?>) {
        val size = this.genres.size
        this.genres.addAll(genres)
        // Inserted positions start at the old size. For example, with 3 items, adding 2 notifies
        // positions 3 and 4.
        notifyItemRangeInserted(size, genres.size)
    }

    fun addLoadingItem() {
        // A placeholder is added only to an empty list or after a real item. For example, [A, B]
        // becomes [A, B, null], and a second call leaves it unchanged.
        if ((genres.size > 0 && genres[genres.size - 1] != null) || genres.size == 0) {
            addGenres(mutableListOf(null))
        }
    }

    fun removeLoadingItem() {
        // Only a trailing null is removed. A list without a placeholder is left as is.
        if (genres.size > 0 && genres[genres.size - 1] == null) {
            val position = genres.size - 1
            genres.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
