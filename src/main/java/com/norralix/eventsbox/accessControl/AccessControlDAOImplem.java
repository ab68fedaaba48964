/*
 * Three methods over one table: select turns every row into a (user, date) pair, insert adds one
 * row, and delete empties the table. Each checks the context first, then loads SQLCipher's native
 * libraries before opening the database with the shared password.
 */
package com.norralix.eventsbox.accessControl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the "access" table (user, date) of the event database: the event's access
 * records that MapAccessControlFragment fetches, as (user, date) pairs. A null context returns
 * without opening the database.
 */
public class AccessControlDAOImplem {

    public List<Pair<Integer, String>> select(EventDatabase eventDatabase, Context context) {
        List<Pair<Integer, String>> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        // SELECT * with no ORDER BY, so pairs come back in whatever order SQLite returns the rows.
        // An empty table gives an empty list because moveToFirst is false.
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM access", null);
        if (cursor.moveToFirst()) {
            do {
                list.add(new Pair<>(cursor.getInt(cursor.getColumnIndex("user")),
                        cursor.getString(cursor.getColumnIndex("date"))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void insert(int user, String date, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("user", user);
        values.put("date", date);
        // A plain insert, so storing the same pair twice keeps both rows unless the table's schema
        // forbids it. MapAccessControlFragment clears the table with delete before inserting.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).insert("access", null, values);
    }

    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM access");
    }
}
