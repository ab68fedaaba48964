/*
 * Reads and writes the product_cat table of the SQLCipher event database and maps its rows to
 * ExhibitorProductCat objects. Each method loads the SQLCipher native libraries with the given
 * Context before opening the database. With a null Context a method skips the database and returns
 * an empty list, a blank object or false. Both read methods build their objects through
 * parseProductCat. insert writes through replace, and delete empties the whole table.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ProductCatDAOImplem {

    /**
     * Returns every row in the order SQLite yields them, since the query has no ORDER BY. An empty
     * table gives an empty list, never null.
     */
    public ArrayList<ExhibitorProductCat> select(EventDatabase eventDatabase, Context context) {

        ArrayList<ExhibitorProductCat> listProductCat;

        if(context==null) {
            listProductCat = new ArrayList<ExhibitorProductCat>();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            listProductCat = new ArrayList<ExhibitorProductCat>();
            String request = "SELECT * FROM product_cat";
            Cursor cursor = db.rawQuery(request, null);
            // moveToFirst is false on an empty result, which keeps the do-while from reading a row
            // that does not exist.
            if(cursor.moveToFirst()){
                do{
                    listProductCat.add(parseProductCat(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return listProductCat;
    }

    public boolean insert(ExhibitorProductCat productCat, EventDatabase eventDatabase, Context context) {
        if(context==null) {
            return false;
        } else {
            SQLiteDatabase.loadLibs(context);
            // A null writable database makes the method return false without writing anything.
            if (eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", productCat.getId());
                values.put("name", productCat.getName());
                values.put("id_main_cat", productCat.getId_main_cat());

                // replace overwrites any existing row that clashes with these values on a unique
                // column, instead of failing.
                db.replace("product_cat", null, values);
                return true;
            }
            else {
                return false;
            }
        }

    }

    public boolean delete(EventDatabase eventDatabase, Context context) {
        if(context==null) {
            return false;
        } else {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
                db.execSQL("DELETE FROM product_cat");
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Looks up one category by id. If no row matches, the blank object created first is returned,
     * so callers always get a non-null result. If several rows match, the loop keeps the last one.
     */
    public ExhibitorProductCat selectProductCat(EventDatabase eventDatabase, int id, Context context) {

        ExhibitorProductCat productCat;

        if(context==null) {
            productCat=  new ExhibitorProductCat();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            productCat = new ExhibitorProductCat();
            String request = "SELECT * FROM product_cat WHERE id = "+id;
            Cursor cursor = db.rawQuery(request, null);
            if(cursor.moveToFirst()){
                do{
                    productCat=parseProductCat(cursor);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return productCat;
    }

    /**
     * Reads columns by name, so column order in the table does not matter, but each of the three
     * columns must exist.
     */
    private ExhibitorProductCat parseProductCat(Cursor cursor){
        ExhibitorProductCat exhibitorProductCat=new ExhibitorProductCat();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int id_main_cat = cursor.getInt(cursor.getColumnIndex("id_main_cat"));


        exhibitorProductCat.setId(id);
        exhibitorProductCat.setName(name);
        exhibitorProductCat.setId_main_cat(id_main_cat);


        return exhibitorProductCat;
    }
}
