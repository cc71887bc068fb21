// Stands in for the MoPub SDK's MoPubRecyclerAdapter: a RecyclerView adapter that wraps the app's
// adapter to put native ads among its rows. The stand-in ads never fill, so it shows the wrapped
// adapter's rows unchanged: counts, types, ids and views are the wrapped adapter's, and its
// changes are passed on.
package com.mopub.nativeads

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MoPubRecyclerAdapter(
    activity: Activity,
    originalAdapter: RecyclerView.Adapter<*>,
    adPositioning: MoPubNativeAdPositioning.MoPubServerPositioning
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val original = originalAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = notifyDataSetChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart, itemCount)
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
            notifyItemRangeChanged(positionStart, itemCount, payload)
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyItemMoved(fromPosition, toPosition)
    }

    init {
        setHasStableIds(original.hasStableIds())
        original.registerAdapterDataObserver(observer)
    }

    /**
     * Kept nowhere here; MoPub keeps the renderer for the ads it places.
     */
    fun registerAdRenderer(renderer: MoPubStaticNativeAdRenderer) {
    }

    /** No ad comes, so no row is added and the listener never hears of one. */
    fun loadAds(adUnitId: String, requestParameters: RequestParameters) {
    }

    /**
     * The listener is not kept here, unlike MoPub.
     */
    fun setAdLoadedListener(listener: MoPubNativeAdLoadedListener?) {
    }

    fun destroy() = original.unregisterAdapterDataObserver(observer)

    /**
     * Positions map one to one onto the wrapped adapter's, as no ad rows are added; MoPub shifts
     * them around its ads.
     */
    override fun getItemCount() = original.itemCount
    override fun getItemViewType(position: Int) = original.getItemViewType(position)
    override fun getItemId(position: Int) = original.getItemId(position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = original.onCreateViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = original.onBindViewHolder(holder, position)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) =
        original.onBindViewHolder(holder, position, payloads)
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = original.onViewRecycled(holder)
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder) = original.onFailedToRecycleView(holder)
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = original.onViewAttachedToWindow(holder)
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = original.onViewDetachedFromWindow(holder)
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = original.onAttachedToRecyclerView(recyclerView)
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = original.onDetachedFromRecyclerView(recyclerView)
}
