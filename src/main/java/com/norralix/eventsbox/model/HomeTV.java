/*
 * Describes one module of a home screen layout, either built from a server JSON object or left at
 * defaults. The JSON constructor copies nine keys and picks a title for the device language. The
 * type is never read from JSON: it stays HEADER until setType changes it.
 */
package com.norralix.eventsbox.model;

import com.norralix.eventsbox.homeTV.HomeTVType;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTV {

    /**
     * Both constructors leave this at HEADER; only setType alters it.
     */
    private HomeTVType type = HomeTVType.HEADER;

    private int id_module;
    private int id_layout;
    private String module;
    private String id_content;
    private int content_type;
    private String title;
    private int app_visible;
    private String filters;
    private int hidden_title;
    private int enable_banner;

    /**
     * Strings start empty and ints at 0, so a default module has no null fields except through
     * later setters.
     */
    public HomeTV(){
        id_module = 0;
        id_layout = 0;
        module = "";
        id_content = "";
        content_type = 0;
        title = "";
        app_visible = 0;
        filters = "";
        hidden_title = 0;
        enable_banner = 0;
    }

    /**
     * Each getInt and getString here throws JSONException when its key is missing or the value
     * cannot be converted, so a module lacking any of these keys is never built. getInt also
     * accepts a numeric string such as "3". All values are read into locals first and then stored
     * through the setters.
     */
    public HomeTV(JSONObject module_item) throws JSONException {

        id_module = 0;
        id_layout = 0;
        module = "";
        id_content = "";
        content_type = 0;
        title = "";
        app_visible = 0;
        filters = "";
        hidden_title = 0;
        enable_banner = 0;


        int id_module_int = module_item.getInt("id_module");
        int id_layout_int = module_item.getInt("id_layout");
        String module_str = module_item.getString("module");
        String id_content_str = module_item.getString("id_content");
        int content_type_int = module_item.getInt("content_type");
        int app_visible_int = module_item.getInt("app_visible");
        String filters_str = module_item.getString("filters");
        int hidden_title_int = module_item.getInt("hidden_title");
        int enable_banner_int = module_item.getInt("enable_banner");

        setId_module(id_module_int);
        setId_layout(id_layout_int);
        setModule(module_str);
        setId_content(id_content_str);
        setContent_type(content_type_int);
        setApp_visible(app_visible_int);
        setFilters(filters_str);
        setHidden_title(hidden_title_int);
        setEnable_banner(enable_banner_int);

        // The title starts from the first content entry and is replaced by any entry whose lang
        // equals Locale.getDefault().getLanguage(); if several match, the last one wins. With en
        // "News" followed by es "Noticias", a Spanish device shows "Noticias" and a German one
        // "News". Every entry must have both lang and title, even entries whose title is not used,
        // or getString throws. An empty content array leaves the title empty.
        JSONArray content = module_item.getJSONArray("content");
        for (int j = 0; j < content.length(); j++){
            JSONObject contentObj = content.getJSONObject(j);
            String lang = contentObj.getString("lang");
            String titleStr = contentObj.getString("title");

            if (j == 0 || lang.equals(Locale.getDefault().getLanguage())) {
                setTitle(titleStr);
            }
        }
    }

    public HomeTVType getType() {
        return type;
    }

    public void setType(HomeTVType type) {
        this.type = type;
    }

    public int getId_module() {
        return id_module;
    }

    public void setId_module(int id_module) {
        this.id_module = id_module;
    }

    public int getId_layout() {
        return id_layout;
    }

    public void setId_layout(int id_layout) {
        this.id_layout = id_layout;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getId_content() {
        return id_content;
    }

    public void setId_content(String id_content) {
        this.id_content = id_content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getApp_visible() {
        return app_visible;
    }

    public void setApp_visible(int app_visible) {
        this.app_visible = app_visible;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public int getHidden_title() {
        return hidden_title;
    }

    public void setHidden_title(int hidden_title) {
        this.hidden_title = hidden_title;
    }

    public int getEnable_banner() {
        return enable_banner;
    }

    public void setEnable_banner(int enable_banner) {
        this.enable_banner = enable_banner;
    }
}
