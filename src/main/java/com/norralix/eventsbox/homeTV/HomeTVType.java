/*
 * Fixed set of nine section kinds; declaration order sets each ordinal().
 */
package com.norralix.eventsbox.homeTV;

public enum HomeTVType {
    HEADER, EXPLORE, EXHIBITORS, SPEAKERS, SPONSORS, VIDEOS, PHOTOS, AGENDA, ATTENDEES
}
