package com.norralix.eventsbox.quiz.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the quiz table. The questions travel in quiz_array as Gson text and are turned
 * back into objects on reading, so a stored quiz comes back with its questions and answers. A null
 * context returns without opening the database.
 */
public class QuizDAOImplem {

    /**
     * Every stored quiz, by id.
     */
    public ArrayList<Quiz> select(EventDatabase eventDatabase, Context context) {
        return query(eventDatabase, "SELECT * FROM quiz ORDER BY id", null, context);
    }

    /**
     * The quiz with this id, or an empty Quiz (id 0) when none matches.
     */
    public Quiz selectQuiz(EventDatabase eventDatabase, int id, Context context) {
        ArrayList<Quiz> list = query(eventDatabase, "SELECT * FROM quiz WHERE id = ?", new String[]{String.valueOf(id)}, context);
        return list.isEmpty() ? new Quiz() : list.get(0);
    }

    /**
     * Writes one quiz with replace, so storing the same id again overwrites its row.
     */
    public void insert(Quiz quiz, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        ContentValues values = new ContentValues();
        values.put("id", quiz.getId());
        values.put("title", quiz.getTitle());
        values.put("limit_time", quiz.getLimit_time());
        values.put("maked", quiz.getMaked());
        values.put("show_answers", quiz.getShow_answers());
        values.put("launch_time", quiz.getLaunch_time());
        values.put("quiz_array", quiz.getStrArrayQuiz());
        values.put("desc_quiz", quiz.getDesc());
        values.put("closed", quiz.getClosed());
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).replace(Quiz.TABLE_NAME, null, values);
    }

    /**
     * Removes every quiz.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM quiz");
    }

    private ArrayList<Quiz> query(EventDatabase eventDatabase, String sql, String[] args, Context context) {
        ArrayList<Quiz> list = new ArrayList<>();
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        Cursor cursor = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW).rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                Quiz quiz = new Quiz();
                quiz.setId(cursor.getInt(cursor.getColumnIndex("id")));
                quiz.setTitle(text(cursor, "title"));
                quiz.setLimit_time(cursor.getInt(cursor.getColumnIndex("limit_time")));
                quiz.setMaked(cursor.getInt(cursor.getColumnIndex("maked")));
                quiz.setShow_answers(cursor.getInt(cursor.getColumnIndex("show_answers")));
                quiz.setLaunch_time(text(cursor, "launch_time"));
                quiz.setStrArrayQuiz(text(cursor, "quiz_array"));
                quiz.setDesc(text(cursor, "desc_quiz"));
                quiz.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                quiz.setQuizQuestionArrayList(new ArrayList<>(quiz.getGsonQuestionArrayList()));
                list.add(quiz);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
