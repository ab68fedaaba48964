/*
 * Turns section_page rows into SectionPage objects and back, on the database that EventDatabase
 * opens with DATABASE_PW. Both selects go through the private query helper, which binds one
 * argument, walks the cursor and builds one page per row. insert and delete write directly. Every
 * method calls SQLiteDatabase.loadLibs with the context before it opens the database, so the
 * native library is loaded before any read or write.
 */
package com.norralix.eventsbox.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the section_page table. A null context returns without opening the database.
 */
public class SectionPageDAOImplem {

    /**
     * The page with this id, or an empty SectionPage (id 0) when none matches.
     */
    public SectionPage selectSectionPage(EventDatabase eventDatabase, int id, Context context) {
        // If several rows come back, only the first is used, and callers never get null.
        ArrayList<SectionPage> pages = query(eventDatabase, "SELECT * FROM section_page WHERE id = ?", String.valueOf(id), context);
        return pages.isEmpty() ? new SectionPage() : pages.get(0);
    }

    /**
     * The pages of one section, by id.
     */
    public ArrayList<SectionPage> selectSectionPages(EventDatabase eventDatabase, int section, Context context) {
        // Pages come back in ascending id order; a section with no pages gives an empty list.
        return query(eventDatabase, "SELECT * FROM section_page WHERE section = ? ORDER BY id", String.valueOf(section), context);
    }

    /**
     * Writes one page with replace, so storing the same id again overwrites its row.
     */
    public void insert(SectionPage page, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        // The column names written here must match the names query reads back, or a stored field
        // comes back empty or zero.
        values.put("id", page.getId());
        values.put("title", page.getTitle());
        values.put("body", page.getBody());
        values.put("type", page.getType());
        values.put("url", page.getUrl());
        values.put("file", page.getFile());
        values.put("section", page.getSection());
        // replace deletes any row that conflicts on a unique key and then inserts, so a stored
        // page is overwritten whole, not merged.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("section_page", null, values);
    }

    /**
     * Removes every page.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM section_page");
    }

    /**
     * The SQL must hold exactly one placeholder, because arg is always bound as a one-element
     * array. A null context gives an empty list.
     */
    private ArrayList<SectionPage> query(EventDatabase eventDatabase, String sql, String arg, Context context) {
        ArrayList<SectionPage> pages = new ArrayList<>();
        if (context == null) return pages;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, new String[]{arg});
        // moveToFirst is false on an empty result, so no page is built and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                SectionPage page = new SectionPage();
                page.setId(cursor.getInt(cursor.getColumnIndex("id")));
                page.setTitle(text(cursor, "title"));
                page.setBody(text(cursor, "body"));
                page.setType(cursor.getInt(cursor.getColumnIndex("type")));
                page.setUrl(text(cursor, "url"));
                page.setFile(text(cursor, "file"));
                page.setSection(cursor.getInt(cursor.getColumnIndex("section")));
                pages.add(page);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into a SectionPage.
        cursor.close();
        return pages;
    }

    /**
     * A SQL NULL becomes "", so pages read back keep the same non-null text as a new SectionPage.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
