/*
 * PollNotSend is one row of the "pollNotSend" table, pairing a poll id with an answer id and an
 * integer send value, all starting at 0.
 */
package com.norralix.eventsbox.model;

public class PollNotSend {

    public static final String TABLE_NAME = "pollNotSend";

    public static final String COLUMN_POLL = "poll";
    public static final String COLUMN_ANSWER = "answer";
    public static final String COLUMN_SEND = "send";

    private int poll = 0;
    private int answer = 0;
    private int send = 0;

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    /**
     * Lists all three fields for logging; it adds nothing to the stored row.
     */
    @Override
    public String toString() {
        return "PollNotSend{" +
                "poll=" + poll +
                ", answer=" + answer +
                ", send=" + send +
                '}';
    }
}
