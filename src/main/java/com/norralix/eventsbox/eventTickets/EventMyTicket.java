package com.norralix.eventsbox.eventTickets;

import org.json.JSONObject;

/**
 * A ticket the user holds; ticket_type_id points at an EventTicket. Not stored.
 */
public class EventMyTicket {

    private final int ticket_type_id;

    public EventMyTicket(JSONObject obj) {
        this.ticket_type_id = obj.optInt("ticket_type_id", 0);
    }

    public int getTicket_type_id() {
        return ticket_type_id;
    }
}
