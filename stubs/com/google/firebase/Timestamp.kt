// Stands in for Firebase's com.google.firebase.Timestamp: a point in time as seconds and nanoseconds.
package com.google.firebase

/**
 * Unlike Firebase, nanoseconds are not range-checked.
 */
class Timestamp(val seconds: Long, val nanoseconds: Int) {
    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(millis / 1000, (millis % 1000).toInt() * 1_000_000)
        }
    }
}
