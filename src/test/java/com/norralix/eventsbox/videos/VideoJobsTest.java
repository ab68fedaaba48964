/*
 * Tests for the videos section: opening it from the drawer, narrowing it by a tag through
 * VideosFilterActivity, searching from the toolbar and opening a video's detail. openVideos waits
 * for all three videos and for the filter action in the toolbar. filterBy runs the filter screen
 * for a result, clicks a tag by its shown name and hands the result back with receiveResult. names
 * lays the list out and reads every row, so it reports what the adapter holds after each filter or
 * query. The second test first adds a tag with id 12 and gives it to "Venue tour".
 */
package com.norralix.eventsbox.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The event's videos from the main screen's menu, filtered by a tag and searched by name. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call to row lays the list out again before reading, so the names reflect the adapter's
     * current contents.
     */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** The videos from the main screen's menu, once all three are listed and the toolbar offers the filter. */
    private static MapNorralixActivity openVideos() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_videos, 0);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_view_videos) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_view_videos)).getAdapter().getItemCount() == 3));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar menu is filled after the list, so the filter action is waited for
        // separately.
        assertTrue(StandIn.waitFor(() -> toolbar.getMenu().findItem(R.id.action_filter) != null));
        return main;
    }

    /** The filter screen, once it lists the event's tags: the tag, then show; its result goes back to the videos. */
    private static void filterBy(MapNorralixActivity main, int tagCount, String tag) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        // The filter screen is started for a result; asked keeps its intent, which receiveResult
        // later needs to match the request.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideosFilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        VideosFilterActivity filter = StandIn.follow(asked.intent, VideosFilterActivity.class);
        RecyclerView tags = filter.findViewById(R.id.videos_cat_recycler_view);
        assertTrue(StandIn.waitFor(() -> tags.getAdapter().getItemCount() == tagCount));
        // The tag row is chosen by its shown name; a tag that is not listed gives index -1, so no
        // holder is found and the click throws.
        row(tags, names(tags, R.id.item_recycler_video_filter_name).indexOf(tag)).performClick();
        filter.findViewById(R.id.agenda_filter_show).performClick();
        assertTrue(filter.isFinishing());
        // Without this hand-back, main would never see the chosen tag, because Robolectric does
        // not deliver results on its own.
        shadowOf(main).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
    }

    @Test
    public void videosAreFilteredByATagSearchedAndOpened() throws Exception {
        MapNorralixActivity main = openVideos();
        RecyclerView videos = main.findViewById(R.id.recycler_view_videos);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Two tags are listed before the test adds any.
        filterBy(main, 2, "Interviews");
        assertEquals(List.of("Interview with Carla Rossi"), names(videos, R.id.item_recycler_video_name));

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // setQuery with false changes the text without submitting it, so the list must react to
        // typing alone. After the tag filter left only the interview, "tour" lists "Venue tour",
        // so the search reaches videos outside that tag.
        search.setQuery("tour", false);
        assertEquals(List.of("Venue tour"), names(videos, R.id.item_recycler_video_name));

        row(videos, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailVideoActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked video travels as the serializable "video" extra.
        assertEquals("Venue tour", ((Video) detail.getSerializableExtra("video")).getName());
    }

    @Test
    public void aTagIsNotTakenForAnotherWhoseIdContainsIt() throws Exception {
        JsonObject panels = new JsonObject();
        panels.addProperty("id", 12);
        panels.addProperty("event", 9393);
        panels.addProperty("name", "Panels");
        // The new tag is stored before the screen opens, so the app loads it with the others, and
        // the filter screen lists three tags.
        backend.store().insert("video_tags", panels);
        JsonArray twelve = new JsonArray();
        twelve.add(12);
        // JsonObject.add replaces the video's existing categories, so "Venue tour" now carries
        // only tag 12.
        backend.store().first("videos", v -> Store.text(v, "name").equals("Venue tour")).add("categories", twelve);
        MapNorralixActivity main = openVideos();

        // Filtering by Interviews must still list only the interview, although "Venue tour" now
        // carries tag 12.
        filterBy(main, 3, "Interviews");
        assertEquals(List.of("Interview with Carla Rossi"), names(main.findViewById(R.id.recycler_view_videos), R.id.item_recycler_video_name));
    }
}
