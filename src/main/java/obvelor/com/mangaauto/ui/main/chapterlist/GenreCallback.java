/*
 * Receives a tap on a genre, passing the HTGenre that was chosen.
 */
package obvelor.com.mangaauto.ui.main.chapterlist;

import obvelor.com.mangaauto.data.db.entity.HTGenre;

public interface GenreCallback {
    void onGenreClick(HTGenre mGenre);
}
