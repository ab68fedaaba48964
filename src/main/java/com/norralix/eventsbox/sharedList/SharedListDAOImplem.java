/*
 * Turns shared_list rows into SharedList objects and back, using the column names that SharedList
 * defines as constants. Both selects go through the private query helper, which builds one list
 * per row. insert, deleteSharedList and delete write directly. Every method calls
 * SQLiteDatabase.loadLibs with the context first and returns empty or does nothing when the
 * context is null.
 */
package com.norralix.eventsbox.sharedList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the shared_list table (the user's shared agendas; sessions is a comma-separated
 * id list). A null context returns without opening the database.
 */
public class SharedListDAOImplem {

    /**
     * Every stored list, by id.
     */
    public ArrayList<SharedList> select(EventDatabase eventDatabase, Context context) {
        // args is null because this SQL has no placeholder, so there is nothing to bind.
        return query(eventDatabase, "SELECT * FROM shared_list ORDER BY id", null, context);
    }

    /**
     * The list with this id, or an empty SharedList (id 0) when none matches.
     */
    public SharedList selectSharedList(EventDatabase eventDatabase, int id, Context context) {
        // The id is bound as a string, for example 7 as "7", and matched against the id column.
        ArrayList<SharedList> list = query(eventDatabase, "SELECT * FROM shared_list WHERE id = ?", new String[]{String.valueOf(id)}, context);
        return list.isEmpty() ? new SharedList() : list.get(0);
    }

    /**
     * Writes one list with replace, so storing the same id again overwrites its row.
     */
    public void insert(SharedList sharedList, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        // These are the same SharedList column constants that query reads back, so a row written
        // here reads back field for field.
        values.put(SharedList.COLUMN_ID, sharedList.getId());
        values.put(SharedList.COLUMN_ID_USER, sharedList.getId_user());
        values.put(SharedList.COLUMN_NAME, sharedList.getName());
        values.put(SharedList.COLUMN_CODE, sharedList.getCode());
        // sessions is stored as the single text value that getSessions returns; it is not split
        // into separate rows.
        values.put(SharedList.COLUMN_SESSIONS, sharedList.getSessions());
        values.put(SharedList.COLUMN_DATETIME_CREATED, sharedList.getDatetime_created());
        values.put(SharedList.COLUMN_IS_PUBLIC, sharedList.getIs_public());
        // replace removes a row that conflicts on a unique key and inserts the new one, so saving
        // a list again replaces all its fields.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace(SharedList.TABLE_NAME, null, values);
    }

    /**
     * Removes the list with this id.
     */
    public void deleteSharedList(EventDatabase eventDatabase, int id, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // When no row has this id, delete removes nothing and raises no error.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW)
                .delete(SharedList.TABLE_NAME, SharedList.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every list.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM shared_list");
    }

    /**
     * args may be null for SQL with no placeholders; otherwise it must hold one value per
     * placeholder.
     */
    private ArrayList<SharedList> query(EventDatabase eventDatabase, String sql, String[] args, Context context) {
        ArrayList<SharedList> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                SharedList sharedList = new SharedList();
                sharedList.setId(cursor.getInt(cursor.getColumnIndex(SharedList.COLUMN_ID)));
                sharedList.setId_user(cursor.getInt(cursor.getColumnIndex(SharedList.COLUMN_ID_USER)));
                // Text columns go through text, so a NULL name, code, sessions or datetime_created
                // reads back as "".
                sharedList.setName(text(cursor, SharedList.COLUMN_NAME));
                sharedList.setCode(text(cursor, SharedList.COLUMN_CODE));
                sharedList.setSessions(text(cursor, SharedList.COLUMN_SESSIONS));
                sharedList.setDatetime_created(text(cursor, SharedList.COLUMN_DATETIME_CREATED));
                // is_public is read as an int, as insert stored it from getIs_public.
                sharedList.setIs_public(cursor.getInt(cursor.getColumnIndex(SharedList.COLUMN_IS_PUBLIC)));
                list.add(sharedList);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied.
        cursor.close();
        return list;
    }

    /**
     * Turns SQL NULL into "" so that SharedList text fields never become null.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
