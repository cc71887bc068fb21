// Stands in for Firebase Storage's StorageMetadata: the content type given with an upload.
package com.google.firebase.storage

class StorageMetadata private constructor(val contentType: String?) {
    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?) = apply { this.contentType = contentType }

        fun build() = StorageMetadata(contentType)
    }
}
