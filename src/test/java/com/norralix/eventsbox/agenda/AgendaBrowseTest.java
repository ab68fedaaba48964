/*
 * Exercises the agenda against a backend started per test. It covers the day-paged agenda opened
 * from the drawer, a category entry that limits it to one track, and the room layout. It also
 * covers the Agenda table filled from the sessions the API returns. The helpers find drawer
 * entries by title, wait for the agenda fragment's child pages, and pick a day page by its date
 * argument. They then lay out that page's RecyclerView so its rows' views can be read.
 */
package com.norralix.eventsbox.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.agendaRooms.MapAgendaRoomFragment;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The agenda by day, category and room, a session's detail, and the agenda table. */
@RunWith(RobolectricTestRunner.class)
public class AgendaBrowseTest {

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
    public void theAgendaListsEachDaysSessionsAndARowOpensTheSessionsDetail() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        MapAgendaFragment agenda = openAgenda(main, navItem(main, "Agenda"));

        ViewPager days = agenda.getView().findViewById(R.id.viewpager);
        // Two day pages; the second is titled with its date, 2030-10-15.
        assertEquals(2, days.getAdapter().getCount());
        assertEquals("2030-10-15", days.getAdapter().getPageTitle(1));
        RecyclerView firstDay = dayList(agenda, "2030-10-14");
        assertEquals(List.of("Opening keynote", "Data in healthcare", "Hands-on: building event apps"), names(firstDay));

        // Position 1 of the first day is Data in healthcare. Its click must start
        // AgendaPopupActivity, which is then built from that intent.
        firstDay.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaPopupActivity.class.getName(), detail.getComponent().getClassName());
        AgendaPopupActivity popup = Robolectric.buildActivity(AgendaPopupActivity.class, detail).setup().get();
        assertEquals("Data in healthcare", ((TextView) popup.findViewById(R.id.agenda_popup_name)).getText().toString());
        assertEquals("Main room", ((TextView) popup.findViewById(R.id.agenda_popup_location)).getText().toString());
        // Its two speakers, from the speakers the agenda fetched.
        assertEquals(2, ((RecyclerView) popup.findViewById(R.id.agenda_popup_speakers_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void aCategoryEntryOfTheMenuShowsOnlyThatTracksSessions() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        // Menu entry of type 11 "Keynotes" opens the agenda on track 1.
        MapAgendaFragment agenda = openAgenda(main, navItem(main, "Keynotes"));

        // Only track 1's sessions remain, so the workshop on the same day drops out.
        assertEquals(List.of("Opening keynote", "Data in healthcare"), names(dayList(agenda, "2030-10-14")));
    }

    @Test
    public void theRoomLayoutShowsADaysSessionsRoomByRoom() throws Exception {
        // With layout_agenda set to 25 on event 9393 before entering, the Agenda entry is expected
        // to show MapAgendaRoomFragment instead of day pages.
        backend.store().first("events", Store.eq("id", 9393)).addProperty("layout_agenda", 25);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        main.onNavigationItemSelected(navItem(main, "Agenda"));
        // Both the room fragment and its room_text fill in asynchronously, so the wait needs both.
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapAgendaRoomFragment
                && !((TextView) main.findViewById(R.id.room_text)).getText().toString().isEmpty()));

        assertEquals("Main room", ((TextView) main.findViewById(R.id.room_text)).getText().toString());
        assertEquals(List.of("Opening keynote", "Data in healthcare"), roomNames(main));
        // room_right steps to the next room, whose list holds only the workshop.
        main.findViewById(R.id.room_right).performClick();
        assertEquals("Workshop room", ((TextView) main.findViewById(R.id.room_text)).getText().toString());
        assertEquals(List.of("Hands-on: building event apps"), roomNames(main));
    }

    /** The Agenda table keeps session_get_all's sessions as the agenda screens parse them. */
    @Test
    public void theAgendaTableGivesBackTheParsedSessionsByDayAndCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the API call the login it asks with, using the same token, user and event the
        // other tests enter with.
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        // A one-element array lets the anonymous callback pass the response out, since it cannot
        // assign a local.
        String[] reply = new String[1];
        new AgendaAPI(new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                reply[0] = response;
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // An error fails the test at once instead of leaving waitFor to time out.
                throw new AssertionError(error);
            }
        }, app).getAgenda();
        assertTrue(StandIn.waitFor(() -> reply[0] != null));

        EventDatabase database = EventDatabase.getInstance(app);
        AgendaDAOImplem dao = new AgendaDAOImplem();
        // Each element of results becomes an Agenda with its position i and is inserted one by
        // one.
        JSONArray sessions = new JSONObject(reply[0]).getJSONArray("results");
        for (int i = 0; i < sessions.length(); i++) {
            dao.insert(new Agenda(sessions.getJSONObject(i), i, database, new AgendaSlotDAOImplem(), app), database, app);
        }

        List<Agenda> stored = dao.select(database, app);
        // The stream keeps the stored order: the first day holds ids 1 to 3, the second 4 to 6.
        assertEquals(List.of(1, 2, 3), ids(stored, a -> a.getDateOrderLocal(app).equals("2030-10-14")));
        assertEquals(List.of(4, 5, 6), ids(stored, a -> a.getDateOrderLocal(app).equals("2030-10-15")));
        // getCategories is compared as text, so only sessions whose category string is exactly "2"
        // match: 3 and 4.
        assertEquals(List.of(3, 4), ids(stored, a -> a.getCategories().equals("2")));
        Agenda paid = dao.selectAgenda(database, 4, app);
        // Session 4 is the paid one: price 45.0 and limited set to 1.
        assertEquals(45.0, paid.getPrice(), 0);
        assertEquals(1, paid.getLimited());
        // Storing a session again replaces its row, as registration does.
        paid.setMy(1);
        dao.insert(paid, database, app);
        // The count stays at 6 after the second insert of id 4, and my reads back as 1.
        assertEquals(6, dao.select(database, app).size());
        assertEquals(1, dao.selectAgenda(database, 4, app).getMy());
    }

    /**
     * Ids of the sessions that pass the predicate, in the list's order.
     */
    private static List<Integer> ids(List<Agenda> agendas, java.util.function.Predicate<Agenda> which) {
        return agendas.stream().filter(which).map(Agenda::getId).collect(Collectors.toList());
    }

    /**
     * Finds a drawer entry by its visible title, so category entries like Keynotes can be reached;
     * a missing title fails the test.
     */
    private static MenuItem navItem(MapNorralixActivity main, String title) {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Selects the menu entry as the drawer does and waits for the agenda's day pages. */
    private static MapAgendaFragment openAgenda(MapNorralixActivity main, MenuItem entry) throws InterruptedException {
        main.onNavigationItemSelected(entry);
        assertTrue(StandIn.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
            // The agenda fragment can be shown before its day pages exist, so the wait also needs
            // at least one child fragment.
            return shown instanceof MapAgendaFragment && shown.getChildFragmentManager().getFragments().size() > 0;
        }));
        return (MapAgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /**
     * Day pages are child fragments holding their date in their arguments. Only a page with a
     * created view is used, and its list is laid out to 1000 by 5000 so every row has a holder.
     */
    private static RecyclerView dayList(MapAgendaFragment agenda, String date) {
        for (Fragment page : agenda.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && date.equals(page.getArguments().getString("date"))) {
                RecyclerView list = page.getView().findViewById(R.id.recycler_agenda);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 5000);
                return list;
            }
        }
        throw new AssertionError("no page for " + date);
    }

    /**
     * Row names in adapter order; the list must already be laid out, as dayList does.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.agendaName)).getText().toString());
        }
        return names;
    }

    /**
     * Lays out the room layout's list, as dayList does, before reading each row's
     * agenda_room_name.
     */
    private static List<String> roomNames(MapNorralixActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_agenda_room);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.agenda_room_name)).getText().toString());
        }
        return names;
    }
}
