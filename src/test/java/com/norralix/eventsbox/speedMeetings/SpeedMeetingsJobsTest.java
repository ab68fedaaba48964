/*
 * Drives 1-to-1 meetings in event 9393 as users 1, 2 and 3. It covers requesting a slot,
 * accepting, postponing, joining a video call, rating a meeting, showing interest, blocking slots,
 * and several cases where nothing must be sent. Each test enters through openSession, which opens
 * the first session's screen of tabs, and tab moves its ViewPager to reach one tab's fragment
 * view. Rows in the backend's meetings, events and meeting tables are changed before the app loads
 * them, to set up each case. The same rows are read back after the taps, with waitFor where the
 * write may lag. Slot rows are found by labels from localStart, so the labels match the device's
 * time zone.
 */
package com.norralix.eventsbox.speedMeetings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static com.norralix.eventsbox.Screens.started;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.speedMeetings.meetings2.SpeedMeetings2Activity;

import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.EventBackend;
import standin.backend.Store;

/** 1-to-1 meetings, from the main screen's 1-to-1 entry. */
@RunWith(RobolectricTestRunner.class)
public class SpeedMeetingsJobsTest {

    /**
     * Set in setUp and used by every helper that reads or edits stored rows.
     */
    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** The main screen's 1-to-1 entry lists the sessions; a tap on the first opens its tabs. */
    private SpeedMeetings2Activity openSession(String token, int user) throws Exception {
        // 9393 is the event id that every test here enters.
        MapNorralixActivity main = StandIn.enterEvent(token, user, 9393);
        Screens.section(main, R.id.nav_1to1);
        row(() -> main.findViewById(R.id.recycler_speedmeetings_sessions), "1-to-1 meetings, day 1").performClick();
        return start(SpeedMeetings2Activity.class);
    }

    /** The slot label as the picker shows it: the start in device time, hours and minutes. */
    private static String localStart(String date, String time) {
        // The converted text is split at its first space, and the time part is cut to five
        // characters. A time starting 16:40 gives the label "16:40".
        return ParseLocalTime.changeDateToLocal(RuntimeEnvironment.getApplication(), date + " " + time).split(" ")[1].substring(0, 5);
    }

    /** The view of the session tab at the position, once the pager shows it. */
    private static View tab(SpeedMeetings2Activity tabs, int position) {
        ViewPager pager = tabs.findViewById(R.id.speed_meetings2_viewpager);
        pager.setCurrentItem(position);
        Screens.idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
        // position. This finds the fragment for that tab, which only exists after setCurrentItem
        // and idle.
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    /**
     * The meetings row with this id, or null. moveMeeting and the tests change fields on the
     * returned object directly.
     */
    private JsonObject meeting(int id) {
        return backend.store().first("meetings", Store.eq("id", id));
    }

    /** Moves the meeting to around now on the event's clock, or to a day long past. */
    private void moveMeeting(int id, boolean now) {
        // The event's clock is taken at a fixed +02:00 offset.
        ZonedDateTime clock = ZonedDateTime.now(ZoneOffset.of("+02:00"));
        // Ten minutes either side, kept inside the day on the event's clock and on the device's.
        ZonedDateTime from = clock.minusMinutes(10);
        ZonedDateTime to = clock.plusMinutes(10);
        // The slot must fall on the current day in both zones. For example, at 00:05 on the
        // event's clock, from would be 23:55 of the day before, so it is raised to 00:00. At
        // 23:55, to is lowered to 23:59:59. The device's zone narrows the window the same way.
        for (ZoneId zone : List.of(clock.getZone(), ZoneId.systemDefault())) {
            ZonedDateTime day = clock.withZoneSameInstant(zone).truncatedTo(ChronoUnit.DAYS);
            from = from.isBefore(day) ? day : from;
            to = to.isAfter(day.plusDays(1).minusSeconds(1)) ? day.plusDays(1).minusSeconds(1) : to;
        }
        // Start and end are written in the event's zone, the same zone the date below comes from.
        LocalTime start = from.withZoneSameInstant(clock.getZone()).toLocalTime();
        LocalTime end = to.withZoneSameInstant(clock.getZone()).toLocalTime();
        DateTimeFormatter seconds = DateTimeFormatter.ofPattern("HH:mm:ss");
        JsonObject meeting = meeting(id);
        // When now is false, the meeting moves to a fixed past day from 16:20 to 16:40, so it has
        // already taken place.
        meeting.addProperty("date", now ? clock.toLocalDate().toString() : "2020-10-14");
        meeting.addProperty("time_start", now ? start.format(seconds) : "16:20:00");
        meeting.addProperty("time_end", now ? end.format(seconds) : "16:40:00");
    }

    /**
     * All meetings rows sent from one user id to another, or an empty list when there are none.
     */
    private List<JsonObject> meetings(int from, int to) {
        return backend.store().select("meetings", r -> Store.integer(r, "from") == from && Store.integer(r, "to") == to);
    }

    @Test
    public void j61FindsSomeoneInASessionAndRequestsTheFreeSlot() throws Exception {
        // Carla's declined request to ben is gone, so nothing stands between them.
        backend.store().delete("meetings", Store.eq("id", 3));
        SpeedMeetings2Activity tabs = openSession("tok-ben-2", 2);
        // mm_get_sessions as the app keeps it: both sessions, the exhibitors' one not listed.
        assertEquals(2, MapNorralixActivity.meeting_sessions.size());
        assertEquals(1, MapNorralixActivity.meeting_sessions.get(1).getType_exhibitor());
        // mm_get_meetings as the app keeps it: ben asked ana.
        assertEquals(1, MapNorralixActivity.my_meetings.size());
        assertEquals("me", MapNorralixActivity.my_meetings.get(0).getSender());
        assertEquals(1, MapNorralixActivity.my_meetings.get(0).getUser());

        row(() -> tabs.findViewById(R.id.recycler_speedmeetings_users), "Carla Rossi").performClick();
        DetailAttendeeActivity profile = start(DetailAttendeeActivity.class);
        profile.findViewById(R.id.meetingSpeedProfile).performClick();
        SendSPRequestActivity request = start(SendSPRequestActivity.class);

        // Ben is busy at 16:00 and carla at 16:20 and 17:00: only 16:40 is free for both.
        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_recycler_slots);
        // The label must match what the picker shows, which is why localStart is used rather than
        // the stored time.
        row(() -> slots, localStart("2030-10-14", "16:40:00")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_select_button).performClick();
        request.findViewById(R.id.meeting_request).performClick();

        // Polled because the request may not be stored right after the tap. Status 0 is the value
        // a new or postponed request holds here.
        assertTrue(StandIn.waitFor(() -> !meetings(2, 3).isEmpty()));
        JsonObject meeting = meetings(2, 3).get(0);
        assertEquals("16:40:00", Store.text(meeting, "time_start"));
        assertEquals(0, Store.integer(meeting, "status"));
    }

    @Test
    public void j62AcceptsARequestReceived() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        // Position 3 holds the requests received, and position 4, used below, holds the calendar.
        View requests = tab(tabs, 3);
        View fromBen = row(() -> requests.findViewById(R.id.recycler_speedmeetings_list), "Ben Smith");
        // Ben asked ana: the app keeps it as asked by the other party.
        assertEquals("he", MapNorralixActivity.my_meetings.stream().filter(m -> m.getId() == 1).findFirst().get().getSender());
        fromBen.findViewById(R.id.sp_accept).performClick();
        // Answers the confirmation dialog that the accept tap brings up.
        StandIn.confirmDialog();
        // Status 1 marks an accepted meeting, the same value the last test gives the slot that was
        // taken.
        assertTrue(StandIn.waitFor(() -> Store.integer(meeting(1), "status") == 1));
        // The calendar tab, open beside the requests, shows the meeting at once.
        View calendar = tab(tabs, 4);
        row(() -> calendar.findViewById(R.id.recycler_speedmeetings_list), "Ben Smith");
    }

    @Test
    public void j62PostponingARequestMovesItToAnotherFreeSlot() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        View requests = tab(tabs, 3);
        row(() -> requests.findViewById(R.id.recycler_speedmeetings_list), "Ben Smith").findViewById(R.id.sp_decline).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        SendSPRequestActivity request = start(SendSPRequestActivity.class);
        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_recycler_slots);
        row(() -> slots, localStart("2030-10-14", "17:00:00")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_select_button).performClick();
        request.findViewById(R.id.meeting_request).performClick();

        // The same meeting, now asked by ana at 17:00, waits for ben.
        assertTrue(StandIn.waitFor(() -> Store.text(meeting(1), "time_start").equals("17:00:00")));
        // from is now 1, so the same meeting counts as sent by user 1, and status is back to 0.
        assertEquals(1, Store.integer(meeting(1), "from"));
        assertEquals(0, Store.integer(meeting(1), "status"));
    }

    @Test
    public void j63JoinsTheVideoCallOfAMeetingUnderWay() throws Exception {
        // Both the meeting time and meetings_tech are set before the session is opened, so the app
        // loads them with the session.
        moveMeeting(2, true);
        backend.store().first("events", Store.eq("id", 9393)).addProperty("meetings_tech", 1);
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        View calendar = tab(tabs, 4);
        // For a meeting under way, the sp_feedback button of the row opens the call help screen.
        row(() -> calendar.findViewById(R.id.recycler_speedmeetings_list), "Carla Rossi").findViewById(R.id.sp_feedback).performClick();
        SPCallHelp2Activity help = start(SPCallHelp2Activity.class);
        String room = Store.text(meeting(2), "url_videocall");
        assertTrue(room.startsWith("https://"));
        help.findViewById(R.id.open_videocall).performClick();

        // Camera and audio permissions are granted before the call screen is built. The next test
        // covers the case where they are refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS, android.Manifest.permission.RECORD_AUDIO);
        Intent intent = started(SPCallActivity.class);
        ActivityController<SPCallActivity> call = Robolectric.buildActivity(SPCallActivity.class, intent).setup();
        WebView web = call.get().findViewById(R.id.speedmeeting_call);
        // The WebView loads the stored room URL with ?skipMediaPermissionPrompt appended.
        assertEquals(room + "?skipMediaPermissionPrompt", shadowOf(web).getLastLoadedUrl());
        // Leaving the room reports the meeting as done.
        call.pause().stop().destroy();
        assertTrue(StandIn.waitFor(() -> Store.integer(meeting(2), "done") == 1));
    }

    @Test
    public void aCameraRefusedForGoodIsNotAskedForAgainAndAgain() throws Exception {
        // Built directly with a call URL and no permissions granted, so setup ends with a
        // permission request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPCallActivity.class).putExtra("call", "https://meet.example/room-2");
        ActivityController<SPCallActivity> call = Robolectric.buildActivity(SPCallActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(call.get()).getLastRequestedPermission();
        // Every requested permission is answered as denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Refused with "don't ask again": the system answers at once, with no dialog, and the
        // screen comes back to the front.
        call.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        call.pause().resume();
        // assertSame on the last request shows that resume did not make a new one.
        assertSame(asked, shadowOf(call.get()).getLastRequestedPermission());
    }

    @Test
    public void j64RatesAMeetingThatTookPlace() throws Exception {
        // A past day makes the meeting one that took place, and the event's feedback setting is
        // switched on.
        moveMeeting(2, false);
        backend.store().first("events", Store.eq("id", 9393)).addProperty("meetings_feedback_activated", 1);
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        View calendar = tab(tabs, 4);
        row(() -> calendar.findViewById(R.id.recycler_speedmeetings_list), "Carla Rossi").findViewById(R.id.sp_feedback).performClick();
        // "Did the meeting take place?" yes
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_meeting_button_no).performClick();
        SMFeedbackActivity feedback = start(SMFeedbackActivity.class);
        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(4);
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("Useful");
        feedback.findViewById(R.id.feedback_button).performClick();

        // The feedback row keeps user 1, done = 1 from the yes answer, the rating of 4 and the
        // comment.
        assertTrue(StandIn.waitFor(() -> backend.store().first("meeting_feedback", Store.eq("meeting", 2)) != null));
        JsonObject kept = backend.store().first("meeting_feedback", Store.eq("meeting", 2));
        assertEquals(1, Store.integer(kept, "user"));
        assertEquals(1, Store.integer(kept, "done"));
        assertEquals(4, Store.integer(kept, "rate"));
        assertEquals("Useful", Store.text(kept, "comment"));
    }

    @Test
    public void j65ShowsInterestAndReturnsAnInterestReceived() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        // Position 1 lists people. The profile's meeting button stores an interest from user 1 to
        // user 2.
        View people = tab(tabs, 1);
        row(() -> people.findViewById(R.id.recycler_speedmeetings_users), "Ben Smith").performClick();
        start(DetailAttendeeActivity.class).findViewById(R.id.meetingSpeedProfile).performClick();
        assertTrue(StandIn.waitFor(() -> interest(1, 2) != null));

        // Position 2 lists interests received.
        View received = tab(tabs, 2);
        row(() -> received.findViewById(R.id.recycler_speedmeetings_list), "Carla Rossi").performClick();
        start(DetailAttendeeActivity.class).findViewById(R.id.meetingSpeedProfile).performClick();
        // Carla's interest in ana is now mutual.
        assertTrue(StandIn.waitFor(() -> interest(1, 3) != null));
        // Not polled: the interest from user 3 to user 1 was stored before the test.
        assertNotNull(interest(3, 1));
    }

    /**
     * First meeting_interests row from one user id to another, or null.
     */
    private JsonObject interest(int from, int to) {
        return backend.store().first("meeting_interests", r -> Store.integer(r, "from") == from && Store.integer(r, "to") == to);
    }

    @Test
    public void aSlotTappedAndThenCancelledIsNotRequested() throws Exception {
        // The same start as the first request test, with meeting 3 removed.
        backend.store().delete("meetings", Store.eq("id", 3));
        SpeedMeetings2Activity tabs = openSession("tok-ben-2", 2);
        row(() -> tabs.findViewById(R.id.recycler_speedmeetings_users), "Carla Rossi").performClick();
        start(DetailAttendeeActivity.class).findViewById(R.id.meetingSpeedProfile).performClick();
        SendSPRequestActivity request = start(SendSPRequestActivity.class);

        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_recycler_slots);
        row(() -> slots, localStart("2030-10-14", "16:40:00")).performClick();
        // Cancel closes the slot picker, so the slot tapped before is not chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_meeting_cancel_button).performClick();
        request.findViewById(R.id.meeting_request).performClick();

        // No slot was chosen: the screen asks for one and sends nothing.
        assertEquals(request.getString(R.string.select_date), ShadowToast.getTextOfLatestToast());
        // The request button is still visible after the tap.
        assertEquals(View.VISIBLE, request.findViewById(R.id.meeting_request).getVisibility());
    }

    @Test
    public void savingBeforeTheSlotsHaveLoadedKeepsTheBlockedSlot() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-carla-3", 3);
        // Opens slot blocking through its menu item id.
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sm_block_slots));
        SMBlockSlotsActivity block = start(SMBlockSlotsActivity.class);
        // Saved at once, before any slot has been picked.
        block.findViewById(R.id.dialog_meeting_select_button).performClick();

        // Finding the 16:00 row shows that the slots have loaded. User 3 still has only the 17:00
        // lock.
        row(() -> block.findViewById(R.id.dialog_meeting_recycler_slots), localStart("2030-10-14", "16:00:00"));
        assertEquals(1, locks(3).size());
        // Locks keep date and time together in time_start, while meetings keep the date in a
        // separate field.
        assertEquals("2030-10-14 17:00:00", Store.text(locks(3).get(0), "time_start"));
    }

    @Test
    public void j66BlocksASlotBesideTheOneAlreadyBlocked() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-carla-3", 3);
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sm_block_slots));
        SMBlockSlotsActivity block = start(SMBlockSlotsActivity.class);
        // Picking 16:00 and saving adds a second lock beside the 17:00 one.
        row(() -> block.findViewById(R.id.dialog_meeting_recycler_slots), localStart("2030-10-14", "16:00:00")).performClick();
        block.findViewById(R.id.dialog_meeting_select_button).performClick();

        assertTrue(StandIn.waitFor(() -> locks(3).size() == 2));
        assertTrue(locks(3).stream().anyMatch(l -> Store.text(l, "time_start").equals("2030-10-14 16:00:00")));
        assertTrue(locks(3).stream().anyMatch(l -> Store.text(l, "time_start").equals("2030-10-14 17:00:00")));
    }

    /**
     * All meeting_locks rows of one user.
     */
    private List<JsonObject> locks(int user) {
        return backend.store().select("meeting_locks", Store.eq("user", user));
    }

    @Test
    public void anEarlierRequestWithThePersonInTheSessionLeavesNoRequestButton() throws Exception {
        // Carla asked ben before and he declined: the session keeps that request between them.
        SpeedMeetings2Activity tabs = openSession("tok-ben-2", 2);
        row(() -> tabs.findViewById(R.id.recycler_speedmeetings_users), "Carla Rossi").performClick();
        DetailAttendeeActivity profile = start(DetailAttendeeActivity.class);
        // The button text already says that a request exists, and tapping it must not start
        // SendSPRequestActivity.
        Button button = profile.findViewById(R.id.meetingSpeedProfile);
        assertEquals(profile.getString(R.string.meeting_already_request), button.getText().toString());
        button.performClick();
        Intent next;
        // Drains every activity started on the application and checks that none is the request
        // screen. An intent without a component is compared as null.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(SendSPRequestActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void acceptingWhenTheSlotWasTakenMeanwhileKeepsTheRequestPending() throws Exception {
        SpeedMeetings2Activity tabs = openSession("tok-ana-1", 1);
        View requests = tab(tabs, 3);
        View fromBen = row(() -> requests.findViewById(R.id.recycler_speedmeetings_list), "Ben Smith");
        // Meanwhile ben accepted carla at the same time.
        JsonObject taken = meeting(3);
        taken.addProperty("time_start", "16:00:00");
        taken.addProperty("time_end", "16:20:00");
        taken.addProperty("status", 1);
        fromBen.findViewById(R.id.sp_accept).performClick();
        StandIn.confirmDialog();

        // Polls until a shown dialog's view tree holds the text of sm_error_7_title.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.holds(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tabs.getString(R.string.sm_error_7_title))));
        // Meeting 1 keeps status 0, so it is still pending.
        assertEquals(0, Store.integer(meeting(1), "status"));
    }
}
