// Stands in for FirebaseUI Auth's KickoffActivity, the screen its sign-in intent opens: it signs in
// the device's local account (FirebaseAuth stand-in) with the first provider offered and finishes
// with RESULT_OK and the IdpResponse extras.
package com.firebase.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth

class KickoffActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first provider is used and no screen appears; the library shows a picker when
        // several providers are offered.
        val provider = intent.getStringArrayListExtra(EXTRA_PROVIDERS)?.firstOrNull()
        if (provider == null) {
            setResult(RESULT_CANCELED)
        } else {
            FirebaseAuth.getInstance().signInLocalUser()
            setResult(RESULT_OK, Intent().putExtra(IdpResponse.EXTRA_PROVIDER, provider))
        }
        finish()
    }

    companion object {
        internal const val EXTRA_PROVIDERS = "extra_providers"
    }
}
