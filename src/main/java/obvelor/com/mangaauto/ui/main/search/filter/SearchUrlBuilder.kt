/*
 * Builds a search URL from up to five optional parameters that are set as mutable properties
 * before buildUrl is called. Each non-blank value becomes a key=value pair, appended in a fixed
 * order after the configured base URL's /search? path.
 */
package obvelor.com.mangaauto.ui.main.search.filter

import obvelor.com.mangaauto.data.db.entity.Config

class SearchUrlBuilder {
    var query: String? = null
    var artist: String? = null
    var status: String? = null
    var orderBy: String? = null
    var genres: String? = null
    fun buildUrl(): String {
        val url = "${Config.getInstance().BaseUrl}/search?"
        val sb = StringBuilder()
        if (!query.isNullOrBlank())
            sb.append("q=$query")
        if (!artist.isNullOrBlank()) {
            // An & goes only before a pair that follows an earlier one; with only artist a and
            // status s set, the result ends in autart=a&status=s.
            if (sb.isNotEmpty())
                sb.append("&")
            sb.append("autart=$artist")
        }
        if (!genres.isNullOrBlank()) {
            if (sb.isNotEmpty())
                sb.append("&")
            sb.append("genres=$genres")
        }
        if (!status.isNullOrBlank()) {
            if (sb.isNotEmpty())
                sb.append("&")
            sb.append("status=$status")
        }
        if (!orderBy.isNullOrBlank()) {
            if (sb.isNotEmpty())
                sb.append("&")
            sb.append("orderby=$orderBy")
        }
        // With nothing set, the result ends in a bare question mark.
        return url + sb.toString()
    }
}
