/*
 * Drives the abstracts section of the main screen under Robolectric. setUp starts a backend,
 * enters event 9393 with token tok-ana-1, selects the abstracts drawer entry and waits until its
 * loading spinner is gone. The tests read the list's row names through names(), and use filter()
 * to run the filter screen and hand its result back to the main activity. They then open a row's
 * detail screen. list() and the filter lists go through laidOut first, because rows have view
 * holders only after a layout pass.
 */
package com.norralix.eventsbox.abstracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.EventBackend;

/** The validated abstracts, filtered by category or sorted, and one opened. */
@RunWith(RobolectricTestRunner.class)
public class AbstractJobsTest {

    /**
     * Started before each test and handed to StandIn.stop afterwards.
     */
    private EventBackend backend;
    private MapNorralixActivity main;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_abstracts));
        // The list is read only once spin_kit_exhibitors exists and is GONE, with a limit of
        // 30_000; before that, names() could see an empty list.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.spin_kit_exhibitors) != null
                && main.findViewById(R.id.spin_kit_exhibitors).getVisibility() == View.GONE, 30_000));
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    @Test
    public void theValidatedAbstractsAreFilteredByCategoryAndOneIsOpened() throws Exception {
        // With no filter, there are two abstracts in this order; names() ends each name with a
        // semicolon.
        assertEquals("Offline-first event apps;Remote triage with mobile apps;", names());

        // Taps category row 0, expects the show button to end in (1), then picks sort row 0.
        filter(0, 1, 0);
        assertEquals("Remote triage with mobile apps;", names());
        // The result text starts with the match count, here 1.
        assertTrue(((TextView) main.findViewById(R.id.filter_results)).getText().toString().startsWith("1 "));

        // After filtering, position 0 is the only abstract left; its click starts the detail
        // screen with its index 0 as indexExhibitor.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("indexExhibitor", -1));
        // Robolectric records started activities rather than launching them, so the detail
        // activity is built from the captured intent.
        DetailAbstractsActivity detail = Robolectric.buildActivity(DetailAbstractsActivity.class, next).setup().get();
        // The condition never holds, so this only waits out the 300 before the pager is read.
        StandIn.waitFor(() -> false, 300);
        ViewPager pager = detail.findViewById(R.id.viewPagerDetailExhibitor);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("Remote triage with mobile apps", ((TextView) page.getView().findViewById(R.id.item_exhibitor_name)).getText().toString());
    }

    @Test
    public void theOrderChosenInTheFilterScreenIsApplied() throws Exception {
        // -1 skips the category block; sort row 1 reverses the default order of the two abstracts.
        filter(-1, -1, 1);
        assertEquals("Remote triage with mobile apps;Offline-first event apps;", names());
    }

    /** Opens the filter screen, taps the category row and the sort option given (-1: none), and shows. */
    private void filter(int categoryRow, int categoryCount, int sortRow) throws Exception {
        // The filter action is handled by the fragment in content_map, so the menu item is passed
        // to it.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterAbstractActivity filter = Robolectric.buildActivity(FilterAbstractActivity.class, request.intent).setup().get();
        if (categoryRow >= 0) {
            RecyclerView categories = laidOut(filter.findViewById(R.id.exhibitor_cat_recycler_view));
            assertEquals("Digital health", ((TextView) categories.findViewHolderForAdapterPosition(categoryRow).itemView
                    .findViewById(R.id.item_recycler_video_filter_name)).getText().toString());
            categories.findViewHolderForAdapterPosition(categoryRow).itemView.performClick();
            TextView show = filter.findViewById(R.id.agenda_filter_show);
            // The show label ends with the match count in parentheses, e.g. (1). Waiting for it
            // ensures the count was refreshed before the sort row is tapped.
            assertTrue(StandIn.waitFor(() -> show.getText().toString().endsWith("(" + categoryCount + ")")));
        }
        // The sort row is always tapped, so sortRow must be a valid position, unlike categoryRow.
        laidOut(filter.findViewById(R.id.exhibitor_sort_recycler_view)).findViewHolderForAdapterPosition(sortRow).itemView.performClick();
        filter.findViewById(R.id.agenda_filter_show).performClick();
        // Replays the filter screen's result intent to main with RESULT_OK, as a return from it
        // would; without this, the list stays unfiltered.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    private RecyclerView list() {
        return laidOut(main.findViewById(R.id.listMapExhibitors));
    }

    /**
     * Joins every row name followed by a semicolon: two rows give "A;B;", and an empty list gives
     * "".
     */
    private String names() {
        RecyclerView list = list();
        String names = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names += ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_recycler_abstract_name)).getText() + ";";
        }
        return names;
    }

    /**
     * A measure and a 1000 by 4000 layout make the RecyclerView bind holders;
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }
}
