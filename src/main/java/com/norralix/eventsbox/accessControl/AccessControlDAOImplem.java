package com.norralix.eventsbox.accessControl;

/**
 * DAO for the "access" table (user, date) of the event database. DAOFactory hands it out; no
 * caller in the app reads or writes through it yet, so it holds no methods.
 */
public class AccessControlDAOImplem {
}
