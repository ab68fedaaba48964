/*
 * Stores sponsor categories in an encrypted table and reads them back as a list sorted by the
 * order column or as one category picked by id. Table and column names come from constants on
 * CatSponsor2, so insert, delete, the queries and parseCatSponsor2 all refer to the same columns.
 * Both reads share selectWhere, which runs a SELECT built from a clause and bound arguments and
 * converts each row. Each call loads the SQLCipher libraries and opens the database with
 * EventDatabase.DATABASE_PW itself.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the catSponsor2 table (sponsor categories). A null context yields an empty list, a blank
 * CatSponsor2 or false without opening the database.
 */
public class CatSponsor2DAOImplem {

    public CatSponsor2DAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(CatSponsor2 catSponsor2, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // The native libraries must be loaded before the database is opened.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                // Using the CatSponsor2 constants keeps these keys identical to the columns
                // parseCatSponsor2 reads.
                values.put(CatSponsor2.COLUMN_ID, catSponsor2.getId());
                values.put(CatSponsor2.COLUMN_NAME, catSponsor2.getName());
                values.put(CatSponsor2.COLUMN_COLUMNS, catSponsor2.getColumns());
                values.put(CatSponsor2.COLUMN_ORDER, catSponsor2.getOrder());
                values.put(CatSponsor2.COLUMN_COLOR, catSponsor2.getColor());
                // The result of replace is not checked, so true means the write was issued.
                db.replace(CatSponsor2.TABLE_NAME, null, values);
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
                // Empties the table named by the constant and keeps the table.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM " + CatSponsor2.TABLE_NAME);
                return true;
            }
            return false;
        }
        return false;
    }

    public ArrayList<CatSponsor2> select(EventDatabase eventDatabase, Context context) {
        // The ORDER BY clause is built from the same constant insert writes to, so sorting follows
        // the stored order value, lowest first.
        return selectWhere(eventDatabase, context, "ORDER BY " + CatSponsor2.COLUMN_ORDER, null);
    }

    /**
     * Returns the category with this id, or a blank CatSponsor2 (id 0, empty name) when none is
     * stored.
     */
    public CatSponsor2 selectCategory(EventDatabase eventDatabase, int id, Context context) {
        // Example: id 3 produces "WHERE id-column = ?" bound to "3", returning at most the rows
        // stored with that id.
        ArrayList<CatSponsor2> list = selectWhere(eventDatabase, context, "WHERE " + CatSponsor2.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? new CatSponsor2() : list.get(0);
    }

    private ArrayList<CatSponsor2> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<CatSponsor2> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // A space separates the table name from the caller's clause, which may be a WHERE or an
        // ORDER BY.
        Cursor cursor = db.rawQuery("SELECT * FROM " + CatSponsor2.TABLE_NAME + " " + where, args);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseCatSponsor2(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private CatSponsor2 parseCatSponsor2(Cursor cursor) {
        CatSponsor2 catSponsor2 = new CatSponsor2();
        // getColumnIndex returns -1 for an unknown name, so the constants must match the real
        // table columns.
        catSponsor2.setId(cursor.getInt(cursor.getColumnIndex(CatSponsor2.COLUMN_ID)));
        catSponsor2.setName(cursor.getString(cursor.getColumnIndex(CatSponsor2.COLUMN_NAME)));
        catSponsor2.setColumns(cursor.getInt(cursor.getColumnIndex(CatSponsor2.COLUMN_COLUMNS)));
        catSponsor2.setOrder(cursor.getInt(cursor.getColumnIndex(CatSponsor2.COLUMN_ORDER)));
        catSponsor2.setColor(cursor.getString(cursor.getColumnIndex(CatSponsor2.COLUMN_COLOR)));
        return catSponsor2;
    }
}
