/*
 * Shows a manga's chapters in a RecyclerView and keeps a parallel Boolean array recording which
 * rows are selected in select mode. setChapters copies the list, optionally reverses it, flags the
 * chapter matching manga.ChapReading as being read and resizes the selection array, so manga must
 * be set before it is called. Taps either toggle selection and post to selectedCount or go to the
 * ChapterCallback listener, and payload binds redraw only the download or read state of a row.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.ext.setOnDebouncedClick
import app.ui.base.ViewTypes
import com.trithuc.supermangapro.R
import log.Logger
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapterlist.ChapterCallback
import obvelor.com.mangaauto.ui.main.chapterlist.holder.GenreViewHolder
import obvelor.com.mangaauto.utils.view.loader.LoadingViewHolder

class ChapterAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each index here lines up with the same index in selectedChapter.
     */
    private val chapters = mutableListOf<HTChap>()

    lateinit var manga: HTManga

    // Recycler view this adapter was last attached to
    lateinit var recyclerView: RecyclerView

    private var selectMode = false

    val selectedCount = MutableLiveData<Int>()

    /**
     * Sized to the chapter list by setChapters and setSelectMode; reading it before either call
     * throws.
     */
    private lateinit var selectedChapter: Array<Boolean>

    private var listener: ChapterCallback? = null

    override fun getItemViewType(position: Int): Int {
        return if (chapters[position] != null) ViewTypes.item else ViewTypes.loading
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ViewTypes.item) {
            val chapterViewHolder = holder as ChapterViewHolder
            val chapter = chapters[position]
            if (chapter != null) {
                chapterViewHolder.bindChapter(chapter, isSelectMode(), selectedChapter[position])
                // Worked example in select mode: with three rows, tapping row 1 turns [false,
                // false, false] into [false, true, false] and posts 1.
                holder.itemView.setOnDebouncedClick {
                    if (isSelectMode()) {
                        // Toggle the chapter and report +1 / -1 to the selection counter
                        selectedChapter[position] = selectedChapter[position].not()
                        selectedCount.value = if (selectedChapter[position]) 1 else -1
                        chapterViewHolder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = selectedChapter[position]
                    } else {
                        listener?.let { callback ->
                            chapters[position]?.let { chapter ->
                                callback.onChapterClick(chapter)
                            }
                        }
                    }
                }
                holder.itemView.findViewById<ConstraintLayout>(R.id.btn_delete_chapter).setOnDebouncedClick {
                    listener?.onChapterDelete(chapter)
                }
                holder.itemView.setOnLongClickListener {
                    onItemLongClick(it)
                }
            }
        }
    }

    private fun onItemLongClick(view: View): Boolean {
        listener?.onChapterLongClick()
        return true
    }

    /**
     * Item rows use child_view with ChapterViewHolder and loading rows use item_loading; any other
     * type gets item_chapter with GenreViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ViewTypes.item -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.child_view, parent, false)
                ChapterViewHolder(view)
            }
            ViewTypes.loading -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chapter, parent, false)
                GenreViewHolder(view)
            }
        }
    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads the base class falls back to the full bind above; otherwise only the
        // first payload is read, as a Bundle whose keys pick what to redraw.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val bundle = payloads[0] as Bundle
            for (key in bundle.keySet()) {
                Logger.verbose("key payloads = $key; position : $position")
                // An isDownloaded key refreshes the delete button and isRead or isReading refresh
                // the title color, each only for item rows.
                if (key == "isDownloaded" && getItemViewType(position) == ViewTypes.item) {
                    (holder as ChapterViewHolder).updateDownloaded(chapters[position])
                }
                if ((key == "isRead" || key == "isReading") && getItemViewType(position) == ViewTypes.item) {
                    (holder as ChapterViewHolder).updateReadStatus(chapters[position])
                }
            }
        }
    }

    /**
     * Collects the chapters whose flag is true, in current display order.
     */
    fun getSelectedChapters(): List<HTChap> {
        val list = mutableListOf<HTChap>()
        selectedChapter.forEachIndexed { index, selected ->
            if (selected) {
                list.add(chapters[index])
            }
        }
        return list
    }

    fun getListener(): ChapterCallback? = listener

    fun isSelectMode(): Boolean = selectMode

    /**
     * Sets every flag, redraws all rows, then posts the total count: the list size when selecting,
     * 0 when clearing.
     */
    fun selectAll(isSelected: Boolean) {
        for (index in selectedChapter.indices) {
            selectedChapter[index] = isSelected
        }
        notifyDataSetChanged()
        selectedCount.value = if (isSelected) selectedChapter.size else 0
    }

    /**
     * Entering or leaving select mode drops every earlier selection, since the array is rebuilt
     * all false at the current list size.
     */
    fun setSelectMode(mode: Boolean) {
        selectMode = mode
        selectedChapter = Array(chapters.size) {
            false
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = chapters.size

    /**
     * Works on a copy, so the caller's list keeps its order; the HTChap objects are shared, so the
     * isReading flag set below is visible to the caller too.
     */
    fun setChapters(listChapterClone: List<HTChap>, reverse: Boolean) {
        val chapters = mutableListOf<HTChap>().also {
            it.addAll(listChapterClone)
            if (reverse && it.isNotEmpty()) {
                it.reverse()
            }
        }
        // Mark the chapter the manga is currently being read at
        chapters.forEach { chap ->
            chap?.let {
                chap.isReading = it.Id == manga.ChapReading
            }
        }
        // Clears and notifies before adding so the view drops the old rows, then the new content
        // gets a selection array of the new length.
        this.chapters.clear()
        notifyDataSetChanged()
        this.chapters.addAll(chapters)
        selectedChapter = Array(this.chapters.size) {false}
        notifyItemInserted(0)
    }

    /**
     * Reverses the stored list in place, then passes a copy through setChapters without another
     * reverse, which recomputes isReading and clears the selection.
     */
    fun reverseChapters() {
        Logger.verbose("reverserChapterSort")
        val chapters = mutableListOf<HTChap>().also {
            this.chapters.reverse()
            it.addAll(this.chapters)
        }
        setChapters(
            chapters,
            false
        )
    }

    fun setListener(listener: ChapterCallback) {
        this.listener = listener
    }
}
