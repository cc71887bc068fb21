// Stands in for Firebase Auth's FirebaseUser: the signed-in local account. It has no e-mail
// address or photo, as an account that signed in without a provider has none.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String? = null,
    val photoUrl: Uri? = null
)
