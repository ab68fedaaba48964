/*
 * Orders attendees by score, highest first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Attendee;

import java.util.Comparator;

public class SortScore implements Comparator<Attendee> {

    @Override
    public int compare(Attendee o1, Attendee o2) {
        return o2.getScore() - o1.getScore();
    }
}
