// Stands in for Play Core's AppUpdateManager: in-app updates from an app store that has no update
// to offer, so no install ever starts and no install-state listener is ever told anything.
package com.google.android.play.core.appupdate

import com.google.android.play.core.install.InstallStateUpdatedListener

class AppUpdateManager internal constructor() {
    /**
     * Does nothing here; Play Core removes the listener.
     */
    fun unregisterListener(listener: InstallStateUpdatedListener) {
    }
}
