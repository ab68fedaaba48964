package com.norralix.eventsbox.gameQR;

/**
 * One entry of the game wall: the id of an attendee who completed the game (table game_wall).
 */
public class GameWall {

    private int id = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
