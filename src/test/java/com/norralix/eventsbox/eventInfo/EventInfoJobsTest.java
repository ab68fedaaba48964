/*
 * Opens the event info, social networks and travel info sections of event 9393 through the drawer
 * and checks what each screen shows and which activity its taps start. enterAndOpen enters the
 * event, empties the queue of started activities, selects a visible drawer item and waits until a
 * fragment of the wanted type is shown in content_map. It stores the entered activity in main,
 * which shown and drawerItem then read. Tests that need more data insert rows into the backend
 * store before calling it, since the entry is where the app fetches them. row lays a list out so
 * view holders exist, and started takes the next queued activity start.
 */
package com.norralix.eventsbox.eventInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.blankPages.MapBlankPageFragment;
import com.norralix.eventsbox.model.BlankPage;
import com.norralix.eventsbox.socialNetworks.MapSocialNetworksFragment;
import com.norralix.eventsbox.travelInfo.MapTravelInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Event info, social networks and travel info. */
@RunWith(RobolectricTestRunner.class)
public class EventInfoJobsTest {

    private EventBackend backend;
    /**
     * Set by enterAndOpen, so shown and drawerItem may only be called after it.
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

    private <T extends Fragment> T enterAndOpen(int id, Class<T> type) throws Exception {
        main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        // Each getNextStartedActivity call removes one intent, so the empty loop runs until the
        // queue is empty. started then sees only the starts caused by the test's own taps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what entering started (the notification permission request)
        }
        // drawerItem gives null for a hidden or absent entry, so the section must be visible in
        // the drawer for this call to open it.
        main.onNavigationItemSelected(drawerItem(id));
        assertTrue(StandIn.waitFor(() -> type.isInstance(shown())));
        return type.cast(shown());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** The visible drawer entry with the id, or null. */
    private MenuItem drawerItem(int id) {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only visible items count, so a hidden entry and an absent one both give null.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // The UNSPECIFIED measure and the 1000 by 2000 layout let findViewHolderForAdapterPosition
        // find a holder for the row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theEventInfoShowsDatesVenueInfoPagesAndLinks() throws Exception {
        View info = enterAndOpen(R.id.nav_info, MapEventInfoFragment2.class).getView();
        assertEquals("Sample Conference 2030", main.getTitle().toString());
        assertEquals("Example Convention Centre", text(info, R.id.event_info_title_location));
        assertEquals(View.VISIBLE, info.findViewById(R.id.event_info_twitter).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.event_info_facebook).getVisibility());

        // the info pages are the blank pages meant for it ("to" 1): not the cloakroom
        RecyclerView pages = info.findViewById(R.id.recycler_event_blank_pages);
        assertEquals(2, pages.getAdapter().getItemCount());
        View first = row(pages, 0);
        assertEquals("How to get there", text(first, R.id.blank_page_item_title));
        first.performClick();
        Intent embed = started();
        // The page is passed as a Serializable extra under "page", and id 1 marks the first info
        // page.
        assertEquals(1, ((BlankPage) embed.getSerializableExtra("page")).getId());
        // follow creates the BlankPageEmbedActivity from the intent, so its title and embedded
        // fragment can be checked.
        BlankPageEmbedActivity page = StandIn.follow(embed, BlankPageEmbedActivity.class);
        assertEquals("How to get there", page.getTitle().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_blank_page_embed) instanceof MapBlankPageFragment);

        info.findViewById(R.id.event_info_twitter).performClick();
        assertEquals("https://twitter.com/example", started().getDataString());
    }

    @Test
    public void tappingTheZoomBeforeTheMapHasLoadedKeepsTheInfoOpen() throws Exception {
        MapEventInfoFragment2 info = enterAndOpen(R.id.nav_info, MapEventInfoFragment2.class);
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.info_image_zoom).getVisibility());
        info.getView().findViewById(R.id.info_image_zoom).performClick();
        // settled is polled so that any work the zoom tap started has finished before the shown
        // fragment is compared.
        assertTrue(StandIn.waitFor(StandIn::settled));
        // The very same fragment instance must still be shown, so the tap neither replaced it nor
        // left the section.
        assertEquals(info, shown());
    }

    @Test
    public void socialNetworksListTheSocialEntriesThatTheDrawerLeavesOut() throws Exception {
        // Each array holds a menu id, a title and a link. The rows built from them are type 2
        // menus of event 9393 with social set to 1.
        for (String[] network : new String[][] {{"180", "Twitter", "https://twitter.com/example"}, {"181", "Instagram", "https://www.instagram.com/example"}}) {
            backend.store().insert("menus", JsonParser.parseString("{\"id\":" + network[0] + ",\"event\":9393,\"type\":2,\"content\":\""
                    + network[2] + "\",\"icon\":\"circle\",\"page\":80,\"location\":0,\"social\":1,\"title\":\"" + network[1] + "\"}").getAsJsonObject());
        }
        View grid = enterAndOpen(R.id.nav_network, MapSocialNetworksFragment.class).getView();
        // Menu 180 is a social entry, so the drawer is expected not to offer it as a visible item.
        assertEquals(null, drawerItem(180));

        RecyclerView networks = grid.findViewById(R.id.listNetworks);
        // The two social rows inserted above are the list's items, with Instagram second.
        assertEquals(2, networks.getAdapter().getItemCount());
        View instagram = row(networks, 1);
        assertEquals("Instagram", text(instagram, R.id.social_network_item_title));
        instagram.performClick();
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.instagram.com/example", tab.getDataString());
    }

    @Test
    public void travelInfoShowsMyFlightsAndHotelFromMyRegistration() throws Exception {
        // the travel form's fields, as the screen reads them by id, and ana's answers
        JsonArray answers = backend.store().first("attendees", row -> Store.integer(row, "user") == 1
                && Store.integer(row, "event") == 9393).getAsJsonArray("fields");
        // There are 38 ids: 36 consecutive ones from 95478 to 95513, then 96121 and 96122. Each
        // gets a backend field row titled "t" plus the id and an answer "v" plus the id in user
        // 1's attendee row, so every shown value traces back to its field.
        int[] ids = new int[38];
        for (int i = 0; i < 36; i++) {
            ids[i] = 95478 + i;
        }
        ids[36] = 96121;
        ids[37] = 96122;
        for (int id : ids) {
            backend.store().insert("fields", JsonParser.parseString("{\"id\":" + id + ",\"event\":9393,\"title\":\"t" + id
                    + "\",\"type\":0,\"ref\":\"\"}").getAsJsonObject());
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("value", "v" + id);
            answers.add(answer);
        }
        View travel = enterAndOpen(R.id.nav_trafel_info, MapTravelInfoFragment.class).getView();

        RecyclerView outbound = travel.findViewById(R.id.travel_info_recyclerview_1);
        View origin = row(outbound, 0);
        assertEquals("Origin", text(origin, R.id.travel_info_title));
        // The Origin row joins the answers of fields 95478 to 95480, separated by a comma and a
        // space.
        assertEquals("v95478, v95479, v95480", text(origin, R.id.travel_info_value));
        // a stop-over (95486 filled) splits the trip into two flights
        assertEquals(9, outbound.getAdapter().getItemCount());
        // The row at position 4 is expected to carry the FLIGHT 2 header.
        assertEquals("FLIGHT 2", text(row(outbound, 4), R.id.travel_info_header));

        // The hotel list's first row shows the answer of field 96121.
        View hotel = row(travel.findViewById(R.id.travel_info_recyclerview_2), 0);
        assertEquals("Hotel name", text(hotel, R.id.travel_info_title));
        assertEquals("v96121", text(hotel, R.id.travel_info_value));
    }
}
