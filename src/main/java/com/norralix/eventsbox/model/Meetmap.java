/*
 * Holds one event's settings as sent by the server and turns them into app state. The JSON
 * constructor reads flat values and picks per-language texts from several lang/text arrays using
 * the device language. It also writes a number of values straight into PreferencesNorralix and the
 * menu database, so building a Meetmap has effects beyond the object itself. Nested lists (app
 * menu, languages, home modules) are kept as JSON strings and the map points as a delimited
 * string, and matching getters rebuild lists from them on each call. The two menu getters filter
 * the stored menu against attendee field values and networking preferences.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.GsonSingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields start with defaults, so an instance from the no-argument constructor has empty strings
 * and zero flags. The exceptions are dynamic_join and layout, which start at 1, and the date,
 * color, wifi, logo_color and logo_ball strings, which start as null.
 */
public class Meetmap {

    /**
     * No code in this class reads the table and column constants. Several differ from the JSON
     * keys the constructor reads, for example COLUMN_STANDS_PRO against the JSON key
     * product_stands_pro, so column names and JSON keys cannot be used in place of each other.
     */
    public static final String TABLE_NAME = "Meetmap";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";
    public static final String COLUMN_DESC = "description";
    public static final String COLUMN_EVENT_CODE = "event_code";
    public static final String COLUMN_WEB = "web";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_DATA_START = "data_start";
    public static final String COLUMN_DATA_END = "data_end";
    public static final String COLUMN_DATA_DISABLE = "data_disable";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_JOINED = "joined";
    public static final String COLUMN_TEXT_CLOSED = "text_closed";
    public static final String COLUMN_LOGO = "logo";
    public static final String COLUMN_BACKGROUND = "background";
    public static final String COLUMN_WIFI_NAME = "wifi_name";
    public static final String COLUMN_WIFI_PASS = "wifi_pass";
    public static final String COLUMN_LOGO_COLOR = "logo_color";
    public static final String COLUMN_LOGO_BALL = "logo_ball";
    public static final String COLUMN_LAYOUT = "layout";

    public static final String COLUMN_URL_TWITTER = "url_twitter";
    public static final String COLUMN_URL_INSTAGRAM = "url_intagram";
    public static final String COLUMN_URL_FACEBOOK = "url_facebook";
    public static final String COLUMN_URL_LINKEDIN = "url_linkedin";
    public static final String COLUMN_URL_PERISCOPE = "url_periscope";
    public static final String COLUMN_URL_YOUTUBE = "url_youtube";


    public static final String COLUMN_ACCESS_CODE = "access_code";
    public static final String COLUMN_CONTACT_TEXT = "contact_text";
    public static final String COLUMN_FORCE_UPDATE = "force_update_android";
    public static final String COLUMN_LOGIN_LINKEDIN = "login_linkedin";
    public static final String COLUMN_AUTOCOMPLETE_LINKEDIN = "autocomplete_linkedin";
    public static final String COLUMN_MEETINGS_FEEDBACK_ACTIVATED = "meetings_feedback_activated";
    public static final String COLUMN_TERMS_ACTIVATED = "terms_text_activated";
    public static final String COLUMN_TERMS_TEXT = "terms_text";

    public static final String COLUMN_STREAMING_PLATFORM = "streaming_platform";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_STREAMING_ACTIVATED = "streaming_activated";

    public static final String COLUMN_JOIN_MODE = "join_mode";
    public static final String COLUMN_MAP_POINTS = "map_points";
    public static final String COLUMN_DYNAMIC_JOIN = "dynamic_join";

    public static final String COLUMN_STANDS_PRO = "stantds_pro";
    public static final String COLUMN_CUSTOM_POLICY = "custom_policy";
    public static final String COLUMN_URL_POLICY = "url_policy";
    public static final String COLUMN_GDPR_TABLE_ACTIVATED = "gdpr_table_activated";
    public static final String COLUMN_GDPR_TABLE = "gdpr_table";

    public static final String COLUMN_UTC_NOTICE_TEXT = "utc_notice_text";
    public static final String COLUMN_UTC_NOTICE_ACTIVATED = "utc_notice_activated";

    public static final String COLUMN_MEETINGS_STAND_ACTIVATED = "meetings_stand_activated";


    public static final String COLUMN_LAYOUT_AGENDA = "layout_agenda";
    public static final String COLUMN_LAYOUT_AGENDA_APP = "layout_agenda_app";
    public static final String COLUMN_PAYMENT_TEST = "payment_test";
    public static final String COLUMN_MEETINGS_TECH = "meetings_tech";
    public static final String COLUMN_USE_DATEZONE = "use_datezone";
    public static final String COLUMN_MAIN_MENU = "main_menu";
    public static final String COLUMN_APP_MENU = "app_menu";
    public static final String COLUMN_EVENT_CODE_ID = "event_code_id";
    public static final String COLUMN_AGENDA_COLOR_TRACK = "agenda_color_track";
    public static final String COLUMN_SHOW_AGENDA_MONTH_TAB = "show_agenda_month_tab";
    public static final String COLUMN_LANGS = "langs";
    public static final String COLUMN_JOIN_TYPE = "join_type";
    public static final String COLUMN_ICONS_STYLE = "icons_style";
    public static final String COLUMN_LIMIT_AGENDA_SLOT = "limit_agenda_slot";

    public static final String COLUMN_ENABLE_APP_NO_LOGIN = "enable_app_no_login";
    public static final String COLUMN_ATTENDEE_STATUS_ACTIVE = "attendee_status_active";

    public static final String COLUMN_EXPLORE_MAP_HIDE = "explore_map_hide";


    public static final String COLUMN_FILTER_ATTENDEES_COND = "filter_attendees_cond";
    public static final String COLUMN_HOME_MODULES = "home_modules";
    public static final String COLUMN_ENABLE_COVERPAGE = "enable_coverpage";
    public static final String COLUMN_ENABLE_VIDEO_COVERPAGE = "enable_video_coverpage";
    public static final String COLUMN_SHOW_HOME_TITLE = "show_home_title";
    public static final String COLUMN_SHOW_HOME_DESC = "show_home_desc";
    public static final String COLUMN_SHOW_HOME_DATES = "show_home_dates";
    public static final String COLUMN_ENABLE_SHADING_LAYER = "enable_shading_layer";
    public static final String COLUMN_APP_LAYOUT = "app_layout";
    public static final String COLUMN_IMAGE_COVERPAGE = "image_coverpage";
    public static final String COLUMN_DESCRIPTION_COVERPAGE = "description_coverpage";
    public static final String COLUMN_HIDE_AGENDA_HOURS = "hide_agenda_hours";
    public static final String COLUMN_USE_BRANDING_ELEMENTS = "use_branding_elements";
    public static final String COLUMN_MARKETPLACE_DESCRIPTIVE = "marketplace_descriptive";

    public static final String COLUMN_SHOW_CONNECTION = "show_connection";
    public static final String COLUMN_UNIQUE_LOGIN = "unique_login";
    public static final String COLUMN_USE_NODE_CHAT ="use_node_chat";
    public static final String COLUMN_USE_NODE_STAGE_CHANNEL ="use_node_stage_channel";
    public static final String COLUMN_USE_NODE_STAGE_POLLS ="use_node_stage_polls";
    public static final String COLUMN_USE_NODE_STAGE_QA ="use_node_stage_qa";

    public static final String COLUMN_AGENDA_ALL_IN ="agenda_all_in";
    public static final String COLUMN_SESSION_OPEN_MEETINGS = "session_open_meetings";
    public static final String COLUMN_ENABLE_OPEN_MEETINGS = "enable_open_meetings";


    public static final String COLUMN_SHOW_MEETINGS_AGENDA = "show_meetings_agenda";
    public static final String COLUMN_ENABLE_BILL = "enable_bill";
    public static final String COLUMN_SHOW_HIDDEN_DATES = "hidden_dates";

    public static final String COLUMN_PERMS_AGENDA_RATING ="perms_agenda_rating";


    public static final String COLUMN_PERMS_ACCESS_CODE ="perms_access_code";

    private int id = 0;
    private int joined = 0;

    /**
     * admin, subtitle and eventCode are never assigned by the JSON constructor, so they keep these
     * defaults unless a setter is called.
     */
    private int admin = 0;
    private String title = "";
    private String subtitle = "";
    private String description = "";
    private String eventCode = "";
    private String web = "";
    private String location = "";
    private String city = "";
    private String address = "";

    /**
     * Both dates are kept as the unparsed server strings and stay null until set;
     * getDateStartLocal and getDateEndLocal pass them to ParseLocalTime as they are.
     */
    private String dataEnd;
    private String dateStart;
    private int dateDisabled;

    private String color;
    private int closed = 0;
    private String text_closed = "";
    private String logo = "";
    private String background = "";

    /**
     * dynamic_join and layout start at 1, unlike the other flags. The JSON constructor keeps
     * layout at 1 when the layout key is absent, because it passes the current field value as the
     * optInt default.
     */
    private int dynamic_join = 1;
    private int layout = 1;
    private int stands_pro = 0;

    private int terms_text_activated = 0;
    private String terms_text = "";

    private int custom_policy = 0;
    private String url_policy = "";
    private int gdpr_table_activated = 0;
    /**
     * Holds a JSON object as text: either the base gdpr_table or the table from the gdpr entry
     * that matches the device language.
     */
    private String gdpr_table = "";

    private String streaming_platform = "";
    private String streaming_content = "";
    private int streaming_activated = 0;



    /**
     * The JSON constructor sets join_mode to 1 only when access_type is 2. permsAccessCode, below,
     * is likewise set to 1 only when access_type is 1.
     */
    private int join_mode = 0;

    /**
     * Delimited text, not JSON. Each point is its name, address, lat and lng joined by l--l and
     * followed by @--@, as the constructor builds it and mapPointArrayList splits it again.
     */
    private String map_points = "";

    private String urlLinkedin = "";
    private String urlTwitter = "";
    private String urlInstagram = "";
    private String urlFacebook = "";
    private String urlPeriscope = "";
    private String urlYoutube = "";

    /**
     * permsAccessCode comes from access_type. accessCode, and contact_text below, are never
     * assigned by the JSON constructor.
     */
    private int permsAccessCode = 0;
    private String accessCode = "";

    private String contact_text = "";
    private String forceUpdate = "";

    private int login_linkedin = 0;
    private int autocomplete_linkedin = 0;

    private int meetings_stand_activated = 0;

    private int utc_notice_activated = 0;
    private String utc_notice_text = "";


    private String wifi_name;
    private String wifi_pass;

    private String logo_color;
    private String logo_ball;

    private int layout_agenda = 0;
    private int layout_agenda_app = 0;
    private int payment_test = 0;
    private int meetings_tech = 0;

    private int use_datezone = 0;
    private int main_menu = 0;
    private int meetings_feedback_activated = 0;
    /**
     * A JSON array of Menu objects written by setAppMenuArrayList. Both menu getters deserialize
     * it on every call, and an empty string yields an empty list.
     */
    private String app_menu = "";
    private String event_code_id = "";

    private int agenda_color_track = 0;
    private int show_agenda_month_tab = 0;

    /**
     * A JSON array of JoinOption written by setLangsArryList and read back by getLangsArrayList.
     */
    private String langs = "";

    private int join_type = 0;
    private int icons_style = 0;
    private int limit_agenda_slot = 0;

    private int enable_app_no_login = 0;
    private int enable_open_meetings = 0;
    private int session_open_meetings = 0;

    private int filter_attendees_cond = 0;
    private int marketplace_descriptive = 0;

    /**
     * A JSON array of HomeTV written by the constructor with Gson and read back by
     * getHomeModuleArrayList.
     */
    private String home_modules = "";
    private int enable_coverpage = 0;
    private int show_home_title = 0;
    private int show_home_desc = 0;
    private int show_home_dates = 0;
    private int enable_shading_layer = 0;
    private int app_layout = 0;
    private String image_coverpage = "";
    private String description_coverpage = "";
    private int hide_agenda_hours = 0;
    private int use_branding_elements = 0;
    private int show_meetings_agenda = 0;
    private int hidden_dates = 0;

    private int show_connection = 0;
    private int use_node_chat = 0;
    private int use_node_stage_channel = 0;
    private int use_node_stage_polls = 0;
    private int use_node_stage_qa = 0;
    private int enable_bill = 0;
    private int unique_login = 0;
    private int attendee_status_active = 0;
    private int explore_map_hide = 0;
    private int agenda_all_in = 0;

    private int permsAgendaRating = 0;

    /**
     * Leaves every field at its declared default and touches no preferences or database, unlike
     * the JSON constructor.
     */
    public Meetmap (){

    }

    /**
     * Keys read with getInt or getString are required: a missing one throws JSONException, and any
     * preference writes done before that point stay written. Keys read with an opt method fall
     * back to the given default. The context is needed for the PreferencesNorralix writes and for
     * the menu database.
     */
    public Meetmap (JSONObject jsonNorralix, Context context) throws JSONException {

        // Both values equal the field defaults, so an event built from JSON always starts with
        // joined 0 and dynamic_join 1, whatever the JSON holds.
        setDynamic_join(1);
        setJoined(0);

        // The presence of use_node_chat gates all four node flags. When it is present, the other
        // three are read with getInt and must exist too. When it is absent, the fields stay 0 and
        // the four preferences keep whatever they held before.
        if(jsonNorralix.has("use_node_chat")){

            setUse_node_chat(jsonNorralix.getInt("use_node_chat"));
            setUse_node_stage_channel(jsonNorralix.getInt("use_node_stage_channel"));
            setUse_node_stage_polls(jsonNorralix.getInt("use_node_stage_polls"));
            setUse_node_stage_qa(jsonNorralix.getInt("use_node_stage_qa"));

            // Each preference is true only when the flag equals exactly 1; any other number, such
            // as 2, stores false.
            PreferencesNorralix.setNodeChats(context, getUse_node_chat() == 1);
            PreferencesNorralix.setNodeChannels(context, getUse_node_stage_channel() == 1);
            PreferencesNorralix.setNodePolls(context, getUse_node_stage_polls() == 1);
            PreferencesNorralix.setNodeQA(context, getUse_node_stage_qa() == 1);
        }

        // Both keys are required, and each is stored as a boolean that is true only for the value
        // 1.
        PreferencesNorralix.setMultiRol(context, jsonNorralix.getInt("use_multirol") == 1);
        PreferencesNorralix.setMultiVideo(context, jsonNorralix.getInt("use_multivideo") == 1);


        // The event's utc value is required and is stored unchanged as a string.
        PreferencesNorralix.setEventUTC(context, jsonNorralix.getString("utc"));

        //Servidor
        Date fechaServidor = new Date();
        // Stores the current Europe/Madrid zone offset formatted with "XXX" (±HH:MM). It is computed at
        // the current instant, so it follows daylight saving rather than a fixed offset.
        SimpleDateFormat formateadorServidor = new SimpleDateFormat("XXX");
        formateadorServidor.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        // The offset is computed again each time a Meetmap is built from JSON. For example, it
        // gives +02:00 at a summer instant and +01:00 at a winter one.
        PreferencesNorralix.setServetUTC(context, formateadorServidor.format(fechaServidor));


        // id, title and icons_style are required. The title may later be replaced by a localized
        // event_name from contents.
        setId(jsonNorralix.getInt("id"));
        setTitle(jsonNorralix.getString("title"));
        setIcons_style(jsonNorralix.getInt("icons_style"));

        // When the key is absent, use_datezone defaults to 1 here, while the field default is 0.
        // So events built from JSON and events from the empty constructor differ on this flag.
        setUse_datezone(jsonNorralix.optInt("use_datezone", 1));
        setMain_menu(jsonNorralix.optInt("main_menu", 0));
        setMeetings_feedback_activated(jsonNorralix.optInt("meetings_feedback_activated", 0));
        setAgenda_color_track(jsonNorralix.optInt("agenda_color_track",0));
        setShow_agenda_month_tab(jsonNorralix.optInt("show_agenda_month_tab",0));

        setJoin_type(jsonNorralix.optInt("join_type",0));
        setLimit_agenda_slot(jsonNorralix.optInt("limit_agenda_slot",0));
        setEnable_app_no_login(jsonNorralix.optInt("enable_app_no_login",0));
        setEnable_open_meetings(jsonNorralix.optInt("enable_open_meetings",0));
        setSession_open_meetings(jsonNorralix.optInt("session_open_meetings",0));
        setFilter_attendees_cond(jsonNorralix.optInt("filter_attendees_cond",0));
        setMarketplace_descriptive(jsonNorralix.optInt("marketplace_descriptive", 0));
        setAttendee_status_active(jsonNorralix.optInt("attendee_status_active", 0));

        setShow_meetings_agenda(jsonNorralix.optInt("show_meetings_agenda", 0));
        setHidden_dates(jsonNorralix.optInt("hidden_dates", 0));

        setEnable_coverpage(jsonNorralix.optInt("enable_coverpage", 0));
        setEnable_video_coverpage(jsonNorralix.optInt("enable_video_coverpage", 0));
        setShow_home_title(jsonNorralix.optInt("show_home_title", 0));
        setShow_home_desc(jsonNorralix.optInt("show_home_desc", 0));
        setShow_home_dates(jsonNorralix.optInt("show_home_dates", 0));
        setEnable_shading_layer(jsonNorralix.optInt("enable_shading_layer", 0));
        setApp_layout(jsonNorralix.optInt("app_layout", 0));
        // These values are only a first pass: description_coverpage may be replaced further down
        // by the localized contents entry.
        setImage_coverpage(jsonNorralix.optString("image_coverpage",""));
        setDescription_coverpage(jsonNorralix.optString("description_coverpage",""));

        setUnique_login(jsonNorralix.optInt("unique_login", 0));
        setShow_connection(jsonNorralix.optInt("show_connection", 0));
        setUse_branding_elements(jsonNorralix.optInt("use_branding_elements", 0));
        setHide_agenda_hours(jsonNorralix.optInt("hide_agenda_hours", 0));

        // This streaming_content is the fallback; a non-empty localized contents.streaming_content
        // overrides it below.
        setStreaming_platform(jsonNorralix.optString("streaming_platform",""));
        setStreaming_content(jsonNorralix.optString("streaming_content",""));
        setStreaming_activated(jsonNorralix.optInt("streaming_activated", 0));









        // description is required even when descriptions is present, because it is the text kept
        // when no entry matches the device language.
        String description = jsonNorralix.getString("description");

        if(jsonNorralix.has("descriptions")) {

            JSONArray descripciones = jsonNorralix.getJSONArray("descriptions");

            for (int i = 0; i < descripciones.length(); i++) {

                JSONObject description_lang = descripciones.getJSONObject(i);

                String lang = description_lang.getString("lang");
                String text = description_lang.getString("text");

                // Unlike the contents loops, this one has no i == 0 fallback. Only an exact
                // language match replaces the top-level text, and if several entries match, the
                // last one wins. Example: on an en device, entries es then en give the en text; on
                // a fr device the top-level description stays.
                if (lang.equals(Locale.getDefault().getLanguage())) {
                    description = text;
                }

            }
        }


        setDescription(description);


        // Both preferences are cleared first. Otherwise a value stored by an earlier construction
        // would remain when this event lacks the matching contents entries.
        PreferencesNorralix.setSMHelp(context, "");
        PreferencesNorralix.setAgendaButton(context, "");


        if(jsonNorralix.has("contents")){



            // optJSONObject returns null when contents is not an object, which is why each block
            // below checks contentObject for null again.
            JSONObject contentObject = jsonNorralix.optJSONObject("contents");

            if(contentObject != null && contentObject.has("description_coverpage")){

                JSONArray descripciones = contentObject.getJSONArray("description_coverpage");
                String descriptionCoverpage = "";

                for (int i = 0; i < descripciones.length(); i++) {

                    JSONObject description_lang = descripciones.getJSONObject(i);

                    String text = description_lang.getString("text");
                    String lang = description_lang.getString("lang");

                    // The i == 0 branch makes the first entry the default, and any later entry
                    // whose lang equals the device language replaces it; with several matches the
                    // last one wins. Example: entries [es:A, en:B] give B on an en device and A on
                    // a fr device. An empty array leaves the text empty, and that empty text still
                    // overwrites description_coverpage.
                    if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                        descriptionCoverpage = text;
                    }

                }

                setDescription_coverpage(descriptionCoverpage);

            }

            if(contentObject != null && contentObject.has("m_help")){

                JSONArray helpsArray = contentObject.getJSONArray("m_help");
                String help_sm = "";

                for (int i = 0; i < helpsArray.length(); i++) {

                    JSONObject description_lang = helpsArray.getJSONObject(i);

                    String text = description_lang.getString("text");
                    String lang = description_lang.getString("lang");

                    // Same rule of first entry, then language match. The chosen text goes to
                    // preferences, not to a field, and replaces the empty value stored above.
                    if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                        help_sm = text;
                    }

                }

                PreferencesNorralix.setSMHelp(context, help_sm);

            }

            if(contentObject != null && contentObject.has("btn_agenda_streaming")){

                JSONArray btn_agenda_streaming_array = contentObject.getJSONArray("btn_agenda_streaming");
                String btn_agenda_streaming = "";

                for (int i = 0; i < btn_agenda_streaming_array.length(); i++) {

                    JSONObject description_lang = btn_agenda_streaming_array.getJSONObject(i);

                    String text = description_lang.getString("text");
                    String lang = description_lang.getString("lang");

                    // Same rule again; the result replaces the cleared agenda button text in
                    // preferences.
                    if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                        btn_agenda_streaming = text;
                    }

                }

                PreferencesNorralix.setAgendaButton(context, btn_agenda_streaming);

            }

            if(contentObject != null && contentObject.has("streaming_content")){

                JSONArray streaming_content_array = contentObject.getJSONArray("streaming_content");
                String streaming_content = "";

                for (int i = 0; i < streaming_content_array.length(); i++) {

                    JSONObject description_lang = streaming_content_array.getJSONObject(i);

                    // Entries missing text or lang are skipped instead of throwing. If entry 0 is
                    // skipped, the fallback is lost: later entries are then taken only on a
                    // language match, not simply because they come next.
                    if(description_lang.has("text") && description_lang.has("lang")) {
                        String text = description_lang.getString("text");
                        String lang = description_lang.getString("lang");

                        if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                            streaming_content = text;
                        }

                    }

                }

                // Only a non-empty result overrides, so the top-level streaming_content set
                // earlier survives when every entry is skipped or blank.
                if(!streaming_content.isEmpty()){
                    setStreaming_content(streaming_content);
                }

            }


            if(contentObject != null && contentObject.has("event_name")){

                JSONArray read_object = contentObject.getJSONArray("event_name");
                String text = "";

                for (int i = 0; i < read_object.length(); i++) {

                    JSONObject description_lang = read_object.getJSONObject(i);

                    if(description_lang.has("text") && description_lang.has("lang")) {
                        String value_text = description_lang.getString("text");
                        String lang = description_lang.getString("lang");

                        // Same rule as for streaming_content; a non-empty result replaces the
                        // title read from the top-level title key.
                        if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                            text = value_text;
                        }

                    }

                }

                if(!text.isEmpty()){
                    setTitle(text);
                }

            }

            if(contentObject != null && contentObject.has("event_city")){

                JSONArray read_object = contentObject.getJSONArray("event_city");
                String text = "";

                for (int i = 0; i < read_object.length(); i++) {

                    JSONObject description_lang = read_object.getJSONObject(i);

                    if(description_lang.has("text") && description_lang.has("lang")) {
                        String value_text = description_lang.getString("text");
                        String lang = description_lang.getString("lang");

                        if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                            text = value_text;
                        }

                    }

                }

                // The localized city is set here. The later top-level city step keeps it, because
                // the city is then non-empty.
                if(!text.isEmpty()){
                    setCity(text);
                }

            }

        }


        // closed is required. text_closed below is optional, and each of its entries tolerates a
        // missing lang or text.
        setClosed(jsonNorralix.getInt("closed"));

        String textClosed= "";

        if(jsonNorralix.has("text_closed")) {

            JSONArray descripciones = jsonNorralix.getJSONArray("text_closed");

            for (int i = 0; i < descripciones.length(); i++) {

                JSONObject description_lang = descripciones.getJSONObject(i);

                String lang = description_lang.optString("lang", "");
                String text = description_lang.optString("text", "");

                // optString gives an empty string for a missing lang or text, so an entry without
                // text can still be chosen and leave textClosed empty.
                if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                    textClosed = text;
                }

            }
        }

        // These nine keys are required and are read into locals first. They reach the fields only
        // after the required ints below have been read without error.
        String web = jsonNorralix.getString("web");
        String city = jsonNorralix.getString("city");
        String color = jsonNorralix.getString("color");
        String dateStart = jsonNorralix.getString("date_start");
        String dateEnd = jsonNorralix.getString("date_end");
        String logo = jsonNorralix.getString("logo");
        String logo_color = jsonNorralix.getString("logo_color");
        String logo_ball = jsonNorralix.getString("logo_ball");
        String background = jsonNorralix.getString("background");

        // agenda_all_in is read only when present; otherwise the field keeps 0.
        if(jsonNorralix.has("agenda_all_in")){
            setAgenda_all_in(jsonNorralix.getInt("agenda_all_in"));
        }

        setUtc_notice_text(jsonNorralix.getString("utc_notice_text"));
        setUtc_notice_activated(jsonNorralix.getInt("utc_notice_activated"));
        setStands_pro(jsonNorralix.getInt("product_stands_pro"));
        setMeetings_stand_activated(jsonNorralix.getInt("meetings_stand_activated"));
        setLayout_agenda(jsonNorralix.getInt("layout_agenda"));
        // layout_agenda_app is optional here, while layout_agenda just above is required.
        setLayout_agenda_app(jsonNorralix.optInt("layout_agenda_app", 0));
        setPayment_test(jsonNorralix.getInt("payment_test"));
        setMeetings_tech(jsonNorralix.getInt("meetings_tech"));
        setEnable_bill(jsonNorralix.getInt("enable_bill"));

        setLocation(jsonNorralix.optString("location", ""));
        setAddress(jsonNorralix.optString("address", ""));

        setWeb(web);
        // Keeps the localized event_city when one was found, and otherwise falls back to the
        // top-level city read above. The check depends on the city field starting as an empty
        // string.
        setCity(getCity().isEmpty() ? city : getCity());
        setColor(color);
        setDateStart(dateStart);
        setDataEnd(dateEnd);
        setText_closed(textClosed);
        setLogo(logo);
        setLogo_color(logo_color);
        setBackground(background);
        setLogo_ball(logo_ball);
        // Passing layout as the default keeps the current field value, 1 from the initializer,
        // when the key is absent.
        setLayout(jsonNorralix.optInt("layout", layout));

        // Both values are reset to 0 and then at most one is raised. access_type 1 sets
        // permsAccessCode to 1, 2 sets join_mode to 1, and any other number leaves both at 0.
        // Without access_type, neither field is touched.
        if(jsonNorralix.has("access_type")){
            setJoin_mode(0);
            setPermsAccessCode(0);



            int access_type = jsonNorralix.getInt("access_type");

            if(access_type == 1){
                setPermsAccessCode(1);
            }
            if(access_type == 2){
                setJoin_mode(1);
            }

        }

        setPermsAgendaRating(jsonNorralix.optInt("perms_agenda_rating", 0));

        // All social URLs here are required except Periscope, which this constructor never sets,
        // so it stays at its empty default.
        setUrlTwitter(jsonNorralix.getString("url_twitter"));
        setUrlInstagram(jsonNorralix.getString("url_instagram"));
        setUrlFacebook(jsonNorralix.getString("url_facebook"));
        setUrlLinkedin(jsonNorralix.getString("url_linkedin"));
        setUrlYoutube(jsonNorralix.getString("url_youtube"));
        setForceUpdate(jsonNorralix.getString("force_update_android"));

        setWifi_name(jsonNorralix.getString("wifi_name"));
        setWifi_pass(jsonNorralix.getString("wifi_pass"));

        setLogin_linkedin(jsonNorralix.getInt("login_linkedin"));
        setAutocomplete_linkedin(jsonNorralix.getInt("autocomplete_linkedin"));

        setTerms_text_activated(jsonNorralix.getInt("terms_text_activated"));
        setTerms_text(jsonNorralix.getString("terms_text"));

        setCustom_policy(jsonNorralix.getInt("custom_policy"));
        setUrl_policy(jsonNorralix.getString("url_policy"));

        setGdpr_table_activated(jsonNorralix.getInt("gdpr_table_activated"));
        // The gdpr table is stored only when gdpr_table_activated is exactly 1 and gdpr_table is a
        // JSON object; otherwise gdpr_table keeps its empty default.
        if(getGdpr_table_activated() == 1){

            JSONObject gdpr_table_data = jsonNorralix.optJSONObject("gdpr_table");

            if(gdpr_table_data != null){

                setGdpr_table(gdpr_table_data.toString());

                // Each gdpr entry must have a lang and a table. Only an exact language match
                // replaces the base table, with no first-entry fallback, and the last match wins.
                if(jsonNorralix.has("gdpr")){
                    JSONArray descripciones = jsonNorralix.getJSONArray("gdpr");

                    for (int i = 0; i < descripciones.length(); i++) {

                        JSONObject description_lang = descripciones.getJSONObject(i);

                        String lang = description_lang.getString("lang");
                        JSONObject table = description_lang.getJSONObject("table");

                        if (lang.equals(Locale.getDefault().getLanguage())) {
                            setGdpr_table(table.toString());
                        }

                    }
                }

            }

        }




        // map_points is flattened into one delimited string, with points added in array order.
        // Example: a point named A at address B with cords {"lat":"40.4","lng":"-3.7"} becomes
        // Al--lBl--l40.4l--l-3.7@--@.
        if(jsonNorralix.has("map_points")){

            JSONArray points = jsonNorralix.getJSONArray("map_points");

            String list = "";

            for(int j = 0; j < points.length(); j++){

                JSONObject object = points.getJSONObject(j);

                String nameObject = object.getString("name");
                String addressObject = object.getString("address");

                if(object.has("content")){

                    JSONArray contentEvents = object.getJSONArray("content");

                    String nameTranslate = "";
                    String addressTranslate = "";

                    for (int i = 0; i < contentEvents.length(); i++) {

                        JSONObject description_lang = contentEvents.getJSONObject(i);

                        String lang = description_lang.getString("lang");

                        // The first entry is the default and a language match replaces it. Name
                        // and address are always taken together from the same entry.
                        if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                            nameTranslate = description_lang.getString("name");
                            addressTranslate = description_lang.getString("address");
                        }

                    }

                    // The translation is used only if both name and address are non-empty.
                    // Otherwise the untranslated pair stays, so name and address always come from
                    // the same source.
                    if(!nameTranslate.equals("") && !addressTranslate.equals("")) {
                        nameObject = nameTranslate;
                        addressObject = addressTranslate;
                    }

                }

                // cords is read as a string and parsed as its own JSON object. A value that is not
                // valid JSON text throws JSONException and aborts the constructor.
                String cords = object.getString("cords");

                JSONObject cordObject = new JSONObject(cords);
                String lat = cordObject.getString("lat");
                String lng = cordObject.getString("lng");


                // A separator follows each point, so a non-empty result ends with @--@. An empty
                // map_points array yields an empty string.
                String point = nameObject + "l--l" + addressObject + "l--l" + lat + "l--l" + lng + "@--@";

                list = list + point;


            }

            setMap_points(list);

        }



        //Obtenemos los modulos de home
        if(jsonNorralix.has("home_modules")){

            // Each module is built by the HomeTV JSON constructor, and the whole list is stored as
            // JSON text.
            Gson gson = new Gson();
            ArrayList<HomeTV> list = new ArrayList<>();

            JSONArray homeModulesArray = jsonNorralix.getJSONArray("home_modules");
            for (int i = 0; i < homeModulesArray.length() ; i++) {

                JSONObject jsonObject = homeModulesArray.getJSONObject(i);

                HomeTV homeTV = new HomeTV(jsonObject);
                list.add(homeTV);

            }

            setHome_modules(gson.toJson(list));

        }


        if(jsonNorralix.has("langs")){

            //Obtenemos idiomas del evento

            ArrayList<JoinOption> list = new ArrayList<JoinOption>();

            JSONArray langsArray = jsonNorralix.getJSONArray("langs");
            for (int i = 0; i < langsArray.length() ; i++) {

                JSONObject jsonObject = langsArray.getJSONObject(i);

                JoinOption att = new JoinOption();

                // Language options are numbered from 3 by array position: the first lang gets id
                // 3, the second 4, and so on. A missing lang key gives an empty value instead of
                // throwing.
                int nuevoId = i + 3;
                att.setId(nuevoId);
                att.setValue(jsonObject.optString("lang", ""));

                list.add(att);

            }

            setLangsArryList(list);

        }

        //Obtenemos el menu de la app
        if(jsonNorralix.has("app_menu")){

            ArrayList<Menu> list = new ArrayList<>();

            // The menu DAO's delete runs before any insert. Each accepted item is then inserted as
            // the array is walked, so the database rows and the app_menu list follow the same
            // order.
            EventDatabase db = EventDatabase.getInstance(context);
            MenuDAOImplem menuDAO = new DAOFactory().createMenuDAOImplem();
            menuDAO.delete(db, context);

            JSONArray appMenuArray = jsonNorralix.getJSONArray("app_menu");
            for (int i = 0; i < appMenuArray.length() ; i++) {

                JSONObject jsonObject = appMenuArray.getJSONObject(i);

                // The position i and this partly built Meetmap go to the Menu constructor. Fields
                // set above are already in place, but app_menu itself keeps its previous value
                // until setAppMenuArrayList runs after the loop.
                Menu menu = new Menu(jsonObject, this, i, context);

                //Si tiene la notificacion y no estamos logados la quitamos
                if(menu.getContent().equals("notifications") && PreferencesNorralix.getToken(context).equals("")){

                } else {

                    // An item gets here only if it is not a notifications entry met while the
                    // stored token is empty. An id_nav of 0 also drops it, so only items with a
                    // nonzero id_nav are inserted and listed.
                    if(menu.getId_nav() != 0 ) {

                        menuDAO.insert(menu, db, context);
                        list.add(menu);

                    }

                }

            }

            // An empty array, or one where every item is dropped, stores an empty JSON array.
            setAppMenuArrayList(list);

        }

        // qr_text is optional; an absent key stores an empty string.
        PreferencesNorralix.setQRText(context, jsonNorralix.optString("qr_text", ""));

        // The app color is written to two separate PreferencesNorralix classes. Each one keeps its
        // own copy.
        PreferencesNorralix.setAppColor(color , context);
        pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color , context);
        // The logo preference receives logo_color, not logo.
        PreferencesNorralix.setAppLogo(context, logo_color);

    }

    public String getApp_menu() {
        return app_menu;
    }

    /**
     * Returns the stored menu filtered against the given attendee fields of any type.
     * getAppMenuArrayList, by contrast, reads DynamicFieldsSingleton and uses only type 2 fields.
     * A new list is built on each call, and an empty app_menu gives an empty list because Gson
     * returns null for empty input.
     */
    public ArrayList<Menu> getCustomUserAppMenuArrayList(ArrayList<Join> attFields, Context context){

        ArrayList<Menu> menuFinal = new ArrayList<>();

        Gson gson = GsonSingleton.getInstance();
        ArrayList<Menu> list = gson.fromJson(getApp_menu(), new TypeToken<ArrayList<Menu>>(){}.getType());

        if(list == null) {
            return new ArrayList<>();
        }

        ArrayList<String> joinFields = new ArrayList<>();

        // Only non-empty values are collected, so an empty answer can never match a filter.
        for (Join attField : attFields) {

            if(!attField.getValue().equals("")){

                joinFields.add(attField.getValue());

            }

        }

        for(Menu item : list){

            // An item with filters is kept only if at least one comma-separated value exactly
            // equals a collected field value. Example: filters "vip,press" with field values
            // [press] keep the item. Filters "vip, press" split into "vip" and " press", and the
            // leading space prevents the match.
            if(!item.getFilters().equals("")){

                String[] filtros = item.getFilters().split(",");

                boolean coincidencia = false;

                for(String value : filtros){

                    if(joinFields.contains(value)){
                        coincidencia = true;
                        break;
                    }

                }

                if(!coincidencia){
                    //Si no hay coincidencia en los filtros
                    continue;
                }

            }

            // When getNetworkingModule returns false and getNetworkingActivated equals 2, the five
            // networking screens are dropped: messages, board, meetings, meeting slots and
            // one-to-one. Any other combination keeps them.
            if(!(PreferencesNorralix.getNetworkingModule(context)) && (PreferencesNorralix.getNetworkingActivated(context) ==  2)){

                if(item.getId_nav() == R.id.nav_messages || item.getId_nav() == R.id.nav_board || item.getId_nav() == R.id.nav_meetings
                        || item.getId_nav() == R.id.nav_meetings_slots || item.getId_nav() == R.id.nav_1to1){
                    continue;
                }

            }

            menuFinal.add(item);

        }

        return menuFinal;

    }

    /**
     * Filters the same way as getCustomUserAppMenuArrayList, but takes the field values from
     * DynamicFieldsSingleton for this context.
     */
    public ArrayList<Menu> getAppMenuArrayList(Context context){

        ArrayList<Menu> menuFinal = new ArrayList<>();

        Gson gson = GsonSingleton.getInstance();
        ArrayList<Menu> list = gson.fromJson(getApp_menu(), new TypeToken<ArrayList<Menu>>(){}.getType());

        if(list == null) {
            return new ArrayList<>();
        }

        ArrayList<String> joinFields = new ArrayList<>();

        // Only type 2 fields with a non-empty value are collected. Fields of other types are
        // ignored here, even if their value would match a filter.
        for (Join attField : DynamicFieldsSingleton.getInstance(context)) {

            if(attField.getType() == 2){

                if(!attField.getValue().equals("")){

                    joinFields.add(attField.getValue());

                }

            }

        }

        for(Menu item : list){

            // Same exact-match rule: an item with filters survives only if some comma-separated
            // value equals a collected value.
            if(!item.getFilters().equals("")){

                String[] filtros = item.getFilters().split(",");

                boolean coincidencia = false;

                for(String value : filtros){

                    if(joinFields.contains(value)){
                        coincidencia = true;
                        break;
                    }

                }

                if(!coincidencia){
                    //Si no hay coincidencia en los filtros
                    continue;
                }

            }

            // Same networking rule as in the other menu getter. The two copies are separate, so
            // changing one does not change the other.
            if(!(PreferencesNorralix.getNetworkingModule(context)) && (PreferencesNorralix.getNetworkingActivated(context) ==  2)){

                if(item.getId_nav() == R.id.nav_messages || item.getId_nav() == R.id.nav_board || item.getId_nav() == R.id.nav_meetings
                        || item.getId_nav() == R.id.nav_meetings_slots || item.getId_nav() == R.id.nav_1to1){
                    continue;
                }

            }

            menuFinal.add(item);

        }

        return menuFinal;
    }

    /**
     * Stores the raw JSON as given. The menu getters expect a JSON array of Menu, return an empty
     * list for an empty string, and make Gson throw on malformed text.
     */
    public void setApp_menu(String app_menu) {
        this.app_menu = app_menu;
    }

    /**
     * Overwrites any previous app_menu with the Gson form of the list; an empty list stores an
     * empty JSON array.
     */
    public void setAppMenuArrayList(ArrayList<Menu> list){

        Gson gson = new Gson();

        this.app_menu = gson.toJson(list);

    }

    public int getUse_datezone() {
        return use_datezone;
    }

    public void setUse_datezone(int use_datezone) {
        this.use_datezone = use_datezone;
    }

    public int getMain_menu() {
        return main_menu;
    }

    public void setMain_menu(int main_menu) {
        this.main_menu = main_menu;
    }

    public int getMeetings_feedback_activated() {
        return meetings_feedback_activated;
    }

    public void setMeetings_feedback_activated(int meetings_feedback_activated) {
        this.meetings_feedback_activated = meetings_feedback_activated;
    }

    public String getEvent_code_id() {
        return event_code_id;
    }

    public void setEvent_code_id(String event_code_id) {
        this.event_code_id = event_code_id;
    }

    public int getAgenda_color_track() {
        return agenda_color_track;
    }

    public void setAgenda_color_track(int agenda_color_track) {
        this.agenda_color_track = agenda_color_track;
    }

    public int getShow_agenda_month_tab() {
        return show_agenda_month_tab;
    }

    public void setShow_agenda_month_tab(int show_agenda_month_tab) {
        this.show_agenda_month_tab = show_agenda_month_tab;
    }

    public String getLangs() {
        return langs;
    }

    /**
     * Rebuilds the list from langs on each call, and an empty langs string gives an empty list.
     * Each call returns a fresh list, so changing it does not change langs.
     */
    public ArrayList<JoinOption> getLangsArrayList(){

        Gson gson = GsonSingleton.getInstance();
        ArrayList<JoinOption> list = gson.fromJson(getLangs(), new TypeToken<ArrayList<JoinOption>>(){}.getType());

        if(list == null) {

            return new ArrayList<>();

        } else {

            return list;

        }

    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    /**
     * Replaces langs with the JSON form of the list; ids are stored as they are, including the
     * ones from 3 upward that the constructor assigns.
     */
    public void setLangsArryList(ArrayList<JoinOption> list){

        Gson gson = new Gson();

        this.langs = gson.toJson(list);

    }

    public int getJoin_type() {
        return join_type;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public int getIcons_style() {
        return icons_style;
    }

    public void setIcons_style(int icons_style) {
        this.icons_style = icons_style;
    }

    public int getLimit_agenda_slot() {
        return limit_agenda_slot;
    }

    public void setLimit_agenda_slot(int limit_agenda_slot) {
        this.limit_agenda_slot = limit_agenda_slot;
    }

    public int getEnable_app_no_login() {
        return enable_app_no_login;
    }

    public void setEnable_app_no_login(int enable_app_no_login) {
        this.enable_app_no_login = enable_app_no_login;
    }

    public int getEnable_open_meetings() {
        return enable_open_meetings;
    }

    public void setEnable_open_meetings(int enable_open_meetings) {
        this.enable_open_meetings = enable_open_meetings;
    }

    public int getSession_open_meetings() {
        return session_open_meetings;
    }

    public void setSession_open_meetings(int session_open_meetings) {
        this.session_open_meetings = session_open_meetings;
    }

    public int getMarketplace_descriptive() {
        return marketplace_descriptive;
    }

    public void setMarketplace_descriptive(int marketplace_descriptive) {
        this.marketplace_descriptive = marketplace_descriptive;
    }

    public int getFilter_attendees_cond() {
        return filter_attendees_cond;
    }

    public void setFilter_attendees_cond(int filter_attendees_cond) {
        this.filter_attendees_cond = filter_attendees_cond;
    }

    /**
     * Same pattern for home modules: a fresh list on each call, and an empty list when
     * home_modules is empty.
     */
    public ArrayList<HomeTV> getHomeModuleArrayList(){

        Gson gson = GsonSingleton.getInstance();
        ArrayList<HomeTV> list = gson.fromJson(getHome_modules(), new TypeToken<ArrayList<HomeTV>>(){}.getType());

        if(list == null) {

            return new ArrayList<>();

        } else {

            return list;

        }

    }

    public String getHome_modules() {
        return home_modules;
    }

    public void setHome_modules(String home_modules) {
        this.home_modules = home_modules;
    }

    public int getEnable_coverpage() {
        return enable_coverpage;
    }

    public void setEnable_coverpage(int enable_coverpage) {
        this.enable_coverpage = enable_coverpage;
    }

    public int getEnable_video_coverpage() {
        return enable_video_coverpage;
    }

    public void setEnable_video_coverpage(int enable_video_coverpage) {
        this.enable_video_coverpage = enable_video_coverpage;
    }

    /**
     * Declared after its accessors. Like the other flags it starts at 0, and the JSON constructor
     * sets it from enable_video_coverpage with a default of 0.
     */
    private int enable_video_coverpage = 0;

    public int getShow_home_title() {
        return show_home_title;
    }

    public void setShow_home_title(int show_home_title) {
        this.show_home_title = show_home_title;
    }

    public int getShow_home_desc() {
        return show_home_desc;
    }

    public void setShow_home_desc(int show_home_desc) {
        this.show_home_desc = show_home_desc;
    }

    public int getShow_home_dates() {
        return show_home_dates;
    }

    public void setShow_home_dates(int show_home_dates) {
        this.show_home_dates = show_home_dates;
    }

    public int getEnable_shading_layer() {
        return enable_shading_layer;
    }

    public void setEnable_shading_layer(int enable_shading_layer) {
        this.enable_shading_layer = enable_shading_layer;
    }

    public int getApp_layout() {
        return app_layout;
    }

    public void setApp_layout(int app_layout) {
        this.app_layout = app_layout;
    }

    public String getImage_coverpage() {
        return image_coverpage;
    }

    public void setImage_coverpage(String image_coverpage) {
        this.image_coverpage = image_coverpage;
    }

    public String getDescription_coverpage() {
        return description_coverpage;
    }

    public void setDescription_coverpage(String description_coverpage) {
        this.description_coverpage = description_coverpage;
    }

    public int getHide_agenda_hours() {
        return hide_agenda_hours;
    }

    public void setHide_agenda_hours(int hide_agenda_hours) {
        this.hide_agenda_hours = hide_agenda_hours;
    }

    public int getUse_branding_elements() {
        return use_branding_elements;
    }

    public void setUse_branding_elements(int use_branding_elements) {
        this.use_branding_elements = use_branding_elements;
    }

    public int getHidden_dates() {
        return hidden_dates;
    }

    public void setHidden_dates(int hidden_dates) {
        this.hidden_dates = hidden_dates;
    }

    public int getShow_meetings_agenda() {
        return show_meetings_agenda;
    }

    public void setShow_meetings_agenda(int show_meetings_agenda) {
        this.show_meetings_agenda = show_meetings_agenda;
    }

    public int getEnable_bill() {
        return enable_bill;
    }

    public void setEnable_bill(int enable_bill) {
        this.enable_bill = enable_bill;
    }

    public int getMeetings_tech() {
        return meetings_tech;
    }

    public void setMeetings_tech(int meetings_tech) {
        this.meetings_tech = meetings_tech;
    }

    public int getPayment_test() {
        return payment_test;
    }

    public void setPayment_test(int payment_test) {
        this.payment_test = payment_test;
    }

    public int getLayout_agenda() {
        return layout_agenda;
    }

    public void setLayout_agenda(int layout_agenda) {
        this.layout_agenda = layout_agenda;
    }

    public int getLayout_agenda_app() {
        return layout_agenda_app;
    }

    public void setLayout_agenda_app(int layout_agenda_app) {
        this.layout_agenda_app = layout_agenda_app;
    }

    public int getShow_connection() {
        return show_connection;
    }

    public void setShow_connection(int show_connection) {
        this.show_connection = show_connection;
    }

    public int getUnique_login() {
        return unique_login;
    }

    public void setUnique_login(int unique_login) {
        this.unique_login = unique_login;
    }

    public int getUse_node_chat() {
        return use_node_chat;
    }

    public void setUse_node_chat(int use_node_chat) {
        this.use_node_chat = use_node_chat;
    }

    public int getUse_node_stage_channel() {
        return use_node_stage_channel;
    }

    public void setUse_node_stage_channel(int use_node_stage_channel) {
        this.use_node_stage_channel = use_node_stage_channel;
    }

    public int getUse_node_stage_polls() {
        return use_node_stage_polls;
    }

    public void setUse_node_stage_polls(int use_node_stage_polls) {
        this.use_node_stage_polls = use_node_stage_polls;
    }

    public int getUse_node_stage_qa() {
        return use_node_stage_qa;
    }

    public void setUse_node_stage_qa(int use_node_stage_qa) {
        this.use_node_stage_qa = use_node_stage_qa;
    }

    public int getJoin_mode() {
        return join_mode;
    }

    public void setJoin_mode(int join_mode) {
        this.join_mode = join_mode;
    }

    public int getAttendee_status_active() {
        return attendee_status_active;
    }

    public void setAttendee_status_active(int attendee_status_active) {
        this.attendee_status_active = attendee_status_active;
    }

    public int getAgenda_all_in() {
        return agenda_all_in;
    }

    public void setAgenda_all_in(int agenda_all_in) {
        this.agenda_all_in = agenda_all_in;
    }

    public int getMeetings_stand_activated() {
        return meetings_stand_activated;
    }

    public void setMeetings_stand_activated(int meetings_stand_activated) {
        this.meetings_stand_activated = meetings_stand_activated;
    }

    public int getStands_pro() {
        return stands_pro;
    }

    public void setStands_pro(int stands_pro) {
        this.stands_pro = stands_pro;
    }

    public int getTerms_text_activated() {
        return terms_text_activated;
    }

    public void setTerms_text_activated(int terms_text_activated) {
        this.terms_text_activated = terms_text_activated;
    }

    public String getTerms_text() {
        return terms_text;
    }

    public void setTerms_text(String terms_text) {
        this.terms_text = terms_text;
    }

    public int getCustom_policy() {
        return custom_policy;
    }

    public void setCustom_policy(int custom_policy) {
        this.custom_policy = custom_policy;
    }

    public String getUrl_policy() {
        return url_policy;
    }

    public void setUrl_policy(String url_policy) {
        this.url_policy = url_policy;
    }

    public int getGdpr_table_activated() {
        return gdpr_table_activated;
    }

    public void setGdpr_table_activated(int gdpr_table_activated) {
        this.gdpr_table_activated = gdpr_table_activated;
    }

    public String getGdpr_table() {
        return gdpr_table;
    }

    public void setGdpr_table(String gdpr_table) {
        this.gdpr_table = gdpr_table;
    }

    public int getUtc_notice_activated() {
        return utc_notice_activated;
    }

    public void setUtc_notice_activated(int utc_notice_activated) {
        this.utc_notice_activated = utc_notice_activated;
    }

    public String getUtc_notice_text() {
        return utc_notice_text;
    }

    public void setUtc_notice_text(String utc_notice_text) {
        this.utc_notice_text = utc_notice_text;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public int getStreaming_activated() {
        return streaming_activated;
    }

    public void setStreaming_activated(int streaming_activated) {
        this.streaming_activated = streaming_activated;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getLogin_linkedin() {
        return login_linkedin;
    }

    public void setLogin_linkedin(int login_linkedin) {
        this.login_linkedin = login_linkedin;
    }

    public int getAutocomplete_linkedin() {
        return autocomplete_linkedin;
    }

    public void setAutocomplete_linkedin(int autocomplete_linkedin) {
        this.autocomplete_linkedin = autocomplete_linkedin;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }

    public String getLogo_color() {
        return logo_color;
    }

    public void setLogo_color(String logo_color) {
        this.logo_color = logo_color;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getLogo_ball() {
        return logo_ball;
    }

    public void setLogo_ball(String logo_ball) {
        this.logo_ball = logo_ball;
    }

    public String getUrlLinkedin() {
        return urlLinkedin;
    }

    public void setUrlLinkedin(String urlLinkedin) {
        this.urlLinkedin = urlLinkedin;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public void setUrlTwitter(String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public void setUrlFacebook(String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public void setUrlInstagram(String urlInstagram) {
        this.urlInstagram = urlInstagram;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    /**
     * The JSON constructor may call this twice: once with a localized event_city, then again to
     * choose between that value and the top-level city.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getDateDisabled() {
        return dateDisabled;
    }

    public void setDateDisabled(int dateDisabled) {
        this.dateDisabled = dateDisabled;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getText_closed() {
        return text_closed;
    }

    public void setText_closed(String text_closed) {
        this.text_closed = text_closed;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlPeriscope() {
        return urlPeriscope;
    }

    public void setUrlPeriscope(String urlPeriscope) {
        this.urlPeriscope = urlPeriscope;
    }

    public String getUrlYoutube() {
        return urlYoutube;
    }

    public void setUrlYoutube(String urlYoutube) {
        this.urlYoutube = urlYoutube;
    }

    public int getPermsAccessCode() {
        return permsAccessCode;
    }

    public void setPermsAccessCode(int permsAccessCode) {
        this.permsAccessCode = permsAccessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getContact_text() {
        return contact_text;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public int getPermsAgendaRating() {
        return permsAgendaRating;
    }

    public void setPermsAgendaRating(int permsAgendaRating) {
        this.permsAgendaRating = permsAgendaRating;
    }

    public String getMap_points() {
        return map_points;
    }

    /**
     * The text must follow the format the constructor builds, or mapPointArrayList cannot parse
     * the points.
     */
    public void setMap_points(String map_points) {
        this.map_points = map_points;
    }

    /**
     * Parses map_points back into MapPoint objects on each call. Example:
     * Al--lBl--l40.4l--l-3.7@--@ splits on @--@ into one item, because split drops the trailing
     * empty part. That item splits on l--l into A, B, 40.4 and -3.7, which gives one point.
     */
    public ArrayList<MapPoint> mapPointArrayList(){

        ArrayList<MapPoint> list = new ArrayList<>();

        try {

            String[] points = map_points.split("@--@");

            // split can return zero parts, for example when the text is only @--@.
            if(points.length > 0) {

                for (String item : points) {

                    String[] object = item.split("l--l");
                    String name = object[0];
                    String address = object[1];
                    // An item with too few parts, or a coordinate that is not a number, throws and
                    // is caught below. Points parsed before the bad one stay in the list, and the
                    // rest are dropped. An empty map_points gives one empty item, which fails on
                    // object[1] and so yields an empty list.
                    double lat = Double.parseDouble(object[2]);
                    double lng = Double.parseDouble(object[3]);

                    list.add(new MapPoint(name, address, lat, lng));

                }

            }

        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e){

        }

        return list;

    }

    public int getDynamic_join() {
        return dynamic_join;
    }

    public void setDynamic_join(int dynamic_join) {
        this.dynamic_join = dynamic_join;
    }

    public int getExplore_map_hide() {
        return explore_map_hide;
    }

    public void setExplore_map_hide(int explore_map_hide) {
        this.explore_map_hide = explore_map_hide;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDataEnd() {
        return dataEnd;
    }

    public void setDataEnd(String dataEnd) {
        this.dataEnd = dataEnd;
    }

    /**
     * Converts the stored start string with ParseLocalTime for this context; a null start date is
     * passed on unchanged.
     */
    public String getDateStartLocal(Context context){

        return ParseLocalTime.changeDateToLocal(context, getDateStart());

    }

    /**
     * Converts the stored end string the same way.
     */
    public String getDateEndLocal(Context context){

        return ParseLocalTime.changeDateToLocal(context, getDataEnd());

    }

}
