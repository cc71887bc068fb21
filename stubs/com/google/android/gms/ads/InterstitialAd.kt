// Stands in for Google Mobile Ads' InterstitialAd (play-services-ads 19): a full-screen ad that
// never fills; loadAd tells the listener onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    /**
     * Fixed at false in this stub; the library's turns true once an ad has loaded.
     */
    val isLoaded = false

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    /** Shows nothing: no ad is ever loaded. */
    fun show() {
    }
}
