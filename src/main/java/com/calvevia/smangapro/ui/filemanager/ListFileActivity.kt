/*
 * The fragment is added only on a first start; after recreation the fragment manager restores it
 * with its arguments, so the extras are not read again.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ext.replaceFragmentById

/**
 * The folder picker: hosts ListFileFragment in android.R.id.content, where the fragment pushes
 * deeper levels. The intent extras ("SelectMode", "Path") become the fragment's arguments; the
 * fragment sets the result and finishes this activity. Back pops one level.
 */
class ListFileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The extras bundle is handed over whole; without extras the arguments are null.
            replaceFragmentById(ListFileFragment().apply { arguments = intent.extras }, android.R.id.content)
        }
    }
}
