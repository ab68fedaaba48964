/*
 * Exercises MapNorralixActivity for event 9393, with a fresh backend for each test. Tests edit
 * rows in the backend's store, mostly before entering, then check the drawer, the bottom bar,
 * unread badges, the home variants, the drawer header, custom menu entries and the access logs the
 * app sends back. enter opens the main screen and clears the queue of started intents, so that
 * started() later returns only intents the test itself caused. open selects a visible drawer item
 * as the drawer would, then waits for the content fragment. holder lays out a RecyclerView so that
 * its view holders exist.
 */
package com.norralix.eventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.norralix.eventsbox.agenda.MapAgendaFragment;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.blankPages.MapBlankPageFragment;
import com.norralix.eventsbox.dao.BlankPageDAOImplem;
import com.norralix.eventsbox.home.MapHomeFragment;
import com.norralix.eventsbox.home.MapHomeLayoutFragment;
import com.norralix.eventsbox.homeTV.MapHomeTVFragment;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.sections.MapSectionFragment;
import com.norralix.eventsbox.sections.MapSectionMenuFragment;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.speakers.MapSpeakers2Fragment;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The main screen of an event, its menu, home, header and custom entries. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Replaced in setUp for each test, so an edit to the store does not outlast its test.
     */
    private EventBackend backend;
    /**
     * Reassigned by each enter and by following the splash screen again, so it always refers to
     * the newest main screen.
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

    private void enter() throws Exception {
        // Enters as user 1, the user most tests assume.
        enter("tok-ana-1", 1);
    }

    private void enter(String token, int user) throws Exception {
        main = StandIn.enterEvent(token, user, 9393);
        // getNextStartedActivity removes each intent it returns, so the empty loop body is enough
        // to drain the queue.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drops what entering started (the notification permission request)
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private JsonObject row(String table, int id) {
        // Tests call addProperty on the returned row and expect the backend's later answers to
        // include the change.
        return backend.store().first(table, Store.eq("id", id));
    }

    private void addMenu(String json) {
        // Menus must be added before enter, because the drawer is built from the backend's menus
        // while the main screen loads.
        backend.store().insert("menus", JsonParser.parseString(json).getAsJsonObject());
    }

    private Fragment shown() {
        // The fragment currently in the content container, or null.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** The drawer entry the user sees for the id (loadMenu hides the layout's own items), or null. */
    private MenuItem drawerItem(int id) {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only top-level items are searched. A hidden item with the same id is skipped, so the
        // first visible match is returned.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible()) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private <T extends Fragment> T open(int id, Class<T> type) throws Exception {
        assertNotNull("drawer entry " + id, drawerItem(id));
        // Calls the activity's own handler instead of clicking the drawer.
        main.onNavigationItemSelected(drawerItem(id));
        assertTrue(type.getSimpleName(), StandIn.waitFor(() -> type.isInstance(shown())));
        // The condition is never true, so this only waits 300 ms for the fragment to finish
        // loading before it is returned.
        StandIn.waitFor(() -> false, 300);
        return type.cast(shown());
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // measure(0, 0) measures with an UNSPECIFIED spec. Layout then gives the list a 1000 by
        // 2000 area, so holders are created for the positions that fit; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static Intent started() {
        // Returns the oldest intent not yet read, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateContentReloadsTheEventFromTheBackend() throws Exception {
        enter();
        assertEquals("How to get there", new BlankPageDAOImplem().selectBlankPages(EventDatabase.getInstance(main), 1, main).get(0).getTitle());
        // These edits are made after entering, so the app can see them only once it reloads the
        // event.
        row("menus", 116).addProperty("title", "Venue and dates");
        row("blank_pages", 1).addProperty("title", "Getting here");

        // loadMenu hides the layout's own entries, this one too; its handler is run as the drawer would.
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // findItem also returns the hidden item, which drawerItem would skip.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_update_content));
        Intent splash = started();
        assertEquals(SplashScreenMapActivity.class.getName(), splash.getComponent().getClassName());
        // The main screen finishes itself once it has started the splash screen.
        assertTrue(main.isFinishing());

        // Following the splash screen makes the app fetch the event again, which brings in both
        // edited titles.
        main = StandIn.follow(splash, MapNorralixActivity.class);
        assertEquals("Venue and dates", drawerItem(R.id.nav_info).getTitle().toString());
        assertEquals("Getting here", new BlankPageDAOImplem().selectBlankPages(EventDatabase.getInstance(main), 1, main).get(0).getTitle());
    }

    @Test
    public void aClosedEventShowsItsClosingTextInsteadOfTheMainScreen() throws Exception {
        JsonObject event = row("events", 9393);
        // Closed is set before login, so the splash screen sees it on its first load of the event.
        event.addProperty("closed", 1);
        event.add("text_closed", JsonParser.parseString("[{\"lang\":\"en\",\"text\":\"See you next year\"}]"));
        StandIn.loggedIn("tok-ana-1", 1, 9393);

        // Opened directly at the splash screen with a stored login, without going through enter.
        ClosedNewActivity closed = StandIn.follow(new Intent(app(), SplashScreenMapActivity.class), ClosedNewActivity.class);
        assertEquals("See you next year", ((TextView) closed.findViewById(R.id.closed_text)).getText().toString());
    }

    @Test
    public void drawerBottomBarAndUnreadBadgesFollowTheBackend() throws Exception {
        enter();
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        assertEquals(4, bar.getItemsCount());
        assertEquals("Home", bar.getItem(0).getTitle(main));
        assertEquals("Messages", bar.getItem(3).getTitle(main));

        // unread counts: ana has 2 notifications, 2 channel messages and 1 chat message unread
        TextView notis = (TextView) drawerItem(R.id.nav_notifications).getActionView();
        // contentEquals compares the characters, so it matches whether getText returns a String or
        // styled text.
        assertTrue(StandIn.waitFor(() -> "2".contentEquals(notis.getText())));
        // Each count comes with its own answer.
        assertTrue(StandIn.waitFor(() -> "2".contentEquals(((TextView) drawerItem(R.id.nav_board).getActionView()).getText())));
        assertTrue(StandIn.waitFor(() -> "1".contentEquals(((TextView) drawerItem(R.id.nav_messages).getActionView()).getText())));
        // The badge view belongs to the bottom-bar library, so its id comes from that library's R
        // class.
        TextView tabBadge = bar.getViewAtPosition(3).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertTrue(StandIn.waitFor(() -> "1".contentEquals(tabBadge.getText())));

        // Switching to tab 1 alone replaces the content with the agenda fragment.
        bar.setCurrentItem(1);
        assertTrue(StandIn.waitFor(() -> shown() instanceof MapAgendaFragment));
        open(R.id.nav_speakers, MapSpeakers2Fragment.class);
        assertEquals("Speakers", main.getTitle().toString());
        // Opening an entry makes the app post an access_page log to the backend, and this one
        // carries page 4.
        assertTrue(StandIn.waitFor(() -> !backend.store().select("logs", log -> "access_page".equals(Store.text(log, "action"))
                && Store.integer(log, "page") == 4).isEmpty()));
    }

    @Test
    public void anEntryWithFiltersShowsOnlyToAttendeesWhoseAnswersMatch() throws Exception {
        // the questionnaires are for the sectors 61 and 63: ana answered 61, carla 62
        enter("tok-carla-3", 3);
        // assertEquals with null asserts that no visible entry has this id.
        assertEquals(null, drawerItem(R.id.nav_esurveys));
        assertNotNull(drawerItem(R.id.nav_info));

        // Entering again as user 1 replaces main with a new main screen.
        enter();
        assertNotNull(drawerItem(R.id.nav_esurveys));
    }

    @Test
    public void theDefaultHomeShowsTheHomeEntriesAndOpensThem() throws Exception {
        // Both entries are marked before entering, so the home has exactly these two tiles.
        row("menus", 104).addProperty("at_home", 1);
        row("menus", 116).addProperty("at_home", 1);
        enter();
        assertTrue(shown() instanceof MapHomeFragment);

        RecyclerView tiles = shown().getView().findViewById(R.id.recycler_view_home);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Position 0 is the Speakers tile, so clicking it must open the speakers fragment.
        RecyclerView.ViewHolder speakers = holder(tiles, 0);
        assertEquals("Speakers", ((TextView) speakers.itemView.findViewById(R.id.home_layout_item_name)).getText().toString());
        speakers.itemView.performClick();
        assertTrue(StandIn.waitFor(() -> shown() instanceof MapSpeakers2Fragment));
    }

    @Test
    public void layoutTwoShowsTheLayoutHome() throws Exception {
        // Layout 2 replaces the default home with MapHomeLayoutFragment.
        row("events", 9393).addProperty("layout", 2);
        enter();
        assertTrue(shown() instanceof MapHomeLayoutFragment);
    }

    @Test
    public void theTvHomeShowsTheSpeakersCarouselAndOpensASpeaker() throws Exception {
        JsonObject event = row("events", 9393);
        // app_layout 1 selects the TV home, and home_modules gives it a single speakers module at
        // position 0.
        event.addProperty("app_layout", 1);
        event.add("home_modules", JsonParser.parseString("[{\"id_module\":1,\"id_layout\":62,\"module\":\"speakers\",\"id_content\":\"\","
                + "\"content_type\":0,\"content\":[{\"lang\":\"en\",\"title\":\"Our speakers\"}],\"app_visible\":1,\"filters\":\"\",\"hidden_title\":0,\"enable_banner\":0}]"));
        enter();
        assertTrue(shown() instanceof MapHomeTVFragment);

        RecyclerView modules = shown().getView().findViewById(R.id.recycler_view_home_tv);
        // the event's three speakers, fetched by the home (speaker_get_all_static)
        RecyclerView carousel = holder(modules, 0).itemView.findViewById(R.id.home_tv_speakers_recyclerview);
        // The carousel gets its adapter only after the fetch returns, so the null check comes
        // before the count.
        assertTrue(StandIn.waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() == 3));
        RecyclerView.ViewHolder first = holder(carousel, 0);
        String name = ((TextView) first.itemView.findViewById(R.id.home_tv_speaker_item_name)).getText().toString();
        first.itemView.performClick();
        Intent detail = started();
        assertEquals(DetailSpeakerActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole list and an index into it, not a single speaker.
        ArrayList<?> speakers = (ArrayList<?>) detail.getSerializableExtra("listaSpeakers");
        assertEquals(3, speakers.size());
        Speaker speaker = (Speaker) speakers.get(detail.getIntExtra("indexSpeaker", -1));
        // The tile shows the first name and the last name joined by one space.
        assertEquals(speaker.getName() + " " + speaker.getLastname(), name);
    }

    @Test
    public void theDrawerHeaderOpensMyOwnProfile() throws Exception {
        enter();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        TextView myProfile = header.findViewById(R.id.myProfileHeader);
        // Shown only once the user's own profile has loaded, so the click must wait for it.
        assertTrue(StandIn.waitFor(() -> myProfile.getVisibility() == View.VISIBLE));
        assertEquals("Ana Lopez", ((TextView) header.findViewById(R.id.nameHeader)).getText().toString());

        myProfile.performClick();
        Intent profile = started();
        assertEquals(DetailAttendeeActivity.class.getName(), profile.getComponent().getClassName());
        // single is 1 and the list holds only the user's own attendee, id 1.
        assertEquals(1, profile.getIntExtra("single", 0));
        assertEquals(1, ((Attendee) ((ArrayList<?>) profile.getSerializableExtra("listaAttendees")).get(0)).getId());
        DetailAttendeeActivity detail = StandIn.follow(profile, DetailAttendeeActivity.class);
        assertNotNull(detail.findViewById(R.id.viewPagerDetail));
    }

    @Test
    public void customEntriesShowAWebPageABlankPageAndSectionPages() throws Exception {
        // Drawer item ids are the menu row ids, which is why open can be called with 170 below.
        addMenu("{\"id\":170,\"event\":9393,\"type\":6,\"content\":\"4\",\"icon\":\"circle\",\"page\":70,\"location\":0,\"title\":\"Conduct\"}");
        enter();

        MapWebViewFragment web = open(151, MapWebViewFragment.class);
        // The web view is given the entry's configured address directly, with no extra query
        // parameters.
        assertEquals("https://www.example.com/schedule-print", shadowOf((WebView) web.getView().findViewById(R.id.web_view_map)).getLastLoadedUrl());

        MapBlankPageFragment blank = open(153, MapBlankPageFragment.class);
        WebView page = blank.getView().findViewById(R.id.web_view_blank_page);
        // The blank page URL is built after a load, so the test waits for any URL before checking
        // its bp and t parameters.
        assertTrue(StandIn.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("bp=1&"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&t=tok-ana-1&"));

        MapSectionFragment section = open(154, MapSectionFragment.class);
        ListView pages = section.getView().findViewById(R.id.list_section_pages);
        // The section lists three pages, in the order the adapter holds them.
        assertEquals(3, pages.getAdapter().getCount());
        // the page's first translation stands in for its title when none is in the device's language
        assertEquals("Sede", pages.getAdapter().getItem(0));
        // A null view is accepted, and position 0 is used for the click.
        pages.performItemClick(null, 0, 0);
        assertTrue(StandIn.waitFor(() -> shown() instanceof MapSectionMenuFragment));
        assertEquals("Sede", ((TextView) shown().getView().findViewById(R.id.section_page_title)).getText().toString());

        // Entry 170 opens a section page directly, without the page list first.
        MapSectionMenuFragment conduct = open(170, MapSectionMenuFragment.class);
        assertEquals("Code of conduct", ((TextView) conduct.getView().findViewById(R.id.section_page_title)).getText().toString());
        // Opening entry 170 logs page 58 with content 151.
        assertTrue(StandIn.waitFor(() -> !backend.store().select("logs", log -> Store.integer(log, "page") == 58
                && "151".equals(Store.text(log, "content"))).isEmpty()));
    }

    @Test
    public void menuLinksAndSectionFilesOpenOutsideTheApp() throws Exception {
        addMenu("{\"id\":171,\"event\":9393,\"type\":6,\"content\":\"2\",\"icon\":\"circle\",\"page\":71,\"location\":0,\"title\":\"Website\"}");
        enter();

        main.onNavigationItemSelected(drawerItem(152));
        Intent tab = started();
        // Link entries start an ACTION_VIEW intent for the address, and the content fragment stays
        // as it was.
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.example.com/tickets", tab.getDataString());

        // A section file opens the same way, by its file URL.
        main.onNavigationItemSelected(drawerItem(156));
        assertEquals("https://files.example/events/9393/floor-plan.pdf", started().getDataString());

        // a page link without a scheme gets http://
        main.onNavigationItemSelected(drawerItem(171));
        assertEquals("http://www.example.com", started().getDataString());
        // The section page did not open inside the app.
        assertFalse(shown() instanceof MapSectionMenuFragment);
    }
}
