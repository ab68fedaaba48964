package com.norralix.eventsbox.gamification;

/**
 * One ranking row: an attendee id and that attendee's points.
 */
public class RankingGamification {

    private int user = 0;
    private int points = 0;

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
