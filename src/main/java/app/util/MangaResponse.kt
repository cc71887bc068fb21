/*
 * Both fields are set once in the constructor; items is typed Any, so readers cast it themselves.
 */
package app.util

/**
 * Holds a page of results (a list of any type) together with the next page's URL, null on the last page.
 */
class MangaResponse{
    val items: Any
    val nextPageUrl: String?

    constructor(items: Any, nextPageUrl: String?) {
        this.items = items
        this.nextPageUrl = nextPageUrl
    }

}
