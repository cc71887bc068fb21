/*
 * Genre entry that passes its title and url to HTBaseModel setters on construction.
 */
package obvelor.com.mangaauto.data.db.entity

class HTGenre(title: String, url: String, var mangaCount: String = "") : HTBaseModel() {
    init {
        setTitle(title)
        setUrl(url)
    }
}
