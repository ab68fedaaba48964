/*
 * Drives a session's Q&A. The menu opens the Q&A sessions list, a tap on the first session starts
 * the detail activity, and the test waits until MapNativeQAFragment's static adapter holds two
 * tabs. Position 0 is the live questions and position 1 is the user's own. The first test likes a
 * live question and asks a new one, then checks the backend's qa_likes and questions tables and
 * the like count on the row. The second asks a question the backend already holds and checks that
 * it stays in the pending list.
 */
package com.norralix.eventsbox.qas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The Q&A of a session, from the main screen's menu: ask a question and like another's. */
@RunWith(RobolectricTestRunner.class)
public class QAJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Without the measure and layout above, the list has no holders and this lookup returns
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose question reads the text, or -1. */
    private static int rowOf(RecyclerView list, String question) {
        // Lays the list out again for each position and returns the first row whose text matches
        // exactly.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.itemTextQA)).getText().toString().equals(question)) {
                return i;
            }
        }
        return -1;
    }

    /** From the menu into the Q&A of the first session, once both tabs are up. */
    private static void openFirstSession() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_qa, 0);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_qa_sessions) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_qa_sessions)).getAdapter().getItemCount() == 2));
        // Taps position 0 of the two sessions; the questions asked below are stored with session
        // 1.
        row(main.findViewById(R.id.recycler_qa_sessions), 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QASessionDetailActivity.class.getName(), next.getComponent().getClassName());
        StandIn.follow(next, QASessionDetailActivity.class);
        // The tabs are reached through a static field of MapNativeQAFragment; a count of 2 means
        // both tabs are there.
        assertTrue(StandIn.waitFor(() -> MapNativeQAFragment.adapter != null && MapNativeQAFragment.adapter.getCount() == 2));
    }

    /** Asks the question from the "My" tab, and gives that tab back. */
    private static NativeQAItemFragment ask(String question) {
        // Position 1 of the tab adapter is the user's own tab.
        NativeQAItemFragment mine = (NativeQAItemFragment) MapNativeQAFragment.adapter.getItem(1);
        mine.getView().findViewById(R.id.chatBtnQA).performClick();
        // The ask button opens an AlertDialog, and the newest dialog recorded by ShadowDialog is
        // taken to be that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_question)).setText(question);
        // The question is sent with the dialog's own send button.
        dialog.findViewById(R.id.send_question).performClick();
        return mine;
    }

    private int asked(String question) {
        // Counts rows with exactly this text, so a second insert would make it 2.
        return backend.store().select("questions", q -> Store.text(q, "question").equals(question)).size();
    }

    @Test
    public void aQuestionIsAskedAndAnotherOneLikedInASessionsQA() throws Exception {
        openFirstSession();
        // Position 0 of the tab adapter is the live tab.
        NativeQAItemFragment live = (NativeQAItemFragment) MapNativeQAFragment.adapter.getItem(0);
        RecyclerView liveList = live.getView().findViewById(R.id.listQA);
        // The session's live questions (state 1): Ben's and Carla's, not Ana's waiting one.
        assertTrue(StandIn.waitFor(() -> liveList.getAdapter().getItemCount() == 2));
        int carlas = rowOf(liveList, "Is the data stored in the EU?");
        // The row is found by its text, so the like does not depend on row order.
        row(liveList, carlas).findViewById(R.id.likeQA).performClick();
        // Waits for a qa_likes row for user 1 on question 2.
        assertTrue(StandIn.waitFor(() -> backend.store().first("qa_likes",
                like -> Store.integer(like, "user") == 1 && Store.integer(like, "qa") == 2) != null));
        // The row is laid out and read again on each poll, so the count shown is the one after the
        // like.
        assertTrue(StandIn.waitFor(() -> "1".equals(((TextView) row(liveList, carlas).findViewById(R.id.numberLaikQA)).getText().toString())));

        NativeQAItemFragment mine = ask("Which apps did you test?");
        assertTrue(StandIn.waitFor(() -> asked("Which apps did you test?") == 1));
        // The stored question must carry user 1, session 1 and the user's name.
        JsonObject question = backend.store().first("questions", q -> Store.text(q, "question").equals("Which apps did you test?"));
        assertEquals(1, Store.integer(question, "user"));
        assertEquals(1, Store.integer(question, "session"));
        assertEquals("Ana Lopez", Store.text(question, "name"));
        // The "My" tab lists it, waiting for the moderator, once the reply is in.
        RecyclerView myList = mine.getView().findViewById(R.id.listQA);
        assertTrue(StandIn.waitFor(() -> rowOf(myList, "Which apps did you test?") >= 0));
    }

    @Test
    public void aQuestionTheServerRefusesStaysPendingOnTheDevice() throws Exception {
        openFirstSession();
        // Ana asked this one already: the server answers error 5.
        NativeQAItemFragment mine = ask("Will the slides be shared?");
        RecyclerView pending = mine.getView().findViewById(R.id.listNotSend);
        // Right after the send, the pending list becomes visible with one row.
        assertTrue(StandIn.waitFor(() -> pending.getVisibility() == View.VISIBLE && pending.getAdapter().getItemCount() == 1));
        // Still so once the refusal is in and the tab has been refreshed.
        StandIn.waitFor(() -> false, 2_000);
        // After the pause the pending list still holds that one row, with the question's text.
        assertEquals(1, pending.getAdapter().getItemCount());
        assertEquals("Will the slides be shared?", ((TextView) row(pending, 0).findViewById(R.id.itemTextNotSend)).getText().toString());
        // Still a single row with this text in the backend, so the refused ask added none.
        assertEquals(1, asked("Will the slides be shared?"));
    }
}
