// Stand-in for net.sqlcipher (SQLCipher): its native part does not load on a desktop JVM.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (its AAR ships only Android .so files, which a desktop JVM
 * cannot load). Hands every call on to android.database.sqlite; the password is ignored, so the file
 * is not encrypted.
 */
public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) { this.db = db; }

    public static void loadLibs(Context context) { }

    public void execSQL(String sql) { db.execSQL(sql); }
    public Cursor rawQuery(String sql, String[] args) { return db.rawQuery(sql, args); }
    public Cursor query(String sql) { return db.rawQuery(sql, null); }
    public long insert(String table, String nullColumnHack, ContentValues values) { return db.insert(table, nullColumnHack, values); }
    public long replace(String table, String nullColumnHack, ContentValues values) { return db.replace(table, nullColumnHack, values); }
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) { return db.update(table, values, whereClause, whereArgs); }
    public int delete(String table, String whereClause, String[] whereArgs) { return db.delete(table, whereClause, whereArgs); }
    public boolean isReadOnly() { return db.isReadOnly(); }
    public void close() { db.close(); }

    public interface CursorFactory { }
}
