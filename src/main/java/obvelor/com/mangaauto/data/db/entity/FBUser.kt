/*
 * Data record of a user's id, name and photo string, all defaulting to empty.
 */
package obvelor.com.mangaauto.data.db.entity

data class FBUser(
    var userId: String = "",
    var userName: String = "",
    var userPhoto: String = ""
)
