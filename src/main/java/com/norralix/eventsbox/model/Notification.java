package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

/**
 * Notification of the event, stored in the notifications table: newNoti is the "new" column and
 * order the noti_order column. title comes only with a push message and is not stored.
 */
public class Notification {

    private int id = 0;
    private String date = "";
    private String message = "";
    private int newNoti = 0;
    private int order = 0;
    private int user = 0;
    private String title = "";

    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNewNoti() {
        return newNoti;
    }

    public void setNewNoti(int newNoti) {
        this.newNoti = newNoti;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
