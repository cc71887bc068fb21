// Stands in for Firebase's FirebaseApp (com.google.firebase:firebase-common): holds the application
// context that the Auth, Firestore and Storage stand-ins keep their data under.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    private val components = HashMap<Class<*>, Any>()

    /** The app's one instance of a Firebase service, made on first use. */
    @Synchronized
    internal fun <T : Any> get(type: Class<T>, create: (FirebaseApp) -> T): T = type.cast(components.getOrPut(type) { create(this) })!!

    companion object {
        private var default: FirebaseApp? = null

        /** A new application (a new process, or a new Robolectric test) replaces the old one. */
        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context): FirebaseApp {
            val app = default
            // A default app with another application context is replaced here; Firebase instead
            // returns the default it already has.
            if (app != null && app.applicationContext === context.applicationContext) return app
            return FirebaseApp(context.applicationContext).also { default = it }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = default ?: throw IllegalStateException(
            "Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.")
    }
}
