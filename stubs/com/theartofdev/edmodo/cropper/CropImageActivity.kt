// Stands in for Android-Image-Cropper's CropImageActivity: picks an image (ACTION_GET_CONTENT,
// image/*) unless CropImage.activity(uri) gave one, cuts the largest centred part of it with the
// aspect ratio asked, samples it down while decoding towards the size asked (SAMPLING), writes it
// as a JPEG to the cache folder and finishes with its Uri (RESULT_OK), or with the error
// (CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val source = intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE)
        // With no source, this stub opens only a content picker for images. The library's activity
        // instead offers a chooser that also lists camera apps.
        if (source != null) crop(source)
        else startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = data?.data
        if (resultCode == RESULT_OK && picked != null) {
            crop(picked)
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun crop(source: Uri) {
        try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(source, bounds)
            var cropWidth = bounds.outWidth
            var cropHeight = bounds.outHeight
            val aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0)
            val aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0)
            if (aspectX > 0 && aspectY > 0) {
                if (cropWidth * aspectY > cropHeight * aspectX) cropWidth = cropHeight * aspectX / aspectY
                else cropHeight = cropWidth * aspectY / aspectX
            }
            val requestedWidth = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0)
            val requestedHeight = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0)
            var sampleSize = 1
            if (requestedWidth > 0 && requestedHeight > 0) {
                while (cropWidth / (sampleSize * 2) >= requestedWidth && cropHeight / (sampleSize * 2) >= requestedHeight) sampleSize *= 2
            }
            val bitmap = decode(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IOException("Not an image: $source")
            val width = minOf(cropWidth / sampleSize, bitmap.width)
            val height = minOf(cropHeight / sampleSize, bitmap.height)
            val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
            val file = File.createTempFile("cropped", ".jpg", cacheDir)
            file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, result(Uri.fromFile(file), null))
        } catch (e: Exception) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result(null, e))
        }
        finish()
    }

    private fun decode(source: Uri, options: BitmapFactory.Options): Bitmap? =
        (contentResolver.openInputStream(source) ?: throw FileNotFoundException(source.toString()))
            .use { BitmapFactory.decodeStream(it, null, options) }

    private fun result(uri: Uri?, error: Exception?) =
        Intent().putExtra(CropImage.EXTRA_RESULT, CropImage.ActivityResult(uri, error))
}
