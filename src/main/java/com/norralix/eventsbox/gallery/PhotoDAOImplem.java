/*
 * Maps Photo objects to and from rows of the Photo table in the SQLCipher database from
 * EventDatabase, which is opened with DATABASE_PW. selectPhoto reads one row by id, insert writes
 * one row with replace, and delete clears the table. Text columns read as null become "" through
 * text. Each public method loads the SQLCipher native libraries before opening the database, and
 * returns without doing so when the context is null.
 */
package com.norralix.eventsbox.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Photo table, which keeps each photo's like state. A null context returns
 * without opening the database.
 */
public class PhotoDAOImplem {

    /**
     * The photo with this id, or an empty Photo (id 0) when none matches.
     */
    public Photo selectPhoto(EventDatabase eventDatabase, int id, Context context) {
        // Returned unchanged for a null context or when no row matches, so the caller then gets a
        // default Photo.
        Photo photo = new Photo();
        if (context == null) return photo;
        SQLiteDatabase.loadLibs(context);
        // The id is bound as a query argument; only the first matching row is read.
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW)
                .rawQuery("SELECT * FROM Photo WHERE id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            photo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            photo.setUser(cursor.getInt(cursor.getColumnIndex("user")));
            photo.setLikes(cursor.getInt(cursor.getColumnIndex("likes")));
            photo.setMy_like(cursor.getInt(cursor.getColumnIndex("my_like")));
            photo.setGallery(cursor.getInt(cursor.getColumnIndex("gallery")));
            photo.setOrder(cursor.getInt(cursor.getColumnIndex("photo_order")));
            photo.setImage(text(cursor, "image"));
            photo.setDesc(text(cursor, "desc_photo"));
            photo.setThumb(text(cursor, "thumb"));
        }
        cursor.close();
        return photo;
    }

    /**
     * Writes one photo with replace, so a like change overwrites the stored row.
     */
    public void insert(Photo photo, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        // SQLCipher's native libraries must be loaded before a database is opened, and this may be
        // the first call to do so.
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", photo.getId());
        values.put("user", photo.getUser());
        values.put("likes", photo.getLikes());
        values.put("my_like", photo.getMy_like());
        values.put("gallery", photo.getGallery());
        values.put("photo_order", photo.getOrder());
        values.put("image", photo.getImage());
        values.put("desc_photo", photo.getDesc());
        values.put("thumb", photo.getThumb());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("Photo", null, values);
    }

    /**
     * Removes every photo.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // Removes every row unconditionally; MapGalleryFragment calls this before storing a fresh
        // reply.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM Photo");
    }

    /**
     * Looks the column up by name and maps a null value to "", so callers never receive null text.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
