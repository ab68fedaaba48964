package com.norralix.eventsbox.exhibitor2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the product table in the SQLCipher event database.
 */
public class ProductDAOImplem {

    public ArrayList<ExhibitorProduct> select(EventDatabase eventDatabase, Context context) {

        ArrayList<ExhibitorProduct> listProduct;

        // A null context gives an empty list without opening the database.
        if(context==null) {
            listProduct = new ArrayList<ExhibitorProduct>();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            listProduct = new ArrayList<ExhibitorProduct>();
            // Sorted by name, so callers receive products in name order.
            String request = "SELECT * FROM product ORDER BY name";
            Cursor cursor = db.rawQuery(request, null);
            if(cursor.moveToFirst()){
                do{
                    listProduct.add(parseExhibitor(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return listProduct;
    }

    /**
     * Despite the parameter name, this stores a product. Its "id" column comes from getId_product.
     */
    public boolean insert(ExhibitorProduct exhibitor, EventDatabase eventDatabase, Context context) {
        if(context==null) {
            return false;
        } else {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", exhibitor.getId_product());
                values.put("video", exhibitor.getVideo());
                values.put("location", exhibitor.getLocation());
                // Categories are stored as one string; the filter count matches selected ids
                // against this text.
                values.put("categories", exhibitor.getCategories());
                values.put("my_favorite", exhibitor.getMy_favorite());
                values.put("name", exhibitor.getName());
                values.put("desc_PRODUCT", exhibitor.getDescription());
                values.put("documents", exhibitor.getDocuments());
                values.put("images", exhibitor.getImages());
                values.put("all_categories", exhibitor.getAll_categories());
                values.put("id_exhibitor", exhibitor.getId_exhibitor());

                // replace acts as INSERT OR REPLACE, so a row that clashes on a unique key is
                // overwritten.
                db.replace("product", null, values);
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Empties the whole table; returns false only for a null context or no writable database.
     */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        if(context==null) {
            return false;
        } else {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
                db.execSQL("DELETE FROM product");
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Never returns null. An unknown id yields a blank product, and with several matches the last
     * row wins.
     */
    public ExhibitorProduct selectProduct(EventDatabase eventDatabase, int id, Context context) {

        ExhibitorProduct exhibitor;

        if(context==null) {
            exhibitor=  new ExhibitorProduct();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            exhibitor = new ExhibitorProduct();
            String request = "SELECT * FROM product WHERE id = "+id;
            Cursor cursor = db.rawQuery(request, null);
            if(cursor.moveToFirst()){
                do{
                    exhibitor=parseExhibitor(cursor);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return exhibitor;



    }

    /**
     * The column "id" maps to setId_product and "desc_PRODUCT" maps to setDescription; the insert
     * uses the same names.
     */
    private ExhibitorProduct parseExhibitor(Cursor cursor){
        ExhibitorProduct exhibitor=new ExhibitorProduct();

        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String video = cursor.getString(cursor.getColumnIndex("video"));
        String location = cursor.getString(cursor.getColumnIndex("location"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        int my_favorite = cursor.getInt(cursor.getColumnIndex("my_favorite"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc_PRODUCT = cursor.getString(cursor.getColumnIndex("desc_PRODUCT"));
        String documents = cursor.getString(cursor.getColumnIndex("documents"));
        String images = cursor.getString(cursor.getColumnIndex("images"));
        String all_categories = cursor.getString(cursor.getColumnIndex("all_categories"));
        int id_exhibitor = cursor.getInt(cursor.getColumnIndex("id_exhibitor"));


        exhibitor.setId_product(id);
        exhibitor.setVideo(video);
        exhibitor.setLocation(location);
        exhibitor.setCategories(categories);
        exhibitor.setMy_favorite(my_favorite);
        exhibitor.setName(name);
        exhibitor.setDescription(desc_PRODUCT);
        exhibitor.setDocuments(documents);
        exhibitor.setImages(images);
        exhibitor.setAll_categories(all_categories);
        exhibitor.setId_exhibitor(id_exhibitor);

        return exhibitor;
    }
}
