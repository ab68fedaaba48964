/*
 * Reads and writes the task table of an SQLCipher-encrypted database reached through
 * EventDatabase, and maps its rows to Task objects. Each method first returns an empty or negative
 * result (an empty list, false or 0) when the context is null. Otherwise it loads the native
 * SQLCipher libraries and opens the database with the passphrase before running its query. select
 * and getTaskByGamification map rows column by column into the same seven Task fields, and the
 * second one uses parseTask for this. insert and delete change the table, and the cursors opened
 * by the readers are closed before returning.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Task;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class TaskDAOImplem {

    public TaskDAOImplem() {
    }

    /**
     * Returns every task row. The list is also empty when the table has no rows.
     */
    public ArrayList<Task> select(EventDatabase eventDatabase, Context context) {
        if(context == null)
            return new ArrayList<>();

        // The native SQLCipher libraries must be loaded before any encrypted database is opened,
        // so this call comes before getReadableDatabase in every method.
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase("YOUR_DATABASE_PASSPHRASE");
        ArrayList<Task> list = new ArrayList<>();
        String query = "SELECT * FROM task";
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst is false for an empty result, which skips the do-while loop. Without this
        // check the first row would be read from an invalid position.
        if (cursor.moveToFirst()) {

            do {

                Task task = new Task();
                // Columns are looked up by name, so the order of columns in the table does not
                // matter to the mapping.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int gamification = cursor.getInt(cursor.getColumnIndex("gamification"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int points = cursor.getInt(cursor.getColumnIndex("points"));
                int done = cursor.getInt(cursor.getColumnIndex("done"));
                int source = cursor.getInt(cursor.getColumnIndex("source"));
                int points_user = cursor.getInt(cursor.getColumnIndex("points_user"));

                task.setId(id);
                task.setGamification(gamification);
                task.setTitle(title);
                task.setPoints(points);
                task.setDone(done);
                task.setSource(source);
                task.setPoints_user(points_user);
                list.add(task);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }
    /**
     * Returns false when there is no context or no writable database. Otherwise it returns true
     * once the row has been handed to replace.
     */
    public boolean insert(Task task, EventDatabase eventDatabase, Context context) {
        if(context == null)
            return false;

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db;
        if(eventDatabase.getWritableDatabase("YOUR_DATABASE_PASSPHRASE") != null) {
            db = eventDatabase.getWritableDatabase("YOUR_DATABASE_PASSPHRASE");
        } else {
            return false;
        }

        ContentValues values = new ContentValues();
        // The id is written explicitly, so the stored row keeps the id the caller set on the task.
        values.put("id", task.getId());
        values.put("gamification", task.getGamification());
        values.put("title", task.getTitle());
        values.put("points", task.getPoints());
        values.put("done", task.getDone());
        values.put("source", task.getSource());
        values.put("points_user", task.getPoints_user());


        // Inserting or replacing row
        db.replace("task", null, values);
        return true;
    }

    /**
     * Empties the task table but keeps the table itself, and returns true once the statement has
     * run.
     */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        if(context == null)
            return false;

        SQLiteDatabase db;

        SQLiteDatabase.loadLibs(context);
        if(eventDatabase.getWritableDatabase("YOUR_DATABASE_PASSPHRASE") != null) {
            db = eventDatabase.getWritableDatabase("YOUR_DATABASE_PASSPHRASE");
        } else {
            return false;
        }

        db.execSQL("DELETE FROM task");
        return true;
    }

    /**
     * Counts the completed tasks of one gamification. For example, three rows with gamification 5
     * and done values 1, 0 and 1 give 2 for idGamif 5. The rows are only counted, never read.
     */
    public int getAllDoneTasks(int idGamif, EventDatabase eventDatabase, Context context) {
        if (context == null) {
            return 0;
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase("YOUR_DATABASE_PASSPHRASE");
        int count = 0;
        String query = "SELECT * FROM task WHERE gamification = " + idGamif + " AND done = 1";
        Cursor c = db.rawQuery(query, null);
        count = c.getCount();
        c.close();

        return count;
    }

    /**
     * Same row mapping as select, but limited to the rows whose gamification column equals
     * idGamif.
     */
    public ArrayList<Task> getTaskByGamification(int idGamif, EventDatabase eventDatabase, Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase("YOUR_DATABASE_PASSPHRASE");
        String query = "SELECT * FROM task WHERE gamification = " + idGamif;
        ArrayList<Task> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Task task = parseTask(cursor);
                list.add(task);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Maps the row the cursor currently points at. It never moves the cursor, so the caller has to
     * position it first.
     */
    private Task parseTask(Cursor cursor) {
        Task task = new Task();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int gamification = cursor.getInt(cursor.getColumnIndex("gamification"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        int points = cursor.getInt(cursor.getColumnIndex("points"));
        int done = cursor.getInt(cursor.getColumnIndex("done"));
        int source = cursor.getInt(cursor.getColumnIndex("source"));
        int points_user = cursor.getInt(cursor.getColumnIndex("points_user"));

        task.setId(id);
        task.setGamification(gamification);
        task.setTitle(title);
        task.setPoints(points);
        task.setDone(done);
        task.setSource(source);
        task.setPoints_user(points_user);

        return task;
    }
}
