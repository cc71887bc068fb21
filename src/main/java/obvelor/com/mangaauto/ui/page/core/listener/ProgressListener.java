/*
 * ProgressResponseBody calls it on every read, with done true on the read that reaches the end.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

/**
 * Told of the bytes read so far while a response body is downloaded.
 */
public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
