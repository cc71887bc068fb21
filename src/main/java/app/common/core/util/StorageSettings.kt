/*
 * One instance, built when the companion object loads, serves every caller, and isOtgEnabled
 * returns false on every device.
 */
package app.common.core.util

/**
 * Storage options of the folder picker (ListFileFragment). The "otg:/" root needs a USB-host
 * reader that this app has no part of, so it stays off.
 */
class StorageSettings private constructor() {

    fun isOtgEnabled(): Boolean = false

    companion object {
        private val instance = StorageSettings()

        @JvmStatic
        fun getInstance(): StorageSettings = instance
    }
}
