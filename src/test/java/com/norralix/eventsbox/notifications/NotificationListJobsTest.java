/*
 * Checks user 1's notification list: which rows are shown, that opening the list records a
 * last-read id in the backend, and that an "@info" mention in a message becomes a link that
 * switches the main screen to the event info module. A message with that mention is inserted into
 * the backend store before the event is entered, so the first load includes it. The activity is
 * kept in a field so that shown() can read the fragment in the content area at any point.
 */
package com.norralix.eventsbox.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.eventInfo.MapEventInfoFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The event's notifications, marked read, and their links into the app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListJobsTest {

    private EventBackend backend;
    /**
     * Set by the test before shown() is first called; shown() reads it.
     */
    private MapNorralixActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private Fragment shown() {
        // The fragment currently in the content area; it changes as the menu and links switch
        // modules.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    @Test
    public void notificationsAreListedMarkedReadAndTheirLinksOpenTheModule() throws Exception {
        // Inserted before entering the event so that the list's first load includes this message
        // with its @info mention.
        backend.store().insert("notifications", JsonParser.parseString("{\"event\":9393,\"user\":0,\"message\":\"Where and when: @info\","
                + "\"date\":\"2030-10-13 09:00:00\",\"lang\":\"\",\"is_public\":0}").getAsJsonObject());
        main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Selects the notifications entry only if it is visible in the menu; if it is hidden,
        // nothing is selected and the wait below fails.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.nav_notifications && item.isVisible()) {
                main.onNavigationItemSelected(item);
            }
        }
        assertTrue(StandIn.waitFor(() -> shown() instanceof MapNotificationsFragment));

        // ana's: the two for everyone, hers; not ben's, nor the public one in Spanish
        RecyclerView list = shown().getView().findViewById(R.id.recycler_notifications);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3));
        // The backend's noti_reads table must get a row for user 1 with last set to 5.
        assertTrue(StandIn.waitFor(() -> !backend.store().select("noti_reads", row -> Store.integer(row, "user") == 1
                && Store.integer(row, "last") == 5).isEmpty()));

        list.measure(0, 0);
        // A 3000-tall layout gives all three rows a holder to read.
        list.layout(0, 0, 1000, 3000);
        TextView linked = null;
        for (int position = 0; position < 3; position++) {
            TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_text_link);
            // Keeps the row whose text contains the mention. If none does, linked stays null and
            // the span lookup below fails.
            if (text.getText().toString().contains("@info")) {
                linked = text;
            }
        }
        ClickableSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), ClickableSpan.class);
        // Exactly one clickable span, and clicking it must bring up the event info fragment.
        assertEquals(1, links.length);
        links[0].onClick(linked);
        assertTrue(StandIn.waitFor(() -> shown() instanceof MapEventInfoFragment2));
    }
}
