package app.util

/**
 * Holds a page of results (a list of any type) together with the next page's URL, null on the last page.
 */
class MangaResponse{
    val arr: Any
    val nextPageUrl: String?

    constructor(arr: Any, nextPageUrl: String?) {
        this.arr = arr
        this.nextPageUrl = nextPageUrl
    }

}
