/*
 * Keeps the ids of the attendees shown on the game wall in the SQLCipher event database. select
 * reads every row into GameWall objects, insert writes one id and delete empties the table. Each
 * method returns at once on a null context and loads the SQLCipher native libraries before opening
 * the database with the shared password.
 */
package com.norralix.eventsbox.gameQR;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the game_wall table (attendee ids, rows in id order). A null context returns
 * without opening the database.
 */
public class GameWallDAOImplem {

    public List<GameWall> select(EventDatabase eventDatabase, Context context) {
        List<GameWall> list = new ArrayList<>();
        // A null context gives an empty list. A table with no rows also gives an empty list,
        // because moveToFirst is then false.
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM game_wall", null);
        if (cursor.moveToFirst()) {
            do {
                GameWall gameWall = new GameWall();
                // Only the id column is read, so any other columns of the table are ignored.
                gameWall.setId(cursor.getInt(cursor.getColumnIndex("id")));
                list.add(gameWall);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void insert(GameWall gameWall, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", gameWall.getId());
        // replace runs an INSERT OR REPLACE, so a row that clashes with an existing one on a
        // unique column takes its place instead of failing.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("game_wall", null, values);
    }

    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // Removes every row in one statement, and the table itself stays.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM game_wall");
    }
}
