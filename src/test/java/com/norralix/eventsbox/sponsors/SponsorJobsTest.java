/*
 * Robolectric tests that enter the event through StandIn, open the sponsors section from the
 * navigation drawer and check the sponsor categories it lists. One test lays out the category list
 * and each category's inner list of sponsors. It clicks the sponsor named "Example Cloud" and
 * follows the started intent into DetailSponsorActivity, then checks the stand shown by its page.
 * The other test stops the backend and fires the pull-to-refresh listener, expecting the spinner
 * to stop and both categories to stay. Each test gets its own backend from setUp, and openSponsors
 * must finish before any list is read.
 */
package com.norralix.eventsbox.sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.exhibitor2.ProfileExhibitor2Fragment;
import com.norralix.eventsbox.model.Sponsor;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;

/** The sponsors grouped by category; a sponsor that exhibits opens on its stand's profile. */
@RunWith(RobolectricTestRunner.class)
public class SponsorJobsTest {

    /**
     * Created before each test and stopped after it; the refresh test also stops it partway
     * through so the reload cannot reach the server.
     */
    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** The sponsors from the main screen's menu, once their two categories are listed. */
    private static MapNorralixActivity openSponsors() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_sponsors));
        // The condition is polled rather than checked once, so this holds until the category list
        // exists and its adapter reports exactly two categories.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.listMapSponsors2) != null
                && ((RecyclerView) main.findViewById(R.id.listMapSponsors2)).getAdapter().getItemCount() == 2, 30_000));
        return main;
    }

    @Test
    public void sponsorsAreGroupedByCategoryAndAnExhibitingSponsorOpensItsStand() throws Exception {
        MapNorralixActivity main = openSponsors();
        // RecyclerView creates view holders only during layout, so each list is laid out before
        // findViewHolderForAdapterPosition; without that the lookup returns null.
        RecyclerView categories = laidOut(main.findViewById(R.id.listMapSponsors2));
        // Position 0 is the category with two sponsors and position 1 the one holding "City
        // Hospital", as the assertions below require.
        RecyclerView gold = laidOut(categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_sponsor_category2_sponsors));
        RecyclerView silver = laidOut(categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_sponsor_category2_sponsors));
        assertEquals(2, gold.getAdapter().getItemCount());
        assertEquals("City Hospital", ((TextView) silver.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_sponsor2_name)).getText().toString());

        // The test does not fix the order of the two sponsors in the first category, so it picks
        // Example Cloud's row. If row 0 shows that name, cloud is 0; otherwise it is 1.
        int cloud = ((TextView) gold.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_sponsor2_name)).getText().toString().equals("Example Cloud") ? 0 : 1;
        gold.findViewHolderForAdapterPosition(cloud).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailSponsorActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries all three sponsors (two plus one) and the clicked sponsor's index
        // into that list; an absent index gives -1, and get(-1) would throw.
        ArrayList<Sponsor> sponsors = (ArrayList<Sponsor>) next.getSerializableExtra("listaSponsors");
        assertEquals(3, sponsors.size());
        assertEquals("Example Cloud", sponsors.get(next.getIntExtra("indexSponsor", -1)).getName());

        DetailSponsorActivity detail = Robolectric.buildActivity(DetailSponsorActivity.class, next).setup().get();
        // The condition never holds, so this only lets time pass for the detail screen to settle
        // before its pager is read.
        StandIn.waitFor(() -> false, 500);
        ViewPager pager = detail.findViewById(R.id.viewPagerDetailSponsor);
        // Casting the current page to ProfileExhibitor2Fragment checks that an exhibiting sponsor
        // opens on a stand profile; that page's stand field must read "A3".
        ProfileExhibitor2Fragment stand = (ProfileExhibitor2Fragment) ((DetailSponsorActivity.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("A3", ((TextView) stand.getView().findViewById(R.id.item_exhibitor_stand)).getText().toString());
    }

    @Test
    public void aPullToRefreshWithoutTheServerStopsSpinningAndKeepsTheSponsors() throws Exception {
        MapNorralixActivity main = openSponsors();
        backend.stop();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshSponsors2);
        // A pull shows the spinner and calls the screen's listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so reflection is the way to reach the
        // screen's listener without a touch gesture.
        listener.setAccessible(true);
        // The spinner is turned on first, so when the wait below passes, the screen itself must
        // have turned it off after the failed reload.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

        assertTrue(StandIn.waitFor(() -> !refresh.isRefreshing()));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.listMapSponsors2)).getAdapter().getItemCount());
    }

    /**
     * A measure spec of 0 is UNSPECIFIED with size 0. The list then gets a 1000 by 4000 box,
     * enough room for its rows to be bound.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }
}
