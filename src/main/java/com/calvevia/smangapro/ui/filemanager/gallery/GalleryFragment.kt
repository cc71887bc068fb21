/*
 * Builds a vertical image gallery for one folder. The path comes from the folder_path argument,
 * and the folder's image files are listed and sorted. Their paths are then handed to a
 * GalleryAdapter attached to rv_gallery. The adapter receives its images before it is set on the
 * RecyclerView.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import com.trithuc.supermangapro.R
import java.io.File

class GalleryFragment : BaseFragment() {

    private lateinit var galleryAdapter: GalleryAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        galleryAdapter = GalleryAdapter()

        val folder = arguments?.getString("folder_path")
        val listImages = listImageFiles(folder)

        // A missing argument or a folder that cannot be listed gives null, and the gallery then
        // stays empty.
        listImages?.let {
            galleryAdapter.setImages(it.map { it.path })
        }

        with(view!!.findViewById<RecyclerView>(R.id.rv_gallery)) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = galleryAdapter
        }
    }

    private fun listImageFiles(directory: String?): List<File>? {
        if (directory == null) {
            return null
        }
        val dir = File(directory)
        // listFiles returns null when the path is not a readable directory; sorted orders entries
        // by File's natural path comparison.
        val files = dir.listFiles()?.sorted() ?: return null
        val listImages = mutableListOf<File>()

        for (file in files) {
            if (file.isFile && isImageFile(file)) {
                listImages.add(file)
            }
        }

        timber.log.Timber.d("List Image = $listImages")
        return listImages
    }

    private fun isImageFile(file: File): Boolean {
        val fileName = file.name

        // The suffix test ignores case, so photo.JPG and scan.Png both count; only the name is
        // checked, not the file's contents.
        if (fileName.endsWith("png", true)
                || fileName.endsWith("jpg", true)
                || fileName.endsWith("jpeg", true)) {
            return true
        }
        return false
    }
}
