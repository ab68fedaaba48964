/*
 * Orders joins by ascending getSort value, so lower values come first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Join;

import java.util.Comparator;

public class SortJoin implements Comparator<Join> {

    @Override
    public int compare(Join o1, Join o2) {
        return o1.getSort() - o2.getSort();
    }
}
