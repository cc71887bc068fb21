// Stands in for Google Mobile Ads' MobileAds (play-services-ads 19): the SDK entry point; its ads
// never fill.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    /** Nothing to set up: no ad is ever requested from a server. */
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }

    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}
