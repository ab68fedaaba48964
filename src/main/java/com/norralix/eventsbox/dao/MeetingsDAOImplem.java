/*
 * Stores meetings in the encrypted meetings table and reads them back ordered by date and start
 * time. The instance methods pass the table name to package-level static helpers, which write,
 * clear and read columns by name and can therefore serve any table with the same columns. Each
 * path loads the SQLCipher libraries with the context before opening the database and does nothing
 * when the context is null.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Meeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the meetings table, which MapMeetingsFragment fills from meeting_get_my. Every method
 * opens the SQLCipher database itself and touches nothing when context is null.
 */
public class MeetingsDAOImplem {

    public MeetingsDAOImplem() {
    }

    /** The meetings by date and start time. */
    public ArrayList<Meeting> select(EventDatabase eventDatabase, Context context) {
        // Stays empty and is returned as is when context is null.
        ArrayList<Meeting> list = new ArrayList<>();
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            Cursor cursor = db.rawQuery("SELECT * FROM meetings ORDER BY date, time_start", null);
            // A new cursor sits before its first row, so moveToNext alone visits every row, and an
            // empty result skips the loop.
            while (cursor.moveToNext()) {
                Meeting meeting = new Meeting();
                fill(meeting, cursor);
                list.add(meeting);
            }
            cursor.close();
        }
        return list;
    }

    public boolean insert(Meeting meeting, EventDatabase eventDatabase, Context context) {
        // Delegates with the table name so the same write code can target other tables with these
        // columns.
        return insert("meetings", meeting, eventDatabase, context);
    }

    /** Removes every meeting row but keeps the table. */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        // Delegates with the table name, clearing only the meetings table.
        return delete("meetings", eventDatabase, context);
    }

    /** The columns that the meetings and meetingsSlot tables share, read into the meeting. */
    static void fill(Meeting meeting, Cursor cursor) {
        // Fills the meeting passed in rather than creating one; select passes a fresh Meeting for
        // each row.
        meeting.setId(cursor.getInt(cursor.getColumnIndex("id")));
        meeting.setDate(cursor.getString(cursor.getColumnIndex("date")));
        meeting.setTime_start(cursor.getString(cursor.getColumnIndex("time_start")));
        meeting.setTime_end(cursor.getString(cursor.getColumnIndex("time_end")));
        meeting.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        meeting.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        meeting.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        meeting.setUser(cursor.getInt(cursor.getColumnIndex("user")));
        meeting.setSender(cursor.getString(cursor.getColumnIndex("sender")));
    }

    /**
     * Uses insert rather than replace, so a row whose id is already stored is not overwritten.
     */
    static boolean insert(String table, Meeting meeting, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
            ContentValues values = new ContentValues();
            values.put("id", meeting.getId());
            values.put("date", meeting.getDate());
            values.put("time_start", meeting.getTime_start());
            values.put("time_end", meeting.getTime_end());
            values.put("location", meeting.getLocation());
            values.put("comment", meeting.getComment());
            values.put("status", meeting.getStatus());
            values.put("user", meeting.getUser());
            values.put("sender", meeting.getSender());
            // The row id that insert returns is ignored, so true only says the insert was issued.
            db.insert(table, null, values);
            return true;
        }
        return false;
    }

    /**
     * Passing null for both where arguments deletes every row of the given table while keeping the
     * table.
     */
    static boolean delete(String table, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").delete(table, null, null);
            return true;
        }
        return false;
    }
}
