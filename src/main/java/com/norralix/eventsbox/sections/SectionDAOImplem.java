package com.norralix.eventsbox.sections;

import android.content.ContentValues;
import android.content.Context;

import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes the section table. A null context returns without opening the database.
 */
public class SectionDAOImplem {

    /**
     * Writes one section with replace, so storing the same id again overwrites its row.
     */
    public void insert(Section section, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", section.getId());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("section", null, values);
    }

    /**
     * Removes every section.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM section");
    }
}
