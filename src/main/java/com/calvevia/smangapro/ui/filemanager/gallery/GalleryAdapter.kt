/*
 * Shows a list of image paths in a RecyclerView, each loaded by Glide into the g_idphoto view of
 * an item_gallery row. setImages replaces the backing list, and getItemCount and binding both read
 * from that same list.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.trithuc.supermangapro.R

class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val images = mutableListOf<String>()

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            holder.bind(images[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false))
    }

    /**
     * Clears the list before adding, so repeated calls replace the images rather than append to
     * them; an empty list leaves no rows.
     */
    fun setImages(listImage: List<String>) {
        this.images.clear()
        this.images.addAll(listImage)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(image: String) {
            Glide.with(itemView.context)
                    .load(image)
                    .into(itemView.findViewById<ImageView>(R.id.g_idphoto))
        }
    }
}
