/*
 * Checks live attendee presence and the main screen's background jobs against a socket relay and a
 * backend. The relay is started once for the class, and its URL is set in the eventsbox.socket
 * system property. A fresh backend is started for each test, and the app's shared SocketInstance
 * is disconnected before and after each test so that no connection carries over. The tests advance
 * the main looper's clock with idleFor to trigger timed work, then poll with StandIn.waitFor until
 * the expected state appears.
 */
package com.norralix.eventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.model.QANotSend;
import com.norralix.eventsbox.qas.QANativeNotSendDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;
import standin.backend.SocketRelay;

/** Who is online over the live socket, and the main screen's background sync. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesJobsTest {

    private static SocketRelay relay;
    private EventBackend backend;

    @BeforeClass
    public static void startRelay() {
        // Port 0 is passed, so relay.url() is the only place the address can be read from.
        relay = SocketRelay.start(0);
        System.setProperty("eventsbox.socket", relay.url());
    }

    @AfterClass
    public static void stopRelay() {
        relay.stop();
        // The property is process-wide, so it is cleared to keep later classes in the same JVM
        // from picking up a stopped relay's address.
        System.clearProperty("eventsbox.socket");
    }

    @Before
    public void setUp() throws Exception {
        SocketInstance.disconnect(); // a socket made before this class points elsewhere
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // Also disconnected after each test, so that the next test does not find a connection
        // already open against this test's backend.
        SocketInstance.disconnect();
        StandIn.stop(backend);
    }

    @Test
    public void anotherAttendeeIsSeenOnlineUntilTheyLeave() throws Exception {
        StandIn.enterEvent("tok-ana-1", 1, 9393);
        // User 1 sees their own id once the app's socket has joined the event.
        assertTrue(StandIn.waitFor(() -> MapNorralixActivity.curr_attendees.contains(1)));

        // Ben's phone joins the same event's live channel on its own connection.
        IO.Options own = new IO.Options();
        // Without forceNew, the socket.io client may reuse the app's connection to the same URL,
        // and user 2 would not arrive as a separate client.
        own.forceNew = true;
        Socket ben = IO.socket(relay.url(), own);
        // The join is sent only once the connection is up. It carries user id 2, its token and
        // event 9393.
        ben.on(Socket.EVENT_CONNECT, args -> ben.emit("user_connection", 2, "tok-ben-2", 9393, "android", "127.0.0.1"));
        ben.connect();
        assertTrue(StandIn.waitFor(() -> MapNorralixActivity.curr_attendees.contains(2)));

        ben.disconnect();
        // When user 2's connection closes, user 2 must drop out of curr_attendees.
        assertTrue(StandIn.waitFor(() -> !MapNorralixActivity.curr_attendees.contains(2)));
    }

    @Test
    public void theUnreadNotificationsBadgeFollowsTheBackend() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The count is shown in the menu item's action view, not in its title.
        TextView badge = (TextView) nav.getMenu().findItem(R.id.nav_notifications).getActionView();
        // Ana has seen notification 1; 2 and 4 are new to her.
        assertTrue(StandIn.waitFor(() -> badge.getText().toString().equals("2")));

        JsonObject sent = new JsonObject();
        sent.addProperty("event", 9393);
        sent.addProperty("user", 0);
        sent.addProperty("message", "The closing panel starts in hall A.");
        sent.addProperty("date", "2030-10-15 13:50:00");
        // Written to the backend directly, so the app can learn of it only through its own
        // polling.
        backend.store().insert("notifications", sent);
        // Moves the main looper's clock two minutes ahead, which lets timed work posted to it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        // The two earlier unread notifications plus the new one give 3.
        assertTrue(StandIn.waitFor(() -> badge.getText().toString().equals("3")));
    }

    @Test
    public void aQueuedQuestionIsSentWithinThirtySeconds() throws Exception {
        StandIn.enterEvent("tok-ana-1", 1, 9393);
        Application app = RuntimeEnvironment.getApplication();
        EventDatabase database = EventDatabase.getInstance(app);
        QANativeNotSendDAOImplem queue = new QANativeNotSendDAOImplem();
        // As the Q&A screen keeps a question whose sending failed.
        QANotSend question = new QANotSend();
        question.setId(-42);
        question.setName("Ana Lopez");
        question.setQuestion("Will the slides be shared?");
        question.setScreen(1);
        question.setSend(0);
        // The question is stored with send set to 0, so it waits in the local queue.
        queue.insert(question, database, app);

        // Thirty seconds of looper time, matching the interval named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // The queue empties only after the app has sent the question and removed it.
        assertTrue(StandIn.waitFor(() -> queue.selectQasNotSend(database, app).isEmpty()));
        JsonObject asked = backend.store().first("questions",
                row -> row.get("question").getAsString().equals("Will the slides be shared?"));
        // The backend row records user 1, the user who entered the event.
        assertEquals(1, asked.get("user").getAsInt());
        assertEquals(1, asked.get("session").getAsInt());
    }
}
