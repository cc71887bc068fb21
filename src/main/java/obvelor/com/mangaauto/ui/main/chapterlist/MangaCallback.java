/*
 * Receives a tap on a manga, passing the chosen HTManga.
 */
package obvelor.com.mangaauto.ui.main.chapterlist;

import obvelor.com.mangaauto.data.db.entity.HTManga;

public interface MangaCallback {
    void onMangaClick(HTManga mManga);
}
