/*
 * GalleryFragment is added to the window's content view on a first start only; a recreated
 * activity gets it back, arguments included, from the fragment manager.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ext.replaceFragmentById

/**
 * Shows the images of one folder: the "folder_path" extra goes on to GalleryFragment as its
 * argument.
 */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            replaceFragmentById(GalleryFragment().apply { arguments = intent.extras }, android.R.id.content)
        }
    }
}
