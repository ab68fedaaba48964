package com.norralix.eventsbox.eventTickets;

import org.json.JSONObject;

/**
 * A ticket type of the event (ticketing), as listed by the badge screen. Not stored.
 */
public class EventTicket {

    private final int id;
    private final String name;

    public EventTicket(JSONObject obj) {
        this.id = obj.optInt("id", 0);
        this.name = obj.optString("name", "");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
