/*
 * Represents one product category parsed from server JSON. It carries its id, a parent category
 * id, a name chosen for the device language and a selected flag for UI state, and two categories
 * count as equal by id alone.
 */
package com.norralix.eventsbox.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorProductCat implements Serializable {
    public static final String TABLE_NAME = "product_cat";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_MAIN_CAT = "id_main_cat";
    public static final String COLUMN_NAME = "name";


    private int id;
    private String name;
    private int id_main_cat;
    private boolean selected;


    public ExhibitorProductCat(){
        id = 0;
        name = "";
        id_main_cat = 0;
        selected = false;
    }

    /**
     * Requires id_category and content, since getInt and getJSONArray throw JSONException when
     * they are absent; id_main_category is optional and stays 0 if missing. The name takes the
     * first content entry, and any entry whose lang equals the device language then overrides it.
     * With es "Zapatos" followed by en "Shoes", an English device gets "Shoes" and a French one
     * "Zapatos". An empty content array leaves the name empty.
     */
    public ExhibitorProductCat(JSONObject categories, int langDef) throws JSONException {
        id = 0;
        name = "";
        id_main_cat = 0;
        selected = false;

        setId(categories.getInt("id_category"));

        if(categories.has("id_main_category")){
            setId_main_cat(categories.getInt("id_main_category"));
        }

        JSONArray content = categories.getJSONArray("content");
        for (int j = 0; j < content.length(); j++){
            JSONObject contentObj = content.getJSONObject(j);
            String lang = contentObj.getString("lang");
            String catName = contentObj.getString("name");

            if (j == 0 || lang.equals(Locale.getDefault().getLanguage())) {
               setName(catName);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public int getId_main_cat() {
        return id_main_cat;
    }

    public void setId_main_cat(int id_main_cat) {
        this.id_main_cat = id_main_cat;
    }

    /**
     * Matches on id only, so List.contains and indexOf treat two categories with the same id as
     * one, whatever their name or selected flag.
     */
    @Override
    public boolean equals(Object o) {
        return ((o != null) && (o instanceof ExhibitorProductCat) && (id == ((ExhibitorProductCat) o).id));
    }
}
