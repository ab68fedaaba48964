/*
 * Orders events by getDate_start descending, with the arguments swapped so larger values come
 * first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Event;

import java.util.Comparator;

public class SortEventsReverse implements Comparator<Event> {

    @Override
    public int compare(Event m1, Event m2) {
        return m2.getDate_start().compareTo(m1.getDate_start());
    }

}
