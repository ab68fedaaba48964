package com.norralix.eventsbox.model;

/**
 * Member of an exhibitor's team. Exhibitor keeps its members as JSON read with Gson, so the field
 * names are the keys of each entry; user is the member's attendee id. attendee is looked up by the
 * profile screen and is not stored.
 */
public class ExhibitorMember {

    private String user = "";
    private String name = "";
    private String last_name = "";
    private String position = "";
    private String image = "";
    private int meeting = 0;
    private transient Attendee attendee = new Attendee();

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    public int getMeeting() {
        return meeting;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
