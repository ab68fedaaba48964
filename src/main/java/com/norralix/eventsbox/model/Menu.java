/*
 * Menu holds one navigation menu entry for an event, along with the table and column names used to
 * store it. The JSON constructor reads the entry's fields and sets the main flag by comparing the
 * entry id with the event's main menu id. It then picks an icon key, overriding it for a few
 * content values, and resolves that key to a drawable. It also maps the content string to a
 * navigation id and passes true to preference setters for feature contents. Finally it picks a
 * title from a per-language list. The constructor calls menuGetIdNav and menuGetIconPH;
 * menuGetIcon is a separate mapping that also depends on an icon style number and the app layout
 * preference.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain holder of menu entry values. Every field is a primitive or a String, so default Java
 * serialization covers the whole object.
 */
public class Menu implements Serializable {
    /**
     * Table and column names for persisting a Menu. The 17 column constants match the 17 instance
     * fields one to one, though some spellings differ from the field or JSON key names.
     */
    public static final String TABLE_NAME = "menu_table";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_NAV = "id_nav";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TITLE = "title";
    /**
     * Column for the order field; note the stored column name is order_menu, not order.
     */
    public static final String COLUMN_ORDER = "order_menu";
    public static final String COLUMN_ADMIN = "admin";
    public static final String COLUMN_SOCIAL = "social";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_PRO = "pro";
    public static final String COLUMN_CONTENT = "content";
    /**
     * Column for id_page; the JSON constructor reads this value from the key "page", not
     * "id_page".
     */
    public static final String COLUMN_ID_PAGE = "id_page";
    /**
     * Column for atHome; the JSON constructor reads this value from the key "at_home", while the
     * column text is "athome".
     */
    public static final String COLUMN_AT_HOME = "athome";
    public static final String COLUMN_MAIN = "main";
    public static final String COLUMN_FILTERS = "filters";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_ID_LAYOUT = "id_layout";

    /**
     * Integer fields start at 0 and String fields at "". A Menu built with the no-argument
     * constructor therefore has no null strings unless a setter is passed null.
     */
    private int id = 0;
    /**
     * Not read from JSON; the constructor derives it through menuGetIdNav from content, id and
     * type.
     */
    private int id_nav = 0;
    private String title = "";
    /**
     * Holds a drawable resource id, not the icon name string. The constructor resolves the JSON
     * "icon" text, possibly overridden, through menuGetIconPH.
     */
    private int icon = 0;
    private int type = 0;
    private String content = "";
    private int id_page = 0;
    private int admin = 0;
    private int social = 0;
    private int location = 0;
    private int pro = 0;
    /**
     * Set by the JSON constructor to the list position plus 3, not read from JSON.
     */
    private int order = 0;
    /**
     * Set by the JSON constructor to 1 when this entry's id equals the event's main menu id,
     * otherwise 0.
     */
    private int main = 0;
    private String filters = "";
    private int content_type = 0;
    private int id_layout = 0;

    private int atHome = 0;

    public int getId_layout() {
        return id_layout;
    }

    public void setId_layout(int id_layout) {
        this.id_layout = id_layout;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getAtHome() {
        return atHome;
    }

    public void setAtHome(int atHome) {
        this.atHome = atHome;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    /**
     * Leaves every field at its default; callers fill the entry through the setters.
     */
    public Menu() {
    }

    /**
     * Builds an entry from one menu JSON object. meetMap must be non-null because its getMain_menu
     * and getId are dereferenced, and context is handed to the preference setters and the icon
     * lookup. pos is the entry's position and only feeds the order value. Any JSONException from a
     * required key stops construction, so the preference flags set further down are not reached
     * for that entry.
     */
    public Menu(JSONObject jsonNorralix, Meetmap meetMap, int pos, Context context)
        throws JSONException {
        // These keys are required: with org.json, getInt and getString throw JSONException when
        // the key is absent or the value cannot be converted. Only id_layout, content_type and
        // title are optional.
        int ii_id = jsonNorralix.getInt("id");
        String s_icon = jsonNorralix.getString("icon");
        int i_type = jsonNorralix.getInt("type");
        String s_content = jsonNorralix.getString("content");
        int i_id_page = jsonNorralix.getInt("page");
        int i_admin = jsonNorralix.getInt("admin");
        int ii_social = jsonNorralix.getInt("social");
        int i_location = jsonNorralix.getInt("location");
        int i_athome = jsonNorralix.getInt("at_home");
        int i_pro = jsonNorralix.getInt("pro");
        String sfilters = jsonNorralix.getString("filters");
        // An absent or non-numeric id_layout falls back to 0 instead of throwing.
        int i_id_layout = jsonNorralix.optInt("id_layout", 0);

        // setId and setType must run before menuGetIdNav is called below, because that call reads
        // getId() and getType() rather than the local values.
        setId(ii_id);
        setType(i_type);
        setContent(s_content);
        setId_page(i_id_page);
        setAdmin(i_admin);
        setSocial(ii_social);
        setLocation(i_location);
        setAtHome(i_athome);
        setPro(i_pro);
        // Shifts the position by 3, so an entry at pos 0 gets order 3 and pos 5 gets order 8.
        setOrder(pos + 3);
        setFilters(sfilters);
        setId_layout(i_id_layout);

        // When the key is absent, content_type stays 0. When it is present but not numeric, getInt
        // still throws JSONException.
        if (jsonNorralix.has("content_type")) {
            setContent_type(jsonNorralix.getInt("content_type"));
        }

        // Example: if the event's main menu id is 12, the entry with id 12 gets main 1 and every
        // other entry gets main 0.
        if (getId() == meetMap.getMain_menu()) {
            setMain(1);
        } else {
            setMain(0);
        }

        // The icon key starts as the JSON icon text. Four content values then replace it with a
        // key that menuGetIconPH maps to a dedicated drawable. For "leads" the replacement happens
        // only when the event id equals the constant from URLS; other events keep the JSON icon
        // for leads.
        String icono = s_icon;
        if (s_content.equals("leads")) {
            if (meetMap.getId() == URLS.BMW_EVENT) {
                icono = "lead_icon";
            }
        }
        // The game_qr, gamification and network contents ignore the JSON icon entirely and always
        // use their own key.
        if (s_content.equals("game_qr")) {
            icono = "game_qr";
        }
        if (s_content.equals("gamification")) {
            icono = "gamification";
        }
        if (s_content.equals("network")) {
            icono = "network";
        }

        // Navigation id comes from the content string. For unknown contents it falls back to the
        // menu id or 0, depending on the type; see menuGetIdNav.
        setId_nav(menuGetIdNav(s_content, getId(),getType()));
        // Converts the chosen icon key to a drawable resource id; unknown keys end up as the info
        // drawable.
        setIcon(menuGetIconPH(icono,context));

        // For each listed content value the matching preference setter is called with true. This
        // constructor never passes false, so contents not listed here leave these preferences as
        // they were.
        if (s_content.equals("messages")) {
            PreferencesNorralix.setPermsMessages(true,context);
        }
        if (s_content.equals("meetings")) {
            PreferencesNorralix.setPermsMeetings(true,context);
        }
        if (s_content.equals("meetings1to1")) {
            PreferencesNorralix.setPermsMeetings1to1(true,context);
        }
        if (s_content.equals("meetings_slots")) {
            PreferencesNorralix.setPermsMeetingSlots(true,context);
        }
        // "network" both forces the network icon above and sets the social networks preference
        // here.
        if (s_content.equals("network")) {
            PreferencesNorralix.setPermsSocialNetworks(true,context);
        }
        if (s_content.equals("channels")) {
            PreferencesNorralix.setPermsBoards(true,context);
        }
        if (s_content.equals("notifications")) {
            PreferencesNorralix.setPermsNotis(true,context);
        }
        if (s_content.equals("notes")) {
            PreferencesNorralix.setPermsNotes(true,context);
        }
        if (s_content.equals("favorites")) {
            PreferencesNorralix.setPermsFavs(true,context);
        }

        // optJSONArray returns null when "title" is missing or is not an array. In that case the
        // else branch reads it as a plain string, defaulting to "".
        if (jsonNorralix.optJSONArray("title") != null) {
            JSONArray jsonArrayTitle = jsonNorralix.getJSONArray("title");
            int contador = 0;
            // Entries with empty text are skipped and do not advance the counter. An array with no
            // non-empty text therefore leaves title at its current value, "" for a new object.
            for (int i = 0; i < jsonArrayTitle.length(); i++) {
                JSONObject jsonObjectTitle = jsonArrayTitle.getJSONObject(i);
                String sLang = jsonObjectTitle.optString("lang", "");
                String sTitle = jsonObjectTitle.optString("text", "");

                if (!sTitle.isEmpty()) {
                    // The first non-empty text is the fallback; any later text whose lang equals
                    // the device language overwrites it. Example: with
                    // [{en,"Agenda"},{es,"Programa"}], a device in "es" ends with "Programa",
                    // while a device in "fr" keeps "Agenda". If several entries match, the last
                    // match wins.
                    if (contador == 0 || sLang.equals(Locale.getDefault().getLanguage())) {
                        setTitle(sTitle);
                    }
                    contador = contador + 1;
                }
            }
        } else {
            setTitle(jsonNorralix.optString("title", ""));
        }

        // These calls must come after title resolution, since they pass the resolved title on to
        // the preferences helper.
        if (s_content.equals("gamification")) {
            PreferencesNorralix.setGamificationTitle(context, getTitle());
        }

        if (s_content.equals("speakers")) {
            PreferencesNorralix.setSpeakerTitle(context, getTitle());
        }
    }

    /**
     * Maps an icon key to a drawable resource id. Keys in different spellings such as "map-pin"
     * and "location" can share one drawable, and any key not listed yields the info drawable. A
     * null key throws NullPointerException, because a Java switch on a String dereferences it.
     */
    public int menuGetIconPH(String icon, final Context context) {
        int icono;
        switch (icon) {
            case "map-pin":
            case "location":
                icono = R.drawable.ph_map_pin;
                break;
            // "info" and default share a case group, so unrecognised keys like "xyz" return the
            // same drawable as "info". Case order does not matter here because every group ends
            // with break.
            case "info":
            default:
                icono = R.drawable.ph_info;
                break;
            case "public":
                icono = R.drawable.ph_globe_hemisphere_east;
                break;
            case "store-mkt":
                icono = R.drawable.ph_warehouse;
                break;
            case "qa":
                icono = R.drawable.ph_chats;
                break;
            case "message":
                icono = R.drawable.ph_chat_centered_text;
                break;
            case "group":
                icono = R.drawable.ph_users;
                break;
            case "board":
                icono = R.drawable.ph_clipboard_text;
                break;
            case "note":
                icono = R.drawable.ph_note_blank;
                break;
            case "email":
                icono = R.drawable.ph_envelope_simple;
                break;
            case "linkedin":
                icono = R.drawable.ph_linkedin_logo;
                break;
            case "compass":
                icono = R.drawable.ph_compass;
                break;
            case "airplane-tilt":
                icono = R.drawable.ph_airplane_tilt;
                break;
            case "map":
                icono = R.drawable.ph_map_trifold;
                break;
            case "van":
                icono = R.drawable.ph_van;
                break;
            case "home":
                icono = R.drawable.ph_house;
                break;
            case "call-bell":
                icono = R.drawable.ph_call_bell;
                break;
            case "access_control":
                icono = R.drawable.ph_fingerprint;
                break;
            case "bed":
                icono = R.drawable.ph_bed;
                break;
            case "fork-knife":
                icono = R.drawable.ph_fork_knife;
                break;
            case "cloud-sun":
                icono = R.drawable.ph_cloud_sun;
                break;
            case "suitcase-rolling":
                icono = R.drawable.ph_suitcase_rolling;
                break;
            case "dresscode":
                icono = R.drawable.ph_dress;
                break;
            case "news":
                icono = R.drawable.ph_newspaper;
                break;
            case "person":
                icono = R.drawable.ph_user;
                break;
            case "ticket":
                icono = R.drawable.ph_ticket;
                break;
            case "widgets":
                icono = R.drawable.ph_squares_four;
                break;
            case "image":
                icono = R.drawable.ph_image;
                break;
            case "globe-stand":
                icono = R.drawable.ph_globe_stand;
                break;
            case "file":
                icono = R.drawable.ph_file;
                break;
            case "phone-call":
                icono = R.drawable.ph_phone_call;
                break;
            case "star":
                icono = R.drawable.ph_star;
                break;
            case "favorite":
                icono = R.drawable.ph_heart;
                break;
            case "business":
                icono = R.drawable.ph_building_office;
                break;
            case "flag":
                icono = R.drawable.ph_flag;
                break;
            case "sched":
                icono = R.drawable.ph_clock;
                break;
            case "meeting":
                icono = R.drawable.ph_handshake;
                break;
            case "apps":
                icono = R.drawable.ph_grid_nine;
                break;
            case "badge":
                icono = R.drawable.ph_identification_badge;
                break;
            case "notification":
                icono = R.drawable.ph_bell;
                break;
            case "tv":
                icono = R.drawable.ph_television;
                break;
            case "form":
                icono = R.drawable.ph_list_dashes;
                break;
            case "timeline":
                icono = R.drawable.ph_line_segments;
                break;
            case "play":
                icono = R.drawable.ph_play_circle;
                break;
            case "poll":
                icono = R.drawable.ph_chart_bar;
                break;
            case "account_circle":
                icono = R.drawable.ph_user_circle;
                break;
            // "lead_icon", "game_qr", "gamification" and "network" are also the override keys the
            // constructor substitutes for specific content values.
            case "lead_icon":
                icono = R.drawable.ph_scan;
                break;
            case "game_qr":
                icono = R.drawable.ph_qr_code;
                break;
            case "gamification":
                icono = R.drawable.ph_trophy;
                break;
            case "voice":
                icono = R.drawable.ph_microphone;
                break;
            case "store":
                icono = R.drawable.ph_storefront;
                break;
            case "schedule":
                icono = R.drawable.ph_calendar_check;
                break;
            case "today":
                icono = R.drawable.ph_calendar_blank;
                break;
            case "folder":
                icono = R.drawable.ph_folder;
                break;
            case "folder_user":
                icono = R.drawable.ph_folder_user;
                break;
            case "help":
                icono = R.drawable.ph_question;
                break;
            case "feedback":
                icono = R.drawable.ph_chat_text;
                break;
            case "network":
                icono = R.drawable.ph_share_network;
                break;
            case "facebook":
                icono = R.drawable.ph_facebook_logo;
                break;
            case "twitter":
                icono = R.drawable.ph_x_logo;
                break;
            case "instagram":
                icono = R.drawable.ph_instagram_logo;
                break;
            case "youtube":
                icono = R.drawable.ph_youtube_logo;
                break;
            case "bubble":
                icono = R.drawable.ph_circles_three;
                break;
            case "cart":
                icono = R.drawable.ph_shopping_cart;
                break;
        }
        return icono;
    }



    /**
     * Returns the navigation id for a content string. Each known content maps to a fixed R.id
     * value, and "quiz" and "gam_vw_quiz" share one. For any other content the result depends only
     * on the type: the passed menu id is kept for types in the range checked below, otherwise 0 is
     * returned. cont must be non-null for the String switch.
     */
    public int menuGetIdNav(String cont,int ii_id,int i_type) {
        // Starting from the menu id lets the default branch return it unchanged when the type is
        // in range.
        int id_nav = ii_id;
        switch (cont) {
            case "home":
                id_nav = R.id.nav_home;
                break;
            case "news":
                id_nav = R.id.nav_news;
                break;
            case "info":
                id_nav = R.id.nav_info;
                break;
            case "speakers":
                id_nav = R.id.nav_speakers;
                break;
            case "favorites":
                id_nav = R.id.nav_favorites;
                break;
            case "meetings":
                id_nav = R.id.nav_meetings;
                break;
            case "messages":
                id_nav = R.id.nav_messages;
                break;
            case "surveys":
                id_nav = R.id.nav_surveys;
                break;
            case "delegates":
                id_nav = R.id.nav_delegates;
                break;
            case "exhibitors":
                id_nav = R.id.nav_exhibition_list;
                break;
            case "map_exhibitors":
                id_nav = R.id.nav_exhibition_map;
                break;
            case "gallery":
                id_nav = R.id.nav_gallery;
                break;
            case "notifications":
                id_nav = R.id.nav_notifications;
                break;
            case "esurveys":
                id_nav = R.id.nav_esurveys;
                break;
            case "sponsors":
                id_nav = R.id.nav_sponsors;
                break;
            case "notes":
                id_nav = R.id.nav_notes;
                break;
            case "imaps":
                id_nav = R.id.nav_imaps;
                break;
            case "explore":
                id_nav = R.id.nav_explorar;
                break;
            case "leads":
                id_nav = R.id.nav_leads;
                break;
            case "contact":
                id_nav = R.id.nav_contact;
                break;
            case "documents":
                id_nav = R.id.nav_doc;
                break;
            case "network":
                id_nav = R.id.nav_network;
                break;
            case "channels":
                id_nav = R.id.nav_board;
                break;
            case "game_qr":
                id_nav = R.id.nav_game_qr;
                break;
            case "quiz":
            case "gam_vw_quiz":
                id_nav = R.id.nav_game_quizz;
                break;
            case "edit_profile":
                id_nav = R.id.nav_profile;
                break;
            case "shared_lists":
                id_nav = R.id.nav_shared_list;
                break;
            case "my_documents":
                id_nav = R.id.nav_my_doc;
                break;
            case "gamification":
                id_nav = R.id.nav_gamification;
                break;
            case "gamaction":
                id_nav = R.id.nav_gamaction;
                break;
            case "polls":
                id_nav = R.id.nav_polls;
                break;
            case "access_control":
                id_nav = R.id.nav_access_control;
                break;
            case "badge":
                id_nav = R.id.nav_my_badge;
                break;
            case "meetings_slots":
                id_nav = R.id.nav_meetings_slots;
                break;
            case "qa":
                id_nav = R.id.nav_qa;
                break;
            case "marketplace":
                id_nav = R.id.nav_products;
                break;
            case "companies":
                id_nav = R.id.nav_companies;
                break;
            case "meetings1to1":
                id_nav = R.id.nav_1to1;
                break;
            case "agenda":
                id_nav = R.id.nav_agenda;
                break;
            case "videos":
                id_nav = R.id.nav_videos;
                break;
            case "abstracts":
                id_nav = R.id.nav_abstracts;
                break;
            case "travel_info":
                id_nav = R.id.nav_trafel_info;
                break;
            case "tickets":
                id_nav = R.id.nav_tickets;
                break;
            // Example: content "custom_page" with id 57 and type 4 returns 57, while the same
            // content with type 0 or type 12 returns 0.
            default:
                // Custom content types (1 to 11) keep the menu id as navigation id
                if (i_type < 1 || i_type > 11) {
                    id_nav = 0;
                }
                break;
        }
        return id_nav;
    }

    /**
     * Maps an icon key to a drawable using a style number. Style 1 selects one drawable set, style
     * 2 another, and any other value selects a third. Some keys, such as "home", "email",
     * "twitter" and the numbered "iconN" keys, return one drawable whatever the style. Unknown
     * keys yield the info drawable.
     */
    public int menuGetIcon(String iconito, int icons_style, Context context) {
        int icono;
        switch (iconito) {
            case "home":
                icono = R.drawable.ic_menu_house;
                break;
            case "location":
                icono = R.drawable.ic_menu_location;
                break;
            case "group":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_delegates;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_delegates;
                } else {
                    icono = R.drawable.ic_menu_delegates;
                }
                break;
            case "icon9":
                icono = R.drawable.ic_material_luggage;
                break;
            case "circle":
                icono = R.drawable.ic_circle;
                break;
            case "icon7":
                icono = R.drawable.ic_material_hotel;
                break;
            case "business":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_companies;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_companies;
                } else {
                    icono = R.drawable.ic_menu_companies;
                }
                break;
            case "note":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_notes;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_notes;
                } else {
                    icono = R.drawable.ic_menu_bottom_notes;
                }
                break;
            case "email":
                icono = R.drawable.ic_menu_contact;
                break;
            case "linkedin":
                icono = R.drawable.ic_menu_linkedin;
                break;
            case "star":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_favorites;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_favorites;
                } else {
                    icono = R.drawable.ic_menu_bottom_favorites;
                }
                break;
            case "sched":
                icono = R.drawable.ic_menu_schedule;
                break;
            case "icon5":
                icono = R.drawable.ic_material_concierge;
                break;
            case "meeting":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_meetings;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_meetings;
                } else {
                    icono = R.drawable.ic_menu_meetings;
                }
                break;
            // "apps" checks the app layout preference first. When it is 1, the style number is
            // ignored; otherwise the usual three-way style choice applies.
            case "apps":
                if (PreferencesNorralix.getAppLayout(context) == 1) {
                    icono = R.drawable.ic_home_tv;
                } else {
                    if (icons_style == 1) {
                        icono = R.drawable.ic_fa_home;
                    } else if (icons_style == 2) {
                        icono = R.drawable.ic_material_home;
                    } else {
                        icono = R.drawable.ic_menu_home;
                    }
                }
                break;
            case "badge":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_my_badge;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_my_badge;
                } else {
                    icono = R.drawable.ic_menu_my_badge;
                }
                break;
            case "notification":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_notis;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_notis;
                } else {
                    icono = R.drawable.ic_menu_notifications;
                }
                break;
            case "news":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_news;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_news;
                } else {
                    icono = R.drawable.ic_news;
                }
                break;
            case "tv":
                icono = R.drawable.ic_live_tv;
                break;
            case "voice":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_speakers;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_speakers;
                } else {
                    icono = R.drawable.ic_menu_speakers;
                }
                break;
            case "icon1":
                icono = R.drawable.ic_material_airplane_ticket;
                break;
            case "store":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_exhibitors;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_exhibitors;
                } else {
                    icono = R.drawable.ic_menu_exhibitors_list;
                }
                break;
            case "feedback":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_contact;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_contact;
                } else {
                    icono = R.drawable.ic_incidence;
                }
                break;
            case "help":
                icono = R.drawable.ic_menu_help;
                break;
            case "qa":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_qas;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_qa;
                } else {
                    icono = R.drawable.ic_menu_qa;
                }
                break;
            case "folder":
                icono = R.drawable.ic_folder;
                break;
            case "file":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_documents;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_documents;
                } else {
                    icono = R.drawable.ic_menu_documents;
                }
                break;
            case "person":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_profile;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_profile;
                } else {
                    icono = R.drawable.ic_menu_bottom_profile;
                }
                break;
            case "bubble":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_networking;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_networking;
                } else {
                    icono = R.drawable.ic_material_networking;
                }
                break;
            case "account_circle":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_lead_scanner;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_lead_scanner;
                } else {
                    icono = R.drawable.ic_menu_scanner;
                }
                break;
            case "twitter":
                icono = R.drawable.ic_menu_twitter;
                break;
            case "board":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_boards;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_boards;
                } else {
                    icono = R.drawable.ic_menu_boards;
                }
                break;
            case "periscope":
                icono = R.drawable.ic_menu_periscope;
                break;
            case "icon12":
                icono = R.drawable.ic_material_travel_explore;
                break;
            case "icon10":
                icono = R.drawable.ic_material_partly_cloudy_day;
                break;
            case "imaps":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_imaps;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_imaps;
                } else {
                    icono = R.drawable.ic_map;
                }
                break;
            // "map" shares its style-1 and style-2 drawables with "imaps" and differs only in the
            // fallback drawable.
            case "map":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_imaps;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_imaps;
                } else {
                    icono = R.drawable.ic_menu_exhibitors_map;
                }
                break;
            case "icon2":
                icono = R.drawable.ic_material_airport_shuttle;
                break;
            case "youtube":
                icono = R.drawable.ic_menu_youtube;
                break;
            case "icon4":
                icono = R.drawable.ic_material_checkroom;
                break;
            case "icon8":
                icono = R.drawable.ic_material_location_on;
                break;
            case "play":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_quiz;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_quiz;
                } else {
                    icono = R.drawable.ic_menu_play;
                }
                break;
            case "form":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_surveys;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_surveys;
                } else {
                    icono = R.drawable.ic_form;
                }
                break;
            case "poll":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_polls;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_polls;
                } else {
                    icono = R.drawable.ic_menu_polls;
                }
                break;
            case "icon3":
                icono = R.drawable.ic_material_call;
                break;
            case "flag":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_sponsors;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_sponsors;
                } else {
                    icono = R.drawable.ic_menu_sponsors;
                }
                break;
            case "today":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_agenda;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_agenda;
                } else {
                    icono = R.drawable.ic_menu_agenda;
                }
                break;
            case "image":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_gallery;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_gallery;
                } else {
                    icono = R.drawable.ic_menu_gallery;
                }
                break;
            case "facebook":
                icono = R.drawable.ic_menu_facebook;
                break;
            case "instagram":
                icono = R.drawable.ic_menu_instagram;
                break;
            case "googleplus":
                icono = R.drawable.ic_menu_google_plus;
                break;
            case "favorite":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_favorites;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_favorites;
                } else {
                    icono = R.drawable.ic_favorite;
                }
                break;
            case "info":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_info;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_info;
                } else {
                    icono = R.drawable.ic_menu_info;
                }
                break;
            case "message":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_messages;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_messages;
                } else {
                    icono = R.drawable.ic_menu_bottom_messages;
                }
                break;
            case "icon11":
                icono = R.drawable.ic_material_restaurant;
                break;
            case "icon13":
                icono = R.drawable.ic_material_travel;
                break;
            case "icon6":
                icono = R.drawable.ic_material_explore;
                break;
            case "timeline":
                icono = R.drawable.ic_timeline;
                break;
            case "cart":
                icono = R.drawable.ic_cart;
                break;
            case "folder_user":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_my_docs;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_my_docs;
                } else {
                    icono = R.drawable.ic_folder_user;
                }
                break;
            case "public":
                icono = R.drawable.ic_menu_networks;
                break;
            case "game_qr":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_game_qr;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_game_qr;
                } else {
                    icono = R.drawable.ic_game_qr;
                }
                break;
            case "gamification":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_gamification;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_gamification;
                } else {
                    icono = R.drawable.ic_gamification;
                }
                break;
            // Unlike "account_circle", the "lead_icon" key gives one drawable regardless of style.
            case "lead_icon":
                icono = R.drawable.ic_add_scan;
                break;
            case "network":
                if (icons_style == 1) {
                    icono = R.drawable.ic_fa_social_networks;
                } else if (icons_style == 2) {
                    icono = R.drawable.ic_material_social_networks;
                } else {
                    icono = R.drawable.ic_menu_networks;
                }
                break;
            // Unrecognised keys, including keys that menuGetIconPH does handle such as "compass"
            // or "van", return the default info drawable here.
            default:
                icono = R.drawable.ic_menu_info;
                break;
        }
        return icono;
    }
}
