/*
 * Binds one genre row, writing the genre's title and manga count into the row's two text views.
 */
package obvelor.com.mangaauto.ui.main.chapterlist.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTGenre

class GenreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(genre: HTGenre?) {
        // Null marks a loading row, which has neither text view, so binding is skipped.
        genre ?: return

        itemView.findViewById<TextView>(R.id.textGenre).text = genre.title
        itemView.findViewById<TextView>(R.id.textCount).text = genre.mangaCount
    }
}
