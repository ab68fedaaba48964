package com.norralix.eventsbox.messages;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

/**
 * One 1-to-1 chat message (table messages). sender is "me" or "he" relative to the user. send is
 * 0 only for a message written here and not yet confirmed by the server; every other message
 * counts as sent, so it defaults to 1. type 8 marks a date header row that only the list uses.
 */
public class Message {

    private int id = 0;
    private int chat_to = 0;
    private String sender = "";
    private String message = "";
    private int utc = 0;
    private String date = "";
    private int type = 0;
    private int user_chat = 0;
    private String file = "";
    private int ref = 0;
    private int send = 1;
    private int readed = 0;

    /**
     * The server date shifted to the device's zone, as "yyyy-MM-dd HH:mm:ss". A message without a
     * date gives "".
     */
    public String getDateLocal(Context context) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        return ParseLocalTime.changeDateToLocal2(context, date);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUser_chat() {
        return user_chat;
    }

    public void setUser_chat(int user_chat) {
        this.user_chat = user_chat;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
