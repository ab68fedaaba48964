/*
 * Plain holder for one web survey: its id, name, description text, link and sort value, read and
 * written only through accessors, each field starting at 0 or empty.
 */
package com.norralix.eventsbox.model;

/**
 * Web survey (a link), stored in the surveys table; desc is the desc_survey column.
 */
public class Survey {

    private int id = 0;
    private String name = "";
    private String desc = "";
    private String uri = "";
    /**
     * Holds whatever order the caller stores; this class derives none itself.
     */
    private int sort = 0;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
