/*
 * Maps rows of the speaker table to Speaker objects and back through the SQLCipher database held
 * by EventDatabase. Every public method returns an empty result or false when the Context is null.
 * Otherwise it loads the SQLCipher libraries and opens the database, then queries or writes. All
 * reads share parseSpeaker, so a schema change needs edits only there and in insert. The favorites
 * query takes its ids from PreferencesFavs rather than from the table's favorite column.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SpeakersDAOImplem {
    /**
     * Returns all speakers in table order; use speakersSorted when display order matters.
     */
    public ArrayList<Speaker> select(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            // loadLibs must come before getReadableDatabase, which needs the native SQLCipher
            // code.
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            ArrayList<Speaker> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM speaker";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Speaker speaker = parseSpeaker(cursor);
                    // Adding speaker to list
                    list.add(speaker);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Stores a speaker and returns true once a writable database is available; the replace result
     * is not checked.
     */
    public boolean insert(Speaker speaker, EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", speaker.getId());
                values.put("name", speaker.getName());
                values.put("lastname", speaker.getLastname());
                values.put("company", speaker.getCompany());
                values.put("position", speaker.getPosition());
                values.put("email", speaker.getEmail());
                values.put("web", speaker.getWeb());
                values.put("city", speaker.getCity());
                values.put("country", speaker.getCountry());
                values.put("description", speaker.getDescription());
                values.put("linkedin", speaker.getLinkedin());
                values.put("twitter", speaker.getTwitter());
                values.put("facebook", speaker.getFacebook());
                values.put("instagram", speaker.getInstagram());
                values.put("sort", speaker.getSort());
                values.put("image", speaker.getImage());
                // The favorite column is forced to 0 on every write, so a stored favorite flag
                // does not survive re-insertion; favorites are read through PreferencesFavs
                // instead.
                values.put("favorite", 0);
                values.put("user", speaker.getUser());
                // replace removes any existing row that clashes on a unique key and inserts the
                // new one, so re-syncing the same speaker id updates it instead of failing.
                db.replace("speaker", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Removes all speakers with one statement; there is no per-id delete here.
     */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM speaker");
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Looks up one speaker by id; when no row matches, or the context is null, an empty Speaker is
     * returned rather than null.
     */
    public Speaker selectSpeaker(EventDatabase eventDatabase, int id, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            // The int id is concatenated into the SQL, so the query text is, for example, "SELECT
            // * FROM speaker WHERE id = 12".
            String selectQuery = "SELECT * FROM speaker WHERE id = " + id;

            Speaker infoUser = new Speaker();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // If several rows matched, each one overwrites infoUser, so the last row wins.
            if (cursor.moveToFirst()) {
                do {
                    infoUser = parseSpeaker(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return infoUser;
        }
        return new Speaker();
    }

    /**
     * Returns speakers ordered by sort first, then name, then lastname. For example, rows (sort 2,
     * "Ana"), (sort 1, "Luis") and (sort 1, "Eva") come back as Eva, Luis, Ana.
     */
    public ArrayList<Speaker> speakersSorted(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            ArrayList<Speaker> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM speaker ORDER BY sort ,name , lastname";
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Speaker speaker = parseSpeaker(cursor);
                    // Adding speaker to list
                    list.add(speaker);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Copies the current cursor row into a new Speaker. The caller must already have positioned
     * the cursor on a row and keeps ownership of closing it.
     */
    private Speaker parseSpeaker(Cursor cursor) {
        Speaker speaker = new Speaker();
        // Each column is found by name, so the row layout can change without edits here, but every
        // named column must exist in the speaker table.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String lastname = cursor.getString(cursor.getColumnIndex("lastname"));
        String company = cursor.getString(cursor.getColumnIndex("company"));
        String position = cursor.getString(cursor.getColumnIndex("position"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String country = cursor.getString(cursor.getColumnIndex("country"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int fav = cursor.getInt(cursor.getColumnIndex("favorite"));
        String image = cursor.getString(cursor.getColumnIndex("image"));

        speaker.setId(id);
        speaker.setName(name);
        speaker.setLastname(lastname);
        speaker.setCompany(company);
        speaker.setPosition(position);
        speaker.setEmail(email);
        speaker.setWeb(web);
        speaker.setCity(city);
        speaker.setCountry(country);
        speaker.setDescription(description);
        speaker.setLinkedin(linkedin);
        speaker.setTwitter(twitter);
        speaker.setFacebook(facebook);
        speaker.setInstagram(instagram);
        speaker.setSort(sort);
        speaker.setImage(image);
        speaker.setUser(user);
        speaker.setFavorite(fav);
        return speaker;
    }

    /**
     * Returns the speakers whose ids appear in the stored favorites preference, in table order.
     */
    public ArrayList<Speaker> getSpeakerFavorites(EventDatabase eventDatabase, Context context) {

        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            // The preference value is placed verbatim between the parentheses, so it must already
            // be a comma-separated list of numeric ids, such as "3,7", which gives "IN (3,7)".
            String selectQuery = "SELECT * FROM speaker WHERE id IN (" + PreferencesFavs.getFavSpeakers(context) + ")";

            ArrayList<Speaker> list = new ArrayList<>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Adding speaker to list
                    list.add(parseSpeaker(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }
}
