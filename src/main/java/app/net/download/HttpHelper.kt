/*
 * Fetches text over HTTP with OkHttp in two ways: fetchText blocks the calling thread and returns
 * the body, while download enqueues the call and reports through callbacks. Both build a fresh
 * client with 20-second connect and write timeouts and a 30-second read timeout. Both flatten the
 * body by joining its lines with no separator. A successful download is also written through
 * saveText to data/config.json under the app's files directory, after onComplete has run.
 */
package app.net.download

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink
import timber.log.Timber

object HttpHelper {

    @Throws(IOException::class)
    fun fetchText(url: String): String {
        val client = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        val request = Request.Builder()
                .addHeader("User-Agent","Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.138 Safari/537.36")
                .url(url)
                .build()

        // execute() blocks until the response arrives, so this cannot run on Android's main
        // thread, and a network failure surfaces as an IOException rather than as an empty result.
        val response = client.newCall(request).execute()
        val responseBody = response.body
        val result = StringBuilder()

        if (response.isSuccessful) {
            Timber.d("Download success")
            val inputStream = responseBody?.byteStream()

            // Line breaks are dropped, so a body of "a\nb" comes back as "ab"; the first readLine
            // falls back to "" so an empty body yields an empty string.
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            result.append(bufferedReader.readLine() ?: "")
            var line = bufferedReader.readLine()
            while (line != null) {
                result.append(line)
                line = bufferedReader.readLine()
            }

            response.body?.close()
        } else {
            response.close()
        }

        // Returns an empty string when the response is not successful.
        return result.toString()
    }

    /**
     * onComplete and onFail are called from OkHttp's callback thread, not the caller's thread, so
     * a caller that touches views has to switch threads itself.
     */
    fun download(url: String, context: Context, onComplete: (String) -> Unit, onFail: () -> Unit) {
        val client = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        val request = Request.Builder()
                .url(url)
                .build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.d("Download fail")
                onFail()
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body

                if (response.isSuccessful) {
                    Timber.d("Download success")
                    val inputStream = responseBody?.byteStream()

                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val sBuilder = StringBuilder()
                    sBuilder.append(bufferedReader.readLine() ?: "")
                    var line = bufferedReader.readLine()

                    while (line != null) {
                        sBuilder.append(line)
                        line = bufferedReader.readLine()
                    }

                    Timber.d(sBuilder.toString())
                    response.body?.close()

                    // onComplete runs before the copy is written, so a caller that reads
                    // config.json inside it may find the previous file or no file at all.
                    onComplete.invoke(sBuilder.toString())

                    // Keep a copy of the downloaded text as data/config.json in the app's files dir
                    val dataDirectory = File("${context.filesDir.absolutePath}/data")
                    if (!dataDirectory.exists()) {
                        dataDirectory.mkdir()
                    }

                    val configFile = File(dataDirectory, "config.json")
                    Timber.d(configFile.absolutePath)
                    saveText(sBuilder.toString(), configFile)
                } else {
                    Timber.d("Download fail")
                    response.close()
                    onFail.invoke()
                }
            }
        })
    }

    /**
     * Replaces the file's contents with the UTF-8 text; any failure is only printed, so callers
     * get no signal that the write failed.
     */
    fun saveText(text: String, file: File) {
        try {
            val sink = file.sink(append = false)
            val bufferedSink = sink.buffer()
            bufferedSink.writeUtf8(text)
            bufferedSink.close()
            sink.close()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
