package com.norralix.eventsbox.model;

import java.io.Serializable;

/**
 * A page of free content from meetmap_get_bp, stored in the blankPage table. to is the screen that
 * lists it (stored in column to2), and icon is a drawable resource id.
 */
public class BlankPage implements Serializable {

    private int id = 0;
    private String title = "";
    private int type = 0;
    private int to = 0;
    private int icon = 0;
    private String content = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
