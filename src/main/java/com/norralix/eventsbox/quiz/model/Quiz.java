/*
 * Holds one quiz with its questions, either parsed from a server reply or rebuilt from a stored
 * row. The JSON constructor fills both the question objects and their Gson text. The DAO stores
 * only that text and rebuilds the objects through getGsonQuestionArrayList. Equality and hashing
 * use only the id, so a copy that was serialized and read back matches the original.
 */
package com.norralix.eventsbox.quiz.model;

import com.google.gson.reflect.TypeToken;
import com.norralix.eventsbox.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quiz (table quiz). Its questions are held twice: as objects (getQuizQuestionArrayList) and as
 * the Gson text stored in quiz_array (strArrayQuiz, read back by getGsonQuestionArrayList).
 * maked is 1 once the user answered it. Equality is by id, so a copy that came back through an
 * Intent extra finds the original in a list.
 */
public class Quiz implements Serializable {

    /**
     * The DAO writes rows through this name.
     */
    public static final String TABLE_NAME = "quiz";

    private int id = 0;
    private String title = "";
    private int limit_time = 0;
    private int maked = 0;
    private int show_answers = 0;
    private String launch_time = "";
    /**
     * Must describe the same questions as quizQuestionArrayList. Only the JSON constructor sets
     * both; each setter changes only its own copy.
     */
    private String strArrayQuiz = "";
    private String desc = "";
    private int closed = 0;
    private ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

    public Quiz() {
    }

    /**
     * Reads one quiz_get_event result with its questions and answers. position is the quiz's
     * index in the response; quizzes are listed by id, so it is not kept.
     */
    public Quiz(JSONObject item, int position) throws JSONException {
        setId(item.getInt("id"));
        setTitle(item.getString("title"));
        setLimit_time(item.getInt("limit_time"));
        setMaked(item.getInt("maked"));
        setLaunch_time(item.getString("launch_time"));
        setDesc(item.getString("desc"));
        setClosed(item.getInt("closed"));
        setShow_answers(item.getInt("show_answers"));

        ArrayList<QuizQuestion> questions = new ArrayList<>();
        JSONArray questionsJson = item.getJSONArray("questions");
        for (int j = 0; j < questionsJson.length(); j++) {
            JSONObject questionJson = questionsJson.getJSONObject(j);
            QuizQuestion quizQuestion = new QuizQuestion();
            quizQuestion.setId(questionJson.getInt("id"));
            quizQuestion.setType(questionJson.getInt("type"));
            quizQuestion.setQuestion(questionJson.getString("question"));

            ArrayList<QuizAnswer> answers = new ArrayList<>();
            JSONArray answersJson = questionJson.getJSONArray("answers");
            for (int k = 0; k < answersJson.length(); k++) {
                JSONObject answerJson = answersJson.getJSONObject(k);
                QuizAnswer quizAnswer = new QuizAnswer();
                quizAnswer.setId(answerJson.getInt("id"));
                quizAnswer.setAnswer(answerJson.getString("answer"));
                quizAnswer.setCorrect(answerJson.getInt("correct"));
                quizAnswer.setMy(answerJson.getInt("my"));
                answers.add(quizAnswer);
            }
            quizQuestion.setQuizAnswerArrayList(answers);
            questions.add(quizQuestion);
        }
        setQuizQuestionArrayList(questions);
        // Serializes the lists just built, with answers nested inside their questions. This is
        // what is written to quiz_array.
        setStrArrayQuiz(GsonSingleton.getInstance().toJson(questions));
    }

    /**
     * Parses strArrayQuiz on every call; empty text gives an empty list.
     */
    public List<QuizQuestion> getGsonQuestionArrayList() {
        // Gson returns null for empty text, which is what a new Quiz holds, hence the fallback
        // below. Each call gives a fresh list, so edits to it never reach this quiz.
        List<QuizQuestion> list = GsonSingleton.getInstance().fromJson(strArrayQuiz,
                new TypeToken<ArrayList<QuizQuestion>>(){}.getType());
        return list == null ? new ArrayList<QuizQuestion>() : list;
    }

    public List<QuizQuestion> getQuizQuestionArrayList() {
        // Returns the live list, not a copy, so changes made through it show in this quiz but not
        // in strArrayQuiz.
        return quizQuestionArrayList;
    }

    public void setQuizQuestionArrayList(ArrayList<QuizQuestion> quizQuestionArrayList) {
        this.quizQuestionArrayList = quizQuestionArrayList;
    }

    public String getStrArrayQuiz() {
        return strArrayQuiz;
    }

    public void setStrArrayQuiz(String strArrayQuiz) {
        this.strArrayQuiz = strArrayQuiz;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public void setLimit_time(int limit_time) {
        this.limit_time = limit_time;
    }

    public int getMaked() {
        return maked;
    }

    public void setMaked(int maked) {
        this.maked = maked;
    }

    public int getShow_answers() {
        return show_answers;
    }

    public void setShow_answers(int show_answers) {
        this.show_answers = show_answers;
    }

    public String getLaunch_time() {
        return launch_time;
    }

    public void setLaunch_time(String launch_time) {
        this.launch_time = launch_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    @Override
    public boolean equals(Object object) {
        // Only the id counts. For example, two quizzes with id 7 but different titles or answer
        // states are equal, and any two empty quizzes (id 0) are equal.
        return object instanceof Quiz && ((Quiz) object).id == id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id;
    }
}
