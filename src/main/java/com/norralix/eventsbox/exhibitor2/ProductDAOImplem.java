/*
 * Reads and writes the product table of the SQLCipher event database and maps its rows to
 * ExhibitorProduct objects. FilterProductsActivity reads the full list through select when it
 * counts filter matches. Every method loads the SQLCipher native libraries with the given Context
 * first. A null Context skips the database and yields an empty list, a blank product or false.
 * insert and parseProduct use the same column names, so a stored product reads back with the same
 * fields.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ProductDAOImplem {

    /**
     * Products come back sorted by name. An empty table gives an empty list, never null.
     */
    public ArrayList<ExhibitorProduct> select(EventDatabase eventDatabase, Context context) {

        ArrayList<ExhibitorProduct> listProduct;

        if(context==null) {
            listProduct = new ArrayList<ExhibitorProduct>();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            listProduct = new ArrayList<ExhibitorProduct>();
            String request = "SELECT * FROM product ORDER BY name";
            Cursor cursor = db.rawQuery(request, null);
            // moveToFirst returns false when there are no rows, so the loop body never runs on an
            // empty result.
            if(cursor.moveToFirst()){
                do{
                    listProduct.add(parseProduct(cursor));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return listProduct;
    }

    /**
     * Its "id" column comes from getId_product.
     */
    public boolean insert(ExhibitorProduct product, EventDatabase eventDatabase, Context context) {
        if(context==null) {
            return false;
        } else {
            SQLiteDatabase.loadLibs(context);
            // Returns false without writing when no writable database is available.
            if (eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", product.getId_product());
                values.put("video", product.getVideo());
                values.put("location", product.getLocation());
                // This categories text is what FilterProductsActivity searches for selected
                // subcategory ids.
                values.put("categories", product.getCategories());
                values.put("my_favorite", product.getMy_favorite());
                values.put("name", product.getName());
                // The description is stored in the desc_PRODUCT column and read back from it in
                // parseProduct.
                values.put("desc_PRODUCT", product.getDescription());
                values.put("documents", product.getDocuments());
                values.put("images", product.getImages());
                values.put("all_categories", product.getAll_categories());
                values.put("id_exhibitor", product.getId_exhibitor());

                // replace overwrites an existing row that conflicts on a unique column, so
                // inserting the same product again updates it.
                db.replace("product", null, values);
                return true;
            }
            else {
                return false;
            }
        }

    }

    /**
     * Removes every product row; the table itself remains.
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
     * If no row has this id, the blank product built first is returned rather than null. If
     * several rows match, the last one wins.
     */
    public ExhibitorProduct selectProduct(EventDatabase eventDatabase, int id, Context context) {

        ExhibitorProduct product;

        if(context==null) {
            product=  new ExhibitorProduct();

        } else {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");
            product = new ExhibitorProduct();
            String request = "SELECT * FROM product WHERE id = "+id;
            Cursor cursor = db.rawQuery(request, null);
            if(cursor.moveToFirst()){
                do{
                    product=parseProduct(cursor);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        return product;



    }

    /**
     * The id column is copied into id_product, matching the column that insert fills from
     * getId_product.
     */
    private ExhibitorProduct parseProduct(Cursor cursor){
        ExhibitorProduct product=new ExhibitorProduct();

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


        product.setId_product(id);
        product.setVideo(video);
        product.setLocation(location);
        product.setCategories(categories);
        product.setMy_favorite(my_favorite);
        product.setName(name);
        product.setDescription(desc_PRODUCT);
        product.setDocuments(documents);
        product.setImages(images);
        product.setAll_categories(all_categories);
        product.setId_exhibitor(id_exhibitor);

        return product;
    }
}
