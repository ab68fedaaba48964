/*
 * Reads and writes AgendaRoom rows in a SQLCipher-encrypted database opened through the
 * EventDatabase helper. Each public method first returns an empty result if the Context is null,
 * then calls loadLibs, and only then opens the database. select returns every room in display
 * order, selectRoom returns one room by id, insert adds one row, and delete empties the table.
 * Both reads rely on parseRoom to turn the current cursor row into an AgendaRoom, and they close
 * their cursors before returning.
 */
package com.norralix.eventsbox.agendaRooms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AgendaRoomDAOImplem {


    public ArrayList<AgendaRoom> select (EventDatabase dbSQLiteHelper, Context mContext) {
        // A null Context gives an empty list, because loadLibs below needs a Context.
        if (mContext == null) {return new ArrayList<>();}
        // SQLCipher's native libraries must be loaded before any database is opened; calling it
        // again on each method keeps every entry point self-contained.
        SQLiteDatabase.loadLibs(mContext);
        SQLiteDatabase database = dbSQLiteHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        ArrayList <AgendaRoom> allInfo = new ArrayList<>();
        // Rows are sorted ascending by order_room, and rooms with equal order come back in no
        // defined order.
        String query = "SELECT * FROM " + AgendaRoom.TABLE_NAME +" ORDER BY " + AgendaRoom.COLUMN_ORDER;
        Cursor cursor = database.rawQuery(query, null);
        // moveToFirst is false for an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                AgendaRoom room = parseRoom(cursor);
                allInfo.add(room);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allInfo;
    }

    public boolean insert (AgendaRoom room, EventDatabase eventDatabaseHelper, Context mContext) {
        if (mContext == null) {return false;}
        SQLiteDatabase.loadLibs(mContext);
        // True means the writable database was opened. The row id or -1 returned by insert is not
        // checked.
        if (eventDatabaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            SQLiteDatabase database = eventDatabaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            ContentValues values = new ContentValues();

            // Six columns are written. live_session has no column, so a room read back has it at
            // 0.
            values.put(AgendaRoom.COLUMN_ID, room.getId_room());
            values.put(AgendaRoom.COLUMN_NAME, room.getName());
            values.put(AgendaRoom.COLUMN_CAPACITY, room.getCapacity());
            values.put(AgendaRoom.COLUMN_STREAMING_CONTENT, room.getStreaming_content());
            values.put(AgendaRoom.COLUMN_IMAGE, room.getImage());
            values.put(AgendaRoom.COLUMN_ORDER, room.getOrder());

            database.insert(AgendaRoom.TABLE_NAME, null, values);

            return true;
        } else {
            return false;
        }
    }

    public boolean delete (EventDatabase eventDatabaseHelper, Context mContext) {
        if (mContext == null) {return false;}
        SQLiteDatabase.loadLibs(mContext);
        if (eventDatabaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            // Deletes every row but keeps the table.
            eventDatabaseHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DELETE FROM "+AgendaRoom.TABLE_NAME);
            return true;
        } else {
            return false;
        }
    }

    public AgendaRoom selectRoom (EventDatabase dbSQLiteHelper, int IdTemp, Context mContext) {
        // A null Context, like an id with no row, yields a default room whose id is 0, so callers
        // can test getId_room() == 0.
        if (mContext == null) {return new AgendaRoom();}
        SQLiteDatabase.loadLibs(mContext);
        SQLiteDatabase db_temp = dbSQLiteHelper.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String query = "SELECT * FROM "+AgendaRoom.TABLE_NAME+" WHERE "+AgendaRoom.COLUMN_ID+" = "+IdTemp;

        AgendaRoom results = new AgendaRoom();

        Cursor cursor = db_temp.rawQuery(query, null);

        // The last matching row wins
        if (cursor.moveToFirst()) {
            do {
                AgendaRoom agendaTemp = parseRoom(cursor);
                results = agendaTemp;

            } while (cursor.moveToNext());
        }

        cursor.close();
        return results;
    }

    /**
     * The cursor must include all six columns, which SELECT * on this table provides. Values are
     * copied into a fresh AgendaRoom through its setters.
     */
    private AgendaRoom parseRoom (Cursor cursor) {
        AgendaRoom room = new AgendaRoom();


        int id = cursor.getInt(cursor.getColumnIndex(AgendaRoom.COLUMN_ID));
        String room_name = cursor.getString(cursor.getColumnIndex(AgendaRoom.COLUMN_NAME));
        int capacity = cursor.getInt(cursor.getColumnIndex(AgendaRoom.COLUMN_CAPACITY));
        String streaming = cursor.getString(cursor.getColumnIndex(AgendaRoom.COLUMN_STREAMING_CONTENT));
        String image = cursor.getString(cursor.getColumnIndex(AgendaRoom.COLUMN_IMAGE));
        int order = cursor.getInt(cursor.getColumnIndex(AgendaRoom.COLUMN_ORDER));

        room.setId_room(id);
        room.setName(room_name);
        room.setCapacity(capacity);
        room.setStreaming_content(streaming);
        room.setImage(image);
        // This is the only place shown that fills order, which the JSON constructor never sets.
        room.setOrder(order);

        return room;
    }

}
