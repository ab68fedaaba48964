/*
 * Opens a one-to-one chat in event 9393 as user 1, using the messages section of the main screen.
 * The test checks that the other user's unread message is shown and marked read in the store. It
 * then sends a reply and checks the reply's row in the store, the hour shown for it and, after the
 * chat is opened again, its date header. The default time zone is switched to UTC for the run and
 * restored afterwards, because the times and headers shown depend on the zone.
 */
package com.norralix.eventsbox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** 1:1 chat from the main screen's messages: a chat is read and answered. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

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
        // Without a measure and layout pass no view holders are bound and
        // `findViewHolderForAdapterPosition` returns null; every position checked must fit in the
        // 4000 px height.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a row of the chat shows the text, as mine or as the other's. */
    private static boolean shows(RecyclerView chat, int textId, String text) {
        for (int i = 0; i < chat.getAdapter().getItemCount(); i++) {
            TextView view = row(chat, i).findViewById(textId);
            // The id chooses between the mine and the other's text view. A hidden view with the
            // same text does not count.
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aChatIsOpenedFromTheListReadAndAnswered() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The device on UTC; the server's messages are stamped in its own zone, Europe/Madrid.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openReadAndAnswer();
        } finally {
            // Restoring the zone in `finally` keeps a failed run from leaving UTC set for later
            // tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    private void openReadAndAnswer() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        // Waits until the section exists and its adapter holds exactly two chats.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_chats) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_chats)).getAdapter().getItemCount() == 2));
        RecyclerView chats = main.findViewById(R.id.recycler_chats);
        // Carla's chat has a message Ana has not read: it comes first.
        assertEquals("Carla", ((TextView) row(chats, 0).findViewById(R.id.itemNameContactAttendee)).getText().toString().trim().split(" ")[0]);
        row(chats, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The row's intent names user 3 as the other side of the chat.
        assertEquals(3, next.getExtras().getInt("idUser"));

        MessageActivity chat = StandIn.follow(next, MessageActivity.class);
        RecyclerView messages = chat.findViewById(R.id.recycler_messages);
        assertTrue(StandIn.waitFor(() -> shows(messages, R.id.item_message_others_text, "Can you share the slides?")));
        // Opening the chat marks message 3 as read in the store, with `readed` set to 1.
        assertTrue(StandIn.waitFor(() -> Store.integer(backend.store().first("messages", Store.eq("id", 3)), "readed") == 1));

        // The device time is read both before sending and after the reply shows, because the
        // minute may change in between. Either value is accepted, formatted as `"HH : mm"`.
        String before = new SimpleDateFormat("HH : mm").format(new Date());
        ((EditText) chat.findViewById(R.id.sendMessage)).setText("Here they are.");
        chat.findViewById(R.id.sendMessageId).performClick();
        assertTrue(StandIn.waitFor(() -> backend.store().first("messages", m -> Store.text(m, "message").equals("Here they are.")) != null));
        JsonObject sent = backend.store().first("messages", m -> Store.text(m, "message").equals("Here they are."));
        assertEquals(1, Store.integer(sent, "from"));
        assertEquals(3, Store.integer(sent, "to"));
        assertTrue(StandIn.waitFor(() -> shows(messages, R.id.item_message_me_text, "Here they are.")));
        // It shows the device's time now, under the header of today.
        String after = new SimpleDateFormat("HH : mm").format(new Date());
        String shown = null;
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++) {
            TextView text = row(messages, i).findViewById(R.id.item_message_me_text);
            if (text != null && text.getText().toString().equals("Here they are.")) {
                shown = ((TextView) row(messages, i).findViewById(R.id.item_message_me_hour)).getText().toString();
            }
        }
        // The shown hour is used as the failure message.
        assertTrue(shown, before.equals(shown) || after.equals(shown));
        // Opened again, the chat shows it under the header of today.
        RecyclerView again = StandIn.follow(next, MessageActivity.class).findViewById(R.id.recycler_messages);
        // The header for today uses the default locale and the UTC zone set above.
        String today = new SimpleDateFormat("d 'of' MMMM, yyyy").format(new Date());
        assertTrue(StandIn.waitFor(() -> shows(again, R.id.headerMessage, today)));
    }
}
