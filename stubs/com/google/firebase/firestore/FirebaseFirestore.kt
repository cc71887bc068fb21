// Stands in for Cloud Firestore's FirebaseFirestore: a small document store on the device. Each
// collection path holds documents (id -> fields as JSON), kept in files/firestore.json; objects
// go in and come out through Gson. Calls answer with completed play-services Tasks.
package com.google.firebase.firestore

import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

class FirebaseFirestore private constructor(app: FirebaseApp) {
    /**
     * Gson maps fields, private ones too, where Firestore uses public fields and getters.
     */
    internal val gson = Gson()
    private val file = File(app.applicationContext.filesDir, "firestore.json")
    private val root: JsonObject =
        if (file.exists()) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /**
     * Results keep stored order; Firestore sorts them by document id.
     */
    @Synchronized
    internal fun documents(collectionPath: String): List<QueryDocumentSnapshot> =
        root.getAsJsonObject(collectionPath)?.entrySet().orEmpty()
            .map { QueryDocumentSnapshot(it.key, it.value.asJsonObject, gson) }

    /** Writes the fields of [data] as document [id], or removes the document when [data] is null. */
    @Synchronized
    internal fun write(collectionPath: String, id: String, data: Any?) {
        val documents = root.getAsJsonObject(collectionPath) ?: JsonObject().also { root.add(collectionPath, it) }
        if (data == null) documents.remove(id) else documents.add(id, gson.toJsonTree(data))
        file.writeText(root.toString())
    }

    internal fun toJson(value: Any?): JsonElement = gson.toJsonTree(value)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.getInstance().get(FirebaseFirestore::class.java, ::FirebaseFirestore)
    }
}
