/*
 * Compares two snapshots of a nullable manga list for DiffUtil, which uses these answers to work
 * out the insertions, removals and changes between them. Items match by Id and contents match by
 * equals.
 */
package obvelor.com.mangaauto.ui.main.detail.manga

import androidx.recyclerview.widget.DiffUtil

import obvelor.com.mangaauto.data.db.entity.HTManga

/**
 * Custom Diff Callback
 */
class MangaDiffCallback : DiffUtil.Callback {
    private val oldMangas: List<HTManga?>
    private val newMangas: List<HTManga?>

    constructor(oldMangas: List<HTManga?>, newMangas: List<HTManga?>) : super() {
        this.oldMangas = oldMangas
        this.newMangas = newMangas
    }

    override
    fun getOldListSize(): Int = oldMangas.size

    override
    fun getNewListSize(): Int = newMangas.size

    override
    fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two nulls count as equal contents. A non-null old item is compared with equals, which
        // returns false against a null new item.
        return if (oldMangas[oldItemPosition] == null) {
            newMangas[newItemPosition] == null
        } else {
            oldMangas[oldItemPosition]!! == newMangas[newItemPosition]
        }

    }

    override
    fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A null on either side never matches. For example, with old [A(Id 1), null] and new
        // [A'(Id 1), null], position 0 stays the same item and equals then checks it for changes,
        // while the null at position 1 becomes a removal plus an insertion.
        return if (oldMangas[oldItemPosition] != null && newMangas[newItemPosition] != null) {
            oldMangas[oldItemPosition]!!.Id == newMangas[newItemPosition]!!.Id
        } else {
            false
        }
    }
}
