/*
 * Plain holder for one gamification task: its ids, title, two point counts, a source number and a
 * completion flag. It is read and written only through accessors, with no logic of its own.
 */
package com.norralix.eventsbox.model;

/**
 * Gamification task, stored in the task table. done is 1 once the user has completed it, and
 * points_user holds the points the user earned with it.
 */
public class Task {

    private int id = 0;
    private int gamification = 0;
    private String title = "";
    /**
     * points and points_user are separate values; nothing here ties one to the other or checks
     * either against done.
     */
    private int points = 0;
    private int source = 0;
    private int points_user = 0;
    /**
     * A plain int; setDone accepts any value, so keeping it at 0 or 1 is left to callers.
     */
    private int done = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGamification() {
        return gamification;
    }

    public void setGamification(int gamification) {
        this.gamification = gamification;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPoints_user() {
        return points_user;
    }

    public void setPoints_user(int points_user) {
        this.points_user = points_user;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }
}
