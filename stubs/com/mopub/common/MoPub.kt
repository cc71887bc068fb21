// Stands in for the MoPub SDK's MoPub class (com.mopub:mopub-sdk 5.16): the SDK starts at once and
// tells its listener on the main thread; the ads it serves never fill.
package com.mopub.common

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object MoPub {
    @JvmStatic
    fun initializeSdk(context: Context, sdkConfiguration: SdkConfiguration, sdkInitializationListener: SdkInitializationListener?) {
        Handler(Looper.getMainLooper()).post { sdkInitializationListener?.onInitializationFinished() }
    }

    /** Nothing is kept per activity: no ad is ever shown. */
    @JvmStatic
    fun onDestroy(activity: Activity) {
    }
}
