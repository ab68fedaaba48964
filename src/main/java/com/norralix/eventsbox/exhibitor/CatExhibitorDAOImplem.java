/*
 * Maps CatExhibitor objects to and from the catExhibitor table of the SQLCipher database opened
 * with EventDatabase.DATABASE_PW. Each method loads the SQLCipher native libraries before opening
 * the database. select builds objects from rows, insert replaces a row by id, and delete empties
 * the table. NULL text columns come back as empty strings through text.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the catExhibitor table. Subcategories stay in their stored JSON text; callers
 * call initSubCats when they need the filtering list. A null context returns without opening the
 * database.
 */
public class CatExhibitorDAOImplem {

    /**
     * Every category ordered by cat_exhi_order.
     */
    public ArrayList<CatExhibitor> select(EventDatabase eventDatabase, Context context) {
        ArrayList<CatExhibitor> list = new ArrayList<>();
        // Callers get an empty list, never null, when there is no context.
        if (context == null) return list;
        // SQLCipher must load its native libraries before any database is opened.
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM catExhibitor ORDER BY cat_exhi_order", null);
        // An empty table makes moveToFirst false, so the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                CatExhibitor cat = new CatExhibitor();
                // Columns are found by name, so the column order of SELECT * does not matter.
                cat.setId(cursor.getInt(cursor.getColumnIndex(CatExhibitor.COLUMN_ID)));
                cat.setName(text(cursor, CatExhibitor.COLUMN_NAME));
                cat.setColor(text(cursor, CatExhibitor.COLUMN_COLOR));
                cat.setOrder(cursor.getInt(cursor.getColumnIndex(CatExhibitor.COLUMN_ORDER)));
                cat.setProducts_name(text(cursor, CatExhibitor.COLUMN_PRODUCTS_NAME));
                // Only the raw JSON text is set here, and the parsed subcategory list is built
                // later by initSubCats.
                cat.setSubcategories(text(cursor, CatExhibitor.COLUMN_SUBCATEGORIES));
                list.add(cat);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row is read.
        cursor.close();
        return list;
    }

    /**
     * Writes one category with replace, so storing the same id again overwrites its row.
     */
    public void insert(CatExhibitor cat, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put(CatExhibitor.COLUMN_ID, cat.getId());
        values.put(CatExhibitor.COLUMN_NAME, cat.getName());
        values.put(CatExhibitor.COLUMN_COLOR, cat.getColor());
        values.put(CatExhibitor.COLUMN_ORDER, cat.getOrder());
        values.put(CatExhibitor.COLUMN_PRODUCTS_NAME, cat.getProducts_name());
        values.put(CatExhibitor.COLUMN_SUBCATEGORIES, cat.getSubcategories());
        // Replace removes any row that conflicts on the table's key before adding the new one, so
        // reinserting a category does not fail.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace(CatExhibitor.TABLE_NAME, null, values);
    }

    /**
     * Removes every category.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // This removes all categories at once, leaving the table empty for a fresh insert of each
        // category.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM catExhibitor");
    }

    /**
     * Turns a NULL column into "", so the string fields of CatExhibitor read here are never null.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
