package com.norralix.eventsbox.dynamicJoin;

/**
 * The text (and option color, if any) an attendee's main dynamic field shows. Built by
 * Attendee.getMain and getMultichoice; an empty JoinMain means no main field matched.
 */
public class JoinMain {

    private String value = "";
    private String color = "";

    public JoinMain() {
    }

    public JoinMain(String value, String color) {
        this.value = value;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }
}
