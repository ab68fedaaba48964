/*
 * Drives the mood meter screen of event 9393 through touch events: a vote tapped on a chart, the
 * results view, the toolbar's results switch and a closed dataset. charts waits until the chart
 * list exists, holds its two dataset rows and has been given a width by the window. chart lays
 * that list out at this width and returns one row's chart area, whose child count shows how many
 * views it holds. tap sends a down and an up event at the same point. Votes are read back from the
 * backend's chart_points rows for user 1.
 */
package com.norralix.eventsbox.emotionometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The mood meter (a custom menu entry of type 5): a vote on a chart, then everyone's results. */
@RunWith(RobolectricTestRunner.class)
public class EmotionometerJobsTest {

    /**
     * The id of the drawer item that each test opens.
     */
    private static final int MOOD_METER_MENU = 155;

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private static RecyclerView charts(MapNorralixActivity main) throws InterruptedException {
        // A width above zero shows the window has laid the list out. chart reuses that width, so
        // it must not be called before this wait.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_emotion) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_emotion)).getAdapter().getItemCount() == 2
                && main.findViewById(R.id.recycler_emotion).getWidth() > 0));
        return main.findViewById(R.id.recycler_emotion);
    }

    /** The dataset row's chart area (picture and dots), the list laid out at the width the screen gave it. */
    private static ViewGroup chart(RecyclerView list, int position) {
        // The list is measured at exactly its current width with an UNSPECIFIED height and laid
        // out 2000 pixels tall, so both rows get view holders at the width the touch points are
        // scaled by.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, list.getWidth(), 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_emocionometro);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are local to the view, since the events go straight to its
        // dispatchTouchEvent. The up follows the down by 50 ms with no move in between, so the
        // pair reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aVoteIsPlacedOnTheChartAndTheResultsShowEveryonesPoints() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(MOOD_METER_MENU, 0);
        RecyclerView charts = charts(main);
        ViewGroup morning = chart(charts, 0);
        // The row readies the picture for a vote once it is laid out.
        StandIn.waitFor(() -> false, 200);
        int width = morning.getWidth();
        // Before any vote the chart area holds only the picture.
        assertEquals(1, morning.getChildCount());

        // A tap in the middle of the picture, confirmed: the point in the picture's own units (600 wide).
        tap(morning.findViewById(R.id.emotion_image), width / 2f, width / 4f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> backend.store().first("chart_points", p -> Store.integer(p, "user") == 1) != null));
        JsonObject point = backend.store().first("chart_points", p -> Store.integer(p, "user") == 1);
        assertEquals(1, Store.integer(point, "dataset"));
        assertEquals(300, Store.integer(point, "x"), 1);
        assertEquals(150, Store.integer(point, "y"), 1);
        // The chart comes back with her point drawn on it.
        assertTrue(StandIn.waitFor(() -> chart(charts, 0).getChildCount() == 2));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The results item must be visible after a vote so it can be chosen.
        assertTrue(toolbar.getMenu().findItem(R.id.showResults).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.showResults, 0);
        // The results view is recognised by the argument results being 1 on the fragment shown in
        // content_map.
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.content_map).getArguments().getInt("results") == 1));
        // Morning: the picture, the three attendees' points and her own marked again.
        RecyclerView results = charts(main);
        assertTrue(StandIn.waitFor(() -> chart(results, 0).getChildCount() == 5));
    }

    @Test
    public void theResultsSwitchStaysWhenTheMenuIsPreparedAgain() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(MOOD_METER_MENU, 0);
        charts(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // settled is polled once so that the first menu preparation is over before the menu is
        // prepared again.
        StandIn.waitFor(StandIn::settled);

        // invalidateOptionsMenu has the menu prepared again, and the results item must still be
        // shown afterwards.
        main.invalidateOptionsMenu();
        assertTrue(StandIn.waitFor(StandIn::settled));
        assertTrue(toolbar.getMenu().findItem(R.id.showResults).isVisible());
    }

    @Test
    public void aClosedDatasetTakesNoVote() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(MOOD_METER_MENU, 0);
        ViewGroup afternoon = chart(charts(main), 1);
        StandIn.waitFor(() -> false, 200);
        // The latest dialog before the tap is kept, so the wait below can tell a new dialog from
        // an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(afternoon.findViewById(R.id.emotion_image), 10, 10);
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before));
        assertEquals("Votación cerrada", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The one-second pause gives any vote request time to arrive, so the null check shows that
        // none was stored for the closed dataset.
        StandIn.waitFor(() -> false, 1_000);
        assertNull(backend.store().first("chart_points", p -> Store.integer(p, "user") == 1));
    }
}
