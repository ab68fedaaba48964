package com.norralix.eventsbox.model;

/**
 * Meeting booked in a meeting slot, stored in the meetingsSlot table, which has the same columns as
 * meetings. It is a Meeting under the slot name.
 */
public class MeetingSlot extends Meeting {
}
