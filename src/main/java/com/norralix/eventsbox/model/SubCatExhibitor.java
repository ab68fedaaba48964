/*
 * SubCatExhibitor holds one subcategory: its id, its color string, a name in the device language,
 * and a selected flag. The JSON constructor fills id and color, then picks the name from the
 * "content" array. The selected flag is never read from JSON; it starts false and changes only
 * through setSelected.
 */
package com.norralix.eventsbox.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatExhibitor implements Serializable {

    private int id = 0;
    private String name = "";
    private String color = "";
    private boolean selected = false;

    public SubCatExhibitor(){

    }

    public SubCatExhibitor(JSONObject jsonCategories)  throws JSONException {
        // "subcategory" and "color" are required, and getInt/getString throw JSONException when
        // either is missing.
        int subcategory = jsonCategories.getInt("subcategory");
        String color = jsonCategories.getString("color");

        setId(subcategory);
        setColor(color);

        // The name ends up "" both when "content" is missing and when the array is empty.
        String account_name = "";

        if(jsonCategories.has("content")) {
            JSONArray subcategories_names = jsonCategories.getJSONArray("content");

            for (int i = 0; i < subcategories_names.length(); i++) {
                JSONObject subcategories_name = subcategories_names.getJSONObject(i);

                String lang = subcategories_name.getString("lang");
                String name = subcategories_name.getString("name");

                // Entry 0 is the fallback, and each later entry matching the device language
                // replaces it. For example, with langs [fr, en] on an "en" device, the name
                // becomes the en entry's name.
                if (i == 0 || lang.equals(Locale.getDefault().getLanguage()))
                    account_name = name;
            }
            setName(account_name);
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
