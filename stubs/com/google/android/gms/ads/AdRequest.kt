// Stands in for Google Mobile Ads' AdRequest: one ad request, and the error codes of a failed load.
package com.google.android.gms.ads

class AdRequest private constructor(val testDevices: Set<String>) {
    class Builder {
        private val testDevices = HashSet<String>()

        fun addTestDevice(deviceId: String) = apply { testDevices.add(deviceId) }

        fun build() = AdRequest(testDevices)
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
