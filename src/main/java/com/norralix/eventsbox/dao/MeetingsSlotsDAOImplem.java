package com.norralix.eventsbox.dao;

import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.MeetingSlot;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the meetingsSlot table, which MapMeetingsSlotsFragment fills from meeting_slots_get_my.
 * It has the columns of the meetings table (see MeetingsDAOImplem).
 */
public class MeetingsSlotsDAOImplem {

    public MeetingsSlotsDAOImplem() {
    }

    /** The slot meetings by date and start time. */
    public ArrayList<MeetingSlot> select(EventDatabase eventDatabase, Context context) {
        ArrayList<MeetingSlot> list = new ArrayList<>();
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            Cursor cursor = db.rawQuery("SELECT * FROM meetingsSlot ORDER BY date, time_start", null);
            while (cursor.moveToNext()) {
                MeetingSlot meeting = new MeetingSlot();
                MeetingsDAOImplem.fill(meeting, cursor);
                list.add(meeting);
            }
            cursor.close();
        }
        return list;
    }

    public boolean insert(MeetingSlot meeting, EventDatabase eventDatabase, Context context) {
        return MeetingsDAOImplem.insert("meetingsSlot", meeting, eventDatabase, context);
    }

    /** Removes every slot meeting row but keeps the table. */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        return MeetingsDAOImplem.delete("meetingsSlot", eventDatabase, context);
    }
}
