/*
 * Implements ImageDao on Room for image rows in htimage_table, each tied to a manga and a chapter.
 * The constructor builds insert and update adapters plus one shared DELETE statement, and all
 * three are reused. Batch writes run in a transaction on the calling thread. Chapter lookups come
 * in two forms: a Flowable that RxRoom reruns whenever htimage_table changes, and a Single that
 * reads once per subscription. Both map rows through the HTImage constructor and then the status
 * and progress setters; deleteByChap likewise defers its work until subscription.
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
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.entity.HTImage;

public final class ImageDaoImpl
        implements ImageDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<HTImage> insertionAdapter;
    /**
     * A single compiled DELETE kept for reuse; acquire() hands it out and release() must give it
     * back, which deleteByChap does in its finally block.
     */
    private final SharedSQLiteStatement deleteByChapStatement;
    private final EntityDeletionOrUpdateAdapter<HTImage> updateAdapter;

    public ImageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HTImage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HTImage image) {
                // nullif(?, 0) in the insert turns an id of 0 into a NULL Id instead of storing
                // the key 0.
                statement.bindLong(1, image.getId());
                if (image.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, image.getUrl());
                }
                statement.bindLong(3, image.getIdManga());
                statement.bindLong(4, image.getIdChap());
                if (image.getOffUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, image.getOffUrl());
                }
                // status and progress are bound as plain integers at positions 6 and 7, matching
                // the column order in createQuery().
                statement.bindLong(6, image.getStatus());
                statement.bindLong(7, image.getProgress());
            }

            @Override
            public String createQuery() {
                // OR REPLACE means re-inserting an image with an existing Id, or any other
                // clashing unique key, deletes the old row and writes this one, so its stored
                // status and progress are overwritten too.
                return "INSERT OR REPLACE INTO `htimage_table` (`Id`,`Url`,`IdManga`,`IdChap`,`OffUrl`,`status`,`progress`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HTImage>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HTImage image) {
                // Id feeds both SET at position 1 and WHERE at position 8 with the same value, so
                // an updated row keeps its key.
                statement.bindLong(1, image.getId());
                if (image.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, image.getUrl());
                }
                statement.bindLong(3, image.getIdManga());
                statement.bindLong(4, image.getIdChap());
                if (image.getOffUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, image.getOffUrl());
                }
                statement.bindLong(6, image.getStatus());
                statement.bindLong(7, image.getProgress());
                // WHERE `Id` = ?
                statement.bindLong(8, image.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `htimage_table` SET `Id` = ?,`Url` = ?,`IdManga` = ?,`IdChap` = ?,`OffUrl` = ?,`status` = ?,`progress` = ? WHERE `Id` = ?";
            }
        };
        this.deleteByChapStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // LIKE with a bound integer compares text forms; with no wildcards, chapter 5
                // deletes rows whose IdChap is 5 but not 50.
                return "DELETE from htimage_table WHERE IdChap LIKE ?";
            }
        };
    }

    /**
     * setTransactionSuccessful() runs only after the batch succeeds, and endTransaction() runs in
     * finally on every path.
     */
    @Override
    public List<Long> insertImages(List<HTImage> images) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns one rowid per image, in the order of the input list.
            List<Long> ids = this.insertionAdapter.insertAndReturnIdsList(images);
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Single<Integer> deleteByChap(final long idChap) {
        // Nothing runs until the Single is subscribed, and each subscription deletes again; a
        // second run removes whatever rows for the chapter exist by then, often 0.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call()
                    throws Exception {
                // The shared statement is acquired and rebound on each call, so the id captured by
                // this call is the one executed.
                SupportSQLiteStatement statement = ImageDaoImpl.this.deleteByChapStatement.acquire();
                statement.bindLong(1, idChap);
                ImageDaoImpl.this.database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed, boxed for the
                    // Single; for example, 0 when the chapter had no images.
                    Integer deleted = statement.executeUpdateDelete();
                    ImageDaoImpl.this.database.setTransactionSuccessful();
                    return deleted;
                } finally {
                    // The transaction is ended before the statement is released, and both steps
                    // run even when the delete throws, so the statement is never left checked out.
                    ImageDaoImpl.this.database.endTransaction();
                    ImageDaoImpl.this.deleteByChapStatement.release(statement);
                }
            }
        });
    }

    @Override
    public void updateImages(List<HTImage> images) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All images are updated in this one transaction, so if any update throws, none of the
            // batch is committed.
            this.updateAdapter.handleMultiple(images);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Cursor queryAllCursor() {
        // Runs at once and returns an open cursor ordered by Id; the caller must close it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htimage_table ORDER BY Id ASC", 0);
        return this.database.query(query);
    }

    @Override
    public Flowable<List<HTImage>> observeByChap(long idChap) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htimage_table WHERE IdChap LIKE ?", 1);
        query.bindLong(1, idChap);
        // Emits the chapter's images on subscription and again after each change Room reports on
        // htimage_table; for example, every status or progress change written through updateImages
        // yields a new list.
        return RxRoom.createFlowable(this.database, new String[]{"htimage_table"}, new Callable<List<HTImage>>() {
            @Override
            public List<HTImage> call()
                    throws Exception {
                Cursor cursor = DBUtil.query(ImageDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
                    int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Url");
                    int idMangaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdManga");
                    int idChapIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdChap");
                    int offUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "OffUrl");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                    List<HTImage> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Five columns go through the constructor, and status and progress are set
                        // afterwards, so all seven fields come from the row.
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

    @Override
    public Single<List<HTImage>> singleByChap(long idChap) {
        // Bound once here; every subscription to the returned Single reruns this query with the
        // same chapter id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM htimage_table WHERE IdChap LIKE ?", 1);
        query.bindLong(1, idChap);
        // Unlike observeByChap, this reads once per subscription and is not rerun when
        // htimage_table changes.
        return Single.fromCallable(new Callable<List<HTImage>>() {
            @Override
            public List<HTImage> call()
                    throws Exception {
                Cursor cursor = DBUtil.query(ImageDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
                    int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Url");
                    int idMangaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdManga");
                    int idChapIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IdChap");
                    int offUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "OffUrl");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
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
                // The query goes back to Room's pool only when the callable is garbage collected,
                // because later subscriptions reuse it.
                query.release();
            }
        });
    }
}
