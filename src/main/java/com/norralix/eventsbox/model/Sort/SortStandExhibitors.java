/*
 * Orders exhibitors by stand string, ignoring case, so 'b2' and 'B2' compare equal.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Exhibitor;

import java.util.Comparator;

public class SortStandExhibitors implements Comparator<Exhibitor> {

    @Override
    public int compare(Exhibitor s1, Exhibitor s2) {
        return s1.getStand().compareToIgnoreCase(s2.getStand());
    }
}
