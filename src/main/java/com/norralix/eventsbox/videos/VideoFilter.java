package com.norralix.eventsbox.videos;

/**
 * One sort or filter choice offered by the filter screens: its label and the type code the screen
 * hands back (for example 0 for by name, 1 for by stand).
 */
public class VideoFilter {

    private final String name;
    private final int type;

    public VideoFilter(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
