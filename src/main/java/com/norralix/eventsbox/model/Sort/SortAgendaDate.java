/*
 * Orders agenda items by start time only; two items whose start times compare equal also compare
 * as equal.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDate implements Comparator<Agenda> {

    @Override
    public int compare(Agenda m1, Agenda m2) {
        int compare;
        compare = m1.getTime_start().compareTo(m2.getTime_start());
        return compare;
    }
}
