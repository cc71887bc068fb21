/*
 * Maps HTManga objects to and from rows of htmanga_table in a Room SQLite database. Writes go
 * through two statement adapters built in the constructor, an insert that replaces on conflict and
 * an update matched by Id, and each write runs inside its own transaction. Reads acquire a
 * RoomSQLiteQuery, bind its arguments once, and copy each cursor row field by field into a new
 * HTManga. The observe methods wrap that reading in RxRoom flowables that query again when
 * htmanga_table changes, getByUrl wraps it in a Maybe, and queryAllCursor hands the raw cursor to
 * the caller. Details is the only column passed through a converter, the shared detailsConverter,
 * in both directions, and booleans are stored as 1 or 0.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Maybe;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import obvelor.com.mangaauto.data.db.util.UrlCodec;
import obvelor.com.mangaauto.data.db.entity.HTManga;

/**
 * Every placeholder index in a bind method must match the position of the same column in that
 * adapter's SQL text, while the readers look columns up by name, so they do not depend on the
 * order of columns in SELECT *.
 */
public final class MangaDaoImpl implements MangaDao {
  /**
   * The database that every statement, transaction and query in this class runs against; both
   * adapters are tied to it in the constructor.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and shared by insertManga and insertMangas.
   */
  private final EntityInsertionAdapter<HTManga> insertionAdapter;

  /**
   * One converter instance serves both bind methods and all four readers: Details is written with
   * toQueryString and read back with parseQueryString, so a row reads back with the Details it was
   * written with only as far as parseQueryString undoes toQueryString.
   */
  private final UrlCodec detailsConverter = new UrlCodec();

  /**
   * Used only by updateManga.
   */
  private final EntityDeletionOrUpdateAdapter<HTManga> updateAdapter;

  /**
   * The bind methods of both adapters read detailsConverter from this instance each time they run,
   * and the field initializer has already set it before this body starts.
   */
  public MangaDaoImpl(RoomDatabase database) {
    this.database = database;
    // The insert SQL lists seventeen columns in the same order that the bind method below fills
    // placeholders 1 to 17; adding or moving a column means changing both together.
    this.insertionAdapter = new EntityInsertionAdapter<HTManga>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an Id of 0 into NULL, so an entity with id 0 is stored with whatever
        // value the table's definition gives a NULL Id rather than with 0. OR REPLACE means an
        // insert that clashes with an existing row on a unique constraint deletes that row and
        // writes this one, instead of failing.
        return "INSERT OR REPLACE INTO `htmanga_table` (`Id`,`Title`,`Url`,`ImageUrl`,`Time`,`Rate`,`Vote`,`Info1`,`Info2`,`Info3`,`Details`,`Genres`,`Summary`,`IsFavorite`,`IsRecent`,`ChapReading`,`ServerReading`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HTManga entity) {
        // Id is bound as given, 0 included, because nullif in the SQL handles the 0 case. Each
        // String field below is bound as NULL when it is null, because bindString rejects a null
        // value.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        // Time is stored as text exactly as the entity holds it; no conversion happens here.
        if (entity.getTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTime());
        }
        // Rate goes in as a double with no null branch, unlike the string fields around it.
        statement.bindDouble(6, entity.getRate());
        if (entity.getVote() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getVote());
        }
        if (entity.getInfo1() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getInfo1());
        }
        if (entity.getInfo2() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getInfo2());
        }
        if (entity.getInfo3() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getInfo3());
        }
        // Details is the only field converted before binding; when the converter returns null,
        // column 11 is written as NULL.
        final String _tmp;
        _tmp = detailsConverter.toQueryString(entity.getDetails());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        if (entity.getGenres() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getGenres());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSummary());
        }
        // Booleans are stored as 1 for true and 0 for false; the readers treat any nonzero value
        // as true.
        statement.bindLong(14, entity.getIsFavorite() ? 1 : 0);
        statement.bindLong(15, entity.getIsRecent() ? 1 : 0);
        // ChapReading and ServerReading are both bound as 64-bit integers, but ServerReading is
        // read back with getInt, so only values within the int range come back unchanged.
        statement.bindLong(16, entity.getChapReading());
        statement.bindLong(17, entity.getServerReading());
      }
    };
    // The update adapter binds the same seventeen values in the same order as the insert adapter,
    // plus the Id again as placeholder 18 for the WHERE clause.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<HTManga>(database) {
      @Override
      public String createQuery() {
        // The row is matched by the entity's Id and every column, Id included, is overwritten. OR
        // REPLACE means a clash with another row on a unique constraint deletes that other row
        // instead of aborting the update.
        return "UPDATE OR REPLACE `htmanga_table` SET `Id` = ?,`Title` = ?,`Url` = ?,`ImageUrl` = ?,`Time` = ?,`Rate` = ?,`Vote` = ?,`Info1` = ?,`Info2` = ?,`Info3` = ?,`Details` = ?,`Genres` = ?,`Summary` = ?,`IsFavorite` = ?,`IsRecent` = ?,`ChapReading` = ?,`ServerReading` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HTManga entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTime());
        }
        statement.bindDouble(6, entity.getRate());
        if (entity.getVote() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getVote());
        }
        if (entity.getInfo1() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getInfo1());
        }
        if (entity.getInfo2() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getInfo2());
        }
        if (entity.getInfo3() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getInfo3());
        }
        // The same conversion as in the insert adapter, so an update writes Details in the same
        // text form as an insert.
        final String _tmp;
        _tmp = detailsConverter.toQueryString(entity.getDetails());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        if (entity.getGenres() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getGenres());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSummary());
        }
        statement.bindLong(14, entity.getIsFavorite() ? 1 : 0);
        statement.bindLong(15, entity.getIsRecent() ? 1 : 0);
        statement.bindLong(16, entity.getChapReading());
        statement.bindLong(17, entity.getServerReading());
        // Placeholder 18 repeats placeholder 1, so SET Id = ? writes the same value the row was
        // matched on and this statement never moves a row to a different Id.
        statement.bindLong(18, entity.getId());
      }
    };
  }

  /**
   * Writes one entity in its own transaction and returns the rowid that the insert produced.
   */
  @Override
  public long insertManga(final HTManga mangaEntity) {
    // Room's check that this blocking write is not called from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // setTransactionSuccessful() is reached only when the insert returns without throwing.
    // endTransaction() in finally runs on both paths.
    try {
      // Returns the rowid of the inserted row. With OR REPLACE, a conflict removes the old row and
      // the value returned is still the rowid of the newly written row.
      long __result = insertionAdapter.insertAndReturnId(mangaEntity);
      database.setTransactionSuccessful();
      return __result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns one id per entity, in the order of the list. The whole list is written between a
   * single beginTransaction() and endTransaction() pair rather than one pair per entity.
   */
  @Override
  public List<Long> insertMangas(final List<HTManga> mangaEntityList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If any entity in the list throws, setTransactionSuccessful is skipped and endTransaction
      // rolls back the rows already written, so either the whole list is stored or none of it is.
      List<Long> __result = insertionAdapter.insertAndReturnIdsList(mangaEntityList);
      database.setTransactionSuccessful();
      return __result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Overwrites the stored row whose Id equals the entity's Id and returns how many rows the UPDATE
   * changed.
   */
  @Override
  public int updateManga(final HTManga mangaEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // setTransactionSuccessful() is skipped if handle() throws; endTransaction() still runs.
    try {
      // A result of 0 means no row had this Id, so nothing was written; callers can tell a missing
      // row apart from a successful update this way.
      int __result = updateAdapter.handle(mangaEntity);
      database.setTransactionSuccessful();
      return __result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Rows with IsFavorite = 1, sorted by Title in ascending
   * order.
   */
  @Override
  public Flowable<List<HTManga>> observeFavoriteMangas() {
    // The filter compares against the stored integer 1, so a row is selected only if IsFavorite
    // holds exactly 1, which is what the adapters write for true.
    final String _sql = "SELECT * FROM htmanga_table WHERE IsFavorite = 1 ORDER BY Title ASC";
    // Acquired once with no arguments and reused every time the callable below runs again; it is
    // released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the callable again when Room reports a committed change to htmanga_table, so a
    // write through either adapter leads to a fresh query and a newly built list.
    return RxRoom.createFlowable(database, new String[]{"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        // The false and null arguments ask for no in-memory copy of the cursor and pass no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "Rate");
          final int _cursorIndexOfVote = CursorUtil.getColumnIndexOrThrow(_cursor, "Vote");
          final int _cursorIndexOfInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info1");
          final int _cursorIndexOfInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info2");
          final int _cursorIndexOfInfo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info3");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "Details");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "Genres");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "Summary");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite");
          final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent");
          final int _cursorIndexOfChapReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading");
          final int _cursorIndexOfServerReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading");
          // The list is sized from the row count, and an empty result gives an empty list, not
          // null.
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          // Each row becomes a new HTManga filled through its setters; text columns holding NULL
          // come back from getString as null.
          while(_cursor.moveToNext()) {
            final HTManga _item;
            _item = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            // The Details text is passed to parseQueryString even when the column is NULL, so that
            // method decides what a NULL becomes.
            _item.setDetails(detailsConverter.parseQueryString(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            // Any nonzero value reads as true. A row holding 2 would show as a favorite if it were
            // read here, although the WHERE = 1 above would never have selected it.
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _item.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            // getInt narrows the stored 64-bit value; for example, a stored 4294967297 reads back
            // as 1.
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item.setServerReading(_tmpServerReading);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup, setter or converter
          // call throws partway through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to Room's pool only when this callable is garbage collected,
        // because it must stay usable for every re-query while the flowable is alive.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<HTManga> observeByUrl(final String url) {
    // LIKE makes % and _ inside url act as wildcards, and SQLite compares ASCII letters without
    // regard to case by default, so the match can be looser than plain string equality.
    final String _sql = "SELECT * FROM htmanga_table WHERE Url LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The url is bound once, here, so every re-query of this flowable looks up the same value. A
    // null url binds NULL, and LIKE NULL matches no row.
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Queries again when htmanga_table changes, like observeFavoriteMangas, but maps at most one
    // row.
    return RxRoom.createFlowable(database, new String[]{"htmanga_table"}, new Callable<HTManga>() {
      @Override
      public HTManga call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "Rate");
          final int _cursorIndexOfVote = CursorUtil.getColumnIndexOrThrow(_cursor, "Vote");
          final int _cursorIndexOfInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info1");
          final int _cursorIndexOfInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info2");
          final int _cursorIndexOfInfo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info3");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "Details");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "Genres");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "Summary");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite");
          final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent");
          final int _cursorIndexOfChapReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading");
          final int _cursorIndexOfServerReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading");
          final HTManga _result;
          // Only the first row is read. The query has no ORDER BY, so when several urls match the
          // pattern, which one comes first is not fixed.
          if(_cursor.moveToFirst()) {
            _result = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _result.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _result.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _result.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _result.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _result.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _result.setDetails(detailsConverter.parseQueryString(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _result.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _result.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _result.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _result.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _result.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _result.setServerReading(_tmpServerReading);
          } else {
            // When no row matches, the callable returns null instead of an HTManga.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Rows with IsRecent = 1, ordered by Id from highest to
   * lowest.
   */
  @Override
  public Flowable<List<HTManga>> observeRecentMangas() {
    final String _sql = "SELECT * FROM htmanga_table WHERE IsRecent = 1 ORDER BY Id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        // The same mapping as observeFavoriteMangas: the cursor is closed in finally, and the statement
        // is reused until finalize.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "Rate");
          final int _cursorIndexOfVote = CursorUtil.getColumnIndexOrThrow(_cursor, "Vote");
          final int _cursorIndexOfInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info1");
          final int _cursorIndexOfInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info2");
          final int _cursorIndexOfInfo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info3");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "Details");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "Genres");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "Summary");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite");
          final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent");
          final int _cursorIndexOfChapReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading");
          final int _cursorIndexOfServerReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading");
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTManga _item;
            _item = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _item.setDetails(detailsConverter.parseQueryString(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            // Every item in this list reads true here, since the WHERE clause selects only rows
            // whose IsRecent holds 1.
            _item.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item.setServerReading(_tmpServerReading);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Unlike the observe methods, this runs the query once per subscription and does not react to
   * later changes in the table.
   */
  @Override
  public Maybe<HTManga> getByUrl(final String url) {
    // The same LIKE lookup as observeByUrl, with the same bound-once url and the same wildcard and
    // case rules.
    final String _sql = "SELECT * FROM htmanga_table WHERE Url LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Maybe.fromCallable completes without a value when call() returns null, so a url with no
    // matching row shows up as an empty completion, while an exception thrown in call() becomes
    // onError.
    return Maybe.fromCallable(new Callable<HTManga>() {
      @Override
      public HTManga call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "Rate");
          final int _cursorIndexOfVote = CursorUtil.getColumnIndexOrThrow(_cursor, "Vote");
          final int _cursorIndexOfInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info1");
          final int _cursorIndexOfInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info2");
          final int _cursorIndexOfInfo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info3");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "Details");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "Genres");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "Summary");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite");
          final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent");
          final int _cursorIndexOfChapReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading");
          final int _cursorIndexOfServerReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading");
          final HTManga _result;
          // Reads only the first matching row, the same as observeByUrl.
          if(_cursor.moveToFirst()) {
            _result = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _result.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _result.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _result.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _result.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _result.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _result.setDetails(detailsConverter.parseQueryString(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _result.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _result.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _result.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _result.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _result.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _result.setServerReading(_tmpServerReading);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement is released only once this callable is collected, so subscribing to
        // the same Maybe again reuses it with the same url.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<HTManga>> observeByIds(final List<Long> mangaIdList) {
    // The IN list is sized to the input. For ids [5, 9, 12] the SQL becomes SELECT * FROM
    // htmanga_table WHERE Id IN (?,?,?), and the loop binds 5, 9 and 12 to placeholders 1, 2 and
    // 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM htmanga_table WHERE Id IN (");
    // size() is called directly, so mangaIdList must not be null. An empty list gives IN () with
    // no placeholders, which SQLite accepts and which matches no row.
    final int _inputSize = mangaIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, since this query has no other
    // parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : mangaIdList) {
      // A null element binds NULL, and Id IN (NULL) is never true, so that entry matches nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The ids are fixed for the life of this flowable; table changes cause a fresh query over the
    // same ids, and watching different ids needs a new call.
    return RxRoom.createFlowable(database, new String[]{"htmanga_table"}, new Callable<List<HTManga>>() {
      @Override
      public List<HTManga> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "Url");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageUrl");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "Time");
          final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "Rate");
          final int _cursorIndexOfVote = CursorUtil.getColumnIndexOrThrow(_cursor, "Vote");
          final int _cursorIndexOfInfo1 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info1");
          final int _cursorIndexOfInfo2 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info2");
          final int _cursorIndexOfInfo3 = CursorUtil.getColumnIndexOrThrow(_cursor, "Info3");
          final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "Details");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "Genres");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "Summary");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFavorite");
          final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecent");
          final int _cursorIndexOfChapReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ChapReading");
          final int _cursorIndexOfServerReading = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerReading");
          // Rows come back in the database's order, not in the order of mangaIdList, and an id
          // listed twice still yields its row only once.
          final List<HTManga> _result = new ArrayList<HTManga>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HTManga _item_1;
            _item_1 = new HTManga();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item_1.setUrl(_tmpUrl);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item_1.setImageUrl(_tmpImageUrl);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item_1.setTime(_tmpTime);
            final double _tmpRate;
            _tmpRate = _cursor.getDouble(_cursorIndexOfRate);
            _item_1.setRate(_tmpRate);
            final String _tmpVote;
            _tmpVote = _cursor.getString(_cursorIndexOfVote);
            _item_1.setVote(_tmpVote);
            final String _tmpInfo1;
            _tmpInfo1 = _cursor.getString(_cursorIndexOfInfo1);
            _item_1.setInfo1(_tmpInfo1);
            final String _tmpInfo2;
            _tmpInfo2 = _cursor.getString(_cursorIndexOfInfo2);
            _item_1.setInfo2(_tmpInfo2);
            final String _tmpInfo3;
            _tmpInfo3 = _cursor.getString(_cursorIndexOfInfo3);
            _item_1.setInfo3(_tmpInfo3);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDetails);
            _item_1.setDetails(detailsConverter.parseQueryString(_tmp));
            final String _tmpGenres;
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            _item_1.setGenres(_tmpGenres);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            _item_1.setSummary(_tmpSummary);
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item_1.setIsFavorite(_tmpIsFavorite);
            final boolean _tmpIsRecent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecent);
            _tmpIsRecent = _tmp_2 != 0;
            _item_1.setIsRecent(_tmpIsRecent);
            final long _tmpChapReading;
            _tmpChapReading = _cursor.getLong(_cursorIndexOfChapReading);
            _item_1.setChapReading(_tmpChapReading);
            final int _tmpServerReading;
            _tmpServerReading = _cursor.getInt(_cursorIndexOfServerReading);
            _item_1.setServerReading(_tmpServerReading);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns every row as a raw Cursor instead of HTManga objects, so Details arrives as stored
   * text and is not passed through detailsConverter.
   */
  @Override
  public Cursor queryAllCursor() {
    // No filter is applied, and the rows are ordered by Id from lowest to highest.
    final String _sql = "SELECT * FROM htmanga_table ORDER BY Id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs on the calling thread, so Room's main-thread check applies, and the cursor is
    // returned open: the caller iterates it and must close it.
    return this.database.query(_statement);
  }
}
