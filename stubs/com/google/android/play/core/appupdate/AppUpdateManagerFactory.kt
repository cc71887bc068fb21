// Stands in for Play Core's AppUpdateManagerFactory (com.google.android.play:core): makes the
// in-app update manager of the app-store stand-in.
package com.google.android.play.core.appupdate

import android.content.Context

object AppUpdateManagerFactory {
    /**
     * context is ignored here.
     */
    @JvmStatic
    fun create(context: Context) = AppUpdateManager()
}
