/*
 * Checks the companies screen as user 1: one row per company in alphabetical order, joined into
 * one string with a ";" after each row so a whole list is compared in one assertion. The second
 * test pads a company value in the store with spaces before entering and expects the padded name
 * to appear once.
 */
package com.norralix.eventsbox.companies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** The companies of the event's attendees. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    @Test
    public void theCompaniesOfTheAttendeesAreListedOnceInAlphabeticalOrder() throws Exception {
        assertEquals("Acme Labs;Brown Consulting;City Hospital;Example Events;", companiesListed());
    }

    @Test
    public void aCompanyTypedWithSurroundingSpacesIsListedOnceUnderItsLetter() throws Exception {
        // Pads the value of the third entry in user 1's fields array for event 9393; the expected
        // list holds that name once, unpadded, and one entry fewer than in the first test.
        backend.store().first("attendees", row -> Store.integer(row, "user") == 1 && Store.integer(row, "event") == 9393)
                .getAsJsonArray("fields").get(2).getAsJsonObject().addProperty("value", " Acme Labs ");
        assertEquals("Acme Labs;Brown Consulting;City Hospital;", companiesListed());
    }

    /** Enters the event as ana, opens the companies screen and returns its rows, each followed by ";". */
    private static String companiesListed() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_companies));
        // Waits until the list has at least one row, then lays it out in a 1000 by 4000 box so
        // every holder can be read.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_companies) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_companies)).getAdapter().getItemCount() > 0));
        RecyclerView list = main.findViewById(R.id.recycler_companies);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Builds e.g. "A;B;" for two rows, with a ";" after the last row too.
        String companies = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            companies += ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_companies_name)).getText() + ";";
        }
        return companies;
    }
}
