/*
 * Keeps the surveys table in the SQLCipher database held by EventDatabase: listing its rows by
 * sort order, adding single rows and clearing it. Each method returns an empty list or false when
 * no Context is given. Otherwise it loads the SQLCipher libraries first, because the database
 * cannot open without them.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Survey;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveysDAOImplem {


    /**
     * Returns surveys ordered by ascending sort; for example, sorts 3, 1 and 2 come back as 1, 2,
     * 3.
     */
    public  ArrayList<Survey> select(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            ArrayList<Survey> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM surveys ORDER BY sort";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Survey survey = new Survey();
                    // The columns are looked up by name for each row, and desc_survey is the
                    // column that holds the survey description.
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc_survey"));
                    String uri = cursor.getString(cursor.getColumnIndex("uri"));
                    int sort = cursor.getInt(cursor.getColumnIndex("sort"));


                    // Each row produces a fresh Survey, so the entries in the list are
                    // independent.
                    survey.setId(id);
                    survey.setName(name);
                    survey.setDesc(desc);
                    survey.setUri(uri);
                    survey.setSort(sort);

                    // Adding survey to list
                    list.add(survey);
                } while (cursor.moveToNext());
            }
            // The cursor is released before returning, after all rows have been copied.
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Writes one survey; true means only that a writable database was obtained, since the result
     * of db.insert is ignored.
     */
    public  boolean insert(Survey survey, EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", survey.getId());
                values.put("name", survey.getName());
                values.put("desc_survey", survey.getDesc());
                values.put("uri", survey.getUri());
                values.put("sort", survey.getSort());
                // Inserting a survey whose id already exists does not overwrite the stored row.
                db.insert("surveys", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Clears every survey row, the usual step before inserting a fresh set.
     */
    public  boolean delete(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM surveys");
                return true;
            }
            return false;
        }
        return false;

    }

}
