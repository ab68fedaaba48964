/*
 * Checks that the exhibition map section shows two floor-plan pages, that it writes both plans to
 * the local database, and that after the backend is stopped a second opening still shows two pages
 * and hides the no-internet view. Each test starts a backend with StandIn.start() and releases it
 * with StandIn.stop(). Pages are counted through the fragment's static view pager, so the test
 * needs no handle on the fragment itself.
 */
package com.norralix.eventsbox.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.dao.MapExhibitorDAOImplem;
import com.norralix.eventsbox.model.MapExhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;

/** The exhibition floor plans, and the copies kept for when the network fails. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionMapTest {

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
    public void theFloorPlansArePagedAndKeptForOfflineUse() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        open(main);
        // The pager fills asynchronously, so the count is polled instead of read once.
        assertTrue(StandIn.waitFor(() -> pages() == 2));
        ArrayList<MapExhibitor> stored = new MapExhibitorDAOImplem().select(EventDatabase.getInstance(main), main);
        assertEquals(2, stored.size());
        // The rows' order is not fixed, so the hall-a plan may be in either of the two.
        assertTrue(stored.get(0).getImage().endsWith("hall-a.png") || stored.get(1).getImage().endsWith("hall-a.png"));

        // Once the backend is stopped, the second opening can only show pages from the rows the
        // first opening stored.
        backend.stop();
        open(main);
        assertTrue(StandIn.waitFor(() -> pages() == 2));
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_exhibitor_map).getVisibility());
    }

    private static void open(MapNorralixActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_exhibition_map));
    }

    private static int pages() {
        // Returns 0 while the pager or its adapter is still null. The polling then sees "not built
        // yet" as zero pages and does not throw a NullPointerException.
        return MapExhibitionMapFragment.viewPagerDetail == null || MapExhibitionMapFragment.viewPagerDetail.getAdapter() == null
                ? 0 : MapExhibitionMapFragment.viewPagerDetail.getAdapter().getCount();
    }
}
