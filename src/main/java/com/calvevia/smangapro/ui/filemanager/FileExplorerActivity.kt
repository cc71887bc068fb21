/*
 * Uses android.R.id.content as the container, so the activity inflates no layout of its own and
 * the fragment fills the window.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ext.replaceFragmentById

/**
 * The local reader (data off): hosts FileExplorerFragment, which asks this activity for the
 * storage permissions.
 */
class FileExplorerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            replaceFragmentById(FileExplorerFragment(), android.R.id.content)
        }
    }
}
