/*
 * Stores the categories of the multievent list in the encrypted me_category table and reads them
 * all back. insert and delete write directly, and select runs through selectWhere, which converts
 * each row with parseMECategory. Each call loads the SQLCipher libraries and opens the database
 * with EventDatabase.DATABASE_PW itself, so no handle is kept between calls.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.MECategory;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the me_category table (categories of the multievent list), kept in the app-level
 * database. A null context yields an empty list or false without opening the database.
 */
public class MECategoriesDAOImplem {

    public MECategoriesDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(MECategory meCategory, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // The native libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                // Only id and name are stored, the two columns parseMECategory reads.
                values.put("id", meCategory.getId());
                values.put("name", meCategory.getName());
                db.replace("me_category", null, values);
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
                // Empties the category table while keeping it.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM me_category");
                return true;
            }
            return false;
        }
        return false;
    }

    public ArrayList<MECategory> select(EventDatabase eventDatabase, Context context) {
        // The empty clause leaves "SELECT * FROM me_category " with no filter or ORDER BY, so rows
        // come back in whatever order SQLite yields them.
        return selectWhere(eventDatabase, context, "", null);
    }

    private ArrayList<MECategory> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<MECategory> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // The caller's clause follows a space after the table name; with an empty clause the
        // trailing space is harmless.
        Cursor cursor = db.rawQuery("SELECT * FROM me_category " + where, args);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseMECategory(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private MECategory parseMECategory(Cursor cursor) {
        MECategory meCategory = new MECategory();
        meCategory.setId(cursor.getInt(cursor.getColumnIndex("id")));
        meCategory.setName(cursor.getString(cursor.getColumnIndex("name")));
        return meCategory;
    }
}
