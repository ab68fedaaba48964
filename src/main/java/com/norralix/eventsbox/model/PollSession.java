package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.Serializable;

/**
 * Agenda session that holds polls, stored in the poll_session table (order is the order_poll column).
 * QASession has the same shape for the qa_session table.
 */
public class PollSession implements Serializable {

    private int id = 0;
    private String name = "";
    private String date = "";
    private String location = "";
    private String streaming_content = "";
    private String streaming_platform = "";
    private String time_start = "";
    private String time_end = "";
    private int order = 0;

    /**
     * The date is converted together with time_start, because the local day can depend on the time.
     * Index 0 of the converted "yyyy-MM-dd HH:mm:ss" text is the day.
     */
    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[0];
    }

    public String getTimeStartLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_start).split(" ")[1];
    }

    /**
     * The end time is converted against the same day as the start.
     */
    public String getTimeEndLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date + " " + time_end).split(" ")[1];
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreaming_content() {
        return streaming_content;
    }

    public void setStreaming_content(String streaming_content) {
        this.streaming_content = streaming_content;
    }

    public String getStreaming_platform() {
        return streaming_platform;
    }

    public void setStreaming_platform(String streaming_platform) {
        this.streaming_platform = streaming_platform;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
