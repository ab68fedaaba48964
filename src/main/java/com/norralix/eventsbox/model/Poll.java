/*
 * Poll holds one poll as stored in the local "poll" table, with the COLUMN_ constants giving the
 * column name for each field. The JSON constructor reads a poll object, picks question and answer
 * text in the device language, and packs the answers into a single JSON string kept in the answers
 * field. getAnswersArrayList reverses that packing on each call using the shared GsonSingleton
 * instance. Fields start at 0 or "", so a no-argument Poll has neutral values until setters fill
 * it.
 */
package com.norralix.eventsbox.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll implements Serializable {


    public static final String TABLE_NAME = "poll";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_SCREEN = "screen";
    public static final String COLUMN_RESULTS = "results";
    public static final String COLUMN_CLOSED = "closed";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_PLAY = "play";
    /**
     * The column name differs from the field: total_votes is stored under "votes", just as order
     * is stored under "poll_order".
     */
    public static final String COLUMN_TOTAL_VOTES = "votes";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_ANSWERS = "answers";
    public static final String COLUMN_SESSION = "session";
    public static final String COLUMN_ONE_VOTE = "one_vote";
    public static final String COLUMN_ORDER = "poll_order";
    public static final String COLUMN_HIDDEN = "hidden";

    private int id = 0;
    private String question = "";
    private int screen = 0;
    private int results = 0;
    private int closed = 0;
    private int state = 0;
    private int play = 0;
    private int total_votes = 0;
    private int my_vote = 0;
    /**
     * Holds the answers as JSON array text, not as a list; it is read back only through
     * getAnswersArrayList.
     */
    private String answers = "";
    private int one_vote = 0;
    private int order = 0;
    private int session = 0;
    private int hidden = 0;

    public Poll() {
    }

    /**
     * The keys id, question, results, closed, state, play, total_votes, one_vote and answers are
     * required, and getInt/getString throw JSONException when one is missing. The keys polls_lang,
     * screen, my_vote and hidden are optional and fall back to the values set here. This
     * constructor never sets session or order, so they stay 0 until their setters are called.
     */
    public Poll(JSONObject jsonPoll, Gson gson) throws JSONException {
        int polls_id = jsonPoll.getInt("id");

        String question = jsonPoll.getString("question");
        // The plain "question" value is used only when polls_lang is absent or empty; otherwise a
        // translation replaces it.
        String account_question = question;

        if(jsonPoll.has("polls_lang")) {
            JSONArray polls_questions = jsonPoll.getJSONArray("polls_lang");

            for (int i = 0; i < polls_questions.length(); i++) {
                JSONObject question_ob = polls_questions.getJSONObject(i);

                String lang = question_ob.getString("lang");
                String question_pl = question_ob.getString("question");

                // Entry 0 is taken as a fallback, and every later entry whose lang matches the
                // device language overwrites it, so the last match wins. For example, with langs
                // [en, es, es] on an "es" device, entries 0, 1 and 2 are assigned in turn and the
                // second es text is kept.
                if (i == 0 || lang.equals(Locale.getDefault().getLanguage()))
                    account_question = question_pl;
            }
        }

        int poll_screen = 0;
        if(jsonPoll.has("screen"))
            poll_screen = jsonPoll.getInt("screen");

        int results = jsonPoll.getInt("results");
        int closed = jsonPoll.getInt("closed");
        int state = jsonPoll.getInt("state");
        int play = jsonPoll.getInt("play");
        int total_votes = jsonPoll.getInt("total_votes");
        int my_vote = 0;
        if(jsonPoll.has("my_vote"))
            my_vote = jsonPoll.getInt("my_vote");
        int hidden = 0;
        if(jsonPoll.has("hidden"))
            hidden = jsonPoll.getInt("hidden");
        int one_vote = jsonPoll.getInt("one_vote");

        ArrayList<PollAnswer> pollAnswersArrayList = new ArrayList<PollAnswer>();

        JSONArray poll_answers = jsonPoll.getJSONArray("answers");

        for (int j = 0; j < poll_answers.length(); j++) {
            JSONObject poll_answer = poll_answers.getJSONObject(j);
            PollAnswer p = new PollAnswer();

            int id = poll_answer.getInt("id");
            String answ = poll_answer.getString("answer");
            int votes = poll_answer.getInt("votes");

            p.setId(id);
            p.setAnswer(answ);
            p.setVotes(votes);

            if(poll_answer.has("polls_answers_lang")) {
                JSONArray polls_answers = poll_answer.getJSONArray("polls_answers_lang");

                for (int i = 0; i < polls_answers.length(); i++) {
                    JSONObject answer_ob = polls_answers.getJSONObject(i);

                    String lang = answer_ob.getString("lang");
                    String answer_pl = answer_ob.getString("answer");

                    // Uses the same rule as the question, so with no polls_answers_lang array the
                    // answer keeps its plain "answer" text.
                    if (i == 0 || lang.equals(Locale.getDefault().getLanguage()))
                        p.setAnswer(answer_pl);
                }
            }
            pollAnswersArrayList.add(p);
        }
        // Serializes with the Gson passed in, while getAnswersArrayList parses with GsonSingleton,
        // so both must read and write PollAnswer the same way.
        String answers  = gson.toJson(pollAnswersArrayList);

        setScreen(poll_screen);
        setMy_vote(my_vote);
        setHidden(hidden);
        setAnswers(answers);
        setId(polls_id);
        setQuestion(account_question);
        setResults(results);
        setClosed(closed);
        setState(state);
        setPlay(play);
        setTotal_votes(total_votes);
        setOne_vote(one_vote);
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOne_vote() {
        return one_vote;
    }

    public void setOne_vote(int one_vote) {
        this.one_vote = one_vote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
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

    public int getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public int getMy_vote() {
        return my_vote;
    }

    public void setMy_vote(int my_vote) {
        this.my_vote = my_vote;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public ArrayList<PollAnswer> getAnswersArrayList(){
        // Each call parses a fresh list, so changes made to the returned list are kept only if
        // they are serialized again and passed to setAnswers.
        return GsonSingleton.getInstance().fromJson(getAnswers(), new TypeToken<ArrayList<PollAnswer>>(){}.getType());
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
