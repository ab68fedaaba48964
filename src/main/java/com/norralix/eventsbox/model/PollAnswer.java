package com.norralix.eventsbox.model;

/**
 * Answer of a poll. Poll keeps its answers as Gson JSON, so the field names are the stored keys.
 */
public class PollAnswer {

    private int id = 0;
    private String answer = "";
    private int votes = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
