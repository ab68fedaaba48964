/*
 * Stores and reads board rows in the event database, opened through SQLCipher with
 * EventDatabase.DATABASE_PW. MapBoardFragment clears the table with delete and then stores each
 * board from a server reply with insert. selectBoard reads one board back by id through
 * selectWhere and parseBoard. Before touching the table, the code loads SQLCipher's native
 * libraries and returns early when the context is null.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the board table (channels). readed holds the board's unread count and disabled its
 * chat_disabled flag. A null context yields a blank Board or false without opening the database.
 */
public class BoardsDAOImplem {

    public BoardsDAOImplem() {
    }

    /**
     * Uses replace, so storing a row with an id already stored overwrites it.
     */
    public boolean insert(Board board, EventDatabase eventDatabase, Context context) {
        // With a null context nothing is written and false is returned.
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            // This call only checks that the database opens; the next line fetches it again for
            // use.
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                values.put(Board.COLUMN_ID, board.getId());
                values.put(Board.COLUMN_NAME, board.getName());
                values.put(Board.COLUMN_COLOR, board.getColor());
                values.put(Board.COLUMN_PRIVATE, board.getPrivate());
                values.put(Board.COLUMN_READED, board.getReaded());
                values.put(Board.COLUMN_IN_SESSION, board.getIn_session());
                // Written as getLast gives it and read back with getInt in parseBoard.
                values.put(Board.COLUMN_LAST, board.getLast());
                values.put(Board.COLUMN_USERS, board.getUsers());
                values.put(Board.COLUMN_DESC, board.getDesc());
                values.put(Board.COLUMN_ICON, board.getIcon());
                values.put(Board.COLUMN_IMAGE, board.getImage());
                values.put(Board.COLUMN_USERIMAGE1, board.getUserImage1());
                values.put(Board.COLUMN_USERIMAGE2, board.getUserImage2());
                values.put(Board.COLUMN_NMESS, board.getN_messages());
                values.put(Board.COLUMN_NUSERS, board.getN_users());
                values.put(Board.COLUMN_ORDER, board.getOrder());
                values.put(Board.COLUMN_CHAT_IMAGES, board.getChat_images());
                values.put(Board.COLUMN_CHAT_PDF, board.getChat_pdf());
                values.put(Board.COLUMN_DISABLE, board.getUnableChat());
                // Every column is written, so fields left unset on the Board overwrite what the
                // stored row held.
                db.replace(Board.TABLE_NAME, null, values);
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
                // No WHERE clause, so every board row is removed. MapBoardFragment calls this just
                // before inserting a new reply, so between the two steps the table is empty.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM " + Board.TABLE_NAME);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the board with this id, or a blank Board (id 0) when none is stored.
     */
    public Board selectBoard(EventDatabase eventDatabase, int id, Context context) {
        // This selectWhere expects the where text to carry its own WHERE keyword.
        // AttendeeDAOImplem.selectWhere adds the keyword itself.
        ArrayList<Board> list = selectWhere(eventDatabase, context, "WHERE " + Board.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // A missing id and a null context both give a blank Board rather than null.
        return list.isEmpty() ? new Board() : list.get(0);
    }

    private ArrayList<Board> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<Board> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // For selectBoard this builds "SELECT * FROM " + Board.TABLE_NAME + " WHERE " +
        // Board.COLUMN_ID + " = ?", with the id bound as text.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Board.TABLE_NAME + " " + where, args);
        if (cursor.moveToFirst()) {
            do {
                list.add(parseBoard(cursor));
            } while (cursor.moveToNext());
        }
        // Closed only after each row has been copied into its own Board.
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private Board parseBoard(Cursor cursor) {
        // Through Cursor.getInt, integer columns holding NULL read as 0, so an unset flag such as
        // the chat-disabled one comes back as 0.
        Board board = new Board();
        board.setId(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_ID)));
        board.setName(cursor.getString(cursor.getColumnIndex(Board.COLUMN_NAME)));
        board.setColor(cursor.getString(cursor.getColumnIndex(Board.COLUMN_COLOR)));
        board.setPrivate(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_PRIVATE)));
        board.setReaded(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_READED)));
        board.setIn_session(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_IN_SESSION)));
        board.setLast(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_LAST)));
        board.setUsers(cursor.getString(cursor.getColumnIndex(Board.COLUMN_USERS)));
        board.setDesc(cursor.getString(cursor.getColumnIndex(Board.COLUMN_DESC)));
        board.setIcon(cursor.getString(cursor.getColumnIndex(Board.COLUMN_ICON)));
        board.setImage(cursor.getString(cursor.getColumnIndex(Board.COLUMN_IMAGE)));
        board.setUserImage1(cursor.getString(cursor.getColumnIndex(Board.COLUMN_USERIMAGE1)));
        board.setUserImage2(cursor.getString(cursor.getColumnIndex(Board.COLUMN_USERIMAGE2)));
        board.setN_messages(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_NMESS)));
        board.setN_users(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_NUSERS)));
        board.setOrder(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_ORDER)));
        board.setChat_images(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_CHAT_IMAGES)));
        board.setChat_pdf(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_CHAT_PDF)));
        board.setUnableChat(cursor.getInt(cursor.getColumnIndex(Board.COLUMN_DISABLE)));
        return board;
    }
}
