package com.norralix.eventsbox.model;

/**
 * Entry of a menu shown as a tile or a link: the MenuDynamic table stores id, name, icon and url;
 * id_nav, id_page, content and custom_module come from the home modules that build it by hand.
 */
public class DynamicMenu {

    private int id = 0;
    private String name = "";
    private int icon = 0;
    private String url = "";
    private int id_nav = 0;
    private int id_page = 0;
    private String content = "";
    private boolean custom_module = false;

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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId_nav() {
        return id_nav;
    }

    public void setId_nav(int id_nav) {
        this.id_nav = id_nav;
    }

    public int getId_page() {
        return id_page;
    }

    public void setId_page(int id_page) {
        this.id_page = id_page;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCustom_module() {
        return custom_module;
    }

    public void setCustom_module(boolean custom_module) {
        this.custom_module = custom_module;
    }
}
