/*
 * Stores board messages in the encrypted messageBoard table and reads them back. Writes go through
 * insert, delete, deleteMessage and the private update; likeMessage and totalMessagesLiked use
 * update to change one column of the row picked by id. Reads go through selectWhere, which builds
 * a SELECT from a caller clause and bound arguments and passes each row to parseMessageBoard.
 * Every database path first loads the SQLCipher native libraries with the context and then opens
 * the database with EventDatabase.DATABASE_PW, so each call stands alone and no handle is kept
 * between calls.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.MessageBoard;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the messageBoard table (board messages and their replies; format is the message_format
 * column). A null context yields an empty list or false without opening the database.
 */
public class BoardsMessagesDAOImplem {

    /**
     * Holds no state, since each method receives the EventDatabase and context it works on, so one
     * instance can serve any call.
     */
    public BoardsMessagesDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(MessageBoard messageBoard, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // SQLCipher needs its native libraries loaded before a database is opened, so this
            // must come before the open below.
            SQLiteDatabase.loadLibs(context);
            // When no writable handle comes back, nothing is written and false is returned;
            // otherwise the handle is fetched again for the write.
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                // Each key is a column name that parseMessageBoard reads back, so renaming a
                // column here means renaming it there too.
                ContentValues values = new ContentValues();
                values.put("id", messageBoard.getId());
                values.put("id_board", messageBoard.getId_board());
                values.put("user", messageBoard.getUser());
                values.put("message", messageBoard.getMessage());
                values.put("message_format", messageBoard.getFormat());
                values.put("date", messageBoard.getDate());
                values.put("file", messageBoard.getFile());
                values.put("thumb", messageBoard.getThumb());
                values.put("type", messageBoard.getType());
                values.put("readed", messageBoard.getReaded());
                values.put("reply_of", messageBoard.getReply_of());
                values.put("times_liked", messageBoard.getTimes_liked());
                values.put("liked", messageBoard.getLiked());
                // The result of replace is not checked, so true means the write was issued, not
                // that a row was counted as changed.
                db.replace("messageBoard", null, values);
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
                // A DELETE with no WHERE clause empties the table but keeps the table itself.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM messageBoard");
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean deleteMessage(EventDatabase eventDatabase, int id, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                // The id is bound as a string argument; if no row carries it, nothing is removed
                // and true is still returned.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW)
                        .delete("messageBoard", "id = ?", new String[]{String.valueOf(id)});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Stores whether the user likes the message (liked 1) or not (0).
     */
    public boolean likeMessage(EventDatabase eventDatabase, int id, int liked, Context context) {
        // Only the liked column goes into values, so update changes that column and leaves the
        // rest of the stored row as it was.
        ContentValues values = new ContentValues();
        values.put("liked", liked);
        return update(eventDatabase, context, values, id);
    }

    /**
     * Stores the like count the message now carries.
     */
    public boolean totalMessagesLiked(EventDatabase eventDatabase, MessageBoard messageBoard, Context context) {
        ContentValues values = new ContentValues();
        // The count is copied from the object rather than incremented in the database, so the
        // caller supplies the final total, e.g. a message carrying 5 likes stores 5.
        values.put("times_liked", messageBoard.getTimes_liked());
        return update(eventDatabase, context, values, messageBoard.getId());
    }

    /**
     * The stored replies to a message, oldest first.
     */
    public ArrayList<MessageBoard> selectReplies(EventDatabase eventDatabase, MessageBoard messageBoard, Context context) {
        // Example: a message with id 42 binds "42" and returns every row whose reply_of is 42.
        return selectWhere(eventDatabase, context, "WHERE reply_of = ? ORDER BY id", new String[]{String.valueOf(messageBoard.getId())});
    }

    /**
     * Sets the given columns on the row whose id matches; an id with no stored row changes nothing
     * yet still yields true.
     */
    private boolean update(EventDatabase eventDatabase, Context context, ContentValues values, int id) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW)
                        .update("messageBoard", values, "id = ?", new String[]{String.valueOf(id)});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Puts the caller's clause after the table name and binds args to its ? marks; with a null
     * context it returns the empty list without opening the database.
     */
    private ArrayList<MessageBoard> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<MessageBoard> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // The clause is joined as text while values travel in args, so callers keep ids in args
        // rather than in the clause.
        Cursor cursor = db.rawQuery("SELECT * FROM messageBoard " + where, args);
        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseMessageBoard(cursor));
            } while (cursor.moveToNext());
        }
        // Closed only after the loop, once every row has been copied into a MessageBoard.
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private MessageBoard parseMessageBoard(Cursor cursor) {
        MessageBoard messageBoard = new MessageBoard();
        // getColumnIndex returns -1 for a name the result lacks, so each name here must match a
        // column of the table.
        messageBoard.setId(cursor.getInt(cursor.getColumnIndex("id")));
        messageBoard.setId_board(cursor.getInt(cursor.getColumnIndex("id_board")));
        messageBoard.setUser(cursor.getInt(cursor.getColumnIndex("user")));
        messageBoard.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        messageBoard.setFormat(cursor.getString(cursor.getColumnIndex("message_format")));
        messageBoard.setDate(cursor.getString(cursor.getColumnIndex("date")));
        messageBoard.setFile(cursor.getString(cursor.getColumnIndex("file")));
        messageBoard.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
        messageBoard.setType(cursor.getInt(cursor.getColumnIndex("type")));
        messageBoard.setReaded(cursor.getInt(cursor.getColumnIndex("readed")));
        messageBoard.setReply_of(cursor.getInt(cursor.getColumnIndex("reply_of")));
        messageBoard.setTimes_liked(cursor.getInt(cursor.getColumnIndex("times_liked")));
        messageBoard.setLiked(cursor.getInt(cursor.getColumnIndex("liked")));
        return messageBoard;
    }
}
