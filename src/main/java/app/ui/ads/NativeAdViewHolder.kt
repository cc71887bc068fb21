package app.ui.ads

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.NativeAdCache

class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A null ad leaves the item empty. The ad view is rendered and prepared before it is added to
     * itemView, in place of the ad view of an earlier bind.
     */
    fun bindAd(cachedAd: NativeAdCache.CachedAd?){
        (itemView as ViewGroup).removeAllViews()
        if (cachedAd != null){
            val adView = cachedAd.nativeAd.createAdView(itemView.context, itemView as ViewGroup)
            cachedAd.nativeAd.renderAdView(adView)
            cachedAd.nativeAd.prepare(adView)
            (itemView as ViewGroup).addView(adView)
        }
    }
}
