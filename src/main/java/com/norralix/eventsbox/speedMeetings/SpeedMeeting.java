package com.norralix.eventsbox.speedMeetings;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A 1-to-1 meeting from mm_get_meetings. sender is "me" when the user asked for it and "he" when
 * the other party did; user is the other party. status 0 is pending, 1 accepted, 2 rejected
 * (the lists also use 8 and 9 for header rows built here). Date and times are the event's; the
 * *Local getters shift them to the device zone.
 */
public class SpeedMeeting implements Serializable {

    private int id = 0;
    private int status = 0;
    private String sender = "";
    private int session = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private int feedback = 0;
    private int feedback_done = 0;
    private int user = 0;
    private String comment = "";
    private String title = "";
    private String table = "";

    public SpeedMeeting() {
    }

    /**
     * Missing keys keep the defaults.
     */
    public SpeedMeeting(JSONObject obj) {
        id = obj.optInt("id", 0);
        status = obj.optInt("status", 0);
        sender = obj.optString("sender", "");
        session = obj.optInt("session", 0);
        date = obj.optString("date", "");
        time_start = obj.optString("time_start", "");
        time_end = obj.optString("time_end", "");
        feedback = obj.optInt("feedback", 0);
        feedback_done = obj.optInt("feedback_done", 0);
        user = obj.optInt("user", 0);
        comment = obj.optString("comment", "");
        title = obj.optString("title", "");
        table = obj.optString("table", "");
    }

    /**
     * The local date ("yyyy-MM-dd") of the start; "" for a meeting without a date.
     */
    public String getDateLocal(Context context) {
        if (date.isEmpty()) return date;
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[0];
    }

    public String getTimeStartLocal(Context context) {
        if (time_start.isEmpty()) return time_start;
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[1];
    }

    public String getTimeEndLocal(Context context) {
        if (time_end.isEmpty()) return time_end;
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_end).split(" ")[1];
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSession() {
        return session;
    }

    public String getDate() {
        return date;
    }

    public String getTime_start() {
        return time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public int getFeedback_done() {
        return feedback_done;
    }

    public void setFeedback_done(int feedback_done) {
        this.feedback_done = feedback_done;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getTable() {
        return table;
    }
}
