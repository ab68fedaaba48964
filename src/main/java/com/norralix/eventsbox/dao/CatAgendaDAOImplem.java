/*
 * Stores agenda tracks in the encrypted catAgenda table and reads them back, either as a full list
 * sorted by cat_age_order or as one track looked up by id. insert and delete write directly, while
 * both reads go through selectWhere, which runs a SELECT built from a caller clause and converts
 * each row with parseCatAgenda. Each call loads the SQLCipher libraries and opens the database
 * with EventDatabase.DATABASE_PW on its own.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the catAgenda table (agenda tracks). A null context yields an empty list, a blank
 * CatAgenda or false without opening the database.
 */
public class CatAgendaDAOImplem {

    public CatAgendaDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(CatAgenda catAgenda, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // The native libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                // Keys match the names parseCatAgenda reads; cat_age_order holds the order value
                // that select sorts by.
                ContentValues values = new ContentValues();
                values.put("id", catAgenda.getId());
                values.put("cat_age_order", catAgenda.getOrder());
                values.put("name", catAgenda.getName());
                values.put("color", catAgenda.getColor());
                db.replace("catAgenda", null, values);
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
                // Removes every track row; the table stays.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM catAgenda");
                return true;
            }
            return false;
        }
        return false;
    }

    public ArrayList<CatAgenda> select(EventDatabase eventDatabase, Context context) {
        // No arguments are needed because the clause has no ? marker; tracks come back lowest
        // order first.
        return selectWhere(eventDatabase, context, "ORDER BY cat_age_order", null);
    }

    /**
     * Returns the track with this id, or a blank CatAgenda (id 0, empty color) when none is stored.
     */
    public CatAgenda selectCatAgenda(EventDatabase eventDatabase, int id, Context context) {
        // Example: id 7 binds "7"; the list holds the matching rows and is empty when none match.
        ArrayList<CatAgenda> list = selectWhere(eventDatabase, context, "WHERE id = ?", new String[]{String.valueOf(id)});
        // When more than one row matches, the first one returned is taken.
        return list.isEmpty() ? new CatAgenda() : list.get(0);
    }

    private ArrayList<CatAgenda> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<CatAgenda> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        // The clause is appended after a space following the table name, so an ORDER BY or WHERE
        // clause both fit.
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        Cursor cursor = db.rawQuery("SELECT * FROM catAgenda " + where, args);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseCatAgenda(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private CatAgenda parseCatAgenda(Cursor cursor) {
        CatAgenda catAgenda = new CatAgenda();
        catAgenda.setId(cursor.getInt(cursor.getColumnIndex("id")));
        catAgenda.setOrder(cursor.getInt(cursor.getColumnIndex("cat_age_order")));
        catAgenda.setName(cursor.getString(cursor.getColumnIndex("name")));
        catAgenda.setColor(cursor.getString(cursor.getColumnIndex("color")));
        return catAgenda;
    }
}
