/*
 * Holds one agenda room: id, name, capacity, streaming content, image, display order and a
 * live-session flag. It also exposes the table and column names that AgendaRoomDAOImplem uses to
 * store it. The no-argument constructor gives zero and empty-string defaults. The JSON constructor
 * starts from those same defaults, then overwrites them from whichever keys are present. It picks
 * the streaming content that matches the device language from a "content" array.
 */
package com.norralix.eventsbox.agendaRooms;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaRoom implements Serializable {

    /**
     * Table and column names shared with the DAO's SQL and ContentValues. The order field is
     * stored under the column "order_room".
     */
    public static final String TABLE_NAME = "AgendaRoom";
    public static final String COLUMN_ID = "id_room";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CAPACITY = "capacity";
    public static final String COLUMN_STREAMING_CONTENT = "streaming_content";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_ORDER = "order_room";

    private int id_room;
    private String name;
    private int capacity;
    private String streaming_content;
    private String image;
    /**
     * The JSON constructor never reads this value, so it is filled only through setOrder, as the
     * DAO's parseRoom does.
     */
    private int order;
    /**
     * Read from JSON but has no column constant, so a room that goes through the DAO comes back
     * with 0 here.
     */
    private int live_session;

    public AgendaRoom() {
        id_room = 0;
        name = "";
        capacity = 0;
        streaming_content = "";
        image = "";
        order = 0;
        live_session  =0;
    }

    public AgendaRoom (JSONObject jsonNorralix) throws JSONException {
        // Defaults are set first so that any key missing from the JSON leaves a known value rather
        // than null.
        id_room = 0;
        name = "";
        capacity = 0;
        streaming_content = "";
        image = "";
        order = 0;
        live_session  =0;

        // Both keys are accepted. When both are present, "id" wins because it is applied second;
        // for example, {"id_room":3,"id":7} gives 7.
        if (jsonNorralix.has("id_room")) {setId_room(jsonNorralix.optInt("id_room", 0));}
        if (jsonNorralix.has("id")) {setId_room(jsonNorralix.optInt("id", 0));}
        setName(jsonNorralix.optString("name",""));
        setCapacity(jsonNorralix.optInt("capacity", 0));
        setImage(jsonNorralix.optString("image", ""));

        setLive_session(jsonNorralix.optInt("live_session", 0));

        // The first entry is the default; an entry in the device language overrides it
        if (jsonNorralix.has("content")) {
            // getJSONArray, getJSONObject and getString throw JSONException when "content" is not
            // an array or an entry lacks "lang" or "streaming_content", and the constructor passes
            // that exception on.
            JSONArray jsonArray = jsonNorralix.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                String lang = jObject.getString("lang");
                String streaming_content = jObject.getString("streaming_content");
                // For example, with entries [en: A, es: B], a device whose language is "es" gets B
                // and one in "fr" gets A. If several entries match the language, the last one
                // wins.
                if (i == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                    setStreaming_content(streaming_content);
                }
            }
        }
    }

    public int getLive_session() {
        return live_session;
    }

    public void setLive_session(int live_session) {
        this.live_session = live_session;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId_room() {
        return id_room;
    }

    public void setId_room(int id_room) {
        this.id_room = id_room;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
