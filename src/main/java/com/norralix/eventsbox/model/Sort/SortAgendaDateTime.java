/*
 * Orders agenda items ascending by the natural order of their getDate_time value.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.agenda.Agenda;

import java.util.Comparator;

public class SortAgendaDateTime implements Comparator<Agenda> {

    @Override
    public int compare(Agenda m1, Agenda m2) {
        return m1.getDate_time().compareTo(m2.getDate_time());
    }
}
