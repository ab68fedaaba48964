/*
 * Maps Video objects to and from video_table for Room. Writes go through Room's insertion and
 * update adapters or through shared delete statements, each in a transaction on the calling
 * thread, and both adapters use one binding routine. Reads turn cursor rows back into Video
 * objects through one reader. getAll and getAllEvent return LiveData that the invalidation tracker
 * re-queries when video_table changes, while get reads once on the caller's thread.
 */
package com.norralix.eventsbox.videos;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written by hand in the form Room generates, over `video_table`. Every statement binds the
 * columns in the order id, event, name, desc, url, platform, image, categories, date, date_mili,
 * order, the order of Video's fields. `desc` and `order` are quoted because they are SQL keywords.
 * The lists come sorted by `order`, the position the server gave each video.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoDao_Impl implements VideoDao {
  // Every transaction and query here runs on this database, which is the one passed in by
  // RoomDatabase_Impl.
  private final RoomDatabase __db;

  // The adapters compile their statements on first use and reuse them afterwards.
  private final EntityInsertionAdapter<Video> __insertionAdapterOfVideo;

  private final EntityDeletionOrUpdateAdapter<Video> __updateAdapterOfVideo;

  // Each shared statement must be released after acquire. If the cached statement is already in
  // use, acquire hands out a fresh one.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public VideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideo = new EntityInsertionAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: storing a video again under the same id overwrites the stored row.
        return "INSERT OR REPLACE INTO `video_table` (`id`,`event`,`name`,`desc`,`url`,`platform`,`image`,`categories`,`date`,`date_mili`,`order`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        // Indexes 1 to 11 follow the column list in createQuery.
        __bindVideo(stmt, value);
      }
    };
    // The update statement binds its 11 SET values with the same routine as the insert, and its
    // WHERE id as index 12.
    this.__updateAdapterOfVideo = new EntityDeletionOrUpdateAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // The id at index 12 finds the row; updating an id that isn't stored changes nothing.
        return "UPDATE OR ABORT `video_table` SET `id` = ?,`event` = ?,`name` = ?,`desc` = ?,`url` = ?,`platform` = ?,`image` = ?,`categories` = ?,`date` = ?,`date_mili` = ?,`order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        __bindVideo(stmt, value);
        // The same id fills both the SET and the WHERE, so an update can never change a row's id.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite, == means the same as =; this removes every video of the given event.
        final String _query = "DELETE FROM video_table WHERE event == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_table";
        return _query;
      }
    };
  }

  /**
   * Binds indexes 1 to 11. The text columns are the nullable ones; the int columns are always
   * bound.
   */
  private static void __bindVideo(SupportSQLiteStatement stmt, Video value) {
    // These indexes have to match the column order in both the INSERT and the UPDATE; moving a
    // field means changing all three places.
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getEvent());
    __bindText(stmt, 3, value.getName());
    __bindText(stmt, 4, value.getDesc());
    __bindText(stmt, 5, value.getUrl());
    __bindText(stmt, 6, value.getPlatform());
    __bindText(stmt, 7, value.getImage());
    __bindText(stmt, 8, value.getCategories());
    __bindText(stmt, 9, value.getDate());
    stmt.bindLong(10, value.getDate_mili());
    stmt.bindLong(11, value.getOrder());
  }

  private static void __bindText(SupportSQLiteStatement stmt, int index, String value) {
    // A Video field holds null only if a setter stored it, since the defaults are "". Null is
    // written as SQL NULL, which the TEXT columns allow.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Video video) {
    // If the caller already holds a transaction, this one nests inside it, and the write is kept
    // only when the outer one succeeds.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideo.insert(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Video> videos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction: if any row fails, none of the list is kept.
      __insertionAdapterOfVideo.insert(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Video video) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which is not used; an unknown id gives 0.
      __updateAdapterOfVideo.handle(video);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int id) {
    // Removes at most one row, since id is the primary key; an unknown id deletes nothing.
    __execute(__preparedStmtOfDelete, id);
  }

  @Override
  public void deleteAllEvent(final int id) {
    __execute(__preparedStmtOfDeleteAllEvent, id);
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // goes back to the shared slot even when the transaction throws.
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

  /**
   * Runs a shared one-argument delete in its own transaction and always hands the statement
   * back.
   */
  private void __execute(final SharedSQLiteStatement shared, final int arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    // The single placeholder takes the id for delete or the event id for deleteAllEvent.
    _stmt.bindLong(1, arg);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      shared.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Video>> getAllEvent(final int id) {
    // Rows with equal order values come back in no fixed order among themselves.
    final String _sql = "SELECT * from video_table WHERE event == ? ORDER BY `order`";
    // Takes a query object from Room's pool, sized for one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    return __createLiveList(_statement);
  }

  @Override
  public LiveData<List<Video>> getAll() {
    final String _sql = "SELECT * from video_table ORDER BY `order`";
    // No arguments; every video of every event, sorted by order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __createLiveList(_statement);
  }

  @Override
  public Video get(final int id) {
    // Null when no row has the id.
    final String _sql = "SELECT * from video_table WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    // Runs on the caller's thread without copying the cursor, so a main-thread call is not refused
    // here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Video> _rows = __readVideos(_cursor);
      // At most one row can match the primary key.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
      // Returns the query object to the pool; it must not be used after this.
      _statement.release();
    }
  }

  /**
   * The query re-runs in the background whenever video_table changes. The statement is reused for
   * every re-run, so it is released only when the LiveData is collected.
   */
  private LiveData<List<Video>> __createLiveList(final RoomSQLiteQuery _statement) {
    // Only video_table is watched. The callable runs on Room's query executor while the LiveData
    // is observed, and again after each change to the table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"video_table"}, false, new Callable<List<Video>>() {
      @Override
      public List<Video> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readVideos(_cursor);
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

  private static List<Video> __readVideos(Cursor _cursor) {
    // Columns are looked up by name once per cursor, so the order of columns in SELECT * does not
    // matter. A missing column throws.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
    final int _cursorIndexOfDateMili = CursorUtil.getColumnIndexOrThrow(_cursor, "date_mili");
    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
    // The cursor starts before the first row, so moveToNext visits every row. An empty result
    // gives an empty list, never null.
    final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Video _item = new Video();
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _item.setEvent(_cursor.getInt(_cursorIndexOfEvent));
      // A NULL text column becomes null in the Video, not the "" default the constructor sets.
      _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
      _item.setDesc(_cursor.isNull(_cursorIndexOfDesc) ? null : _cursor.getString(_cursorIndexOfDesc));
      _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
      _item.setPlatform(_cursor.isNull(_cursorIndexOfPlatform) ? null : _cursor.getString(_cursorIndexOfPlatform));
      _item.setImage(_cursor.isNull(_cursorIndexOfImage) ? null : _cursor.getString(_cursorIndexOfImage));
      _item.setCategories(_cursor.isNull(_cursorIndexOfCategories) ? null : _cursor.getString(_cursorIndexOfCategories));
      _item.setDate(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate));
      // getInt would read NULL as 0, but these columns are NOT NULL.
      _item.setDate_mili(_cursor.getInt(_cursorIndexOfDateMili));
      _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every Video field is an int or a String, so no type converters are needed.
    return Collections.emptyList();
  }
}
