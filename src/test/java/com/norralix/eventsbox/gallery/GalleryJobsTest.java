/*
 * Follows a tap from the gallery section to its first gallery and first photo, then likes and
 * unlikes that photo. It checks both the like-count label and the photo_likes rows in the backend
 * store. Another test destroys the photo screen before its like is answered and expects the like
 * stored and StandIn.settled() reached. A third inserts a gallery with no photos and checks that
 * only its row shows the empty image. firstPhotoTapped() holds the shared navigation and returns
 * the intent the photo tap starts.
 */
package com.norralix.eventsbox.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.EventBackend;
import standin.backend.Store;

/** From the main screen's gallery to a photo, liked and unliked. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /**
     * Lays the list out in a 1000 by 2000 box on each call, so the holder at position exists
     * before its view is returned.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * True once a photo_likes row links user 1 to the given photo.
     */
    private boolean anaLikes(int photo) {
        return backend.store().first("photo_likes", like -> Store.integer(like, "user") == 1
                && Store.integer(like, "photo") == photo) != null;
    }

    /** What tapping the first photo of the first gallery starts. */
    private Intent firstPhotoTapped() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_galleries) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_galleries)).getAdapter().getItemCount() == 2));
        RecyclerView galleries = main.findViewById(R.id.recycler_galleries);
        assertEquals("Opening day", ((TextView) row(galleries, 0).findViewById(R.id.gallery_title)).getText().toString());
        row(galleries, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The first gallery is passed on as idGallery 1.
        assertEquals(1, next.getIntExtra("idGallery", 0));

        GalleryActivity gallery = StandIn.follow(next, GalleryActivity.class);
        RecyclerView photos = gallery.findViewById(R.id.recycler_gallery_photos);
        // Read with no wait, right after the gallery activity is returned.
        assertEquals(2, photos.getAdapter().getItemCount());
        row(photos, 0).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void aPhotoOfAGalleryIsLikedAndUnliked() throws Exception {
        DetailPhotoActivity detail = StandIn.follow(firstPhotoTapped(), DetailPhotoActivity.class);
        // The wait's result is not asserted; the lookups that follow fail if the view is still
        // missing.
        StandIn.waitFor(() -> detail.findViewById(R.id.detailphotoLikeText) != null);
        TextView likes = detail.findViewById(R.id.detailphotoLikeText);
        assertEquals("Doors open.", ((TextView) detail.findViewById(R.id.detailPhotoDesc)).getText().toString());
        // Two likes at first. The first tap raises the count to 3, and the second tap brings it
        // back to 2.
        assertEquals("2 likes", likes.getText().toString());

        detail.findViewById(R.id.detailphotoLike).performClick();
        assertTrue(StandIn.waitFor(() -> "3 likes".equals(likes.getText().toString())));
        assertTrue(anaLikes(1));

        detail.findViewById(R.id.detailphotoLike).performClick();
        assertTrue(StandIn.waitFor(() -> "2 likes".equals(likes.getText().toString())));
        assertTrue(!anaLikes(1));
    }

    @Test
    public void aLikeAnsweredAfterThePhotoWasClosedLeavesTheAppRunning() throws Exception {
        // Built through Robolectric so the controller can drive the lifecycle below.
        ActivityController<DetailPhotoActivity> detail = Robolectric.buildActivity(DetailPhotoActivity.class, firstPhotoTapped()).setup();
        detail.get().findViewById(R.id.detailphotoLike).performClick();
        // The activity is destroyed right after the tap, so the like may be answered with no live
        // screen.
        detail.pause().stop().destroy();
        // The backend still records the like sent before the screen closed.
        assertTrue(StandIn.waitFor(() -> anaLikes(1)));
        assertTrue(StandIn.waitFor(StandIn::settled));
    }

    @Test
    public void aGalleryWithoutPhotosShowsTheEmptyImage() throws Exception {
        // A gallery with empty image and thumb values and no photos inserted for it.
        JsonObject empty = new JsonObject();
        empty.addProperty("event", 9393);
        empty.addProperty("name", "Closing party");
        empty.addProperty("image", "");
        empty.addProperty("thumb", "");
        empty.addProperty("date", "2030-10-16 20:00:00");
        empty.addProperty("upload_admin", 1);
        // Inserted before the event is entered, so the first load of the section includes it.
        backend.store().insert("galleries", empty);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recycler_galleries) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_galleries)).getAdapter().getItemCount() == 3));
        RecyclerView galleries = main.findViewById(R.id.recycler_galleries);
        // Every row is checked because the new gallery's position is not assumed.
        for (int i = 0; i < 3; i++) {
            View row = row(galleries, i);
            boolean emptyGallery = "Closing party".equals(((TextView) row.findViewById(R.id.gallery_title)).getText().toString());
            // Only the Closing party row shows gallery_empty; the other two must hide it.
            assertEquals(emptyGallery ? View.VISIBLE : View.GONE,
                    ((ImageView) row.findViewById(R.id.gallery_empty)).getVisibility());
        }
    }
}
