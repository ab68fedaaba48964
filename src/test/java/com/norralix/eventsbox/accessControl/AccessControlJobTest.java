/*
 * Checks that the access control entry puts MapAccessControlFragment in content_map with the title
 * Access control. Its list must then fill with the event's three access records, each an attendee
 * name and a timestamp joined by a newline, in the order shown. A backend is started before each
 * test and stopped after it.
 */
package com.norralix.eventsbox.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;

/** The access control entry lists the event's access records. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlJobTest {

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
    public void j77ListsTheEventsAccessRecordsByAttendeeAndDate() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_access_control);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapAccessControlFragment);
        assertEquals("Access control", main.getTitle().toString());
        ListView list = main.findViewById(R.id.list_access_control);
        // The records arrive asynchronously, so the count is polled before positions 0 to 2 are
        // read.
        assertTrue(StandIn.waitFor(() -> list.getCount() == 3));
        assertEquals("Ben Smith\n2030-10-14 08:45:00", list.getItemAtPosition(0));
        assertEquals("Carla Rossi\n2030-10-14 09:05:00", list.getItemAtPosition(1));
        assertEquals("Ben Smith\n2030-10-15 08:50:00", list.getItemAtPosition(2));
        // With records present, the empty-list view no_access_control stays GONE.
        assertEquals(View.GONE, main.findViewById(R.id.no_access_control).getVisibility());
    }
}
