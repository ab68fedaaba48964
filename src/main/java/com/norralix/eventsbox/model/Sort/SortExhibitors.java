package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Exhibitor;

import java.util.Comparator;

public class SortExhibitors implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor o1, Exhibitor o2) {
        // Returns the sum of both sort values; its sign decides the order.
        return o2.getSort() + o1.getSort();
    }
}
