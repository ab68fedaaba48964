/*
 * Enters event 9393 as user 1, opens the badge from the drawer and checks the name, the company,
 * the QR saved in `PreferencesNorralix` and an empty ticket type. After a ticket is granted in the
 * store, the badge is opened again and the test waits until the ticket type text arrives. `main`
 * must be set by the test before `openBadge` is called.
 */
package com.norralix.eventsbox.myBadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesNorralix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;

/** My badge, its QR and my ticket type. */
@RunWith(RobolectricTestRunner.class)
public class BadgeJobsTest {

    private EventBackend backend;
    private MapNorralixActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** Opens the badge from the drawer and waits until its QR is drawn and the ticket requests are answered. */
    private View openBadge() throws Exception {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only a visible `nav_my_badge` item is selected. If that item is hidden, nothing opens
        // and the wait for `MapMyBadgeFragment` fails.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.nav_my_badge && item.isVisible()) {
                main.onNavigationItemSelected(item);
            }
        }
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapMyBadgeFragment));
        View badge = main.getSupportFragmentManager().findFragmentById(R.id.content_map).getView();
        assertTrue(StandIn.waitFor(() -> ((ImageView) badge.findViewById(R.id.my_badge_qr)).getDrawable() != null));
        // The condition is never true, so this is a fixed wait of 1000 ms. It gives pending ticket
        // replies time to arrive before the empty-ticket check.
        StandIn.waitFor(() -> false, 1_000);
        return badge;
    }

    @Test
    public void theBadgeShowsMeMyQrAndTheTypeOfTheTicketIHold() throws Exception {
        main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        View badge = openBadge();
        assertEquals("Ana Lopez", ((TextView) badge.findViewById(R.id.my_badge_name)).getText().toString());
        assertEquals("Example Events", ((TextView) badge.findViewById(R.id.my_badge_company)).getText().toString());
        assertEquals("QR-9393-ANA", PreferencesNorralix.getQR(main));
        // ticketing knows of no ticket of hers: no ticket type is shown
        assertEquals("", ((TextView) badge.findViewById(R.id.my_badge_ticket)).getText().toString());

        // The badge is opened a second time so that it asks the backend again after the store has
        // gained the ticket.
        backend.store().grantTicket(1, 9393, 2);
        View withTicket = openBadge();
        // the ticket's type comes with an answer of its own
        assertTrue(StandIn.waitFor(() -> ((TextView) withTicket.findViewById(R.id.my_badge_ticket)).getText().toString().equals("Day pass")));
    }
}
