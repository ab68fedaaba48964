package com.norralix.eventsbox.sections;

/**
 * A section of the event's content (table section); its pages are SectionPage rows that carry the
 * section id.
 */
public class Section {

    private int id = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
