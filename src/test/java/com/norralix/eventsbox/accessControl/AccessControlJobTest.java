package com.norralix.eventsbox.accessControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

/** J77: the access control entry (its purpose is unknown: the app keeps no accesses to show). */
@RunWith(RobolectricTestRunner.class)
public class AccessControlJobTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void j77OpensTheAccessControlEntryOnItsEmptyPage() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_access_control);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapAccessControlFragment);
        assertEquals("Access control", main.getTitle().toString());
        View empty = main.findViewById(R.id.no_access_control);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(Screens.holds(empty, main.getString(R.string.access_control_empty)));
    }
}
