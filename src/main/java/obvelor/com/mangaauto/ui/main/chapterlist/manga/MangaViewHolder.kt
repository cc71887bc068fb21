/*
 * bind looks up its views by id on every call and fills them from the manga, with Glide loading
 * the cover.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.manga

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

/**
 * A manga as a linear row (item_manga_linear): cover, title, rating and two lines of information.
 */
class MangaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * A null manga leaves the row unchanged. Empty fields are cleared, so a recycled row shows
     * nothing of the manga it held before.
     */
    fun bind(manga: HTManga?) {
        manga ?: return
        itemView.findViewById<TextView>(R.id.tv_title).text = manga.Title
        // A rate of 0.0 or below shows an empty rating, so 4.5 shows "4.5" and 0.0 shows nothing.
        itemView.findViewById<TextView>(R.id.tv_rating).text = if (manga.Rate > 0.0) manga.Rate.toString() else ""
        itemView.findViewById<TextView>(R.id.tv_info_1).text = manga.Info1 ?: ""
        itemView.findViewById<TextView>(R.id.tv_info_2).text = manga.Info2 ?: ""
        val options = RequestOptions().transform(CenterCrop()).diskCacheStrategy(DiskCacheStrategy.DATA)
        // Glide ties the load to the ImageView, so a recycled row's new load replaces the old one;
        // DiskCacheStrategy.DATA keeps the downloaded bytes on disk, not the cropped result.
        Glide.with(itemView.context).load(manga.ImageUrl).apply(options)
            .into(itemView.findViewById<ImageView>(R.id.iv_thumb))
    }
}
