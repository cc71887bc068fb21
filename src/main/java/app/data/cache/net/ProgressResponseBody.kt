/*
 * Content type and length pass straight through from the wrapped body, while progress is counted
 * as data is pulled through source(), so it moves at the reader's pace.
 */
package app.data.cache.net

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener

/**
 * Wraps a body so that every read tells the listener the bytes read so far.
 */
class ProgressResponseBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
    /**
     * Built on the first source() call and kept, so every later call shares one buffer and one
     * running total.
     */
    private val bufferedSource: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // -1 marks the end of the body
                if (bytesRead != -1L) totalBytesRead += bytesRead
                // Sent on every read, the end included: a 1000-byte body read as 600, then 400,
                // then the end gives (600, 1000, false), (1000, 1000, false), (1000, 1000, true).
                listener.update(totalBytesRead, body.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = bufferedSource
}
