// Stand-in for net.sqlcipher (SQLCipher): its native part does not load on a desktop JVM.
package net.sqlcipher.database;

import android.content.Context;

/** Stand-in for SQLCipher's SQLiteOpenHelper over android.database.sqlite.SQLiteOpenHelper. */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper delegate;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        delegate = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override public void onCreate(android.database.sqlite.SQLiteDatabase db) { SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db)); }
            @Override public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int o, int n) { SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), o, n); }
            @Override public void onOpen(android.database.sqlite.SQLiteDatabase db) { SQLiteOpenHelper.this.onOpen(new SQLiteDatabase(db)); }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    public void onOpen(SQLiteDatabase db) { }

    /**
     * This method and getReadableDatabase ignore the password, so the file opens unencrypted,
     * whereas SQLCipher uses the password as the key to the database.
     */
    public SQLiteDatabase getWritableDatabase(String password) { return new SQLiteDatabase(delegate.getWritableDatabase()); }
    public SQLiteDatabase getReadableDatabase(String password) { return new SQLiteDatabase(delegate.getReadableDatabase()); }
    public void close() { delegate.close(); }
}
