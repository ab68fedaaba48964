/*
 * Orders agenda items by start time, breaking ties by ascending id, so equal start times still get
 * a fixed order.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.agenda.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {

    @Override
    public int compare(Agenda m1, Agenda m2) {
        int compare = m1.getTime_start().compareTo(m2.getTime_start());
        if(compare == 0) compare = m1.getId() - m2.getId();
        return compare;
    }
}
