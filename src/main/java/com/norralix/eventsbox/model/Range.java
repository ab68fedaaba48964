/*
 * Range is one row of the "range" table: an id, a size and a maximum number of attendees. All
 * three are given to the only constructor and can be changed later through setters.
 */
package com.norralix.eventsbox.model;

public class Range {

    public static final String TABLE_NAME = "range";
    public static final String COLUMN_ID = "id";
    /**
     * The size column name contains the non-ASCII letter ñ, so queries must use this constant
     * rather than a retyped name.
     */
    public static final String COLUMN_SIZE = "tamaño";
    public static final String COLUMN_MAX = "max_attendees";


    private int id;

    private int size;

    private int maxAttendees;

    public Range(int id, int size, int maxAttendees){
        this.id = id;
        this.size  = size;
        this.maxAttendees = maxAttendees;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public int getMaxAttendees() {
        return maxAttendees;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMaxAttendees(int maxAttendees) {
        this.maxAttendees = maxAttendees;
    }
}
