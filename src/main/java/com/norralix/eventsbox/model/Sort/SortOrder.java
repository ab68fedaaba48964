/*
 * Orders attendees ascending by getOrder; Integer.compare avoids the overflow that subtraction
 * risks with extreme values.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {

    @Override
    public int compare(Attendee o1, Attendee o2) {
        // Lower order values first.
        return Integer.compare(o1.getOrder(), o2.getOrder());
    }
}
