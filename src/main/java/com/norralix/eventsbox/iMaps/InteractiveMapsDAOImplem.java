package com.norralix.eventsbox.iMaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.InteractiveMap;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the interactive_map table: one row per map, its points and areas kept as the
 * Gson text in array_points. A null context returns without opening the database.
 */
public class InteractiveMapsDAOImplem {

    /**
     * Every map in server order (imap_order).
     */
    public List<InteractiveMap> select(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM interactive_map ORDER BY imap_order", null, context);
    }

    /**
     * The map with this id, or an empty InteractiveMap (id 0) when none matches.
     */
    public InteractiveMap selectMap(EventDatabase eventDatabase, int id, Context context) {
        List<InteractiveMap> list = query(eventDatabase, "SELECT * FROM interactive_map WHERE id = ?", new String[]{String.valueOf(id)}, context);
        return list.isEmpty() ? new InteractiveMap() : list.get(0);
    }

    /**
     * Writes one map with replace, so storing the same id again overwrites its row.
     */
    public void insert(InteractiveMap interactiveMap, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", interactiveMap.getId());
        values.put("image", interactiveMap.getImage());
        values.put("imap_order", interactiveMap.getOrder());
        values.put("array_points", interactiveMap.getPointsArray());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("interactive_map", null, values);
    }

    /**
     * Removes every map.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM interactive_map");
    }

    private List<InteractiveMap> query(EventDatabase eventDatabase, String sql, String[] args, Context context) {
        List<InteractiveMap> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                InteractiveMap interactiveMap = new InteractiveMap();
                interactiveMap.setId(cursor.getInt(cursor.getColumnIndex("id")));
                interactiveMap.setImage(text(cursor, "image"));
                interactiveMap.setOrder(cursor.getInt(cursor.getColumnIndex("imap_order")));
                interactiveMap.setPointsArray(text(cursor, "array_points"));
                list.add(interactiveMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
