/*
 * Stores gamifications in an encrypted table and reads them back as a list sorted by their order
 * column. Table and column names come from constants on Gamification, shared by insert, delete,
 * the query and parseGamification. The task list travels as the text in the task_array column and
 * is stored and returned unchanged, without parsing here. Each call loads the SQLCipher libraries
 * and opens the database with EventDatabase.DATABASE_PW before touching the table.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.gamification.Gamification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the gamification table. A gamification keeps its tasks as JSON in task_array. A null
 * context yields an empty list or false without opening the database.
 */
public class GamificationDAOImplem {

    public GamificationDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(Gamification gamification, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // The native libraries must be loaded before the database can be opened.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                // Keys are the Gamification column constants, the same ones parseGamification
                // reads back.
                values.put(Gamification.COLUMN_ID, gamification.getId());
                values.put(Gamification.COLUMN_TITLE, gamification.getTitle());
                values.put(Gamification.COLUMN_MODULE, gamification.getModule());
                values.put(Gamification.COLUMN_ORDER, gamification.getOrder());
                // The task array is written as the string the object holds, so its JSON is kept
                // exactly as given.
                values.put(Gamification.COLUMN_TASKARRAY, gamification.getTask_array());
                values.put(Gamification.COLUMN_DESC, gamification.getDesc());
                values.put(Gamification.COLUMN_TASKS, gamification.getTasks());
                // The result of replace is not checked, so true means the write was issued.
                db.replace(Gamification.TABLE_NAME, null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean delete(EventDatabase eventDatabase, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                // Empties the gamification table while keeping it.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM " + Gamification.TABLE_NAME);
                return true;
            }
            return false;
        }
        return false;
    }

    public ArrayList<Gamification> select(EventDatabase eventDatabase, Context context) {
        // Rows come back sorted by the order column, lowest first; the clause needs no bound
        // arguments.
        return selectWhere(eventDatabase, context, "ORDER BY " + Gamification.COLUMN_ORDER, null);
    }

    /**
     * Appends the caller's clause after the table name and binds args to its ? marks; a null
     * context returns the empty list without opening the database.
     */
    private ArrayList<Gamification> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<Gamification> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        Cursor cursor = db.rawQuery("SELECT * FROM " + Gamification.TABLE_NAME + " " + where, args);
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseGamification(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private Gamification parseGamification(Cursor cursor) {
        Gamification gamification = new Gamification();
        gamification.setId(cursor.getInt(cursor.getColumnIndex(Gamification.COLUMN_ID)));
        gamification.setTitle(cursor.getString(cursor.getColumnIndex(Gamification.COLUMN_TITLE)));
        gamification.setModule(cursor.getInt(cursor.getColumnIndex(Gamification.COLUMN_MODULE)));
        gamification.setOrder(cursor.getInt(cursor.getColumnIndex(Gamification.COLUMN_ORDER)));
        // The JSON text is read back as a plain string; turning it into tasks is left to whoever
        // uses the Gamification.
        gamification.setTask_array(cursor.getString(cursor.getColumnIndex(Gamification.COLUMN_TASKARRAY)));
        gamification.setDesc(cursor.getString(cursor.getColumnIndex(Gamification.COLUMN_DESC)));
        gamification.setTasks(cursor.getInt(cursor.getColumnIndex(Gamification.COLUMN_TASKS)));
        return gamification;
    }
}
