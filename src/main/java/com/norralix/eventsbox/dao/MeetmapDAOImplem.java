/*
 * Stores one event record per id in the Meetmap table of the SQLCipher database and reads it back.
 * insert copies every getter of a Meetmap into a ContentValues and hands it to replace.
 * selectMeetmapById queries by id and turns the first row into a Meetmap through parseMeetmap,
 * which reads the same columns back with the setters. delete empties the table. Each public method
 * first loads the SQLCipher native libraries with the given context and opens the database with
 * EventDatabase.DATABASE_PW, so a caller needs only a context and the EventDatabase helper; the
 * class has no fields, so calls share nothing but the database.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.sqlite.EventDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for the Meetmap table, which holds the event as event_get_static describes it. A null
 * context yields a blank Meetmap or false without opening the database.
 */
public class MeetmapDAOImplem {

    /**
     * Holds no state, so any instance can serve every call, and a new one can be made for each
     * use.
     */
    public MeetmapDAOImplem() {
    }

    /**
     * Uses replace, so storing the event again (for example after its branding arrives) overwrites
     * its row instead of adding a second one.
     */
    public boolean insert(Meetmap meetmap, EventDatabase eventDatabase, Context context) {
        // The null test comes before loadLibs because loading the native libraries needs the
        // context. Without a context nothing is written and the result is false.
        if (context != null) {
            // SQLCipher must load its native libraries before a database is opened. Calling
            // loadLibs in each method keeps every entry point usable on its own, whatever was
            // called before it.
            SQLiteDatabase.loadLibs(context);
            // The database is keyed by this password, and insert, delete and selectMeetmapById all
            // pass the same constant, so each of them opens the file the others wrote.
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                // The helper is asked again for the writable database; the first call only served
                // to test it for null.
                SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);
                // Each put below names a column by a Meetmap constant and takes the matching
                // getter. These names are the keys parseMeetmap reads back by name, so a new field
                // needs a put here, a read there and a column of that name in the table, or the
                // row cannot hold it.
                ContentValues values = new ContentValues();
                values.put(Meetmap.COLUMN_ID, meetmap.getId());
                values.put(Meetmap.COLUMN_JOINED, meetmap.getJoined());
                values.put(Meetmap.COLUMN_EXPLORE_MAP_HIDE, meetmap.getExplore_map_hide());
                values.put(Meetmap.COLUMN_TITLE, meetmap.getTitle());
                values.put(Meetmap.COLUMN_SUBTITLE, meetmap.getSubtitle());
                values.put(Meetmap.COLUMN_DESC, meetmap.getDescription());
                values.put(Meetmap.COLUMN_EVENT_CODE, meetmap.getEventCode());
                values.put(Meetmap.COLUMN_WEB, meetmap.getWeb());
                values.put(Meetmap.COLUMN_LOCATION, meetmap.getLocation());
                values.put(Meetmap.COLUMN_CITY, meetmap.getCity());
                values.put(Meetmap.COLUMN_ADDRESS, meetmap.getAddress());
                values.put(Meetmap.COLUMN_COLOR, meetmap.getColor());
                // COLUMN_DATA_DISABLE is fed from getDateDisabled and read back as an int through
                // setDateDisabled in parseMeetmap, so the constant and the two members must stay
                // paired under their current names.
                values.put(Meetmap.COLUMN_DATA_DISABLE, meetmap.getDateDisabled());
                values.put(Meetmap.COLUMN_DATA_START, meetmap.getDateStart());
                values.put(Meetmap.COLUMN_DATA_END, meetmap.getDataEnd());
                values.put(Meetmap.COLUMN_CLOSED, meetmap.getClosed());
                values.put(Meetmap.COLUMN_TEXT_CLOSED, meetmap.getText_closed());
                values.put(Meetmap.COLUMN_LOGO, meetmap.getLogo());
                values.put(Meetmap.COLUMN_LOGO_COLOR, meetmap.getLogo_color());
                values.put(Meetmap.COLUMN_BACKGROUND, meetmap.getBackground());
                values.put(Meetmap.COLUMN_LOGO_BALL, meetmap.getLogo_ball());
                // The map points value is stored and read back as text, whatever structure the
                // string carries.
                values.put(Meetmap.COLUMN_MAP_POINTS, meetmap.getMap_points());
                values.put(Meetmap.COLUMN_DYNAMIC_JOIN, meetmap.getDynamic_join());
                values.put(Meetmap.COLUMN_LAYOUT, meetmap.getLayout());
                values.put(Meetmap.COLUMN_FILTER_ATTENDEES_COND, meetmap.getFilter_attendees_cond());
                values.put(Meetmap.COLUMN_MARKETPLACE_DESCRIPTIVE, meetmap.getMarketplace_descriptive());
                values.put(Meetmap.COLUMN_LIMIT_AGENDA_SLOT, meetmap.getLimit_agenda_slot());
                values.put(Meetmap.COLUMN_ICONS_STYLE, meetmap.getIcons_style());
                values.put(Meetmap.COLUMN_JOIN_TYPE, meetmap.getJoin_type());
                values.put(Meetmap.COLUMN_LANGS, meetmap.getLangs());
                values.put(Meetmap.COLUMN_SHOW_AGENDA_MONTH_TAB, meetmap.getShow_agenda_month_tab());
                values.put(Meetmap.COLUMN_AGENDA_COLOR_TRACK, meetmap.getAgenda_color_track());
                // Read back with getString in parseMeetmap, so this value stays text even though
                // its name ends in id.
                values.put(Meetmap.COLUMN_EVENT_CODE_ID, meetmap.getEvent_code_id());
                values.put(Meetmap.COLUMN_MEETINGS_FEEDBACK_ACTIVATED, meetmap.getMeetings_feedback_activated());
                values.put(Meetmap.COLUMN_MAIN_MENU, meetmap.getMain_menu());
                values.put(Meetmap.COLUMN_USE_DATEZONE, meetmap.getUse_datezone());
                values.put(Meetmap.COLUMN_APP_MENU, meetmap.getApp_menu());
                values.put(Meetmap.COLUMN_USE_BRANDING_ELEMENTS, meetmap.getUse_branding_elements());
                values.put(Meetmap.COLUMN_HIDE_AGENDA_HOURS, meetmap.getHide_agenda_hours());
                values.put(Meetmap.COLUMN_ENABLE_APP_NO_LOGIN, meetmap.getEnable_app_no_login());
                values.put(Meetmap.COLUMN_ENABLE_OPEN_MEETINGS, meetmap.getEnable_open_meetings());
                values.put(Meetmap.COLUMN_SESSION_OPEN_MEETINGS, meetmap.getSession_open_meetings());
                values.put(Meetmap.COLUMN_ENABLE_COVERPAGE, meetmap.getEnable_coverpage());
                values.put(Meetmap.COLUMN_ENABLE_VIDEO_COVERPAGE, meetmap.getEnable_video_coverpage());
                values.put(Meetmap.COLUMN_SHOW_HOME_TITLE, meetmap.getShow_home_title());
                values.put(Meetmap.COLUMN_SHOW_HOME_DESC, meetmap.getShow_home_desc());
                values.put(Meetmap.COLUMN_SHOW_HOME_DATES, meetmap.getShow_home_dates());
                values.put(Meetmap.COLUMN_ENABLE_SHADING_LAYER, meetmap.getEnable_shading_layer());
                values.put(Meetmap.COLUMN_APP_LAYOUT, meetmap.getApp_layout());
                values.put(Meetmap.COLUMN_IMAGE_COVERPAGE, meetmap.getImage_coverpage());
                values.put(Meetmap.COLUMN_DESCRIPTION_COVERPAGE, meetmap.getDescription_coverpage());
                values.put(Meetmap.COLUMN_HOME_MODULES, meetmap.getHome_modules());
                // The constant and the getter are named differently here: COLUMN_SHOW_HIDDEN_DATES
                // is fed by getHidden_dates and read back through setHidden_dates. Trace this
                // value by the constant.
                values.put(Meetmap.COLUMN_SHOW_HIDDEN_DATES, meetmap.getHidden_dates());
                values.put(Meetmap.COLUMN_SHOW_MEETINGS_AGENDA, meetmap.getShow_meetings_agenda());
                values.put(Meetmap.COLUMN_UNIQUE_LOGIN, meetmap.getUnique_login());
                values.put(Meetmap.COLUMN_SHOW_CONNECTION, meetmap.getShow_connection());
                values.put(Meetmap.COLUMN_USE_NODE_CHAT, meetmap.getUse_node_chat());
                values.put(Meetmap.COLUMN_USE_NODE_STAGE_CHANNEL, meetmap.getUse_node_stage_channel());
                values.put(Meetmap.COLUMN_USE_NODE_STAGE_POLLS, meetmap.getUse_node_stage_polls());
                values.put(Meetmap.COLUMN_USE_NODE_STAGE_QA, meetmap.getUse_node_stage_qa());
                // As with hidden dates, COLUMN_TERMS_ACTIVATED pairs with getTerms_text_activated
                // here and with setTerms_text_activated in parseMeetmap.
                values.put(Meetmap.COLUMN_TERMS_ACTIVATED, meetmap.getTerms_text_activated());
                values.put(Meetmap.COLUMN_TERMS_TEXT, meetmap.getTerms_text());
                values.put(Meetmap.COLUMN_CUSTOM_POLICY, meetmap.getCustom_policy());
                values.put(Meetmap.COLUMN_URL_POLICY, meetmap.getUrl_policy());
                values.put(Meetmap.COLUMN_GDPR_TABLE_ACTIVATED, meetmap.getGdpr_table_activated());
                values.put(Meetmap.COLUMN_GDPR_TABLE, meetmap.getGdpr_table());
                values.put(Meetmap.COLUMN_STREAMING_ACTIVATED, meetmap.getStreaming_activated());
                values.put(Meetmap.COLUMN_STREAMING_CONTENT, meetmap.getStreaming_content());
                values.put(Meetmap.COLUMN_STREAMING_PLATFORM, meetmap.getStreaming_platform());
                values.put(Meetmap.COLUMN_URL_LINKEDIN, meetmap.getUrlLinkedin());
                values.put(Meetmap.COLUMN_CONTACT_TEXT, meetmap.getContact_text());
                values.put(Meetmap.COLUMN_PERMS_ACCESS_CODE, meetmap.getPermsAccessCode());
                values.put(Meetmap.COLUMN_ACCESS_CODE, meetmap.getAccessCode());
                values.put(Meetmap.COLUMN_URL_TWITTER, meetmap.getUrlTwitter());
                values.put(Meetmap.COLUMN_URL_INSTAGRAM, meetmap.getUrlInstagram());
                values.put(Meetmap.COLUMN_URL_FACEBOOK, meetmap.getUrlFacebook());
                values.put(Meetmap.COLUMN_URL_PERISCOPE, meetmap.getUrlPeriscope());
                values.put(Meetmap.COLUMN_URL_YOUTUBE, meetmap.getUrlYoutube());
                values.put(Meetmap.COLUMN_STANDS_PRO, meetmap.getStands_pro());
                values.put(Meetmap.COLUMN_MEETINGS_STAND_ACTIVATED, meetmap.getMeetings_stand_activated());
                values.put(Meetmap.COLUMN_ATTENDEE_STATUS_ACTIVE, meetmap.getAttendee_status_active());
                values.put(Meetmap.COLUMN_AGENDA_ALL_IN, meetmap.getAgenda_all_in());
                values.put(Meetmap.COLUMN_UTC_NOTICE_ACTIVATED, meetmap.getUtc_notice_activated());
                values.put(Meetmap.COLUMN_UTC_NOTICE_TEXT, meetmap.getUtc_notice_text());
                values.put(Meetmap.COLUMN_LAYOUT_AGENDA, meetmap.getLayout_agenda());
                values.put(Meetmap.COLUMN_LAYOUT_AGENDA_APP, meetmap.getLayout_agenda_app());
                values.put(Meetmap.COLUMN_PAYMENT_TEST, meetmap.getPayment_test());
                values.put(Meetmap.COLUMN_MEETINGS_TECH, meetmap.getMeetings_tech());
                values.put(Meetmap.COLUMN_ENABLE_BILL, meetmap.getEnable_bill());
                values.put(Meetmap.COLUMN_JOIN_MODE, meetmap.getJoin_mode());
                values.put(Meetmap.COLUMN_PERMS_AGENDA_RATING, meetmap.getPermsAgendaRating());
                values.put(Meetmap.COLUMN_LOGIN_LINKEDIN, meetmap.getLogin_linkedin());
                values.put(Meetmap.COLUMN_AUTOCOMPLETE_LINKEDIN, meetmap.getAutocomplete_linkedin());
                // Force update is stored and read as text, unlike the int flags around it, so its
                // value goes through unchanged as a string.
                values.put(Meetmap.COLUMN_FORCE_UPDATE, meetmap.getForceUpdate());
                values.put(Meetmap.COLUMN_WIFI_NAME, meetmap.getWifi_name());
                values.put(Meetmap.COLUMN_WIFI_PASS, meetmap.getWifi_pass());
                // replace is SQLite's INSERT OR REPLACE. A new row that clashes with a stored one
                // on a unique column deletes the old row before it goes in, so the stored row
                // afterwards carries only the values put above.
                db.replace(Meetmap.TABLE_NAME, null, values);
                // true only says that the database was open and the row was passed to replace.
                return true;
            }
            // The helper gave no database, so nothing was written.
            return false;
        }
        // No context: the database is never touched.
        return false;
    }

    /**
     * Empties the table in one statement and keeps the table itself. true means the statement ran,
     * which includes the case where the table was already empty.
     */
    public boolean delete(EventDatabase eventDatabase, Context context) {
        if (context != null) {
            // Same order as insert: load the libraries first, then open the database.
            SQLiteDatabase.loadLibs(context);
            if (eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW) != null) {
                // A DELETE with no WHERE removes every row. Afterwards selectMeetmapById returns
                // the blank Meetmap for any id until insert runs again.
                eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM " + Meetmap.TABLE_NAME);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the stored event with this id, or a blank Meetmap (id 0), never null.
     */
    public Meetmap selectMeetmapById(EventDatabase eventDatabase, int id, Context context) {
        // Starts as the blank default, so a null context or an id with no row returns this object
        // instead of null.
        Meetmap meetmap = new Meetmap();
        if (context != null) {
            SQLiteDatabase.loadLibs(context);
            // Reading needs only the readable handle, opened with the same password as the writes.
            SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
            // The id goes in as a bound argument, turned to text because rawQuery takes only
            // strings. For id 42, the ? is bound to "42".
            Cursor cursor = db.rawQuery("SELECT * FROM " + Meetmap.TABLE_NAME + " WHERE " + Meetmap.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(id)});
            // Only the first row is read. moveToFirst is false on an empty result, which leaves
            // the blank Meetmap in place.
            if (cursor.moveToFirst()) {
                meetmap = parseMeetmap(cursor);
            }
            // The cursor is closed on both paths, after parseMeetmap has copied what it needs into
            // the Meetmap.
            cursor.close();
        }
        return meetmap;
    }

    /**
     * Reads the cursor's current row; the column names are the ones insert writes.
     */
    private Meetmap parseMeetmap(Cursor cursor) {
        // The cursor must already sit on a row, because parseMeetmap reads the current position
        // and never moves it.
        Meetmap meetmap = new Meetmap();
        // Each column is found by name, so the order of columns in the table does not matter.
        // Flags and counts are read with getInt and text with getString.
        meetmap.setId(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ID)));
        meetmap.setJoined(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_JOINED)));
        meetmap.setExplore_map_hide(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_EXPLORE_MAP_HIDE)));
        meetmap.setTitle(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_TITLE)));
        meetmap.setSubtitle(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_SUBTITLE)));
        meetmap.setDescription(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_DESC)));
        meetmap.setEventCode(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_EVENT_CODE)));
        meetmap.setWeb(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_WEB)));
        meetmap.setLocation(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_LOCATION)));
        meetmap.setCity(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_CITY)));
        meetmap.setAddress(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_ADDRESS)));
        meetmap.setColor(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_COLOR)));
        meetmap.setDateDisabled(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_DATA_DISABLE)));
        meetmap.setDateStart(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_DATA_START)));
        meetmap.setDataEnd(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_DATA_END)));
        meetmap.setClosed(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_CLOSED)));
        meetmap.setText_closed(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_TEXT_CLOSED)));
        meetmap.setLogo(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_LOGO)));
        meetmap.setLogo_color(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_LOGO_COLOR)));
        meetmap.setBackground(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_BACKGROUND)));
        meetmap.setLogo_ball(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_LOGO_BALL)));
        meetmap.setMap_points(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_MAP_POINTS)));
        meetmap.setDynamic_join(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_DYNAMIC_JOIN)));
        meetmap.setLayout(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_LAYOUT)));
        meetmap.setFilter_attendees_cond(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_FILTER_ATTENDEES_COND)));
        meetmap.setMarketplace_descriptive(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_MARKETPLACE_DESCRIPTIVE)));
        meetmap.setLimit_agenda_slot(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_LIMIT_AGENDA_SLOT)));
        meetmap.setIcons_style(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ICONS_STYLE)));
        meetmap.setJoin_type(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_JOIN_TYPE)));
        meetmap.setLangs(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_LANGS)));
        meetmap.setShow_agenda_month_tab(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_AGENDA_MONTH_TAB)));
        meetmap.setAgenda_color_track(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_AGENDA_COLOR_TRACK)));
        meetmap.setEvent_code_id(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_EVENT_CODE_ID)));
        meetmap.setMeetings_feedback_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_MEETINGS_FEEDBACK_ACTIVATED)));
        meetmap.setMain_menu(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_MAIN_MENU)));
        meetmap.setUse_datezone(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_DATEZONE)));
        meetmap.setApp_menu(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_APP_MENU)));
        meetmap.setUse_branding_elements(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_BRANDING_ELEMENTS)));
        meetmap.setHide_agenda_hours(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_HIDE_AGENDA_HOURS)));
        meetmap.setEnable_app_no_login(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_APP_NO_LOGIN)));
        meetmap.setEnable_open_meetings(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_OPEN_MEETINGS)));
        meetmap.setSession_open_meetings(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SESSION_OPEN_MEETINGS)));
        meetmap.setEnable_coverpage(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_COVERPAGE)));
        meetmap.setEnable_video_coverpage(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_VIDEO_COVERPAGE)));
        meetmap.setShow_home_title(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_HOME_TITLE)));
        meetmap.setShow_home_desc(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_HOME_DESC)));
        meetmap.setShow_home_dates(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_HOME_DATES)));
        meetmap.setEnable_shading_layer(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_SHADING_LAYER)));
        meetmap.setApp_layout(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_APP_LAYOUT)));
        meetmap.setImage_coverpage(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_IMAGE_COVERPAGE)));
        meetmap.setDescription_coverpage(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_DESCRIPTION_COVERPAGE)));
        meetmap.setHome_modules(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_HOME_MODULES)));
        meetmap.setHidden_dates(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_HIDDEN_DATES)));
        meetmap.setShow_meetings_agenda(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_MEETINGS_AGENDA)));
        meetmap.setUnique_login(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_UNIQUE_LOGIN)));
        meetmap.setShow_connection(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_SHOW_CONNECTION)));
        meetmap.setUse_node_chat(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_NODE_CHAT)));
        meetmap.setUse_node_stage_channel(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_NODE_STAGE_CHANNEL)));
        meetmap.setUse_node_stage_polls(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_NODE_STAGE_POLLS)));
        meetmap.setUse_node_stage_qa(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_USE_NODE_STAGE_QA)));
        meetmap.setTerms_text_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_TERMS_ACTIVATED)));
        meetmap.setTerms_text(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_TERMS_TEXT)));
        meetmap.setCustom_policy(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_CUSTOM_POLICY)));
        meetmap.setUrl_policy(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_POLICY)));
        meetmap.setGdpr_table_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_GDPR_TABLE_ACTIVATED)));
        meetmap.setGdpr_table(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_GDPR_TABLE)));
        meetmap.setStreaming_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_STREAMING_ACTIVATED)));
        meetmap.setStreaming_content(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_STREAMING_CONTENT)));
        meetmap.setStreaming_platform(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_STREAMING_PLATFORM)));
        meetmap.setUrlLinkedin(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_LINKEDIN)));
        meetmap.setContact_text(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_CONTACT_TEXT)));
        meetmap.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_PERMS_ACCESS_CODE)));
        meetmap.setAccessCode(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_ACCESS_CODE)));
        meetmap.setUrlTwitter(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_TWITTER)));
        meetmap.setUrlInstagram(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_INSTAGRAM)));
        meetmap.setUrlFacebook(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_FACEBOOK)));
        meetmap.setUrlPeriscope(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_PERISCOPE)));
        meetmap.setUrlYoutube(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_URL_YOUTUBE)));
        meetmap.setStands_pro(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_STANDS_PRO)));
        meetmap.setMeetings_stand_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_MEETINGS_STAND_ACTIVATED)));
        meetmap.setAttendee_status_active(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ATTENDEE_STATUS_ACTIVE)));
        meetmap.setAgenda_all_in(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_AGENDA_ALL_IN)));
        meetmap.setUtc_notice_activated(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_UTC_NOTICE_ACTIVATED)));
        meetmap.setUtc_notice_text(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_UTC_NOTICE_TEXT)));
        meetmap.setLayout_agenda(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_LAYOUT_AGENDA)));
        meetmap.setLayout_agenda_app(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_LAYOUT_AGENDA_APP)));
        meetmap.setPayment_test(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_PAYMENT_TEST)));
        meetmap.setMeetings_tech(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_MEETINGS_TECH)));
        meetmap.setEnable_bill(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_ENABLE_BILL)));
        meetmap.setJoin_mode(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_JOIN_MODE)));
        meetmap.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_PERMS_AGENDA_RATING)));
        meetmap.setLogin_linkedin(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_LOGIN_LINKEDIN)));
        meetmap.setAutocomplete_linkedin(cursor.getInt(cursor.getColumnIndex(Meetmap.COLUMN_AUTOCOMPLETE_LINKEDIN)));
        // Read with getString, the counterpart of the text put from getForceUpdate in insert.
        meetmap.setForceUpdate(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_FORCE_UPDATE)));
        meetmap.setWifi_name(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_WIFI_NAME)));
        meetmap.setWifi_pass(cursor.getString(cursor.getColumnIndex(Meetmap.COLUMN_WIFI_PASS)));
        // Every field set above comes from the same cursor row.
        return meetmap;
    }
}
