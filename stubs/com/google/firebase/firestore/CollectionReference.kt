// Stands in for Cloud Firestore's CollectionReference: a collection of the document store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    fun document(documentPath: String) = DocumentReference(firestore, path, documentPath)

    /** Stores [data] as a new document with a generated 20-character id. */
    fun add(data: Any): Task<DocumentReference> {
        val document = document((1..20).map { ID_CHARS.random() }.joinToString(""))
        // Written to the file at once; Firestore's Task completes later, off the caller's thread.
        firestore.write(path, document.id, data)
        return Tasks.forResult(document)
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
