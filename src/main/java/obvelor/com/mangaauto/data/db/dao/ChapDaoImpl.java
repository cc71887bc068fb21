/*
 * Implements ChapDao on Room for chapter rows in htchap_table. The constructor builds an insert
 * adapter and an update adapter once. Their bind methods write every HTChap field to fixed
 * placeholder positions, which must match the column order in each SQL string. Write methods run
 * these adapters inside a transaction that is opened and closed on the calling thread. Reads
 * either return a raw cursor at once, or wrap a prepared query in a Flowable that RxRoom reruns
 * whenever htchap_table changes, mapping each row back into a new HTChap.
 */
package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTChap;

public final class ChapDaoImpl
        implements ChapDao {
    private final RoomDatabase database;
    /**
     * Compiled once and reused for every insert; its bind() fills placeholders 1 to 10 in the
     * order of the column list in createQuery().
     */
    private final EntityInsertionAdapter<HTChap> insertionAdapter;
    /**
     * Serves both updateChap and updateChaps; its bind() also fills placeholder 11, the WHERE key.
     */
    private final EntityDeletionOrUpdateAdapter<HTChap> updateAdapter;

    public ChapDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HTChap>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HTChap chap) {
                // Placeholder 1 feeds nullif(?, 0), so a chapter whose id is still 0 is written
                // with a NULL Id rather than the literal key 0.
                statement.bindLong(1, chap.getId());
                // Each nullable String field is checked so that a null title, url, image url or
                // time becomes SQL NULL.
                if (chap.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, chap.getTitle());
                }
                if (chap.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, chap.getUrl());
                }
                if (chap.getImageUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, chap.getImageUrl());
                }
                statement.bindLong(5, chap.getIdManga());
                if (chap.getTime() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, chap.getTime());
                }
                statement.bindLong(7, chap.getGroup());
                statement.bindLong(8, chap.getIndexOfGroup());
                // Booleans are stored as 1 or 0; the readers below map them back with != 0, so any
                // nonzero stored value reads as true.
                statement.bindLong(9, chap.isRead() ? 1L : 0L);
                statement.bindLong(10, chap.isDownloaded() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // OR REPLACE: when the new row clashes with an existing unique key, such as an
                // existing Id, the old row is deleted and this one written in its place.
                // Re-inserting a chapter therefore also overwrites its stored read and downloaded
                // flags.
                return "INSERT OR REPLACE INTO `htchap_table` (`Id`,`Title`,`Url`,`ImageUrl`,`IdManga`,`Time`,`Group`,`IndexOfGroup`,`isRead`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HTChap>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HTChap chap) {
                // Id is bound twice with the same value, here for SET and at position 11 for
                // WHERE, so an update rewrites every column of the matching row but keeps its key.
                statement.bindLong(1, chap.getId());
                if (chap.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, chap.getTitle());
                }
                if (chap.getUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, chap.getUrl());
                }
                if (chap.getImageUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, chap.getImageUrl());
                }
                statement.bindLong(5, chap.getIdManga());
                if (chap.getTime() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, chap.getTime());
                }
                statement.bindLong(7, chap.getGroup());
                statement.bindLong(8, chap.getIndexOfGroup());
                statement.bindLong(9, chap.isRead() ? 1L : 0L);
                statement.bindLong(10, chap.isDownloaded() ? 1L : 0L);
                // WHERE `Id` = ?
                statement.bindLong(11, chap.getId());
            }

            @Override
            public String createQuery() {
                // UPDATE OR REPLACE: if the new values clash with another row's unique key, that
                // other row is removed instead of the update failing; a chapter whose Id matches
                // no row changes nothing.
                return "UPDATE OR REPLACE `htchap_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`IdManga` = ?,`Time` = ?,`Group` = ?,`IndexOfGroup` = ?,`isRead` = ?,`isDownloaded` = ? WHERE `Id` = ?";
            }
        };
    }

    /**
     * Keep this order. The adapter call runs before setTransactionSuccessful(), so that is skipped
     * when the batch throws. endTransaction() sits in finally and runs on every path.
     */
    @Override
    public List<Long> insertChaps(List<HTChap> chaps) {
        // Room guard that throws when this thread is inside one of Room's suspending transactions;
        // updateChap and updateChaps open with the same check.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns one rowid per input chapter in list order; for example, inserting two
            // chapters with id 0 yields the two rowids SQLite gave the new rows.
            List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(chaps);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateChap(HTChap chap) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle() returns how many rows the UPDATE changed: 1 when one row has this Id, 0
            // when none does.
            int updated = this.updateAdapter.handle(chap);
            this.database.setTransactionSuccessful();
            return updated;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateChaps(List<HTChap> chaps) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All chapters are updated in this one transaction, so if any update throws, none of
            // the batch is committed.
            this.updateAdapter.handleMultiple(chaps);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Cursor queryAllCursor() {
        // Runs at once on the calling thread, outside any transaction, and hands back the open
        // cursor, ordered by Id; the caller owns it and must close it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htchap_table ORDER BY Id ASC", 0);
        return this.database.query(query);
    }

    @Override
    public Flowable<List<HTChap>> observeDownloadedByManga(long idManga) {
        // The manga id is bound once here, and every later rerun of the callable reuses this bound
        // query; SQLite matches idManga to the IdManga column because identifiers ignore case.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htchap_table WHERE idManga = ? AND isDownloaded = 1 ORDER BY Id", 1);
        query.bindLong(1, idManga);
        // createFlowable emits the callable's result on subscription and again each time Room
        // reports a change to htchap_table, so each insert or update made through this class
        // produces a fresh list.
        return RxRoom.createFlowable(this.database, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
            @Override
            public List<HTChap> call()
                    throws Exception {
                // The cursor is not copied and is read directly; the finally block closes it after
                // the rows are mapped, even if mapping throws.
                Cursor cursor = DBUtil.query(ChapDaoImpl.this.database, query, false, null);
                try {
                    // Column positions are looked up by name on every run, and
                    // getColumnIndexOrThrow fails the emission if any of these columns is missing.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Title");
                    int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Url");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ImageUrl");
                    int idMangaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdManga");
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Time");
                    int groupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Group");
                    int indexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IndexOfGroup");
                    int isReadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
                    int isDownloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDownloaded");
                    // Presized to the row count, so 12 downloaded chapters give a capacity of 12;
                    // no matching rows emits an empty list rather than nothing.
                    List<HTChap> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        HTChap chap = new HTChap();
                        chap.setId(cursor.getLong(idIndex));
                        chap.setTitle(cursor.getString(titleIndex));
                        chap.setUrl(cursor.getString(urlIndex));
                        chap.setImageUrl(cursor.getString(imageUrlIndex));
                        chap.setIdManga(cursor.getLong(idMangaIndex));
                        chap.setTime(cursor.getString(timeIndex));
                        chap.setGroup(cursor.getInt(groupIndex));
                        chap.setIndexOfGroup(cursor.getInt(indexOfGroupIndex));
                        chap.setRead(cursor.getInt(isReadIndex) != 0);
                        chap.setDownloaded(cursor.getInt(isDownloadedIndex) != 0);
                        list.add(chap);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query must outlive single runs because every rerun needs it, so it
                // goes back to Room's pool only when the callable is garbage collected.
                query.release();
            }
        });
    }

    @Override
    public Flowable<List<Long>> observeDownloadedMangaIds() {
        // DISTINCT collapses chapters of the same manga: downloaded chapters in mangas 7, 3 and 7
        // emit [3, 7].
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT IdManga FROM htchap_table WHERE isDownloaded = 1 ORDER BY IdManga", 0);
        return RxRoom.createFlowable(this.database, new String[]{"htchap_table"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call()
                    throws Exception {
                Cursor cursor = DBUtil.query(ChapDaoImpl.this.database, query, false, null);
                try {
                    List<Long> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // A NULL IdManga is passed on as a null list element rather than skipped.
                        list.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Flowable<List<HTChap>> observeByManga(long idManga) {
        // LIKE compares text forms, and the bound id has no wildcards, so 12 matches IdManga 12
        // but not 120. With no ORDER BY, rows come back in whatever order SQLite returns them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htchap_table WHERE IdManga LIKE ?", 1);
        query.bindLong(1, idManga);
        return RxRoom.createFlowable(this.database, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
            @Override
            public List<HTChap> call()
                    throws Exception {
                Cursor cursor = DBUtil.query(ChapDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Title");
                    int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Url");
                    int imageUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ImageUrl");
                    int idMangaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdManga");
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Time");
                    int groupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Group");
                    int indexOfGroupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IndexOfGroup");
                    int isReadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
                    int isDownloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDownloaded");
                    List<HTChap> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        HTChap chap = new HTChap();
                        chap.setId(cursor.getLong(idIndex));
                        chap.setTitle(cursor.getString(titleIndex));
                        chap.setUrl(cursor.getString(urlIndex));
                        chap.setImageUrl(cursor.getString(imageUrlIndex));
                        chap.setIdManga(cursor.getLong(idMangaIndex));
                        chap.setTime(cursor.getString(timeIndex));
                        chap.setGroup(cursor.getInt(groupIndex));
                        chap.setIndexOfGroup(cursor.getInt(indexOfGroupIndex));
                        chap.setRead(cursor.getInt(isReadIndex) != 0);
                        chap.setDownloaded(cursor.getInt(isDownloadedIndex) != 0);
                        list.add(chap);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }
}
