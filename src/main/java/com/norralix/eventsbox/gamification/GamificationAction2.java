/*
 * Holds one gamification action together with the user's progress on it. Its defaults are empty
 * strings and zeros, so an object whose fields are never set reads those instead of null. id has a
 * setter but no getter, so it cannot be read back through this class.
 */
package com.norralix.eventsbox.gamification;

/**
 * A configured gamification action (id, action name, limit_max, points) with the user's count of
 * it (my_total), its display texts and its list category (cat).
 */
public class GamificationAction2 {

    private String id = "";
    private String action = "";
    private int limit_max = 0;
    private int points = 0;
    /**
     * Nothing here ties my_total to limit_max: a count above the limit is stored as given.
     */
    private int my_total = 0;
    private String title = "";
    private String tooltip = "";
    /**
     * cat has no range check; any int is stored.
     */
    private int cat = 0;

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getLimit_max() {
        return limit_max;
    }

    public void setLimit_max(int limit_max) {
        this.limit_max = limit_max;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getMy_total() {
        return my_total;
    }

    public void setMy_total(int my_total) {
        this.my_total = my_total;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }
}
