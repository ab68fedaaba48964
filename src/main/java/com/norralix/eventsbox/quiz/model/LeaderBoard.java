package com.norralix.eventsbox.quiz.model;

import com.norralix.eventsbox.model.Attendee;

/**
 * One quiz leaderboard row: the attendee, the number of correct answers and the time taken in
 * seconds.
 */
public class LeaderBoard {

    private int user = 0;
    private int correct = 0;
    private int time = 0;
    private Attendee attendee = new Attendee();

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
