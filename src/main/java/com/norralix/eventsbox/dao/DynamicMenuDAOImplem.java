/*
 * Stores and loads dynamic menu entries in the MenuDynamic table of the SQLCipher-encrypted event
 * database. insert writes one entry's id, name, icon and url, select reads every row back into
 * DynamicMenu objects, and delete empties the table. Each method first loads the SQLCipher native
 * libraries with the given Context. When that Context is null, it returns an empty list or false
 * without touching the database.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DynamicMenuDAOImplem {


    public DynamicMenuDAOImplem() {
    }

    public ArrayList<DynamicMenu> select(EventDatabase database, final Context context){
        if(context== null)
            return new ArrayList<>();

        // loadLibs has to run before a SQLCipher database is opened, which is why it comes before
        // every getReadableDatabase and getWritableDatabase call in this class.
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = database.getReadableDatabase("YOUR_DB_PASSPHRASE");
        ArrayList<DynamicMenu> items = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM MenuDynamic", null);
        // An empty table leaves moveToFirst false, so the result is an empty list, never null.
        if(cursor.moveToFirst()){
            do{
                DynamicMenu item = new DynamicMenu();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                item.setId(id);
                item.setName(name);
                item.setIcon(icon);
                item.setUrl(url);

                items.add(item);

            }while(cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    public boolean insert(DynamicMenu item, EventDatabase database, final Context context){
        if(context== null)
            return false;

        SQLiteDatabase.loadLibs(context);
        // A true result only means a writable handle was obtained. The value that db.insert
        // returns is not examined.
        if(database.getWritableDatabase("YOUR_DB_PASSPHRASE")!= null){

            SQLiteDatabase db = database.getWritableDatabase("YOUR_DB_PASSPHRASE");
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("icon",item.getIcon());
            values.put("url",item.getUrl());
            db.insert ("MenuDynamic", null, values);

            return true;
        }
        return false;
    }

    public boolean delete(EventDatabase database, final Context context){
        if(context== null)
            return false;

        SQLiteDatabase.loadLibs(context);
        if(database.getWritableDatabase("YOUR_DB_PASSPHRASE")!= null){
            SQLiteDatabase db = database.getWritableDatabase("YOUR_DB_PASSPHRASE");
            // There is no WHERE clause, so every menu row is removed in one statement.
            db.execSQL("DELETE FROM MenuDynamic");
            return true;
        }
        return false;
    }


}
