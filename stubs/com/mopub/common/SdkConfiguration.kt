// Stands in for the MoPub SDK's SdkConfiguration: the ad unit and options MoPub starts with.
package com.mopub.common

import com.mopub.common.logging.MoPubLog

class SdkConfiguration private constructor(val adUnitId: String, val logLevel: MoPubLog.LogLevel?, val legitimateInterestAllowed: Boolean) {
    class Builder(private val adUnitId: String) {
        private var logLevel: MoPubLog.LogLevel? = null
        private var legitimateInterestAllowed = false

        fun withLogLevel(logLevel: MoPubLog.LogLevel) = apply { this.logLevel = logLevel }

        fun withLegitimateInterestAllowed(allowed: Boolean) = apply { legitimateInterestAllowed = allowed }

        fun build() = SdkConfiguration(adUnitId, logLevel, legitimateInterestAllowed)
    }
}
