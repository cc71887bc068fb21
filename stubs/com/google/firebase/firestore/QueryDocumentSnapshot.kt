// Stands in for Cloud Firestore's QueryDocumentSnapshot: one found document, read as a field map
// or, through Gson, as an object of the app's model classes.
package com.google.firebase.firestore

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class QueryDocumentSnapshot internal constructor(val id: String, internal val fields: JsonObject, private val gson: Gson) {
    /**
     * Numbers come back as Double; Firestore gives whole numbers as Long.
     */
    val data: Map<String, Any?>
        get() = gson.fromJson(fields, object : TypeToken<Map<String, Any?>>() {}.type)

    fun <T> toObject(valueType: Class<T>): T = gson.fromJson(fields, valueType)
}
