/*
 * Stores exhibition map images in the encrypted exhibitor_map table and reads them back sorted by
 * map_order. insert writes with replace and select reads through selectWhere, which converts each
 * row with parseMapExhibitor. Each call loads the SQLCipher libraries and opens the database with
 * EventDatabase.DATABASE_PW itself.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.MapExhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the exhibitor_map table (exhibition map images). A null context yields an empty list or
 * false without opening the database.
 */
public class MapExhibitorDAOImplem {

    public MapExhibitorDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(MapExhibitor mapExhibitor, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // The native libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                // The order value is stored in map_order, the column select sorts by and
                // parseMapExhibitor reads.
                values.put("id", mapExhibitor.getId());
                values.put("map_order", mapExhibitor.getOrder());
                values.put("image", mapExhibitor.getImage());
                // The result of replace is not checked, so true means the write was issued.
                db.replace("exhibitor_map", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    public ArrayList<MapExhibitor> select(EventDatabase eventDatabase, Context context) {
        // Maps come back lowest map_order first; the clause needs no bound arguments.
        return selectWhere(eventDatabase, context, "ORDER BY map_order", null);
    }

    private ArrayList<MapExhibitor> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<MapExhibitor> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // The caller's clause follows a space after the table name and args bind its ? marks, if
        // any.
        Cursor cursor = db.rawQuery("SELECT * FROM exhibitor_map " + where, args);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseMapExhibitor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private MapExhibitor parseMapExhibitor(Cursor cursor) {
        MapExhibitor mapExhibitor = new MapExhibitor();
        mapExhibitor.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mapExhibitor.setOrder(cursor.getInt(cursor.getColumnIndex("map_order")));
        mapExhibitor.setImage(cursor.getString(cursor.getColumnIndex("image")));
        return mapExhibitor;
    }
}
