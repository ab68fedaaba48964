/*
 * Exercises the attendee list, search, sector filter, profile pages and private notes under
 * Robolectric, using the backend started for each test both to serve data and to check what the
 * app stored. Each test enters event 9393 as user 1 and switches screens through the navigation
 * handler via select. Screens the app starts are built from intents captured by shadowOf, and the
 * filter's result is fed back with receiveResult. Profile pages are read from the ViewPager's
 * current fragment after a short pause.
 */
package com.norralix.eventsbox.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.sqlite.EventDatabase;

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

/** Browsing the attendees (search, filter, profile) and private notes on them. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeJobsTest {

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
    public void attendeesAreSearchedFilteredBySectorAndTheirProfileOpened() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        select(main, R.id.nav_delegates);
        // The list is ready once it exists and holds five attendees.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.listMapDelegate) != null
                && ((RecyclerView) main.findViewById(R.id.listMapDelegate)).getAdapter().getItemCount() == 5));
        Fragment delegates = main.getSupportFragmentManager().findFragmentById(R.id.content_map);

        // Menu actions are driven by handing a RoboMenuItem with the item id straight to the
        // fragment's onOptionsItemSelected, so no toolbar is involved.
        delegates.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delegates_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.attendeeSearch)).setText("acme");
        ListView found = search.findViewById(R.id.listSearch);
        // Checked without waiting: typing "acme" must already leave exactly one row.
        assertEquals(1, found.getAdapter().getCount());
        // A null view and id 0 are enough to fire the list's item listener for position 0.
        found.performItemClick(null, 0, 0);
        Intent fromSearch = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailAttendeeActivity.class.getName(), fromSearch.getComponent().getClassName());
        assertEquals("Ben", name(Robolectric.buildActivity(DetailAttendeeActivity.class, fromSearch).setup().get()));

        delegates.onOptionsItemSelected(new RoboMenuItem(R.id.meu_delegates_filter));
        // The filter is started for a result; the request keeps the intent that receiveResult
        // needs later.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterAttendeeTags filter = Robolectric.buildActivity(FilterAttendeeTags.class, request.intent).setup().get();
        // Two nested lists, each laid out before its holders exist: row 0 of filterSubroles holds
        // a recycler_filter_tag list, whose position 1 must read "Health".
        RecyclerView sector = laidOut(laidOut(filter.findViewById(R.id.filterSubroles)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.recycler_filter_tag));
        assertEquals("Health", ((TextView) sector.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_recycler_video_filter_name)).getText().toString());
        // Choosing that tag and pressing show sets the filter's result intent, which is returned
        // to main as RESULT_OK against the original request intent.
        sector.findViewHolderForAdapterPosition(1).itemView.performClick();
        filter.findViewById(R.id.agenda_filter_show).performClick();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // Laid out again because the list was rebound after the filter; one attendee must remain.
        RecyclerView list = laidOut(main.findViewById(R.id.listMapDelegate));
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        // The profile intent's "delegates" int extra is expected to be 1.
        assertEquals(1, profile.getIntExtra("delegates", 0));
        assertEquals("Carla", name(Robolectric.buildActivity(DetailAttendeeActivity.class, profile).setup().get()));
    }

    @Test
    public void aPrivateNoteWrittenOnAProfileIsKeptAndListedInTheNotes() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        select(main, R.id.nav_notes);
        // The notes screen first lists two attendees.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.listMapNotes) != null
                && ((ListView) main.findViewById(R.id.listMapNotes)).getAdapter().getCount() == 2));
        ListView notes = main.findViewById(R.id.listMapNotes);
        // Row order is not assumed: the index of attendee 2 is 0 if the first item has id 2, and 1
        // otherwise.
        int ben = ((com.norralix.eventsbox.model.Attendee) notes.getAdapter().getItem(0)).getId() == 2 ? 0 : 1;
        notes.performItemClick(null, ben, 0);

        DetailAttendeeActivity detail = Robolectric.buildActivity(DetailAttendeeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Ben", name(detail));
        // The note icon opens a dialog prefilled with the stored note; the new text is saved with
        // the positive button.
        current(detail).getView().findViewById(R.id.ic_note_profile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = dialog.findViewById(R.id.custom_dialog_note_et);
        assertEquals("Talk about the pilot project", note.getText().toString());
        note.setText("Send him the offer");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the answer is kept in the local copy that the notes screen reads
        assertTrue(StandIn.waitFor(() -> new DAOFactory().createAttendeeDAO()
                .selectAttendee(EventDatabase.getInstance(main), 2, main).getNote().equals("Send him the offer")));
        // The note must also reach the backend as a notes row from user 1 about user 2.
        assertTrue(StandIn.waitFor(() -> backend.store().first("notes", row -> Store.integer(row, "user") == 1
                && Store.integer(row, "id_user") == 2 && Store.text(row, "note").equals("Send him the offer")) != null));

        // Selecting notes again replaces the screen; the wait scans every row because the order is
        // not assumed.
        select(main, R.id.nav_notes);
        assertTrue(StandIn.waitFor(() -> {
            // the list of the notes screen now shown, not the one it replaces
            Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
            // The null checks cover the moment between screens when no fragment or view is
            // attached yet.
            ListView shown = screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.listMapNotes);
            for (int i = 0; shown != null && i < shown.getAdapter().getCount(); i++) {
                if (((com.norralix.eventsbox.model.Attendee) shown.getAdapter().getItem(i)).getNote().equals("Send him the offer")) {
                    return true;
                }
            }
            return false;
        }));
    }

    private static void select(MapNorralixActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Goes through onNavigationItemSelected with the real menu item, as a drawer tap would.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** The profile page on screen. */
    private static Fragment current(DetailAttendeeActivity detail) throws Exception {
        // Fixed pause of 300 before reading the pager, so the current page's view can be created.
        StandIn.waitFor(() -> false, 300);
        ViewPager pager = detail.findViewById(R.id.viewPagerDetail);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static String name(DetailAttendeeActivity detail) throws Exception {
        // Only the first word of the name_profile text is returned; an empty text gives an empty
        // string.
        return ((TextView) current(detail).getView().findViewById(R.id.name_profile)).getText().toString().split(" ")[0];
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Lays out in a 1000 by 4000 box so holders are bound, and returns the list so calls can
        // be chained.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }
}
