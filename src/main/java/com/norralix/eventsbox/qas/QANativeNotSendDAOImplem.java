/*
 * Stores and reads locally written questions in the qaNotSend table of the encrypted
 * EventDatabase, with a send flag column. Each public method first returns an empty result or
 * false when context is null. Otherwise it loads the SQLCipher native libraries before opening the
 * database with the class passphrase. The read methods map rows through parseQa. insert adds or
 * replaces a row, and delete clears the table.
 */
package com.norralix.eventsbox.qas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.QANotSend;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class QANativeNotSendDAOImplem {

    // Passphrase of the encrypted event database
    private static final String SQL_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    /**
     * Returns every row whatever its send flag, in the order SQLite yields them, since the query
     * has no ORDER BY.
     */
    public ArrayList<QANotSend> select(EventDatabase database,Context context) {
        if(context==null){
            return new ArrayList<>();
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;
        ArrayList<QANotSend> lista = new ArrayList<>();
        QANotSend qaNotSend;
        String projection = "SELECT * FROM qaNotSend";
        Cursor cursor = eventDatabase.getReadableDatabase(SQL_PASSWORD).rawQuery(projection, null);
        if (cursor.moveToFirst()) {
            do {
                qaNotSend = parseQa(cursor);
                lista.add(qaNotSend);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Keeps only rows whose send column is 0; rows with any other send value are excluded.
     */
    public ArrayList<QANotSend> selectQasNotSend(EventDatabase database,Context context) {
        if(context==null){
            return new ArrayList<>();
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;
        ArrayList<QANotSend> lista = new ArrayList<>();
        QANotSend qaNotSend;
        String projection = "SELECT * FROM qaNotSend WHERE send = 0";
        Cursor cursor = eventDatabase.getReadableDatabase(SQL_PASSWORD).rawQuery(projection, null);
        if (cursor.moveToFirst()) {
            do {
                qaNotSend = parseQa(cursor);
                lista.add(qaNotSend);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * If several rows share the id, the loop keeps the last one read. When no row matches, or
     * context is null, the result is a new empty QANotSend, so callers cannot tell a miss from a
     * real row by the return type alone.
     */
    public QANotSend selectQaNotSend(EventDatabase database,int id,Context context) {
        if(context==null){
            return new QANotSend();
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        String projection = "SELECT * FROM qaNotSend WHERE id = " + id;
        QANotSend qANotSend = new QANotSend();
        Cursor cursor = eventDatabase.getReadableDatabase(SQL_PASSWORD).rawQuery(projection, null);
        if (cursor.moveToFirst()) {
            do {
                qANotSend = parseQa(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return qANotSend;
    }

    public boolean insert(QANotSend intervencionQA, EventDatabase database,Context context){
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase(SQL_PASSWORD);

            ContentValues values = new ContentValues();
            values.put("id", intervencionQA.getId());
            values.put("name", intervencionQA.getName());
            values.put("question", intervencionQA.getQuestion());
            values.put("anonymous", intervencionQA.getAnonymous());
            values.put("screen", intervencionQA.getScreen());
            values.put("send", intervencionQA.getSend());

            // INSERT OR REPLACE removes any row that clashes on a uniqueness constraint, so
            // re-inserting the same id with send changed replaces the stored entry.
            db.replace("qaNotSend", null, values);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every row, sent or not; returns false only when the writable handle is null.
     */
    public boolean delete(EventDatabase database,Context context) {
        if(context==null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        EventDatabase eventDatabase = database;

        if (eventDatabase.getWritableDatabase(SQL_PASSWORD) != null) {
            String delete = "DELETE FROM qaNotSend";
            eventDatabase.getWritableDatabase(SQL_PASSWORD).execSQL(delete);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the six columns by name and copies them into a new QANotSend.
     */
    private QANotSend parseQa(Cursor cursor){
        QANotSend qa = new QANotSend();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String question = cursor.getString(cursor.getColumnIndex("question"));
        int anonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));
        int screen = cursor.getInt(cursor.getColumnIndex("screen"));
        int send = cursor.getInt(cursor.getColumnIndex("send"));

        qa.setId(id);
        qa.setName(name);
        qa.setQuestion(question);
        qa.setAnonymous(anonymous);
        qa.setScreen(screen);
        qa.setSend(send);
        return qa;
    }
}
