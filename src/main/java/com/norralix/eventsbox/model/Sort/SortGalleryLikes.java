/*
 * Orders photos by like count, most liked first.
 */
package com.norralix.eventsbox.model.Sort;

import com.norralix.eventsbox.model.Photo;

import java.util.Comparator;

public class SortGalleryLikes implements Comparator<Photo> {

    @Override
    public int compare(Photo o1, Photo o2) {
        return o2.getLikes() - o1.getLikes();
    }
}
