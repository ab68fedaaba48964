/*
 * Drives the session detail and stream screens under Robolectric against a backend started before
 * each test, checking what reaches the device calendar, the player, the rating and the session's
 * channel. Every test reaches the screens the same way. keynoteDetail enters event 9393 with a
 * token and user id, opens the agenda and taps the first session. watch then taps the access
 * button and builds the stream activity from the intent it started. Assertions read both the
 * widgets and rows in the backend's store, and asynchronous effects are polled with
 * StandIn.waitFor. The two socket tests point the app at a SocketRelay through the
 * eventsbox.socket system property, and undo that, the relay and the shared socket in a finally
 * block.
 */
package com.norralix.eventsbox.agendaStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.MapAgendaFragment;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.SocketRelay;
import standin.backend.Store;

/** Calendar, live stream, rating and the session's live channel, from the keynote's detail. */
@RunWith(RobolectricTestRunner.class)
public class SessionStreamTest {

    /**
     * Read and edited directly through store(): tests seed flags in it before entering the event
     * and look up what the app sent; url() is the base for the form posts in post.
     */
    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    /**
     * Runs after a failing test as well, so the backend started in setUp is always stopped.
     */
    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    @Test
    public void theCalendarButtonHandsTheSessionToTheDeviceCalendar() throws Exception {
        // User 1's detail of the keynote; the calendar button needs no stream, so the popup itself
        // is used.
        AgendaPopupActivity popup = keynoteDetail("tok-ana-1", 1);

        // The click should start an ACTION_EDIT intent of the calendar event item type;
        // shadowOf(popup) hands back that intent without any calendar app on the device.
        popup.findViewById(R.id.agenda_popup_save_layout).performClick();
        Intent calendar = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Main room", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Trimmed so surrounding whitespace in the description extra does not affect the
        // comparison.
        assertEquals("Where events and mobile meet.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION).trim());
        // 09:30 to 10:30 at the event's offset, +02:00.
        SimpleDateFormat eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        // Parsing with an explicit offset makes the expected epoch milliseconds independent of the
        // JVM's default zone; e.g. 09:30 at +0200 is 07:30 UTC. The default 0 for a missing extra
        // can never equal these times.
        assertEquals(eventTime.parse("2030-10-14 09:30:00 +0200").getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(eventTime.parse("2030-10-14 10:30:00 +0200").getTime(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void watchingASessionShowsItsStreamAndItsLiveTabs() throws Exception {
        // User 2 is used because user 1, a guest of the custom studio, gets the notice instead of
        // the player, as the next test asserts.
        AgendaDetailStreamFragment stream = watch(keynoteDetail("tok-ben-2", 2));

        WebView player = stream.getView().findViewById(R.id.detail_agenda_streaming_youtube);
        assertEquals(View.VISIBLE, player.getVisibility());
        TabLayout tabs = stream.getView().findViewById(R.id.agenda_detail_tabs);
        // Info, the session's channel, its questions and its polls.
        assertEquals(4, tabs.getTabCount());
        // Index 1 is the second tab, whose title must be the detail_agenda_board string.
        assertEquals(stream.getString(R.string.detail_agenda_board), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void aGuestOfTheSessionsCustomStudioGetsTheStudioNoticeInsteadOfThePlayer() throws Exception {
        // session_get names Ana a guest of the keynote's custom streaming.
        AgendaDetailStreamFragment stream = watch(keynoteDetail("tok-ana-1", 1));

        // Polled because the notice depends on the asynchronous session answer; once it shows, the
        // player must be GONE.
        assertTrue(StandIn.waitFor(() -> stream.getView().findViewById(R.id.streaming_not_available).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, stream.getView().findViewById(R.id.detail_agenda_streaming_youtube).getVisibility());
    }

    @Test
    public void aRatingConfirmedInTheInfoTabIsSentAndKept() throws Exception {
        // Turns on rating for event 9393 in the store before entering, since the rate bar is
        // expected VISIBLE only with this flag seeded.
        backend.store().first("events", Store.eq("id", 9393)).addProperty("perms_agenda_rating", 1);
        AgendaDetailStreamFragment stream = watch(keynoteDetail("tok-ana-1", 1));

        RatingBar rate = stream.getView().findViewById(R.id.detail_agenda_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // Changing the rating should raise a confirmation dialog; confirm() asserts one is showing
        // and presses its positive button.
        rate.setRating(4);
        confirm();
        // Checks both ends: a session_rates row for user 1, session 1 and rate 4 on the backend,
        // then my_rate 4 in the local agenda row read through AgendaDAOImplem.
        assertTrue(StandIn.waitFor(() -> backend.store().first("session_rates",
                row -> Store.integer(row, "user") == 1 && Store.integer(row, "session") == 1 && Store.integer(row, "rate") == 4) != null));
        assertTrue(StandIn.waitFor(() -> new AgendaDAOImplem().selectAgenda(EventDatabase.getInstance(stream.getActivity()), 1,
                stream.getActivity()).getMy_rate() == 4));
    }

    @Test
    public void aMessagePostedInTheSessionChannelIsLikedAndDeleted() throws Exception {
        // The keynote's channel as user 1; the store already holds one message for it, so the list
        // first waits for a count of 1.
        View board = channel(watch(keynoteDetail("tok-ana-1", 1)));
        RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
        assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 1));

        ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("Will the slides be shared?");
        // The send button posts the typed text; a count of 2 means the list reloaded with the new
        // message.
        board.findViewById(R.id.idMessagesBoards).performClick();
        assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 2));
        // The new message's id is found by its text, then its board must be 2, the same board the
        // post helper writes to.
        int posted = Store.integer(backend.store().first("board_messages",
                row -> Store.text(row, "message").equals("Will the slides be shared?")), "id");
        assertEquals(2, Store.integer(backend.store().first("board_messages", Store.eq("id", posted)), "board"));

        // The new message is expected at position 1, after the existing one at 0.
        View row = row(messages, 1);
        assertEquals("Will the slides be shared?", ((TextView) row.findViewById(R.id.mes_text)).getText().toString());
        // A like must be stored as a board_likes row pairing user 1 with the posted id.
        row.findViewById(R.id.mes_like).performClick();
        assertTrue(StandIn.waitFor(() -> backend.store().first("board_likes",
                like -> Store.integer(like, "user") == 1 && Store.integer(like, "message") == posted) != null));

        // The row is fetched again rather than reused, since the holder at position 1 may have
        // been rebound after the like; the long press asks to delete and confirm() accepts.
        row(messages, 1).findViewById(R.id.clickLayoutMessage).performLongClick();
        confirm();
        assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 1));
        // No message with the posted id may remain in the store.
        assertEquals(null, backend.store().first("board_messages", Store.eq("id", posted)));
    }

    @Test
    public void theSessionChannelOffersAttachmentsWhenItsBoardAllowsImages() throws Exception {
        View board = channel(watch(keynoteDetail("tok-ana-1", 1)));
        // With the seeded store, the keynote's board is expected to allow images, so the add-photo
        // button must be VISIBLE.
        assertEquals(View.VISIBLE, board.findViewById(R.id.add_photo_message).getVisibility());
    }

    @Test
    public void withLiveChannelsOnPostsTravelThroughTheSocketRelay() throws Exception {
        // Sets use_node_stage_channel to 1 and the chat, polls and Q&A flags to 0 on event 9393
        // before the app enters it.
        JsonObject event = backend.store().first("events", Store.eq("id", 9393));
        event.addProperty("use_node_chat", 0);
        event.addProperty("use_node_stage_channel", 1);
        event.addProperty("use_node_stage_polls", 0);
        event.addProperty("use_node_stage_qa", 0);
        // Clears the shared socket first, then starts a relay and publishes its url in
        // eventsbox.socket, which the test expects the app's socket to connect to.
        SocketInstance.disconnect();
        SocketRelay relay = SocketRelay.start(0);
        System.setProperty("eventsbox.socket", relay.url());
        // Carla's phone: a connection of its own (the client shares one per address otherwise).
        IO.Options own = new IO.Options();
        own.forceNew = true;
        Socket carla = IO.socket(relay.url(), own);
        try {
            // A CopyOnWriteArrayList because the listener adds from the socket client's thread
            // while the test thread reads it.
            List<Object> carlaHeard = new CopyOnWriteArrayList<>();
            // The event name is board_received_ followed by event 9393 and board 2.
            carla.on("board_received_9393_2", args -> carlaHeard.add(args[0]));
            carla.connect();
            View board = channel(watch(keynoteDetail("tok-ana-1", 1)));
            RecyclerView messages = board.findViewById(R.id.listMessagesBoard);
            // Posting only after both sockets are connected and the first message has loaded, so
            // the second client is listening when the post is relayed.
            assertTrue(StandIn.waitFor(() -> carla.connected() && SocketInstance.getInstance().connected()
                    && messages.getAdapter().getItemCount() == 1));

            // Ana's post reaches Carla's open channel.
            ((EditText) board.findViewById(R.id.sendMessageBoard)).setText("Mic check");
            board.findViewById(R.id.idMessagesBoards).performClick();
            // Exactly one relayed payload is expected, and its string form must carry the posted
            // text.
            assertTrue(StandIn.waitFor(() -> carlaHeard.size() == 1));
            assertTrue(carlaHeard.get(0).toString().contains("Mic check"));

            // Carla's post reaches Ana's: the channel fetches what is new when the relay tells it.
            carla.emit("send_board", post("tok-carla-3", "Loud and clear"), 2, 9393);
            assertTrue(StandIn.waitFor(() -> messages.getAdapter().getItemCount() == 3));
            assertEquals("Loud and clear", ((TextView) row(messages, 2).findViewById(R.id.mes_text)).getText().toString());
        } finally {
            // Cleanup in reverse order of setup; the property is cleared so later tests do not see
            // this relay's url.
            carla.disconnect();
            SocketInstance.disconnect();
            relay.stop();
            System.clearProperty("eventsbox.socket");
        }
    }

    @Test
    public void aReactionTappedInTheChannelFloatsUpAndReachesAnotherViewer() throws Exception {
        // Same relay setup as the previous test, but the event's channel flags are left as seeded.
        SocketInstance.disconnect();
        SocketRelay relay = SocketRelay.start(0);
        System.setProperty("eventsbox.socket", relay.url());
        IO.Options own = new IO.Options();
        own.forceNew = true;
        Socket carla = IO.socket(relay.url(), own);
        try {
            List<Object> carlaHeard = new CopyOnWriteArrayList<>();
            // Reactions use room_reaction_received_ followed by event 9393 and session 1.
            carla.on("room_reaction_received_9393_1", args -> carlaHeard.add(args[0]));
            carla.connect();
            AgendaDetailStreamFragment stream = watch(keynoteDetail("tok-ben-2", 2));
            // The bubbles live in the stream fragment's own view, although the heart is tapped in
            // the channel tab.
            ViewGroup bubbles = stream.getView().findViewById(R.id.detail_agenda_streaming_reactions);
            assertTrue(StandIn.waitFor(() -> carla.connected() && SocketInstance.getInstance().connected()));

            // Ben's heart floats up his screen and reaches Carla.
            channel(stream).findViewById(R.id.reaction_background_heart).performClick();
            // The bubble is checked at once after the tap, while delivery to the second client is
            // polled.
            assertTrue(bubbles.isShown());
            assertEquals(1, bubbles.getChildCount());
            assertTrue(StandIn.waitFor(() -> carlaHeard.size() == 1));
            assertTrue(carlaHeard.get(0).toString().contains("heart"));
        } finally {
            carla.disconnect();
            SocketInstance.disconnect();
            relay.stop();
            System.clearProperty("eventsbox.socket");
        }
    }

    /** board_add_message in the keynote's channel as another attendee; the backend's reply. */
    private String post(String token, String message) throws Exception {
        // Form body for board_add_message on event 9393, board 2, reply_of 0, type 0 and empty
        // file fields; only the message is URL-encoded, so the token is sent as given.
        String form = "action=board_add_message&event=9393&board=2&reply_of=0&type=0&file=&file_type=&token=" + token
                + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8);
        // Sent with java.net.http straight to the backend's /api/index.php, so the post belongs to
        // whoever owns the token; the raw reply body is returned.
        HttpRequest request = HttpRequest.newBuilder(URI.create(backend.url() + "/api/index.php"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** From the main screen's agenda entry, the first day's first session: the keynote. */
    private static AgendaPopupActivity keynoteDetail(String token, int user) throws Exception {
        // Enters event 9393 with the given token and user id, then selects the agenda item through
        // the activity's navigation handler.
        MapNorralixActivity main = StandIn.enterEvent(token, user, 9393);
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.nav_agenda));
        // The agenda is ready once the main content holds a MapAgendaFragment with more than one
        // child fragment; child 0 is then taken as the first day.
        assertTrue(StandIn.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
            return shown instanceof MapAgendaFragment && shown.getChildFragmentManager().getFragments().size() > 1;
        }));
        Fragment firstDay = main.getSupportFragmentManager().findFragmentById(R.id.content_map).getChildFragmentManager().getFragments().get(0);
        // Tapping row 0 starts the detail activity, which is built from that exact intent so its
        // extras identify the session.
        row(firstDay.getView().findViewById(R.id.recycler_agenda), 0).performClick();
        return Robolectric.buildActivity(AgendaPopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps "watch" in the detail and opens the stream screen it starts. */
    private static AgendaDetailStreamFragment watch(AgendaPopupActivity popup) throws InterruptedException {
        // The access button must start AgendaDetailStreamActivity; the class check fails at once
        // if it starts something else.
        popup.findViewById(R.id.agenda_popup_access_session).performClick();
        Intent next = shadowOf(popup).getNextStartedActivity();
        assertEquals(AgendaDetailStreamActivity.class.getName(), next.getComponent().getClassName());
        AgendaDetailStreamActivity screen = Robolectric.buildActivity(AgendaDetailStreamActivity.class, next).setup().get();
        // The fragment is attached asynchronously. After it appears, waitFor with a condition that
        // never holds serves as a fixed pause of 300, and its result is ignored.
        assertTrue(StandIn.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.agenda_detail_frame) != null));
        StandIn.waitFor(() -> false, 300);
        return (AgendaDetailStreamFragment) screen.getSupportFragmentManager().findFragmentById(R.id.agenda_detail_frame);
    }

    /** The view of the stream screen's channel tab. */
    private static View channel(AgendaDetailStreamFragment stream) {
        // Searches the stream fragment's child fragments, so it works only once the tabs exist;
        // the AssertionError makes a missing tab fail plainly.
        for (Fragment tab : stream.getChildFragmentManager().getFragments()) {
            if (tab instanceof AgendaBoardFragment) {
                return tab.getView();
            }
        }
        throw new AssertionError("no channel tab");
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out in a 1000 by 5000 box makes the RecyclerView bind holders;
        // findViewHolderForAdapterPosition gives null for a position not laid out, so such a
        // position fails here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirm() {
        // The latest dialog Robolectric recorded must still be showing and be an androidx
        // AlertDialog, or the cast fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
