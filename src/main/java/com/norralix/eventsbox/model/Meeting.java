package com.norralix.eventsbox.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meeting between two attendees, as the meetings table holds it: status 0 pending, 1 accepted,
 * 3 done; user is the other attendee and sender tells who asked for it ("me" or "he"). The lists
 * also hold rows that are no meeting: status 8 is a header and 9 a day, their text in comment.
 */
public class Meeting {

    private int id = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private String location = "";
    private String comment = "";
    private int status = 0;
    private int user = 0;
    private String sender = "";

    public Meeting() {
    }

    /** A meeting as meeting_get_my / meeting_slots_get_my list it. */
    public Meeting(JSONObject object) throws JSONException {
        id = object.getInt("id");
        date = object.getString("date");
        time_start = object.getString("time_start");
        time_end = object.getString("time_end");
        location = object.getString("location");
        comment = object.getString("comment");
        status = object.getInt("status");
        user = object.getInt("user");
        sender = object.getString("sender");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
