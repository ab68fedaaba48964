/*
 * Stores Ticket objects in the SQLCipher EventDatabase, opening it with EventDatabase.DATABASE_PW
 * on every call. Each public method returns at once on a null context, and otherwise loads
 * SQLCipher's native libraries before touching the database. updateState and updateRate both go
 * through one private update that writes a single int column for the ticket's id. Reads pass
 * strings through text, so NULL columns come back as "".
 */
package com.norralix.eventsbox.tickets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Ticket table. A null context returns without opening the database.
 */
public class TicketsDAOImplem {

    /**
     * The ticket with this id, or an empty Ticket (id 0) when none matches.
     */
    public Ticket singleTicket(EventDatabase eventDatabase, int id, Context context) {
        // Made before the null check, so a null context also yields the empty ticket.
        Ticket ticket = new Ticket();
        if (context == null) return ticket;
        // SQLCipher's native code has to be loaded before any database call in this class.
        SQLiteDatabase.loadLibs(context);
        // The id is bound as a string argument; id 7 becomes "7".
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM Ticket WHERE id = ?", new String[]{String.valueOf(id)});
        // With no matching row moveToFirst is false, and the ticket keeps its defaults: id 0 and
        // empty strings.
        if (cursor.moveToFirst()) {
            ticket.setId(cursor.getInt(cursor.getColumnIndex("id")));
            ticket.setSubject(text(cursor, "subject"));
            ticket.setMessage(text(cursor, "message"));
            ticket.setDate(text(cursor, "date"));
            ticket.setState(cursor.getInt(cursor.getColumnIndex("state")));
            ticket.setRate(cursor.getInt(cursor.getColumnIndex("rate")));
        }
        // The cursor is closed on both paths; the database itself stays open.
        cursor.close();
        return ticket;
    }

    /**
     * Writes one ticket with replace, so storing the same id again overwrites its row.
     */
    public void insert(Ticket ticket, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", ticket.getId());
        values.put("subject", ticket.getSubject());
        values.put("message", ticket.getMessage());
        values.put("date", ticket.getDate());
        values.put("state", ticket.getState());
        values.put("rate", ticket.getRate());
        // replace removes a row that conflicts on id and inserts this one, so storing id 5 again
        // overwrites every column of that row.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("Ticket", null, values);
    }

    public void updateState(EventDatabase eventDatabase, Ticket ticket, Context context) {
        // Writes only the state column. An id that has no row updates nothing, without error.
        update(eventDatabase, ticket.getId(), "state", ticket.getState(), context);
    }

    public void updateRate(EventDatabase eventDatabase, Ticket ticket, Context context) {
        update(eventDatabase, ticket.getId(), "rate", ticket.getRate(), context);
    }

    /**
     * Removes every ticket.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // No WHERE clause, so the table is emptied for all ids.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM Ticket");
    }

    private void update(EventDatabase eventDatabase, int id, String column, int value, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put(column, value);
        // For example, updateRate for ticket 12 with rate 4 runs UPDATE Ticket SET rate = 4 WHERE
        // id = '12'. The count of changed rows is not used.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).update("Ticket", values, "id = ?", new String[]{String.valueOf(id)});
    }

    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        // NULL becomes "", keeping the Ticket defaults free of nulls.
        return value == null ? "" : value;
    }
}
