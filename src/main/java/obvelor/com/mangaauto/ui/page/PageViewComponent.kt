/*
 * Pairs a pager cell type, 1 by default, with a nullable page image.
 */
package obvelor.com.mangaauto.ui.page

import obvelor.com.mangaauto.data.db.entity.HTImage

data class PageViewComponent(
    val cellType: Int = 1,
    val image: HTImage?
)
