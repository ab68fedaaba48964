/*
 * Drives the news module through the real activities against a backend that each test starts
 * fresh. The navigation menu opens the news list, and a tap on a row starts the detail activity,
 * whose title, pager and web body are then checked. The helpers lay the list out before looking up
 * rows, because a RecyclerView that has not been measured and laid out has no view holders to
 * find. The default locale is saved per instance and restored after each test, since one test
 * switches it to Spanish.
 */
package com.norralix.eventsbox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;

/** The event's news, from the main screen's menu to a news item's detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private EventBackend backend;
    /**
     * Captured when the test instance is built, before any test changes it, so that tearDown can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // The locale is restored before the backend is stopped, so it is already back even if
        // stopping throws.
        Locale.setDefault(locale);
        StandIn.stop(backend);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring with 0,0 (unspecified) and laying out into a 1000x2000 box binds visible rows
        // to holders. A position that has no holder gives null here and fails on itemView.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The news list, shown from the menu once both news items are in. */
    private static RecyclerView news(MapNorralixActivity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_news, 0);
        // Waits both for the fragment's list to exist and for its adapter to hold exactly two
        // items, so callers get the loaded list rather than an empty one.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_view_news) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view_news)).getAdapter().getItemCount() == 2));
        return main.findViewById(R.id.recycler_view_news);
    }

    /**
     * Lays the list out again for each position and compares the whole title text. It returns -1
     * when no row matches, which the callers' ">= 0" checks turn into a failure.
     */
    private static int rowOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.news_title)).getText().toString().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aNewsItemIsListedAndReadInFull() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView list = news(main);
        assertTrue(rowOf(list, "Workshop seats almost gone") >= 0);
        // Tapping the row only records a started intent on the shadow activity. The test reads
        // that intent and follows it itself to reach the detail screen.
        row(list, rowOf(list, "Registration is open")).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), next.getComponent().getClassName());

        DetailNewsActivity detail = StandIn.follow(next, DetailNewsActivity.class);
        assertEquals("Registration is open", ((TextView) detail.findViewById(R.id.detail_title_news)).getText().toString());
        // The detail's pager adapter must hold exactly one page for this item.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager_news)).getAdapter().getCount());
        WebView body = detail.findViewById(R.id.detail_body_news);
        // The body is loaded with loadDataWithBaseURL, so the check reads the data the shadow
        // recorded and only needs the sentence to be contained in it.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Pick up your badge from 8:00."));
    }

    @Test
    public void aNewsItemIsShownInTheDevicesLanguageWhereItHasIt() throws Exception {
        // Set before entering the event so that the list is built in Spanish; tearDown restores
        // the saved locale.
        Locale.setDefault(new Locale("es"));
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView list = news(main);
        assertTrue(rowOf(list, "Abren las acreditaciones") >= 0);
        // The other item has no translations and keeps its own text.
        assertTrue(rowOf(list, "Workshop seats almost gone") >= 0);
    }
}
