/*
 * Lists the folders the user has added, kept in the default shared preferences as one
 * comma-separated string under "folder_history". When the activity is created, the fragment loads
 * that history into an adapter whose row clicks open GalleryActivity for the folder. It also sets
 * the add button to start ListFileActivity for a result with request code 1110. A returned folder
 * joins the history if it is new, the history is saved, and the gallery opens for that folder.
 */
package com.calvevia.smangapro.ui.filemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvevia.smangapro.ui.filemanager.gallery.GalleryActivity

import com.trithuc.supermangapro.R

import app.ui.base.BaseFragment
import app.ext.setOnDebouncedClick

import log.Logger

class LibraryFileFragment : BaseFragment() {

    /**
     * Keeps folders in insertion order; this list feeds both the adapter and the saved preference
     * string.
     */
    private val folderHistory = mutableListOf<String>()
    private lateinit var mLibFileAdapter: LibraryFileAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_file, container, false)
    }

    private fun initData() {
        // The stored text "a, b,,c" becomes [a, b, c] because each part is trimmed and empty parts
        // are dropped. An empty stored string gives an empty history.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("folder_history", "")?.let {
            folderHistory.clear()
            folderHistory.addAll(it.split(",").mapNotNull { item ->
                item.trim().takeIf { it.isNotEmpty() }
            })
        }

        Logger.verbose("mFolderHistory = $folderHistory")


        mLibFileAdapter = LibraryFileAdapter {
            startActivity(Intent(requireContext(), GalleryActivity::class.java).apply {
                putExtra("folder_path" , it)
            })
        }.also {
            it.updateFiles(folderHistory)
        }
        // Needs the fragment's view to exist already, which is why this runs from
        // onActivityCreated and not from onCreateView.
        view?.findViewById<RecyclerView>(R.id.rv_library_file)!!.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mLibFileAdapter
        }
    }

    private fun initUi() {
        view?.findViewById<View>(R.id.btn_add_folder)!!.setOnDebouncedClick {
            startActivityForResult(
                Intent(requireContext(), ListFileActivity::class.java),
                1110
            )
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.verbose("Fragment Result")
        // Only an OK result for request 1110 is handled here; a cancelled 1110 result or any other
        // request goes to the superclass.
        if(requestCode == 1110 && resultCode == Activity.RESULT_OK) {
            data?.also {
                // Reads "folder_path" first and falls back to "folder_selected".
                val folderPath = it.getStringExtra("folder_path") ?: it.getStringExtra("folder_selected")
                Logger.verbose("folder_path = $folderPath")
                // A folder already in the history is not added again, but the history is still
                // saved and the gallery still opens.
                val isExist = folderHistory.any { item -> item == folderPath }

                if(!isExist) {
                    folderHistory.add(folderPath ?: "")
                    mLibFileAdapter.updateFiles(folderHistory)
                }

                // The history is saved as the list's text without its surrounding brackets
                PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit().putString(
                        "folder_history",
                        folderHistory.toString().substring(1 until folderHistory.toString().length - 1)
                    )
                    .apply()

                // Opens the gallery for the returned folder whether or not it was new to the
                // history.
                startActivity(Intent(requireContext() , GalleryActivity::class.java).apply {
                    putExtra("folder_path" , folderPath)
                })

                return
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }
}
