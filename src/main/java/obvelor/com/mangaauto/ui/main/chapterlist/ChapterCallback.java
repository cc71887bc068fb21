package obvelor.com.mangaauto.ui.main.chapterlist;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Receives chapter actions: open one chapter, download one chapter, or reload the whole list.
 */
public interface ChapterCallback {
    void onChapterOpen(HTChap mChapter);
    void onChapterDownload(HTChap mChapter);
    void onChaptersRefresh();
}
