/*
 * Orders events ascending by the natural order of their getDate_start value.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Event;

import java.util.Comparator;

public class SortEvents implements Comparator<Event> {

    @Override
    public int compare(Event m1, Event m2) {
        return m1.getDate_start().compareTo(m2.getDate_start());
    }
}
