/*
 * Opens the polls module from the menu, picks a session and then a poll, and follows the started
 * intent into the poll detail. The first test votes on a poll and checks the backend's poll_votes
 * table and the send button's confirmed, disabled state. The second taps the same controls on a
 * poll whose button reads poll_closed and checks that no vote row appears. Lists are used only
 * once they hold the expected number of rows, and they are laid out before a row is fetched.
 */
package com.norralix.eventsbox.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Answer a live poll, from the main screen's polls entry. */
@RunWith(RobolectricTestRunner.class)
public class PollJobsTest {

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

    private static RecyclerView list(MapNorralixActivity main, int id, int rows) throws InterruptedException {
        // Waits until the list with this id exists and holds exactly the given number of rows, so
        // a click never lands on a partly loaded list.
        assertTrue(StandIn.waitFor(() -> main.findViewById(id) != null
                && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() == rows));
        return main.findViewById(id);
    }

    /** From the menu to the detail of the session's poll at the position. */
    private DetailPollActivity openPoll(int session, int pollRows, int poll) throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_polls, 0);
        // The sessions list must hold two rows; session is the position that is tapped.
        row(list(main, R.id.recycler_poll_sessions, 2), session).performClick();
        // pollRows is how many polls the chosen session lists: 2 for position 0 and 1 for position
        // 1 in the tests below.
        row(list(main, R.id.recycler_polls, pollRows), poll).performClick();
        // The tap only records an intent on the shadow activity; following it builds the detail
        // activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailPollActivity.class.getName(), next.getComponent().getClassName());
        return StandIn.follow(next, DetailPollActivity.class);
    }

    private long votes(int user, int poll) {
        // Counts every vote row for this user and poll, so a duplicated vote would show as 2.
        return backend.store().select("poll_votes", vote -> Store.integer(vote, "user") == user
                && Store.integer(vote, "poll") == poll).size();
    }

    @Test
    public void aVoteForAnAnswerReachesTheBackendAndIsConfirmed() throws Exception {
        DetailPollActivity detail = openPoll(0, 2, 0);
        assertEquals("Which topic interests you most?", ((TextView) detail.findViewById(R.id.send_poll_title)).getText().toString());
        RecyclerView answers = detail.findViewById(R.id.recycler_poll_answers);
        assertEquals(3, answers.getAdapter().getItemCount());
        // Tapping the first answer row must enable the send button.
        row(answers, 0).performClick();
        Button send = detail.findViewById(R.id.send_poll_answer);
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(StandIn.waitFor(() -> votes(1, 1) == 1));
        // The stored vote holds answer 1 for the first answer row that was tapped.
        assertEquals(1, Store.integer(backend.store().first("poll_votes",
                vote -> Store.integer(vote, "user") == 1 && Store.integer(vote, "poll") == 1), "answer"));
        // Once the backend replies, the button shows the confirmation title and must then be
        // disabled.
        assertTrue(StandIn.waitFor(() -> detail.getString(R.string.confirmation_title).equals(send.getText().toString())));
        assertTrue(!send.isEnabled());
    }

    @Test
    public void aClosedPollTakesNoVote() throws Exception {
        DetailPollActivity detail = openPoll(1, 1, 0);
        Button send = detail.findViewById(R.id.send_poll_answer);
        // The button reads poll_closed before anything is tapped.
        assertEquals(detail.getString(R.string.poll_closed), send.getText().toString());
        row(detail.findViewById(R.id.recycler_poll_answers), 0).performClick();
        send.performClick();
        // This wait never succeeds; it only gives a possible request 3_000 to reach the backend
        // before the count is checked.
        StandIn.waitFor(() -> false, 3_000);
        // User 1 must still have no vote on poll 3, the poll opened here.
        assertEquals(0, votes(1, 3));
        assertEquals(detail.getString(R.string.poll_closed), send.getText().toString());
    }
}
