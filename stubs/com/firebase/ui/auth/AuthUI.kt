// Stands in for FirebaseUI Auth's AuthUI: the sign-in intent opens KickoffActivity, which signs in
// the local account of the FirebaseAuth stand-in; signOut signs it out.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        // The task is already complete in this stub. The library's signOut also signs out of the
        // identity providers and completes its task later.
        return Tasks.forResult(null)
    }

    class SignInIntentBuilder internal constructor() {
        private var providers = ArrayList<String>()

        fun setAvailableProviders(idpConfigs: List<IdpConfig>) = apply {
            providers = idpConfigs.mapTo(ArrayList()) { it.providerId }
        }

        // KickoffActivity shows no screen, so the logo, theme and policy links have nowhere to go.
        fun setLogo(logo: Int) = this
        fun setTheme(theme: Int) = this
        fun setTosAndPrivacyPolicyUrls(tosUrl: String, privacyPolicyUrl: String) = this

        fun build(): Intent = Intent(FirebaseApp.getInstance().applicationContext, KickoffActivity::class.java)
            .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providers)
    }

    class IdpConfig private constructor(val providerId: String) {
        class EmailBuilder { fun build() = IdpConfig("password") }
        class PhoneBuilder { fun build() = IdpConfig("phone") }
        class FacebookBuilder { fun build() = IdpConfig("facebook.com") }
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance() = instance
    }
}
