/*
 * The client is built once, when the provider is constructed; its cache lives in network_cache
 * under the app's cache folder, capped at 10 × 1024 × 1024 = 10,485,760 bytes.
 */
package app.data.cache.net

import android.content.Context
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The shared client for page images, with a small HTTP cache in the app's cache folder.
 */
class HttpClientProvider(context: Context) {
    @JvmField
    val client: OkHttpClient = OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "network_cache"), 10L * 1024 * 1024))
            .build()
}
