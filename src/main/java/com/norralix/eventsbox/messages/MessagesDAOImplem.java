/*
 * Reads and writes chat messages in the messages table of a SQLCipher-encrypted EventDatabase.
 * Every method first loads SQLCipher's native libraries with the given Context, and if that
 * Context is null it returns an empty list or false without touching the database. The query
 * methods build SQL, walk the cursor from the first row and turn each row into a Message through
 * parseMessage, closing the cursor before returning. Writes go through insert, which replaces
 * conflicting rows, and through the two delete methods.
 */
package com.norralix.eventsbox.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MessagesDAOImplem {

    /**
     * Returns every stored message ordered by the date column, ascending.
     */
    public ArrayList<Message> select (EventDatabase database, Context mContext){

        if (mContext != null) {
            // SQLCipher's native libraries must be loaded before a database is opened, and that
            // needs a Context, hence the early return when it is null.
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages ORDER BY date";

        ArrayList<Message> messagesBD = new ArrayList();

        Cursor c = bd.rawQuery(SELECT_ALL, null);

        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned. Otherwise the do-while reads the first row before advancing.
        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }

        c.close();
        return messagesBD;
    }

    /**
     * Writes all twelve columns from the Message. Returns false when the Context is null or no
     * writable database comes back.
     */
    public boolean insert (Message item, EventDatabase database, Context mContext){
        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return false;
        }

        if(database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            SQLiteDatabase writableDb = database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", item.getId());
            contentValues.put("chat_to", item.getChat_to());
            contentValues.put("sender", item.getSender());
            contentValues.put("message", item.getMessage());
            contentValues.put("date", item.getDate());
            contentValues.put("readed", item.getReaded());
            contentValues.put("utc", item.getUtc());
            contentValues.put("type", item.getType());
            contentValues.put("file", item.getFile());
            contentValues.put("ref", item.getRef());
            contentValues.put("send", item.getSend());
            contentValues.put("user_chat", item.getUser_chat());
            // replace works as INSERT OR REPLACE, so a row clashing on a unique or primary key is
            // replaced rather than failing. True is returned whatever replace reports.
            writableDb.replace("messages", null, contentValues);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Empties the messages table for every user and chat.
     */
    public boolean delete (EventDatabase database, Context mContext){
        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return false;
        }

        if(database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DELETE FROM messages");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes any row whose ref equals the given int, which is concatenated straight into the SQL.
     */
    public boolean deleteMessage (int ref, EventDatabase database, Context mContext){
        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return false;
        }

        if(database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            String DELETE_MESSAGE ="DELETE FROM messages WHERE ref = " + ref;
            database.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL(DELETE_MESSAGE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns messages whose send flag is 0 across all users; with no ORDER BY, the order is
     * whatever SQLite yields.
     */
    public ArrayList<Message> messageNotSend (EventDatabase database, Context mContext){

        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages WHERE send = 0";

        ArrayList<Message> messagesBD = new ArrayList();

        Cursor c = bd.rawQuery(SELECT_ALL, null);

        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }

        c.close();
        return messagesBD;
    }

    /**
     * Returns the messages whose user_chat equals my_user, in descending date order.
     */
    public ArrayList<Message> selectAll(EventDatabase database, int my_user, Context mContext){
        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages WHERE user_chat = " + my_user + " ORDER BY date DESC";
        ArrayList<Message> messagesBD = new ArrayList<Message>();

        Cursor c = bd.rawQuery(SELECT_ALL, null);
        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }
        c.close();
        return messagesBD;
    }

    /**
     * Narrows the result to one conversation: rows for my_user whose chat_to equals idUser and
     * whose readed value is 0, in descending date order.
     */
    public ArrayList<Message> selectNotReaded (EventDatabase database, int my_user, int idUser, Context mContext){

        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages WHERE user_chat = " + my_user + " AND chat_to = " + idUser + " AND readed = 0 ORDER BY date DESC";

        ArrayList<Message> messagesBD = new ArrayList();

        Cursor c = bd.rawQuery(SELECT_ALL, null);

        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }

        c.close();
        return messagesBD;
    }

    /**
     * Works like selectNotReaded without the chat_to filter, so it returns unread messages across
     * all of my_user's conversations.
     */
    public ArrayList<Message> selectAllNotReaded (EventDatabase database, int my_user, Context mContext){

        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages WHERE user_chat = " + my_user + " AND readed = 0 ORDER BY date DESC";

        ArrayList<Message> messagesBD = new ArrayList();

        Cursor c = bd.rawQuery(SELECT_ALL, null);

        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }

        c.close();
        return messagesBD;
    }

    /**
     * Filters only on chat_to, so rows with any user_chat value are included, with no ORDER BY.
     */
    public ArrayList<Message> selectMessages (EventDatabase database, int idUser, Context mContext){

        if (mContext != null) {
            SQLiteDatabase.loadLibs(mContext);
        } else {
            return new ArrayList<Message>();
        }

        SQLiteDatabase bd = database.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        String SELECT_ALL = "SELECT * FROM messages WHERE chat_to = " + idUser;

        ArrayList<Message> messagesBD = new ArrayList();

        Cursor c = bd.rawQuery(SELECT_ALL, null);

        if (c.moveToFirst()) {
            do {
                Message m = parseMessage(c);
                messagesBD.add(m);
            } while(c.moveToNext());
        }

        c.close();
        return messagesBD;
    }

    /**
     * Maps the cursor's current row to a Message, so callers must position the cursor first.
     * Columns are found by name, so the column order of SELECT * does not matter.
     */
    public Message parseMessage (Cursor c){
        Message item = new Message();
        item.setId(c.getInt(c.getColumnIndex("id")));
        item.setChat_to(c.getInt(c.getColumnIndex("chat_to")));
        item.setSender(c.getString(c.getColumnIndex("sender")));
        item.setMessage(c.getString(c.getColumnIndex("message")));
        item.setDate(c.getString(c.getColumnIndex("date")));
        item.setReaded(c.getInt(c.getColumnIndex("readed")));
        item.setUtc(c.getInt(c.getColumnIndex("utc")));
        item.setType(c.getInt(c.getColumnIndex("type")));
        item.setFile(c.getString(c.getColumnIndex("file")));
        item.setRef(c.getInt(c.getColumnIndex("ref")));
        item.setSend(c.getInt(c.getColumnIndex("send")));
        item.setUser_chat(c.getInt(c.getColumnIndex("user_chat")));

        return item;
    }

}
