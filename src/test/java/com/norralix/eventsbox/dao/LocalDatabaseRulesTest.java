/*
 * Checks what the launcher and the entry into an event write to the local databases, with the
 * EventBackend from StandIn.start answering their requests. launch builds SplashScreenActivity and
 * keeps confirming any dialog until an activity start is queued, without taking that start off the
 * queue. Each test first seeds rows through the DAO classes or StandIn.loggedIn and then runs the
 * launch or the entry flow. It compares what SessionsDAOImplem, MECategoriesDAOImplem and
 * MeetmapDAOImplem read back with the backend store's own rows. Sessions and categories live in
 * the database getInstanceApp returns, and the event's settings in the one getInstance returns.
 */
package com.norralix.eventsbox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.SplashScreenActivity;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.EventsAPI;
import com.norralix.eventsbox.model.MECategory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Session;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;

/**
 * The local database (sqlite/EventDatabase over the SQLCipher classes) as the start and the
 * entry into an event fill it from the backend's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseRulesTest {

    private EventBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** Starts the launcher and gives back the first activity it starts. */
    private SplashScreenActivity launch() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // confirmDialog runs on every poll because a dialog may appear before the next activity
        // starts. peekNextStartedActivity leaves the intent queued, so callers can still read it.
        StandIn.waitFor(() -> {
            StandIn.confirmDialog();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return splash;
    }

    @Test
    public void theStartKeepsOneJoinStatePerEventInTheSessionTable() throws Exception {
        SessionsDAOImplem sessions = new SessionsDAOImplem();
        EventDatabase appDatabase = EventDatabase.getInstanceApp(app);
        sessions.insert(new Session(9393, 2), appDatabase, app); // an earlier start saw Ana pending
        StandIn.loggedIn("tok-ana-1", 1, 9393);

        launch();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenMapActivity.class.getName(), next.getComponent().getClassName());
        // The earlier row for event 9393, which had state 2, must be replaced rather than joined
        // by a second row, so exactly one row is expected.
        List<Session> rows = sessions.select(appDatabase, app);
        assertEquals(1, rows.size());
        assertEquals(9393, rows.get(0).getEvent());
        assertEquals(1, rows.get(0).getState()); // checked in
    }

    @Test
    public void theMultieventsCategoriesReplaceTheStoredOnes() throws Exception {
        MECategoriesDAOImplem categories = new MECategoriesDAOImplem();
        MECategory old = new MECategory();
        old.setId(99);
        old.setName("Old category");
        categories.insert(old, EventDatabase.getInstanceApp(app), app);
        SplashScreenActivity splash = launch();
        // Takes the start that launch left queued, so the wait below sees only a start that
        // follows getEvents.
        shadowOf(app).getNextStartedActivity();

        // The launcher builds its multievent_get request and callback but sends it nowhere; send it.
        Field api = SplashScreenActivity.class.getDeclaredField("eventsAPI");
        api.setAccessible(true);
        ((EventsAPI) api.get(splash)).getEvents(519);
        assertTrue(StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));

        // assertEquals on lists also checks order, so the stored names must follow the backend's
        // categories array one for one. Category 99, inserted before the launch, must no longer be
        // among them.
        List<String> expected = new ArrayList<>();
        for (JsonElement category : backend.store().first("multievents", row -> row.get("id").getAsInt() == 519)
                .getAsJsonArray("categories")) {
            expected.add(category.getAsJsonObject().get("name").getAsString());
        }
        List<String> stored = new ArrayList<>();
        for (MECategory category : categories.select(EventDatabase.getInstanceApp(app), app)) {
            stored.add(category.getName());
        }
        assertEquals(expected, stored);
    }

    @Test
    public void enteringAnEventStoresItsSettingsAsTheBackendSendsThem() throws Exception {
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        // follow starts the launcher intent and carries on into SplashScreenMapActivity, whose
        // work is then expected to start MapNorralixActivity.
        StandIn.follow(new Intent(app, SplashScreenActivity.class), SplashScreenMapActivity.class);
        assertTrue(StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MapNorralixActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The stored event is looked up by id 9393 in the event database and compared field by
        // field with the backend's events row of the same id.
        Meetmap stored = new MeetmapDAOImplem().selectMeetmapById(EventDatabase.getInstance(app), 9393, app);
        JsonObject event = backend.store().first("events", row -> row.get("id").getAsInt() == 9393);
        assertEquals(9393, stored.getId());
        assertEquals(event.get("title").getAsString(), stored.getTitle());
        assertEquals(event.get("city").getAsString(), stored.getCity());
        assertEquals(event.get("event_code").getAsString(), stored.getEvent_code_id());
        assertEquals(event.get("wifi_pass").getAsString(), stored.getWifi_pass());
        assertEquals(event.get("main_menu").getAsInt(), stored.getMain_menu());
        // The number of menus stored with the event must equal the number of backend menus rows
        // for event 9393.
        assertEquals(backend.store().select("menus", row -> row.get("event").getAsInt() == 9393).size(),
                stored.getAppMenuArrayList(app).size());
    }
}
