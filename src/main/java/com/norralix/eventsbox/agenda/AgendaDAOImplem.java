/*
 * Every read goes through query, which returns an empty list for a null context and otherwise maps
 * each row with parseAgenda. The select methods differ only in their SQL and arguments, and
 * selectFavorites filters select's result in memory. Writes come in three kinds: insert stores a
 * full session with replace, updateRate rewrites only the rating columns of an existing row, and
 * delete empties the table. insert and parseAgenda name the same set of columns, so a column added
 * to one must be added to the other to survive a write and read.
 */
package com.norralix.eventsbox.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the Agenda table of the encrypted event database. A null context returns
 * without opening the database: an empty list, an empty Agenda, or nothing.
 */
public class AgendaDAOImplem {

    /**
     * Every stored session in display order. Callers split them by day and category themselves.
     */
    public ArrayList<Agenda> select(EventDatabase eventDatabase, Context context) {
        // Ascending agenda_order; rows with equal values come back in no set order.
        return query(eventDatabase, "SELECT * FROM Agenda ORDER BY agenda_order", null, context);
    }

    /**
     * Returns the session with this id, or an empty Agenda (id 0) when none matches.
     */
    public Agenda selectAgenda(EventDatabase eventDatabase, int id, Context context) {
        // The id is bound as an argument rather than pasted into the SQL. If several rows shared
        // an id, the first one the cursor returns would win.
        ArrayList<Agenda> list = query(eventDatabase, "SELECT * FROM Agenda WHERE id = ?", new String[]{String.valueOf(id)}, context);
        return list.isEmpty() ? new Agenda() : list.get(0);
    }

    /**
     * Sessions the user marked as favourite; the ids live in preferences, not in the table.
     */
    public ArrayList<Agenda> selectFavorites(EventDatabase eventDatabase, Context context) {
        ArrayList<Agenda> favorites = new ArrayList<>();
        // Reads the whole table and filters in memory, because the test needs getFavorite(context)
        // rather than a column value.
        for (Agenda agenda : select(eventDatabase, context)) {
            // Only a value of exactly 1 counts as favourite.
            if (agenda.getFavorite(context) == 1) {
                favorites.add(agenda);
            }
        }
        return favorites;
    }

    /**
     * Sessions placed on the interactive-map point with this id.
     */
    public ArrayList<Agenda> selectMapAgenda(EventDatabase eventDatabase, int idPoint, Context context) {
        // Same ordering as select, limited to one imap_point value.
        return query(eventDatabase, "SELECT * FROM Agenda WHERE imap_point = ? ORDER BY agenda_order", new String[]{String.valueOf(idPoint)}, context);
    }

    /**
     * Sessions whose comma-separated list_speakers holds this id as a whole token, so "7" does not
     * match "17".
     */
    public ArrayList<Agenda> selectSpeakerAgenda(EventDatabase eventDatabase, String idSpeaker, Context context) {
        // Wrapping list_speakers in commas puts every id, including the first and last, between
        // commas: "3,17" becomes ",3,17,", which matches "%,17,%" but not "%,7,%". A stored list
        // with spaces such as "3, 7" would not match "7", and a NULL list gives NULL and matches
        // nothing. A % or _ inside idSpeaker acts as a LIKE wildcard.
        return query(eventDatabase, "SELECT * FROM Agenda WHERE ',' || list_speakers || ',' LIKE ? ORDER BY agenda_order", new String[]{"%," + idSpeaker + ",%"}, context);
    }

    /**
     * Same token match as selectSpeakerAgenda, on list_moderators.
     */
    public ArrayList<Agenda> selectSpeakerAgendaModerator(EventDatabase eventDatabase, String idSpeaker, Context context) {
        // A session where the id is both speaker and moderator appears in this result and also in
        // selectSpeakerAgenda's.
        return query(eventDatabase, "SELECT * FROM Agenda WHERE ',' || list_moderators || ',' LIKE ? ORDER BY agenda_order", new String[]{"%," + idSpeaker + ",%"}, context);
    }

    /**
     * Writes one session with replace, so storing the same id again overwrites its row.
     */
    public void insert(Agenda agenda, EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        // Loads SQLCipher's native libraries, which must be in place before getWritableDatabase
        // opens the encrypted file.
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);

        // getMy_rate is stored under COLUMN_MY_RATED, and the limited, capacity, assistants and
        // slot values go under the COLUMN_LIST_* names; parseAgenda reads them back from the same
        // columns.
        ContentValues values = new ContentValues();
        values.put(Agenda.COLUMN_ID, agenda.getId());
        values.put(Agenda.COLUMN_ID_EVENT, agenda.getId_event());
        values.put(Agenda.COLUMN_NAME, agenda.getName());
        values.put(Agenda.COLUMN_DESC, agenda.getDesc());
        values.put(Agenda.COLUMN_LIST_SPEAKERS, agenda.getList_speakers());
        values.put(Agenda.COLUMN_LIST_MODERATORS, agenda.getList_moderators());
        values.put(Agenda.COLUMN_LIST_SPONSORS, agenda.getList_sponsors());
        values.put(Agenda.COLUMN_LOCATION, agenda.getLocation());
        values.put(Agenda.COLUMN_DATE, agenda.getDate());
        values.put(Agenda.COLUMN_DATE_END, agenda.getDate_end());
        values.put(Agenda.COLUMN_TIME_START, agenda.getTime_start());
        values.put(Agenda.COLUMN_TIME_END, agenda.getTime_end());
        values.put(Agenda.COLUMN_NO_END_TIME, agenda.getNo_end_time());
        values.put(Agenda.COLUMN_URL_OUT, agenda.getUrl_out());
        values.put(Agenda.COLUMN_URL_OUT_ACTIVATED, agenda.getUrl_out_activated());
        values.put(Agenda.COLUMN_MY, agenda.getMy());
        values.put(Agenda.COLUMN_REACTIONS_ACTIVATED, agenda.getReactions_activated());
        values.put(Agenda.COLUMN_QA_SESSION, agenda.getQa_session());
        values.put(Agenda.COLUMN_QA_ACTIVATED, agenda.getQa_activated());
        values.put(Agenda.COLUMN_POLL_SESSION, agenda.getPoll_session());
        values.put(Agenda.COLUMN_POLL_ACTIVATED, agenda.getPoll_activated());
        values.put(Agenda.COLUMN_ROOM, agenda.getRoom());
        values.put(Agenda.COLUMN_PRICE, agenda.getPrice());
        values.put(Agenda.COLUMN_EVENT_AVAILABLE, agenda.getEvent_available());
        values.put(Agenda.COLUMN_INSCRIPTION, agenda.getInscription());
        values.put(Agenda.COLUMN_AGENDA_AVAILABLE, agenda.getAgenda_available());
        values.put(Agenda.COLUMN_CHANNEL, agenda.getChannel());
        values.put(Agenda.COLUMN_CHANNEL_ACTIVATED, agenda.getChannel_activated());
        values.put(Agenda.COLUMN_STREAMING_ACTIVATED, agenda.getStreaming_activated());
        values.put(Agenda.COLUMN_STREAMING_CONTENT, agenda.getStreaming_content());
        values.put(Agenda.COLUMN_STREAMING_PLATFORM, agenda.getStreaming_platform());
        values.put(Agenda.COLUMN_CATEGORIES, agenda.getCategories());
        values.put(Agenda.COLUMN_IMAGE_STREAMING, agenda.getImage_streaming());
        values.put(Agenda.COLUMN_DATETIME_ORDER, agenda.getDatetime_order());
        values.put(Agenda.COLUMN_RATED, agenda.getRated());
        values.put(Agenda.COLUMN_TIMES_RATED, agenda.getTimes_rated());
        values.put(Agenda.COLUMN_MY_RATED, agenda.getMy_rate());
        values.put(Agenda.COLUMN_LIST_LIMITED, agenda.getLimited());
        values.put(Agenda.COLUMN_LIST_CAPACITY, agenda.getCapacity());
        values.put(Agenda.COLUMN_LIST_ASSISTANTS, agenda.getAssistants());
        values.put(Agenda.COLUMN_LIST_SLOT, agenda.getSlot());
        values.put(Agenda.COLUMN_QUEUE, agenda.getQueue());
        values.put(Agenda.COLUMN_IN_QUEUE, agenda.getIn_queue());
        values.put(Agenda.COLUMN_TOTAL_QUEUE, agenda.getTotal_queue());
        values.put(Agenda.COLUMN_ID_QUEUE, agenda.getId_queue());
        values.put(Agenda.COLUMN_ORDER, agenda.getOrder());
        values.put(Agenda.COLUMN_HIDDEN, agenda.getHidden());
        values.put(Agenda.COLUMN_IMAP, agenda.getImap());

        // replace deletes a row that conflicts on a unique key and inserts the new one, so it does
        // not merge. A column left out of values would fall back to its default instead of keeping
        // the old value.
        db.replace(Agenda.TABLE_NAME, null, values);
    }

    /**
     * Stores the session's rating fields after the user rated it.
     */
    public void updateRate(EventDatabase eventDatabase, Agenda agenda, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW);

        ContentValues values = new ContentValues();
        values.put(Agenda.COLUMN_RATED, agenda.getRated());
        values.put(Agenda.COLUMN_TIMES_RATED, agenda.getTimes_rated());
        values.put(Agenda.COLUMN_MY_RATED, agenda.getMy_rate());
        // Only the rated, times_rated and my_rate columns change. When no row has this id, nothing
        // is written and no row is created.
        db.update(Agenda.TABLE_NAME, values, Agenda.COLUMN_ID + " = ?", new String[]{String.valueOf(agenda.getId())});
    }

    /**
     * Removes every session.
     */
    public void delete(EventDatabase eventDatabase, Context context) {
        if (context == null) return;
        SQLiteDatabase.loadLibs(context);
        // execSQL with no WHERE clause empties the table in one statement and leaves its schema in
        // place.
        eventDatabase.getWritableDatabase(EventDatabase.DATABASE_PW).execSQL("DELETE FROM Agenda");
    }

    /**
     * Shared by all reads; sql must have one ? for each entry of args.
     */
    private ArrayList<Agenda> query(EventDatabase eventDatabase, String sql, String[] args, Context context) {
        ArrayList<Agenda> list = new ArrayList<>();
        // A null context yields the empty list here, which every select method passes on and which
        // selectAgenda turns into an empty Agenda.
        if (context == null) return list;
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = eventDatabase.getReadableDatabase(EventDatabase.DATABASE_PW);
        // args is null for the plain select and otherwise holds one string per ?; ints such as ids
        // are passed as their decimal text.
        Cursor cursor = db.rawQuery(sql, args);
        // moveToFirst is false on an empty result, so the do-while never reads a missing row.
        if (cursor.moveToFirst()) {
            do {
                list.add(parseAgenda(cursor));
            } while (cursor.moveToNext());
        }
        // Closed before returning, once every row has been copied into an Agenda object, so none
        // of the results depend on the cursor.
        cursor.close();
        return list;
    }

    /**
     * Reads the cursor's current row; the caller positions and closes the cursor. Text columns
     * stored as NULL come back as "".
     */
    private Agenda parseAgenda(Cursor cursor) {
        // Starts from a fresh Agenda and sets every field from the row, so no default value of
        // Agenda remains in the result.
        Agenda agenda = new Agenda();
        // getColumnIndex returns -1 for a column the result lacks, so each column named here has
        // to exist in the Agenda table.
        agenda.setId(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_ID)));
        agenda.setId_event(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_ID_EVENT)));
        agenda.setName(text(cursor, Agenda.COLUMN_NAME));
        agenda.setDesc(text(cursor, Agenda.COLUMN_DESC));
        agenda.setList_speakers(text(cursor, Agenda.COLUMN_LIST_SPEAKERS));
        agenda.setList_moderators(text(cursor, Agenda.COLUMN_LIST_MODERATORS));
        agenda.setList_sponsors(text(cursor, Agenda.COLUMN_LIST_SPONSORS));
        agenda.setLocation(text(cursor, Agenda.COLUMN_LOCATION));
        agenda.setDate(text(cursor, Agenda.COLUMN_DATE));
        agenda.setDate_end(text(cursor, Agenda.COLUMN_DATE_END));
        agenda.setTime_start(text(cursor, Agenda.COLUMN_TIME_START));
        agenda.setTime_end(text(cursor, Agenda.COLUMN_TIME_END));
        agenda.setNo_end_time(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_NO_END_TIME)));
        agenda.setUrl_out(text(cursor, Agenda.COLUMN_URL_OUT));
        agenda.setUrl_out_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_URL_OUT_ACTIVATED)));
        agenda.setMy(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_MY)));
        agenda.setReactions_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_REACTIONS_ACTIVATED)));
        agenda.setQa_session(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_QA_SESSION)));
        agenda.setQa_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_QA_ACTIVATED)));
        agenda.setPoll_session(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_POLL_SESSION)));
        agenda.setPoll_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_POLL_ACTIVATED)));
        agenda.setRoom(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_ROOM)));
        // price and rated are read as doubles; the other numeric columns are read as ints.
        agenda.setPrice(cursor.getDouble(cursor.getColumnIndex(Agenda.COLUMN_PRICE)));
        agenda.setEvent_available(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_EVENT_AVAILABLE)));
        agenda.setInscription(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_INSCRIPTION)));
        agenda.setAgenda_available(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_AGENDA_AVAILABLE)));
        agenda.setChannel(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_CHANNEL)));
        agenda.setChannel_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_CHANNEL_ACTIVATED)));
        agenda.setStreaming_activated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_STREAMING_ACTIVATED)));
        agenda.setStreaming_content(text(cursor, Agenda.COLUMN_STREAMING_CONTENT));
        agenda.setStreaming_platform(text(cursor, Agenda.COLUMN_STREAMING_PLATFORM));
        agenda.setCategories(text(cursor, Agenda.COLUMN_CATEGORIES));
        agenda.setImage_streaming(text(cursor, Agenda.COLUMN_IMAGE_STREAMING));
        agenda.setDatetime_order(text(cursor, Agenda.COLUMN_DATETIME_ORDER));
        agenda.setRated(cursor.getDouble(cursor.getColumnIndex(Agenda.COLUMN_RATED)));
        agenda.setTimes_rated(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_TIMES_RATED)));
        agenda.setMy_rate(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_MY_RATED)));
        agenda.setLimited(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_LIST_LIMITED)));
        agenda.setCapacity(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_LIST_CAPACITY)));
        agenda.setAssistants(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_LIST_ASSISTANTS)));
        agenda.setSlot(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_LIST_SLOT)));
        agenda.setQueue(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_QUEUE)));
        agenda.setIn_queue(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_IN_QUEUE)));
        agenda.setTotal_queue(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_TOTAL_QUEUE)));
        agenda.setId_queue(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_ID_QUEUE)));
        agenda.setOrder(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_ORDER)));
        agenda.setHidden(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_HIDDEN)));
        agenda.setImap(cursor.getInt(cursor.getColumnIndex(Agenda.COLUMN_IMAP)));
        return agenda;
    }

    /**
     * Shared by every text column in parseAgenda. The null check is where the NULL-to-empty rule
     * lives, so a new text column should be read through here.
     */
    private String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
