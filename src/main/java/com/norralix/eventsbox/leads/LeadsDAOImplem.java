package com.norralix.eventsbox.leads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Writes scanned leads to the Lead table and reads them back for the leads list. A null context returns without opening the database.
 */
public class LeadsDAOImplem {

    /**
     * Writes one lead with replace, so scanning the same attendee again overwrites its row.
     */
    public void insert(Lead lead, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", lead.getId());
        values.put("name", lead.getName());
        values.put("last_name", lead.getLast_name());
        values.put("img", lead.getImg());
        values.put("position", lead.getPosition());
        values.put("company", lead.getCompany());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace("Lead", null, values);
    }

    /**
     * Every stored lead, in table order. A null context gives an empty list.
     */
    public ArrayList<LeadNM> select(EventDatabase eventDatabase, Context context) {
        ArrayList<LeadNM> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery("SELECT * FROM Lead", null);
        while (cursor.moveToNext()) {
            LeadNM lead = new LeadNM();
            lead.setId(cursor.getInt(cursor.getColumnIndex("id")));
            lead.setName(cursor.getString(cursor.getColumnIndex("name")));
            lead.setLast_name(cursor.getString(cursor.getColumnIndex("last_name")));
            lead.setImg(cursor.getString(cursor.getColumnIndex("img")));
            lead.setPosition(cursor.getString(cursor.getColumnIndex("position")));
            lead.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            list.add(lead);
        }
        cursor.close();
        return list;
    }
}
