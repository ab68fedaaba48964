/*
 * Holds one request as plain fields filled one by one through setters. Every field starts at 0, ""
 * or a new Attendee, so a getter returns null only if a setter was given null. Only
 * getTimeStartLocal derives a value, by passing the stored date and start through ParseLocalTime.
 * Serialising the object also serialises its Attendee.
 */
package com.norralix.eventsbox.speedMeetings.interests;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.model.Attendee;

import java.io.Serializable;

/**
 * A meeting request or interest between the user and another attendee (user_*). setter is 1 when
 * the user set it, is_match 1 when both sides did. Built by hand from the request lists; passed
 * on as the "request_meet" extra.
 */
public class SpeedMeetingRequest implements Serializable {

    private int id = 0;
    private int status = 0;
    private int session = 0;
    private int accepted = 0;
    private String comment = "";
    private int setter = 0;
    /**
     * Flags are ints that the adapters compare with == 1, so any other value reads as not set.
     */
    private int is_match = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private int user_id = 0;
    private String user_name = "";
    private String user_email = "";
    private String user_company = "";
    /**
     * Not null by default, so bindAttendee can take it without a null check even when no person
     * was set.
     */
    private Attendee attendee = new Attendee();

    /**
     * The start time ("HH:mm:ss") shifted to the device zone; "" when there is none.
     */
    public String getTimeStartLocal(Context context) {
        // Returns the empty start as it is, without calling the conversion.
        if (time_start.isEmpty()) return time_start;
        // Joins date and start with a space, converts the pair, then splits on spaces and keeps
        // index 1, the time. For example, a converted "<date> 12:00:00" yields "12:00:00".
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[1];
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSetter() {
        return setter;
    }

    public void setSetter(int setter) {
        this.setter = setter;
    }

    public int getIs_match() {
        return is_match;
    }

    public void setIs_match(int is_match) {
        this.is_match = is_match;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
