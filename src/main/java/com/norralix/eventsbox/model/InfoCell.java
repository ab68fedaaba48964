package com.norralix.eventsbox.model;

/**
 * Row of the event information list: a map point with its name as title, its address as value and
 * its coordinates. selected marks the row whose point the map shows.
 */
public class InfoCell {

    private int id = 0;
    private String title = "";
    private String value = "";
    private double lat = 0;
    private double lng = 0;
    private int selected = 0;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
