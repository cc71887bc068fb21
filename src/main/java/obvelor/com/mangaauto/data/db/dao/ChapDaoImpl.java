package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.l_2;
import androidx.room.m_2;

import e.s.a.f_2;

import io.reactivex.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTChap;

/**
 * Data access for htchap_table. The binders match values to placeholders by position, so the index
 * passed with each value must follow the column order in its SQL string.
 */
public final class ChapDaoImpl
        implements ChapDao {
    private final RoomDatabase database;
    private final androidx.room.c<HTChap> insertionAdapter;
    private final androidx.room.b<HTChap> updateAdapter;

    public ChapDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.c<HTChap>(database) {
            // Binds one chapter for the insert. Index n fills the nth placeholder, so 1 is Id, 5
            // is IdManga and 9 is isRead. Null strings take their own branch, so placeholders 2,
            // 3, 4 and 6 are always bound.
            @Override
            public void g(f_2 statement, HTChap chap) {
                statement.P(1, chap.getId());
                if (chap.getTitle() == null) {
                    statement.n0(2);
                } else {
                    statement.q(2, chap.getTitle());
                }
                if (chap.getUrl() == null) {
                    statement.n0(3);
                } else {
                    statement.q(3, chap.getUrl());
                }
                if (chap.getImageUrl() == null) {
                    statement.n0(4);
                } else {
                    statement.q(4, chap.getImageUrl());
                }
                statement.P(5, chap.getIdManga());
                if (chap.getTime() == null) {
                    statement.n0(6);
                } else {
                    statement.q(6, chap.getTime());
                }
                statement.P(7, chap.getGroup());
                statement.P(8, chap.getIndexOfGroup());
                // Booleans are stored as 1 or 0. The readers below treat any non-zero value as
                // true, and observeDownloadedByManga filters on exactly 1.
                statement.P(9, chap.isRead() ? 1L : 0L);
                statement.P(10, chap.isDownloaded() ? 1L : 0L);
            }

            // nullif(?, 0) writes NULL instead of an Id of 0, so a chapter without an id is never
            // stored under Id 0. With OR REPLACE, a non-zero Id that already exists overwrites
            // that whole row, including isRead and isDownloaded.
            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `htchap_table` (`Id`,`Title`,`Url`,`ImageUrl`,`IdManga`,`Time`,`Group`,`IndexOfGroup`,`isRead`,`isDownloaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new androidx.room.b<HTChap>(database) {
            // Binds the same ten columns as the insert, then the Id again at index 11 for the
            // WHERE clause. The Id both selects the row and is rewritten to itself.
            @Override
            public void g(f_2 statement, HTChap chap) {
                statement.P(1, chap.getId());
                if (chap.getTitle() == null) {
                    statement.n0(2);
                } else {
                    statement.q(2, chap.getTitle());
                }
                if (chap.getUrl() == null) {
                    statement.n0(3);
                } else {
                    statement.q(3, chap.getUrl());
                }
                if (chap.getImageUrl() == null) {
                    statement.n0(4);
                } else {
                    statement.q(4, chap.getImageUrl());
                }
                statement.P(5, chap.getIdManga());
                if (chap.getTime() == null) {
                    statement.n0(6);
                } else {
                    statement.q(6, chap.getTime());
                }
                statement.P(7, chap.getGroup());
                statement.P(8, chap.getIndexOfGroup());
                statement.P(9, chap.isRead() ? 1L : 0L);
                statement.P(10, chap.isDownloaded() ? 1L : 0L);
                // WHERE `Id` = ?
                statement.P(11, chap.getId());
            }

            // With OR REPLACE, if the new values break a uniqueness constraint, the conflicting
            // row is removed instead of the update failing.
            @Override
            public String d() {
                return "UPDATE OR REPLACE `htchap_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`IdManga` = ?,`Time` = ?,`Group` = ?,`IndexOfGroup` = ?,`isRead` = ?,`isDownloaded` = ? WHERE `Id` = ?";
            }
        };
    }

    /**
     * Keep this order. The adapter call runs before t(), so t() is skipped when the batch throws.
     * g() sits in finally and runs on every path.
     */
    @Override
    public List<Long> insertChaps(List<HTChap> chaps) {
        this.database.b();
        this.database.c();
        try {
            List<Long> ids = this.insertionAdapter.j(chaps);
            this.database.t();
            return ids;
        } finally {
            this.database.g();
        }
    }

    /**
     * Same shape as insertChaps, but for one row. The returned count comes from the update
     * adapter.
     */
    @Override
    public int updateChap(HTChap chap) {
        this.database.b();
        this.database.c();
        try {
            int i = this.updateAdapter.h(chap) + 0;
            this.database.t();
            return i;
        } finally {
            this.database.g();
        }
    }

    /**
     * Same shape as insertChaps, with nothing returned.
     */
    @Override
    public void updateChaps(List<HTChap> chaps) {
        this.database.b();
        this.database.c();
        try {
            this.updateAdapter.i(chaps);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    /**
     * Returns an open cursor ordered by Id ascending. The caller owns it and must close it.
     */
    @Override
    public Cursor queryAllCursor() {
        l_2 query = l_2.i("SELECT * FROM htchap_table ORDER BY Id ASC", 0);
        return this.database.r(query);
    }

    /**
     * Emits only this manga's chapters with isDownloaded = 1, in Id order.
     */
    @Override
    public g_2<List<HTChap>> observeDownloadedByManga(long idManga) {
        final l_2 query = l_2.i("SELECT * FROM htchap_table WHERE idManga = ? AND isDownloaded = 1 ORDER BY Id", 1);
        query.P(1, idManga);
        return m_2.a(this.database, false, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
            @Override
            public List<HTChap> call()
                    throws Exception {
                Cursor cursor = androidx.room.s.c.b(ChapDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = androidx.room.s.b.b(cursor, "Id");
                    int titleIndex = androidx.room.s.b.b(cursor, "Title");
                    int urlIndex = androidx.room.s.b.b(cursor, "Url");
                    int imageUrlIndex = androidx.room.s.b.b(cursor, "ImageUrl");
                    int idMangaIndex = androidx.room.s.b.b(cursor, "IdManga");
                    int timeIndex = androidx.room.s.b.b(cursor, "Time");
                    int groupIndex = androidx.room.s.b.b(cursor, "Group");
                    int indexOfGroupIndex = androidx.room.s.b.b(cursor, "IndexOfGroup");
                    int isReadIndex = androidx.room.s.b.b(cursor, "isRead");
                    int isDownloadedIndex = androidx.room.s.b.b(cursor, "isDownloaded");
                    // getCount() only sizes the list. An empty result gives an empty list, not
                    // null.
                    List<HTChap> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        HTChap chap = new HTChap();
                        chap.setId(cursor.getLong(idIndex));
                        chap.setTitle(cursor.getString(titleIndex));
                        chap.setUrl(cursor.getString(urlIndex));
                        chap.setImageUrl(cursor.getString(imageUrlIndex));
                        chap.setIdManga(cursor.getLong(idMangaIndex));
                        chap.setTime(cursor.getString(timeIndex));
                        // Group and IndexOfGroup are bound as long but read with getInt, so their
                        // values must fit in 32 bits.
                        chap.setGroup(cursor.getInt(groupIndex));
                        chap.setIndexOfGroup(cursor.getInt(indexOfGroupIndex));
                        chap.setRead(cursor.getInt(isReadIndex) != 0);
                        chap.setDownloaded(cursor.getInt(isDownloadedIndex) != 0);
                        list.add(chap);
                    }
                    return list;
                } finally {
                    // Closed in finally so that a failing read or setter does not leave the cursor
                    // open.
                    cursor.close();
                }
            }

            // Every run of call() reuses the same query, so it is released only when this Callable
            // is finalized, not after the first run.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * DISTINCT lists each manga once, however many downloaded chapters it has. For example, three
     * downloaded chapters of manga 7 give a single 7.
     */
    @Override
    public g_2<List<Long>> observeDownloadedMangaIds() {
        final l_2 query = l_2.i("SELECT DISTINCT IdManga FROM htchap_table WHERE isDownloaded = 1 ORDER BY IdManga", 0);
        return m_2.a(this.database, false, new String[]{"htchap_table"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call()
                    throws Exception {
                Cursor cursor = androidx.room.s.c.b(ChapDaoImpl.this.database, query, false, null);
                try {
                    List<Long> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // A NULL IdManga becomes a null element rather than 0.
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

    /**
     * LIKE against a bound number compares the text forms. With no wildcard, 5 matches IdManga 5
     * but not 15. There is no ORDER BY, so row order is not fixed.
     */
    @Override
    public g_2<List<HTChap>> observeByManga(long idManga) {
        final l_2 query = l_2.i("SELECT * FROM htchap_table WHERE IdManga LIKE ?", 1);
        query.P(1, idManga);
        return m_2.a(this.database, false, new String[]{"htchap_table"}, new Callable<List<HTChap>>() {
            @Override
            public List<HTChap> call()
                    throws Exception {
                Cursor cursor = androidx.room.s.c.b(ChapDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = androidx.room.s.b.b(cursor, "Id");
                    int titleIndex = androidx.room.s.b.b(cursor, "Title");
                    int urlIndex = androidx.room.s.b.b(cursor, "Url");
                    int imageUrlIndex = androidx.room.s.b.b(cursor, "ImageUrl");
                    int idMangaIndex = androidx.room.s.b.b(cursor, "IdManga");
                    int timeIndex = androidx.room.s.b.b(cursor, "Time");
                    int groupIndex = androidx.room.s.b.b(cursor, "Group");
                    int indexOfGroupIndex = androidx.room.s.b.b(cursor, "IndexOfGroup");
                    int isReadIndex = androidx.room.s.b.b(cursor, "isRead");
                    int isDownloadedIndex = androidx.room.s.b.b(cursor, "isDownloaded");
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
