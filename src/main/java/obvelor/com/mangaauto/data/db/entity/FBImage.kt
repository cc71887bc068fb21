/*
 * Data record holding an id, a chapter id and an image string, all defaulting to empty.
 */
package obvelor.com.mangaauto.data.db.entity

data class FBImage(
    var id: String = "",
    var idChapter: String = "",
    var image: String = ""
)
