/*
 * Shows a chapter's pages in a RecyclerView, one row per HTImage. setup copies the images into
 * mPages and stores the listeners, and buildItems wraps each image in a PageViewComponent inside
 * items. onBindViewHolder then hands the matching image, the retry listener and a position label
 * to the row's PageView. updatePages runs a DiffUtil pass against the old list, then replaces
 * mPages and rebuilds items. setup must run before any row is bound.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.mopub.nativeads.MoPubStreamAdPlacer
import com.trithuc.supermangapro.R

import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.PageViewComponent
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageClickListener
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var retryListener: PageClickListener? = null
    /**
     * Set only in setup, so binding a row before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGesturePagerListener: GesturePagerListener

    private val mPages = ArrayList<HTImage>()
    /**
     * Derived from mPages by buildItems, and the list the RecyclerView counts and binds, so it is
     * rebuilt after every change to mPages.
     */
    private val items: MutableList<PageViewComponent> = mutableListOf()

    companion object {
        private const val TYPE_PAGE_MOPUB_AD = 1
        private const val TYPE_PAGE_FACEBOOK_AD = 2
        private const val TYPE_PAGE_DEFAULT = 3
    }

    /**
     * Rebuilds from scratch, which leaves items with one entry per page in mPages order.
     */
    private fun buildItems() {
        items.clear()
        mPages.forEach {
            items.add(PageViewComponent(image = it))
        }
    }

    fun setup(
        context: Context, pages: List<HTImage>,
        placer: MoPubStreamAdPlacer?,
        gesturePagerListener: GesturePagerListener,
        retryListener: PageClickListener
    ) {
        this.retryListener = retryListener
        this.mPages.addAll(pages)
        this.mGesturePagerListener = gesturePagerListener
        this.buildItems()
    }

    fun updatePages(pages: List<HTImage>) {
        val diffCallback = PageImageDiffCallback(this.mPages, pages)
        val diffImages = DiffUtil.calculateDiff(diffCallback)
        diffImages.dispatchUpdatesTo(this)
        this.mPages.clear()
        this.mPages.addAll(pages)
        this.buildItems()
    }

    /**
     * The cast requires reader_pager_rv_item to have a PageView root. The label uses the
     * zero-based position, so the third of ten pages reads 2/10.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PageViewHolder) {
            val pageView = holder.itemView as PageView
            val itemPage = items[position]
            pageView.bind(
                mGesturePagerListener, itemPage.image, true,
                retryListener,
                "$position/${itemCount}"
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_PAGE_MOPUB_AD -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val view = layoutInflater.inflate(R.layout.item_rv_page_mopub_native_ads, viewGroup, false)
                return LoadingViewHolder(view)

            }
            TYPE_PAGE_FACEBOOK_AD -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val view = layoutInflater.inflate(R.layout.item_rv_page_fb_native_ads, viewGroup, false)
                return LoadingViewHolder(view)
            }
            else -> {
                val layoutInflater = LayoutInflater.from(viewGroup.context)
                val view = layoutInflater.inflate(R.layout.reader_pager_rv_item, viewGroup, false)
                return PageViewHolder(view)
            }
        }
    }

    /**
     * Every position reports TYPE_PAGE_DEFAULT, so onCreateViewHolder takes its else branch and
     * returns the PageViewHolder that onBindViewHolder checks for.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_PAGE_DEFAULT
    }
}
