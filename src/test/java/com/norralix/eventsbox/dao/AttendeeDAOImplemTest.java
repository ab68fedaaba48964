/*
 * Checks that attendee rows served by the EventBackend from StandIn.start reach the app's event
 * database through AttendeeDAOImplem, first when an event is entered and later through a periodic
 * update. Each test edits or adds backend rows for event 9393 and enters that event as user 1
 * through StandIn.enterEvent. It then reads the rows back through selectAttendee, getDelegates,
 * notes and attendeeExists on the database that EventDatabase.getInstance returns. The helper
 * attendee fetches a backend row to edit in place, newcomer builds a new one, and tearDown stops
 * the backend after every test.
 */
package com.norralix.eventsbox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Attendees that attendee_get_news brings, as the app parses and stores them, found by id and by search. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDAOImplemTest {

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
    public void theEventsAttendeesAreStoredWithTheirFieldsAndFoundByIdAndByAccentFreeSearchValues() throws Exception {
        // The edit comes before entering the event, so the row the app fetches on entry already
        // carries the accented last name. The search copy is expected without the accent, so
        // "Rossì" becomes "Rossi".
        attendee(3).getAsJsonArray("fields").get(1).getAsJsonObject().addProperty("value", "Rossì");
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        AttendeeDAOImplem dao = new AttendeeDAOImplem();
        EventDatabase database = EventDatabase.getInstance(main);

        Attendee carla = dao.selectAttendee(database, 3, main);
        assertEquals("Carla", carla.getName(main));
        assertEquals("Rossì", carla.getLastName(main));
        assertEquals("Rossi", carla.getLast_name_search());
        assertEquals("City Hospital", carla.getCompany_search());
        assertEquals("Ask for the slides", carla.getNote());
        // User 5 has no stored attendee here, and the lookup is expected to give back an Attendee
        // whose id is 0, not null.
        assertEquals(0, dao.selectAttendee(database, 5, main).getId());

        // A TreeSet sorts the ids, so the check below does not depend on the order in which
        // getDelegates returns attendees.
        TreeSet<Integer> listed = new TreeSet<>();
        for (Attendee attendee : dao.getDelegates(database, main)) {
            listed.add(attendee.getId());
        }
        assertEquals("[1, 2, 3, 4, 6]", listed.toString());
        assertEquals(2, dao.notes(database, main).size());
    }

    @Test
    public void thePeriodicUpdateChangesStoredAttendeesAndAddsOnlyNewcomersWhoHaveJoined() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        attendee(2).getAsJsonArray("fields").get(2).getAsJsonObject().addProperty("value", "Acme Robotics");
        // The far-future update time makes the edited row newer than the copy stored at entry.
        attendee(2).addProperty("updated", "2099-01-01 00:00:00");
        backend.store().insert("attendees", newcomer(5, 1, "Eva"));
        backend.store().insert("attendees", newcomer(7, 3, "Gus"));

        // Advancing the main looper's clock by two minutes lets the scheduled update run. The
        // checks that follow poll, because storing the update's results may finish later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AttendeeDAOImplem dao = new AttendeeDAOImplem();
        EventDatabase database = EventDatabase.getInstance(main);
        assertTrue(StandIn.waitFor(() -> dao.selectAttendee(database, 2, main).getCompany_search().equals("Acme Robotics")));
        assertTrue(StandIn.waitFor(() -> dao.attendeeExists(database, 7, main)));
        // Newcomer 5 has status 1 and newcomer 7 has status 3, and only the second is expected to
        // be stored.
        assertFalse(dao.attendeeExists(database, 5, main));
    }

    private JsonObject attendee(int user) {
        return backend.store().first("attendees", row -> Store.integer(row, "user") == user && Store.integer(row, "event") == 9393);
    }

    /**
     * Builds an attendee row for event 9393 with a single field, id 1, which holds the given name.
     */
    private static JsonObject newcomer(int user, int status, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("event", 9393);
        row.addProperty("status", status);
        row.addProperty("updated", "2099-01-01 00:00:00");
        JsonArray fields = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("id", 1);
        first.addProperty("value", name);
        fields.add(first);
        row.add("fields", fields);
        return row;
    }
}
