/*
 * Sends meeting requests from a profile in event 9393 and checks how they are answered.
 * `askCarlaForAMeeting` enters as user 1, opens user 3's profile from the attendees section and
 * presses its meeting button. From there a test either picks a date and time in
 * `SendMeetingActivity` or picks a slot in `SendMeetingSlotsActivity`. Each test checks the
 * `slot_meetings` row the backend stored. `carlaAccepts` then re-enters the event as each user in
 * turn and watches the section's meetings list until the accept button shows the expected state.
 */
package com.norralix.eventsbox.meetings;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.meetingSlots.SendMeetingSlotsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import standin.backend.EventBackend;
import standin.backend.Store;

/**
 * A meeting request from an attendee's profile, at a chosen date and time or in a free slot, then
 * answered from the meetings list of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingRequestJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the store edits a test makes apply only to the backend
        // returned here.
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** Ana opens carla's profile from the attendees list and taps its meeting button. */
    private void askCarlaForAMeeting() throws Exception {
        // The token, user id and event id must agree with each other in the backend's store.
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_delegates);
        row(() -> main.findViewById(R.id.listMapDelegate), "Carla Rossi").performClick();
        DetailAttendeeActivity profile = start(DetailAttendeeActivity.class);
        // The profile holds several fragment pages. Only the page whose `idAttendee` argument is 3
        // and that has a view gets its button pressed. If no page matches, nothing is clicked and
        // the caller's `start` fails.
        for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("idAttendee") == 3 && page.getView() != null) {
                page.getView().findViewById(R.id.reunion_btn_profile).performClick();
                return;
            }
        }
    }

    /** The meetings list of the section, as the user sees it after entering the event from the launcher. */
    private static Supplier<View> meetings(String token, int user, int section, int list) throws Exception {
        // What the screens before asked to start is behind the user now.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        MapNorralixActivity main = StandIn.enterEvent(token, user, 9393);
        Screens.section(main, section);
        // A supplier is returned so that the list is looked up again on every check. `waitFor` can
        // keep retrying until the section has built the view.
        return () -> main.findViewById(list);
    }

    /** Whether the list comes to show a meeting with the attendee whose accept button reads the text. */
    private static boolean shows(Supplier<View> list, String name, int text) throws InterruptedException {
        String label = RuntimeEnvironment.getApplication().getString(text);
        return StandIn.waitFor(() -> {
            RecyclerView rows = (RecyclerView) list.get();
            // A measure and layout pass is needed so the `RecyclerView` has child rows to inspect;
            // all rows must fit in 4000 px.
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                // The accept button's label is how a row shows the meeting's state. A row counts
                // only when it shows both the name and that label.
                if (Screens.holds(row, name) && Screens.holds(row.findViewById(R.id.meeting_accept), label)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Ana's request waits in her list and in carla's, who accepts it there; both lists then show it accepted. */
    private void carlaAccepts(int section, int list) throws Exception {
        // The order matters. The requester first sees the request as pending, the recipient sees
        // an accept button and presses it, and then both lists must show it as complete.
        assertTrue(shows(meetings("tok-ana-1", 1, section, list), "Carla Rossi", R.string.meeting_pending));
        Supplier<View> carla = meetings("tok-carla-3", 3, section, list);
        assertTrue(shows(carla, "Ana Lopez", R.string.accept));
        row(carla, "Ana Lopez").findViewById(R.id.meeting_accept).performClick();
        assertTrue(shows(carla, "Ana Lopez", R.string.complete_check));
        assertTrue(shows(meetings("tok-ana-1", 1, section, list), "Carla Rossi", R.string.complete_check));
    }

    private JsonObject request(int from, int to) {
        // Returns the first request from one user to another, or null until the backend has stored
        // one.
        return backend.store().first("slot_meetings", r -> Store.integer(r, "from") == from && Store.integer(r, "to") == to);
    }

    @Test
    public void j59RequestsAMeetingAtADateAndTimeThatCarlaAccepts() throws Exception {
        // Without the slots module the profile offers a meeting at any date and time.
        backend.store().delete("menus", Store.eq("id", 143));
        askCarlaForAMeeting();
        SendMeetingActivity send = start(SendMeetingActivity.class);
        send.findViewById(R.id.meeting_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 0, so the 9 passed here becomes month 10 in the stored
        // date, as the assertion on the `"date"` column shows.
        date.updateDate(2030, 9, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's listener run before the next click reads the chosen value.
        Screens.idle();
        send.findViewById(R.id.meeting_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The screen shows the time as `"12:30"`, while the store holds `"12:30:00"`.
        assertEquals("12:30", ((TextView) send.findViewById(R.id.meeting_time)).getText().toString());
        send.findViewById(R.id.meeting_request).performClick();

        assertTrue(StandIn.waitFor(() -> request(1, 3) != null));
        assertEquals("2030-10-15", Store.text(request(1, 3), "date"));
        assertEquals("12:30:00", Store.text(request(1, 3), "time_start"));
        // Sending closes the screen.
        assertTrue(StandIn.waitFor(send::isFinishing));
        carlaAccepts(R.id.nav_meetings, R.id.recycler_meetings);
    }

    @Test
    public void j60ShowsTheLengthOfAnHourLongSlot() throws Exception {
        // User 3's existing slots are removed, so the only slot offered is the one-hour slot added
        // below.
        backend.store().delete("meeting_slots", r -> Store.integer(r, "user") == 3);
        JsonObject slot = new JsonObject();
        slot.addProperty("id", 6);
        slot.addProperty("event", 9393);
        slot.addProperty("user", 3);
        slot.addProperty("date", "2030-10-15");
        slot.addProperty("time_start", "10:00:00");
        slot.addProperty("time_end", "11:00:00");
        slot.addProperty("location", "Table 1");
        backend.store().insert("meeting_slots", slot);
        askCarlaForAMeeting();
        start(SendMeetingSlotsActivity.class);
        TextView maxTime = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_time);
        // The text appears once the slot is loaded. The expected value fills `"$min"` with 60, the
        // number of minutes from 10:00 to 11:00.
        assertTrue(StandIn.waitFor(() -> maxTime.getVisibility() == View.VISIBLE));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.meeting_max_time).replace("$min", "60"),
                maxTime.getText().toString());
    }

    @Test
    public void j60RequestsAMeetingInAFreeSlotThatCarlaAccepts() throws Exception {
        askCarlaForAMeeting();
        SendMeetingSlotsActivity send = start(SendMeetingSlotsActivity.class);
        // Carla offers three slots; ben has taken the one at 10:30.
        String tenOClock = ParseLocalTime.changeDateToLocal(RuntimeEnvironment.getApplication(), "2030-10-15 10:00:00").substring(11, 16);
        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_recycler_slots);
        row(() -> slots, tenOClock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_select_button).performClick();
        send.findViewById(R.id.meeting_request).performClick();
        // "Request a meeting of 30 minutes?" yes
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        StandIn.confirmDialog();

        assertTrue(StandIn.waitFor(() -> request(1, 3) != null));
        // The stored request refers to the chosen slot through its `"slot"` column, which holds 1
        // here.
        assertEquals(1, Store.integer(request(1, 3), "slot"));
        // "Meeting sent": Ok closes the screen.
        assertTrue(StandIn.waitFor(() -> {
            // The confirmation dialog appears only after the backend replies, so confirming is
            // retried until the screen is finishing.
            StandIn.confirmDialog();
            return send.isFinishing();
        }));
        carlaAccepts(R.id.nav_meetings_slots, R.id.recycler_meetings_slots);
    }
}
