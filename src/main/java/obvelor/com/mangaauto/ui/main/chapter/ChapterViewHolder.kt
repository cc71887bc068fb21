/*
 * Binds one chapter row: title and time text, a title color for its read state, a delete button
 * shown only for downloaded chapters and a checkbox shown only in select mode. bindChapter does
 * the full bind, while updateDownloaded and updateReadStatus each redraw one part for partial
 * payload updates and skip a null chapter.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.HTChap

class ChapterViewHolder(view: View): RecyclerView.ViewHolder(view){

    fun bindChapter(chapter: HTChap, isSelectMode: Boolean, isChecked: Boolean) {
        itemView.findViewById<TextView>(R.id.chapterTitle).text = chapter.Title
        itemView.findViewById<TextView>(R.id.chapterTime).text = chapter.Time
        // isReading is checked first, so a chapter that is both being read and read takes the
        // accent color; with neither flag the title is white.
        when {
            chapter.isReading -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                ContextCompat.getColor(itemView.context,
                    R.color.colorAccent
                )
            )
            chapter.isRead -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                ContextCompat.getColor(itemView.context,
                    R.color.read_chapter
                )
            )
            else -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                ContextCompat.getColor(itemView.context,
                    R.color.white
                )
            )
        }
        // GONE rather than INVISIBLE removes the button's space from the row layout.
        if (chapter.isDownloaded) {
            itemView.findViewById<ConstraintLayout>(R.id.btn_delete_chapter).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.btn_delete_chapter).visibility = View.GONE
        }
        // Outside select mode only visibility changes, so the checkbox keeps its old checked state
        // until the row is bound in select mode again.
        if (isSelectMode) {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
            itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = isChecked
        } else {
            itemView.findViewById<CheckBox>(R.id.checkbox).visibility = View.GONE
        }
    }


    fun updateDownloaded(chap: HTChap?) {
        chap?.let {
            if (it.isDownloaded) {
                itemView.findViewById<ConstraintLayout>(R.id.btn_delete_chapter).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.btn_delete_chapter).visibility = View.GONE
            }
        }
    }


    fun updateReadStatus(chapter: HTChap?) {
        chapter?.let {
            // Same color order as bindChapter, so a partial refresh matches a full bind.
            when {
                it.isReading -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                    ContextCompat.getColor(itemView.context,
                        R.color.colorAccent
                    )
                )
                it.isRead -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                    ContextCompat.getColor(itemView.context,
                        R.color.read_chapter
                    )
                )
                else -> itemView.findViewById<TextView>(R.id.chapterTitle).setTextColor(
                    ContextCompat.getColor(itemView.context,
                        R.color.white
                    )
                )
            }
        }
    }
}
