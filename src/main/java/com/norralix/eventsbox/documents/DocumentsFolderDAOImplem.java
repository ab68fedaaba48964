/*
 * Reads and writes the docFolders table of the encrypted database, mapping each row's id, name and
 * doc_fol_order to a DocumentFolder. It follows the same pattern as the documents DAO. A null
 * Context returns an empty list or false, and SQLCipher's native libraries are loaded before the
 * database is opened with the passphrase. select returns folders sorted by doc_fol_order, insert
 * adds one folder, and delete empties the table.
 */
package com.norralix.eventsbox.documents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.DocumentFolder;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DocumentsFolderDAOImplem {

    public DocumentsFolderDAOImplem() {
    }

    /*****************************   GETTERS   ****************************/

    public ArrayList<DocumentFolder> select(EventDatabase status_db, Context c){

        if(c==null){
            return new ArrayList<DocumentFolder>();
        }

        // Must come before getReadableDatabase, since opening the encrypted file needs the native
        // libraries.
        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        ArrayList<DocumentFolder> datas = new ArrayList<DocumentFolder>();

        // Sorting by doc_fol_order puts folders in ascending order, so a folder with order 1 comes
        // before one with order 2.
        String selectQuery = "SELECT * FROM docFolders order by doc_fol_order";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Runs only after moveToFirst succeeded, so an empty table gives an empty list.
            do {

                DocumentFolder data = new DocumentFolder();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int order = cursor.getInt(cursor.getColumnIndex("doc_fol_order"));

                data.setId(id);
                data.setName(name);
                data.setOrder(order);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return datas;
    }

    /*****************************   INSERT   ****************************/

    public boolean insert(DocumentFolder document, EventDatabase status_db, Context c) {

        if(c==null){
            return false;
        }

        SQLiteDatabase.loadLibs(c);

        // The database is obtained once to test it and again to use it. false comes back only when
        // the first call gives null.
        if(status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER")!=null) {
            SQLiteDatabase database = status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

            ContentValues values = new ContentValues();
            values.put("id",document.getId());
            values.put("name",document.getName());
            // These keys must match the column names read back in select.
            values.put("doc_fol_order",document.getOrder());

            database.insert("docFolders", null, values);

            return true;
        }
        return false;
    }

    /*****************************   DELETE   ****************************/

    public boolean delete(EventDatabase status_db, Context c){
        if(c==null){
            return false;
        }
        SQLiteDatabase.loadLibs(c);
        if(status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER")!=null) {
            // Removes every folder row in one statement.
            status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER").execSQL("DELETE FROM docFolders");
            return true;
        }
        return false;
    }

}
