/*
 * Pairs a display label with a url value and a mutable selected flag, and toString prints all
 * three.
 */
package obvelor.com.mangaauto.ui.main.search.filter

data class OrderFilter(
    val label: String,
    val url: String,
    var selected: Boolean = false
) {
    override fun toString(): String {
        return "OrderFilter(label=$label, url=$url, selected=$selected)"
    }
}
