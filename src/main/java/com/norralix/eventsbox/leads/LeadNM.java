package com.norralix.eventsbox.leads;

/**
 * The name LeadsAdapter uses for a lead row; it is the same record as Lead (same six fields, table
 * Lead).
 */
public class LeadNM extends Lead {
}
