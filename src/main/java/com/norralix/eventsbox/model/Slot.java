/*
 * Slot is one bookable time slot of the "slot" table: its date, start time, end time and location
 * are stored as strings. The selected, header and is_meeting ints are not mapped to any COLUMN_
 * constant. The getDateLocal, getTimeStartLocal and getTimeEndLocal methods convert the stored
 * "date time" text through ParseLocalTime.changeDateToLocal and split the result on spaces. The
 * *_local fields are separate stored values that those methods never read or write.
 */
package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.Serializable;

public class Slot implements Serializable {

    public static final String TABLE_NAME = "slot";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIME_START = "time_start";
    public static final String COLUMN_TIME_END = "time_end";
    public static final String COLUMN_LOCATION = "location";

    private int id = 0;
    private String date = "";
    private String time_start = "";
    private String time_end = "";
    private String location = "";
    private int selected = 0;
    private int header = 0;
    private int is_meeting = 0;
    private String date_local = "";
    private String time_start_local = "";
    private String time_end_local = "";

    public int getIs_meeting() {
        return is_meeting;
    }

    public void setIs_meeting(int is_meeting) {
        this.is_meeting = is_meeting;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    /**
     * Returns the empty date unchanged. Otherwise it converts the date together with the start
     * time, because converting the time can move the day, and keeps the text before the first
     * space.
     */
    public String getDateLocal(Context context) {
        if(date.isEmpty())
            return date;
        else {
            // This local variable shadows the date field, so the getDate() call is what reads the
            // stored value.
            String date = ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_start());
            return date.split(" ")[0];
        }
    }

    /**
     * Returns an empty start time unchanged. Otherwise it keeps the second space-separated token
     * of the converted text. If that text has no space, index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTimeStartLocal(Context context) {
        if(time_start.isEmpty())
            return time_start;
        else {
            String time = ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_start());
            return time.split(" ")[1];
        }
    }

    /**
     * The end time is converted against the slot's own date. Only time_end is checked for empty,
     * so an empty date is still passed to the conversion.
     */
    public String getTimeEndLocal(Context context) {
        if(time_end.isEmpty())
            return time_end;
        else {
            String time = ParseLocalTime.changeDateToLocal(context, getDate() + " " + getTime_end());
            return time.split(" ")[1];
        }
    }

    /**
     * This getter returns the plain stored string; it is not linked to getDateLocal(Context).
     */
    public String getDate_local() {
        return date_local;
    }

    public void setDate_local(String date_local) {
        this.date_local = date_local;
    }

    public String getTime_start_local() {
        return time_start_local;
    }

    public void setTime_start_local(String time_start_local) {
        this.time_start_local = time_start_local;
    }

    public String getTime_end_local() {
        return time_end_local;
    }

    public void setTime_end_local(String time_end_local) {
        this.time_end_local = time_end_local;
    }
}
