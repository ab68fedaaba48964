package com.norralix.eventsbox.surveys;

import java.util.ArrayList;
import java.util.Map;

/**
 * One question of a native survey with the user's answer in value. type 0 is free text, 1 a star
 * rating (stars), 2 a single choice among optionMap entries ("id", "text"); 20 is the submit row.
 */
public class SurveyQuestion {

    private int id = 0;
    private String question = "";
    private int type = 0;
    private int stars = 0;
    private int required = 0;
    private String value = "";
    private ArrayList<Map<String, String>> optionMap = null;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<Map<String, String>> getOptionMap() {
        return optionMap;
    }

    /**
     * Keeps its own copy: the survey parser refills one list for every choice question, so
     * holding the caller's list would give all of them the last question's options.
     */
    public void setOptionMap(ArrayList<Map<String, String>> optionMap) {
        this.optionMap = optionMap == null ? null : new ArrayList<>(optionMap);
    }
}
