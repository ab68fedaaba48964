package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {

    @Override
    public int compare(Attendee o1, Attendee o2) {
        // Returns the sum of both order values; its sign decides the order.
        return o2.getOrder() + o1.getOrder();
    }
}
