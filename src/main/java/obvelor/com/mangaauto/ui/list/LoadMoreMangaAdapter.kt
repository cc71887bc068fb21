/*
 * Backs a RecyclerView list of manga that grows page by page, where a null entry in the list
 * stands for a trailing loading row. Callers fill the list with setMangas, which replaces
 * everything, or with appendMangas, which adds to the end. addLoadingItem and removeLoadingItem
 * put that null marker at the end and take it off around each page load. getItemViewType maps null
 * to the loading type, and onCreateViewHolder and onBindViewHolder pick a holder by that type and
 * by layoutType. Clicks on manga rows go to the listener set through setListener.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ViewTypes
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

// Layout type 1 uses the latest-manga item layout, any other type the linear one.
class LoadMoreMangaAdapter(private val layoutType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds both manga and null loading markers. Callers can change this list directly, but only
     * the adapter's own methods send change notifications.
     */
    val mangas: MutableList<HTManga?> = ArrayList()
    private var listener: MangaCallback? = null

    fun appendMangas(mangas: List<HTManga?>) {
        // The old size is read before adding, so the insert range starts at the first new row: 20
        // existing items plus 10 new ones give notifyItemRangeInserted(20, 10).
        val positionStart = this.mangas.size
        this.mangas.addAll(mangas)
        notifyItemRangeInserted(positionStart, mangas.size)
    }

    fun getListener(): MangaCallback? = listener

    fun removeLoadingItem() {
        // For an empty list i is -1, but the size check runs first and stops the lookup.
        val i = mangas.size - 1
        if (mangas.size > 0 && mangas[i] == null) {
            mangas.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mangas[position] != null) {
            ViewTypes.item
        } else {
            ViewTypes.loading
        }
    }

    fun setMangas(mangas: List<HTManga?>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
    }

    fun setListener(listener: MangaCallback) {
        this.listener = listener
    }

    // A null entry stands for the loading row; add one unless it is already last.
    fun addLoadingItem() {
        // Returns only when the list is non-empty and already ends with null. An empty list, or
        // one ending with a manga, gets a new loading row.
        if ((mangas.size <= 0 || mangas[mangas.size - 1] == null) && mangas.size != 0) {
            return
        }
        // A one-element list holding null goes through appendMangas, so the insert notice covers
        // just the loading row.
        val list: MutableList<HTManga?> = ArrayList()
        list.add(null)
        appendMangas(list)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.setRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows take no binding; the loading layout is used as inflated.
        if (getItemViewType(position) == ViewTypes.item) {
            // Layout type 1 must pair with this package's MangaViewHolder, as created in
            // onCreateViewHolder; otherwise the cast throws. The type 3 branch and the final
            // branch run the same code.
            if (layoutType == 1) {
                (holder as MangaViewHolder).run {
                    bind(mangas[position]!!)
                    // The click lambda keeps the position it was bound with and reads the manga at
                    // that index when clicked.
                    itemView.setOnClickListener {
                        listener?.onMangaClick(mangas[position]!!)
                    }
                }
            }
            else if (layoutType == 3) {
                (holder as obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder).run {
                    bind(mangas[position]!!)
                    itemView.setOnClickListener {
                        listener?.onMangaClick(mangas[position]!!)
                    }
                }
            }
            else {
                (holder as obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder).run {
                    bind(mangas[position]!!)
                    itemView.setOnClickListener {
                        listener?.onMangaClick(mangas[position]!!)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        return when (viewType) {
            ViewTypes.item -> {
                if (layoutType == 1) {
                    val view = layoutInflater.inflate(R.layout.item_latest_manga, parent, false)
                    MangaViewHolder(view)
                }
                else {
                    val view = layoutInflater.inflate(R.layout.item_manga_linear, parent, false)
                    obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder(view)
                }
            }
            ViewTypes.loading -> {
                val view = layoutInflater.inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.item_manga_linear, parent, false)
                obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder(view)
            }
        }
    }

    // The adapter keeps no reference to the attached view.
    fun setRecyclerView(view: RecyclerView) {

    }
}
