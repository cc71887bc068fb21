// Stands in for Cloud Firestore's QuerySnapshot: the documents a query found.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()

    fun size() = documents.size
}
