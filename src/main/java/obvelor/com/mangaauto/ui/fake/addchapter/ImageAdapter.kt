/*
 * Shows a list of FBImage entries, each one in an item_image row that ImageViewHolder binds.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.trithuc.supermangapro.R

import obvelor.com.mangaauto.data.db.entity.FBImage

class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val images = mutableListOf<FBImage>()
    /**
     * Copies the given list's entries instead of keeping the caller's list, so later changes by
     * the caller show only on the next call; notifyDataSetChanged redraws every row.
     */
    fun replaceImages(list: MutableList<FBImage>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = images.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImageViewHolder).bind(images[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))
    }
}
