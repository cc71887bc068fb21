/*
 * Binds one HTManga to a list row: its title, an optional time line, a description from Info1 and
 * a thumbnail loaded by Glide. A null manga leaves the row unchanged.
 */
package obvelor.com.mangaauto.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(manga: HTManga?) {
        manga?.let {
            itemView.findViewById<TextView>(R.id.vTxtTitle).text = it.Title
            // The time view is set to GONE when Time is null or empty, so the row takes no space
            // for it.
            if (!it.Time.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.vTxtTime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.vTxtTime).text = it.Time
            } else {
                itemView.findViewById<TextView>(R.id.vTxtTime).visibility = View.GONE
            }
            // The description shows info1, and is emptied when info1 has no text.
            if (!it.Info1.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.vTxtDesc).text = it.Info1
            } else {
                // Rows are recycled, so without clearing the text a row could keep the previous
                // item's description.
                itemView.findViewById<TextView>(R.id.vTxtDesc).text = ""
            }

            // The image is center-cropped to fit the thumbnail, and the fetched source data is
            // cached on disk before decoding.
            val option = RequestOptions().transform(CenterCrop()).
                diskCacheStrategy(DiskCacheStrategy.DATA)

            Glide.with(itemView.context).load(it.ImageUrl)
                .apply(option)
                .into(itemView.findViewById<ImageView>(R.id.vImageThumb))
        }
    }

}
