/*
 * Pager adapter that turns a list of HTImage pages into reader views and can mix native ads in
 * between them. Pages are copied and wrapped one-to-one into PageViewComponent items. When an ad
 * placer is present, pager positions are adjusted positions that include ad slots, and
 * getOriginalPosition maps them back to item indices. updatePages and setUseScaleView set
 * needsRefresh so that getItemPosition reports every existing view as changed.
 */
package obvelor.com.mangaauto.ui.page

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.mopub.nativeads.MoPubStreamAdPlacer
import com.trithuc.supermangapro.R

import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.core.PageView
import obvelor.com.mangaauto.ui.page.core.listener.PageClickListener
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class PageAdapter(
    private val context: Context,
    pages: List<HTImage>,
    private val adPlacer: MoPubStreamAdPlacer?,
    private val gesturePagerListener: GesturePagerListener,
    private val retryListener: PageClickListener
) :
    PageAdapter2() {

    /**
     * Copied, so later changes to the caller's list don't alter this adapter; updatePages replaces
     * its contents.
     */
    private val pages = ArrayList(pages)
    /**
     * Passed to each PageView bind, so a change only reaches views created after it.
     */
    private var useScaleView = false

    /**
     * Set by setUseScaleView and cleared by updatePages. While it is true, getItemPosition reports
     * every view as changed.
     */
    private var needsRefresh = false

    /**
     * One item per page, in the same order as pages, and indexed by the ad-free position.
     */
    private val items = ArrayList<PageViewComponent>()

    init {
        buildItems()
    }

    private fun buildItems() {
        items.clear()
        pages.forEach { page ->
            items.add(PageViewComponent(image = page))
        }
    }

    /**
     * Returns the item count, adjusted for placed ads when an ad placer is set.
     */
    override fun getCount(): Int {
        return adPlacer?.getAdjustedCount(items.size) ?: items.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return when {
            needsRefresh -> POSITION_NONE
            // A PageView whose page is still in the list keeps its slot; ad views and plain empty
            // views always report as changed.
            `object` is PageView && pages.contains(`object`.page) -> POSITION_UNCHANGED
            else -> POSITION_NONE
        }
    }

    // cell type 1 shows an image page, cell type 2 an empty view
    @SuppressLint("InflateParams")
    override fun createPage(container: ViewGroup, position: Int): View {
        if (adPlacer != null) {
            // place ads from position - 5 to position + 5
            adPlacer.placeAdsInRange(position - 5, position + 5)
            return if (adPlacer.isAd(position)) {
                val adView = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_page_mopub_native_ads, container, false)
                val adsContainer = adView.findViewById<LinearLayout>(R.id.ads_content_container)
                val adsContentView = adPlacer.getAdView(position, null, container)
                // getAdView may return null, and an empty View then fills the container so the ad
                // page still has a child.
                if (adsContentView != null)
                    adsContainer.addView(adsContentView)
                else
                    adsContainer.addView(View(context))
                adView
            } else {
                // Maps the pager position back to an item index: with one ad before it, adjusted
                // position 4 maps to item 3.
                val original = adPlacer.getOriginalPosition(position)
                val (cellType, image) = items[original]
                if (cellType == 1) {
                    val view = LayoutInflater.from(container.context)
                        .inflate(R.layout.reader_pager_item, container, false) as PageView
                    // The label uses the adjusted position over count, and count includes ad
                    // slots.
                    view.bind(
                        gesturePagerListener,
                        image,
                        useScaleView,
                        retryListener,
                        "$position/$count"
                    )
                    view
                } else {
                    View(context)
                }
            }
        } else {
            // Without an ad placer, the pager position is the item index directly.
            val (cellType, image) = items[position]
            if (cellType == 2) {
                return View(context)
            }
            if (cellType == 1) {
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.reader_pager_item, container, false) as PageView
                view.bind(
                    gesturePagerListener,
                    image,
                    useScaleView,
                    retryListener,
                    "$position/$count"
                )
                return view
            } else {
                return View(context)
            }
        }
    }

    fun updatePages(pages: List<HTImage>) {
        // every view is made again: a page kept in its old slot would show at its old position
        needsRefresh = true
        this.pages.clear()
        this.pages.addAll(pages)
        buildItems()
        // Keeps the ad placer's item count in step with the new list, so adjusted positions line
        // up with items.
        adPlacer?.setItemCount(pages.size)
        notifyDataSetChanged()
        needsRefresh = false
    }

    fun setUseScaleView(useScaleView: Boolean) {
        this.useScaleView = useScaleView
        // Nothing is notified here; the flag stays set until updatePages clears it.
        needsRefresh = true
    }

}
