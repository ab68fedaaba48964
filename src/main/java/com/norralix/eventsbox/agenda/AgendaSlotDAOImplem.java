/*
 * Reads and writes rows of the AgendaSlot table in the app's SQLCipher database, turning each row
 * into an AgendaSlot through parseAgendaSlot. Each method first returns an empty list or false
 * when context is null. It then calls SQLiteDatabase.loadLibs, so the native library is loaded
 * before the database is opened with the key string. The three selects differ only in their filter
 * and ordering, while insert and delete use the writable database.
 */
package com.norralix.eventsbox.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.AgendaSlot;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AgendaSlotDAOImplem {
    /**
     * Returns every stored slot. An empty table yields an empty list because moveToFirst returns
     * false.
     */
    public ArrayList<AgendaSlot> select(EventDatabase eventsdata, Context context) {
        if(context == null)
            return new ArrayList<>();
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventsdata.getReadableDatabase("DATABASE_KEY_PLACEHOLDER");
        ArrayList<AgendaSlot> agendaSlots = new ArrayList<AgendaSlot>();
        Cursor cursor = db.rawQuery("SELECT * FROM AgendaSlot", null);
        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaslot = parseAgendaSlot(cursor);
                agendaSlots.add(agendaslot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaSlots;
    }

    /**
     * Returns false only when no writable database is returned. Otherwise the slot is written and
     * true is returned, whatever replace reports.
     */
    public boolean insert(AgendaSlot agendaslot, EventDatabase eventsdata, Context context) {
        if(context == null)
            return false;
        SQLiteDatabase.loadLibs(context);
        if(eventsdata.getWritableDatabase("DATABASE_KEY_PLACEHOLDER") != null) {
            SQLiteDatabase db = eventsdata.getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
            ContentValues values = new ContentValues();
            values.put("id", agendaslot.getId());
            values.put("id_agenda", agendaslot.getId_agenda());
            values.put("agenda_date", agendaslot.getAgenda_date());
            values.put("time_start", agendaslot.getTime_start());
            values.put("time_end", agendaslot.getTime_end());
            values.put("capacity", agendaslot.getCapacity());
            values.put("assistance", agendaslot.getAssistance());
            values.put("my", agendaslot.getMy());
            // replace inserts the row, or on a unique-key conflict removes the clashing row first.
            // Saving the same slot twice therefore leaves one row.
            db.replace("AgendaSlot", null, values);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Empties the whole table, not just one agenda's slots.
     */
    public boolean delete(EventDatabase eventsdata, Context context) {
        if(context == null)
            return false;
        SQLiteDatabase.loadLibs(context);
        if(eventsdata.getWritableDatabase("DATABASE_KEY_PLACEHOLDER") != null) {
            eventsdata.getWritableDatabase("DATABASE_KEY_PLACEHOLDER").execSQL("DELETE FROM AgendaSlot");
            return true;
        }else{
            return false;
        }
    }

    /**
     * The numeric id_agenda is joined into the WHERE clause. An id with no slots gives an empty
     * list.
     */
    public ArrayList<AgendaSlot> selectByAgenda(EventDatabase eventsdata, int id_agenda, Context context) {
        if(context == null)
            return new ArrayList<>();
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventsdata.getReadableDatabase("DATABASE_KEY_PLACEHOLDER");
        String markSelect = "SELECT * FROM AgendaSlot WHERE id_agenda = " + id_agenda;
        ArrayList<AgendaSlot> agendaSlots = new ArrayList<AgendaSlot>();
        Cursor cursor = db.rawQuery(markSelect, null);
        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaslot = parseAgendaSlot(cursor);
                agendaSlots.add(agendaslot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaSlots;
    }

    /**
     * Returns only slots flagged my = 1, sorted by agenda_date and then time_start as the values
     * are stored in those columns.
     */
    public ArrayList<AgendaSlot> selectMySlots(EventDatabase eventsdata, Context context) {
        if(context == null)
            return new ArrayList<>();
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventsdata.getReadableDatabase("DATABASE_KEY_PLACEHOLDER");
        ArrayList<AgendaSlot> agendaSlots = new ArrayList<AgendaSlot>();
        Cursor cursor = db.rawQuery("SELECT * FROM AgendaSlot WHERE my = 1 ORDER BY agenda_date, time_start", null);
        if (cursor.moveToFirst()) {
            do {
                AgendaSlot agendaslot = parseAgendaSlot(cursor);
                agendaSlots.add(agendaslot);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return agendaSlots;
    }

    /**
     * Columns are looked up by name, so the table's column order does not matter. The cursor must
     * already be positioned on a row.
     */
    private AgendaSlot parseAgendaSlot(Cursor cursor) {
        AgendaSlot agendaSlot = new AgendaSlot();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int id_agenda = cursor.getInt(cursor.getColumnIndex("id_agenda"));
        String agenda_date = cursor.getString(cursor.getColumnIndex("agenda_date"));
        String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
        String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
        int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
        int assistance = cursor.getInt(cursor.getColumnIndex("assistance"));
        int mys = cursor.getInt(cursor.getColumnIndex("my"));
        agendaSlot.setId(id);
        agendaSlot.setAgenda_date(agenda_date);
        agendaSlot.setId_agenda(id_agenda);
        agendaSlot.setTime_start(time_start);
        agendaSlot.setTime_end(time_end);
        agendaSlot.setCapacity(capacity);
        agendaSlot.setAssistance(assistance);
        agendaSlot.setMy(mys);
        return agendaSlot;
    }
}
