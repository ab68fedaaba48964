/*
 * Stores exhibitor rows in an SQLCipher-encrypted SQLite table and converts them to and from
 * Exhibitor objects. Every public method follows the same order: it returns an empty or negative
 * result when the Context is null, loads the SQLCipher native libraries with that Context, and
 * then opens the database with the passphrase shared by all methods here. insert turns one
 * Exhibitor into ContentValues and writes it with replace, and delete empties the table. The three
 * readers run raw queries and map each cursor row through parseExhibitor. The favourites reader
 * takes its id list from PreferencesFavs rather than from the table's favorite column.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ExhibitorDAOImplem {

    /**
     * Returns the visible exhibitors in ascending sort order. A null Context gives an empty list
     * without touching the database.
     */
    public ArrayList<Exhibitor> select(EventDatabase eventDatabase, Context c) {
        if(c == null)
            return new ArrayList<Exhibitor>();

        // The SQLCipher native libraries must be loaded before any encrypted database is opened,
        // which is why each method repeats this call before getReadableDatabase or
        // getWritableDatabase.
        SQLiteDatabase.loadLibs(c);

        SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

        // The order by sort clause decides list order, so rows with sort values 3, 1 and 2 come
        // back as 1, 2, 3.
        String selectQuery = "SELECT * FROM exhibitor order by sort";

        Cursor c1 = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, which skips the loop and returns an empty
        // list.
        if (c1.moveToFirst()) {
            do {
                // Any row whose hidden column is not 0 is left out. For example, an exhibitor
                // stored with hidden = 1 never appears in this list, but getExhibitorFavorites and
                // selectExhibitor still return it.
                if(parseExhibitor(c1).getHidden() == 0) {
                    exhibitors.add(parseExhibitor(c1));
                }
            } while (c1.moveToNext());
        }

        c1.close();

        return exhibitors;
    }

    /**
     * Writes one exhibitor and returns true once a writable database was obtained. The result of
     * replace is not examined, so true reflects only that the write was attempted.
     */
    public boolean insert(Exhibitor exhibitor, EventDatabase eventDatabase, Context c) {
        if(c == null)
            return false;

        SQLiteDatabase.loadLibs(c);

        if(eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");

            ContentValues values = new ContentValues();
            values.put("id", exhibitor.getId());
            values.put("name", exhibitor.getName());
            values.put("name_search", exhibitor.getName_search());
            values.put("stand", exhibitor.getStand());
            values.put("web", exhibitor.getWeb());
            values.put("phone", exhibitor.getPhone());
            values.put("mail", exhibitor.getMail());
            values.put("linkedin", exhibitor.getLinkedin());
            values.put("twitter", exhibitor.getTwitter());
            values.put("facebook", exhibitor.getFacebook());
            values.put("instagram", exhibitor.getInstagram());
            values.put("hidden", exhibitor.getHidden());
            values.put("categories", exhibitor.getCategories());
            values.put("logo", exhibitor.getLogo());
            values.put("sort", exhibitor.getSort());
            values.put("desc_exhibitor", exhibitor.getDescription());
            // favorite is always written as 0 whatever the Exhibitor holds. Re-inserting an
            // exhibitor therefore resets this column, while getExhibitorFavorites relies on
            // preferences instead.
            values.put("favorite", 0);
            values.put("user", exhibitor.getUser());
            values.put("subcategories", exhibitor.getSubcategories());
            values.put("products", exhibitor.getProducts());
            values.put("video", exhibitor.getVideo());
            values.put("video_platform", exhibitor.getVideo_platform());
            values.put("documents", exhibitor.getDocuments());
            values.put("html_activated", exhibitor.getHtml_activated());
            values.put("banner_activated", exhibitor.getBanner_activated());
            values.put("chat_activated", exhibitor.getChat_activated());
            values.put("docs_activated", exhibitor.getDocs_activated());
            values.put("video_activated", exhibitor.getVideo_activated());
            values.put("banner_height", exhibitor.getBanner_height());
            values.put("html", exhibitor.getHtml());
            values.put("banner", exhibitor.getBanner());
            values.put("meetings_activated", exhibitor.getMeetings_activated());
            values.put("enable_privacy_policy", exhibitor.getEnable_privacy_policy());
            values.put("privacy_policy", exhibitor.getPrivacy_policy());
            values.put("members", exhibitor.getMembers());
            values.put("sessions", exhibitor.getSessions());
            values.put("enable_gallery", exhibitor.getEnable_gallery());
            values.put("gallery_photos", exhibitor.getGallery_photos());

            // replace is SQLite's INSERT OR REPLACE. A row that clashes with an existing unique
            // key removes the old row before the new one is written, so repeated syncs of the same
            // exhibitor do not stack up duplicates.
            db.replace("exhibitor", null, values);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Removes every exhibitor row but keeps the table. It returns false only when the Context is
     * null or no writable database is returned.
     */
    public boolean delete(EventDatabase eventDatabase, Context c) {
        if(c == null)
            return false;

        SQLiteDatabase.loadLibs(c);

        if(eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER") != null) {
            eventDatabase.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER").execSQL("DELETE FROM exhibitor");
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the exhibitors whose ids are stored as favourites in preferences. Unlike select, it
     * neither drops hidden rows nor applies the sort order.
     */
    public ArrayList<Exhibitor> getExhibitorFavorites(EventDatabase eventDatabase, Context c) {
        if(c == null)
            return new ArrayList<Exhibitor>();

        SQLiteDatabase.loadLibs(c);

        SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        String selectQuery;

        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

        // The preference value is pasted as SQL text inside IN (...), so it must be a
        // comma-separated list of ids. For example, "3,7" becomes WHERE id IN (3,7).
        selectQuery = "SELECT * FROM exhibitor WHERE id IN (" + PreferencesFavs.getFavExhibitors(c) + ")";

        Cursor c1 = db.rawQuery(selectQuery, null);

        if (c1.moveToFirst()) {
            do {
                exhibitors.add(parseExhibitor(c1));
            } while (c1.moveToNext());
        }

        c1.close();

        return exhibitors;
    }

    /**
     * Looks up one exhibitor by id. When no row matches, or the Context is null, the caller gets a
     * freshly constructed Exhibitor with default field values rather than null.
     */
    public Exhibitor selectExhibitor(EventDatabase eventDatabase, int id, Context c) {
        if(c == null)
            return new Exhibitor();

        SQLiteDatabase.loadLibs(c);

        SQLiteDatabase db = eventDatabase.getReadableDatabase("DB_PASSPHRASE_PLACEHOLDER");

        String selectQuery;

        selectQuery = "SELECT * FROM exhibitor WHERE id = " + id;

        Exhibitor exhibitor = new Exhibitor();

        Cursor c1 = db.rawQuery(selectQuery, null);

        // If several rows share the id, each one overwrites the previous, so the last row read is
        // the one returned.
        if (c1.moveToFirst()) {
            do {
                exhibitor = parseExhibitor(c1);
            } while (c1.moveToNext());
        }

        c1.close();

        return exhibitor;
    }

    /**
     * Maps the cursor's current row to an Exhibitor, so the caller must have the cursor positioned
     * on a row. Columns are looked up by name, so every name read here must exist in the exhibitor
     * table. The desc_exhibitor column becomes the description field.
     */
    private Exhibitor parseExhibitor(Cursor c) {
        Exhibitor exhibitor = new Exhibitor();

        int id = c.getInt(c.getColumnIndex("id"));
        String name = c.getString(c.getColumnIndex("name"));
        String name_search = c.getString(c.getColumnIndex("name_search"));
        String stand = c.getString(c.getColumnIndex("stand"));
        String web = c.getString(c.getColumnIndex("web"));
        String mail = c.getString(c.getColumnIndex("mail"));
        String phone = c.getString(c.getColumnIndex("phone"));
        String linkedin = c.getString(c.getColumnIndex("linkedin"));
        String twitter = c.getString(c.getColumnIndex("twitter"));
        String facebook = c.getString(c.getColumnIndex("facebook"));
        String instagram = c.getString(c.getColumnIndex("instagram"));
        int hidden = c.getInt(c.getColumnIndex("hidden"));
        String categories = c.getString(c.getColumnIndex("categories"));
        String logo = c.getString(c.getColumnIndex("logo"));
        String description = c.getString(c.getColumnIndex("desc_exhibitor"));
        int sort = c.getInt(c.getColumnIndex("sort"));
        int favorite = c.getInt(c.getColumnIndex("favorite"));
        int user = c.getInt(c.getColumnIndex("user"));
        String subcategories = c.getString(c.getColumnIndex("subcategories"));
        String products = c.getString(c.getColumnIndex("products"));
        String video = c.getString(c.getColumnIndex("video"));
        String video_platform = c.getString(c.getColumnIndex("video_platform"));
        String documents = c.getString(c.getColumnIndex("documents"));
        int html_activated = c.getInt(c.getColumnIndex("html_activated"));
        int banner_activated = c.getInt(c.getColumnIndex("banner_activated"));
        int chat_activated = c.getInt(c.getColumnIndex("chat_activated"));
        int docs_activated = c.getInt(c.getColumnIndex("docs_activated"));
        int video_activated = c.getInt(c.getColumnIndex("video_activated"));
        int banner_height = c.getInt(c.getColumnIndex("banner_height"));
        String html = c.getString(c.getColumnIndex("html"));
        String banner = c.getString(c.getColumnIndex("banner"));
        int meetings_activated = c.getInt(c.getColumnIndex("meetings_activated"));
        int enable_privacy_policy = c.getInt(c.getColumnIndex("enable_privacy_policy"));
        String privacy_policy = c.getString(c.getColumnIndex("privacy_policy"));
        String members = c.getString(c.getColumnIndex("members"));
        String sessions = c.getString(c.getColumnIndex("sessions"));
        int enable_gallery = c.getInt(c.getColumnIndex("enable_gallery"));
        String gallery_photos = c.getString(c.getColumnIndex("gallery_photos"));

        exhibitor.setEnable_privacy_policy(enable_privacy_policy);
        exhibitor.setPrivacy_policy(privacy_policy);
        exhibitor.setMembers(members);
        exhibitor.setSessions(sessions);
        exhibitor.setEnable_gallery(enable_gallery);
        exhibitor.setGallery_photos(gallery_photos);
        exhibitor.setId(id);
        exhibitor.setName(name);
        exhibitor.setName_search(name_search);
        exhibitor.setStand(stand);
        exhibitor.setWeb(web);
        exhibitor.setMail(mail);
        exhibitor.setPhone(phone);
        exhibitor.setLinkedin(linkedin);
        exhibitor.setTwitter(twitter);
        exhibitor.setFacebook(facebook);
        exhibitor.setInstagram(instagram);
        exhibitor.setHidden(hidden);
        exhibitor.setCategories(categories);
        exhibitor.setLogo(logo);
        exhibitor.setSort(sort);
        exhibitor.setDescription(description);
        exhibitor.setFavorite(favorite);
        exhibitor.setUser(user);
        exhibitor.setSubcategories(subcategories);
        exhibitor.setProducts(products);
        exhibitor.setVideo(video);
        exhibitor.setVideo_platform(video_platform);
        exhibitor.setDocuments(documents);
        exhibitor.setHtml_activated(html_activated);
        exhibitor.setBanner_activated(banner_activated);
        exhibitor.setChat_activated(chat_activated);
        exhibitor.setDocs_activated(docs_activated);
        exhibitor.setVideo_activated(video_activated);
        exhibitor.setBanner_height(banner_height);
        exhibitor.setHtml(html);
        exhibitor.setBanner(banner);
        exhibitor.setMeetings_activated(meetings_activated);

        return exhibitor;
    }

}
