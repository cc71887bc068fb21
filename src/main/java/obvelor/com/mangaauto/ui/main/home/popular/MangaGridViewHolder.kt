/*
 * Fills one grid cell with a manga's title and cover image. Glide loads the cover center-cropped
 * and keeps the fetched data in its disk cache.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_manga_grid.view.*
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaGridViewHolder(view: View):RecyclerView.ViewHolder(view){
    fun bind(item: HTManga?){
        // A null item leaves the views exactly as they were.
        item?.apply {
            itemView.txt_title.text = Title
            // DATA caches the raw downloaded image rather than the cropped result.
            val options = RequestOptions().transform(CenterCrop()).diskCacheStrategy(
                DiskCacheStrategy.DATA
            )
            Glide.with(itemView.context).load(item.ImageUrl).apply(options).into(itemView.img)
        }
    }
}
