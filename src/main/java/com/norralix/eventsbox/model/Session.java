package com.norralix.eventsbox.model;

/**
 * Join state of one event, stored in the Session table (columns event and state).
 */
public class Session {

    private int event = 0;
    private int state = 0;

    public Session() {
    }

    public Session(int event, int state) {
        this.event = event;
        this.state = state;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
