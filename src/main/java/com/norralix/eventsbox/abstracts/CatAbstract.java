package com.norralix.eventsbox.abstracts;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract category, stored in the "catAbstract" table. Same shape as the exhibitor and sponsor
 * categories: id, name, color and a one-based order.
 */
public class CatAbstract implements Serializable {

    public static final String TABLE_NAME = "catAbstract";
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_COLOR = "color";
    final public static String COLUMN_ORDER = "cat_exhi_order";

    private int id;
    private String name;
    private String color;
    private int order;

    public CatAbstract() {
        this.name = "";
        this.color = "";
    }

    /**
     * position is zero-based in the response, so order is position + 1. A "content" array, when
     * present, gives the name in the device language (the first entry is the fallback).
     */
    public CatAbstract(JSONObject jsonCatAbstract, int position) throws JSONException {
        this();
        setId(jsonCatAbstract.getInt("id"));
        setName(jsonCatAbstract.getString("name"));
        setColor(jsonCatAbstract.getString("color"));
        setOrder(position + 1);

        JSONArray content = jsonCatAbstract.optJSONArray("content");
        if (content != null) {
            for (int j = 0; j < content.length(); j++) {
                JSONObject jsonData = content.getJSONObject(j);
                if (j == 0 || jsonData.optString("lang").equals(Locale.getDefault().getLanguage())) {
                    setName(jsonData.optString("name", getName()));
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
