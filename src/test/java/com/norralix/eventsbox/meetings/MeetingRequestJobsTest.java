package com.norralix.eventsbox.meetings;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import standin.backend.EventBackend;
import standin.backend.Store;

/** J59, J60: a meeting request from an attendee's profile, at a chosen date and time or in a free slot. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRequestJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Ana opens carla's profile from the attendees list and taps its meeting button. */
    private void askCarlaForAMeeting() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_delegates);
        row(() -> main.findViewById(R.id.listMapDelegate), "Carla Rossi").performClick();
        DetailAttendeeActivity profile = start(DetailAttendeeActivity.class);
        for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("idAttendee") == 3 && page.getView() != null) {
                page.getView().findViewById(R.id.reunion_btn_profile).performClick();
                return;
            }
        }
    }

    private JsonObject request(int from, int to) {
        return backend.store().first("slot_meetings", r -> Store.integer(r, "from") == from && Store.integer(r, "to") == to);
    }

    @Test
    public void j59RequestsAMeetingAtADateAndTime() throws Exception {
        // Without the slots module the profile offers a meeting at any date and time.
        backend.store().delete("menus", Store.eq("id", 143));
        askCarlaForAMeeting();
        SendMeetingActivity send = start(SendMeetingActivity.class);
        send.findViewById(R.id.meeting_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 9, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        send.findViewById(R.id.meeting_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("12:30", ((TextView) send.findViewById(R.id.meeting_time)).getText().toString());
        send.findViewById(R.id.meeting_request).performClick();

        assertTrue(StandIn.waitFor(() -> request(1, 3) != null));
        assertEquals("2030-10-15", Store.text(request(1, 3), "date"));
        assertEquals("12:30:00", Store.text(request(1, 3), "time_start"));
        assertTrue(StandIn.waitFor(send::isFinishing));
    }

    @Test
    public void j60RequestsAMeetingInAFreeSlotOfTheAttendee() throws Exception {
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
        assertEquals(1, Store.integer(request(1, 3), "slot"));
    }
}
