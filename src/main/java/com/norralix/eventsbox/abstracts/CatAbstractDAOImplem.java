/*
 * Stores and loads category records in the catAbstract table of the encrypted EventDatabase. The
 * methods follow the same pattern as the abstract DAO. A null context returns an empty list or
 * false, and otherwise the native libraries are loaded before the database is opened. Rows are
 * read back in cat_exhi_order.
 */
package com.norralix.eventsbox.abstracts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CatAbstractDAOImplem {

    public ArrayList<CatAbstract> select(EventDatabase db, Context mContext){
        if(mContext==null) return new ArrayList<>();

        SQLiteDatabase.loadLibs(mContext);
        SQLiteDatabase database = db.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

        ArrayList<CatAbstract> catAbstracts = new ArrayList<>();
        // Sorting by cat_exhi_order sets the order in which AbstractAdapter scans categories, and
        // so which two tags a row shows first.
        Cursor cursor = database.rawQuery("SELECT * FROM catAbstract order by cat_exhi_order",null);
        if (cursor.moveToFirst()) {
            do {
                CatAbstract temp = new CatAbstract();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String color = cursor.getString(cursor.getColumnIndex("color"));
                int order = cursor.getInt(cursor.getColumnIndex("cat_exhi_order"));

                temp.setId(id);
                temp.setName(name);
                temp.setColor(color);
                temp.setOrder(order);

                catAbstracts.add(temp);

            } while(cursor.moveToNext());
        }
        cursor.close();

        return catAbstracts;
    }

    public boolean insert(CatAbstract catAbstractObject, EventDatabase db, Context mContext){
        if(mContext==null) return false;

        SQLiteDatabase.loadLibs(mContext);

        if(db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER")!=null){
            SQLiteDatabase database = db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

            ContentValues values = new ContentValues();
            values.put("id", catAbstractObject.getId());
            values.put("name", catAbstractObject.getName());
            values.put("color", catAbstractObject.getColor());
            values.put("cat_exhi_order", catAbstractObject.getOrder());

            // INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of
            // failing.
            database.replace("catAbstract",null,values);

            return true;
        }else return false;
    }

    public boolean delete(EventDatabase db, Context mContext){
        if(mContext==null) return false;

        SQLiteDatabase.loadLibs(mContext);
        if(db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER")!=null){
            SQLiteDatabase database = db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
            // Clears every category row; it returns false only for a null context or when no
            // writable database is returned.
            database.execSQL("DELETE FROM catAbstract");

            return true;
        }else return false;
    }
}
