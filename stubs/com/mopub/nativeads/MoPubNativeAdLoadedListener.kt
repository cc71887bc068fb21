// Stands in for the MoPub SDK's MoPubNativeAdLoadedListener: told when an ad is placed in or taken
// out of a list (the stand-in places none).
package com.mopub.nativeads

interface MoPubNativeAdLoadedListener {
    fun onAdLoaded(position: Int)
    fun onAdRemoved(position: Int)
}
