/*
 * Holds one chapter row and writes the chapter's title into its text view, looking that view up
 * again on every bind.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class FbChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(chapter: FBChapter) {
        itemView.findViewById<TextView>(R.id.txt_title).text = chapter.title
    }
}
