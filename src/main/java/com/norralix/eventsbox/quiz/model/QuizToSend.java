package com.norralix.eventsbox.quiz.model;

/**
 * The user's pick for one question, as the letter of the answer and whether it was correct.
 */
public class QuizToSend {

    private int id = 0;
    private String answers = "";
    private int correct = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }
}
