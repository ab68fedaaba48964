package com.norralix.eventsbox.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Agenda track (session category), stored in the catAgenda table (order is the cat_age_order
 * column).
 */
public class CatAgenda implements Serializable {

    private int id = 0;
    private String name = "";
    private String color = "";
    private int order = 0;

    public CatAgenda() {
    }

    /**
     * Reads one track. position is zero-based in the response, so order is position + 1. Like the
     * other categories, a "content" entry in the device language replaces the name, and the first
     * entry is the fallback.
     */
    public CatAgenda(JSONObject obj, int position) {
        setId(obj.optInt("id", 0));
        setName(obj.optString("name", ""));
        setColor(obj.optString("color", ""));
        setOrder(position + 1);

        JSONArray content = obj.optJSONArray("content");
        if (content != null) {
            for (int j = 0; j < content.length(); j++) {
                JSONObject data = content.optJSONObject(j);
                if (data != null && (j == 0 || data.optString("lang").equals(Locale.getDefault().getLanguage()))) {
                    setName(data.optString("name", getName()));
                }
            }
        }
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
