/*
 * Plain record for one shared list, built either empty or from an API JSON object, with constants
 * naming its local table and columns. The JSON constructor falls back to 0 or the empty string for
 * any missing key.
 */
package com.norralix.eventsbox.sharedList;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Implementing Serializable lets a SharedList be passed between screens as an Intent extra.
 */
public class SharedList implements Serializable {
    private int id = 0;
    private int id_user = 0;
    private String name = "";
    private String code = "";
    /**
     * Kept as the raw string received and not parsed here.
     */
    private String sessions = "";
    private String datetime_created = "";
    /**
     * Stored as an int. The create dialog sends 1 for public and 0 otherwise.
     */
    private int is_public = 0;

    /**
     * Names of the local table and its columns. They match the JSON keys read in the constructor.
     */
    public static final String TABLE_NAME = "shared_list";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_USER = "id_user";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_SESSIONS = "sessions";
    public static final String COLUMN_DATETIME_CREATED = "datetime_created";
    public static final String COLUMN_IS_PUBLIC = "is_public";


    public SharedList() {

    }

    public SharedList(JSONObject jsonObject) {

        int id = jsonObject.optInt("id", 0);
        int id_user = jsonObject.optInt("id_user", 0);
        String name = jsonObject.optString("name", "");
        String code = jsonObject.optString("code", "");
        String sessions = jsonObject.optString("sessions", "");
        String datetime_created = jsonObject.optString("datetime_created", "");
        int is_public = jsonObject.optInt("is_public", 0);

        this.setId(id);
        this.setId_user(id_user);
        this.setName(name);
        this.setCode(code);
        this.setSessions(sessions);
        this.setDatetime_created(datetime_created);
        this.setIs_public(is_public);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_user() {
        return id_user;
    }

    public void setId_user(int id_user) {
        this.id_user = id_user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSessions() {
        return sessions;
    }

    public void setSessions(String sessions) {
        this.sessions = sessions;
    }

    public String getDatetime_created() {
        return datetime_created;
    }

    public void setDatetime_created(String datetime_created) {
        this.datetime_created = datetime_created;
    }

    public int getIs_public() {
        return is_public;
    }

    public void setIs_public(int is_public) {
        this.is_public = is_public;
    }
}
