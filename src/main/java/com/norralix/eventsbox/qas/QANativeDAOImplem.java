/*
 * Stores and reads question rows in the qanative table of the encrypted EventDatabase. Each public
 * method first returns an empty result or false when context is null. Otherwise it loads the
 * SQLCipher native libraries and then opens the database with the class passphrase. select turns
 * each row into a QANative through parseQANative. The other methods add or replace rows, clear
 * them all or by screen and state, or update the two like columns.
 */
package com.norralix.eventsbox.qas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.QANative;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class QANativeDAOImplem {

    // Passphrase of the encrypted event database
    private static final String SQL_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    /**
     * The list is built in cursor order, so callers receive rows already sorted with higher play
     * values first.
     */
    public ArrayList<QANative> select(EventDatabase database, Context context) {
        if(context==null){
            return new ArrayList<>();
        }
        // SQLCipher needs its native libraries loaded before any database handle is opened.
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;
        ArrayList<QANative> qaList = new ArrayList<>();
        QANative qa;
        String projection = "SELECT * FROM qanative ORDER BY play DESC";
        Cursor cursor = eventDatabase.getReadableDatabase(SQL_PASSWORD).rawQuery(projection, null);
        // An empty table makes moveToFirst false, so the result is an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                qa = parseQANative(cursor);
                qaList.add(qa);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return qaList;
    }

    /**
     * Every QANative field is written to a column of the same name. Returns false only when the
     * writable handle is null.
     */
    public boolean insert(QANative qa, EventDatabase database,Context context){
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(SQL_PASSWORD);

            ContentValues values = new ContentValues();
            values.put("id", qa.getId());
            values.put("name", qa.getName());
            values.put("question", qa.getQuestion());
            values.put("user", qa.getUser());
            values.put("state", qa.getState());
            values.put("play", qa.getPlay());
            values.put("date_created", qa.getDate_created());
            values.put("date_accepted", qa.getDate_accepted());
            values.put("my_like", qa.getMy_like());
            values.put("likes", qa.getLikes());
            values.put("screen", qa.getScreen());
            values.put("anonymous", qa.getAnonymous());

            // replace is INSERT OR REPLACE: if the new row breaks a uniqueness constraint, such as
            // an existing id, the old row is removed first, so re-inserting an updated question
            // does not add a duplicate.
            db.replace("qanative", null, values);
            return true;
        } else {
            return false;
        }
    }

    public boolean delete(EventDatabase database, Context context) {
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String delete = "DELETE FROM qanative";
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(delete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes only state-1 rows of screen i; deleteMy removes the rows of that screen whose state
     * is not 1.
     */
    public boolean deleteLive(EventDatabase database, int i,Context context){
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String delete = "DELETE FROM qanative WHERE state = 1 AND screen  = " + i ;
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(delete);
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteMy(EventDatabase database, int i,Context context){
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String delete = "DELETE FROM qanative WHERE state != 1 AND screen  = " + i ;
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(delete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets only this user's like flag; the stored likes total is left alone and is changed
     * separately by totalMessagesLiked.
     */
    public boolean likeMessage(EventDatabase database, int id_qa, int like,Context context){
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);

        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String update = "update qanative set my_like = " + like +" where id = " + id_qa;
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(update);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the likes total held in the given object into the stored row with the same id; a
     * missing id updates nothing and still returns true.
     */
    public boolean totalMessagesLiked(EventDatabase database, QANative qANative, Context context) {
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String update = "update qanative set likes = " + qANative.getLikes() +" where id = " + qANative.getId();
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(update);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter, but every
     * listed column must exist.
     */
    private QANative parseQANative(Cursor cursor){
        QANative qa = new QANative();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int play = cursor.getInt(cursor.getColumnIndex("play"));
        String date_created = cursor.getString(cursor.getColumnIndex("date_created"));
        String date_accepted = cursor.getString(cursor.getColumnIndex("date_accepted"));
        int my_like = cursor.getInt(cursor.getColumnIndex("my_like"));
        int likes = cursor.getInt(cursor.getColumnIndex("likes"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));

        qa.setId(id);
        qa.setName(name);
        qa.setQuestion(question);
        qa.setUser(user);
        qa.setState(state);
        qa.setPlay(play);
        qa.setDate_created(date_created);
        qa.setDate_accepted(date_accepted);
        qa.setMy_like(my_like);
        qa.setLikes(likes);
        qa.setScreen(screen);
        qa.setAnonymous(anonymous);
        return qa;
    }
}
