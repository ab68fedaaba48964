package com.norralix.eventsbox.tickets;

import java.io.Serializable;

/**
 * A support ticket the user sent (table Ticket): subject, message, date, state (3 = cancelled by
 * the user) and the user's rating of the answer.
 */
public class Ticket implements Serializable {

    private int id = 0;
    private String subject = "";
    private String message = "";
    private String date = "";
    private int state = 0;
    private int rate = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
