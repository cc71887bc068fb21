// Stands in for Cloud Firestore's DocumentReference: one document of the document store, and the
// parent of its sub-collections.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    fun collection(collectionPath: String) = CollectionReference(firestore, "${this.collectionPath}/$id/$collectionPath")

    /**
     * The file is written at once and the Task comes back complete, unlike Firestore's.
     */
    fun set(data: Any): Task<Void> {
        firestore.write(collectionPath, id, data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        firestore.write(collectionPath, id, null)
        return Tasks.forResult(null)
    }
}
