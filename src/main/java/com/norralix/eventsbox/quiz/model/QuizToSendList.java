package com.norralix.eventsbox.quiz.model;

/**
 * The user's pick for one question as ids (question id, answer id), sent in quiz_answer's
 * answers_list.
 */
public class QuizToSendList {

    private int question = 0;
    private int answers = 0;

    public int getQuestion() {
        return question;
    }

    public void setQuestion(int question) {
        this.question = question;
    }

    public int getAnswers() {
        return answers;
    }

    public void setAnswers(int answers) {
        this.answers = answers;
    }
}
