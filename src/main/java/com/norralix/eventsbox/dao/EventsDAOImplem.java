/*
 * Maps events between Event objects and the Event table of the SQLCipher event database. insert
 * writes sixteen columns from an Event, and parseEvent reads the same sixteen from the cursor's
 * current row. select uses parseEvent to list every event with the largest date_start first.
 * selectEventById reads one event by id through its own inline copy of that mapping, and delete
 * wipes the table. Every public method except parseEvent uses the Context only to load the
 * SQLCipher native libraries, and when the Context is null it returns an empty result or false
 * without opening the database.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class EventsDAOImplem {
    public EventsDAOImplem() {
    }

    public ArrayList<Event> select(EventDatabase database, final Context context){
        if(context== null)
            return new ArrayList<>();

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = database.getReadableDatabase("YOUR_DB_PASSPHRASE");
        ArrayList<Event> items = new ArrayList<>();
        // desc puts the row with the greatest date_start first. The ordering follows how SQLite
        // compares the stored date_start values, which insert writes and both readers read back as
        // strings.
        Cursor cursor = db.rawQuery("SELECT * FROM Event ORDER BY date_start desc", null);
        if(cursor.moveToFirst()){
            do{
                // parseEvent looks columns up by name, so the column order produced by SELECT *
                // does not matter.
                Event item = parseEvent(cursor);
                items.add(item);

            }while(cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * The keys put here are the same column names that parseEvent and selectEventById read back.
     * Renaming one means renaming it in all three places.
     */
    public boolean insert(Event item, EventDatabase database, final Context context){
        if(context== null)
            return false;

        SQLiteDatabase.loadLibs(context);
        if(database.getWritableDatabase("YOUR_DB_PASSPHRASE")!= null){

            SQLiteDatabase db = database.getWritableDatabase("YOUR_DB_PASSPHRASE");
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("logo",item.getLogo());
            values.put("date_start",item.getDate_start());
            values.put("date_end",item.getDate_end());
            values.put("ubicacion",item.getUbicacion());
            values.put("joined",item.getJoined());
            values.put("event_code", item.getEvent_code());
            values.put("access_code", item.getAccess_code());
            values.put("perms_access_code", item.getPerms_access_code());
            values.put("main_image", item.getMain_image());
            values.put("eb_type", item.getEb_type());
            values.put("background", item.getBackground());
            // The force-update value is stored under force_update_android, and both readers fetch
            // it with getString.
            values.put("force_update_android", item.getForceUpdate());
            values.put("hub", item.getHub());
            values.put("categories", item.getCategories());
            db.insert ("Event", null, values);

            // Returns true once a writable handle exists. db.insert's own result is not looked at.
            return true;
        }
        return false;
    }

    public boolean delete(EventDatabase database, final Context context){
        if(context== null)
            return false;

        SQLiteDatabase.loadLibs(context);
        if(database.getWritableDatabase("YOUR_DB_PASSPHRASE")!= null){
            SQLiteDatabase db = database.getWritableDatabase("YOUR_DB_PASSPHRASE");
            // Clears all events in one statement, since this class has no per-event delete.
            db.execSQL("DELETE FROM Event");
            return true;
        }
        return false;
    }

    /**
     * When no row matches, or when the Context is null, the result is a default Event rather than
     * null.
     */
    public Event selectEventById(EventDatabase database, int id , final Context context){
        if(context== null)
            return new Event();

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = database.getReadableDatabase("YOUR_DB_PASSPHRASE");
        // The int id is concatenated into the SQL. For id 12 the query becomes SELECT * FROM Event
        // WHERE id = 12.
        String query = "SELECT * FROM Event WHERE id = "+id;
        Event item = new Event();
        Cursor cursor = db.rawQuery(query, null);

        // If several rows carry the same id, each pass overwrites the same Event, so the values
        // from the last row remain.
        if(cursor.moveToFirst()){
            do{
                // This block repeats parseEvent field by field, in a slightly different order. A
                // column added to insert must also be read here, not only in parseEvent.
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                item.setDate_start(cursor.getString(cursor.getColumnIndex("date_start")));
                item.setDate_end(cursor.getString(cursor.getColumnIndex("date_end")));
                item.setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
                item.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                item.setEvent_code(cursor.getInt(cursor.getColumnIndex("event_code")));
                item.setPerms_access_code(cursor.getInt(cursor.getColumnIndex("perms_access_code")));
                item.setAccess_code(cursor.getString(cursor.getColumnIndex("access_code")));
                item.setMain_image(cursor.getString(cursor.getColumnIndex("main_image")));
                item.setEb_type(cursor.getInt(cursor.getColumnIndex("eb_type")));
                item.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                item.setForceUpdate(cursor.getString(cursor.getColumnIndex("force_update_android")));
                item.setHub(cursor.getInt(cursor.getColumnIndex("hub")));
                item.setCategories(cursor.getString(cursor.getColumnIndex("categories")));

            }while(cursor.moveToNext());
        }
        cursor.close();
        return item;
    }

    /**
     * Needs the cursor positioned on a valid row. It neither moves nor closes the cursor, so the
     * caller's loop and close still control it.
     */
    public Event parseEvent(Cursor cursor){
        Event event = new Event();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String date_start = cursor.getString(cursor.getColumnIndex("date_start"));
        String date_end = cursor.getString(cursor.getColumnIndex("date_end"));
        String ubicacion = cursor.getString(cursor.getColumnIndex("ubicacion"));
        int joined = cursor.getInt(cursor.getColumnIndex("joined"));
        int event_code = cursor.getInt(cursor.getColumnIndex("event_code"));
        String access_code = cursor.getString(cursor.getColumnIndex("access_code"));
        int perms_access_code = cursor.getInt(cursor.getColumnIndex("perms_access_code"));
        String main_image = cursor.getString(cursor.getColumnIndex("main_image"));
        int eb_type = cursor.getInt(cursor.getColumnIndex("eb_type"));
        String background = cursor.getString(cursor.getColumnIndex("background"));
        // Only these two columns and hub are read in a different order than the setters below
        // apply them. Because every value is set by name, that order has no effect on the result.
        String forceUpdate = cursor.getString(cursor.getColumnIndex("force_update_android"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        int hub = cursor.getInt(cursor.getColumnIndex("hub"));
        event.setId(id);
        event.setName(name);
        event.setLogo(logo);
        event.setDate_start(date_start);
        event.setDate_end(date_end);
        event.setUbicacion(ubicacion);
        event.setJoined(joined);
        event.setEvent_code(event_code);
        event.setAccess_code(access_code);
        event.setPerms_access_code(perms_access_code);
        event.setMain_image(main_image);
        event.setEb_type(eb_type);
        event.setBackground(background);
        event.setForceUpdate(forceUpdate);
        event.setHub(hub);
        event.setCategories(categories);

        return event;
    }
}
