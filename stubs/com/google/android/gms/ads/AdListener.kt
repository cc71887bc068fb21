// Stands in for Google Mobile Ads' AdListener: what happens to a banner or interstitial ad.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}
