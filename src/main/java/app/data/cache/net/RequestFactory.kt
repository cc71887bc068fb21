/*
 * Builds one request per call, a GET since no method is set; the given headers replace whatever
 * the builder held.
 */
package app.data.cache.net

import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.Request

class RequestFactory {
    /**
     * A GET of the url with the given headers; a null cache control leaves the client's default.
     */
    fun create(url: String, headers: Headers, cacheControl: CacheControl?): Request {
        val builder = Request.Builder().url(url).headers(headers)
        if (cacheControl != null) builder.cacheControl(cacheControl)
        return builder.build()
    }
}
