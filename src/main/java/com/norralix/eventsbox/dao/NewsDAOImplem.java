/*
 * Stores and reads news items in the noticia table of the encrypted event database. Each public
 * method gives an empty result for a null Context. Otherwise it loads the SQLCipher libraries
 * before opening the database. select and selectNews both map rows through parseNews, while insert
 * and delete keep the table in step.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.News;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class NewsDAOImplem {

    public NewsDAOImplem() {
    }

    /**
     * Returns only rows with hidden = 0, ascending by order_news, so hidden items stay stored but
     * are never listed here. An empty result gives an empty list.
     */
    public ArrayList<News> select(EventDatabase db, Context context) {

        if(context == null){
            return new ArrayList<News>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<News> newsList = new ArrayList<News>();
        String QUERY = "SELECT * FROM noticia WHERE hidden = 0 ORDER BY order_news";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                News news = parseNews(c);
                newsList.add(news);
            } while (c.moveToNext());
        }
        c.close();
        return newsList;
    }

    /**
     * replace overwrites an existing row with the same key, so saving a news id again updates it.
     * Returns false only for a null Context or a null writable handle, and true once replace has
     * been called.
     */
    public boolean insert(News news, EventDatabase db, Context context) {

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
        contentValues.put("id", news.getId());
        contentValues.put("title", news.getTitle());
        contentValues.put("body", news.getBody());
        contentValues.put("date", news.getDate());
        contentValues.put("hidden", news.getHidden());
        contentValues.put("image_array", news.getImage_array());
        // The order field goes into order_news, the column select sorts on.
        contentValues.put("order_news", news.getOrder());

        sqLiteDatabase.replace("noticia", null, contentValues);
        isInserted = true;
        return isInserted;
    }

    /**
     * Clears every row from noticia and returns true once the statement has run.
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
        String QUERY = "DELETE FROM noticia";
        sqLiteDatabase.execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }

    /**
     * Fetches one item by id whatever its hidden flag. With no match it returns a fresh News with
     * default fields rather than null, so callers must check its fields to detect a miss.
     */
    public News selectNews(EventDatabase db, int id, Context context) {

        if(context == null){
            return new News();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "SELECT * FROM noticia WHERE id = "+ id;
        News news = new News();
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                news = parseNews(c);
            } while (c.moveToNext());
        }
        c.close();
        return news;
    }

    /**
     * Reads the current cursor row by column name and maps order_news to order. The query must
     * return all seven columns named here.
     */
    public News parseNews(Cursor c) {
        News news = new News();
        int id = c.getInt(c.getColumnIndex("id"));
        String title = c.getString(c.getColumnIndex("title"));
        String body = c.getString(c.getColumnIndex("body"));
        String date = c.getString(c.getColumnIndex("date"));
        int hidden = c.getInt(c.getColumnIndex("hidden"));
        String image_array = c.getString(c.getColumnIndex("image_array"));
        int order = c.getInt(c.getColumnIndex("order_news"));

        news.setId(id);
        news.setTitle(title);
        news.setBody(body);
        news.setDate(date);
        news.setHidden(hidden);
        news.setImage_array(image_array);
        news.setOrder(order);
        return news;
    }
}
