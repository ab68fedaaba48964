/*
 * Reads, inserts and clears rows of the slot table in the SQLCipher database held by
 * EventDatabase. Each public method first checks that a Context was given and calls
 * SQLiteDatabase.loadLibs with it, because the SQLCipher native libraries must be loaded before
 * the database opens. Only then does it open the readable or writable database.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Slot;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SlotsDAOImplem{

    /**
     * Returns every slot row, in the order the table yields them, since the query has no ORDER BY;
     * a null context yields an empty list without touching the database.
     */
    public ArrayList<Slot> select(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);

            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            ArrayList<Slot> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM slot";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // A new Slot is built for each row, so the list never holds two references to
                    // one object.
                    Slot slot = new Slot();

                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
                    String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                    String location = cursor.getString(cursor.getColumnIndex("location"));

                    slot.setId(id);
                    slot.setDate(date);
                    // The setters run in a different order from the reads; only the
                    // column-to-setter pairing matters.
                    slot.setTime_end(time_end);
                    slot.setTime_start(time_start);
                    slot.setLocation(location);

                    // Adding slot to list
                    list.add(slot);
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after the loop, so the whole result set is copied into the
            // list first.
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Writes one slot with its own id; true means only that a writable database was obtained,
     * because the row id that db.insert returns is not read.
     */
    public boolean insert(Slot slot, EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", slot.getId());
                values.put("date", slot.getDate());
                values.put("time_start", slot.getTime_start());
                values.put("time_end", slot.getTime_end());
                values.put("location", slot.getLocation());
                // A plain insert rather than replace, so a row whose id already exists is not
                // overwritten.
                db.insert("slot", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Empties the slot table entirely; callers refill it through insert afterwards.
     */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        if(context!=null) {

            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM slot");
                return true;
            }
            return false;
        }
        return false;

    }
}
