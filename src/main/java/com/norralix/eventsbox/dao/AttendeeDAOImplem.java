/*
 * Reads and writes attendee rows in the event database, opened through SQLCipher with
 * EventDatabase.DATABASE_PW. Every read goes through selectWhere, which builds a SELECT * with an
 * optional WHERE and bound arguments and maps each row with parseAttendee. The list methods differ
 * only in the filter they pass. The write methods load SQLCipher's native libraries and open the
 * writable database first. They return false only when the context is null or the database does
 * not open. Favourites come from the ids kept in PreferencesFavs, not from the stored favourite
 * column.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the Attendee table. The texts that dynamic fields may override (name, company, img...)
 * are stored as the attendee shows them, next to the dynamic fields themselves. A null context
 * yields an empty list, a blank Attendee or false without opening the database.
 */
public class AttendeeDAOImplem {

    public AttendeeDAOImplem() {
    }

    /**
     * Every stored attendee, deactivated ones included.
     */
    public ArrayList<Attendee> select(EventDatabase eventDatabase, Context context) {
        // A null filter and no arguments: the query has no WHERE clause at all.
        return selectWhere(eventDatabase, context, null, null);
    }

    /**
     * The attendees the attendee lists show: every stored attendee that is not deactivated.
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase eventDatabase, Context context) {
        // Rows whose deactivated value is anything but 0 are left out, and so are rows where it is
        // NULL.
        return selectWhere(eventDatabase, context, Attendee.COLUMN_DEACTIVATED + " = 0", null);
    }

    /**
     * The delegates screen lists the same attendees as the explore screen; the two differ only in
     * their own filters and sort preference.
     */
    public ArrayList<Attendee> getDelegates(EventDatabase eventDatabase, Context context) {
        // Returns a fresh list on each call, holding the same rows onlyAttendees gives.
        return onlyAttendees(eventDatabase, context);
    }

    /**
     * Attendees the user has written a note on.
     */
    public ArrayList<Attendee> notes(EventDatabase eventDatabase, Context context) {
        // In SQL a NULL note compared with != '' gives NULL, not true. So attendees with no note
        // stored are left out, as are those whose note is empty.
        return selectWhere(eventDatabase, context, Attendee.COLUMN_NOTE + " != ''", null);
    }

    /**
     * Attendees whose ids are among the comma-separated favourites in PreferencesFavs.
     */
    public ArrayList<Attendee> getAttendeeFavorites(EventDatabase eventDatabase, Context context) {
        // Returns before reading preferences, which need the context.
        if (context == null) {
            return new ArrayList<>();
        }
        ArrayList<String> ids = new ArrayList<>();
        // Blank pieces are dropped. For example " 12, ,7" splits into " 12", " ", "7" and leaves
        // ids "12" and "7"; an empty preference leaves none.
        for (String id : PreferencesFavs.getFavAttendees(context).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        // Returns early, so no query runs when no favourite is set.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One ? per id, so ids are bound as arguments. With ids "12" and "7" the filter is id IN
        // (?,?). Rows come back in the table's order, not necessarily the order kept in
        // preferences.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        return selectWhere(eventDatabase, context, Attendee.COLUMN_ID + " IN (" + placeholders + ")", ids.toArray(new String[0]));
    }

    /**
     * Returns the attendee with this id, or a blank Attendee (id 0) when none is stored, never null.
     */
    public Attendee selectAttendee(EventDatabase eventDatabase, int id, Context context) {
        // The id is bound as text. If several rows matched, the first the cursor returns is used.
        ArrayList<Attendee> list = selectWhere(eventDatabase, context, Attendee.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? new Attendee() : list.get(0);
    }

    public boolean attendeeExists(EventDatabase eventDatabase, int id, Context context) {
        // True only when a row with a non-zero id is found. A null context yields the blank
        // Attendee and so false.
        return selectAttendee(eventDatabase, id, context).getId() != 0;
    }

    /**
     * Stores the attendee with its dynamic fields. Uses replace, so a newer copy from
     * attendee_get_news overwrites the stored row.
     */
    public boolean dynamicInsert(Attendee attendee, EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // SQLCipher's native libraries must be loaded before any database is opened.
            SQLiteDatabase.loadLibs(context);
            // This call only checks that the database opens; the next line fetches it again for
            // use.
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                ContentValues values = new ContentValues();
                values.put(Attendee.COLUMN_ID, attendee.getId());
                values.put(Attendee.COLUMN_EVENT, attendee.getEvent());
                values.put(Attendee.COLUMN_DYNAMIC_FIELDS, attendee.getFields());
                // Getters taking the context give the text as the attendee shows it. The *_search
                // columns below are filled from their own getters instead.
                values.put(Attendee.COLUMN_NAME, attendee.getName(context));
                values.put(Attendee.COLUMN_DEACTIVATED, attendee.getDeactivated());
                values.put(Attendee.COLUMN_APELLIDO, attendee.getLastName(context));
                values.put(Attendee.COLUMN_POSITION, attendee.getPosition(context));
                values.put(Attendee.COLUMN_COMPANY, attendee.getCompany(context));
                values.put(Attendee.COLUMN_NAME_SEARCH, attendee.getName_search());
                values.put(Attendee.COLUMN_LAST_NAME_SEARCH, attendee.getLast_name_search());
                values.put(Attendee.COLUMN_POSITION_SEARCH, attendee.getPosition_search());
                values.put(Attendee.COLUMN_COMPANY_SEARCH, attendee.getCompany_search());
                values.put(Attendee.COLUMN_IMG, attendee.getImg(context));
                values.put(Attendee.COLUMN_ROLE, attendee.getRole());
                values.put(Attendee.COLUMN_DESCRIPTION, attendee.getDescription(context));
                values.put(Attendee.COLUMN_WEB, attendee.getWeb(context));
                values.put(Attendee.COLUMN_LINKEDIN, attendee.getLinkedin(context));
                values.put(Attendee.COLUMN_TWITTER, attendee.getTwitter(context));
                values.put(Attendee.COLUMN_FACEBOOK, attendee.getFacebook(context));
                values.put(Attendee.COLUMN_BEHANCE, attendee.getBehance(context));
                values.put(Attendee.COLUMN_YOUTUBE, attendee.getYoutube(context));
                values.put(Attendee.COLUMN_CONTACTMAIL, attendee.getContactmail(context));
                values.put(Attendee.COLUMN_INSTAGRAM, attendee.getInstagram(context));
                values.put(Attendee.COLUMN_SOUNDCLOUD, attendee.getSoundCloud(context));
                values.put(Attendee.COLUMN_IS_VIP, attendee.getVip());
                values.put(Attendee.COLUMN_ORDEN, attendee.getOrden());
                values.put(Attendee.COLUMN_IS_SPONSOR, attendee.getSponsor());
                values.put(Attendee.COLUMN_IS_SPEAKER, attendee.getSpeaker());
                values.put(Attendee.COLUMN_IS_EXHIBITOR, attendee.getExhibitor());
                values.put(Attendee.COLUMN_IS_ORGANIZER, attendee.getIsOrganizer());
                values.put(Attendee.COLUMN_IS_FAVORITE, attendee.getFavorite(context));
                values.put(Attendee.COLUMN_SPONSOR_CATEGORY, attendee.getSponsor_category());
                values.put(Attendee.COLUMN_IS_PERMS_LEADS, attendee.getPerms_leads());
                values.put(Attendee.COLUMN_NOTE, attendee.getNote());
                values.put(Attendee.COLUMN_QR_PUBLIC, attendee.getQr_public());
                values.put(Attendee.COLUMN_SCORE, attendee.getScore());
                values.put(Attendee.NUM_ATT, attendee.getNum_att());
                values.put(Attendee.COLUMN_ORDER, attendee.getOrder());
                values.put(Attendee.COLUMN_NETWORKING, attendee.getNetworking());
                values.put(Attendee.COLUMN_USER_EXHIBITOR, attendee.getUser_exhibitor());
                values.put(Attendee.COLUMN_REGISTER_VALIDATION, attendee.getRegister_validated());
                values.put(Attendee.COLUMN_STATUS, attendee.getStatus());
                values.put(Attendee.COLUMN_SUBROLES, attendee.getSubroles());
                values.put(Attendee.COLUMN_STAND, attendee.getStand());
                values.put(Attendee.COLUMN_PHONE, attendee.getPhone());
                values.put(Attendee.COLUMN_DNI, attendee.getDni());
                // Every column is written in one row, so a field left unset on the Attendee
                // overwrites whatever the stored row held.
                db.replace(Attendee.TABLE_NAME, null, values);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Removes the row with this id. It still returns true when no such row was stored, as long as
     * the database opened.
     */
    public boolean deleteAttendee(EventDatabase eventDatabase, int id, Context context) {
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW)
                        .delete(Attendee.TABLE_NAME, Attendee.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps the note the user wrote on this attendee; an empty note takes the attendee off the
     * notes list.
     */
    public boolean setNote(EventDatabase eventDatabase, int id, String note, Context context) {
        // Only an existing row is updated. For an id that is not stored nothing is written, but
        // true is still returned.
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                ContentValues values = new ContentValues();
                values.put(Attendee.COLUMN_NOTE, note);
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW)
                        .update(Attendee.TABLE_NAME, values, Attendee.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
                return true;
            }
            return false;
        }
        return false;
    }

    private ArrayList<Attendee> selectWhere(EventDatabase eventDatabase, Context context, String where, String[] args) {
        ArrayList<Attendee> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        SQLiteDatabase.loadLibs(context);
        // Reads use the readable database. Unlike the writers, this does not check the returned
        // database for null.
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // For notes this builds "SELECT * FROM " + Attendee.TABLE_NAME + " WHERE note != ''",
        // whatever the note column's name is; with a null filter no WHERE is added.
        String query = "SELECT * FROM " + Attendee.TABLE_NAME + (where == null ? "" : " WHERE " + where);
        Cursor cursor = db.rawQuery(query, args);
        // An empty result leaves moveToFirst false, so the loop never runs and the list stays
        // empty.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseAttendee(cursor));
            } while (cursor.moveToNext());
        }
        // Closed only after every row has been copied into its own Attendee, so the returned list
        // does not depend on the cursor.
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the column names are the ones dynamicInsert writes.
     */
    private Attendee parseAttendee(Cursor cursor) {
        // Through Cursor.getInt, an integer column holding NULL reads as 0, so missing flags and
        // counts come back as 0.
        Attendee attendee = new Attendee();
        attendee.setId(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_ID)));
        attendee.setEvent(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_EVENT)));
        attendee.setFields(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_DYNAMIC_FIELDS)));
        attendee.setName(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_NAME)));
        attendee.setDeactivated(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_DEACTIVATED)));
        attendee.setLastname(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_APELLIDO)));
        attendee.setPosition(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_POSITION)));
        attendee.setCompany(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_COMPANY)));
        attendee.setName_search(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_NAME_SEARCH)));
        attendee.setLast_name_search(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_LAST_NAME_SEARCH)));
        attendee.setPosition_search(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_POSITION_SEARCH)));
        attendee.setCompany_search(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_COMPANY_SEARCH)));
        attendee.setImg(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_IMG)));
        attendee.setRole(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_ROLE)));
        attendee.setDescription(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_DESCRIPTION)));
        attendee.setWeb(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_WEB)));
        attendee.setLinkedin(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_LINKEDIN)));
        attendee.setTwitter(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_TWITTER)));
        attendee.setFacebook(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_FACEBOOK)));
        attendee.setBehance(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_BEHANCE)));
        attendee.setYoutube(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_YOUTUBE)));
        attendee.setContactmail(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_CONTACTMAIL)));
        attendee.setInstagram(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_INSTAGRAM)));
        attendee.setSoundCloud(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_SOUNDCLOUD)));
        attendee.setVip(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_VIP)));
        attendee.setOrden(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_ORDEN)));
        attendee.setSponsor(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_SPONSOR)));
        attendee.setSpeaker(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_SPEAKER)));
        attendee.setExhibitor(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_EXHIBITOR)));
        attendee.setIsOrganizer(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_ORGANIZER)));
        attendee.setFavorite(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_FAVORITE)));
        attendee.setSponsor_category(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_SPONSOR_CATEGORY)));
        attendee.setPerms_leads(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_IS_PERMS_LEADS)));
        attendee.setNote(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_NOTE)));
        attendee.setQr_public(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_QR_PUBLIC)));
        attendee.setScore(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_SCORE)));
        attendee.setNum_att(cursor.getInt(cursor.getColumnIndex(Attendee.NUM_ATT)));
        attendee.setOrder(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_ORDER)));
        attendee.setNetworking(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_NETWORKING)));
        attendee.setUser_exhibitor(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_USER_EXHIBITOR)));
        attendee.setRegister_validated(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_REGISTER_VALIDATION)));
        attendee.setStatus(cursor.getInt(cursor.getColumnIndex(Attendee.COLUMN_STATUS)));
        attendee.setSubroles(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_SUBROLES)));
        attendee.setStand(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_STAND)));
        attendee.setPhone(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_PHONE)));
        attendee.setDni(cursor.getString(cursor.getColumnIndex(Attendee.COLUMN_DNI)));
        return attendee;
    }
}
