/*
 * Persists Notification records in the notifications table of the encrypted event database. Each
 * public method gives an empty result for a null Context. Otherwise it loads the SQLCipher
 * libraries before opening the database. select maps rows inline, getLastId reports the largest
 * stored id, and insert and delete write the table.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class NotisDAOImplem{

    public NotisDAOImplem() {
    }

    /**
     * Lists all notifications, ascending by noti_order. Rows are mapped inline here rather than
     * through a helper, so a new column has to be added both here and in insert.
     */
    public ArrayList<Notification> select(EventDatabase db, Context context) {

        if(context == null){
            return new ArrayList<Notification>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Notification> notiList = new ArrayList<Notification>();
        String QUERY = "SELECT * FROM notifications ORDER BY noti_order";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Notification noti = new Notification();
                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String message = c.getString(c.getColumnIndex("message"));
                int user = c.getInt(c.getColumnIndex("user"));
                // The column is named new, and its value is stored through setNewNoti.
                int newx = c.getInt(c.getColumnIndex("new"));
                int order = c.getInt(c.getColumnIndex("noti_order"));

                noti.setId(id);
                noti.setDate(date);
                noti.setMessage(message);
                noti.setUser(user);
                noti.setNewNoti(newx);
                noti.setOrder(order);
                notiList.add(noti);
            } while (c.moveToNext());
        }
        c.close();
        return notiList;
    }

    /**
     * Returns the highest id by sorting in descending order and reading a single row; for example,
     * ids 3, 7 and 5 give 7. An empty table and a null Context both return 0, so a result of 0
     * does not tell which case happened.
     */
    public int getLastId(EventDatabase db, Context context) {

        if(context == null){
            return 0;
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        int id = 0;
        String QUERY = "SELECT * FROM notifications ORDER BY id DESC LIMIT 1 ";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex("id"));

            } while (c.moveToNext());
        }
        c.close();
        return id;
    }

    /**
     * Uses replace, so a notification whose id already exists overwrites the stored one. Returns
     * true unless the Context or the writable handle is null.
     */
    public boolean insert(Notification noti, EventDatabase db, Context context) {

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
        contentValues.put("id", noti.getId());
        contentValues.put("date", noti.getDate());
        contentValues.put("message", noti.getMessage());
        contentValues.put("user", noti.getUser());
        contentValues.put("new", noti.getNewNoti());
        contentValues.put("noti_order", noti.getOrder());

        sqLiteDatabase.replace("notifications", null, contentValues);
        isInserted = true;
        return isInserted;
    }

    /**
     * Deletes every notification row, after which getLastId returns 0.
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
        String QUERY = "DELETE FROM notifications";
        sqLiteDatabase.execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }

}
