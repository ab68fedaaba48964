/*
 * Orders abstracts by stand string, ignoring case, so 'a1' and 'A1' compare equal.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.abstracts.Abstract;

import java.util.Comparator;

public class SortStandAbstracts implements Comparator<Abstract> {

    @Override
    public int compare(Abstract s1, Abstract s2) {
        return s1.getStand().compareToIgnoreCase(s2.getStand());
    }
}
