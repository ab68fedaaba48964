/*
 * Tests for contacting the organisers and for support tickets. Each test starts a fresh backend
 * and enters the event as one user before it runs. open picks a visible drawer item by id and
 * waits for the content_map container to hold a fragment of the wanted class. row lays a list out
 * before reading a holder, and tickets selects stored tickets by subject. The ticket tests build
 * the form or detail activity from the intent the list started, act in it and wait for it to
 * finish. They then pass its result back to main with receiveResult, so the list updates.
 */
package com.norralix.eventsbox.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.contact.MapContactFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Contacting the organiser, and support tickets. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    private EventBackend backend;
    /**
     * Entered in setUp, so every test starts on the main screen of the same user and event.
     */
    private MapNorralixActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        // Draining the recorded starts here means later getNextStartedActivity calls return only
        // what each test itself triggers.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what entering started (the notification permission request)
        }
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private <T extends Fragment> T open(int id, Class<T> type) throws Exception {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only a visible item with the wanted id is selected; if none matches, nothing is selected
        // and the wait below fails.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id && item.isVisible()) {
                main.onNavigationItemSelected(item);
            }
        }
        // The fragment swap is not immediate, so the container is polled until it holds an
        // instance of the requested type.
        assertTrue(StandIn.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_map))));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_map));
    }

    /**
     * Laying the list out in a 1000 by 2000 box makes its holders exist; an unbound position gives
     * a null holder and the itemView access throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<JsonObject> tickets(String subject) {
        return backend.store().select("support_tickets", row -> Store.text(row, "subject").equals(subject));
    }

    @Test
    public void theContactFormSendsMyMessageToTheOrganisers() throws Exception {
        View form = open(R.id.nav_contact, MapContactFragment.class).getView();
        ((TextView) form.findViewById(R.id.contact_message)).setText("Is there parking?");
        // The first send has a message but an empty subject and must only show the
        // contact_empty_subject toast.
        form.findViewById(R.id.contact_send_message).performClick();
        assertEquals(main.getString(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.contact_subject)).setText("Parking");
        form.findViewById(R.id.contact_send_message).performClick();
        // The cleared subject field is what the test waits on as the sign that the send went
        // through.
        assertTrue(StandIn.waitFor(() -> text(form, R.id.contact_subject).isEmpty()));
        // The message is read back from the outbox row of kind "contact"; its address field must
        // be the signed-in user's mail.
        JsonObject mail = backend.store().first("outbox", row -> "contact".equals(Store.text(row, "kind")));
        assertEquals("ana@example.com", Store.text(mail, "mail"));
        assertEquals("Parking", Store.text(mail, "subject"));
        assertEquals("Is there parking?", Store.text(mail, "message"));
    }

    @Test
    public void aNewSupportTicketIsSentAndJoinsMyList() throws Exception {
        View screen = open(R.id.nav_tickets, MapTicketsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recycler_tickets);
        // Before anything is added, the list holds the user's two existing tickets, with "Badge
        // printing" at the top.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("Badge printing", text(row(list, 0), R.id.ticket_subject));

        screen.findViewById(R.id.add_ticket_button).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(SendTicketActivity.class.getName(), form.getComponent().getClassName());
        SendTicketActivity send = Robolectric.buildActivity(SendTicketActivity.class, form).setup().get();
        ((TextView) send.findViewById(R.id.send_ticket_subject)).setText("Projector");
        ((TextView) send.findViewById(R.id.send_ticket_message)).setText("No signal in room 2.");
        // The click handler is called directly with the button, rather than through a click on the
        // view.
        send.sendTicket(send.findViewById(R.id.send_ticket_button));
        assertTrue(StandIn.waitFor(send::isFinishing));
        // Exactly one ticket with this subject must be stored, so a send repeated by mistake would
        // fail here.
        assertEquals(1, tickets("Projector").size());

        // The form's result code and data are handed to main as if the form had returned. The list
        // then grows to 3, with the new ticket first.
        shadowOf(main).receiveResult(form, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Projector", text(row(list, 0), R.id.ticket_subject));
    }

    @Test
    public void anOpenTicketCanBeCancelledAndAResolvedOneRated() throws Exception {
        // The Wi-Fi ticket's stored state is set to 2 before the list loads; the second half of
        // the test treats that ticket as resolved.
        tickets("Wi-Fi").get(0).addProperty("state", 2);
        View screen = open(R.id.nav_tickets, MapTicketsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recycler_tickets);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2));

        // Row 0 is the "Badge printing" ticket, whose detail must hide the rating block and offer
        // cancelling.
        row(list, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        DetailTicketActivity detail = Robolectric.buildActivity(DetailTicketActivity.class, open).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.layout_ticket_rate).getVisibility());
        detail.cancelDetailTicket(detail.findViewById(R.id.layout_ticket_cancel));
        assertTrue(StandIn.waitFor(detail::isFinishing));
        // After cancelling, the stored ticket's state becomes 3, and once the result reaches main
        // the row shows ticket_status_3.
        assertEquals(3, Store.integer(tickets("Badge printing").get(0), "state"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(main.getString(R.string.ticket_status_3), text(row(list, 0), R.id.ticket_state));

        // Row 1 is the Wi-Fi ticket set to state 2 above; its detail hides cancelling.
        row(list, 1).performClick();
        DetailTicketActivity resolved = Robolectric.buildActivity(DetailTicketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, resolved.findViewById(R.id.layout_ticket_cancel).getVisibility());
        ((RatingBar) resolved.findViewById(R.id.detail_ticket_rate)).setRating(5);
        // Setting the rating alone stores rate 5 with no button press, and the screen stays open
        // afterwards.
        assertTrue(StandIn.waitFor(() -> Store.integer(tickets("Wi-Fi").get(0), "rate") == 5));
        assertFalse(resolved.isFinishing());
    }
}
