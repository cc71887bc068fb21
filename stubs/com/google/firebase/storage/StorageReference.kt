// Stands in for Firebase Storage's StorageReference: a path in the local storage folder. putFile
// copies the bytes there; downloadUrl answers the file's Uri once it exists.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageReference internal constructor(private val context: Context, private val file: File) {

    fun child(pathString: String) = StorageReference(context, File(file, pathString))

    /**
     * Copies at once on the calling thread; metadata is ignored.
     */
    fun putFile(uri: Uri, metadata: StorageMetadata): UploadTask = UploadTask(try {
        file.parentFile!!.mkdirs()
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        Tasks.forResult(UploadTask.TaskSnapshot())
    } catch (e: Exception) {
        Tasks.forException(e)
    })

    /**
     * A file Uri here, not Firebase's https URL.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $file"))
}
