/*
 * Maps Join objects to and from rows of the dynamicJoin table in the SQLCipher database, opened
 * with EventDatabase.DATABASE_PW. Each public method loads the SQLCipher native libraries before
 * touching the database. The three selects share query, which walks the cursor and builds one Join
 * per row through parseJoin. Writes go through insert, which updateField reuses, while updatePhoto
 * and delete change rows in place.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.singleton.GsonSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the dynamicJoin table (the event's profile field definitions with the user's
 * value). Options are stored in join_options as Gson text. Lists come back in server order
 * (sort_join). A null context returns without opening the database.
 */
public class JoinDAOImplem {

    /**
     * Every stored field, whatever its flags.
     */
    public ArrayList<Join> select(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM dynamicJoin ORDER BY sort_join", context);
    }

    /**
     * Fields the user may edit on the profile screen.
     */
    public ArrayList<Join> selectAtEditProfile(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM dynamicJoin WHERE at_edit_profile = 1 ORDER BY sort_join", context);
    }

    /**
     * Fields offered as attendee filters.
     */
    public ArrayList<Join> selectFilters(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM dynamicJoin WHERE is_filter = 1 ORDER BY sort_join", context);
    }

    /**
     * Writes one field with replace, so storing the same id again overwrites its row.
     */
    public void insert(Join join, EventDatabase eventDatabase, Context context) {
        // With no context, nothing is written and the caller is not told.
        if (context == null) return;
        // SQLCipher needs its native libraries loaded before the database can be opened.
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);

        ContentValues values = new ContentValues();
        values.put(Join.COLUMN_ID, join.getId());
        values.put(Join.COLUMN_TITLE, join.getTitle());
        values.put(Join.COLUMN_TYPE, join.getType());
        values.put(Join.COLUMN_REF, join.getRef());
        values.put(Join.COLUMN_PLACEHOLDER, join.getPlaceholder());
        values.put(Join.COLUMN_REQUIRED, join.getRequired());
        values.put(Join.COLUMN_IS_FILTER, join.getIs_filter());
        values.put(Join.COLUMN_AT_EDIT_PROFILE, join.getAt_edit_profile());
        values.put(Join.COLUMN_IS_PRIVATE, join.getIs_private());
        values.put(Join.COLUMN_AT_PROFILE, join.getAt_profile());
        values.put(Join.COLUMN_IS_MAIN, join.getIs_main());
        values.put(Join.COLUMN_SORT, join.getSort());
        // The option list is stored as Gson JSON text, and parseJoin reads it back with a matching
        // TypeToken. A null list is written as the text "null".
        values.put(Join.COLUMN_JOIN_OPTIONS, GsonSingleton.getInstance().toJson(join.getJoinOptions()));
        values.put(Join.COLUMN_VALUE, join.getValue());
        values.put(Join.COLUMN_VALUE_TEXT, join.getValue_text());
        values.put(Join.COLUMN_JOIN_DESC, join.getDescription());
        values.put(Join.COLUMN_AT_JON, join.getAt_join());

        // The table is given and no null-column hack is needed, since values is never empty.
        db.replace(Join.TABLE_NAME, null, values);
    }

    /**
     * Stores the user's edited field, replacing its whole row.
     */
    public void updateField(EventDatabase eventDatabase, Join join, Context context) {
        // The whole row is rewritten from this Join, so every column takes the object's current
        // value, not only the edited one.
        insert(join, eventDatabase, context);
    }

    /**
     * Sets the value of the photo field (type 4) to the uploaded photo's url.
     */
    public void updatePhoto(EventDatabase eventDatabase, String url, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put(Join.COLUMN_VALUE, url);
        // Every row whose type is 4 gets the url. If no such row exists, nothing is changed and no
        // row is added.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).update(Join.TABLE_NAME, values, Join.COLUMN_TYPE + " = ?", new String[]{"4"});
    }

    /**
     * Removes every field definition.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // This empties the table, presumably before a fresh set of fields is inserted.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM dynamicJoin");
    }

    /**
     * The SQL runs as given with no bound arguments, so callers pass only fixed statements.
     */
    private ArrayList<Join> query(EventDatabase eventDatabase, String sql, Context context) {
        ArrayList<Join> list = new ArrayList<>();
        // Callers get an empty list, never null, when there is no context.
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, null);
        // moveToFirst is false on an empty result, which skips the loop and returns the empty
        // list.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseJoin(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the last row is read, before the list is returned.
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; text stored as NULL comes back as "".
     */
    private Join parseJoin(Cursor cursor) {
        Join join = new Join();
        // Columns are looked up by name, so the column order of SELECT * does not matter.
        join.setId(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_ID)));
        join.setTitle(text(cursor, Join.COLUMN_TITLE));
        join.setType(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_TYPE)));
        join.setRef(text(cursor, Join.COLUMN_REF));
        join.setPlaceholder(text(cursor, Join.COLUMN_PLACEHOLDER));
        join.setRequired(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_REQUIRED)));
        join.setIs_filter(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_IS_FILTER)));
        join.setAt_edit_profile(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_EDIT_PROFILE)));
        join.setIs_private(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_IS_PRIVATE)));
        join.setAt_profile(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_PROFILE)));
        join.setIs_main(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_IS_MAIN)));
        join.setSort(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_SORT)));
        // A NULL column reaches Gson as "", and the stored text "null" also parses to null. The
        // next line turns either case into an empty list, so a Join read from here never holds
        // null options.
        ArrayList<JoinOption> options = GsonSingleton.getInstance().fromJson(text(cursor, Join.COLUMN_JOIN_OPTIONS),
                new TypeToken<ArrayList<JoinOption>>(){}.getType());
        join.setJoinOptions(options == null ? new ArrayList<JoinOption>() : options);
        join.setValue(text(cursor, Join.COLUMN_VALUE));
        join.setValue_text(text(cursor, Join.COLUMN_VALUE_TEXT));
        join.setDescription(text(cursor, Join.COLUMN_JOIN_DESC));
        join.setAt_join(cursor.getInt(cursor.getColumnIndex(Join.COLUMN_AT_JON)));
        return join;
    }

    /**
     * Turns a NULL text column into "", so string fields of a parsed Join are never null.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
