package com.norralix.eventsbox.polls;

import android.content.ContentValues;
import android.content.Context;

import com.norralix.eventsbox.model.PollSession;
import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes the poll_session table, the poll sessions listed by poll_get_sessions. A null context
 * returns without opening the database.
 */
public class PollSessionDAOImplem {

    /**
     * Writes one session with replace, so storing the same id again overwrites its row.
     */
    public void insert(PollSession pollSession, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", pollSession.getId());
        values.put("name", pollSession.getName());
        values.put("date", pollSession.getDate());
        values.put("location", pollSession.getLocation());
        values.put("streaming_content", pollSession.getStreaming_content());
        values.put("streaming_platform", pollSession.getStreaming_platform());
        values.put("time_start", pollSession.getTime_start());
        values.put("time_end", pollSession.getTime_end());
        values.put("order_poll", pollSession.getOrder());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("poll_session", null, values);
    }

    /**
     * Removes every poll session.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM poll_session");
    }
}
