// Stands in for Firebase Auth's FirebaseAuth: one local account on the device, kept in
// SharedPreferences. FirebaseUI's sign-in (com.firebase.ui.auth.KickoffActivity) signs it in;
// signOut signs it out. The account keeps its uid from one sign-in to the next.
package com.google.firebase.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseAuth private constructor(app: FirebaseApp) {
    private val prefs: SharedPreferences =
        app.applicationContext.getSharedPreferences("firebase_auth_local", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() = if (!prefs.getBoolean(SIGNED_IN, false)) null
        else FirebaseUser(prefs.getString(UID, null)!!, prefs.getString(NAME, null))

    fun signOut() {
        prefs.edit().putBoolean(SIGNED_IN, false).apply()
    }

    internal fun signInLocalUser() {
        val uid = prefs.getString(UID, null) ?: UUID.randomUUID().toString().replace("-", "").substring(0, 28)
        prefs.edit().putString(UID, uid).putString(NAME, prefs.getString(NAME, "Local user"))
            .putBoolean(SIGNED_IN, true).apply()
    }

    companion object {
        private const val SIGNED_IN = "signed_in"
        private const val UID = "uid"
        private const val NAME = "display_name"

        @JvmStatic
        fun getInstance() = FirebaseApp.getInstance().get(FirebaseAuth::class.java, ::FirebaseAuth)
    }
}
