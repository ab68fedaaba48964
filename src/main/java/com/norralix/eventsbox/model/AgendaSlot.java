package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

/**
 * Registration slot of an agenda session, stored in the AgendaSlot table. my is 1 when the user has
 * booked the slot.
 */
public class AgendaSlot {

    private int id = 0;
    private int id_agenda = 0;
    private String agenda_date = "";
    private String time_start = "";
    private String time_end = "";
    private int assistance = 0;
    private int capacity = 0;
    private int my = 0;

    /**
     * The date is converted together with time_start, because the local day can depend on the time.
     * Index 0 of the converted "yyyy-MM-dd HH:mm:ss" text is the day.
     */
    public String getAgendaDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, agenda_date + " " + time_start).split(" ")[0];
    }

    public String getTimeStartLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, agenda_date + " " + time_start).split(" ")[1];
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_agenda() {
        return id_agenda;
    }

    public void setId_agenda(int id_agenda) {
        this.id_agenda = id_agenda;
    }

    public String getAgenda_date() {
        return agenda_date;
    }

    public void setAgenda_date(String agenda_date) {
        this.agenda_date = agenda_date;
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

    public int getAssistance() {
        return assistance;
    }

    public void setAssistance(int assistance) {
        this.assistance = assistance;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getMy() {
        return my;
    }

    public void setMy(int my) {
        this.my = my;
    }
}
