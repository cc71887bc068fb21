/*
 * Concrete Room database for four tables: manga_table, htmanga_table, htchap_table and
 * htimage_table. createOpenHelper gives Room a delegate that creates, drops, opens and validates
 * the schema. On open, the delegate stores the database and starts invalidation tracking, and the
 * create, open and destructive-migration hooks also forward to the registered callbacks. Each DAO
 * getter builds its implementation once per database object under a lock. clearAllTables empties
 * all four tables in one transaction, then checkpoints and vacuums the file.
 */
package obvelor.com.mangaauto.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import obvelor.com.mangaauto.data.db.dao.ChapDao;
import obvelor.com.mangaauto.data.db.dao.ChapDaoImpl;
import obvelor.com.mangaauto.data.db.dao.ImageDao;
import obvelor.com.mangaauto.data.db.dao.ImageDaoImpl;
import obvelor.com.mangaauto.data.db.dao.MangaDao;
import obvelor.com.mangaauto.data.db.dao.MangaDaoImpl;

public final class AppDb_Impl extends AppDb {
  /**
   * volatile lets the unlocked null check in getChapDao see a fully built instance published by
   * another thread; the other two DAO fields rely on the same rule.
   */
  private volatile ChapDao chapDao;

  private volatile ImageDao imageDao;

  private volatile MangaDao mangaDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "manga_table", "htmanga_table", "htchap_table", "htimage_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version is 1. The first string after the delegate is the same identity hash written
    // into room_master_table by createAllTables, and RoomOpenHelper compares the stored value with
    // it on open; the second is the legacy hash.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every manga_table column is NOT NULL, so an insert with any null field fails;
        // AUTOINCREMENT keeps the Ids of deleted rows from being reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `manga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_sever` TEXT NOT NULL, `language` TEXT NOT NULL, `title` TEXT NOT NULL, `link1` TEXT NOT NULL, `link2` TEXT NOT NULL, `link3` TEXT NOT NULL, `cover` TEXT NOT NULL, `top` TEXT NOT NULL, `author` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL)");
        // Unlike manga_table, most text columns here accept null; only Rate, Details and the four
        // integer columns after Summary are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htmanga_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT, `Url` TEXT, `ImageUrl` TEXT, `Time` TEXT, `Rate` REAL NOT NULL, `Vote` TEXT, `Info1` TEXT, `Info2` TEXT, `Info3` TEXT, `Details` TEXT NOT NULL, `Genres` TEXT, `Summary` TEXT, `IsFavorite` INTEGER NOT NULL, `IsRecent` INTEGER NOT NULL, `ChapReading` INTEGER NOT NULL, `ServerReading` INTEGER NOT NULL)");
        // A second row with the same non-null Url violates this unique index, so writers need an
        // update or a conflict strategy; SQLite still allows several rows with a NULL Url.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `Url_index` ON `htmanga_table` (`Url`)");
        // Group is backquoted because GROUP is an SQL keyword. IdManga links a chapter to a manga
        // only by value, with no foreign key declared, so the database neither checks nor cascades
        // it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htchap_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Title` TEXT NOT NULL, `Url` TEXT NOT NULL, `ImageUrl` TEXT, `IdManga` INTEGER NOT NULL, `Time` TEXT NOT NULL, `Group` INTEGER NOT NULL, `IndexOfGroup` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL)");
        // Each image row carries both IdManga and IdChap; status and progress are plain integers
        // with no check constraint on their range.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `htimage_table` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Url` TEXT NOT NULL, `IdManga` INTEGER NOT NULL, `IdChap` INTEGER NOT NULL, `OffUrl` TEXT NOT NULL, `status` INTEGER NOT NULL, `progress` INTEGER NOT NULL)");
        // INSERT OR REPLACE keeps a single row, so running createAllTables again overwrites the
        // stored hash instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80ec4d30039e7d9374b843d405ea275d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four entity tables and leaves room_master_table; during destructive
        // migration Room follows this with createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `manga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htmanga_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htchap_table`");
        _db.execSQL("DROP TABLE IF EXISTS `htimage_table`");
        // mCallbacks may be null, so this hook, like onCreate and onOpen, checks before looping.
        if (mCallbacks != null) {
          // Size is read once, and the callbacks run in list order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first, so the tracker setup and the callbacks that follow see the
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsManga = new HashMap<String, TableInfo.Column>(12);
        // Arguments are name, type, notNull, primary-key position (1 for Id, 0 for every other
        // column), default value and origin; notNull true mirrors NOT NULL in createAllTables.
        _columnsManga.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("id_sever", new TableInfo.Column("id_sever", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("link1", new TableInfo.Column("link1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("link2", new TableInfo.Column("link2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("link3", new TableInfo.Column("link3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("top", new TableInfo.Column("top", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsManga.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesManga = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoManga = new TableInfo("manga_table", _columnsManga, _foreignKeysManga, _indicesManga);
        final TableInfo _existingManga = TableInfo.read(_db, "manga_table");
        // TableInfo.equals compares columns, foreign keys and indices, so a changed type or
        // nullability on either side fails validation.
        if (!_infoManga.equals(_existingManga)) {
          return new RoomOpenHelper.ValidationResult(false, "manga_table(obvelor.com.mangaauto.data.db.entity.Manga).\n"
                  + " Expected:\n" + _infoManga + "\n"
                  + " Found:\n" + _existingManga);
        }
        final HashMap<String, TableInfo.Column> _columnsHtManga = new HashMap<String, TableInfo.Column>(17);
        _columnsHtManga.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // false marks this column nullable, matching the TEXT columns without NOT NULL in the
        // CREATE statement; the two definitions must change together for validation to pass.
        _columnsHtManga.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Time", new TableInfo.Column("Time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Rate", new TableInfo.Column("Rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Vote", new TableInfo.Column("Vote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Info1", new TableInfo.Column("Info1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Info2", new TableInfo.Column("Info2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Info3", new TableInfo.Column("Info3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Details", new TableInfo.Column("Details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Genres", new TableInfo.Column("Genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("Summary", new TableInfo.Column("Summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("IsFavorite", new TableInfo.Column("IsFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("IsRecent", new TableInfo.Column("IsRecent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("ChapReading", new TableInfo.Column("ChapReading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtManga.put("ServerReading", new TableInfo.Column("ServerReading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtManga = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtManga = new HashSet<TableInfo.Index>(1);
        // The expected index must be Url_index, unique and on Url alone, matching the CREATE
        // UNIQUE INDEX statement above.
        _indicesHtManga.add(new TableInfo.Index("Url_index", true, Arrays.asList("Url")));
        final TableInfo _infoHtManga = new TableInfo("htmanga_table", _columnsHtManga, _foreignKeysHtManga, _indicesHtManga);
        final TableInfo _existingHtManga = TableInfo.read(_db, "htmanga_table");
        if (!_infoHtManga.equals(_existingHtManga)) {
          return new RoomOpenHelper.ValidationResult(false, "htmanga_table(obvelor.com.mangaauto.data.db.entity.HTManga).\n"
                  + " Expected:\n" + _infoHtManga + "\n"
                  + " Found:\n" + _existingHtManga);
        }
        final HashMap<String, TableInfo.Column> _columnsHtChap = new HashMap<String, TableInfo.Column>(10);
        _columnsHtChap.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("Title", new TableInfo.Column("Title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("Url", new TableInfo.Column("Url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("ImageUrl", new TableInfo.Column("ImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("Time", new TableInfo.Column("Time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("Group", new TableInfo.Column("Group", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("IndexOfGroup", new TableInfo.Column("IndexOfGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtChap.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtChap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtChap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtChap = new TableInfo("htchap_table", _columnsHtChap, _foreignKeysHtChap, _indicesHtChap);
        final TableInfo _existingHtChap = TableInfo.read(_db, "htchap_table");
        if (!_infoHtChap.equals(_existingHtChap)) {
          return new RoomOpenHelper.ValidationResult(false, "htchap_table(obvelor.com.mangaauto.data.db.entity.HTChap).\n"
                  + " Expected:\n" + _infoHtChap + "\n"
                  + " Found:\n" + _existingHtChap);
        }
        final HashMap<String, TableInfo.Column> _columnsHtImage = new HashMap<String, TableInfo.Column>(7);
        _columnsHtImage.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("Url", new TableInfo.Column("Url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("IdManga", new TableInfo.Column("IdManga", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("IdChap", new TableInfo.Column("IdChap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("OffUrl", new TableInfo.Column("OffUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHtImage.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHtImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHtImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHtImage = new TableInfo("htimage_table", _columnsHtImage, _foreignKeysHtImage, _indicesHtImage);
        final TableInfo _existingHtImage = TableInfo.read(_db, "htimage_table");
        if (!_infoHtImage.equals(_existingHtImage)) {
          return new RoomOpenHelper.ValidationResult(false, "htimage_table(obvelor.com.mangaauto.data.db.entity.HTImage).\n"
                  + " Expected:\n" + _infoHtImage + "\n"
                  + " Found:\n" + _existingHtImage);
        }
        // Reached only when all four tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "80ec4d30039e7d9374b843d405ea275d", "6413e590ba4596dc8f5610adc6aa7fe3");
    // Builds the SQLite helper configuration from Room's: the same context and file name, with the
    // Room callback attached so create, open and migration go through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqlBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqlBuilder.name(config.name);
    _sqlBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _config = _sqlBuilder.build();
    // Whichever helper factory the configuration carries builds the helper, so this class never
    // picks the SQLite implementation itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_config);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Unless main-thread queries were allowed, calling this on the main thread throws, because
    // four deletes plus a VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes commit together or not at all: if an exception skips
      // setTransactionSuccessful, endTransaction rolls them back.
      super.beginTransaction();
      // DELETE without WHERE keeps the tables and indices and does not reset the AUTOINCREMENT
      // counters in sqlite_sequence, so new Ids continue past the old maximum.
      _db.execSQL("DELETE FROM `manga_table`");
      _db.execSQL("DELETE FROM `htmanga_table`");
      _db.execSQL("DELETE FROM `htchap_table`");
      _db.execSQL("DELETE FROM `htimage_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even after a failed delete; a full WAL checkpoint writes logged pages back
      // into the main file, and the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction begun
      // by the caller is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChapDao getChapDao() {
    // Fast path with no locking once the DAO exists.
    if (chapDao != null) {
      return chapDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both passed the first check create
        // only one ChapDaoImpl.
        if(chapDao == null) {
          chapDao = new ChapDaoImpl(this);
        }
        return chapDao;
      }
    }
  }

  @Override
  public ImageDao getImageDao() {
    // Same double-checked pattern; the lock is the database object itself, shared with the other
    // DAO getters, so first creation of different DAOs is serialized.
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          imageDao = new ImageDaoImpl(this);
        }
        return imageDao;
      }
    }
  }

  @Override
  public MangaDao getMangaDao() {
    // Each getter returns the same instance for the life of this database object.
    if (mangaDao != null) {
      return mangaDao;
    } else {
      synchronized(this) {
        if(mangaDao == null) {
          mangaDao = new MangaDaoImpl(this);
        }
        return mangaDao;
      }
    }
  }
}
