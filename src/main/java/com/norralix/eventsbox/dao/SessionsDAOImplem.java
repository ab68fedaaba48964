/*
 * Keeps a state value per event in the Session table of the encrypted event database. Each public
 * method gives an empty result for a null Context. Otherwise it loads the SQLCipher libraries
 * before opening the database. Rows are added with insert and read back with select or
 * selectSession. updateState changes the row for the event id held in PreferencesNorralix, and
 * rows are removed per event or all at once.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Session;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SessionsDAOImplem{

    public SessionsDAOImplem() {
    }

    /**
     * Returns every event and state pair, with no sorting.
     */
    public ArrayList<Session> select(EventDatabase db, Context context) {

        if(context == null){
            return new ArrayList<Session>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Session> sessoinsList = new ArrayList<Session>();
        String QUERY = "SELECT * FROM Session";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Session session = new Session();
                int event = c.getInt(c.getColumnIndex("event"));
                int state = c.getInt(c.getColumnIndex("state"));
                session.setEvent(event);
                session.setState(state);
                sessoinsList.add(session);
            } while (c.moveToNext());
        }
        c.close();
        return sessoinsList;
    }

    /**
     * Finds the row for one event id. With no match, the returned Session keeps its default
     * fields. With several rows for the same event, the last one read wins.
     */
    public Session selectSession(EventDatabase db, int id, Context context) {
        if(context == null){
            return new Session();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "SELECT * FROM Session WHERE event = "+id;
        Session session = new Session();
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                int event = c.getInt(c.getColumnIndex("event"));
                int state = c.getInt(c.getColumnIndex("state"));
                session.setEvent(event);
                session.setState(state);
            } while (c.moveToNext());
        }
        c.close();
        return session;
    }

    /**
     * Changes the state of the current event, whose id comes from PreferencesNorralix.getIdEvent
     * rather than from a parameter. execSQL reports no count of changed rows. If no Session row
     * exists for that event, nothing changes and the method still returns true, so insert must
     * have created the row first.
     */
    public boolean updateState(EventDatabase db, Context context, int state) {
        if(context == null){
            return false;
        }

        SQLiteDatabase.loadLibs(context);
        boolean isInserted = false;
        int id = PreferencesNorralix.getIdEvent(context);
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        // The state is written as a quoted literal. For example, state 2 and event 15 give: update
        // Session set state = '2' where event = 15.
        String QUERY = "update Session set state = '"+state+"' where event = "+id;
        db.getWritableDatabase("YOUR_DATABASE_PASSWORD").execSQL(QUERY);
        isInserted = true;
        return isInserted;
    }

    /**
     * Adds one event and state row with insert, whose row id result is not examined. Returns true
     * unless the Context or the writable handle is null.
     */
    public boolean insert(Session session, EventDatabase db, Context context) {
        if(context == null){
            return false;
        }

        SQLiteDatabase.loadLibs(context);
        boolean isInserted = false;
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase("YOUR_DATABASE_PASSWORD");
        ContentValues contentValues = new ContentValues();
        contentValues.put("event", session.getEvent());
        contentValues.put("state", session.getState());

        sqLiteDatabase.insert("Session", null, contentValues);
        isInserted = true;
        return isInserted;
    }

    /**
     * Empties the Session table for all events.
     */
    public boolean delete(EventDatabase db, Context context){
        if(context == null){
            return false;
        }

        SQLiteDatabase.loadLibs(context);
        boolean isDeleted = false;
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "DELETE FROM Session";
        sqLiteDatabase.execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }

    /**
     * Deletes the rows for one event. The id string is placed directly in the WHERE clause, so it
     * must hold the event number as digits; for example, "15" gives where event = 15.
     */
    public boolean deleteSession(EventDatabase db, String id, Context context){
        if(context == null){
            return false;
        }

        SQLiteDatabase.loadLibs(context);
        boolean isDeleted = false;
        if (db.getWritableDatabase("YOUR_DATABASE_PASSWORD") == null){
            return false;
        }
        String QUERY = "DELETE FROM Session where event = "+id;
        db.getWritableDatabase("YOUR_DATABASE_PASSWORD").execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }
}
