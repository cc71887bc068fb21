/*
 * Shows a list of manga in which entries flagged IsAds become native ad rows, with ad content
 * taken from the ad manager's native cache. replaceMangas swaps the whole list and redraws it.
 * getItemViewType sorts each entry into item, ad or loading. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it and sends clicks on manga rows to the listener.
 */
package obvelor.com.mangaauto.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ui.ads.NativeAdViewHolder
import app.ui.base.ViewTypes
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapterlist.MangaCallback
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

// Layout type 1 uses the latest-manga item layout, any other type the linear one.
class MangaListAdapter(
    private val layoutType: Int = 2,
    private val adManager: AdManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ad placeholders sit in this same list as HTManga entries with IsAds set, so positions count
     * ad rows as well.
     */
    val mangas: MutableList<HTManga> = ArrayList()
    private var listener: MangaCallback? = null

    fun replaceMangas(mangas: List<HTManga>) {
        this.mangas.clear()
        this.mangas.addAll(mangas)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mangas.size
    }

    override fun getItemViewType(position: Int): Int {
        var viewType: Int
        if (mangas[position] != null) {
            val manga = mangas[position]
            // The IsAds flag alone decides between an ad row and a normal manga row.
            viewType = if (manga.IsAds) ViewTypes.ads else ViewTypes.item
        } else {
            viewType = ViewTypes.loading
        }
        return viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.setRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ViewTypes.item) {
            // Layout type 1 needs this package's MangaViewHolder, the one onCreateViewHolder makes
            // for that type; otherwise the cast throws.
            if (layoutType == 1) {
                (holder as MangaViewHolder).run {
                    bind(mangas[position])
                    itemView.setOnClickListener {
                        listener?.onMangaClick(mangas[position])
                    }
                }
            } else {
                (holder as obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder).run {
                    bind(mangas[position])
                    itemView.setOnClickListener {
                        listener?.onMangaClick(mangas[position])
                    }
                }
            }
        } else if (itemViewType == ViewTypes.ads) {
            // An ad is requested from the cache each time an ad row is bound, not stored with the
            // entry. It is attached only when the holder really is a NativeAdViewHolder.
            val ad = this.adManager.nativeCache.obtainAd()
            if (holder is NativeAdViewHolder) {
                holder.bindAd(ad)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        return if (viewType == ViewTypes.item) {
            if (layoutType == 1) {
                val view = layoutInflater.inflate(R.layout.item_latest_manga, parent, false)
                MangaViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.item_manga_linear, parent, false)
                obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder(view)
            }
        } else if (viewType == ViewTypes.loading) {
            val view = layoutInflater.inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        } else if (viewType == ViewTypes.ads) {
            // Ad rows use a container layout that NativeAdViewHolder fills when bindAd runs.
            val view = layoutInflater.inflate(R.layout.native_ads_container, parent, false)
            NativeAdViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_manga_linear, parent, false)
            obvelor.com.mangaauto.ui.main.chapterlist.manga.MangaViewHolder(view)
        }
    }

    fun setListener(listener: MangaCallback) {
        this.listener = listener
    }

    // The adapter keeps no reference to the attached view.
    fun setRecyclerView(view: RecyclerView) {

    }
}
