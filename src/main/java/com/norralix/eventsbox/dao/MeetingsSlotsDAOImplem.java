package com.norralix.eventsbox.dao;

/**
 * DAO for the meetingsSlot table. DAOFactory hands it out, but no screen reads or writes the table
 * through it yet, so it has no methods.
 */
public class MeetingsSlotsDAOImplem {

    public MeetingsSlotsDAOImplem() {
    }
}
