package com.norralix.eventsbox.model;

/**
 * Meeting between two attendees, as the meetings table holds it: status 0 pending, 1 accepted,
 * 3 done; user is the other attendee and sender tells who asked for it.
 */
public class Meeting {

    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private String location = "";
    private String comment = "";
    private int status = 0;
    private int user = 0;
    private String sender = "";

    public String getDate() {
        return date;
    }

    public String getTime_start() {
        return time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getLocation() {
        return location;
    }

    public String getComment() {
        return comment;
    }

    public int getStatus() {
        return status;
    }

    public int getUser() {
        return user;
    }

    public String getSender() {
        return sender;
    }
}
