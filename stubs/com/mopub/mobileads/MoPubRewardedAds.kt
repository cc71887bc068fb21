// Stands in for the MoPub SDK's MoPubRewardedAds (5.16): rewarded ads that never fill;
// loadRewardedAd tells the listener onRewardedAdLoadFailure(NO_FILL) on the main thread.
package com.mopub.mobileads

import android.os.Handler
import android.os.Looper

object MoPubRewardedAds {
    private var listener: MoPubRewardedAdListener? = null

    @JvmStatic
    fun setRewardedAdListener(listener: MoPubRewardedAdListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun loadRewardedAd(adUnitId: String) {
        Handler(Looper.getMainLooper()).post { listener?.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL) }
    }

    @JvmStatic
    fun hasRewardedAd(adUnitId: String) = false

    /** Shows nothing: no ad is ever loaded. */
    @JvmStatic
    fun showRewardedAd(adUnitId: String) {
    }
}
