/*
 * Maps Gallery objects to and from rows of the Gallery table in the SQLCipher database from
 * EventDatabase, which is opened with DATABASE_PW. Both reads go through query, which builds one
 * Gallery per row and turns null text columns into "" via text. Each public method loads the
 * SQLCipher native libraries before opening the database. MapGalleryFragment clears the table with
 * delete and then inserts fresh rows, while GalleryActivity reads a single gallery by id.
 */
package com.norralix.eventsbox.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Gallery table. A gallery's photos travel with it as the JSON text in the
 * photos column. A null context returns without opening the database.
 */
public class GalleryDAOImplem {

    /**
     * Every gallery in server order (gallery_order).
     */
    public ArrayList<Gallery> select(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM Gallery ORDER BY gallery_order", null, context);
    }

    /**
     * The gallery with this id, or an empty Gallery (id 0) when none matches.
     */
    public Gallery selectGallery(EventDatabase eventDatabase, int id, Context context) {
        // The id is bound as a query argument, not joined into the SQL text.
        ArrayList<Gallery> list = query(eventDatabase, "SELECT * FROM Gallery WHERE id = ?", new String[]{String.valueOf(id)}, context);
        return list.isEmpty() ? new Gallery() : list.get(0);
    }

    /**
     * Writes one gallery with replace, so storing the same id again overwrites its row.
     */
    public void insert(Gallery gallery, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        // SQLCipher's native libraries must be loaded before a database is opened, and any of
        // these methods may be the first call to do so.
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", gallery.getId());
        values.put("name", gallery.getName());
        values.put("image", gallery.getImage());
        values.put("date", gallery.getDate());
        values.put("photos", gallery.getPhotos());
        values.put("total", gallery.getTotal());
        values.put("gallery_order", gallery.getOrder());
        values.put("upload_admin", gallery.getUpload_admin());
        values.put("thumb", gallery.getThumb());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("Gallery", null, values);
    }

    /**
     * Removes every gallery.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // Removes every row unconditionally; the caller inserts replacement rows afterwards.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM Gallery");
    }

    /**
     * Shared by select and selectGallery; args is null when the SQL has no placeholders. It
     * returns an empty list for a null context or when no rows match.
     */
    private ArrayList<Gallery> query(EventDatabase eventDatabase, String sql, String[] args, Context context) {
        ArrayList<Gallery> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, args);
        // moveToFirst is false on an empty result, so the loop never runs and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                Gallery gallery = new Gallery();
                gallery.setId(cursor.getInt(cursor.getColumnIndex("id")));
                gallery.setName(text(cursor, "name"));
                gallery.setImage(text(cursor, "image"));
                gallery.setDate(text(cursor, "date"));
                gallery.setPhotos(text(cursor, "photos"));
                gallery.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
                gallery.setOrder(cursor.getInt(cursor.getColumnIndex("gallery_order")));
                gallery.setUpload_admin(cursor.getInt(cursor.getColumnIndex("upload_admin")));
                gallery.setThumb(text(cursor, "thumb"));
                list.add(gallery);
            } while (cursor.moveToNext());
        }
        // Closed only after every row has been copied into a Gallery.
        cursor.close();
        return list;
    }

    /**
     * Looks the column up by name, so the table's column order does not matter.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
