// Stands in for Android-Image-Cropper's CropImageView: only its option enums, as the stand-in
// CropImageActivity crops without a view of its own.
package com.theartofdev.edmodo.cropper

class CropImageView private constructor() {
    /**
     * Each enum here has a single value, while the library's enums also have others, such as
     * ON_TOUCH, OVAL and NONE.
     */
    enum class Guidelines { ON }

    enum class CropShape { RECTANGLE }

    /** SAMPLING: the image is only sampled down while loading, to between once and twice the size asked. */
    enum class RequestSizeOptions { SAMPLING }
}
