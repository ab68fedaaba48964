/*
 * Stores role records, each with an id, name and color, in the roles table of the encrypted event
 * database. Each public method gives an empty result for a null Context. Otherwise it loads the
 * SQLCipher libraries before opening the database. select lists all roles, selectRole finds one by
 * id, and insert and delete write the table.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Roles;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class RolesDAOImplem{

    public RolesDAOImplem() {
    }

    /**
     * The query has no ORDER BY, so the list comes in whatever order SQLite returns. An empty
     * table gives an empty list.
     */
    public ArrayList<Roles> select(EventDatabase db, Context context) {

        if(context == null){
            return new ArrayList<Roles>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        ArrayList<Roles> roleList = new ArrayList<Roles>();
        String QUERY = "SELECT * FROM roles";
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                Roles roles = new Roles();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));
                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);
                roleList.add(roles);
            } while (c.moveToNext());
        }
        c.close();
        return roleList;
    }

    /**
     * Uses insert rather than replace, so an existing row is not overwritten.
     * SQLiteDatabase.insert signals a rejected row by returning -1 instead of throwing. That value
     * is not examined, so the method still returns true.
     */
    public boolean insert(Roles roles, EventDatabase db, Context context) {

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
        contentValues.put("id", roles.getId());
        contentValues.put("name", roles.getName());
        contentValues.put("color", roles.getColor());

        sqLiteDatabase.insert("roles", null, contentValues);
        isInserted = true;
        return isInserted;
    }

    /**
     * Empties the roles table and returns true once the statement has run.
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
        String QUERY = "DELETE FROM roles";
        sqLiteDatabase.execSQL(QUERY);
        isDeleted = true;
        return isDeleted;
    }

    /**
     * Looks up the role with the given id; because the id is an int, joining it into the query
     * yields a numeric literal. With no match, the blank Roles created before the query is
     * returned. With several matches, the last row's fields remain.
     */
    public Roles selectRole(EventDatabase db, int idRole, Context context) {

        if(context == null){
            return new Roles();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase("YOUR_DATABASE_PASSWORD");
        String QUERY = "SELECT * FROM roles where id = "+idRole;
        Roles roles = new Roles();
        Cursor c = sqLiteDatabase.rawQuery(QUERY, null);
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));
                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);
            } while (c.moveToNext());
        }
        c.close();
        return roles;
    }
}
