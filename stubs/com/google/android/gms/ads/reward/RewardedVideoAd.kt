// Stands in for Google Mobile Ads' RewardedVideoAd (play-services-ads 19): rewarded video that
// never fills; loadAd tells the listener onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the
// main thread.
package com.google.android.gms.ads.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedVideoAd internal constructor() {
    var rewardedVideoAdListener: RewardedVideoAdListener? = null
    /**
     * Fixed at false in this stub; the library's reports true once a video has loaded.
     */
    val isLoaded = false

    fun loadAd(adUnitId: String, adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            rewardedVideoAdListener?.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        }
    }

    /** Shows nothing: no ad is ever loaded. */
    fun show() {
    }

    fun pause(context: Context) {
    }

    fun resume(context: Context) {
    }

    fun destroy(context: Context) {
        rewardedVideoAdListener = null
    }
}
