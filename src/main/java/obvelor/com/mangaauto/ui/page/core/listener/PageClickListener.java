/*
 * Implementations receive the HTImage whose load failed and start it again.
 */
package obvelor.com.mangaauto.ui.page.core.listener;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Asked to load a failed page again.
 */
public interface PageClickListener {
    void onReloadPage(HTImage page);
}
