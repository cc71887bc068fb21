/*
 * Shows FBChapter items as rows of FbChapterViewHolder and passes the clicked chapter to one
 * registered listener. setChapters replaces the whole list with a copy of the given items and
 * redraws every row.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ext.setOnDebouncedClick
import com.trithuc.supermangapro.R
import obvelor.com.mangaauto.data.db.entity.FBChapter

class FbChapterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val chapters = ArrayList<FBChapter>()
    /**
     * setListener must run before any row is clicked, or reading this lateinit field throws.
     */
    private lateinit var listener: OnItemClickListener

    fun setChapters(list: List<FBChapter>) {
        chapters.clear()
        chapters.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = chapters.size

    /**
     * The cast holds because onCreateViewHolder only ever builds FbChapterViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FbChapterViewHolder).bind(chapters[position])
        holder.itemView.setOnDebouncedClick {
            listener.onItemClick(chapters[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fb_chapter_item, parent, false)
        return FbChapterViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClick(chapter: FBChapter)
    }
}
