package com.norralix.eventsbox.quiz.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a quiz with its answers. Quiz keeps its questions as objects and as the Gson
 * text of this class.
 */
public class QuizQuestion implements Serializable {

    private int id = 0;
    private int type = 0;
    private String question = "";
    private ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<QuizAnswer> getQuizAnswerArrayList() {
        return quizAnswerArrayList;
    }

    public void setQuizAnswerArrayList(ArrayList<QuizAnswer> quizAnswerArrayList) {
        this.quizAnswerArrayList = quizAnswerArrayList;
    }
}
