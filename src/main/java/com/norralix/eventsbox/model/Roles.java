/*
 * Plain holder for one attendee role: an id, a name and a colour kept as text, read and written
 * only through its accessors, with no checks on any value.
 */
package com.norralix.eventsbox.model;

/**
 * Attendee role, stored in the roles table.
 */
public class Roles {

    private int id = 0;
    private String name = "";
    private String color = "";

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
}
