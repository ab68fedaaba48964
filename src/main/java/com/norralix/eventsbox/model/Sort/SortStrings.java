/*
 * Orders strings ignoring case, so 'apple' and 'Apple' compare equal.
 */
package com.norralix.eventsbox.model.Sort;

import java.util.Comparator;

public class SortStrings implements Comparator<String> {

    @Override
    public int compare(String m1, String m2) {
        int compare;
        compare = m1.compareToIgnoreCase(m2);
        return compare;
    }
}
