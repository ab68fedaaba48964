/*
 * Holds one sponsor category parsed from server JSON: id, color, grid column count, 1-based order
 * and a name chosen by device language. An empty color from the server is replaced by a fixed
 * default. The sponsor list is not read from the JSON; it starts empty and is supplied through
 * setSponsors.
 */
package com.norralix.eventsbox.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatSponsor2 implements Serializable {

    public static final String TABLE_NAME = "catSponsor2";
    final public static String COLUMN_ID = "id";
    final public static String COLUMN_NAME = "name";
    final public static String COLUMN_COLOR = "color";
    final public static String COLUMN_COLUMNS = "columns";
    final public static String COLUMN_ORDER = "cat_spo_order";

    private int id;
    private String name;
    private String color;
    private int order;
    private int columns;
    /**
     * Starts as an empty list in both constructors and is only replaced through setSponsors; it
     * has no column constant.
     */
    private ArrayList<Sponsor> sponsors;

    public CatSponsor2() {
        this.name = "";
        // Defaults to 2 columns; the parsing constructor replaces this with the required "columns"
        // value.
        this.columns = 2;
        this.sponsors = new ArrayList<>();
    }

    public CatSponsor2(JSONObject jsonCatSponsor, int position) throws JSONException {

        this.name = "";
        this.columns = 2;
        this.sponsors = new ArrayList<>();

        int id = jsonCatSponsor.getInt("id");
        String name = jsonCatSponsor.getString("name");
        String color = jsonCatSponsor.getString("color");
        int columns = jsonCatSponsor.getInt("columns");

        setId(id);
        setName(name);
        setColumns(columns);
        setColor(color);
        setOrder(position + 1);

        // Runs after setColor, so an empty server color is replaced by the default, while any
        // non-empty value is kept as sent.
        if (color.equals("")) {
            setColor("#0019ec");
        }

        // The first entry sets the name, and a later entry matching the device language overrides
        // it; with no match, the first entry's name stays.
        if (jsonCatSponsor.has("content")) {
            JSONArray jsonArray_content = jsonCatSponsor.getJSONArray("content");
            for (int j = 0; j < jsonArray_content.length(); j++) {
                JSONObject jsonData = jsonArray_content.getJSONObject(j);
                String content_lang = jsonData.getString("lang");
                String content_name = jsonData.getString("name");
                if (j == 0 || content_lang.equals(Locale.getDefault().getLanguage())) {
                    setName(content_name);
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

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<Sponsor> getSponsors() {
        return sponsors;
    }

    public void setSponsors(ArrayList<Sponsor> sponsors) {
        this.sponsors = sponsors;
    }

}
