package com.norralix.eventsbox.sqlite;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesNorralix;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The table schema is held in instance fields, so only a constructed helper can build or rebuild
 * tables. Each of the two static accessors caches one instance and returns it on later calls.
 */
public class EventDatabase extends SQLiteOpenHelper {
	
	/**
	 * The helper compares this value with the version stored in the file each time the file is
	 * opened, and any difference runs onUpgrade, which wipes every table. Raise this value
	 * whenever a CREATE string changes. onCreate only runs on a file with no schema, so an
	 * existing file would otherwise keep its old columns and later inserts into new columns would
	 * fail.
	 */
	public static final int DATABASE_VERSION = 493;
    private static final String DATABASE_NAME = "multievent9.db";
    public static final String DATABASE_PW = "DATABASE_PASSWORD_PLACEHOLDER";

    /**
     * Per-event helper. It stays null until the first getInstance call and is then reused for the
     * life of the process.
     */
    public static EventDatabase mInstance = null;
    /**
     * Helper for the fixed split-0 file. It is separate from mInstance, so both helpers, and so
     * both files, can be in use at the same time.
     */
    public static EventDatabase mInstanceApp = null;

    /**
     * The method is synchronized on the class, so two threads calling at the same moment cannot
     * each build a helper. The file name is fixed when the helper is built, so every later call
     * returns the helper for the first event id read, even if the id in preferences changes
     * afterwards. ctx is only dereferenced on the first call, so a null ctx throws only while
     * mInstance is still null.
     */
    public static synchronized EventDatabase getInstance (Context ctx) {
        if (mInstance == null) {
            // The helper keeps the application context, not the caller's, so a long-lived
            // singleton does not hold on to a short-lived component such as an Activity.
            mInstance = new EventDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * This uses the same lazy, class-synchronized pattern as getInstance and shares its monitor,
     * so the two accessors never build helpers concurrently. Split 0 always yields the file
     * mm60.db, whatever event is current.
     */
    public static synchronized EventDatabase getInstanceApp (Context ctx) {
        if (mInstanceApp == null) {
            mInstanceApp = new EventDatabase(ctx.getApplicationContext(), 0);
        }
        return mInstanceApp;
    }
    
    
    /**
     * This is the only schema string that is public and static, but onCreate uses it exactly like
     * the others. The id column aliases the rowid, so a plain insert that repeats an existing id
     * fails on the key.
     */
    public static final String CREATE_TABLE_BLANK_PAGE = "CREATE TABLE blankPage(id INTEGER PRIMARY KEY, title TEXT, type INTEGER, to2 INTEGER, icon INTEGER, content TEXT);";
    
    //TABLAS DEL EVENTBOX 
    private final String CREATE_TABLE_ATTENDEE
            = "CREATE TABLE Attendee(id INTEGER PRIMARY KEY,"
            + "event INTEGER,"
            + "dynamic_fields TEXT,"
            + "name TEXT,"
            + "deactivated INTEGER,"
            + "lastname TEXT,"
            + "position TEXT,"
            + "company TEXT,"
            + "name_search TEXT,"
            + "last_name_search TEXT,"
            + "position_search TEXT,"
            + "company_search TEXT,"
            + "img TEXT,"
            + "role INTEGER,"
            + "description TEXT,"
            + "web TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "behance TEXT,"
            + "youtube TEXT,"
            + "contactmail TEXT,"
            + "instagram TEXT,"
            + "is_vip INTEGER,"
            + "orderAZ INTEGER,"
            + "is_sponsor INTEGER,"
            + "is_speaker INTEGER,"
            + "is_exhibitor INTEGER,"
            + "is_organizer INTEGER,"
            + "is_favorite INTEGER,"
            + "sponsor_category INTEGER,"
            + "perms_leads INTEGER,"
            + "note TEXT, "
            + "qr_public TEXT, "
            + "score INTEGER, "
            + "num_att INTEGER, "
            + "orderTime INTEGER, "
            + "networking INTEGER, "
            + "user_exhibitor INTEGER, "
            + "register_validated INTEGER, "
            + "status INTEGER, "
            + "subroles TEXT, "
            + "stand TEXT, "
            + "phone TEXT, "
            + "dni TEXT, "
            + "soundcloud TEXT"
            + ");";
    /**
     * Each DROP string pairs with the CREATE string defined just above it. IF EXISTS lets
     * onUpgrade run without error on a file that lacks the table, such as one created before the
     * table was added.
     */
    private final String DROP_TABLE_ATTENDEE = "DROP TABLE IF EXISTS Attendee";

    /**
     * id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so a row inserted without an id normally
     * gets the current maximum plus one. For example, with ids 3 and 7 present, the next automatic
     * id is 8. If the row holding the top id is deleted, its id can be handed out again.
     */
    private final String CREATE_TABLE_NOTIS
            = "CREATE TABLE notifications(id INTEGER PRIMARY KEY,"
            + "date TEXT,"
            + "message TEXT,"
            + "new INTEGER,"
            + "noti_order INTEGER,"
            + "user INTEGER"
            + ");";
    private final String DROP_TABLE_NOTIS = "DROP TABLE IF EXISTS notifications";

    /**
     * gallery is a plain integer with no declared foreign key, so deleting a Gallery row leaves
     * its Photo rows in place, and nothing stops a photo from naming a gallery that does not
     * exist.
     */
    private final String CREATE_TABLE_PHOTOS
            = "CREATE TABLE Photo(id INTEGER PRIMARY KEY,"
            + "user INTEGER,"
            + "likes INTEGER,"
            + "my_like INTEGER,"
            + "gallery INTEGER,"
            + "photo_order INTEGER,"
            + "image TEXT,"
            + "desc_photo TEXT,"
            + "thumb TEXT"
            + ");";
    private final String DROP_TABLE_PHOTOS = "DROP TABLE IF EXISTS Photo";

    /**
     * photos (TEXT) and total (INTEGER) are independent columns. Nothing in the schema keeps total
     * in step with the photos text or with the Photo rows.
     */
    private final String CREATE_TABLE_GALLERY
            = "CREATE TABLE Gallery(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "image TEXT,"
            + "date TEXT,"
            + "photos TEXT,"
            + "total INTEGER,"
            + "gallery_order INTEGER,"
            + "upload_admin INTEGER,"
            + "thumb TEXT"
            + ");";
    private final String DROP_TABLE_GALLERY = "DROP TABLE IF EXISTS Gallery";

    /**
     * This table and access are the only two tables with no primary key. Identical (event, state)
     * rows can therefore be inserted repeatedly, and an insert never conflicts. Updates and
     * deletes must filter on column values, because no key column identifies a single row.
     */
    private final String CREATE_TABLE_SESSION
            = "CREATE TABLE Session(event INTEGER ,"
            + "state INTEGER);";
    private final String DROP_TABLE_SESSION = "DROP TABLE IF EXISTS Session";

    /**
     * This table uses AUTOINCREMENT, as do roles, catAgenda and Agenda. Their ids come from the
     * sqlite_sequence table and are never reused, even after the row with the largest id is
     * deleted. The other tables use a plain INTEGER PRIMARY KEY and may reuse that id.
     */
    private final String CREATE_TABLE_MEETMAP
            = "CREATE TABLE Meetmap(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "joined INTEGER,"// 0 NO 1 SI
            + "explore_map_hide INTEGER,"
            + "title TEXT,"
            + "subtitle TEXT,"
            + "description TEXT,"
            + "event_code TEXT,"
            + "web TEXT,"
            + "location TEXT,"
            + "city TEXT,"
            + "address TEXT,"
            + "color TEXT,"
            + "data_disable INTEGER,"
            + "data_start TEXT,"
            + "data_end TEXT,"
            + "closed INTEGER,"
            + "text_closed TEXT,"
            + "logo TEXT,"
            + "logo_color TEXT,"
            + "background TEXT,"
            + "logo_ball TEXT,"
            + "map_points TEXT,"
            + "dynamic_join INTEGER,"
            + "layout INTEGER,"
            + "filter_attendees_cond INTEGER,"
            + "marketplace_descriptive INTEGER,"
            + "limit_agenda_slot INTEGER,"
            + "icons_style INTEGER,"
            + "join_type INTEGER,"
            + "langs INTEGER,"
            + "show_agenda_month_tab INTEGER,"
            + "agenda_color_track INTEGER,"
            + "event_code_id TEXT,"
            + "meetings_feedback_activated TEXT,"
            + "main_menu INTEGER,"
            + "use_datezone INTEGER,"
            + "app_menu TEXT,"
            + "use_branding_elements INTEGER," //0 no 1 si
            + "hide_agenda_hours INTEGER,"
            + "enable_app_no_login INTEGER,"
            + "enable_open_meetings INTEGER,"
            + "session_open_meetings INTEGER,"
            + "enable_coverpage INTEGER,"
            + "enable_video_coverpage INTEGER,"
            + "show_home_title INTEGER,"
            + "show_home_desc INTEGER,"
            + "show_home_dates INTEGER,"
            + "enable_shading_layer INTEGER,"
            + "app_layout INTEGER,"
            + "image_coverpage TEXT,"
            + "description_coverpage TEXT,"
            + "home_modules TEXT,"
            + "hidden_dates INTEGER,"
            + "show_meetings_agenda INTEGER,"
            + "unique_login INTEGER,"
            + "show_connection INTEGER,"
            + "use_node_chat INTEGER,"
            + "use_node_stage_channel INTEGER,"
            + "use_node_stage_polls INTEGER,"
            + "use_node_stage_qa INTEGER,"
            + "terms_text_activated INTEGER,"
            + "terms_text TEXT,"
            + "custom_policy INTEGER,"
            + "url_policy TEXT,"
            + "gdpr_table_activated INTEGER,"
            + "gdpr_table TEXT,"
            + "streaming_activated INTEGER,"
            + "streaming_content TEXT,"
            + "streaming_platform TEXT,"
            + "url_linkedin TEXT,"
            + "contact_text TEXT,"
            + "perms_access_code INTEGER,"
            + "access_code TEXT,"
            + "url_twitter TEXT,"
            + "url_intagram TEXT,"
            + "url_facebook TEXT,"
            + "url_periscope TEXT,"
            + "url_youtube TEXT,"
            + "stantds_pro INTEGER,"
            + "meetings_stand_activated INTEGER,"
            + "attendee_status_active INTEGER,"
            + "agenda_all_in INTEGER,"
            + "utc_notice_activated INTEGER,"
            + "utc_notice_text TEXT,"
            + "layout_agenda INTEGER,"
            + "layout_agenda_app INTEGER,"
            + "payment_test INTEGER,"
            + "meetings_tech INTEGER,"
            + "enable_bill INTEGER,"
            + "join_mode INTEGER,"
            + "perms_agenda_rating INTEGER,"
            + "login_linkedin INTEGER,"
    		+ "autocomplete_linkedin INTEGER,"
        	+ "force_update_android TEXT,"
        	+ "wifi_name TEXT,"
        	+ "wifi_pass TEXT"
            + ");";
    /**
     * Dropping an AUTOINCREMENT table also removes its sqlite_sequence entry, so after an upgrade
     * the automatic ids of Meetmap start again from 1.
     */
    private final String DROP_TABLE_MEETMAP = "DROP TABLE IF EXISTS Meetmap";

    /**
     * This table uses AUTOINCREMENT like Meetmap, so role ids are not reused while the table
     * exists.
     */
    private final String CREATE_TABLE_ROLES
            = "CREATE TABLE roles(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT,"
            + "color TEXT"
            + ");";
    private final String DROP_TABLE_ROLES = "DROP TABLE IF EXISTS roles";

    //TABLE DE LOS SPONSORS
    private final String CREATE_TABLE_SPONSORS
            = "CREATE TABLE sponsor("
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "name_Search TEXT,"
            + "web TEXT,"
            + "mail TEXT,"
            + "phone TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "instagram TEXT,"
            + "youtube TEXT,"
            + "banner TEXT,"
            + "hidden INTEGER," // 0 or 1 -> visible or no?
            + "category INTEGER," // id CatSponsor
            + "favorite INTEGER,"
    		+ "exhibitor INTEGER,"
            + "logo TEXT,"
            + "desc_sponsor TEXT," // descripcion
            + "sort INTEGER"
            + ");";
    /**
     * Pairs with the sponsor table above. category is a plain integer with no constraint tying it
     * to catSponsor2. The column name_Search differs only in case from name_search elsewhere, and
     * SQLite treats column names case-insensitively, so either spelling reaches it.
     */
    private final String DROP_TABLE_SPONSORS = "DROP TABLE IF EXISTS sponsor";
    /**
     * The table name keeps the digit, so queries must name catSponsor2. Sponsors refer to its id
     * by value only.
     */
    private final String CREATE_TABLE_CATSPONSORS2
            = "CREATE TABLE catSponsor2(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "columns INTEGER,"
            + "cat_spo_order INTEGER,"
            + "color TEXT"
            + ");";
    /**
     * This drop runs alongside the sponsor drop, so both tables are wiped together on every
     * upgrade.
     */
    private final String DROP_TABLE_CATSPONSORS2 = "DROP TABLE IF EXISTS catSponsor2";

    //TABLE PARA LOS EXHIBITORS
    private final String CREATE_TABLE_EXHIBITORS
            = "CREATE TABLE exhibitor("
    		+ "id INTEGER PRIMARY KEY,"
    		+ "name TEXT,"
    		+ "name_search TEXT,"
    		+ "stand TEXT,"
            + "web TEXT,"
            + "mail TEXT,"
            + "phone TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "instagram TEXT,"
    		+ "hidden INTEGER," // 0 or 1 -> visible or no?
    		+ "meetings_activated INTEGER,"
            + "favorite INTEGER,"
            + "subcategories TEXT,"
            + "brands TEXT,"
            + "members TEXT,"
            + "sessions TEXT,"
            + "enable_privacy_policy INTEGER,"
            + "privacy_policy TEXT,"
    		+ "enable_gallery INTEGER,"
    		+ "gallery_photos TEXT,"
    		+ "products TEXT,"
            + "video TEXT,"
            + "video_platform TEXT,"
            + "documents TEXT,"
            + "html_activated INTEGER,"
            + "banner_activated INTEGER,"
            + "chat_activated INTEGER,"
            + "docs_activated INTEGER,"
            + "video_activated INTEGER,"
            + "banner_height INTEGER,"
            + "html TEXT,"
            + "banner TEXT,"
            + "user INTEGER,"// id user
            + "categories TEXT,"// ID CATEXHIB
            + "logo TEXT,"
            + "desc_exhibitor TEXT,"// descripcion
            + "sort INTEGER"
            + ");";
    /**
     * Pairs with the exhibitor table above. Many list-like columns there, such as subcategories,
     * brands, members, sessions, products, documents and categories, are plain TEXT. SQLite
     * neither parses nor indexes their contents, so filtering inside them needs string matching
     * such as LIKE.
     */
    private final String DROP_TABLE_EXHIBITORS = "DROP TABLE IF EXISTS exhibitor";
    /**
     * subcategories and products_name are TEXT, so the contents of subcategories are opaque to SQL
     * in the same way as in exhibitor.
     */
    private final String CREATE_TABLE_CATEXHIBITORS
            = "CREATE TABLE catExhibitor("
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"// name cat
            + "products_name TEXT,"
            + "subcategories TEXT,"
            + "cat_exhi_order INTEGER,"
            + "color TEXT"
            + ");";
    /**
     * This drop pairs with the exhibitor drop above, so both tables are rebuilt empty on every
     * upgrade.
     */
    private final String DROP_TABLE_CATEXHIBITORS = "DROP TABLE IF EXISTS catExhibitor";

    //TABLE PARA LAS ABSTRACTS
    private final String CREATE_TABLE_ABSTRACTS
            = "CREATE TABLE abstract("
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "name_search TEXT,"
            + "stand TEXT,"
            + "web TEXT,"
            + "mail TEXT,"
            + "phone TEXT,"
            + "linkedin TEXT,"
            + "twitter TEXT,"
            + "facebook TEXT,"
            + "instagram TEXT,"
            + "hidden INTEGER," // 0 or 1 -> visible or no?
            + "meetings_activated INTEGER,"
            + "favorite INTEGER,"
            + "validated INTEGER,"
            + "user_name TEXT,"
            + "user_lastname TEXT,"
            + "user_position TEXT,"
            + "user_company TEXT,"
            + "user_mail TEXT,"
            + "video TEXT,"
            + "video_platform TEXT,"
            + "documents TEXT,"
            + "html_activated INTEGER,"
            + "banner_activated INTEGER,"
            + "chat_activated INTEGER,"
            + "docs_activated INTEGER,"
            + "video_activated INTEGER,"
            + "banner_height INTEGER,"
            + "html TEXT,"
            + "banner TEXT,"
            + "user INTEGER,"// id user
            + "categories TEXT,"
            + "logo TEXT,"
            + "desc_abstract TEXT,"// descripcion
            + "sort INTEGER"
            +");";
    /**
     * Pairs with the abstract table above, which repeats the contact, video, banner and activation
     * flag columns of exhibitor. It adds validated and the user_name, user_lastname,
     * user_position, user_company and user_mail columns.
     */
    private final String DROP_TABLE_ABSTRACTS = "DROP TABLE IF EXISTS abstract";
    /**
     * This table reuses the column name cat_exhi_order from catExhibitor, so code that sorts by
     * that column can use the same name for either table.
     */
    private final String CREATE_TABLE_CATABSTRACTS
            = "CREATE TABLE catAbstract("
            + "id INTEGER PRIMARY KEY,"
            + "name TEXT,"// name cat
            + "cat_exhi_order INTEGER,"
            + "color TEXT"
            + ");";
    private final String DROP_TABLE_CATABSTRACTS = "DROP TABLE IF EXISTS catAbstract";

    
    /**
     * This table uses AUTOINCREMENT. id_event is a plain integer, so rows for several events can
     * share this file unless queries filter on id_event.
     */
    private final String CREATE_TABLE_CATAGENDA = "CREATE TABLE catAgenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,cat_age_order INTEGER,name TEXT,color TEXT);";
    private final String DROP_TABLE_CATAGENDA = "DROP TABLE IF EXISTS catAgenda";

    /**
     * SQLite gives both price (declared DOUBLE) and rated (declared REAL) REAL affinity.
     * datetime_order and the time columns are TEXT and compare as strings, so '9:00' sorts after
     * '10:00' because '9' is greater than '1'. Values must be zero-padded, as in '09:00', to order
     * correctly.
     */
    private final String CREATE_TABLE_AGENDA
            = "CREATE TABLE Agenda(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id_event INTEGER," //EL ID DEL EVENTO AL QUE PERTENECE
            + "name TEXT,"
            + "desc_agenda TEXT,"
            + "list_speakers TEXT,"
            + "list_moderators TEXT,"
            + "list_sponsors TEXT,"
            + "location TEXT,"
            + "date TEXT,"
            + "date_end TEXT,"
            + "time_start TEXT,"
            + "time_end TEXT,"
            + "no_end_time INTEGER,"
            + "url_out TEXT,"
            + "url_out_activated INTEGER,"
            + "my INTEGER,"
            + "reactions_activated INTEGER,"
            + "qa_session INTEGER,"
            + "qa_activated INTEGER,"
            + "poll_session INTEGER,"
            + "poll_activated INTEGER,"
            + "room INTEGER,"
            + "price DOUBLE,"
            + "event_available INTEGER,"
            + "inscription INTEGER,"
            + "agenda_available INTEGER,"
            + "channel INTEGER,"
            + "channel_activated INTEGER,"
            + "streaming_activated INTEGER, "
            + "streaming_content TEXT, "
            + "streaming_platform TEXT, "
            + "categories TEXT, "
            + "image_streaming TEXT, "
            + "datetime_order TEXT, "
            + "rated REAL ,"
            + "times_rated INTEGER, "
            + "limited INTEGER, "
            + "capacity INTEGER, "
    		+ "assistants INTEGER, "
            + "slot INTEGER, "
            + "queue INTEGER, "
            + "in_queue INTEGER, "
            + "total_queue INTEGER, "
            + "id_queue INTEGER, "
            + "agenda_order INTEGER, "
    		+ "hidden INTEGER, "
    		+ "imap_point INTEGER, "
            + "my_rated INTEGER"
            + ");";
    /**
     * Dropping Agenda does not touch AgendaSlot rows by itself. onUpgrade drops that table
     * separately.
     */
    private final String DROP_TABLE_AGENDA = "DROP TABLE IF EXISTS Agenda";
    
    //TABLA DE LOS CHATS NO GRUPALES CHAT PRIVADO ENTRE DOS PERSONAS
    private final String CREATE_TABLE_MESSAGES
            = "CREATE TABLE messages(id INTEGER PRIMARY KEY,"
            + "chat_to INTEGER,"// id del usuario para el cual son los mensajes
            + "sender TEXT,"// quien envio el mensaje
            + "message TEXT,"
            + "utc INTEGER,"
            + "date TEXT,"
            + "type INTEGER,"
            + "user_chat INTEGER,"
            + "file TEXT,"
            + "ref INTEGER,"
            + "send INTEGER,"
            + "readed INTEGER"
            + ");";
    /**
     * Pairs with the messages table above. SQLite has no boolean type, so the send and readed
     * flags there are stored as integers, and any value other than the expected ones is still
     * accepted.
     */
    private final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages";


    //TABLE DE LOS MESSAGES PARA LOS CHANNELS 
    private final String CREATE_TABLE_MESSAGES_BOARDS
            = "CREATE TABLE messageBoard(id INTEGER PRIMARY KEY,"
            + "id_board INTEGER,"
            + "user INTEGER,"
            + "message TEXT,"
            + "message_format TEXT,"
            + "date TEXT,"
            + "file TEXT,"
            + "thumb TEXT,"
            + "type INTEGER, "
            + "readed INTEGER, "
            + "reply_of INTEGER, "
            + "times_liked INTEGER, "
            + "liked INTEGER" 
            + ");";
    /**
     * Pairs with the messageBoard table above. reply_of and id_board are plain integers with no
     * foreign key, so a reply can outlive the message it points to, and a message can outlive its
     * board.
     */
    private final String DROP_TABLE_MESSAGES_BOARDS = "DROP TABLE IF EXISTS messageBoard";

    //TABLE DE LOS CANALES PARA MANDAR MENSAJES
    private final String CREATE_TABLE_BOARDS
            = "CREATE TABLE board(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "color TEXT,"
            + "private INTEGER,"
            + "readed INTEGER,"
            + "in_session INTEGER,"
            + "last_msg INTEGER,"
            + "users TEXT,"
            + "desc_board TEXT,"
            + "icon TEXT,"
            + "image TEXT,"
            + "userimage1 TEXT,"
            + "userimage2 TEXT,"
            + "n_messages INTEGER,"
            + "n_users INTEGER,"
            + "n_news INTEGER, "
            + "board_order INTEGER, "
            + "chat_images INTEGER, "
            + "chat_pdf INTEGER, "
    		+ "disabled INTEGER"
            + ");";
    /**
     * Pairs with the board table above. last_msg, n_messages, n_users and n_news are stored
     * values. Nothing in the schema recomputes them from messageBoard rows, so they change only
     * when the code writes them.
     */
    private final String DROP_TABLE_BOARDS = "DROP TABLE IF EXISTS board";
    /**
     * This table exists alongside MenuDynamic. icon is INTEGER here but TEXT in MenuDynamic, so
     * the two tables cannot share icon values directly.
     */
    private final String CREATE_TABLE_MENU2
    = "CREATE TABLE menu_table(id INTEGER PRIMARY KEY,"
    + "id_nav INTEGER,"
    + "title TEXT,"
    + "filters TEXT,"
    + "icon INTEGER,"
    + "type INTEGER,"
    + "order_menu INTEGER,"
    + "pro INTEGER,"
    + "admin INTEGER,"
    + "content_type INTEGER,"
    + "main INTEGER,"
    + "social INTEGER,"
    + "athome INTEGER,"
    + "location INTEGER,"
    + "id_page INTEGER,"
	+ "id_layout INTEGER,"
    + "content TEXT"
    + ");";
    private final String DROP_TABLE_MENU2 = "DROP TABLE IF EXISTS menu_table";
    /**
     * votes is a stored INTEGER count kept apart from the answers TEXT. my_vote is TEXT, so a
     * numeric vote written there keeps TEXT affinity.
     */
    private final String CREATE_TABLE_POLLS
    = "CREATE TABLE poll(id INTEGER PRIMARY KEY,"
    + "question TEXT,"
    + "screen INTEGER,"
    + "results INTEGER,"
    + "hidden INTEGER,"
    + "closed INTEGER,"
    + "state INTEGER,"
    + "play INTEGER,"
    + "votes INTEGER,"
    + "one_vote INTEGER,"
    + "poll_order INTEGER,"
    + "session INTEGER,"
    + "my_vote TEXT,"
    + "answers TEXT"
    + ");";
    private final String DROP_TABLE_POLLS = "DROP TABLE IF EXISTS poll";
    /**
     * The key is poll, not id, so at most one row exists per poll. A plain insert for a poll that
     * already has a row fails, and an INSERT OR REPLACE overwrites the earlier answer and send
     * values.
     */
    private final String CREATE_TABLE_POLLS_NOT_SEND
    = "CREATE TABLE pollNotSend(poll INTEGER PRIMARY KEY,"
    + "answer INTEGER,"
    + "send INTEGER"
    + ");";
    private final String DROP_TABLE_POLLS_NOT_SEND = "DROP TABLE IF EXISTS pollNotSend";

    //TABLA DE EVENTOS JOINED
    private final String CREATE_TABLE_EVENTS
            = "CREATE TABLE Event(id INTEGER PRIMARY KEY, name TEXT, logo TEXT, perms_access_code INTEGER, access_code TEXT, date_start TEXT, date_end TEXT, ubicacion TEXT,categories TEXT,event_code INTEGER,joined INTEGER,hub INTEGER,main_image TEXT,background TEXT,force_update_android TEXT,eb_type INTEGER);";
    /**
     * Pairs with the Event table above. event_code is INTEGER here but TEXT in Meetmap. The text
     * '007' is therefore stored as 7 in Event and kept as '007' in Meetmap, while a code
     * containing letters stays text in both.
     */
    private final String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS Event";
    /**
     * This table shares only the id and icon column names with menu_table, and the two tables use
     * different types for icon.
     */
    private final String CREATE_TABLE_MENU
            = "CREATE TABLE MenuDynamic(id INTEGER PRIMARY KEY,name TEXT, icon TEXT, url TEXT);";
    private final String DROP_TABLE_MENU = "DROP TABLE IF EXISTS MenuDynamic";
    /**
     * folder refers to a docFolders id by value, and session is a plain integer. Neither column is
     * enforced.
     */
    private final String CREATE_TABLE_DOCUMENTS
            = "CREATE TABLE documents(id INTEGER PRIMARY KEY,name TEXT, desc_document TEXT, file TEXT, session INTEGER, my INTEGER, doc_order INTEGER, folder INTEGER, format TEXT);";
    private final String DROP_TABLE_DOCUMENTS = "DROP TABLE IF EXISTS documents";
    /**
     * This is an instance field, while its CREATE counterpart is static. onUpgrade drops blankPage
     * like any other table.
     */
    private final String DROP_TABLE_BLANK_PAGE = "DROP TABLE IF EXISTS blankPage";
    /**
     * Documents point at these rows by id through their folder column.
     */
    private final String CREATE_TABLE_DOCUMENTS_FOLDER
            = "CREATE TABLE docFolders(id INTEGER PRIMARY KEY,doc_fol_order INTEGER, name TEXT);";
    private final String DROP_TABLE_DOCUMENTS_FOLDER = "DROP TABLE IF EXISTS docFolders";
    /**
     * sort is an INTEGER, so ordering by it compares numbers rather than text.
     */
    private final String CREATE_TABLE_SURVEYS
            = "CREATE TABLE surveys(id INTEGER PRIMARY KEY,name TEXT, desc_survey TEXT, uri TEXT, sort INTEGER);";
    private final String DROP_TABLE_SURVEYS = "DROP TABLE IF EXISTS surveys";

    /**
     * location is TEXT here but INTEGER in meetingsSlot, although the other columns of the two
     * tables line up. A location such as 'Room A' copied into meetingsSlot stays as TEXT, because
     * SQLite keeps values that INTEGER affinity cannot convert.
     */
    private final String CREATE_TABLE_MEETINGS
            = "CREATE TABLE meetings(id INTEGER PRIMARY KEY,"
            + "date TEXT,"
            + "time_start TEXT,"
            + "time_end TEXT,"
            + "location TEXT,"
            + "comment INTEGER,"
            + "status INTEGER,"
            + "user_get INTEGER,"
            + "user_set INTEGER,"
            + "user INTEGER,"
            + "meeting_order INTEGER,"
            + "sender TEXT"
            + ");";
    private final String DROP_TABLE_MEETINGS = "DROP TABLE IF EXISTS meetings";

    /**
     * meeting_slot_order corresponds to meeting_order in meetings. Code that reads both tables
     * must use each table's own column name.
     */
    private final String CREATE_TABLE_MEETINGS_SLOTS
            = "CREATE TABLE meetingsSlot(id INTEGER PRIMARY KEY,"
            + "date TEXT,"
            + "time_start TEXT,"
            + "time_end TEXT,"
            + "comment INTEGER,"
            + "location INTEGER,"
            + "status INTEGER,"
            + "user_get INTEGER,"
            + "user_set INTEGER,"
            + "user INTEGER,"
            + "meeting_slot_order INTEGER,"
            + "sender TEXT"
            + ");";
    private final String DROP_TABLE_MEETINGS_SLOTS = "DROP TABLE IF EXISTS meetingsSlot";

    /**
     * This table has only date, time and location columns, all TEXT, so the comparison rules for
     * agenda times apply here as well.
     */
    private final String CREATE_TABLE_SLOTS
            = "CREATE TABLE slot(id INTEGER PRIMARY KEY,"
            + "date TEXT,"
            + "time_start TEXT,"
            + "time_end TEXT,"
            + "location TEXT"
            + ");";
    private final String DROP_TABLE_SLOTS = "DROP TABLE IF EXISTS slot";

    /**
     * This table has no primary key, like Session. The same user and date can be recorded more
     * than once, and rows can be told apart only by their hidden rowid.
     */
    private final String CREATE_TABLE_ACCESS_CONTROL
            = "CREATE TABLE access(user INTEGER,"
            + "date TEXT"
            + ");";
    private final String DROP_TABLE_ACCESS_CONTROL = "DROP TABLE IF EXISTS access";
    /**
     * done and the closed-state column are integer flags. Use the column names exactly as
     * declared.
     */
    private final String CREATE_TABLE_ESURVEYS
            = "CREATE TABLE esurveys(id INTEGER PRIMARY KEY,name TEXT, desc_esurvey TEXT, esurvey_order INTEGER, done INTEGER, clsoed INTEGER);";
    private final String DROP_TABLE_ESURVEYS = "DROP TABLE IF EXISTS esurveys";

    /**
     * state and rate are integers, and subject, message and date are TEXT.
     */
    private final String CREATE_TABLE_TICKETS
            = "CREATE TABLE Ticket(id INTEGER PRIMARY KEY,subject TEXT,message TEXT,date TEXT,state INTEGER,rate INTEGER);";
    private final String DROP_TABLE_TICKETS = "DROP TABLE IF EXISTS Ticket";
    /**
     * is_required, is_filter, at_edit_profile, is_private, at_profile, is_main and at_join are
     * integer flags. value and value_text are separate TEXT columns, so code may need to write
     * both for each field.
     */
    private final String CREATE_TABLE_JOIN
            = "CREATE TABLE dynamicJoin(id INTEGER PRIMARY KEY,title TEXT, type INTEGER, ref TEXT, placeholder TEXT, is_required INTEGER, is_filter INTEGER, at_edit_profile INTEGER, is_private INTEGER, at_profile INTEGER, is_main INTEGER, sort_join INTEGER, join_options TEXT, value TEXT, value_text TEXT, join_desc TEXT, at_join INTEGER);";
    private final String DROP_TABLE_JOIN = "DROP TABLE IF EXISTS dynamicJoin";

    /**
     * This table keeps only name, position, company and image text for each id.
     */
    private final String CREATE_TABLE_LEADS
            = "CREATE TABLE Lead(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "last_name TEXT,"
            + "img TEXT,"
            + "position TEXT,"
            + "company TEXT"
            + ");";
    private final String DROP_TABLE_LEADS = "DROP TABLE IF EXISTS Lead";

    //TABLAS PARA LAS SESIONES DE PREGUNTAS Y RESPUESTAS NATIVAS
    private final String CREATE_TABLE_QAS
            = "CREATE TABLE qanative(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "question TEXT,"
            + "user INTEGER,"
            + "state INTEGER,"
            + "play INTEGER,"
            + "date_created TEXT,"
            + "date_accepted TEXT,"
            + "my_like INTEGER,"
            + "likes INTEGER,"
            + "anonymous INTEGER,"
            + "send INTEGER,"
            + "screen INTEGER"
            + ");";
    /**
     * Pairs with the qanative table above. likes and my_like are separate integers, so a like must
     * update both to keep them consistent.
     */
    private final String DROP_TABLE_QAS = "DROP TABLE IF EXISTS qanative";

    /**
     * Unlike pollNotSend, this table is keyed by its own id, so several rows with the same name
     * and question can coexist.
     */
    private final String CREATE_TABLE_QAS_NOT_SEND
            = "CREATE TABLE qaNotSend(id INTEGER PRIMARY KEY,"
            + "name TEXT,"
            + "question TEXT,"
            + "anonymous INTEGER,"
            + "screen INTEGER,"
            + "send INTEGER"
            + ");";
    private final String DROP_TABLE_QAS_NOT_SEND = "DROP TABLE IF EXISTS qaNotSend";
    //TABLA DE LOS MAPAS INTERACTIVOS
    private final String CREATE_TABLE_INTERACTIVE_MAP = "CREATE TABLE interactive_map(id INTEGER PRIMARY KEY,image TEXT,idPoint INTEGER,desc_imap TEXT,number TEXT,type INTEGER,x INTEGER,imap_order INTEGER,array_points TEXT,y INTEGER);";
    /**
     * Pairs with the interactive_map table above. x and y are INTEGER columns while array_points
     * is TEXT. Agenda.imap_point holds an id of this table by value.
     */
    private final String DROP_TABLE_INTERACTIVE_MAP = "DROP TABLE IF EXISTS interactive_map";
    //TABLA DE GAMIFICACION
    private final String CREATE_TABLE_GAMIFICATION = "CREATE TABLE gamification(id INTEGER PRIMARY KEY,title TEXT,module INTEGER,gamif_order INTEGER,task_array TEXT,desc_gamification TEXT,tasks INTEGER);";
    /**
     * Pairs with the gamification table above. task_array is TEXT beside a tasks INTEGER. task
     * rows link back through their gamification column, and no foreign key is declared.
     */
    private final String DROP_TABLE_GAMIFICATION = "DROP TABLE IF EXISTS gamification";
    /**
     * points and points_user are separate integers for each task.
     */
    private final String CREATE_TABLE_TASK = "CREATE TABLE task(id INTEGER PRIMARY KEY,gamification INTEGER,title TEXT,points INTEGER,source INTEGER,points_user INTEGER,done INTEGER);";
    private final String DROP_TABLE_TASK = "DROP TABLE IF EXISTS task";
    /**
     * favorite and sort are integers, and every other column except id and user is TEXT.
     */
    private final String CREATE_TABLE_SPEAKER = "CREATE TABLE speaker(id INTEGER PRIMARY KEY,name TEXT,lastname TEXT,company TEXT,position TEXT,email TEXT,web TEXT,city TEXT,country TEXT,description TEXT,linkedin TEXT,facebook TEXT,twitter TEXT,instagram TEXT,sort INTEGER,user INTEGER,favorite INTEGER,image TEXT);";
    private final String DROP_TABLE_SPEAKER = "DROP TABLE IF EXISTS speaker";

    //TABLE DE LOS GAME QR
    private final String CREATE_TABLE_GAME_QR
            = "CREATE TABLE game_qr(id INTEGER PRIMARY KEY,"
            + "title TEXT, "
            + "code TEXT, "
            + "url TEXT, "
            + "scanned INTEGER"
            + ");";
    /**
     * Pairs with the game_qr table above. scanned is an integer flag beside TEXT code and url
     * columns.
     */
    private final String DROP_TABLE_GAME_QR = "DROP TABLE IF EXISTS game_qr";
    //TABLE DE LOS GAME WALL
    private final String CREATE_TABLE_GAME_WALL
            = "CREATE TABLE game_wall(id INTEGER PRIMARY KEY);";
    /**
     * Pairs with game_wall above, whose only column is id, so each row records nothing beyond its
     * key.
     */
    private final String DROP_TABLE_GAME_WALL = "DROP TABLE IF EXISTS game_wall";
    /**
     * launch_time is TEXT and limit_time is INTEGER. quiz_array holds the quiz content as TEXT
     * that the schema does not interpret.
     */
    private final String CREATE_TABLE_QUIZ
            = "CREATE TABLE quiz(id INTEGER PRIMARY KEY,"
            + "title TEXT,"
            + "limit_time INTEGER,"
            + "maked INTEGER,"
            + "show_answers INTEGER,"
            + "launch_time TEXT,"
            + "quiz_array TEXT,"
            + "desc_quiz TEXT,"
            + "closed INTEGER"
            + ");";
    private final String DROP_TABLE_QUIZ = "DROP TABLE IF EXISTS quiz";
    /**
     * id_agenda holds an Agenda id by value. onUpgrade drops this table together with Agenda, so
     * slot rows never survive an upgrade that clears agenda rows.
     */
    private final String CREATE_TABLE_AGENDA_SLOT
            = "CREATE TABLE AgendaSlot(id INTEGER PRIMARY KEY,"
            + "id_agenda INTEGER,"
            + "agenda_date TEXT,"
            + "time_start TEXT,"
            + "time_end TEXT,"
            + "assistance INTEGER,"
            + "capacity INTEGER,"
            + "my INTEGER"
            + ");";
    private final String DROP_TABLE_AGENDA_SLOT = "DROP TABLE IF EXISTS AgendaSlot";

    /**
     * This table has only an order column and an image TEXT column for each id.
     */
    private final String CREATE_TABLE_MAP_EXHIBITOR
            = "CREATE TABLE exhibitor_map(id INTEGER PRIMARY KEY,map_order INTEGER ,image TEXT);";
    private final String DROP_TABLE_MAP_EXHIBITOR = "DROP TABLE IF EXISTS exhibitor_map";

    /**
     * image_array is TEXT and order_news is an integer.
     */
    private final String CREATE_TABLE_NEWS
            = "CREATE TABLE noticia(id INTEGER PRIMARY KEY,title TEXT ,body TEXT ,date TEXT ,hidden INTEGER ,image_array TEXT ,order_news INTEGER);";
    private final String DROP_TABLE_NEWS = "DROP TABLE IF EXISTS noticia";
    /**
     * image is INTEGER here, unlike the TEXT image columns of the other tables.
     */
    private final String CREATE_TABLE_IMAGE_NEWS
            = "CREATE TABLE imagenews(id INTEGER PRIMARY KEY,description TEXT ,image INTEGER);";
    private final String DROP_TABLE_IMAGE_NEWS = "DROP TABLE IF EXISTS imagenews";

    /**
     * This table uses the same column layout as poll_session except for the order column name,
     * order_qa here and order_poll there.
     */
    private final String CREATE_TABLE_QA_SESSION
            = "CREATE TABLE qa_session(id INTEGER PRIMARY KEY,name TEXT ,date TEXT ,location TEXT ,streaming_content TEXT ,streaming_platform TEXT ,time_start TEXT ,time_end TEXT ,order_qa INTEGER);";
    private final String DROP_TABLE_QA_SESSION = "DROP TABLE IF EXISTS qa_session";
    private final String CREATE_TABLE_POLL_SESSION
            = "CREATE TABLE poll_session(id INTEGER PRIMARY KEY,name TEXT ,date TEXT ,location TEXT ,streaming_content TEXT ,streaming_platform TEXT ,time_start TEXT ,time_end TEXT ,order_poll INTEGER);";
    private final String DROP_TABLE_POLL_SESSION = "DROP TABLE IF EXISTS poll_session";

    /**
     * The table holds just an id and a name.
     */
    private final String CREATE_TABLE_ME_CATEGORY
            = "CREATE TABLE me_category(id INTEGER PRIMARY KEY,name TEXT);";
    private final String DROP_TABLE_ME_CATEGORY = "DROP TABLE IF EXISTS me_category";
    /**
     * Rows of section_page refer to this table through their section column.
     */
    private final String CREATE_TABLE_SECTION
            = "CREATE TABLE section(id INTEGER PRIMARY KEY,title TEXT ,desc_section TEXT);";
    private final String DROP_TABLE_SECTION = "DROP TABLE IF EXISTS section";
    /**
     * section is a plain integer holding a section id. No foreign key is declared, so deleting a
     * section leaves its pages.
     */
    private final String CREATE_TABLE_SECTION_PAGE
            = "CREATE TABLE section_page(id INTEGER PRIMARY KEY,title TEXT ,body TEXT ,type INTEGER ,url TEXT ,file TEXT ,section INTEGER);";
    private final String DROP_TABLE_SECTION_PAGE = "DROP TABLE IF EXISTS section_page";

    /**
     * The key column is id_room, not id, so code that filters on id as it does for the other
     * tables must use id_room here. Agenda.room holds this value by integer.
     */
    private final String CREATE_TABLE_AGENDA_ROOM
            = "CREATE TABLE AgendaRoom(id_room INTEGER PRIMARY KEY,name TEXT ,capacity INTEGER ,streaming_content TEXT ,image TEXT ,order_room INTEGER);";
    private final String DROP_TABLE_AGENDA_ROOM = "DROP TABLE IF EXISTS AgendaRoom";
    /**
     * id_exhibitor links to exhibitor by value. categories and all_categories are separate TEXT
     * columns, so a writer keeps both.
     */
    private final String CREATE_TABLE_PRODUCT
            = "CREATE TABLE product(id INTEGER PRIMARY KEY,video TEXT ,location TEXT ,categories TEXT ,my_favorite INTEGER ,id_exhibitor INTEGER ,name TEXT ,desc_PRODUCT TEXT ,documents TEXT ,images TEXT ,all_categories TEXT);";
    private final String DROP_TABLE_PRODUCT = "DROP TABLE IF EXISTS product";
    /**
     * id_main_cat holds another category id by value, with no constraint.
     */
    private final String CREATE_TABLE_PRODUCT_CAT
            = "CREATE TABLE product_cat(id INTEGER PRIMARY KEY,name TEXT ,id_main_cat INTEGER);";
    private final String DROP_TABLE_PRODUCT_CAT = "DROP TABLE IF EXISTS product_cat";

    /**
     * is_public is an integer flag, and sessions is TEXT whose contents the schema does not parse.
     */
    private final String CREATE_TABLE_SHARED_LIST
            = "CREATE TABLE shared_list(id INTEGER PRIMARY KEY,id_user INTEGER ,name TEXT ,code TEXT ,sessions TEXT ,datetime_created TEXT ,is_public INTEGER);";
    private final String DROP_TABLE_SHARED_LIST = "DROP TABLE IF EXISTS shared_list";
    	
    	   
    /**
     * The file name is built from the event id in preferences. If getIdEvent yields 42, the file
     * is mm942.db, so each event gets its own file with its own copy of the schema. A null factory
     * makes the default cursor factory apply.
     */
    public EventDatabase(Context context) {
        super(context, "mm9" + PreferencesNorralix.getIdEvent(context) + ".db", null, DATABASE_VERSION);
    }
    
    /**
     * split only selects the file name: 0 gives mm60.db and 3 gives mm63.db. The third character
     * is 6 here and 9 in the other constructor, so the two name families never collide.
     */
    public EventDatabase(Context context,int split) {
        super(context, "mm6" + split + ".db", null, DATABASE_VERSION);
    }
    

    /**
     * The helper calls this each time it hands out a database, after any onCreate or onUpgrade has
     * finished.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if(!db.isReadOnly()) {
            db.query("PRAGMA key = '" + DATABASE_PW + "';").close();
        }
    }

    /**
     * The helper runs this method inside a transaction when the file has no stored version, and
     * commits the version only on success. If any CREATE throws, none of the tables remain. No
     * table declares a foreign key, so the order of the statements carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        // These statements have no IF NOT EXISTS, so running them against a table that already
        // exists throws. onUpgrade drops every table before calling this method for that reason.
        db.execSQL(CREATE_TABLE_ATTENDEE);
        db.execSQL(CREATE_TABLE_MEETMAP);
        db.execSQL(CREATE_TABLE_ROLES);
        db.execSQL(CREATE_TABLE_CATAGENDA);
        db.execSQL(CREATE_TABLE_AGENDA);
        db.execSQL(CREATE_TABLE_MESSAGES);
        db.execSQL(CREATE_TABLE_BOARDS);
        db.execSQL(CREATE_TABLE_MESSAGES_BOARDS);
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_MENU);
        db.execSQL(CREATE_TABLE_DOCUMENTS);
        db.execSQL(CREATE_TABLE_SURVEYS);
        db.execSQL(CREATE_TABLE_NOTIS);
        db.execSQL(CREATE_TABLE_SESSION);
        db.execSQL(CREATE_TABLE_MENU2);
        db.execSQL(CREATE_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(CREATE_TABLE_MEETINGS);
        db.execSQL(CREATE_TABLE_MEETINGS_SLOTS);
        db.execSQL(CREATE_TABLE_SLOTS);
        db.execSQL(CREATE_TABLE_ACCESS_CONTROL);
        db.execSQL(CREATE_TABLE_ESURVEYS);
        db.execSQL(CREATE_TABLE_TICKETS);
        db.execSQL(CREATE_TABLE_JOIN);
        db.execSQL(CREATE_TABLE_BLANK_PAGE);
        db.execSQL(CREATE_TABLE_POLLS);
        db.execSQL(CREATE_TABLE_POLLS_NOT_SEND);
        db.execSQL(CREATE_TABLE_LEADS);
        db.execSQL(CREATE_TABLE_QAS);
        db.execSQL(CREATE_TABLE_QAS_NOT_SEND);
        db.execSQL(CREATE_TABLE_INTERACTIVE_MAP);
        db.execSQL(CREATE_TABLE_GAMIFICATION);
        db.execSQL(CREATE_TABLE_TASK);
        db.execSQL(CREATE_TABLE_SPEAKER);
        db.execSQL(CREATE_TABLE_GAME_QR);
        db.execSQL(CREATE_TABLE_GAME_WALL);
        db.execSQL(CREATE_TABLE_QUIZ);
        db.execSQL(CREATE_TABLE_PHOTOS);
        db.execSQL(CREATE_TABLE_GALLERY);
        db.execSQL(CREATE_TABLE_AGENDA_SLOT);
        db.execSQL(CREATE_TABLE_MAP_EXHIBITOR);
        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_IMAGE_NEWS);
        db.execSQL(CREATE_TABLE_SPONSORS);
        db.execSQL(CREATE_TABLE_CATSPONSORS2);
        db.execSQL(CREATE_TABLE_EXHIBITORS);
        db.execSQL(CREATE_TABLE_CATEXHIBITORS);
        db.execSQL(CREATE_TABLE_QA_SESSION);
        db.execSQL(CREATE_TABLE_POLL_SESSION);
        db.execSQL(CREATE_TABLE_ME_CATEGORY);
        db.execSQL(CREATE_TABLE_SECTION);
        db.execSQL(CREATE_TABLE_SECTION_PAGE);
        db.execSQL(CREATE_TABLE_ABSTRACTS);
        db.execSQL(CREATE_TABLE_CATABSTRACTS);
        db.execSQL(CREATE_TABLE_AGENDA_ROOM);
        db.execSQL(CREATE_TABLE_PRODUCT);
        db.execSQL(CREATE_TABLE_PRODUCT_CAT);
        // Any new table needs its CREATE here and its DROP in onUpgrade. Without the drop, an
        // upgrade would reach this CREATE while the table still exists and abort.
        db.execSQL(CREATE_TABLE_SHARED_LIST);

    }

    /**
     * oldVersion and newVersion are ignored. Any change, for example a file at 492 opened with
     * DATABASE_VERSION 493, drops all 57 tables and their rows, then rebuilds an empty schema. No
     * data is migrated, so everything written before the upgrade is gone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop order mirrors onCreate. Because no table references another, any order works,
        // and IF EXISTS lets older files that lack some tables pass.
        db.execSQL(DROP_TABLE_ATTENDEE);
        db.execSQL(DROP_TABLE_MEETMAP);
        db.execSQL(DROP_TABLE_ROLES);
        db.execSQL(DROP_TABLE_CATAGENDA);
        db.execSQL(DROP_TABLE_AGENDA);
        db.execSQL(DROP_TABLE_MESSAGES);
        db.execSQL(DROP_TABLE_BOARDS);
        db.execSQL(DROP_TABLE_MESSAGES_BOARDS);
        db.execSQL(DROP_TABLE_EVENTS);
        db.execSQL(DROP_TABLE_MENU);
        db.execSQL(DROP_TABLE_DOCUMENTS);
        db.execSQL(DROP_TABLE_SURVEYS);
        db.execSQL(DROP_TABLE_NOTIS);
        db.execSQL(DROP_TABLE_SESSION);
        db.execSQL(DROP_TABLE_MENU2);
        db.execSQL(DROP_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(DROP_TABLE_MEETINGS);
        db.execSQL(DROP_TABLE_MEETINGS_SLOTS);
        db.execSQL(DROP_TABLE_SLOTS);
        db.execSQL(DROP_TABLE_ACCESS_CONTROL);
        db.execSQL(DROP_TABLE_ESURVEYS);
        db.execSQL(DROP_TABLE_TICKETS);
        db.execSQL(DROP_TABLE_JOIN);
        db.execSQL(DROP_TABLE_BLANK_PAGE);
        db.execSQL(DROP_TABLE_POLLS);
        db.execSQL(DROP_TABLE_POLLS_NOT_SEND);
        db.execSQL(DROP_TABLE_LEADS);
        db.execSQL(DROP_TABLE_QAS);
        db.execSQL(DROP_TABLE_QAS_NOT_SEND);
        db.execSQL(DROP_TABLE_INTERACTIVE_MAP);
        db.execSQL(DROP_TABLE_GAMIFICATION);
        db.execSQL(DROP_TABLE_TASK);
        db.execSQL(DROP_TABLE_SPEAKER);
        db.execSQL(DROP_TABLE_GAME_QR);
        db.execSQL(DROP_TABLE_GAME_WALL);
        db.execSQL(DROP_TABLE_QUIZ);
        db.execSQL(DROP_TABLE_PHOTOS);
        db.execSQL(DROP_TABLE_GALLERY);
        db.execSQL(DROP_TABLE_AGENDA_SLOT);
        db.execSQL(DROP_TABLE_MAP_EXHIBITOR);
        db.execSQL(DROP_TABLE_NEWS);
        db.execSQL(DROP_TABLE_IMAGE_NEWS);
        db.execSQL(DROP_TABLE_SPONSORS);
        db.execSQL(DROP_TABLE_CATSPONSORS2);
        db.execSQL(DROP_TABLE_EXHIBITORS);
        db.execSQL(DROP_TABLE_CATEXHIBITORS);
        db.execSQL(DROP_TABLE_QA_SESSION);
        db.execSQL(DROP_TABLE_POLL_SESSION);
        db.execSQL(DROP_TABLE_ME_CATEGORY);
        db.execSQL(DROP_TABLE_SECTION);
        db.execSQL(DROP_TABLE_SECTION_PAGE);
        db.execSQL(DROP_TABLE_ABSTRACTS);
        db.execSQL(DROP_TABLE_CATABSTRACTS);
        db.execSQL(DROP_TABLE_AGENDA_ROOM);
        db.execSQL(DROP_TABLE_PRODUCT);
        db.execSQL(DROP_TABLE_PRODUCT_CAT);
        db.execSQL(DROP_TABLE_SHARED_LIST);
        
        // Recreating through onCreate keeps an upgraded file identical to a fresh one. The helper
        // stores newVersion only after this returns.
        onCreate(db);
    }  
}
