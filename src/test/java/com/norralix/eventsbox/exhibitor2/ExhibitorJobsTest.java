/*
 * Drives the exhibitor list of the main activity through several user flows. It checks the
 * server's order, text search, sector filtering and stand sorting, and opening a detail screen. It
 * also covers a favourite tapped while paging, a menu entry preset to a sector, lead consent
 * before contacting a member, and a meeting request. Each flow enters the event, opens a drawer
 * section through section(), and forces layout with laidOut() so view holders exist before they
 * are clicked. Started activities are taken from Robolectric shadows and built by hand, and filter
 * results come back through receiveResult.
 */
package com.norralix.eventsbox.exhibitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.exhibitor.FilterExhibitor2Activity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Exhibitors, lead consent and meetings with an exhibitor's member. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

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
    public void exhibitorsAreListedInTheServersOrder() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        // The 3 is the exact item count section() waits for before it returns the list.
        RecyclerView list = section(main, R.id.nav_exhibition_list, R.id.listMapExhibitors, 3);
        assertEquals("Acme Labs", name(list, 0));
        assertEquals("MedTech", name(list, 1));
        assertEquals("Example Cloud", name(list, 2));
    }

    @Test
    public void exhibitorsAreSearchedFilteredBySectorSortedByStandAndOpened() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView list = section(main, R.id.nav_exhibition_list, R.id.listMapExhibitors, 3);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item only exists once the menu is inflated, so the menu is invalidated and
        // polled until the item appears.
        main.invalidateOptionsMenu();
        assertTrue(StandIn.waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null));
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // With submit false the list still filters at once, because the count is checked with no
        // wait: "medt" keeps only MedTech.
        search.setQuery("medt", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("MedTech", name(list, 0));
        // Clearing the query brings back all three before the filter is applied.
        search.setQuery("", false);

        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        // The filter action starts the filter activity for a result. Its intent is taken from the
        // shadow and the activity is built from it by hand.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterExhibitor2Activity filter = Robolectric.buildActivity(FilterExhibitor2Activity.class, request.intent).setup().get();
        ArrayList<CatExhibitor> sectors = (ArrayList<CatExhibitor>) request.intent.getSerializableExtra("cats");
        // The sectors' order in the extra is not fixed. If the first has id 1 the technology
        // sector is at position 0, otherwise position 1 is used.
        int technology = sectors.get(0).getId() == 1 ? 0 : 1;
        laidOut(filter.findViewById(R.id.exhibitor_cat_recycler_view)).findViewHolderForAdapterPosition(technology)
                .itemView.findViewById(R.id.item_recycler_exhibitor_cat_filter_checkbox).performClick();
        // Position 1 in the sort list is the stand sort; clicking it selects that order.
        laidOut(filter.findViewById(R.id.exhibitor_sort_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView show = filter.findViewById(R.id.agenda_filter_show);
        // The show button's label ends with the match count in brackets; two exhibitors are in the
        // technology sector.
        assertTrue(StandIn.waitFor(() -> show.getText().toString().endsWith("(2)")));
        show.performClick();
        // Hands the filter activity's result intent to the main activity as if it had finished
        // with RESULT_OK.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // The list is laid out again so holders exist for the filtered rows.
        laidOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Acme Labs", name(list, 0));
        assertEquals("Example Cloud", name(list, 1));
        // The results label must start with the filtered count, 2.
        assertTrue(((TextView) main.findViewById(R.id.filter_results)).getText().toString().startsWith("2 "));

        // After the stand sort, position 1 is Example Cloud.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DetailExhibitor2Activity.class.getName(), next.getComponent().getClassName());
        DetailExhibitor2Activity detail = Robolectric.buildActivity(DetailExhibitor2Activity.class, next).setup().get();
        // Opening the detail writes an exhibitor_visited row with stand "3" to the logs table. The
        // write is asynchronous, so the store is polled.
        assertTrue(StandIn.waitFor(() -> backend.store().first("logs", row ->
                Store.text(row, "action").equals("exhibitor_visited") && Store.text(row, "stand").equals("3")) != null));
        assertEquals("Example Cloud", ((TextView) detail.findViewById(R.id.item_exhibitor_name)).getText().toString());
    }

    @Test
    public void aFavouriteGoesToTheExhibitorTappedThoughThePageChangesBeforeTheReply() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView list = section(main, R.id.nav_exhibition_list, R.id.listMapExhibitors, 3);
        // The call waits until the first holder exists, so the click below has a view to hit.
        name(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        DetailExhibitor2Activity detail = Robolectric.buildActivity(DetailExhibitor2Activity.class, next).setup().get();
        // Read before the star is tapped, so it can later be compared with what the backend
        // stored.
        int tapped = MapNorralixActivity.exhibitorArrayList.get(0).getId();

        // The star is tapped, and the user swipes on before the server answers.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.item_favorite_exhibitor));
        ((ViewPager) detail.findViewById(R.id.viewPagerDetailExhibitor)).setCurrentItem(1);

        // The same static list the detail screen's pages read from.
        ArrayList<Exhibitor> shown = MapNorralixActivity.exhibitorArrayList;
        // Waits until either exhibitor is marked, so the wait does not depend on which one got the
        // flag.
        assertTrue(StandIn.waitFor(() -> shown.get(0).getFavorite(detail) + shown.get(1).getFavorite(detail) > 0));
        // The stored favourite must be the tapped exhibitor, even though page 1 was showing when
        // the reply came.
        assertEquals(tapped, Store.integer(backend.store().first("favorites", row -> Store.text(row, "type").equals("exhibitor")), "content"));
        assertEquals(1, shown.get(0).getFavorite(detail));
        assertEquals(0, shown.get(1).getFavorite(detail));
    }

    @Test
    public void aMenuEntryPresetToASectorListsOnlyThatSectorsExhibitors() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(160));
        // The spinner turns GONE once loading ends; the wait allows up to 30 seconds.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.spin_kit_exhibitors) != null
                && main.findViewById(R.id.spin_kit_exhibitors).getVisibility() == View.GONE, 30_000));
        RecyclerView list = laidOut(main.findViewById(R.id.listMapExhibitors));
        assertEquals(2, list.getAdapter().getItemCount());
        // MedTech is in neither row, so the preset sector leaves it out.
        assertTrue(!name(list, 0).equals("MedTech") && !name(list, 1).equals("MedTech"));
    }

    @Test
    public void contactingAMemberOfAnExhibitorWithAPrivacyPolicyAsksForConsentFirst() throws Exception {
        proStands();
        // Chat is switched on for exhibitor 2 in the store before the user enters.
        backend.store().first("exhibitors", Store.eq("id", 2)).addProperty("chat_activated", 1);
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        ProfileExhibitor2Fragment profile = openExhibitor(main, "MedTech");
        RecyclerView members = laidOut(profile.getView().findViewById(R.id.item_exhibitor_recycler_members));

        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();
        // Confirming without the checkbox ticked leaves the dialog open.
        assertTrue(consent.isShowing());
        ((CheckBox) consent.findViewById(R.id.exhibitor_lead_checkbox)).setChecked(true);
        consent.findViewById(R.id.exhibitor_lead_confirm).performClick();

        Intent next = shadowOf(profile.getActivity()).getNextStartedActivity();
        assertEquals(DetailAttendeeActivity.class.getName(), next.getComponent().getClassName());
        // The attendee passed first is id 3, the member who was tapped.
        assertEquals(3, ((ArrayList<Attendee>) next.getSerializableExtra("listaAttendees")).get(0).getId());
        // The consent is stored as an exhibitor_leads row linking user 2 to exhibitor 2, written
        // asynchronously.
        assertTrue(StandIn.waitFor(() -> backend.store().first("exhibitor_leads", row ->
                Store.integer(row, "user") == 2 && Store.integer(row, "exhibitor") == 2) != null));
    }

    @Test
    public void aMeetingIsRequestedWithAnExhibitorsMemberThroughTheMeetingSessions() throws Exception {
        proStands();
        backend.store().delete("meetings", Store.eq("id", 1));
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        ProfileExhibitor2Fragment profile = openExhibitor(main, "Acme Labs");
        RecyclerView members = profile.getView().findViewById(R.id.item_exhibitor_recycler_members);
        // The view type of row 0 is polled until it reads 2. Only then is the list laid out and
        // the meeting button in that row clicked.
        assertTrue(StandIn.waitFor(() -> members.getAdapter().getItemViewType(0) == 2));
        laidOut(members).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.exhibitor_member_request_meeting).performClick();

        ShadowActivity.IntentForResult request = shadowOf(profile.getActivity()).getNextStartedActivityForResult();
        assertEquals(ExhibitorSessionActivity.class.getName(), request.intent.getComponent().getClassName());
        // The host extra carries the member's id, 2.
        assertEquals(2, request.intent.getIntExtra("host", 0));
        ExhibitorSessionActivity sessions = Robolectric.buildActivity(ExhibitorSessionActivity.class, request.intent).setup().get();
        RecyclerView list = sessions.findViewById(R.id.recycler_speedmeetings_sessions);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2));
        // The first of the two listed sessions is clicked.
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent form = shadowOf(sessions).getNextStartedActivityForResult().intent;
        assertEquals(SendSPRequestActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("user", 0));
        assertEquals(1, form.getIntExtra("type_exhiibtor", 0));
        // The session reaches the form as a serialized SPSession with id 1.
        assertEquals(1, ((SPSession) form.getSerializableExtra("session")).getId());
    }

    /** Pro stands (meetings, documents and chat on the stands) and members whose registration is validated. */
    private void proStands() {
        // Sets product_stands_pro on event 9393.
        backend.store().first("events", Store.eq("id", 9393)).addProperty("product_stands_pro", 1);
        // Every attendee row whose status is 3 gets register_validated set to 1.
        for (JsonObject attendee : backend.store().select("attendees", row -> Store.integer(row, "status") == 3)) {
            attendee.addProperty("register_validated", 1);
        }
    }

    /**
     * Selects the drawer section, clicks each of the first three rows whose name matches, then
     * builds the detail activity from the captured intent. After that it searches the pager's
     * fragments for the page showing that name, and throws AssertionError if none matches.
     */
    private ProfileExhibitor2Fragment openExhibitor(MapNorralixActivity main, String name) throws Exception {
        RecyclerView list = section(main, R.id.nav_exhibition_list, R.id.listMapExhibitors, 3);
        for (int i = 0; i < 3; i++) {
            if (name(list, i).equals(name)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        DetailExhibitor2Activity detail = Robolectric.buildActivity(DetailExhibitor2Activity.class, next).setup().get();
        // The condition is never true, so this call simply waits the full second for the pages to
        // build. Its result is ignored.
        StandIn.waitFor(() -> false, 1_000);
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped. Any page whose name view matches is assumed to
            // be a ProfileExhibitor2Fragment.
            if (page.getView() != null && ((TextView) page.getView().findViewById(R.id.item_exhibitor_name)).getText().toString().equals(name)) {
                return (ProfileExhibitor2Fragment) page;
            }
        }
        throw new AssertionError("no profile of " + name);
    }

    /**
     * Waits up to 30 seconds until the list exists, holds exactly count items and
     * StandIn.settled() is true, then returns it laid out.
     */
    private static RecyclerView section(MapNorralixActivity main, int item, int listId, int count) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        assertTrue(StandIn.waitFor(() -> main.findViewById(listId) != null
                && ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount() == count
                && StandIn.settled(), 30_000));
        return laidOut(main.findViewById(listId));
    }

    /**
     * A zero measure spec is UNSPECIFIED with size 0. The layout gives a 1000 by 4000 box, so the
     * RecyclerView binds holders and findViewHolderForAdapterPosition can return them.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        assertNotNull(list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * Lays the list out again on each poll, because rows may bind after the adapter changes.
     */
    private static String name(RecyclerView list, int position) throws InterruptedException {
        assertTrue(StandIn.waitFor(() -> laidOut(list).findViewHolderForAdapterPosition(position) != null));
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_exhibitor_name)).getText().toString();
    }
}
