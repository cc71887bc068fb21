// Stands in for Firebase Storage's FirebaseStorage: files kept under the app's files/storage
// folder, each reached through a StorageReference path.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(private val app: FirebaseApp) {
    val reference: StorageReference
        get() = StorageReference(app.applicationContext, File(app.applicationContext.filesDir, "storage"))

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.getInstance().get(FirebaseStorage::class.java, ::FirebaseStorage)
    }
}
