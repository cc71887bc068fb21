/*
 * Converts between an ordered string map and a form-encoded query string using UTF-8, keeping keys
 * in insertion order in both directions.
 */
package obvelor.com.mangaauto.data.db.util

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class UrlCodec {

    /**
     * Example: {"a b" to "1&2", "c" to ""} gives "a+b=1%262&c=", since URLEncoder turns spaces
     * into "+" and "&" into "%26".
     */
    fun toQueryString(map: LinkedHashMap<String, String>): String {
        val builder = StringBuilder()
        for (key in map.keys) {
            if (builder.isNotEmpty())
                builder.append("&")
            val value = map[key]
            var v: String
            try {
                builder.append(if (key != null) URLEncoder.encode(key, "UTF-8") else "")
                builder.append("=")
                v = if (value == null) {
                    ""
                } else {
                    URLEncoder.encode(value, "UTF-8")
                }
                builder.append(v)
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }

        }
        return builder.toString()
    }


    fun parseQueryString(input: String): LinkedHashMap<String, String> {
        val result = LinkedHashMap<String, String>()
        // Trailing empty pieces are dropped, so "a=1&" yields just the pair a=1.
        val pairs = input.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (pair in pairs) {
            // For "a=" the split leaves only "a", giving an empty value; for "a=b=c" only "b"
            // becomes the value.
            val parts = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Empty segments such as the one in "a=1&&b=2" carry no name
            if (parts.isEmpty())
                continue
            try {
                val key = URLDecoder.decode(parts[0], "UTF-8")
                val value = if (parts.size > 1) URLDecoder.decode(parts[1], "UTF-8") else ""
                // A repeated name keeps the value from its last occurrence.
                result[key] = value
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException("This method requires UTF-8 encoding support", e)
            }

        }
        return result
    }
}
