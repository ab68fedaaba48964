package com.norralix.eventsbox.dynamicJoin;

import java.io.Serializable;

/**
 * One option of a choice-type dynamic field (Join). Kept inside Join, which travels as an Intent
 * extra and is stored in the join_options column as Gson text. selected is the filter screens'
 * working state (1 = chosen).
 */
public class JoinOption implements Serializable {

    private int id = 0;
    private String value = "";
    private String color = "";
    private int selected = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
