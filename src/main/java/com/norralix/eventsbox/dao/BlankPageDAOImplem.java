package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.BlankPage;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the blankPage table. A page's to (column to2) names the screen that lists it.
 * A null context yields an empty list or false without opening the database.
 */
public class BlankPageDAOImplem {

    public BlankPageDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(BlankPage blankPage, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                values.put("id", blankPage.getId());
                values.put("title", blankPage.getTitle());
                values.put("type", blankPage.getType());
                values.put("to2", blankPage.getTo());
                values.put("icon", blankPage.getIcon());
                values.put("content", blankPage.getContent());
                db.replace("blankPage", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean delete(EventDatabase eventDatabase, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM blankPage");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The pages meant for one screen (to), in the order they were stored.
     */
    public ArrayList<BlankPage> selectBlankPages(EventDatabase eventDatabase, int to, Context context) {
        return selectWhere(eventDatabase, context, "WHERE to2 = ?", new String[]{String.valueOf(to)});
    }

    private ArrayList<BlankPage> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<BlankPage> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        Cursor cursor = db.rawQuery("SELECT * FROM blankPage " + where, args);
        if (cursor.moveToFirst()) {
            do {
                list.add(parseBlankPage(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private BlankPage parseBlankPage(Cursor cursor) {
        BlankPage blankPage = new BlankPage();
        blankPage.setId(cursor.getInt(cursor.getColumnIndex("id")));
        blankPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        blankPage.setType(cursor.getInt(cursor.getColumnIndex("type")));
        blankPage.setTo(cursor.getInt(cursor.getColumnIndex("to2")));
        blankPage.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
        blankPage.setContent(cursor.getString(cursor.getColumnIndex("content")));
        return blankPage;
    }
}
