/*
 * Declares the Room database type with one accessor per DAO; AppDb_Impl supplies the tables and
 * builds each DAO on first request.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.RoomDatabase;

import obvelor.com.mangaauto.data.db.dao.ChapDao;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.MangaDao;

public abstract class AppDb extends RoomDatabase {
    public abstract ChapDao getChapDao();

    public abstract ImageDao getImageDao();

    public abstract MangaDao getMangaDao();
}
