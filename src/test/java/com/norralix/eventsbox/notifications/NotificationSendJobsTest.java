/*
 * Checks that user 1 sees the send bar and can send a message. After the send, the backend holds
 * exactly one notifications row with that text, the field is cleared, the list grows by one, and
 * the new row shows the time_seconds string as its age. User 2 gets the bar hidden. The open
 * helper waits until the list has rows and StandIn reports the app settled, so the count read
 * before sending is final.
 */
package com.norralix.eventsbox.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.backend.EventBackend;
import standin.backend.Store;

/** An organiser sends a notification to the attendees; other attendees have no send bar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSendJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** The device is on UTC, the event on +02:00: a notification sent now reads as sent a moment ago. */
    @Test
    public void anOrganiserSendsANotificationThatTheListThenShows() throws Exception {
        // The zone is saved and restored in this test's own finally block, so it is put back even
        // when a check in the send fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            sendsANotification();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void sendsANotification() throws Exception {
        MapNorralixActivity main = open("tok-ana-1", 1);
        RecyclerView list = main.findViewById(R.id.recycler_notifications);
        // Read only after open has waited for the app to settle, so the +1 below comes from the
        // send alone.
        int before = list.getAdapter().getItemCount();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_send_notification).getVisibility());

        ((EditText) main.findViewById(R.id.message_notification)).setText("Shuttles leave at 18:00");
        main.findViewById(R.id.sendNotification).performClick();
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == before + 1));
        // Exactly one row for this event and text, so a double send would fail here.
        assertEquals(1, backend.store().select("notifications", row -> Store.integer(row, "event") == 9393
                && Store.text(row, "message").equals("Shuttles leave at 18:00")).size());
        // The input is emptied once the message is sent.
        assertEquals("", ((EditText) main.findViewById(R.id.message_notification)).getText().toString());
        View sent = Screens.row(() -> list, "Shuttles leave at 18:00");
        // Even with the device on UTC and the event on +02:00, the new row's age must read as the
        // time_seconds string.
        assertEquals(main.getString(R.string.time_seconds), ((TextView) sent.findViewById(R.id.notification_hour)).getText().toString());
    }

    @Test
    public void anAttendeeWhoIsNoOrganiserHasNoSendBar() throws Exception {
        MapNorralixActivity main = open("tok-ben-2", 2);
        // For user 2 the bar is GONE, not just invisible.
        assertEquals(View.GONE, main.findViewById(R.id.layout_send_notification).getVisibility());
    }

    private static MapNorralixActivity open(String token, int user) throws Exception {
        MapNorralixActivity main = StandIn.enterEvent(token, user, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's menu handler directly, with the notifications item, as a tap on
        // that entry would.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notifications));
        // The first load fills the adapter's list row by row in the background: its count holds once the app is at rest.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_notifications) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_notifications)).getAdapter().getItemCount() > 0
                && StandIn.settled()));
        return main;
    }
}
