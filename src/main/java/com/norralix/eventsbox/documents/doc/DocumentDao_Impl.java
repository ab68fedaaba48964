/*
 * Implements DocumentDao over document_table through Room's RoomDatabase. Each write runs in its
 * own transaction: insert and insertAll go through one insertion adapter, update through an update
 * adapter, and the three deletes through shared prepared statements that are acquired, bound, run
 * and released. Reads build a RoomSQLiteQuery. get runs its query at once on the calling thread,
 * while the list queries hand theirs to __createLiveList, which returns LiveData that queries
 * again when the table changes. Both read paths turn rows into Documents through __readDocuments.
 */
package com.norralix.eventsbox.documents.doc;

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

import com.norralix.eventsbox.model.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written by hand in the form Room generates, over `document_table`. Every statement binds the
 * columns in the order id, name, desc, file, format, session, folder, my, order, event, the order
 * of Document's fields. `desc` and `order` are quoted because they are SQL keywords. The lists
 * come sorted by `order`, the position the server gave each document.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentDao_Impl implements DocumentDao {
  // The database that every statement, transaction and invalidation observer in this class works
  // against.
  private final RoomDatabase __db;

  // Compiles its INSERT once and reuses it for every row written through insert or insertAll.
  private final EntityInsertionAdapter<Document> __insertionAdapterOfDocument;

  private final EntityDeletionOrUpdateAdapter<Document> __updateAdapterOfDocument;

  // Each SharedSQLiteStatement hands out its compiled statement through acquire and must get it
  // back through release, which each delete method does in an outer finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  public DocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: storing a document again under the same id overwrites the stored row.
        return "INSERT OR REPLACE INTO `document_table` (`id`,`name`,`desc`,`file`,`format`,`session`,`folder`,`my`,`order`,`event`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bindDocument(stmt, value);
      }
    };
    this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(__db) {
      @Override
      public String createQuery() {
        // The id at index 11 finds the row; updating an id that isn't stored changes nothing.
        return "UPDATE OR ABORT `document_table` SET `id` = ?,`name` = ?,`desc` = ?,`file` = ?,`format` = ?,`session` = ?,`folder` = ?,`my` = ?,`order` = ?,`event` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Document value) {
        __bindDocument(stmt, value);
        // Index 11 gets the same id as index 1, so the row keeps its key. Updating document 7 runs
        // SET `id` = 7, ... WHERE `id` = 7.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM document_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite, == and = are the same comparison.
        final String _query = "DELETE FROM document_table WHERE event == ?";
        return _query;
      }
    };
  }

  /**
   * Binds indexes 1 to 10. The text columns are the nullable ones; the int columns are always
   * bound.
   */
  private static void __bindDocument(SupportSQLiteStatement stmt, Document value) {
    stmt.bindLong(1, value.getId());
    __bindText(stmt, 2, value.getName());
    __bindText(stmt, 3, value.getDesc());
    __bindText(stmt, 4, value.getFile());
    __bindText(stmt, 5, value.getFormat());
    stmt.bindLong(6, value.getSession());
    stmt.bindLong(7, value.getFolder());
    stmt.bindLong(8, value.getMy());
    stmt.bindLong(9, value.getOrder());
    stmt.bindLong(10, value.getEvent());
  }

  private static void __bindText(SupportSQLiteStatement stmt, int index, String value) {
    // A null text field is stored as SQL NULL, and __readDocuments turns it back into null through
    // isNull.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Document document) {
    // Room's guard against starting this blocking transaction inside one of its suspending
    // transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocument.insert(document);
      // Only a call that reaches this line commits. If insert throws, endTransaction in the
      // finally block rolls the row back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Document> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction: if any row fails, none of the list is kept.
      __insertionAdapterOfDocument.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Document document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, which this void method does not pass on.
      __updateAdapterOfDocument.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Nothing is bound to this statement, so it removes every row of every event.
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
    int _argIndex = 1;
    // The argument is bound before the transaction opens. The statement stays acquired until
    // release in the outer finally block.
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
    // Removes only this event's rows, so documents of other events stay. getAllEvent for the same
    // id then yields an empty list.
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
  public LiveData<List<Document>> getAll() {
    final String _sql = "SELECT * from document_table ORDER BY `order`";
    // The second argument is the number of ? placeholders, here none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __createLiveList(_statement);
  }

  @Override
  public Document get(final int id) {
    // Null when no row has the id.
    final String _sql = "SELECT * from document_table WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Document> _rows = __readDocuments(_cursor);
      // Rows after the first are ignored.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      // release returns the query object to Room's pool, so _statement must not be used after
      // this.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Document>> getAllEvent(final int idEvent) {
    final String _sql = "SELECT * from document_table WHERE event == ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Index 1 is the only placeholder, matching the count of 1 given to acquire.
    _statement.bindLong(1, idEvent);
    return __createLiveList(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllNoFolders(final int idEvent) {
    // The event's general documents: none of the user's own, and none filed in a folder or under
    // a session.
    final String _sql = "SELECT * from document_table WHERE event == ? AND my == 0 AND folder == 0 AND session == 0 ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, idEvent);
    return __createLiveList(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllMy(final int idEvent) {
    // my == 1 marks the documents the current user uploaded.
    final String _sql = "SELECT * from document_table WHERE event == ? AND my == 1 ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, idEvent);
    return __createLiveList(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllFolders(final int idEvent, final int idFolder) {
    // Index 1 binds the event and index 2 the folder, in the order of the ? marks in the SQL.
    final String _sql = "SELECT * from document_table WHERE event == ? AND folder == ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, idEvent);
    _statement.bindLong(2, idFolder);
    return __createLiveList(_statement);
  }

  @Override
  public LiveData<List<Document>> getAllAgenda(final int idEvent, final int idAgenda) {
    final String _sql = "SELECT * from document_table WHERE event == ? AND session == ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, idEvent);
    _statement.bindLong(2, idAgenda);
    return __createLiveList(_statement);
  }

  /**
   * The query re-runs in the background whenever document_table changes. The statement is reused
   * for every re-run, so it is released only when the LiveData is collected.
   */
  private LiveData<List<Document>> __createLiveList(final RoomSQLiteQuery _statement) {
    // false means the callable runs outside a transaction. The tracker watches only the listed
    // table, so changes to other tables never re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"document_table"}, false, new Callable<List<Document>>() {
      @Override
      public List<Document> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readDocuments(_cursor);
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

  private static List<Document> __readDocuments(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
    final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
    final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
    final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
    final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
    final int _cursorIndexOfMy = CursorUtil.getColumnIndexOrThrow(_cursor, "my");
    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
    final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
    // Sized from getCount so the list does not grow while the rows are read.
    final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Document _item = new Document();
      // id, session, folder, my, order and event are read without a null check; they are the int
      // fields that __bindDocument always binds.
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
      _item.setDesc(_cursor.isNull(_cursorIndexOfDesc) ? null : _cursor.getString(_cursorIndexOfDesc));
      _item.setFile(_cursor.isNull(_cursorIndexOfFile) ? null : _cursor.getString(_cursorIndexOfFile));
      _item.setFormat(_cursor.isNull(_cursorIndexOfFormat) ? null : _cursor.getString(_cursorIndexOfFormat));
      _item.setSession(_cursor.getInt(_cursorIndexOfSession));
      _item.setFolder(_cursor.getInt(_cursorIndexOfFolder));
      _item.setMy(_cursor.getInt(_cursorIndexOfMy));
      _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
      _item.setEvent(_cursor.getInt(_cursorIndexOfEvent));
      _result.add(_item);
    }
    return _result;
  }

  // None are needed, because every column maps to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
