/*
 * Stores and loads Abstract records in the "abstract" table of the encrypted EventDatabase. Each
 * public method returns an empty result (empty list, false or a blank Abstract) when the context
 * is null. Otherwise it loads the SQLCipher native libraries and then opens the database with the
 * passphrase. select and selectAbstract both build objects through parseAbstract. insert and
 * parseAbstract use the same column names, so a column added in one must be added in the other.
 */
package com.norralix.eventsbox.abstracts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AbstractDAOImplem {


    public ArrayList<Abstract> select(EventDatabase db, Context mContext){
        // With no context the native libraries cannot be loaded, so the method returns an empty
        // list without touching the database.
        if(mContext==null) return new ArrayList<>();

        // The native libraries must be loaded before getReadableDatabase; otherwise the encrypted
        // database cannot be opened.
        SQLiteDatabase.loadLibs(mContext);
        SQLiteDatabase database = db.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

        ArrayList<Abstract> abstractArrayList = new ArrayList<>();
        // Rows come back in ascending sort order, which is the order the list adapter displays
        // them in.
        Cursor cursor = database.rawQuery("SELECT * FROM abstract order by sort",null);
        // On an empty table moveToFirst returns false and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Abstract abstractObject = parseAbstract(cursor);
                abstractArrayList.add(abstractObject);
            } while(cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into objects.
        cursor.close();

        return abstractArrayList;
    }

    /**
     * Returns false on a null context or when no writable database is returned; otherwise it
     * writes the row and returns true.
     */
    public boolean insert(Abstract abstractObject, EventDatabase db, Context mContext){
        if(mContext==null) return false;

        SQLiteDatabase.loadLibs(mContext);

        if(db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER")!=null) {
            SQLiteDatabase database = db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

            ContentValues values = new ContentValues();

            // Every key must equal a column name that parseAbstract reads back; the description is
            // stored in the column desc_abstract.
            values.put("id"                     , abstractObject.getId()                      );
            values.put("name"                   , abstractObject.getName()                    );
            values.put("name_search"            , abstractObject.getName_search()             );
            values.put("stand"                  , abstractObject.getStand()                   );
            values.put("web"                    , abstractObject.getWeb()                     );
            values.put("phone"                  , abstractObject.getPhone()                   );
            values.put("mail"                   , abstractObject.getMail()                    );
            values.put("linkedin"               , abstractObject.getLinkedin()                );
            values.put("twitter"                , abstractObject.getTwitter()                 );
            values.put("facebook"               , abstractObject.getFacebook()                );
            values.put("instagram"              , abstractObject.getInstagram()               );
            values.put("hidden"                 , abstractObject.getHidden()                  );
            values.put("categories"             , abstractObject.getCategories()              );

            values.put("logo"                   , abstractObject.getLogo()                    );
            values.put("sort"                   , abstractObject.getSort()                    );
            values.put("desc_abstract"          , abstractObject.getDescription()             );
            values.put("favorite"               , abstractObject.getFavorite()                );
            values.put("user"                   , abstractObject.getUser()                    );
            values.put("validated"              , abstractObject.getValidated()               );
            values.put("user_name"              , abstractObject.getUser_name()               );
            values.put("user_lastname"          , abstractObject.getUser_lastname()           );
            values.put("user_position"          , abstractObject.getUser_position()           );

            values.put("user_company"           , abstractObject.getUser_company()            );
            values.put("user_mail"              , abstractObject.getUser_mail()               );
            values.put("video"                  , abstractObject.getVideo()                   );

            values.put("video_platform"         , abstractObject.getVideo_platform()          );
            values.put("documents"              , abstractObject.getDocuments()               );
            values.put("html_activated"         , abstractObject.getHtml_activated()          );
            values.put("banner_activated"       , abstractObject.getBanner_activated()        );
            values.put("chat_activated"         , abstractObject.getChat_activated()          );
            values.put("docs_activated"         , abstractObject.getDocs_activated()          );
            values.put("video_activated"        , abstractObject.getVideo_activated()         );
            values.put("banner_height"          , abstractObject.getBanner_height()         );

            values.put("html"                   , abstractObject.getHtml()                    );
            values.put("banner"                 , abstractObject.getBanner()                    );
            values.put("meetings_activated"     , abstractObject.getMeetings_activated()                    );


            // replace is INSERT OR REPLACE: a row that conflicts on a unique key is overwritten
            // instead of causing a failure. Rows that do not conflict are left as they are, so a
            // full rebuild needs delete to run before the inserts.
            database.replace("abstract",null,values);

            return true;
        }else return false;
    }

    /**
     * Removes every row of the table, not one abstract; it returns false only for a null context
     * or when no writable database is returned.
     */
    public boolean delete(EventDatabase db, Context mContext){
        if(mContext==null) return false;

        SQLiteDatabase.loadLibs(mContext);
        if(db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER")!=null) {
            SQLiteDatabase database = db.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
            database.execSQL("DELETE FROM abstract");

            return true;
        }else return false;
    }

    /**
     * Returns a blank Abstract when the context is null or no row has the id. If several rows
     * share the id, the loop keeps the last one read.
     */
    public Abstract selectAbstract(EventDatabase db, int id, Context mContext){
        if(mContext==null) return new Abstract();
        SQLiteDatabase.loadLibs(mContext);
        SQLiteDatabase database = db.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");


        String query = "SELECT * FROM abstract WHERE id = "+id;

        Abstract abstractObject = new Abstract();

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                abstractObject = parseAbstract(cursor);
            } while(cursor.moveToNext());
        }
        cursor.close();


        return abstractObject;
    }


    /**
     * Copies one cursor row into a new Abstract. Columns are looked up by name, so the column
     * order of SELECT * does not matter; the cursor must already be positioned on a row.
     */
    private Abstract parseAbstract(Cursor cursor){
        Abstract abstractObject = new Abstract();
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
        String user_lastname = cursor.getString(cursor.getColumnIndex("user_lastname"));
        String user_position = cursor.getString(cursor.getColumnIndex("user_position"));
        String user_company = cursor.getString(cursor.getColumnIndex("user_company"));
        String user_mail = cursor.getString(cursor.getColumnIndex("user_mail"));

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String name_search = cursor.getString(cursor.getColumnIndex("name_search"));
        String stand = cursor.getString(cursor.getColumnIndex("stand"));
        String web = cursor.getString(cursor.getColumnIndex("web"));
        String mail = cursor.getString(cursor.getColumnIndex("mail"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String linkedin = cursor.getString(cursor.getColumnIndex("linkedin"));
        String twitter = cursor.getString(cursor.getColumnIndex("twitter"));
        String facebook = cursor.getString(cursor.getColumnIndex("facebook"));
        String instagram = cursor.getString(cursor.getColumnIndex("instagram"));
        int hidden = cursor.getInt(cursor.getColumnIndex("hidden"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String logo = cursor.getString(cursor.getColumnIndex("logo"));
        // Read from the column desc_abstract and stored through setDescription, matching the key
        // insert writes it under.
        String desc_abs = cursor.getString(cursor.getColumnIndex("desc_abstract"));
        int sort = cursor.getInt(cursor.getColumnIndex("sort"));
        int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
        int user = cursor.getInt(cursor.getColumnIndex("user"));
        int validated = cursor.getInt(cursor.getColumnIndex("validated"));
        String video = cursor.getString(cursor.getColumnIndex("video"));
        String video_platform = cursor.getString(cursor.getColumnIndex("video_platform"));
        String documents = cursor.getString(cursor.getColumnIndex("documents"));
        int html_activated = cursor.getInt(cursor.getColumnIndex("html_activated"));
        int banner_activated = cursor.getInt(cursor.getColumnIndex("banner_activated"));
        int chat_activated = cursor.getInt(cursor.getColumnIndex("chat_activated"));
        int docs_activated = cursor.getInt(cursor.getColumnIndex("docs_activated"));
        int video_activated = cursor.getInt(cursor.getColumnIndex("video_activated"));
        int banner_height = cursor.getInt(cursor.getColumnIndex("banner_height"));
        String html = cursor.getString(cursor.getColumnIndex("html"));
        String banner = cursor.getString(cursor.getColumnIndex("banner"));
        // Flag and size columns are read with getInt, and text columns with getString, as they are
        // written in insert.
        int meetings_activated = cursor.getInt(cursor.getColumnIndex("meetings_activated"));

        abstractObject.setUser_name(user_name);
        abstractObject.setUser_lastname(user_lastname);
        abstractObject.setUser_position(user_position);
        abstractObject.setUser_company(user_company);
        abstractObject.setUser_mail(user_mail);

        abstractObject.setId(id);
        abstractObject.setName(name);
        abstractObject.setName_search(name_search);
        abstractObject.setStand(stand);
        abstractObject.setWeb(web);
        abstractObject.setMail(mail);
        abstractObject.setPhone(phone);
        abstractObject.setLinkedin(linkedin);
        abstractObject.setTwitter(twitter);
        abstractObject.setFacebook(facebook);
        abstractObject.setInstagram(instagram);
        abstractObject.setHidden(hidden);
        abstractObject.setCategories(categories);
        abstractObject.setLogo(logo);
        abstractObject.setSort(sort);
        abstractObject.setDescription(desc_abs);
        abstractObject.setFavorite(favorite);
        abstractObject.setUser(user);
        abstractObject.setValidated(validated);

        abstractObject.setVideo(video);
        abstractObject.setVideo_platform(video_platform);
        abstractObject.setDocuments(documents);

        abstractObject.setHtml_activated(html_activated);
        abstractObject.setBanner_activated(banner_activated);
        abstractObject.setChat_activated(chat_activated);
        abstractObject.setDocs_activated(docs_activated);
        abstractObject.setVideo_activated(video_activated);
        abstractObject.setBanner_height(banner_height);
        abstractObject.setHtml(html);
        abstractObject.setBanner(banner);
        abstractObject.setMeetings_activated(meetings_activated);

        return abstractObject;
    }
}
