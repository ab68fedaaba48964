package com.norralix.eventsbox.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meeting booked in a meeting slot, stored in the meetingsSlot table, which has the same columns as
 * meetings. It is a Meeting under the slot name.
 */
public class MeetingSlot extends Meeting {

    public MeetingSlot() {
    }

    public MeetingSlot(JSONObject object) throws JSONException {
        super(object);
    }
}
