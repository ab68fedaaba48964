/*
 * Covers the app's notification paths: a GCM message handed straight to the push service, the
 * token-refresh chain that registers the device with the backend, and the alarms that the agenda
 * and meeting screens set, which post local notifications when fired. Posted notifications are
 * read from the shadow NotificationManager. What a tap would open is taken from the last intent
 * saved in the notification's pending intent. Tests that compare clock times pin the default zone
 * to UTC, and tearDown restores the zone saved when the instance was built.
 */
package com.norralix.eventsbox.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.speedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.eventsbox.speedMeetings.meetings2.SpeedMeetings2Activity;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.backend.EventBackend;

/** Push notifications, push registration and local reminders. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private EventBackend backend;
    private Application app;
    private NotificationManager notifications;
    /**
     * Taken at construction, before any test moves the default zone, so that tearDown can restore
     * it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        StandIn.stop(backend);
    }

    /** Delivers a GCM message built from a row of the backend's notifications, as GCM starts the service. */
    private void push(int notification) {
        // Reads the backend's notifications row with this id and copies its event, user, id,
        // message, date and language into the message extras; the title extra is fixed. The
        // store's first returns null when nothing matches, so an unknown id fails on the first
        // get.
        JsonObject row = backend.store().first("notifications", r -> r.get("id").getAsInt() == notification);
        Intent message = new Intent(app, MyGcmPushReceiver.class)
                .putExtra("type", "notification")
                .putExtra("event", row.get("event").getAsString())
                .putExtra("user", row.get("user").getAsString())
                .putExtra("action_id", row.get("id").getAsString())
                .putExtra("title", "Sample Conference 2030")
                .putExtra("message", row.get("message").getAsString())
                .putExtra("created_at", row.get("date").getAsString())
                .putExtra("lang", row.get("lang").getAsString());
        // Builds, creates and starts the service with this intent in one call, with start id 1, so
        // the message is handled the way a real delivery starts the service.
        Robolectric.buildService(MyGcmPushReceiver.class, message).create().startCommand(0, 1);
    }

    private Notification posted() throws InterruptedException {
        // The wait's result is not asserted, so callers that expect a notification must check for
        // null themselves.
        StandIn.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 3_000);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Takes the newest notification, which is the last one in the shadow's list.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The activity that tapping the notification starts (the last intent of its task stack). */
    private static Intent tap(Notification notification) {
        // The content intent is a PendingIntent over a stack of intents; the last one in the stack
        // is the activity that ends up on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheNotificationsSection() throws Exception {
        StandIn.enterEvent("tok-ana-1", 1, 9393);

        push(2);

        Notification shown = posted();
        assertNotNull(shown);
        assertEquals("Lunch is served in hall B.", shown.extras.getString(Notification.EXTRA_TEXT));
        // Handling the push records id 2 as the last one read; the drop test checks that this
        // stays 0.
        assertEquals(2, PreferencesNorralix.getLastIDReaded(app));
        // Following the tap's intent builds a new main activity, which must show the notifications
        // fragment in its content area.
        MapNorralixActivity main = StandIn.follow(tap(shown), MapNorralixActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapNotificationsFragment);
    }

    @Test
    public void aPushIsKeptForTheNotificationsListOffline() throws Exception {
        // Logged in without opening any screen: the push must still reach the local database so
        // that the list can show it offline.
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        push(2);
        assertNotNull(posted());
        // Reads the local table through the DAO and looks for the pushed id 2 among the stored
        // rows.
        assertTrue(new NotisDAOImplem().select(EventDatabase.getInstance(app), app).stream().anyMatch(stored -> stored.getId() == 2));
    }

    @Test
    public void aPushInAnotherLanguageOrWithoutLoginIsDropped() throws Exception {
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        // With the app language set to English, notification 4 is dropped because it is in another
        // language.
        PreferencesNorralix.setAppLang(app, "en");
        push(4); // in Spanish
        // An empty token counts as no login, so notification 2, which the other tests show, must
        // be dropped as well.
        PreferencesNorralix.setToken(app, "");
        push(2);

        // This wait's condition never holds; it only gives background work 500 to run before the
        // absence of notifications is checked.
        StandIn.waitFor(() -> false, 500);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Neither push was handled, so the last-read id keeps its initial 0.
        assertEquals(0, PreferencesNorralix.getLastIDReaded(app));
    }

    @Test
    public void aTokenRefreshSendsThePushTokenToTheBackend() throws Exception {
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        List<String> announced = new ArrayList<>();
        // Collects the token carried by the local registration broadcast, so it can be compared
        // with what the backend stored.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter(Config.REGISTRATION_COMPLETE));

        // The instance-id listener only starts the registration service. The test takes that
        // started intent from the shadow application and runs the service itself.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, registration).create().startCommand(0, 1);

        // Waits until a devices row for user 1 exists, then checks its model, event and token.
        assertTrue(StandIn.waitFor(() -> backend.store().first("devices", row -> row.get("user").getAsInt() == 1) != null));
        JsonObject device = backend.store().first("devices", row -> row.get("user").getAsInt() == 1);
        assertEquals(Build.MODEL, device.get("device").getAsString());
        assertEquals(9393, device.get("event").getAsInt());
        assertTrue(StandIn.waitFor(() -> !announced.isEmpty()));
        // The token announced locally and the token the backend received must be the same string.
        assertEquals(announced.get(0), device.get("device_token").getAsString());
    }

    @Test
    public void aBookedSlotGetsAReminderFiveMinutesBeforeItStarts() throws Exception {
        // With the device on UTC and the event on UTC+2, every time checked below is two hours
        // earlier than the event's own time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opening the agenda as user 2, who has a booked slot, is the step that schedules the
        // reminder.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_agenda));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(StandIn.waitFor(() -> !alarms.getScheduledAlarms().isEmpty()));
        // Only the first scheduled alarm is inspected; its saved intent carries the slot's name
        // and its start time in device time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Hands-on: building event apps", reminder.getStringExtra("name"));
        // 11:30 at the event (UTC+2) is 09:30 on this device (UTC).
        assertEquals("09:30", reminder.getStringExtra("date"));
        // Five minutes before the 09:30 start gives 09:25 UTC, compared in epoch milliseconds.
        assertEquals(Instant.parse("2030-10-14T09:25:00Z").toEpochMilli(), alarm.triggerAtTime);

        // Firing the alarm delivers its intent as the system would, and that posts the reminder.
        alarms.fireAlarm(alarm);
        Notification shown = posted();
        assertNotNull(shown);
        assertEquals("Hands-on: building event apps starts at 09:30", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder leads to an intent whose "type" extra is "agenda".
        assertEquals("agenda", tap(shown).getStringExtra("type"));
    }

    @Test
    public void anAcceptedMeetingAsksForFeedbackWhenItEnds() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Goes from the 1-to-1 menu entry to the first session's meetings screen, the path that
        // leads to end-of-meeting alarms.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_1to1));
        assertTrue(StandIn.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_speedmeetings_sessions);
            return list != null && list.getAdapter().getItemCount() > 0;
        }));
        RecyclerView sessions = main.findViewById(R.id.recycler_speedmeetings_sessions);
        // Laid out so that the first session has a view holder to click.
        sessions.measure(0, 0);
        sessions.layout(0, 0, 1000, 2000);
        sessions.findViewHolderForAdapterPosition(0).itemView.performClick();
        SpeedMeetings2Activity meetings = StandIn.follow(shadowOf(app).getNextStartedActivity(), SpeedMeetings2Activity.class);
        TabLayout tabs = meetings.findViewById(R.id.speed_meetings2_tabs);
        tabs.getTabAt(4).select(); // the accepted meetings

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Waits for a first end alarm of meeting 2 and then reads it again after the pause, so the
        // trigger time checked comes from the alarm that is finally kept.
        assertTrue(StandIn.waitFor(() -> endOf(alarms, 2) != null));
        StandIn.waitFor(() -> false, 2_000); // the list's later replies set the same alarm again
        ShadowAlarmManager.ScheduledAlarm end = endOf(alarms, 2);
        // Meeting 2 ends at 16:40 at the event (UTC+2), 14:40 on this device (UTC).
        assertEquals(Instant.parse("2030-10-14T14:40:00Z").toEpochMilli(), end.triggerAtTime);

        // Firing the end alarm posts a notification with the alarm_meeting_feedback text; its tap
        // opens the main activity on the speed-meeting sessions list.
        alarms.fireAlarm(end);
        Notification shown = posted();
        assertNotNull(shown);
        assertEquals(app.getString(R.string.alarm_meeting_feedback), shown.extras.getString(Notification.EXTRA_TEXT));
        MapNorralixActivity opened = StandIn.follow(tap(shown), MapNorralixActivity.class);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof SpeedMeetingSessionsFragment);
    }

    /** The scheduled end-of-meeting alarm (state 2) of a meeting, or null. */
    private static ShadowAlarmManager.ScheduledAlarm endOf(ShadowAlarmManager alarms, int meeting) {
        // Goes through every scheduled alarm and matches two extras of its saved intent, "state" 2
        // and "id" equal to the meeting. An alarm without a state extra reads 0 and never matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("state", 0) == 2 && intent.getIntExtra("id", 0) == meeting) return alarm;
        }
        // Null when no alarm matches yet, which is what the test's waits poll on.
        return null;
    }
}
