/*
 * Returns a read-only list with one package name, built anew on each call.
 */
package app.utils

object Constant {

    /**
     * Package names of the app's older builds. One of them installed means data was on before.
     */
    fun listOldPackage(): List<String> {
        return listOf("com.example.supermangapro")
    }
}
