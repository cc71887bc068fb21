// Stands in for FirebaseUI Auth's IdpResponse: which provider KickoffActivity signed in with.
package com.firebase.ui.auth

import android.content.Intent

/**
 * Holds only the provider in this stub; the library's IdpResponse also carries the email, phone
 * number and tokens.
 */
class IdpResponse internal constructor(val providerType: String) {
    companion object {
        internal const val EXTRA_PROVIDER = "extra_idp_provider"

        @JvmStatic
        fun fromResultIntent(resultIntent: Intent?): IdpResponse? =
            resultIntent?.getStringExtra(EXTRA_PROVIDER)?.let { IdpResponse(it) }
    }
}
