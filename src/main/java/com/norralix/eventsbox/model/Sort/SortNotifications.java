/*
 * Orders notifications by getDate descending, with the arguments swapped so larger values come
 * first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Notification;

import java.util.Comparator;

public class SortNotifications implements Comparator<Notification> {

    @Override
    public int compare(Notification m1, Notification m2) {
        return m2.getDate().compareTo(m1.getDate());
    }
}
