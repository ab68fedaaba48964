package com.norralix.eventsbox.videos.tags;

import android.content.Context;

import com.norralix.eventsbox.api.PreferencesNorralix;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A video category (tags_get_lang returns the names in the device language), scoped by event id.
 */
public class VideoTag implements Serializable {

    private int id = 0;
    private String name = "";
    private int order = 0;
    private int event = 0;

    public VideoTag() {
    }

    /**
     * position is zero-based in the response, so order is position + 1. The event id comes from
     * the stored preferences.
     */
    public VideoTag(JSONObject obj, int position, Context context) {
        id = obj.optInt("id", 0);
        name = obj.optString("name", "");
        order = position + 1;
        event = PreferencesNorralix.getIdEvent(context);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    int getOrder() {
        return order;
    }

    int getEvent() {
        return event;
    }
}
