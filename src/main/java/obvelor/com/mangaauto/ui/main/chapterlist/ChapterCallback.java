package obvelor.com.mangaauto.ui.main.chapterlist;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Receives chapter row actions: a tap on a row, a tap on its delete button, or a long press.
 */
public interface ChapterCallback {
    void onChapterDelete(HTChap chapter);
    void onChapterClick(HTChap chapter);
    void onChapterLongClick();
}
