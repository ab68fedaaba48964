/*
 * Stores and reads sponsor rows in the SQLCipher database held by EventDatabase. Every public
 * method does nothing, returning an empty result or false, unless a Context is supplied; it then
 * loads the SQLCipher libraries before opening the database. Reads go through parseSponsor, which
 * turns a positioned cursor row into a Sponsor. Favorites are resolved from ids kept in
 * PreferencesFavs, not from the favorite column, which insert always writes as 0.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SponsorDAOImplem {



    /**
     * Returns all sponsors ordered by their sort value ascending; rows with equal sort keep the
     * order the table yields them.
     */
    public  ArrayList<Sponsor> select(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            ArrayList<Sponsor> list = new ArrayList<>();
            // Sorting in SQL means callers receive a display-ready list without sorting in Java.
            String selectQuery = "SELECT * FROM sponsor order by sort";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Sponsor sponsor = parseSponsor(cursor);
                    // Adding sponsor to list
                    list.add(sponsor);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return list;
    }
        return new ArrayList<>();
    }

    /**
     * Adds one sponsor row with its own id. True is returned once a writable database is obtained,
     * whatever db.insert reports.
     */
    public  boolean insert(Sponsor sponsor, EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
                ContentValues values = new ContentValues();
                values.put("id", sponsor.getId());
                values.put("name", sponsor.getName());
                // The key here, "name_Search", must match the column name that parseSponsor reads
                // back for the search name.
                values.put("name_Search", sponsor.getName_search());
                values.put("web", sponsor.getWeb());
                values.put("phone", sponsor.getPhone());
                values.put("mail", sponsor.getMail());
                values.put("linkedin", sponsor.getLinkedin());
                values.put("twitter", sponsor.getTwitter());
                values.put("facebook", sponsor.getFacebook());
                values.put("instagram", sponsor.getInstagram());
                values.put("youtube", sponsor.getYoutube());
                values.put("hidden", sponsor.getHidden());
                values.put("category", sponsor.getCategory());
                values.put("logo", sponsor.getLogo());
                values.put("sort", sponsor.getSort());
                // The model's description is stored in the desc_sponsor column, and parseSponsor
                // reads it back from the same column.
                values.put("desc_sponsor", sponsor.getDescription());
                // The favorite flag is always stored as 0; the user's favorites live in
                // PreferencesFavs.
                values.put("favorite", 0);
                values.put("exhibitor", sponsor.getExhibitor());
                values.put("banner", sponsor.getBanner());
                // A plain insert leaves an existing row with the same id in place, so callers
                // clear the table with delete before reloading it.
                db.insert("sponsor", null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Deletes every sponsor row in one statement.
     */
    public  boolean delete(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
                if(eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER")!=null) {
                eventDatabase.getWritableDatabase("DB_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM sponsor");
                return true;
            }
            return false;
        }
        return false;

    }

    /**
     * Returns the sponsors whose ids are listed in the favorites preference, unordered.
     */
    public ArrayList<Sponsor> getSponsorFavorites(EventDatabase eventDatabase, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            // The preference string is spliced directly into the IN clause, so it must be a
            // comma-separated id list, for example "4,9" giving "WHERE id IN (4,9)".
            String selectQuery = "SELECT * FROM sponsor WHERE id IN (" + PreferencesFavs.getFavsponsors(context) + ")";
            ArrayList<Sponsor> list = new ArrayList<>();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Sponsor sponsor = parseSponsor(cursor);
                    // Adding sponsor to list
                    list.add(sponsor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Fetches one sponsor by id, falling back to an empty Sponsor when nothing matches or the
     * context is null.
     */
    public Sponsor selectSponsor(EventDatabase eventDatabase, int id, Context context) {
        if(context!=null) {
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            String selectQuery = "SELECT * FROM sponsor WHERE id = " + id;

            Sponsor sponsor = new Sponsor();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // Each further matching row replaces the previous result, so only the last one
                    // is returned.
                    sponsor = parseSponsor(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return sponsor;
        }
        return new Sponsor();
    }

    /**
     * Builds a Sponsor from the row the cursor currently points at, without moving or closing the
     * cursor.
     */
    private Sponsor parseSponsor(Cursor cursor) {

        Sponsor sponsor = new Sponsor();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String name_search = cursor.getString(cursor.getColumnIndex("name_Search"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String mail = cursor.getString(cursor.getColumnIndex("mail"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        String youtube = cursor.getString(cursor.getColumnIndex("youtube"));
        // The hidden, category, sort, favorite and exhibitor columns are read as ints. Any flag
        // meaning is left to the Sponsor model and its users.
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        int category = cursor.getInt(cursor.getColumnIndex("category"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        String description = cursor.getString(cursor.getColumnIndex("desc_sponsor"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int fav = cursor.getInt(cursor.getColumnIndex("favorite"));
        int exhibitor = cursor.getInt(cursor.getColumnIndex("exhibitor"));
        String banner = cursor.getString(cursor.getColumnIndex("banner"));

        sponsor.setId(id);
        sponsor.setName(name);
        sponsor.setName_search(name_search);
        sponsor.setWeb(web);
        sponsor.setMail(mail);
        sponsor.setPhone(phone);
        sponsor.setLinkedin(linkedin);
        sponsor.setTwitter(twitter);
        sponsor.setFacebook(facebook);
        sponsor.setInstagram(instagram);
        sponsor.setYoutube(youtube);
        sponsor.setHidden(hidden);
        sponsor.setCategory(category);
        sponsor.setLogo(logo);
        sponsor.setSort(sort);
        sponsor.setDescription(description);
        sponsor.setFavorite(fav);
        sponsor.setExhibitor(exhibitor);
        sponsor.setBanner(banner);

        return sponsor;
    }



}
