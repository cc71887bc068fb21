package obvelor.com.mangaauto.data.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.l_2;
import androidx.room.m_2;
import androidx.room.p;

import e.s.a.f_2;

import io.reactivex.g_2;
import io.reactivex.r;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTImage;

/**
 * Data access for htimage_table. Each binder's indices must follow the column order of its SQL
 * string.
 */
public final class ImageDaoImpl
        implements ImageDao {
    private final RoomDatabase database;
    private final androidx.room.c<HTImage> insertionAdapter;
    private final p deleteByChapStatement;
    private final androidx.room.b<HTImage> updateAdapter;

    public ImageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.c<HTImage>(database) {
            // Index 3 is IdManga and index 4 is IdChap. Both are longs, so swapping them still
            // compiles but files images under the wrong chapter.
            @Override
            public void g(f_2 statement, HTImage image) {
                statement.P(1, image.getId());
                if (image.getUrl() == null) {
                    statement.n0(2);
                } else {
                    statement.q(2, image.getUrl());
                }
                statement.P(3, image.getIdManga());
                statement.P(4, image.getIdChap());
                if (image.getOffUrl() == null) {
                    statement.n0(5);
                } else {
                    statement.q(5, image.getOffUrl());
                }
                statement.P(6, image.getStatus());
                statement.P(7, image.getProgress());
            }

            @Override
            public String d() {
                // nullif(?, 0) writes NULL instead of an Id of 0. With OR REPLACE, an existing
                // non-zero Id overwrites that row, including status and progress.
                return "INSERT OR REPLACE INTO `htimage_table` (`Id`,`Url`,`IdManga`,`IdChap`,`OffUrl`,`status`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new androidx.room.b<HTImage>(database) {
            // After the seven SET values, index 8 repeats the Id for the WHERE clause.
            @Override
            public void g(f_2 statement, HTImage image) {
                statement.P(1, image.getId());
                if (image.getUrl() == null) {
                    statement.n0(2);
                } else {
                    statement.q(2, image.getUrl());
                }
                statement.P(3, image.getIdManga());
                statement.P(4, image.getIdChap());
                if (image.getOffUrl() == null) {
                    statement.n0(5);
                } else {
                    statement.q(5, image.getOffUrl());
                }
                statement.P(6, image.getStatus());
                statement.P(7, image.getProgress());
                // WHERE `Id` = ?
                statement.P(8, image.getId());
            }

            @Override
            public String d() {
                return "UPDATE OR REPLACE `htimage_table` SET `Id` = ?,`Url` = ?,`IdManga` = ?,`IdChap` = ?,`OffUrl` = ?,`status` = ?,`progress` = ? WHERE `Id` = ?";
            }
        };
        this.deleteByChapStatement = new p(database) {
            @Override
            public String d() {
                // LIKE on a bound number compares text. An idChap of 5 deletes rows with IdChap 5,
                // not 15.
                return "DELETE from htimage_table WHERE IdChap LIKE ?";
            }
        };
    }

    /**
     * t() runs only after the batch succeeds, and g() runs in finally on every path.
     */
    @Override
    public List<Long> insertImages(List<HTImage> images) {
        this.database.b();
        this.database.c();
        try {
            List<Long> ids = this.insertionAdapter.j(images);
            this.database.t();
            return ids;
        } finally {
            this.database.g();
        }
    }

    /**
     * Nothing is deleted when this method returns. The work happens only when call() runs, and
     * idChap is captured as final for it.
     */
    @Override
    public r<Integer> deleteByChap(final long idChap) {
        return r.d(new Callable<Integer>() {
            @Override
            public Integer call()
                    throws Exception {
                f_2 statement = ImageDaoImpl.this.deleteByChapStatement.a();
                statement.P(1, idChap);
                ImageDaoImpl.this.database.c();
                try {
                    Integer deleted = statement.u();
                    ImageDaoImpl.this.database.t();
                    return deleted;
                } finally {
                    ImageDaoImpl.this.database.g();
                    ImageDaoImpl.this.deleteByChapStatement.f(statement);
                }
            }
        });
    }

    @Override
    public void updateImages(List<HTImage> images) {
        this.database.b();
        this.database.c();
        try {
            this.updateAdapter.i(images);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    /**
     * Returns an open cursor in Id order. The caller must close it.
     */
    @Override
    public Cursor queryAllCursor() {
        l_2 query = l_2.i("SELECT * FROM htimage_table ORDER BY Id ASC", 0);
        return this.database.r(query);
    }

    @Override
    public g_2<List<HTImage>> observeByChap(long idChap) {
        final l_2 query = l_2.i("SELECT * FROM htimage_table WHERE IdChap LIKE ?", 1);
        query.P(1, idChap);
        return m_2.a(this.database, false, new String[]{"htimage_table"}, new Callable<List<HTImage>>() {
            @Override
            public List<HTImage> call()
                    throws Exception {
                Cursor cursor = androidx.room.s.c.b(ImageDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = androidx.room.s.b.b(cursor, "Id");
                    int urlIndex = androidx.room.s.b.b(cursor, "Url");
                    int idMangaIndex = androidx.room.s.b.b(cursor, "IdManga");
                    int idChapIndex = androidx.room.s.b.b(cursor, "IdChap");
                    int offUrlIndex = androidx.room.s.b.b(cursor, "OffUrl");
                    int statusIndex = androidx.room.s.b.b(cursor, "status");
                    int progressIndex = androidx.room.s.b.b(cursor, "progress");
                    List<HTImage> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Constructor arguments are positional: id, url, idManga, idChap, offUrl.
                        // status and progress are not among them, so they are set afterwards.
                        HTImage image = new HTImage(cursor.getLong(idIndex), cursor.getString(urlIndex), cursor.getLong(idMangaIndex), cursor.getLong(idChapIndex), cursor.getString(offUrlIndex));
                        image.setStatus(cursor.getInt(statusIndex));
                        image.setProgress(cursor.getInt(progressIndex));
                        list.add(image);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            // call() may reuse the query, so it is released only when this Callable is finalized.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Same query and row mapping as observeByChap, but no table list is passed.
     */
    @Override
    public io.reactivex.r<List<HTImage>> singleByChap(long idChap) {
        final l_2 query = l_2.i("SELECT * FROM htimage_table WHERE IdChap LIKE ?", 1);
        query.P(1, idChap);
        return m_2.c(new Callable<List<HTImage>>() {
            @Override
            public List<HTImage> call()
                    throws Exception {
                Cursor cursor = androidx.room.s.c.b(ImageDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = androidx.room.s.b.b(cursor, "Id");
                    int urlIndex = androidx.room.s.b.b(cursor, "Url");
                    int idMangaIndex = androidx.room.s.b.b(cursor, "IdManga");
                    int idChapIndex = androidx.room.s.b.b(cursor, "IdChap");
                    int offUrlIndex = androidx.room.s.b.b(cursor, "OffUrl");
                    int statusIndex = androidx.room.s.b.b(cursor, "status");
                    int progressIndex = androidx.room.s.b.b(cursor, "progress");
                    List<HTImage> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        HTImage image = new HTImage(cursor.getLong(idIndex), cursor.getString(urlIndex), cursor.getLong(idMangaIndex), cursor.getLong(idChapIndex), cursor.getString(offUrlIndex));
                        image.setStatus(cursor.getInt(statusIndex));
                        image.setProgress(cursor.getInt(progressIndex));
                        list.add(image);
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
