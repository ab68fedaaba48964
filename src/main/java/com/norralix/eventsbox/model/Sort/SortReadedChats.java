/*
 * Orders attendees by getNoRead descending, so higher counts come first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Attendee;

import java.util.Comparator;

public class SortReadedChats implements Comparator<Attendee> {

    @Override
    public int compare(Attendee o1, Attendee o2) {
        return o2.getNoRead() - o1.getNoRead();
    }
}
