/*
 * Opens the products section, filters it through FilterProductsActivity down to the one technology
 * product, opens that product's detail and taps its star. The favourite is checked in two places:
 * the comma-separated product ids from PreferencesFavs, and the backend's favorites table, where
 * exactly one row must link user 1 to product 1. As in the exhibitor tests, started activities are
 * read from Robolectric shadows and built by hand, and the list is laid out before holders are
 * looked up.
 */
package com.norralix.eventsbox.exhibitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProduct;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The marketplace's products, filtered by product category, one opened and marked as favourite. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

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
    public void productsAreFilteredByCategoryOpenedAndMarkedAsFavourite() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_products));
        // The products use the listMapExhibitors list id; two products are expected before
        // filtering.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.listMapExhibitors) != null
                && ((RecyclerView) main.findViewById(R.id.listMapExhibitors)).getAdapter().getItemCount() == 2, 30_000));
        RecyclerView list = main.findViewById(R.id.listMapExhibitors);

        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterProductsActivity filter = Robolectric.buildActivity(FilterProductsActivity.class, request.intent).setup().get();
        ArrayList<CatExhibitor> sectors = (ArrayList<CatExhibitor>) request.intent.getSerializableExtra("cats");
        // Same rule as in the exhibitor filter: position 0 if the first sector has id 1, otherwise
        // position 1.
        int technology = sectors.get(0).getId() == 1 ? 0 : 1;
        laidOut(filter.findViewById(R.id.exhibitor_cat_recycler_view)).findViewHolderForAdapterPosition(technology)
                .itemView.findViewById(R.id.item_recycler_exhibitor_cat_filter_checkbox).performClick();
        TextView show = filter.findViewById(R.id.agenda_filter_show);
        // The show label ends with "(1)" once the technology sector is ticked.
        assertTrue(StandIn.waitFor(() -> show.getText().toString().endsWith("(1)")));
        show.performClick();
        // Hands the filter's result intent to the main activity as if it had finished with
        // RESULT_OK.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // The count is read at once, with no polling, after the result is delivered.
        assertEquals(1, list.getAdapter().getItemCount());
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailExhibitorProductActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries both the product and its exhibitor, serialized.
        assertEquals("Event app kit", ((ExhibitorProduct) next.getSerializableExtra("product")).getName());
        assertEquals("Acme Labs", ((Exhibitor) next.getSerializableExtra("exhibitor")).getName());

        DetailExhibitorProductActivity product = Robolectric.buildActivity(DetailExhibitorProductActivity.class, next).setup().get();
        // The condition is never true, so this is a fixed 300 ms pause before the star is tapped.
        StandIn.waitFor(() -> false, 300);
        // The product screen reuses the item_favorite_exhibitor menu id for its star.
        product.onOptionsItemSelected(new RoboMenuItem(R.id.item_favorite_exhibitor));
        // The stored value is split on commas, so an id such as "11" cannot match "1" as a
        // substring.
        assertTrue(StandIn.waitFor(() -> Arrays.asList(PreferencesFavs.getFavProducts(RuntimeEnvironment.getApplication()).split(",")).contains("1")));
        // Exactly one row, so a single tap stores exactly one favourite row.
        assertEquals(1, backend.store().select("favorites", row -> Store.integer(row, "user") == 1
                && Store.text(row, "type").equals("product") && Store.integer(row, "content") == 1).size());
    }

    /**
     * Measures with zero specs and lays out a 1000 by 4000 box, so holders exist for
     * findViewHolderForAdapterPosition.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }
}
