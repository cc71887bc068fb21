// Stands in for Cloud Firestore's Query: the documents of a collection whose fields equal the
// given values.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonElement
import com.google.gson.JsonNull

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val equalities: List<Pair<String, JsonElement>> = emptyList()
) {
    fun whereEqualTo(field: String, value: Any?) = Query(firestore, path, equalities + (field to firestore.toJson(value)))

    /**
     * A missing field equals null here; Firestore never matches documents lacking the field.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.documents(path).filter { document ->
        equalities.all { (field, value) -> (document.fields.get(field) ?: JsonNull.INSTANCE) == value }
    }))
}
