// Stands in for the MoPub SDK's NativeAd: a loaded native ad. The stand-in never fills, so no
// NativeAd is ever made; only the members the app calls on one are here.
package com.mopub.nativeads

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface NativeAd {
    fun createAdView(context: Context, parent: ViewGroup?): View
    fun renderAdView(view: View)
    fun prepare(view: View)
    fun clear(view: View)
    fun destroy()
}
