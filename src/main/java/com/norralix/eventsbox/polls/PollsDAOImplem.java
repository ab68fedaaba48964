/*
 * Reads and writes rows of the SQLCipher-encrypted poll table, turning each row into a Poll
 * through parsePoll and each Poll back into ContentValues in insert. Every public method first
 * returns an empty result (empty list, blank Poll or false) when the context is null, then loads
 * the SQLCipher native libraries and opens the database with the same passphrase before touching
 * the table. The readers return polls sorted by poll_order from high to low, insert upserts a
 * single poll and delete empties the whole table.
 */
package com.norralix.eventsbox.polls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class PollsDAOImplem {

    public ArrayList<Poll> select(EventDatabase eventDatabase, Context context){
        if(context == null){
           return new ArrayList<Poll>();
        }
        // SQLCipher needs its native libraries loaded before any database is opened; each method
        // repeats this so none depends on another having run first.
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
        ArrayList<Poll> pollArrayList = new ArrayList<>();
        // Highest poll_order comes first; an empty table skips the loop and returns an empty list.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM poll ORDER BY poll_order DESC", null);
        if (c.moveToFirst()) {
            do {
                Poll poll = parsePoll(c);
                pollArrayList.add(poll);
            } while (c.moveToNext());
        }
        c.close();
        return pollArrayList;
    }

    public ArrayList<Poll> selectBySession(EventDatabase eventDatabase, int session, Context context){
        if(context == null){
            return new ArrayList<Poll>();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

        // Only polls whose session column equals the given number are returned, in the same
        // descending poll_order as select.
        String query = "SELECT * FROM poll WHERE session = " + session + " ORDER BY poll_order DESC" ;

        ArrayList<Poll> pollArrayList = new ArrayList<>();
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                Poll poll = parsePoll(c);
                pollArrayList.add(poll);
            } while (c.moveToNext());
        }
        c.close();
        return pollArrayList;
    }

    public Poll selectPoll(EventDatabase eventDatabase, int id_poll, Context context){
        if(context == null){
            return new Poll();
        }

        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

        String query = "SELECT * FROM poll WHERE id = " + id_poll;

        Poll poll = new Poll();
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        // If several rows match, the loop keeps the last one; if none match, the blank Poll
        // created above is returned.
        if (c.moveToFirst()) {
            do {
                poll = parsePoll(c);
            } while (c.moveToNext());
        }
        c.close();
        return poll;
    }

    public boolean insert(Poll poll, EventDatabase eventDatabase, Context context){
        if(context == null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        // A null writable database makes insert report false without writing; otherwise the
        // database is fetched again for the actual write.
        if(eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER") == null){
            return false;
        } else {
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
            ContentValues itemValues = new ContentValues();
            itemValues.put("id", poll.getId());
            itemValues.put("question", poll.getQuestion());
            itemValues.put("screen", poll.getScreen());
            itemValues.put("results", poll.getResults());
            itemValues.put("closed", poll.getClosed());
            itemValues.put("state", poll.getState());
            itemValues.put("play", poll.getPlay());
            // Field and column names differ in two places: total_votes is stored in votes and
            // order in poll_order; parsePoll maps them back.
            itemValues.put("votes", poll.getTotal_votes());
            itemValues.put("my_vote", poll.getMy_vote());
            itemValues.put("answers", poll.getAnswers());
            itemValues.put("one_vote", poll.getOne_vote());
            itemValues.put("poll_order", poll.getOrder());
            itemValues.put("session", poll.getSession());
            itemValues.put("hidden", poll.getHidden());
            // replace performs INSERT OR REPLACE, so a row that clashes on the table's primary or
            // unique key is deleted and the new values written, making a repeated insert of the
            // same poll act as an update.
            sqLiteDatabase.replace("poll", null, itemValues);
        }
        return true;
    }

    public boolean delete(EventDatabase eventDatabase, Context context){
        if(context == null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        if(eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER") == null){
            return false;
        } else {
            // Removes every poll of every session; there is no filter.
            eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM poll");
            return true;
        }
    }

    /**
     * Expects the cursor to sit on a row and to contain all fourteen columns; a missing column
     * makes getColumnIndex return -1 and the following get call fail.
     */
    private Poll parsePoll(Cursor c){
        Poll poll = new Poll();
        int id = c.getInt(c.getColumnIndex("id"));
        String question = c.getString(c.getColumnIndex("question"));
        int screen = c.getInt(c.getColumnIndex("screen"));
        int results = c.getInt(c.getColumnIndex("results"));
        int closed = c.getInt(c.getColumnIndex("closed"));
        int state = c.getInt(c.getColumnIndex("state"));
        int play = c.getInt(c.getColumnIndex("play"));
        int votes = c.getInt(c.getColumnIndex("votes"));
        int my_vote = c.getInt(c.getColumnIndex("my_vote"));
        String answers = c.getString(c.getColumnIndex("answers"));
        int one_vote = c.getInt(c.getColumnIndex("one_vote"));
        int poll_order = c.getInt(c.getColumnIndex("poll_order"));
        int session = c.getInt(c.getColumnIndex("session"));
        int hidden = c.getInt(c.getColumnIndex("hidden"));
        poll.setId(id);
        poll.setQuestion(question);
        poll.setScreen(screen);
        poll.setResults(results);
        poll.setClosed(closed);
        poll.setState(state);
        poll.setPlay(play);
        poll.setTotal_votes(votes);
        poll.setMy_vote(my_vote);
        poll.setAnswers(answers);
        poll.setOne_vote(one_vote);
        poll.setOrder(poll_order);
        poll.setSession(session);
        poll.setHidden(hidden);
        return poll;
    }

}
