package com.norralix.eventsbox.model;

/**
 * Place of an attendee bubble on the explore map, in pixels.
 */
public class Position {

    private int id = 0;
    private int x = 0;
    private int y = 0;

    public Position(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
