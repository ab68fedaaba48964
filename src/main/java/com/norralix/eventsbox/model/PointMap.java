/*
 * Holds one hotspot as plain fields with getters and setters that do no checking. InteractiveMap
 * rebuilds a list of these from its pointsArray JSON through Gson, so each field name is also the
 * key read from that JSON, and renaming a field would leave it at its default after parsing.
 */
package com.norralix.eventsbox.model;

import java.io.Serializable;

/**
 * Hotspot of an interactive map. A point sits at x/y with is_coords 0; an area is described by
 * coords with is_coords 1. filters lists the join option values the point is shown for.
 */
public class PointMap implements Serializable {

    private int idPoint = 0;
    private String name = "";
    private String desc = "";
    /**
     * Kept as text, so labels with leading zeros or letters come through unchanged.
     */
    private String number = "";
    private int type = 0;
    private int x = 0;
    private int y = 0;
    private String imagePoint = "";
    private String url = "";
    /**
     * Kept as an int holding 0 or 1; nothing here checks the range.
     */
    private int is_coords = 0;
    /**
     * Plain text that this class never parses, so its format is left to the code that reads it.
     */
    private String coords = "";
    /**
     * One string rather than a list; splitting it into values is left to the caller.
     */
    private String filters = "";

    public int getIdPoint() {
        return idPoint;
    }

    public void setIdPoint(int idPoint) {
        this.idPoint = idPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getImagePoint() {
        return imagePoint;
    }

    public void setImagePoint(String imagePoint) {
        this.imagePoint = imagePoint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIs_coords() {
        return is_coords;
    }

    public void setIs_coords(int is_coords) {
        this.is_coords = is_coords;
    }

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
