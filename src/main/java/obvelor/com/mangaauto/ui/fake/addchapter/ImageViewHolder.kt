/*
 * Binds one row by having Glide load the entry's image string, either a local URI or a download
 * URL, into the row's iv_image view.
 */
package obvelor.com.mangaauto.ui.fake.addchapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.trithuc.supermangapro.R

import obvelor.com.mangaauto.data.db.entity.FBImage

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(fbImage: FBImage) {
        Glide.with(itemView.context).load(fbImage.image).into(itemView.findViewById<ImageView>(R.id.iv_image))
    }
}
