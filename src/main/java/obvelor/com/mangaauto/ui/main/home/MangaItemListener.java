/*
 * Receives a manga being selected, and a menu request that also carries a View.
 */
package obvelor.com.mangaauto.ui.main.home;

import android.view.View;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaItemListener {
    void onMangaSelected(HTManga mManga);
    void onMangaMenu(HTManga mManga, View view);
}
