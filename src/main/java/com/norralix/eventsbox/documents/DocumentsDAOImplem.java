/*
 * Reads and writes the documents table of the SQLCipher-encrypted database and turns each row into
 * a Document through parseDocument. Each public method returns an empty list or false when the
 * Context is null. Otherwise it loads the SQLCipher native libraries with that context and then
 * opens the database through EventDatabase with a passphrase. The five selects differ only in
 * their WHERE or ORDER BY clause. insert writes one Document column by column, and delete empties
 * the whole table.
 */
package com.norralix.eventsbox.documents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DocumentsDAOImplem {

    public DocumentsDAOImplem() {
    }

    /*****************************   GETTERS   ****************************/

    public ArrayList<Document> select(EventDatabase status_db, Context c){

        // Without a Context the native libraries cannot be loaded, so the method returns an empty
        // list without touching the database.
        if(c==null){
            return new ArrayList<Document>();
        }

        // loadLibs has to run before any database is opened. Every method calls it because any of
        // them may be the first to touch the database.
        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        ArrayList<Document> datas = new ArrayList<Document>();

        // Only this select sorts, ascending by doc_order. The others return rows in whatever order
        // SQLite yields them.
        String selectQuery = "SELECT * FROM documents ORDER BY doc_order";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Runs only when moveToFirst found a row, so an empty table gives an empty list.
            do {

                Document data = parseDocument(cursor);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        // Closes the cursor once every row is copied; the database itself stays open.
        cursor.close();

        return datas;
    }

    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase status_db, Context c){

        if(c==null){
            return new ArrayList<Document>();
        }

        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        ArrayList<Document> datas = new ArrayList<Document>();

        // Keeps only rows where my, folder and session are all 0, excluding the user's own
        // documents and any row tied to a folder or session.
        String selectQuery = "SELECT * FROM documents WHERE my = 0 AND folder = 0 AND session = 0";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                Document data = parseDocument(cursor);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return datas;
    }

    public ArrayList<Document> selectMyDocuments(EventDatabase status_db, Context c){

        if(c==null){
            return new ArrayList<Document>();
        }

        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        ArrayList<Document> datas = new ArrayList<Document>();

        // Returns rows flagged my = 1, whatever their folder or session.
        String selectQuery = "SELECT * FROM documents WHERE my = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                Document data = parseDocument(cursor);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return datas;
    }

    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase status_db, int id_folder, Context c){

        if(c==null){
            return new ArrayList<Document>();
        }

        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        // The int is placed straight into the query text; for example, id_folder 7 gives "SELECT *
        // FROM documents WHERE folder = 7".
        String selectQuery = "SELECT * FROM documents WHERE folder = "+id_folder;

        ArrayList<Document> datas = new ArrayList<Document>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                Document data = parseDocument(cursor);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return datas;
    }

    public ArrayList<Document> selectAgendaDocuments(EventDatabase status_db, int agenda, Context c){

        if(c==null){
            return new ArrayList<Document>();
        }

        SQLiteDatabase.loadLibs(c);

        final SQLiteDatabase db = status_db.getReadableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

        // Same pattern as the folder query but filters on the session column; agenda 12 matches
        // rows with session = 12.
        String selectQuery = "SELECT * FROM documents WHERE session = "+agenda;

        ArrayList<Document> datas = new ArrayList<Document>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                Document data = parseDocument(cursor);

                // adding to list
                datas.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return datas;
    }

    /*****************************   INSERT   ****************************/

    public boolean insert(Document document, EventDatabase status_db, Context c) {

        if(c==null){
            return false;
        }

        SQLiteDatabase.loadLibs(c);

        // true means only that a writable database was obtained. The row id that insert returns is
        // discarded.
        if(status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER")!=null) {

            SQLiteDatabase database = status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER");

            // The keys are table column names and must match those read in parseDocument. The
            // description goes to desc_document and the order to doc_order.
            ContentValues values = new ContentValues();
            values.put("id",document.getId());
            values.put("name",document.getName());
            values.put("desc_document",document.getDesc());
            values.put("file",document.getFile());
            values.put("format",document.getFormat());
            values.put("session",document.getSession());
            values.put("folder",document.getFolder());
            values.put("my",document.getMy());
            values.put("doc_order",document.getOrder());

            database.insert("documents", null, values);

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
            // Removes every row but keeps the table itself.
            status_db.getWritableDatabase("DATABASE_PASSPHRASE_PLACEHOLDER").execSQL("DELETE FROM documents");
            return true;
        }
        return false;
    }

    /************************** OTHERS **********************************/


    private Document parseDocument(Cursor cursor){
        // Looks up each column by name, so the column order in the table does not matter. The id,
        // session, folder, my and doc_order columns are read as ints and the rest as strings.
        Document data = new Document();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String desc = cursor.getString(cursor.getColumnIndex("desc_document"));
        String file = cursor.getString(cursor.getColumnIndex("file"));
        String format = cursor.getString(cursor.getColumnIndex("format"));
        int session = cursor.getInt(cursor.getColumnIndex("session"));
        int folder = cursor.getInt(cursor.getColumnIndex("folder"));
        int my = cursor.getInt(cursor.getColumnIndex("my"));
        int order = cursor.getInt(cursor.getColumnIndex("doc_order"));

        data.setId(id);
        data.setName(name);
        data.setDesc(desc);
        data.setFile(file);
        data.setFormat(format);
        data.setSession(session);
        data.setFolder(folder);
        data.setMy(my);
        data.setOrder(order);

        return data;
    }

}
