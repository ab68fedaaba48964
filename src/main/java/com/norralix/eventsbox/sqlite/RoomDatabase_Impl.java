/*
 * Supplies Room with the open helper, invalidation tracker and DAO instances for a three-table
 * schema. createOpenHelper wraps a RoomOpenHelper delegate that, for a new file, creates the
 * tables and writes the identity hash, checks each table's columns against an expected TableInfo,
 * and calls the registered callbacks at creation, open and destructive migration. The TABLES array
 * is shared by dropAllTables, clearAllTables and the invalidation tracker, so a new table must go
 * there as well as into createAllTables and onValidateSchema. The DAO getters build each DAO
 * lazily, once per database instance, under double-checked locking on volatile fields.
 */
package com.norralix.eventsbox.sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norralix.eventsbox.documents.doc.DocumentDao;
import com.norralix.eventsbox.documents.doc.DocumentDao_Impl;
import com.norralix.eventsbox.documents.folder.DocumentFolderDao;
import com.norralix.eventsbox.documents.folder.DocumentFolderDao_Impl;
import com.norralix.eventsbox.videos.VideoDao;
import com.norralix.eventsbox.videos.VideoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form Room generates for RoomDatabase, which Room.databaseBuilder loads by
 * this name. Version 1 holds three tables whose columns are the fields of DocumentFolder, Document
 * and Video. The identity hash in room_master_table changes with the schema; a file whose hash or
 * tables do not match fails to open.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDatabase_Impl extends RoomDatabase {
  // Used three times: in the row that createAllTables writes, and as both the identity and legacy
  // hash arguments of RoomOpenHelper. All three must stay equal, or a file created here fails its
  // own hash check.
  private static final String IDENTITY_HASH = "60ee925ecbe4e6527acd8d1640d37092";

  // dropAllTables, clearAllTables and the invalidation tracker all iterate this array. A table
  // left out of it would not be dropped or emptied, and its changes would not refresh any
  // LiveData.
  private static final String[] TABLES = {"document_folder_table", "document_table", "video_table"};

  // Volatile so that the unlocked read in documentDao sees an instance that another thread
  // assigned under the lock; the two fields below work the same way.
  private volatile DocumentDao _documentDao;

  private volatile DocumentFolderDao _documentFolderDao;

  private volatile VideoDao _videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version handed to RoomOpenHelper. For a new file it runs
    // createAllTables before onCreate, and onOpen comes after the identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated call harmless. These definitions must match
        // onValidateSchema exactly: int fields are INTEGER NOT NULL and String fields are nullable
        // TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_folder_table` (`id` INTEGER NOT NULL, `name` TEXT, `order` INTEGER NOT NULL, `event` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_table` (`id` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `file` TEXT, `format` TEXT, `session` INTEGER NOT NULL, `folder` INTEGER NOT NULL, `my` INTEGER NOT NULL, `order` INTEGER NOT NULL, `event` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_table` (`id` INTEGER NOT NULL, `event` INTEGER NOT NULL, `name` TEXT, `desc` TEXT, `url` TEXT, `platform` TEXT, `image` TEXT, `categories` TEXT, `date` TEXT, `date_mili` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single hash row, even when this runs again
        // after dropAllTables.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row afterwards.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // mCallbacks is null when no callback was registered. Callbacks hear about the destructive
        // migration only after the tables are already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker is wired to this connection before user callbacks run,
        // so change tracking is in place for any writes a callback makes.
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
        // No table here is FTS, so there are no sync triggers of its own to remove before a
        // migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Tables are checked in the order folder, document, video, and the first mismatch is
      // returned. A report names one table even when several differ. Each column map is sized to
      // its column count.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDocumentFolderTable = new HashMap<String, TableInfo.Column>(4);
        // Only id has primaryKeyPosition 1; every other int column passes 0.
        __intColumn(_columnsDocumentFolderTable, "id", 1);
        __textColumn(_columnsDocumentFolderTable, "name");
        __intColumn(_columnsDocumentFolderTable, "order", 0);
        __intColumn(_columnsDocumentFolderTable, "event", 0);
        // The entity class name is only used in the failure message.
        RoomOpenHelper.ValidationResult _result = __validate(_db, "document_folder_table",
            "com.norralix.eventsbox.model.DocumentFolder", _columnsDocumentFolderTable);
        if (!_result.isValid) {
          return _result;
        }
        final HashMap<String, TableInfo.Column> _columnsDocumentTable = new HashMap<String, TableInfo.Column>(10);
        __intColumn(_columnsDocumentTable, "id", 1);
        __textColumn(_columnsDocumentTable, "name");
        __textColumn(_columnsDocumentTable, "desc");
        __textColumn(_columnsDocumentTable, "file");
        __textColumn(_columnsDocumentTable, "format");
        __intColumn(_columnsDocumentTable, "session", 0);
        __intColumn(_columnsDocumentTable, "folder", 0);
        __intColumn(_columnsDocumentTable, "my", 0);
        __intColumn(_columnsDocumentTable, "order", 0);
        __intColumn(_columnsDocumentTable, "event", 0);
        _result = __validate(_db, "document_table", "com.norralix.eventsbox.model.Document", _columnsDocumentTable);
        if (!_result.isValid) {
          return _result;
        }
        final HashMap<String, TableInfo.Column> _columnsVideoTable = new HashMap<String, TableInfo.Column>(11);
        __intColumn(_columnsVideoTable, "id", 1);
        __intColumn(_columnsVideoTable, "event", 0);
        __textColumn(_columnsVideoTable, "name");
        __textColumn(_columnsVideoTable, "desc");
        __textColumn(_columnsVideoTable, "url");
        __textColumn(_columnsVideoTable, "platform");
        __textColumn(_columnsVideoTable, "image");
        __textColumn(_columnsVideoTable, "categories");
        __textColumn(_columnsVideoTable, "date");
        __intColumn(_columnsVideoTable, "date_mili", 0);
        __intColumn(_columnsVideoTable, "order", 0);
        // The last table's result is returned directly, whether valid or not.
        return __validate(_db, "video_table", "com.norralix.eventsbox.videos.Video", _columnsVideoTable);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name is the file name given to Room.databaseBuilder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration. The helper it returns has not opened the
    // file yet; the callback runs on the first readable or writable access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * An int field: INTEGER NOT NULL; primaryKeyPosition 1 marks the id.
   */
  private static void __intColumn(Map<String, TableInfo.Column> columns, String name, int primaryKeyPosition) {
    // Builds, for example, "order" as INTEGER, notNull true, pk 0 and no default. TableInfo
    // compares these fields with what it reads from the file, so a column that allows NULL or
    // carries a default makes the comparison fail.
    columns.put(name, new TableInfo.Column(name, "INTEGER", true, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY));
  }

  /**
   * A String field: nullable TEXT.
   */
  private static void __textColumn(Map<String, TableInfo.Column> columns, String name) {
    // For example, "name" becomes TEXT with notNull false and pk 0, matching the unconstrained
    // TEXT column in createAllTables.
    columns.put(name, new TableInfo.Column(name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
  }

  /**
   * Compares the table found in the file with the expected one; neither has foreign keys or
   * indices.
   */
  private static RoomOpenHelper.ValidationResult __validate(SupportSQLiteDatabase _db, String table,
      String entity, Map<String, TableInfo.Column> columns) {
    // The foreign key and index sets are empty, so a file table that has an index or a foreign key
    // is unequal and fails validation.
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    // Reads the table as it exists in the file. A table that is missing reads as one with no
    // columns, so it fails the comparison too.
    final TableInfo _existing = TableInfo.read(_db, table);
    if (!_info.equals(_existing)) {
      // The message gives table(entity), then both forms, so the failing open shows which column
      // differs.
      return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n"
          + " Expected:\n" + _info + "\n"
          + " Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no views or shadow tables, so the tracker observes only the names in TABLES.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, before any work is done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it happens even when a delete failed. VACUUM needs no open
      // transaction, hence the check: inside a caller's outer transaction the file is not
      // compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO, each listing the converter classes that DAO needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DocumentDao.class, DocumentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DocumentFolderDao.class, DocumentFolderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoDao.class, VideoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migration specs and, below, no auto-migrations; version changes rely only
    // on what the builder supplies.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public DocumentDao documentDao() {
    // Fast path without the lock once the DAO exists. Locking on this makes concurrent first calls
    // share one instance; the two getters below work the same way.
    if (_documentDao != null) {
      return _documentDao;
    } else {
      synchronized(this) {
        if(_documentDao == null) {
          _documentDao = new DocumentDao_Impl(this);
        }
        return _documentDao;
      }
    }
  }

  @Override
  public DocumentFolderDao documentFolderDao() {
    if (_documentFolderDao != null) {
      return _documentFolderDao;
    } else {
      synchronized(this) {
        if(_documentFolderDao == null) {
          _documentFolderDao = new DocumentFolderDao_Impl(this);
        }
        return _documentFolderDao;
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDao_Impl(this);
        }
        return _videoDao;
      }
    }
  }
}
