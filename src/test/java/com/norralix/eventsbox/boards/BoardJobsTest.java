/*
 * Drives the boards list and a board's message screen as user 1, who organises the event, and as
 * user 2, checking each action against the backend's board_messages and board_likes rows. rowOf
 * finds rows by their text, laying the list out through row, so tests do not depend on row order.
 * message reads the store by exact text and returns null once a message is gone. Activities the
 * app starts are followed with StandIn.follow from the captured intent.
 */
package com.norralix.eventsbox.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.backend.EventBackend;
import standin.backend.Store;

/** A discussion board from the main screen's channels: post, like, reply and (as organiser) delete. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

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
        // The 1000 by 4000 layout lets the RecyclerView bind holders; a position outside it gives
        // null and fails here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row showing the message text, or -1. */
    private static int rowOf(RecyclerView list, int textId, String text) {
        // The list is laid out again for each position; the first match wins, so duplicate texts
        // give the lowest index.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(textId)).getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject message(String text) {
        // First board_messages row, on any board, whose text equals the argument exactly, or null.
        return backend.store().first("board_messages", m -> Store.text(m, "message").equals(text));
    }

    @Test
    public void aMessageIsPostedLikedRepliedToAndDeleted() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_board, 0);
        // The boards Ana may see, leaving out the one that belongs to a session.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_boards) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_boards)).getAdapter().getItemCount() == 2));
        // The board is picked by its name, "General", and its intent must carry idBoard 1.
        RecyclerView boards = main.findViewById(R.id.recycler_boards);
        row(boards, rowOf(boards, R.id.board_name, "General")).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("idBoard", 0));

        BoardMessagesActivity board = StandIn.follow(next, BoardMessagesActivity.class);
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        // The board opens with two messages already stored.
        assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 2));

        ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("Coffee is served in hall B.");
        board.findViewById(R.id.idMessagesBoards).performClick();
        assertTrue(StandIn.waitFor(() -> message("Coffee is served in hall B.") != null));
        // The stored message is found by its text and must belong to user 1.
        assertEquals(1, Store.integer(message("Coffee is served in hall B."), "user"));
        assertTrue(StandIn.waitFor(() -> rowOf(messages, R.id.mes_text, "Coffee is served in hall B.") >= 0));
        // Posted now: shown at the device's time of day (the event's "+02:00" stamp shifted to the device).
        String shown = ((TextView) row(messages, rowOf(messages, R.id.mes_text, "Coffee is served in hall B.")).findViewById(R.id.mes_time)).getText().toString();
        // Matches the ending HH:mm in the device's zone, accepting the current minute or the one
        // before; e.g. posting at 10:59:59 and reading at 11:00:00 accepts 11:00 or 10:59. The
        // shown text doubles as the failure message.
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        assertTrue(shown, shown.endsWith(hour.format(new Date(now))) || shown.endsWith(hour.format(new Date(now - 60000))));

        int welcome = rowOf(messages, R.id.mes_text, "Welcome to the conference board!");
        // Liking the welcome message must store a board_likes row for user 1 and message 1, after
        // which its counter must read 3.
        row(messages, welcome).findViewById(R.id.mes_like).performClick();
        assertTrue(StandIn.waitFor(() -> backend.store().first("board_likes",
                like -> Store.integer(like, "user") == 1 && Store.integer(like, "message") == 1) != null));
        assertTrue(StandIn.waitFor(() -> "3".equals(((TextView) row(messages, welcome).findViewById(R.id.mes_number_like)).getText().toString())));

        // A plain click opens the reply screen for a result; the reply must be stored with
        // reply_of 1, the welcome message's id.
        row(messages, welcome).findViewById(R.id.clickLayoutMessage).performClick();
        ShadowActivity.IntentForResult replies = shadowOf(board).getNextStartedActivityForResult();
        BoardReplyActivity reply = StandIn.follow(replies.intent, BoardReplyActivity.class);
        ((EditText) reply.findViewById(R.id.sendMessageBoardReply)).setText("Thanks, see you there!");
        reply.findViewById(R.id.idMessagesBoardsReply).performClick();
        assertTrue(StandIn.waitFor(() -> message("Thanks, see you there!") != null));
        assertEquals(1, Store.integer(message("Thanks, see you there!"), "reply_of"));

        // Ana organises the event: a long press on Ben's question, confirmed, deletes it and its answer.
        int question = rowOf(messages, R.id.mes_text, "Where is the cloakroom?");
        // Long press and confirmation delete the question; once it is gone from the store, the
        // seeded answer is checked gone at once with assertNull.
        row(messages, question).findViewById(R.id.clickLayoutMessage).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> message("Where is the cloakroom?") == null));
        assertNull(message("Next to hall A."));
        assertTrue(StandIn.waitFor(() -> rowOf(messages, R.id.mes_text, "Where is the cloakroom?") < 0));
    }

    @Test
    public void anAttendeeWhoDoesNotOrganiseCannotDelete() throws Exception {
        // User 2 is expected to see one board, where user 1 sees two.
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_board, 0);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_boards) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_boards)).getAdapter().getItemCount() == 1));
        row(main.findViewById(R.id.recycler_boards), 0).performClick();
        BoardMessagesActivity board = StandIn.follow(shadowOf(main).getNextStartedActivity(), BoardMessagesActivity.class);
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 2));
        // Captured before the long press, so assertSame proves no new dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        row(messages, rowOf(messages, R.id.mes_text, "Where is the cloakroom?")).findViewById(R.id.clickLayoutMessage).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        // Fixed pause of 1000 so a delete request would have time to reach the store before the
        // question is checked still present.
        StandIn.waitFor(() -> false, 1_000);
        assertTrue(message("Where is the cloakroom?") != null);
    }
}
