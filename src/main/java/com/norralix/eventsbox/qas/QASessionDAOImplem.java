package com.norralix.eventsbox.qas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.QASession;
import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the qa_session table (Q&A rooms). A null context returns without opening the
 * database.
 */
public class QASessionDAOImplem {

    /**
     * The Q&A session with this id, or an empty QASession (id 0) when none matches.
     */
    public QASession selectQASession(EventDatabase eventDatabase, int id, Context context) {
        QASession qaSession = new QASession();
        if (context == null) return qaSession;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM qa_session WHERE id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            qaSession.setId(cursor.getInt(cursor.getColumnIndex("id")));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            qaSession.setName(name == null ? "" : name);
        }
        cursor.close();
        return qaSession;
    }

    /**
     * Writes one session with replace, so storing the same id again overwrites its row.
     */
    public void insert(QASession qaSession, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", qaSession.getId());
        values.put("name", qaSession.getName());
        values.put("date", qaSession.getDate());
        values.put("location", qaSession.getLocation());
        values.put("streaming_content", qaSession.getStreaming_content());
        values.put("streaming_platform", qaSession.getStreaming_platform());
        values.put("time_start", qaSession.getTime_start());
        values.put("time_end", qaSession.getTime_end());
        values.put("order_qa", qaSession.getOrder());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("qa_session", null, values);
    }

    /**
     * Removes every Q&A session.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM qa_session");
    }
}
