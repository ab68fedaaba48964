package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Exhibitor;

import java.util.Comparator;

public class SortExhibitors implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor o1, Exhibitor o2) {
        // Lower sort first. sort is the 1-based position in the server reply, so the server's order
        // is kept.
        return Integer.compare(o1.getSort(), o2.getSort());
    }
}
