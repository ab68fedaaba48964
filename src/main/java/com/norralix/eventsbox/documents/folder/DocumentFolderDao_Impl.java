/*
 * Implements the folder DAO with Room on document_folder_table. The constructor prepares one
 * insert adapter, one update adapter and three reusable delete statements. Each write method wraps
 * its statement in a transaction that is committed only when setTransactionSuccessful is reached.
 * The list reads build a LiveData through the invalidation tracker, which re-runs its Callable
 * after the table is written while the LiveData is observed; get instead runs its query on the
 * calling thread and returns at once. Every row becomes a DocumentFolder: the four column indexes
 * are looked up once, then each column is copied through its setter.
 */
package com.norralix.eventsbox.documents.folder;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norralix.eventsbox.model.DocumentFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentFolderDao_Impl implements DocumentFolderDao {
  // Database the adapters and statements were created against; every method uses it for
  // transactions and queries.
  private final RoomDatabase __db;

  // Binds a DocumentFolder into the insert statement; both insert and insertAll use it.
  private final EntityInsertionAdapter<DocumentFolder> __insertionAdapterOfDocumentFolder;

  // Used by update; handle binds the folder and runs the UPDATE for its id.
  private final EntityDeletionOrUpdateAdapter<DocumentFolder> __updateAdapterOfDocumentFolder;

  // These three statements are compiled once and lent out through acquire and release, so each
  // delete method must release the statement it acquired.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  public DocumentFolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentFolder = new EntityInsertionAdapter<DocumentFolder>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: inserting a folder whose id is already stored replaces the old row, so
        // inserting the same list twice raises no conflict error.
        return "INSERT OR REPLACE INTO `document_folder_table` (`id`,`name`,`order`,`event`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentFolder value) {
        // Bind positions follow the column list: 1 id, 2 name, 3 order, 4 event.
        stmt.bindLong(1, value.getId());
        // A null name is bound as SQL NULL, since bindString rejects null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getEvent());
      }
    };
    this.__updateAdapterOfDocumentFolder = new EntityDeletionOrUpdateAdapter<DocumentFolder>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: parameter 1 sets it, and parameter 5 in the WHERE clause picks the
        // row by the folder's current id. OR ABORT rolls this statement back on a constraint
        // conflict.
        return "UPDATE OR ABORT `document_folder_table` SET `id` = ?,`name` = ?,`order` = ?,`event` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentFolder value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getEvent());
        // Fifth parameter fills WHERE id = ?; a folder with no matching id updates no rows.
        stmt.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_folder_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_folder_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every folder whose event column equals the bound id.
        final String _query = "DELETE FROM document_folder_table WHERE event == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DocumentFolder document) {
    // Guards against calling this blocking method from inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
    // leaving the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentFolder.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DocumentFolder> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction: either every item is stored, or none is if
      // any insert throws. An empty list commits without changing anything.
      __insertionAdapterOfDocumentFolder.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DocumentFolder document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which is ignored here.
      __updateAdapterOfDocumentFolder.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // Parameter 1 is the id in WHERE id = ?; an id with no row deletes nothing and raises no
    // error.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAllEvent(final int idEvent) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvent.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, idEvent);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllEvent.release(_stmt);
    }
  }

  @Override
  public LiveData<List<DocumentFolder>> getAll() {
    // Sorted by the order column; the backticks are needed because order is an SQL keyword.
    final String _sql = "SELECT * from document_folder_table ORDER BY `order`";
    // Takes no bound arguments. The query object lives as long as the returned LiveData and is
    // released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the tracker which writes invalidate this LiveData; false means
    // the Callable does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"document_folder_table"}, false, new Callable<List<DocumentFolder>>() {
      @Override
      public List<DocumentFolder> call() throws Exception {
        // Runs on Room's query executor each time the LiveData needs fresh data; each run opens
        // and closes its own cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once per query rather than once per row; a missing column
          // throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<DocumentFolder> _result = new ArrayList<DocumentFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocumentFolder _item;
            _item = new DocumentFolder();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            // name is the only column checked for NULL; id, order and event are read with getInt.
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final int _tmpEvent;
            _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
            _item.setEvent(_tmpEvent);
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

  @Override
  public DocumentFolder get(final int id) {
    final String _sql = "SELECT * from document_folder_table WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The query runs synchronously on the calling thread; the repository's get reaches it through
    // an AsyncTask.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final DocumentFolder _result;
      // Only the first row is read; if no folder has the id, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new DocumentFolder();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setOrder(_tmpOrder);
        final int _tmpEvent;
        _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
        _result.setEvent(_tmpEvent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the query are released here, since no LiveData keeps this query alive.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DocumentFolder>> getAllEvent(final int idEvent) {
    // Same mapping as getAll, limited to one event and still sorted by order.
    final String _sql = "SELECT * from document_folder_table WHERE event == ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The event id is bound once, when the LiveData is created, and every re-run of the Callable
    // reuses it.
    _statement.bindLong(_argIndex, idEvent);
    return __db.getInvalidationTracker().createLiveData(new String[]{"document_folder_table"}, false, new Callable<List<DocumentFolder>>() {
      @Override
      public List<DocumentFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
          final List<DocumentFolder> _result = new ArrayList<DocumentFolder>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DocumentFolder _item;
            _item = new DocumentFolder();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final int _tmpEvent;
            _tmpEvent = _cursor.getInt(_cursorIndexOfEvent);
            _item.setEvent(_tmpEvent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same delayed release as in getAll.
        _statement.release();
      }
    });
  }

  // The list is empty because this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
