/*
 * Holds one event document parsed from server JSON: name, description, file URL, format, session
 * and folder ids. The parsing constructor also fills in the current event id from preferences. It
 * sets an ownership code by comparing the document's uploader id with the stored current user id.
 * The order is the 1-based position the caller passes in.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesNorralix;

import org.json.JSONException;
import org.json.JSONObject;

public class Document {

    public static final String TABLE_NAME = "documents";
    private int id = 0;
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_ORDER = "doc_order";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_DESC = "desc_document";
    final public static String COLUMN_FILE = "file";
    final public static String COLUMN_FORMAT = "format";
    final public static String COLUMN_SESSION = "session";
    final public static String COLUMN_FOLDER = "folder";
    final public static String COLUMN_MY = "my";

    private String name;
    private String desc;
    private String file;
    private String format;
    private int session = 0;
    private int folder = 0;
    /**
     * Ownership code: 0 when the document has no uploader (id_user 0), 1 when the current user
     * uploaded it, 2 when another user did.
     */
    private int my = 0;
    private int order = 0;
    /**
     * Event id, taken from preferences by the parsing constructor rather than from the document
     * JSON.
     */
    private int event = 0;

    public Document() {
        this.id = 0;
        this.name = "";
        this.desc = "";
        this.file = "";
        this.format = "";
        this.session = 0;
        this.folder = 0;
        this.my = 0;
        this.order = 0;
        this.event = 0;
    }

    /**
     * i is the zero-based position and becomes order i + 1; every listed key is required, so a
     * missing one throws JSONException.
     */
    public Document(JSONObject jsonDocument, int i, Context context) throws JSONException {
        this.id = 0;
        this.name = "";
        this.desc = "";
        this.file = "";
        this.format = "";
        this.session = 0;
        this.folder = 0;
        this.my = 0;
        this.order = 0;
        this.event = 0;

        int documentID = jsonDocument.getInt("id");
        String name = jsonDocument.getString("name");
        String description = jsonDocument.getString("description");
        String file_url = jsonDocument.getString("file_url");
        String format = jsonDocument.getString("format");
        int id_session = jsonDocument.getInt("id_session");
        int id_folder = jsonDocument.getInt("id_folder");
        int id_user = jsonDocument.getInt("id_user");

        // Example: id_user 42 with a stored user id of "42" gives 1, with "17" gives 2, and
        // id_user 0 gives 0 without reading preferences.
        if (id_user == 0) {
            setMy(0);
        } else {
            // The stored id is a string, so the uploader id is turned into text before the
            // comparison.
            if (PreferencesNorralix.getId(context).equals(String.valueOf(id_user))) {
                setMy(1);
            } else {
                setMy(2);
            }
        }

        setId(documentID);
        setName(name);
        setDesc(description);
        setFile(file_url);
        setFormat(format);
        setSession(id_session);
        setFolder(id_folder);
        setOrder(i + 1);
        // Ties the document to the event saved in preferences when it is parsed, not to any value
        // in the JSON.
        setEvent(PreferencesNorralix.getIdEvent(context));
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

}
