/*
 * Tests the logged-in user's events list: entering an event, an event behind an access code,
 * joining through the dynamic form, and logging out. Each test starts a fresh backend and reaches
 * the screens by following intents from the splash screen with a stored login. The started helper
 * waits on the application's queue of started activities, peeking so that nothing is consumed
 * until an intent is there, then takes it. Results are checked in preferences, the app's local
 * database and the backend's attendees store.
 */
package com.norralix.eventsbox.loginEventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenActivity;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The user's events list, entering one, joining one with its form, logging out. */
@RunWith(RobolectricTestRunner.class)
public class EventsBoxJobsTest {

    /**
     * Stopped in tearDown; anInvitedUserJoinsWithTheFormAndEntersTheEvent reads its store.
     */
    private EventBackend backend;
    /**
     * Used for the shadow's started-activity queue and for reading preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** The launcher's route for a stored login with no event chosen. */
    private EventsBoxActivity eventsBox(String token, int user) throws Exception {
        // Event 0 means no event is chosen, so the launcher route ends at the events list.
        StandIn.loggedIn(token, user, 0);
        return StandIn.follow(new Intent(app, SplashScreenActivity.class), EventsBoxActivity.class);
    }

    /** A list once its adapter has the rows, laid out so that each row has its view. */
    private static RecyclerView shown(RecyclerView list, int rows) throws Exception {
        // The wait requires an exact row count, not a minimum. Measuring and a tall 4000 px layout
        // then give every row a view holder. Without the layout, findViewHolderForAdapterPosition
        // returns null and row fails.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView events(EventsBoxActivity box) throws Exception {
        // The list view exists only once the screen has built it. Both events (9393 and 9394) must
        // then be in the adapter.
        assertTrue(StandIn.waitFor(() -> box.findViewById(R.id.listEvents) != null));
        return shown(box.findViewById(R.id.listEvents), 2);
    }

    /** The attendee's stored value of the field. */
    private static String value(JsonObject attendee, int field) {
        // Looks up the entry in the attendee's fields array whose id matches and returns its
        // value. It returns null when no entry has that id.
        for (JsonElement entry : attendee.getAsJsonArray("fields")) {
            if (Store.integer(entry.getAsJsonObject(), "id") == field) {
                return Store.text(entry.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    /** The intent of the activity that the app starts next (a chain of requests may come first). */
    private Intent started() throws Exception {
        // Peeking leaves the intent queued while polling for up to 30 s. getNextStartedActivity
        // then removes it, so each call takes the next intent in the queue.
        assertTrue(StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30_000));
        return shadowOf(app).getNextStartedActivity();
    }

    private String startedNext() throws Exception {
        return started().getComponent().getClassName();
    }

    @Test
    public void tappingAnEventEntersIt() throws Exception {
        RecyclerView list = events(eventsBox("tok-ana-1", 1));
        assertEquals("Sample Conference 2030", ((TextView) row(list, 0).findViewById(R.id.item_event_title)).getText().toString());
        row(list, 0).performClick();

        // Entering goes through the map splash screen, and the chosen event (9393) is saved in
        // preferences and in the local events table.
        assertEquals(SplashScreenMapActivity.class.getName(), startedNext());
        assertEquals(9393, PreferencesNorralix.getIdEvent(app));
        assertEquals("Sample Conference 2030", new DAOFactory().createMeetmapDAO()
                .selectMeetmapById(EventDatabase.getInstance(app), 9393, app).getTitle());
    }

    @Test
    public void anEventWithAnAccessCodeOpensOnlyWithItsCode() throws Exception {
        RecyclerView list = events(eventsBox("tok-ana-1", 1));
        // Row 1 is event 9394, which asks for an access code in a dialog.
        row(list, 1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etCategory)).setText("WRONG1");
        StandIn.confirmDialog();
        // A wrong code shows another dialog. The wait ends only when the latest dialog differs
        // from the code dialog and is showing.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()));
        // Nothing is started and no access is remembered for 9394 after the wrong code.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        assertEquals(false, PreferencesNorralix.getAccessCode(9394, app));
        // Dismissed so that the next click's code dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        row(list, 1).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCategory)).setText("WORK24");
        StandIn.confirmDialog();
        assertEquals(SplashScreenMapActivity.class.getName(), startedNext());
        assertEquals(9394, PreferencesNorralix.getIdEvent(app));
        // After the right code, access to 9394 is stored, so it is remembered beyond this entry.
        assertTrue(PreferencesNorralix.getAccessCode(9394, app));
        // The event uses branding: its logo came with event_get_branding.
        assertEquals("https://images.example/events/9394/brand-logo.png", PreferencesNorralix.getAppLogo(app));
    }

    @Test
    public void anInvitedUserJoinsWithTheFormAndEntersTheEvent() throws Exception {
        // Dan is invited to 9394 (status 0): the app routes him to the join form of the stored event.
        StandIn.loggedIn("tok-dan-4", 4, 9394);
        // The events list is reached first; the form intent is taken from the queue after it.
        StandIn.follow(new Intent(app, SplashScreenActivity.class), EventsBoxActivity.class);
        Intent form = started();
        assertEquals(JoinDynamicActivity.class.getName(), form.getComponent().getClassName());
        // Built from the queued intent itself, so the form gets the extras the app sent.
        JoinDynamicActivity join = Robolectric.buildActivity(JoinDynamicActivity.class, form).setup().get();

        // Name, last name, company, photo, privacy check, button; the last profile (9393) fills them.
        RecyclerView fields = shown(join.findViewById(R.id.recycler_view_dynamic_join), 6);
        // The prefill from the earlier profile arrives later and rebinds the rows. Each pass lays
        // the list out again before reading the last-name row.
        assertTrue(StandIn.waitFor(() -> {
            fields.layout(0, 0, 1000, 4000);
            View lastName = row(fields, 1).findViewById(R.id.dynamic_join_text);
            return lastName != null && "Brown".equals(((TextView) lastName).getText().toString());
        }, 30_000));
        ((EditText) row(fields, 2).findViewById(R.id.dynamic_join_text)).setText("Brown & Partners");
        // Position 4 is the privacy checkbox, which must be ticked before the button at position 5
        // is pressed.
        row(fields, 4).findViewById(R.id.dynamic_join_checkbox).performClick();
        row(fields, 5).findViewById(R.id.dynamic_join_button).performClick();

        assertEquals(SplashScreenMapActivity.class.getName(), startedNext());
        JsonObject dan = backend.store().first("attendees", r -> Store.integer(r, "user") == 4 && Store.integer(r, "event") == 9394);
        // The join moves Dan from status 0 to status 3 and records that the terms were accepted.
        assertEquals(3, Store.integer(dan, "status"));
        assertEquals(1, Store.integer(dan, "terms_accepted"));
        // Field 12 keeps the prefilled last name and field 13 the company typed in.
        assertEquals("Brown", value(dan, 12));
        assertEquals("Brown & Partners", value(dan, 13));
    }

    @Test
    public void logOutFromTheEventsListForgetsTheLogin() throws Exception {
        EventsBoxActivity box = eventsBox("tok-ana-1", 1);
        events(box);
        // The PopupMenu is only a way to get an empty Menu for the activity to fill through
        // onCreateOptionsMenu.
        Menu options = new PopupMenu(box, box.getWindow().getDecorView()).getMenu();
        box.onCreateOptionsMenu(options);
        MenuItem logOut = options.findItem(R.id.log_out);
        assertTrue(logOut.isVisible());
        box.onOptionsItemSelected(logOut);

        // Logging out starts the events list again. The intent is taken here and replayed below.
        Intent restart = started();
        // After logging out, the token is an empty string and the stored user id is "0".
        assertEquals("", PreferencesNorralix.getToken(app));
        assertEquals("0", PreferencesNorralix.getId(app));
        // The list restarts, and without a login it hands over to the login choice.
        Robolectric.buildActivity(EventsBoxActivity.class, restart).setup();
        assertEquals(ChooseCodeMailActivity.class.getName(), startedNext());
    }
}
