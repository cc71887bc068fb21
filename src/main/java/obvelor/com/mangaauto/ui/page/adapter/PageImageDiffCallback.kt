/*
 * Tells DiffUtil how two HTImage lists differ for PageAdapter.updatePages. A row counts as the
 * same page when both images share a Url, and its contents are unchanged when the two images are
 * equal.
 */
package obvelor.com.mangaauto.ui.page.adapter

import androidx.recyclerview.widget.DiffUtil

import obvelor.com.mangaauto.data.db.entity.HTImage

class PageImageDiffCallback(private val oldPageImages: List<HTImage>, private val newPageImages: List<HTImage>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newPageImages.size
    }

    override fun getOldListSize(): Int {
        return oldPageImages.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (oldPageImages[oldItemPosition] == null){
            newPageImages[newItemPosition] == null
        }else{
            oldPageImages[oldItemPosition] == newPageImages[newItemPosition]
        }
    }

    /**
     * A null on either side never matches, so DiffUtil reports it as a removal plus an insertion
     * rather than a move or change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (oldPageImages[oldItemPosition] == null || newPageImages[newItemPosition] == null){
            return false
        }
        val oldImageUrl = oldPageImages[oldItemPosition].Url
        val newImageUrl = newPageImages[newItemPosition].Url
        return oldImageUrl == newImageUrl
    }
}
