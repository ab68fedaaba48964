/*
 * Stores rows of the SQLCipher-encrypted pollNotSend table, each holding a poll id, an answer id
 * and an integer send flag, and maps them to PollNotSend objects through parsePoll. It follows the
 * same pattern as the poll table access: a null context yields an empty result, the SQLCipher
 * libraries are loaded, and the database is opened with the shared passphrase before every query.
 * Callers can read all rows, only rows whose send flag is 0, or the row for one poll, and can
 * upsert one row or clear the table.
 */
package com.norralix.eventsbox.polls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.PollNotSend;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class PollsNotSendDAOImplem {

    public ArrayList<PollNotSend> select(EventDatabase eventDatabase, Context context){
        if(context == null){
            return new ArrayList<PollNotSend>();
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
        ArrayList<PollNotSend> pollInsertArrayList = new ArrayList<>();
        // Returns every row regardless of the send flag, in whatever order the table yields, since
        // there is no ORDER BY.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM pollNotSend", null);
        if (c.moveToFirst()) {
            do {
                PollNotSend pollNotSend = parsePoll(c);
                pollInsertArrayList.add(pollNotSend);
            } while (c.moveToNext());
        }
        c.close();
        return pollInsertArrayList;
    }

    public ArrayList<PollNotSend> selectPollsNotSend(EventDatabase eventDatabase, Context context){
        if(context == null){
            return new ArrayList<PollNotSend>();
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
        ArrayList<PollNotSend> pollInsertArrayList = new ArrayList<>();
        // Only rows with send exactly 0 are returned; any other value, not just 1, is excluded.
        Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM pollNotSend WHERE send = 0", null);
        if (c.moveToFirst()) {
            do {
                PollNotSend pollInsert = parsePoll(c);
                pollInsertArrayList.add(pollInsert);
            } while (c.moveToNext());
        }
        c.close();
        return pollInsertArrayList;
    }

    public PollNotSend selectPoll(EventDatabase eventDatabase, int poll_id, Context context){
        if(context == null){
            return new PollNotSend();
        }
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase("DATABASE_PASSWORD_PLACEHOLDER");

        String query = "SELECT * FROM pollNotSend WHERE poll = " + poll_id;

        PollNotSend pollNotSend = new PollNotSend();
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        // Matches on the poll column; when more than one row has that poll the last one read wins,
        // and with no match the blank PollNotSend above is returned.
        if (c.moveToFirst()) {
            do {
                pollNotSend = parsePoll(c);
            } while (c.moveToNext());
        }
        c.close();
        return pollNotSend;
    }

    public boolean insert(PollNotSend poll, EventDatabase eventDatabase, Context context){
        if(context == null){
            return false;
        }
        SQLiteDatabase.loadLibs(context);
        if(eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER") == null){
            return false;
        } else{
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
            ContentValues itemValues = new ContentValues();
            itemValues.put("poll", poll.getPoll());
            itemValues.put("answer", poll.getAnswer());
            itemValues.put("send", poll.getSend());
            // INSERT OR REPLACE: a new row clashing with an existing one on a primary or unique
            // key replaces it, so saving the same key again overwrites the stored answer and send
            // flag.
            sqLiteDatabase.replace("pollNotSend", null, itemValues);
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
            // Clears all rows, sent and unsent alike.
            eventDatabase.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER").execSQL("DELETE FROM pollNotSend");
            return true;
        }
    }

    private PollNotSend parsePoll(Cursor c){
        PollNotSend poll = new PollNotSend();

        // Reads columns by name, so the cursor must be on a row and the query must include poll,
        // answer and send.
        int poll_id = c.getInt(c.getColumnIndex("poll"));
        int answer_id = c.getInt(c.getColumnIndex("answer"));
        int send = c.getInt(c.getColumnIndex("send"));
        poll.setPoll(poll_id);
        poll.setAnswer(answer_id);
        poll.setSend(send);
        return poll;
    }

}
