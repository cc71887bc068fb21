package obvelor.com.mangaauto.ui.main.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_library_manga.view.*
import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Fills a row from an HTManga; a null manga leaves the recycled view untouched. Rate 4.5 shows
     * "4.5", while any negative rate shows an empty label. Null or empty Info1 and Info2 are
     * written as empty strings, so a recycled row never keeps a previous manga's text. Glide
     * centre-crops the thumbnail and caches only the original downloaded data on disk, not the
     * cropped result. Modes 1 and 3 show the more icon and hide the checkbox, mode 2 does the
     * opposite, and any other mode leaves both visibilities unchanged.
     */
    fun bind(
        manga: HTManga?,
        mode: Int
    ) {
        if (manga != null) {
            itemView.tv_title.text = manga.Title
            if (manga.Rate >= 0.0) {
                itemView.tv_rating.text = manga.Rate.toString() + ""
            } else {
                itemView.tv_rating.text = ""
            }
            if (!manga.Info1.isNullOrEmpty()) {
                itemView.tv_info_1.text = manga.Info1
            } else {
                itemView.tv_info_1.text = ""
            }

            if (!manga.Info2.isNullOrEmpty()) {
                itemView.tv_info_2.text = manga.Info2
            } else {
                itemView.tv_info_2.text = ""
            }

            val options = RequestOptions()
                .transform(CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            Glide.with(itemView.context)
                .load(manga.ImageUrl)
                .apply(options)
                .into(itemView.iv_thumb)


            // Mode 2 shows a checked box instead of the more menu
            when (mode) {
                1, 3 -> {
                    itemView.iv_more.visibility = View.VISIBLE
                    itemView.cb_edit.visibility = View.GONE
                }
                2 -> {
                    itemView.iv_more.visibility = View.GONE
                    itemView.cb_edit.visibility = View.VISIBLE
                    itemView.cb_edit.isChecked = true
                }
            }
        }

    }
}
