/*
 * Orders strings in case-sensitive lexicographic order, as String.compareTo defines it.
 */
package com.norralix.eventsbox.model.Sort;

import java.util.Comparator;

public class SortDateAgenda implements Comparator<String> {

    @Override
    public int compare(String m1, String m2) {
        int compare;
        compare = m1.compareTo(m2);
        return compare;
    }
}
