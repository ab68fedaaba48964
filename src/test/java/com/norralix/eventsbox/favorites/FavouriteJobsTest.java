/*
 * Marks and unmarks a sponsor as favourite from its detail screen, and opens the favourites
 * section. In the first test each star tap is checked against both the comma-separated sponsor ids
 * from PreferencesFavs and the favorites rows in the backend store. The second test checks the
 * favourites section's tab count, its first tab title, and the attendees listed as favourites.
 * select() opens a drawer item directly, and laidOut() forces layout so view holders can be
 * fetched.
 */
package com.norralix.eventsbox.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.sponsors.DetailSponsorActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Marking a favourite from a detail screen and reviewing my favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest {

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
    public void theStarOfASponsorMarksItAsFavouriteAndASecondTapUnmarksIt() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        select(main, R.id.nav_sponsors);
        // The sponsor list shows two category rows; up to 30 seconds are allowed.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.listMapSponsors2) != null
                && ((RecyclerView) main.findViewById(R.id.listMapSponsors2)).getAdapter().getItemCount() == 2, 30_000));
        // Row 1's sponsors sit in a nested list inside that row. The nested list is laid out on
        // its own before its holders are looked up.
        RecyclerView silver = laidOut(laidOut(main.findViewById(R.id.listMapSponsors2)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.item_sponsor_category2_sponsors));
        silver.findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailSponsorActivity sponsor = Robolectric.buildActivity(DetailSponsorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The condition is never true, so this is a fixed 300 ms pause before the star is tapped.
        StandIn.waitFor(() -> false, 300);

        // The sponsor screen reuses the item_favorite_speaker menu id for its star.
        sponsor.onOptionsItemSelected(new RoboMenuItem(R.id.item_favorite_speaker));
        assertTrue(StandIn.waitFor(() -> favourite("2")));
        assertEquals(1, backend.store().select("favorites", row -> Store.integer(row, "user") == 1
                && Store.text(row, "type").equals("sponsor") && Store.integer(row, "content") == 2).size());

        // A second tap on the same item toggles the favourite off.
        sponsor.onOptionsItemSelected(new RoboMenuItem(R.id.item_favorite_speaker));
        assertTrue(StandIn.waitFor(() -> !favourite("2")));
        // No sponsor favourite is left for any user.
        assertEquals(0, backend.store().select("favorites", row -> Store.text(row, "type").equals("sponsor")).size());
    }

    @Test
    public void myFavouritesShowATabPerListedSectionAndTheFavouriteAttendees() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        select(main, R.id.nav_favorites);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recyclerAttendeeFavorite) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerAttendeeFavorite)).getAdapter().getItemCount() == 2));
        ViewPager tabs = main.findViewById(R.id.viewpagerFavorite);
        // The pager holds five tabs, and the first is titled Explore.
        assertEquals(5, tabs.getAdapter().getCount());
        assertEquals("Explore", tabs.getAdapter().getPageTitle(0));
        RecyclerView attendees = laidOut(main.findViewById(R.id.recyclerAttendeeFavorite));
        String names = "";
        for (int i = 0; i < 2; i++) {
            names += ((TextView) attendees.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemNameContactAttendee)).getText() + ";";
        }
        // The names are joined so their order does not matter, and the joined string is shown if
        // the check fails.
        assertTrue(names, names.contains("Ben") && names.contains("Carla"));
    }

    private static boolean favourite(String sponsor) {
        // Splitting on commas matches whole ids only, so "2" cannot match "12".
        return Arrays.asList(PreferencesFavs.getFavsponsors(RuntimeEnvironment.getApplication()).split(",")).contains(sponsor);
    }

    private static void select(MapNorralixActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }
}
