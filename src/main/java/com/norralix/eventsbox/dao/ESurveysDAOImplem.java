/*
 * Persists electronic surveys in the esurveys table of the SQLCipher event database and turns rows
 * back into ESurvey objects. insert writes the id, name, description, closed flag, done flag and
 * order. select returns all rows sorted by esurvey_order. selectESurvey fetches a single survey by
 * id through parseESurvey, and delete clears the table. Every public method loads the SQLCipher
 * libraries from the Context first and returns an empty list, a blank ESurvey or false when the
 * Context is null.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.ESurvey;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ESurveysDAOImplem {

    public ESurveysDAOImplem() {
    }

    public ArrayList<ESurvey> select(EventDatabase database, final Context context){
        if(context== null)
            return new ArrayList<>();

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = database.getReadableDatabase("YOUR_DB_PASSPHRASE");
        ArrayList<ESurvey> items = new ArrayList<>();
        // Sorting happens in SQL in ascending esurvey_order. For example, rows stored with orders
        // 3, 1, 2 come back as 1, 2, 3, so the list needs no further sorting.
        Cursor cursor = db.rawQuery("SELECT * FROM esurveys ORDER BY esurvey_order", null);
        if(cursor.moveToFirst()){
            do{
                ESurvey item = new ESurvey();
                int id = cursor.getInt(cursor.getColumnIndex("id"));

                // These reads repeat parseESurvey column by column. A new column must be added
                // here as well as there, or select and selectESurvey will return different data.
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String desc = cursor.getString(cursor.getColumnIndex("desc_esurvey"));
                // The column is spelled clsoed here, in insert and in parseESurvey. All three must
                // use the same spelling, or getColumnIndex will not find the column.
                int closed = cursor.getInt(cursor.getColumnIndex("clsoed"));
                int done = cursor.getInt(cursor.getColumnIndex("done"));
                int order = cursor.getInt(cursor.getColumnIndex("esurvey_order"));

                item.setId(id);
                item.setName(name);
                item.setDesc(desc);
                item.setClosed(closed);
                item.setDone(done);
                item.setOrder(order);

                items.add(item);

            }while(cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Writes one row per call. A true result only means a writable handle existed, because the
     * result of db.insert is not checked.
     */
    public boolean insert(ESurvey item, EventDatabase database, final Context context){
        if(context== null)
            return false;

        SQLiteDatabase.loadLibs(context);
        if(database.getWritableDatabase("YOUR_DB_PASSPHRASE")!= null){

            SQLiteDatabase db = database.getWritableDatabase("YOUR_DB_PASSPHRASE");
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("desc_esurvey",item.getDesc());
            values.put("clsoed",item.getClosed());
            values.put("done",item.getDone());
            values.put("esurvey_order",item.getOrder());
            db.insert ("esurveys", null, values);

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
            // Removes every survey row, leaving an empty table for later inserts.
            db.execSQL("DELETE FROM esurveys");
            return true;
        }
        return false;
    }

    /**
     * With no matching row, or with a null Context, this returns a newly constructed ESurvey
     * rather than null. Callers therefore have to inspect its fields to tell a missing survey from
     * a found one.
     */
    public ESurvey selectESurvey(EventDatabase database, int id , final Context context){
        if(context== null)
            return new ESurvey();

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = database.getReadableDatabase("YOUR_DB_PASSPHRASE");
        // The int id is appended directly. For id 7 the query reads SELECT * FROM esurveys WHERE
        // id = 7.
        String query = "SELECT * FROM esurveys WHERE id = "+id;
        ESurvey item = new ESurvey();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()){
            do{
                // Each pass replaces item, so if several rows share the id, the last row read is
                // the one returned.
                item = parseESurvey(cursor);

            }while(cursor.moveToNext());
        }
        cursor.close();
        return item;
    }

    /**
     * Expects the cursor to be on a valid row already. It only reads columns and leaves moving and
     * closing the cursor to the caller.
     */
    private ESurvey parseESurvey(Cursor cursor){
        ESurvey item = new ESurvey();
        int item_id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc_esurvey"));
        int closed = cursor.getInt(cursor.getColumnIndex("clsoed"));
        int done = cursor.getInt(cursor.getColumnIndex("done"));
        int order = cursor.getInt(cursor.getColumnIndex("esurvey_order"));

        item.setId(item_id);
        item.setName(name);
        item.setDesc(desc);
        item.setClosed(closed);
        item.setDone(done);
        item.setOrder(order);

        return item;
    }


}
