package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Message of a board (channel), stored in the messageBoard table (format is the message_format
 * column). A reply has reply_of set to the id of the message it answers; the screens hang replies on
 * boardsReply. added marks a reply already placed in the shown list.
 */
public class MessageBoard implements Serializable {

    private int id = 0;
    private int id_board = 0;
    private int user = 0;
    private String message = "";
    private String format = "";
    private String date = "";
    private String file = "";
    private String thumb = "";
    private int type = 0;
    private int readed = 0;
    private int reply_of = 0;
    private int times_liked = 0;
    private int liked = 0;
    private int added = 0;

    private final List<MessageBoard> boardsReply = new ArrayList<>();

    public List<MessageBoard> getBoardsReply() {
        return boardsReply;
    }

    public String getDateLocal(Context context) {
        return ParseLocalTime.changeDateToLocal(context, date);
    }

    /**
     * Messages are equal when their ids match; the screens find and remove messages in their lists
     * by a copy that carries only the id.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MessageBoard && ((MessageBoard) obj).id == id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }
}
