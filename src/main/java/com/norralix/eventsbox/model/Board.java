/*
 * Holds one message board of an event and builds it from a server JSON object. The parsing
 * constructor reads the board's fields, joins its member ids into a comma-separated string, and
 * sets a 1-based order from the caller's index. It then fills the last-notification value from a
 * second JSON object keyed by board id. It looks up the first two members' images through the
 * attendee DAO when one is given. It ends by clearing the unread count unless the stored current
 * user id is among the members. The column-name constants pair with these fields for storage.
 */
package com.norralix.eventsbox.model;

import android.content.Context;
import android.text.TextUtils;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Board implements Serializable {

    public static final String TABLE_NAME = "board";
    private int id = 0;
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_ID_EVENT = "id_event";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_COLOR = "color";
    final public static String COLUMN_PRIVATE = "private";
    final public static String COLUMN_READED = "readed";
    final public static String COLUMN_ORDER = "board_order";
    final public static String COLUMN_USERS = "users";
    final public static String COLUMN_IN_SESSION = "in_session";
    final public static String COLUMN_DESC = "desc_board";
    final public static String COLUMN_DISABLE = "disabled";
    final public static String COLUMN_NUSERS = "n_users";
    final public static String COLUMN_NMESS = "n_messages";
    final public static String COLUMN_NNEWS = "n_news";
    final public static String COLUMN_CHAT_IMAGES = "chat_images";
    final public static String COLUMN_CHAT_PDF = "chat_pdf";
    final public static String COLUMN_IMAGE = "image";
    final public static String COLUMN_ICON = "icon";
    final public static String COLUMN_USERIMAGE1 = "userimage1";
    final public static String COLUMN_USERIMAGE2 = "userimage2";
    final public static String COLUMN_LAST = "last_msg";

    private int order = 0;

    /**
     * A constant 0 that both constructors copy into id, so a board built without JSON has id 0
     * until setId is called.
     */
    private final int id_event = 0;
    /**
     * Member ids as one comma-separated string, for example "5,12"; the parsing constructor splits
     * it again for the membership check.
     */
    private String users;
    private String name;
    private String color;
    /**
     * Holds the board's unread-news count (taken from n_news), not a read flag; it is forced to 0
     * for boards the current user is not in.
     */
    private int readed;
    private int chat_images;
    private int chat_pdf;
    private int is_private;
    private String desc;
    private int chat_disabled;
    private String image;
    private String icon;
    private int n_messages;
    private int n_users;
    private String userImage1;
    private String userImage2;
    private int in_session;
    /**
     * Value found under this board's id in the notification object, or 0 when that object has no
     * entry for it.
     */
    private int last;

    /**
     * Every string starts empty and every number starts at 0, so getters never return null on a
     * fresh board.
     */
    public Board() {
        this.id = id_event;
        this.name = "";
        this.chat_images = 0;
        this.chat_pdf = 0;
        this.color = "";
        this.is_private = 0;
        this.readed = 0;
        this.desc = "";
        this.chat_disabled = 0;
        this.image = "";
        this.icon = "";
        this.n_messages = 0;
        this.n_users = 0;
        this.userImage1 = "";
        this.userImage2 = "";
        this.order = 0;
        this.users = "";
        this.in_session = 0;
        this.last = 0;
    }

    /**
     * Each key is read with getInt, getString or getJSONArray, so a missing key or wrong type
     * throws JSONException and no board is built; i is the board's zero-based position in the
     * caller's list.
     */
    public Board(JSONObject jsonBoard, JSONObject notificationJSON, AttendeeDAOImplem attendeeDAO, EventDatabase database, Context context, int i) throws JSONException {
        this.id = id_event;
        this.name = "";
        this.chat_images = 0;
        this.chat_pdf = 0;
        this.color = "";
        this.is_private = 0;
        this.readed = 0;
        this.desc = "";
        this.chat_disabled = 0;
        this.image = "";
        this.icon = "";
        this.n_messages = 0;
        this.n_users = 0;
        this.userImage1 = "";
        this.userImage2 = "";
        this.order = 0;
        this.users = "";
        this.in_session = 0;
        this.last = 0;

        int id = jsonBoard.getInt("id");
        String name = jsonBoard.getString("name");
        String desc = jsonBoard.getString("description");
        String color = jsonBoard.getString("color");
        String icon = jsonBoard.getString("icon");
        String image = jsonBoard.getString("image");
        int chat_disabled = jsonBoard.getInt("chat_disabled");
        int is_private = jsonBoard.getInt("private");
        int n_users = jsonBoard.getInt("n_users");
        int n_messages = jsonBoard.getInt("n_messages");
        int n_news = jsonBoard.getInt("n_news");
        int chat_images = jsonBoard.getInt("chat_images");
        int chat_pdf = jsonBoard.getInt("chat_pdf");
        int in_session = jsonBoard.getInt("in_session");

        // Ids are turned into strings so they can be joined into users and later matched against
        // the current user id, which is a string.
        JSONArray jsonArray_users = jsonBoard.getJSONArray("users");
        ArrayList<String> strings = new ArrayList<>();
        for (int j = 0; j < jsonArray_users.length(); j++) {
            int _id_user = jsonArray_users.getInt(j);
            strings.add(String.valueOf(_id_user));
        }

        setId(id);
        setName(name);
        setColor(color);
        setPrivate(is_private);
        setReaded(n_news);
        setDesc(desc);
        setUnableChat(chat_disabled);
        setImage(image);
        setIcon(icon);
        setN_messages(n_messages);
        setN_users(n_users);
        setUsers(TextUtils.join(",", strings));
        // Order is 1-based: the first board (i = 0) gets order 1, the third gets 3.
        setOrder(i + 1);
        setChat_images(chat_images);
        setChat_pdf(chat_pdf);
        setIn_session(in_session);
        // The notification object is keyed by board id as text, so board 7 is looked up under "7";
        // without a key, last stays 0.
        if (notificationJSON.has(String.valueOf(id))){
            setLast(notificationJSON.getInt(String.valueOf(id)));
        }

        // Image lookup runs only when a DAO is passed. With one member, idUser2 stays 0; with
        // none, both stay 0, and those zeros are passed to selectAttendee as they are.
        if(attendeeDAO != null) {
            int idUser1 = 0;
            int idUser2 = 0;
            if (jsonArray_users.length() > 1) {
                idUser1 = jsonArray_users.getInt(0);
                idUser2 = jsonArray_users.getInt(1);
            } else if (jsonArray_users.length() > 0) {
                idUser1 = jsonArray_users.getInt(0);
            }

            Attendee attendee1 = attendeeDAO.selectAttendee(database, idUser1, context);
            Attendee attendee2 = attendeeDAO.selectAttendee(database, idUser2, context);

            setUserImage1(attendee1.getImg(context));
            setUserImage2(attendee2.getImg(context));
        }

        // Unread count only applies to boards the current user belongs to
        if (!Arrays.asList(this.getUsers().split(",")).contains(PreferencesNorralix.getId(context))) {
            // Example: users "5,12" splits to ["5","12"]; a current id of "12" keeps the n_news
            // count, "7" resets it to 0. This depends on setUsers having run above.
            setReaded(0);
        }

    }

    public int getChat_pdf() {
        return chat_pdf;
    }

    public void setChat_pdf(int chat_pdf) {
        this.chat_pdf = chat_pdf;
    }

    public int getChat_images() {
        return chat_images;
    }

    public void setChat_images(int chat_images) {
        this.chat_images = chat_images;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUserImage1() {
        return userImage1;
    }

    public void setUserImage1(String userImage1) {
        this.userImage1 = userImage1;
    }

    public String getUserImage2() {
        return userImage2;
    }

    public void setUserImage2(String userImage2) {
        this.userImage2 = userImage2;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getN_messages() {
        return n_messages;
    }

    public void setN_messages(int n_messages) {
        this.n_messages = n_messages;
    }

    public int getN_users() {
        return n_users;
    }

    public void setN_users(int n_users) {
        this.n_users = n_users;
    }

    /**
     * Reads and writes chat_disabled under another name; a non-zero value comes straight from the
     * JSON "chat_disabled" key.
     */
    public int getUnableChat() {
        return chat_disabled;
    }

    public void setUnableChat(int unable_chat) {
        this.chat_disabled = unable_chat;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPrivate() {
        return is_private;
    }

    public void setPrivate(int is_private) {
        this.is_private = is_private;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    /**
     * Static access to the column and table names, usable without a board instance.
     */
    public static String getColumnId() {
        return COLUMN_ID;
    }

    public int getIn_session() {
        return in_session;
    }

    public void setIn_session(int in_session) {
        this.in_session = in_session;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
