/*
 * A single abstract method, so Kotlin callers may pass a lambda for it.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

/**
 * Told of a page's download progress, in percent.
 */
public interface PageProgressCallback {
    void onProgress(int progress);
}
