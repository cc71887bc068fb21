// Stands in for the MoPub SDK's MoPubStreamAdPlacer: places native ads among a stream's items.
// The stand-in ads never fill, so no position is an ad and positions and counts stay the items'.
package com.mopub.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

class MoPubStreamAdPlacer(activity: Activity) {
    fun registerAdRenderer(renderer: MoPubStaticNativeAdRenderer) {
    }

    /** No ad comes, so the listener never hears of one. */
    fun setAdLoadedListener(listener: MoPubNativeAdLoadedListener?) {
    }

    @JvmOverloads
    fun loadAds(adUnitId: String, requestParameters: RequestParameters? = null) {
    }

    /**
     * Keeps nothing here, nor does setItemCount; MoPub uses both to decide where ads go.
     */
    fun placeAdsInRange(startPosition: Int, endPosition: Int) {
    }

    fun setItemCount(originalCount: Int) {
    }

    fun isAd(position: Int) = false

    fun getAdView(position: Int, convertView: View?, parent: ViewGroup): View? = null

    fun getOriginalPosition(position: Int) = position

    fun getAdjustedCount(originalCount: Int) = originalCount

    fun destroy() {
    }
}
