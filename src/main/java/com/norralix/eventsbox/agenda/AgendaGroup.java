package com.norralix.eventsbox.agenda;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of session ids from session_get_all ("grouped_sessions", or "wednesday_act" with
 * register true). Kept in preferences with Gson and passed to AgendaGroupActivity as the "group"
 * extra.
 */
public class AgendaGroup implements Serializable {

    private int id = 0;
    private String name = "";
    private boolean register = false;
    private ArrayList<Integer> sessions = new ArrayList<>();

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

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    /**
     * Never null: callers add the group's session ids straight into this list.
     */
    public ArrayList<Integer> getSessions() {
        return sessions;
    }
}
