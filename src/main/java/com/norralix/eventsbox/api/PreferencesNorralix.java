/*
 * Persists app-wide and per-event settings in Android SharedPreferences through static getter and
 * setter pairs. Each setter opens a store, writes one key through an editor and commits it with
 * apply(), and each getter reads that key with a fixed default. Global values live in the
 * "HMPrefs" file, while per-event values live in a file named after the event id stored in that
 * global file, so setIdEvent must run before per-event values for an event are read or written.
 * Some getters combine several values, such as networking flags gated by an existence flag, and
 * getTotalNoRead adds stored unread counters to counts from meeting sessions held in
 * MapNorralixActivity.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.agenda.AgendaGroup;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.speedMeetings.SPSession;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * All members are static and the only fields are key constants, so every setting lives in the
 * preferences files and survives restarts.
 */
public class PreferencesNorralix {

    /**
     * These strings are the entry names on disk, so changing a string's value makes values saved
     * under the old one unreachable; the constant names themselves can change freely.
     */
    private static final String KEY_USE_SSL = "use_ssl";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_QR = "qr";

    private static final String KEY_APP_LOGO = "app_logo";

    private static final String KEY_ME_LOGO = "me_logo";

    private static final String KEY_ME_LINKEDIN = "me_linkedin";

    private static final String KEY_ME_FORCE_UPDATE = "me_force_update";

    private static final String KEY_ME_ENABLE_SSO = "enable_sso";

    private static final String KEY_APP_COLOR = "app_color";

    private static final String KEY_ME_COLOR = "me_color";

    private static final String KEY_TOKEN_ACTIVATE = "token_activate";

    /**
     * Despite the "multi_event" string, this entry holds the event title written by setTitleEvent,
     * not an event id.
     */
    private static final String KEY_EVENT = "multi_event";

    private static final String KEY_HUB_TYPE = "hub_type";

    private static final String KEY_HUB_EVENT = "hub_event";

    private static final String KEY_NETWORKING_ACTIVATED = "networking_activated";

    private static final String KEY_NETWORKING_MODULE = "networking_module";

    private static final String KEY_NETWORKING_EXISTS = "networking_exists";

    private static final String KEY_LAYOUT = "layout";

    private static final String LAST_ID_READED = "last_id_readed";

    private static final String KEY_SPEAKER_TITLE = "key_speaker_title";

    private static final String KEY_GAMIFICATION_TITLE = "key_gamification_title";

    /**
     * Never used alone: setAccessCode and getAccessCode put an event id in front of it to build
     * one key per event.
     */
    private static final String KEY_ACCESS_CODE = "access_codee";

    private static final String KEY_QR_TEXT = "keyqrtext";

    private static final String KEY_APP_LANG = "app_lang";

    private static final String KEY_ID = "id";

    private static final String KEY_ID_EVENT = "id_event";

    private static final String KEY_STATE = "state";
    /**
     * The only public key, so other classes can address this entry by the same name; it lives in
     * the global file.
     */
    public static final String KEY_EVENT_TYPE = "key_event_type";

    private static final String KEY_MEETINGS_FEEDBACK_ACTIVATED = "meetings_feedback_activated";

    private static final String KEY_UTC_ACTIVATED = "utc_activated";

    private static final String KEY_EVENT_UTC = "event_utc";

    private static final String KEY_SERVER_UTC = "server_utc";

    private static final String KEY_USE_DATEZONE = "use_datezone";

    private static final String KEY_FIRST_TIME_BMW = "first_time_bmw6";

    private static final String KEY_CURR_MODULE = "curr_module";

    private static final String KEY_AUTO_ID = "auto_id";

    /**
     * The stored entry name is "im_robin"; getImSandra and setImSandra read and write it in the
     * global file.
     */
    private static final String KEY_IM_SANDRA = "im_robin";

    private static final String KEY_APP_LAYOUT = "app_layout";

    private static final String KEY_MULTI_VIDEO = "multi_video";

    private static final String KEY_MULTI_ROL = "multi_rol";

    private static final String KEY_NODE_CHATS = "node_chats";

    private static final String KEY_NODE_CHANNELS = "node_channels";

    private static final String KEY_NODE_POLLS = "node_polls";

    private static final String KEY_NODE_QA = "node_qa";

    private static final String KEY_SM_HELP = "sm_help";

    private static final String KEY_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";

    private static final String KEY_PERMS_NOTES = "perms_notes";

    private static final String KEY_PERMS_FAVS = "perms_favs";

    private static final String KEY_PERMS_MESSAGES = "perms_messages";

    private static final String KEY_PERMS_NOTIS = "perms_notis";

    private static final String KEY_PERMS_BOARDS = "perms_boards";

    private static final String KEY_PERMS_MEETINGS = "perms_meetings";

    private static final String KEY_PERMS_MEETINGS1TO1 = "perms_meetings1to1";

    private static final String KEY_PERMS_MEETING_SLOTS = "perms_meeting_slots";

    private static final String KEY_ADMIN = "admin";

    private static final String KEY_PERMS_SOCIAL_NETWORKS = "perms_social_networks";

    private static final String NOTIS_NO_READ = "notis_no_read";

    private static final String MESSAGES_NO_READ = "messages_no_read";

    private static final String BOARD_NO_READ = "board_no_read";

    private static final String KEY_SALAID = "keysalaid";

    private static final String KEY_SALANAME = "keysalaname";

    private static final String KEY_DYNAMIC_FIELDS = "dynamic_fields";

    private static final String KEY_AGENDA_GROUPS = "agenda_groups";

    private static final String KEY_AGENDA_BUTTON = "agenda_button";

    private static final String KEY_HIDE_AGENDA_HOURS = "hide_agenda_hours";

    private static final String INTERACTIVE_MAPS_LOADED = "imap_loaded";

    private static final String FILTER_ATTENDEES = "filter_attendees";

    private static final String FILTER_DELEGATES = "filter_delegates";

    private static final String KEY_CODE_REGISTER = "code_register";

    /**
     * Opens the same "HMPrefs" file as getSettings, so values written through either helper are
     * visible to both. MODE_PRIVATE keeps the file to this app. A null context would throw here,
     * which is why its callers check first.
     */
    private static SharedPreferences getSettingsNormal(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    /**
     * A null context gives false, but a key that was never written gives true, so these two cases
     * give opposite answers.
     */
    public static boolean getUseSSL(Context context) {
        if(context == null)
            return false;
        return getSettingsNormal(context).getBoolean(KEY_USE_SSL, true);
    }

    /**
     * A null context makes this a silent no-op, so nothing is stored and later reads still see the
     * default of true.
     */
    public static void setUseSSL(Context context, boolean state) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsNormal(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_USE_SSL, state);
        editor.apply();
    }

    /**
     * An empty string means "no token" both for a null context and when nothing has been stored
     * yet.
     */
    public static String getToken(Context context) {
        if(context == null)
            return "";
        return getSettingsNormal(context).getString(KEY_TOKEN, "");
    }
    public static void setToken(Context context, String token) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsNormal(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }


    /**
     * The id is kept as a String although setId takes an int: setId(7, ...) stores "7", and "0"
     * comes back when nothing is stored. This value is part of the keys for attendee update dates,
     * message ids and admin flags, so changing it moves those reads to a different user slot.
     */
    public static String getId(Context context) {
        if(context == null)
            return "0";
        return getSettingsNormal(context).getString(KEY_ID, "0");
    }
    /**
     * Despite the parameter name, this writes the user id entry (KEY_ID), not the event id.
     */
    public static void setId(int idevent, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsNormal(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_ID, String.valueOf(idevent));
        editor.apply();
    }

    /**
     * Zero is both the default and the null-context result. This value picks the file that
     * getSettingsEvent opens, so per-event calls made before any setIdEvent use the file
     * "HMPrefs0".
     */
    public static int getIdEvent(Context context) {
        if(context == null)
            return 0;
        return getSettingsNormal(context).getInt(KEY_ID_EVENT, 0);
    }
    /**
     * Every later per-event call switches to the new event's file at once; values saved for the
     * previous event stay in its own file and come back if that id is set again.
     */
    public static void setIdEvent(int idevent, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsNormal(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ID_EVENT, idevent);
        editor.apply();
    }

    // Per-event preferences file, keyed by the current event id
    private static SharedPreferences getSettingsEvent(Context context) {
        // Example: with event id 42 the file is "HMPrefs42". The id is read again on every call,
        // so two calls can reach different files if setIdEvent runs between them.
        return context.getSharedPreferences("HMPrefs"+getIdEvent(context), Context.MODE_PRIVATE);
    }

    /**
     * Accessors built on this helper mostly skip the null check used above, so they need a
     * non-null Context or getSharedPreferences throws.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }



    public static int getState(Context context) {
        return getSettings(context).getInt(KEY_STATE, 0);
    }
    public static void setState(int state, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_STATE, state);
        editor.apply();
    }

    /**
     * Zero when no type has been stored; the key is the public KEY_EVENT_TYPE in the global file.
     */
    public static int getEventType(Context context) {
        return getSettings(context).getInt(KEY_EVENT_TYPE, 0);
    }
    public static void setEventType(int state, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_EVENT_TYPE, state);
        editor.apply();
    }

    /**
     * Post-increment counter: it reads the stored value, stores that value plus one, and returns
     * the value it read. With 5 stored, it returns 5 and leaves 6, so the next call returns 6.
     * apply() updates the in-memory map at once, so back-to-back calls on one thread see the new
     * value before the disk write finishes. The first call on a fresh install returns 0.
     */
    public static int getAutoID(Context context) {
        int c = getSettings(context).getInt(KEY_AUTO_ID, 0);
        setAutoID(c+1, context);
        return c;
    }
    /**
     * Sets the next value getAutoID hands out; for example, setAutoID(0, ctx) makes the sequence
     * start at 0 again.
     */
    public static void setAutoID(int state, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_AUTO_ID, state);
        editor.apply();
    }

    /**
     * Global entry; an empty string when no QR text has been stored.
     */
    public static String getQRText(Context context) {
        return getSettings(context).getString(KEY_QR_TEXT, "");
    }
    public static void setQRText(Context context, String qr_text) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_QR_TEXT, qr_text);
        editor.apply();
    }

    public static String getAppLogo(Context context) {
        return getSettings(context).getString(KEY_APP_LOGO, "");
    }
    public static void setAppLogo(Context context, String token) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_APP_LOGO, token);
        editor.apply();
    }

    public static String getMeLogo(Context context) {
        return getSettings(context).getString(KEY_ME_LOGO, "");
    }
    public static void setMeLogo(Context context, String token) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_ME_LOGO, token);
        editor.apply();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean getMeLinkedin(Context context) {
        return getSettings(context).getBoolean(KEY_ME_LINKEDIN, false);
    }
    public static void setMeLinkedin(Context context, boolean use_linkedin) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_ME_LINKEDIN, use_linkedin);
        editor.apply();
    }

    /**
     * Kept as a String, not a flag, and empty when absent; callers read its meaning from the text.
     */
    public static String getMeForceUpdate(Context context) {
        return getSettings(context).getString(KEY_ME_FORCE_UPDATE, "");
    }
    public static void setMeForceUpdate(Context context, String force_update) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_ME_FORCE_UPDATE, force_update);
        editor.apply();
    }

    /**
     * Kept as an int rather than a boolean; 0 is the default when absent.
     */
    public static int getMeEnableSSO(Context context) {
        return getSettings(context).getInt(KEY_ME_ENABLE_SSO, 0);
    }

    public static void setMeEnableSSO(Context context, int enable_sso) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ME_ENABLE_SSO, enable_sso);
        editor.apply();
    }

    public static String getQR(Context context) {
        return getSettings(context).getString(KEY_QR, "");
    }
    public static void setQR(Context context, String token) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_QR, token);
        editor.apply();
    }

    /**
     * Returns null rather than an empty string when no color is stored. The stored text has no
     * leading '#', because getColor adds it.
     */
    public static String getColorString(Context context) {
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }
    /**
     * Adds '#' in front of the stored text: "1a2b3c" becomes "#1a2b3c" and parses to that color.
     * With nothing stored, the string becomes "#null", which parseColor rejects, so the catch
     * returns the fixed fallback color. A malformed value, or one that already starts with '#'
     * (giving "##..."), also ends in the fallback.
     */
    public static int getColor(Context context) {
        try {
            return Color.parseColor("#" +getSettings(context).getString(KEY_APP_COLOR, null));
        } catch (Exception e){
            return Color.parseColor("#0019ec");
        }
    }
    /**
     * Store only the hex digits without '#'; getColor and getMeColor add it when they parse.
     */
    public static void setAppColor(String color, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_APP_COLOR, color);
        editor.apply();
    }

    public static void setMeColor(String color, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_ME_COLOR, color);
        editor.apply();
    }
    /**
     * Same parsing and fallback as getColor, but reads its own key, so this color is set apart
     * from the app color.
     */
    public static int getMeColor(Context context) {
        try {
            return Color.parseColor("#" +getSettings(context).getString(KEY_ME_COLOR, null));
        } catch (Exception e){
            return Color.parseColor("#0019ec");
        }
    }

    /**
     * Prefixes the event id to the key suffix, so event 42 writes "42access_codee" as true. Only
     * true is ever written here, so an event stays marked once this has run for it.
     */
    public static void setAccessCode(int id_event, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(id_event+KEY_ACCESS_CODE, true);
        editor.apply();
    }
    /**
     * False for any event that was never passed to setAccessCode.
     */
    public static boolean getAccessCode(int id_event, Context context) {
        return getSettings(context).getBoolean(id_event+KEY_ACCESS_CODE, false);
    }

    public static String getTitleEvent(Context context) {
        return getSettings(context).getString(KEY_EVENT, "");
    }
    public static void setTitleEvent(Context context, String title) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_EVENT, title);
        editor.apply();
    }

    /**
     * While the networking existence flag is false, which is its default, this returns 1 whatever
     * is stored. For example, with exists false and 0 stored it gives 1; with exists true and 0
     * stored it gives 0; with exists true and nothing stored it gives the default 1.
     */
    public static int getNetworkingActivated(Context context) {
        if(!getNetworkingExists(context)) return 1;
        return getSettings(context).getInt(KEY_NETWORKING_ACTIVATED, 1);
    }
    public static void setNetworkingActivated(Context context, int activated) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_NETWORKING_ACTIVATED, activated);
        editor.apply();
    }

    /**
     * Same gate as getNetworkingActivated: with no existence flag it reports true, but once the
     * flag is set, a module value that was never written reads as false.
     */
    public static boolean getNetworkingModule(Context context) {
        if(!getNetworkingExists(context)) return true;
        return getSettings(context).getBoolean(KEY_NETWORKING_MODULE, false);
    }
    public static void setNetworkingModule(Context context, boolean activated) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NETWORKING_MODULE, activated);
        editor.apply();
    }

    /**
     * Gate for the two networking getters above; false until setNetworkingExists(true) is stored.
     */
    public static boolean getNetworkingExists(Context context) {
        return getSettings(context).getBoolean(KEY_NETWORKING_EXISTS, false);
    }
    public static void setNetworkingExists(Context context, boolean activated) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NETWORKING_EXISTS, activated);
        editor.apply();
    }

    public static String getTokenActivate(Context context) {
        return getSettings(context).getString(KEY_TOKEN_ACTIVATE, "");
    }
    public static void setTokenActivate(Context context, String title) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_TOKEN_ACTIVATE, title);
        editor.apply();
    }

    /**
     * Unread counters are kept per event: with event id 42 this reads "notis_no_read" from
     * "HMPrefs42", so each event keeps its own count.
     */
    public static int getNotisNoRead(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(NOTIS_NO_READ, 0);
    }
    public static void setNotisNoRead(Context context, int n) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(NOTIS_NO_READ, n);
        editor.apply();
    }

    /**
     * Per-event count with the same null handling as the notification counter; 0 when absent.
     */
    public static int getMessagesNoRead(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(MESSAGES_NO_READ, 0);
    }
    public static void setMessagesNoRead(Context context, int n) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(MESSAGES_NO_READ, n);
        editor.apply();
    }

    /**
     * Per-event count stored under BOARD_NO_READ; 0 for a null context or when absent.
     */
    public static int getBoardsNoRead(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(BOARD_NO_READ, 0);
    }
    public static void setBoardsNoRead(Context context, int n) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BOARD_NO_READ, n);
        editor.apply();
    }

    /**
     * Adds up the unread counts of the features whose MapNorralixActivity flag is non-zero. A zero
     * flag drops that term entirely. For example, with notis 3, boards 2 and messages 4, and
     * MIGA_BOARDS at 0, the first three terms give 3 + 0 + 4 = 7.
     */
    public static int getTotalNoRead(Context context) {
        int notis_feedback = 0;
        int notis_manage = 0;
        // Sums both counters over every session in the shared static list. The loop runs even when
        // the 1-to-1 flag is zero and its sum goes unused. getNotisFeedback gets the context while
        // getNotisManage does not.
        for(SPSession s : MapNorralixActivity.meeting_sessions_notis){
            notis_manage += s.getNotisManage();
            notis_feedback += s.getNotisFeedback(context);
        }
        // Each MIGA flag is read from static fields when the call runs. Adding to the example
        // above: two sessions with manage counts 1 and 2 and feedback counts 0 and 3 add 6 more
        // when MIGA_MEETINGS_1TO1 is non-zero.
        return (MapNorralixActivity.MIGA_NOTIS == 0 ? 0 : getNotisNoRead(context)) +
                (MapNorralixActivity.MIGA_BOARDS == 0 ? 0 : getBoardsNoRead(context)) +
                (MapNorralixActivity.MIGA_MESSAGE == 0 ? 0 : getMessagesNoRead(context)) +
                (MapNorralixActivity.MIGA_MEETINGS_1TO1 == 0 ? 0 : notis_manage + notis_feedback);
    }

    /**
     * Permission flags below are per event and default to false, both when absent and for a null
     * context.
     */
    public static boolean getPermsNotes(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTES, false);
    }
    public static void setPermsNotes(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_NOTES, perms);
        editor.apply();
    }

    public static boolean getPermsFavs(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_FAVS, false);
    }
    public static void setPermsFavs(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_FAVS, perms);
        editor.apply();
    }

    /**
     * Forced to false whenever getImSandra is true, whatever is stored. The null check comes
     * first, so a null context yields false even though getImSandra(null) would say true.
     */
    public static boolean getPermsMessages(Context context) {
        if(context == null)
            return false;
        if(getImSandra(context))
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MESSAGES, false);
    }
    public static void setPermsMessages(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_MESSAGES, perms);
        editor.apply();
    }

    public static boolean getPermsNotis(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_NOTIS, false);
    }
    public static void setPermsNotis(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_NOTIS, perms);
        editor.apply();
    }

    /**
     * Per-event board permission; false when never stored.
     */
    public static boolean getPermsBoards(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_BOARDS, false);
    }
    public static void setPermsBoards(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_BOARDS, perms);
        editor.apply();
    }

    public static boolean getPermsMeetings(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETINGS, false);
    }
    public static void setPermsMeetings(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_MEETINGS, perms);
        editor.apply();
    }

    /**
     * Per-event one-to-one meeting permission, kept apart from the general meetings permission
     * above.
     */
    public static boolean getPermsMeetings1to1(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETINGS1TO1, false);
    }
    public static void setPermsMeetings1to1(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_MEETINGS1TO1, perms);
        editor.apply();
    }

    /**
     * Per-event meeting-slot permission; false by default.
     */
    public static boolean getPermsMeetingSlots(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_PERMS_MEETING_SLOTS, false);
    }

    public static void setPermsMeetingSlots(boolean perms, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_MEETING_SLOTS, perms);
        editor.apply();
    }

    /**
     * Unlike the other permissions, this one lives in the global file, so it is shared across all
     * events.
     */
    public static boolean getPermsSocialNetworks(Context context) {
        return getSettings(context).getBoolean(KEY_PERMS_SOCIAL_NETWORKS, false);
    }
    public static void setPermsSocialNetworks(boolean perms, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_PERMS_SOCIAL_NETWORKS, perms);
        editor.apply();
    }

    /**
     * Serializes the whole list to JSON in the per-event file and replaces any earlier list. A
     * null list is written as the JSON text "null", which getDynamicFields turns back into an
     * empty list.
     */
    public static void setDynamicFields(ArrayList<Join> dynamicFields, Context context) {
        if(context == null)
            return;
        Gson gson = new Gson();
        String json = gson.toJson(dynamicFields);
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_DYNAMIC_FIELDS, json);
        editor.apply();
    }
    /**
     * A missing key gives "", for which Gson returns null, so the final check turns "never stored"
     * into an empty list instead of null.
     */
    public static ArrayList<Join> getDynamicFields(Context context) {
        if(context == null)
            return new ArrayList<>();
        String json = getSettingsEvent(context).getString(KEY_DYNAMIC_FIELDS, "");
        // The anonymous TypeToken subclass keeps the generic element type Join, which erasure
        // would drop, so Gson builds Join objects instead of generic maps.
        Type type = new TypeToken<ArrayList<Join>>(){}.getType();
        ArrayList<Join> dynamicFields = new Gson().fromJson(json, type);
        return dynamicFields == null ? new ArrayList<>() : dynamicFields;
    }

    /**
     * Same JSON storage as the dynamic fields, in the per-event file under its own key; the new
     * list replaces the old one.
     */
    public static void setAgendaGroups(ArrayList<AgendaGroup> agendaGroups, Context context) {
        if(context == null)
            return;
        Gson gson = new Gson();
        String json = gson.toJson(agendaGroups);
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_AGENDA_GROUPS, json);
        editor.apply();
    }
    /**
     * Same empty handling as getDynamicFields: absent data or stored "null" give an empty list.
     */
    public static ArrayList<AgendaGroup> getAgendaGroups(Context context) {
        if(context == null)
            return new ArrayList<>();
        String json = getSettingsEvent(context).getString(KEY_AGENDA_GROUPS, "");
        Type type = new TypeToken<ArrayList<AgendaGroup>>() {}.getType();
        ArrayList<AgendaGroup> agendaGroups = new Gson().fromJson(json, type);
        return agendaGroups == null ? new ArrayList<>() : agendaGroups;
    }

    /**
     * The key joins the event id and the user id: event 42 and user "7" give
     * "attendee_last_update_493_42_7". It is kept in the global file, so each user and event pair
     * has its own date.
     */
    private static String getKeyAttendeeLastUpdate(Context context){
        return "attendee_last_update_493_" + getIdEvent(context) + "_" + getId(context);
    }

    /**
     * Depends only on the event id, so event 42 gives "speaker_last_update_493_42", and all users
     * on the device share it.
     */
    private static String getKeySpeakerLastUpdate(Context context){
        return "speaker_last_update_493_" + getIdEvent(context);
    }

    /**
     * An empty string when no speaker update date is stored for the current event.
     */
    public static String getSpeakerLastUpdate(Context context){
        return getSettings(context).getString(getKeySpeakerLastUpdate(context), "");
    }

    public static void setSpeakerLastUpdate(Context context, String date){
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getKeySpeakerLastUpdate(context), date);
        editor.apply();
    }




    /**
     * Reads the date for the current user and event pair; it changes if either id changes.
     */
    public static String getAttendeeLastUpdate(Context context){
        return getSettings(context).getString(getKeyAttendeeLastUpdate(context), "");
    }

    public static void setAttendeeLastUpdate(Context context, String date){
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getKeyAttendeeLastUpdate(context), date);
        editor.apply();
    }

    /**
     * Both the id and the name go through one editor and one apply(), so they are stored together.
     */
    public static void registerSala(int idsala, String nomsala, Context mContext) {
        SharedPreferences settings = getSettings(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_SALAID, idsala);
        editor.putString(KEY_SALANAME, nomsala);
        editor.apply();
    }

    /**
     * 0 when no room was registered through registerSala.
     */
    public static int getSalaId(Context mContext) {
        SharedPreferences settings = getSettings(mContext);
        return settings.getInt(KEY_SALAID, 0);
    }

    public static String getSalaName(Context mContext) {
        SharedPreferences settings = getSettings(mContext);
        return settings.getString(KEY_SALANAME, "");
    }

    /**
     * Global, not per event, so switching events keeps this id.
     */
    public static int getLastIDReaded(Context context) {
        return getSettings(context).getInt(LAST_ID_READED, 0);
    }
    public static void setLastIDReaded(int id, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_ID_READED, id);
        editor.apply();
    }

    public static String getSpeakerTitle(Context context) {
        return getSettings(context).getString(KEY_SPEAKER_TITLE, "");
    }
    public static void setSpeakerTitle(Context context, String title) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_SPEAKER_TITLE, title);
        editor.apply();
    }

    public static String getGamificationTitle(Context context) {
        return getSettings(context).getString(KEY_GAMIFICATION_TITLE, "");
    }
    public static void setGamificationTitle(Context context, String title) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_GAMIFICATION_TITLE, title);
        editor.apply();
    }

    public static int getiMapLoaded(Context context) {
        return getSettings(context).getInt(INTERACTIVE_MAPS_LOADED, 0);
    }
    public static void setiMapLoaded(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(INTERACTIVE_MAPS_LOADED, firstTime);
        editor.apply();
    }

    public static int getFilterAttendees(Context context) {
        return getSettings(context).getInt(FILTER_ATTENDEES, 0);
    }
    public static void setFilterAttendees(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(FILTER_ATTENDEES, firstTime);
        editor.apply();
    }

    public static int getFilterDelegates(Context context) {
        return getSettings(context).getInt(FILTER_DELEGATES, 0);
    }
    public static void setFilterDelegates(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(FILTER_DELEGATES, firstTime);
        editor.apply();
    }

    public static String getCodeRegister(Context context) {
        return getSettings(context).getString(KEY_CODE_REGISTER, "");
    }
    public static void setCodeRegister(Context context, String code) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_CODE_REGISTER, code);
        editor.apply();
    }

    /**
     * Global layout value; 0 when absent. getAppLayout below keeps a separate value for each
     * event.
     */
    public static int getLayout(Context context) {
        return getSettings(context).getInt(KEY_LAYOUT, 0);
    }
    public static void setLayout(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_LAYOUT, firstTime);
        editor.apply();
    }

    /**
     * Per-event layout with the null-context default of 0.
     */
    public static int getAppLayout(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_APP_LAYOUT, 0);
    }
    public static void setAppLayout(int firstTime, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_APP_LAYOUT, firstTime);
        editor.apply();
    }

    /**
     * Per-event int flag; 0 means unset and is also returned for a null context.
     */
    public static int getMeetingsFeedbackActivated(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_MEETINGS_FEEDBACK_ACTIVATED, 0);
    }
    public static void setMeetingsFeedbackActivated(int activated, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_MEETINGS_FEEDBACK_ACTIVATED, activated);
        editor.apply();
    }

    /**
     * Per-event int value, 0 by default; stored as given without checks.
     */
    public static int getUse_datezone(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_USE_DATEZONE, 0);
    }
    public static void setUse_datezone(int value, Context context) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_USE_DATEZONE, value);
        editor.apply();
    }

    // The stored hub type is not read; always reports 0
    public static int getHubType(Context context) {
        getHubEvent(context);
        return 0;
    }
    public static void setHubType(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_HUB_TYPE, firstTime);
        editor.apply();
    }
    public static int getHubEvent(Context context) {
        return 0;
    }
    public static void setHubEvent(int firstTime, Context context) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_HUB_EVENT, firstTime);
        editor.apply();
    }

    /**
     * Global module code; empty when none is stored.
     */
    public static String getCurrModule(Context context) {
        return getSettings(context).getString(KEY_CURR_MODULE, "");
    }
    public static void setCurrModule(Context context, String code) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_CURR_MODULE, code);
        editor.apply();
    }

    /**
     * The key holds both ids even inside the per-event file: event 42 and user "7" give
     * "messages_last_id_493_42_7" in "HMPrefs42", one value per user.
     */
    private static String getKeyMessagesLastID(Context context){
        return "messages_last_id_493_" + getIdEvent(context) + "_" + getId(context);
    }

    /**
     * 0 when no message id is stored for this user and event.
     */
    public static int getMessagesLastID(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(getKeyMessagesLastID(context), 0);
    }
    public static void setMessagesLastID(Context context, int id) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(getKeyMessagesLastID(context), id);
        editor.apply();
    }

    /**
     * Global language code; an empty string when none is stored.
     */
    public static String getAppLang(Context context) {
        return getSettings(context).getString(KEY_APP_LANG, "");
    }
    public static void setAppLang(Context context, String code) {
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_APP_LANG, code);
        editor.apply();
    }

    /**
     * Per-event text; empty for a null context or when absent.
     */
    public static String getSMHelp(Context context) {
        if(context == null)
            return "";
        return getSettingsEvent(context).getString(KEY_SM_HELP, "");
    }
    public static void setSMHelp(Context context, String code) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_SM_HELP, code);
        editor.apply();
    }

    /**
     * Per-event text for the agenda button; empty by default.
     */
    public static String getAgendaButton(Context context) {
        if(context == null)
            return "";
        return getSettingsEvent(context).getString(KEY_AGENDA_BUTTON, "");
    }
    public static void setAgendaButton(Context context, String code) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_AGENDA_BUTTON, code);
        editor.apply();
    }

    /**
     * Per-event int value; 0 when absent or for a null context.
     */
    public static int getAttendeeStatusActive(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_ATTENDEE_STATUS_ACTIVE, 0);
    }
    public static void setAttendeeStatusActive(Context context, int value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ATTENDEE_STATUS_ACTIVE, value);
        editor.apply();
    }

    /**
     * Per-event int value; 0 by default.
     */
    public static int getHideAgendaHours(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_HIDE_AGENDA_HOURS, 0);
    }
    public static void setHideAgendaHours(Context context, int value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_HIDE_AGENDA_HOURS, value);
        editor.apply();
    }

    /**
     * UTC values are stored as plain strings without parsing; empty when absent.
     */
    public static String getEventUTC(Context context) {
        if(context == null)
            return "";
        return getSettingsEvent(context).getString(KEY_EVENT_UTC, "");
    }
    public static void setEventUTC(Context context, String utc) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_EVENT_UTC, utc);
        editor.apply();
    }

    public static String getServerUTC(Context context) {
        if(context == null)
            return "";
        return getSettingsEvent(context).getString(KEY_SERVER_UTC, "");
    }
    /**
     * Writes the same KEY_SERVER_UTC entry that getServerUTC reads, in the per-event file.
     */
    public static void setServetUTC(Context context, String utc) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_SERVER_UTC, utc);
        editor.apply();
    }

    /**
     * Per-event int flag; 0 when never stored.
     */
    public static int getUTCActivated(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_UTC_ACTIVATED, 0);
    }
    public static void setUTCActivated(Context context, int activated) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_UTC_ACTIVATED, activated);
        editor.apply();
    }

    /**
     * Node flags below are per event and default to false.
     */
    public static boolean getNodeChats(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_NODE_CHATS, false);
    }
    public static void setNodeChats(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NODE_CHATS, value);
        editor.apply();
    }

    public static boolean getNodeChannels(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_NODE_CHANNELS, false);
    }
    public static void setNodeChannels(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NODE_CHANNELS, value);
        editor.apply();
    }

    public static boolean getNodePolls(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_NODE_POLLS, false);
    }
    public static void setNodePolls(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NODE_POLLS, value);
        editor.apply();
    }

    public static boolean getNodeQA(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_NODE_QA, false);
    }
    public static void setNodeQA(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_NODE_QA, value);
        editor.apply();
    }

    /**
     * Per-event flag; false when absent or for a null context.
     */
    public static boolean getMultiVideo(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_MULTI_VIDEO, false);
    }
    public static void setMultiVideo(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_MULTI_VIDEO, value);
        editor.apply();
    }

    /**
     * Per-event flag; false by default.
     */
    public static boolean getMultiRol(Context context) {
        if(context == null)
            return false;
        return getSettingsEvent(context).getBoolean(KEY_MULTI_ROL, false);
    }

    public static void setMultiRol(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_MULTI_ROL, value);
        editor.apply();
    }

    /**
     * Defaults to true both for a null context and when never stored. Because it is per event, it
     * reads true again for each new event id until set there.
     */
    public static boolean getFirstTimeBMW(Context context) {
        if(context == null)
            return true;
        return getSettingsEvent(context).getBoolean(KEY_FIRST_TIME_BMW, true);
    }
    public static void setFirstTimeBMW(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_FIRST_TIME_BMW, value);
        editor.apply();
    }

    /**
     * Unlike most getters, returns true for a null context; the stored value is global and
     * defaults to false. getPermsMessages consults it to force message permission off.
     */
    public static boolean getImSandra(Context context) {
        if(context == null)
            return true;
        return getSettings(context).getBoolean(KEY_IM_SANDRA, false);
    }
    public static void setImSandra(Context context, boolean value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettings(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_IM_SANDRA, value);
        editor.apply();
    }

    /**
     * The key adds the user id to "admin": user "7" under event 42 reads "admin_7" from
     * "HMPrefs42", one value per user per event. Before any user id is stored, getId's default
     * makes this "admin_0".
     */
    public static int getAdmin(Context context) {
        if(context == null)
            return 0;
        return getSettingsEvent(context).getInt(KEY_ADMIN+"_"+ PreferencesNorralix.getId(context), 0);
    }
    /**
     * Writes under the same user-specific key that getAdmin reads, so the current user id must
     * already be set.
     */
    public static void setAdmin(Context context, int value) {
        if(context == null)
            return;
        SharedPreferences settings = getSettingsEvent(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ADMIN+"_"+ PreferencesNorralix.getId(context), value);
        editor.apply();
    }
}
