/*
 * QANative is one question entry of the "qanative" table, with the COLUMN_ constants naming each
 * column. The class is both Serializable and Parcelable. The Parcel constructor and writeToParcel
 * move the same thirteen fields in one fixed order, and CREATOR is the hook Android uses to
 * rebuild objects through that constructor.
 */
package com.norralix.eventsbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class QANative implements Serializable, Parcelable {

    public static final String TABLE_NAME = "qanative";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    /**
     * The column names for the two date fields ("date_created", "date_accepted") match the field
     * names, not the constant names.
     */
    public static final String COLUMN_CREATED = "date_created";
    public static final String COLUMN_ACCEPTED = "date_accepted";
    public static final String COLUMN_MYLIKE = "my_like";
    public static final String COLUMN_LIKES = "likes";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_ANONYMOUS = "anonymous";
    public static final String COLUMN_SEND = "send";

    private int id = 0;
    private String name = "";
    private String question = "";
    private int user = 0;
    private int state = 0;
    private int play = 0;
    /**
     * Dates are kept as plain strings, exactly as they are set; no parsing or format check happens
     * here.
     */
    private String date_created = "";
    private String date_accepted = "";
    private int my_like = 0;
    private int likes = 0;
    private int screen = 0;
    private int anonymous = 0;
    private int send = 0;

    public QANative() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. If one field were added to only one side, or moved, every later read would take
     * another field's value. For example, reading name before id would make the int read pull
     * bytes written for a string.
     */
    protected QANative(Parcel in) {
        id = in.readInt();
        name = in.readString();
        question = in.readString();
        user = in.readInt();
        state = in.readInt();
        play = in.readInt();
        date_created = in.readString();
        date_accepted = in.readString();
        my_like = in.readInt();
        likes = in.readInt();
        screen = in.readInt();
        anonymous = in.readInt();
        send = in.readInt();
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getDate_accepted() {
        return date_accepted;
    }

    public void setDate_accepted(String date_accepted) {
        this.date_accepted = date_accepted;
    }

    public int getMy_like() {
        return my_like;
    }

    public void setMy_like(int my_like) {
        this.my_like = my_like;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Writes values in the same order the Parcel constructor reads them, ints and strings each
     * with their matching call. Any new field must be added here and in that constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(question);
        parcel.writeInt(user);
        parcel.writeInt(state);
        parcel.writeInt(play);
        parcel.writeString(date_created);
        parcel.writeString(date_accepted);
        parcel.writeInt(my_like);
        parcel.writeInt(likes);
        parcel.writeInt(screen);
        parcel.writeInt(anonymous);
        parcel.writeInt(send);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild QANative objects from a Parcel.
     * newArray only allocates the array, and its slots start null.
     */
    public static final Creator<QANative> CREATOR = new Creator<QANative>() {
        @Override
        public QANative createFromParcel(Parcel in) {
            return new QANative(in);
        }

        @Override
        public QANative[] newArray(int size) {
            return new QANative[size];
        }
    };
}
