/*
 * Covers a user's own agenda under Robolectric. It tests starring sessions into favourites and the
 * my-agenda filter, taking a free seat, and joining and leaving a queue. It also tests registering
 * through a session group, and a paid session's payment screen and stream access. Each test starts
 * a backend, changes its store where a case needs it, enters event 9393 as user 1 or 2, opens the
 * agenda and works on a day page's rows. Results are checked on screen through the agendaLimited
 * label and in the backend's tables. row() lays the list out before every lookup.
 */
package com.norralix.eventsbox.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.agendaStream.AgendaDetailStreamActivity;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.URLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Favourites and "my agenda", limited sessions, queue and groups, paid sessions. */
@RunWith(RobolectricTestRunner.class)
public class MyAgendaTest {

    /**
     * Matched against each day page's date argument by dayList.
     */
    private static final String DAY_1 = "2030-10-14";
    private static final String DAY_2 = "2030-10-15";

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
    public void aStarredSessionIsKeptAsFavouriteAndMyAgendaShowsOnlyMine() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        MapAgendaFragment agenda = openAgenda(main);
        RecyclerView day = dayList(agenda, DAY_1);

        row(day, 1).findViewById(R.id.agendaMy).performClick();
        // The star must reach the favorites table as a session row for user 2 with content 2.
        assertTrue(StandIn.waitFor(() -> backend.store().first("favorites", row -> Store.integer(row, "user") == 2
                && Store.text(row, "type").equals("session") && Store.integer(row, "content") == 2) != null));
        // PreferencesFavs keeps favourite session ids as a comma-separated string, which is split
        // here and searched for "2".
        assertTrue(StandIn.waitFor(() -> Arrays.asList(PreferencesFavs.getFavSessions(main).split(",")).contains("2")));

        // menu_agenda_my switches the agenda to the user's own sessions; the wait lets the list
        // refresh.
        shadowOf(main).clickMenuItem(R.id.menu_agenda_my);
        StandIn.waitFor(() -> false, 300);
        // The starred session and the limited one Ben is registered in; not the keynote.
        assertEquals(List.of("Data in healthcare", "Hands-on: building event apps"), names(dayList(agenda, DAY_1)));
    }

    @Test
    public void starringASessionKeepsEachFixedSessionOnceInTheFavourites() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_1);

        row(day, 1).findViewById(R.id.agendaMy).performClick();
        assertTrue(StandIn.waitFor(() -> Arrays.asList(PreferencesFavs.getFavSessions(main).split(",")).contains("2")));
        // The fixed sessions are added on each read, not stored with the starred one.
        List<String> favourites = Arrays.asList(PreferencesFavs.getFavSessions(main).split(","));
        // Collections.frequency would return 2 if the fixed id URLS.king_agenda.get(0) had also
        // been saved with the starred one.
        assertEquals(1, Collections.frequency(favourites, URLS.king_agenda.get(0)));
    }

    @Test
    public void aFreeSeatIsTakenFromTheAgendaRow() throws Exception {
        // Ben leaves the workshop, so one of its two seats is free.
        backend.store().delete("registrations", row -> Store.integer(row, "user") == 2 && Store.integer(row, "session") == 3);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_1);
        // With one seat free, row 2, the workshop, offers registration.
        assertEquals(main.getString(R.string.limited_agenda_register), button(day, 2));

        row(day, 2).findViewById(R.id.agendaLimited).performClick();
        // Registration first asks for confirmation; without confirm(), nothing is sent to the
        // backend.
        confirm();
        assertTrue(StandIn.waitFor(() -> backend.store().first("registrations",
                row -> Store.integer(row, "user") == 1 && Store.integer(row, "session") == 3) != null));
        // The label turns to registered only after the list refreshes from the backend's reply.
        assertTrue(StandIn.waitFor(() -> main.getString(R.string.limited_agenda_registered).equals(button(day, 2))));
    }

    @Test
    public void aFullSessionWithAQueueIsJoinedAndLeftByTheQueueId() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_1);
        // With the store unchanged, the workshop is full, so its button offers the queue instead
        // of a seat.
        assertEquals(main.getString(R.string.queue_add_button), button(day, 2));

        row(day, 2).findViewById(R.id.agendaLimited).performClick();
        confirm();
        assertTrue(StandIn.waitFor(() -> backend.store().first("session_queue",
                row -> Store.integer(row, "user") == 1 && Store.integer(row, "session") == 3) != null));
        assertTrue(StandIn.waitFor(() -> main.getString(R.string.queue_delete_button).equals(button(day, 2))));

        // The same button now leaves the queue, and the queue table ends empty.
        row(day, 2).findViewById(R.id.agendaLimited).performClick();
        confirm();
        assertTrue(StandIn.waitFor(() -> backend.store().select("session_queue", row -> true).isEmpty()));
    }

    @Test
    public void aSessionGroupIsJoinedByRegisteringInOneOfItsSessions() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_2);
        List<String> rows = names(day);
        // Afternoon choice is a group row; its member Closing panel is not listed on the day
        // itself.
        int group = rows.indexOf("Afternoon choice");
        assertFalse(rows.contains("Closing panel"));

        // Tapping the group's button opens AgendaGroupActivity rather than registering directly.
        row(day, group).findViewById(R.id.agendaLimited).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaGroupActivity.class.getName(), next.getComponent().getClassName());
        AgendaGroupActivity groupScreen = Robolectric.buildActivity(AgendaGroupActivity.class, next).setup().get();
        RecyclerView sessions = layOut(groupScreen.findViewById(R.id.agenda_group_recyclerview));
        assertEquals(List.of("Networking lunch", "Closing panel"), names(sessions));

        // Registering in the group's second session, Closing panel, must finish the group screen
        // with RESULT_OK and store a registration for session 6.
        row(sessions, 1).findViewById(R.id.agendaLimited).performClick();
        confirm();
        assertTrue(StandIn.waitFor(groupScreen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(groupScreen).getResultCode());
        assertTrue(backend.store().first("registrations", row -> Store.integer(row, "user") == 2 && Store.integer(row, "session") == 6) != null);
    }

    @Test
    public void aPaidSessionGoesToPaymentAndStaysUnpaidWhenTheStandInRefuses() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_2);
        // Rows are found by name rather than by fixed position.
        int paid = names(day).indexOf("Masterclass: event analytics");
        assertEquals(main.getString(R.string.buy_session), button(day, paid));

        row(day, paid).findViewById(R.id.agendaLimited).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaPaymentActivity.class.getName(), next.getComponent().getClassName());
        AgendaPaymentActivity payment = Robolectric.buildActivity(AgendaPaymentActivity.class, next).setup().get();
        RecyclerView sessions = layOut(payment.findViewById(R.id.agenda_payment_recycler));
        assertEquals(1, sessions.getAdapter().getItemCount());
        ((CheckBox) row(sessions, 0).findViewById(R.id.agenda_payment_item_checkbox)).setChecked(true);
        assertTrue(((TextView) payment.findViewById(R.id.agenda_payment_total)).getText().toString().contains("45.0"));

        payment.findViewById(R.id.agenda_payment_buy).performClick();
        // The purchase ends in the agenda_payment_error toast; the screen stays open and no
        // purchase row is stored.
        assertTrue(StandIn.waitFor(() -> payment.getString(R.string.agenda_payment_error).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(payment.isFinishing());
        assertTrue(backend.store().select("purchases", row -> true).isEmpty());

        // Its detail still refuses the session's stream.
        row(day, paid).performClick();
        AgendaPopupActivity popup = Robolectric.buildActivity(AgendaPopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.agenda_popup_access_session).performClick();
        // For an unpaid session, the access button must not start the stream screen; it shows a
        // dialog with agenda_no_access instead.
        assertFalse(started(popup, AgendaDetailStreamActivity.class));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals(popup.getString(R.string.agenda_no_access), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPurchaseMarkedInTheStandInCountsAsBought() throws Exception {
        // The limited paid session and an unlimited copy of it, both bought by Ana through the stand-in's own call.
        JsonObject unlimited = backend.store().first("sessions", Store.eq("id", 4)).deepCopy();
        unlimited.addProperty("id", 40);
        unlimited.addProperty("name", "Masterclass replay");
        unlimited.addProperty("limited", 0);
        backend.store().insert("sessions", unlimited);
        backend.store().markSessionBought(1, 4);
        backend.store().markSessionBought(1, 40);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        RecyclerView day = dayList(openAgenda(main), DAY_2);
        // Both bought sessions show the registered label.
        assertEquals(main.getString(R.string.limited_agenda_registered), button(day, names(day).indexOf("Masterclass replay")));
        int paid = names(day).indexOf("Masterclass: event analytics");
        assertEquals(main.getString(R.string.limited_agenda_registered), button(day, paid));

        row(day, paid).performClick();
        AgendaPopupActivity popup = Robolectric.buildActivity(AgendaPopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        popup.findViewById(R.id.agenda_popup_access_session).performClick();
        // Once the session is bought, its access button starts the stream screen.
        assertTrue(started(popup, AgendaDetailStreamActivity.class));
    }

    /** Whether the screen was among the activities started since the last look. */
    private static boolean started(Activity from, Class<? extends Activity> screen) {
        boolean found = false;
        // Drains every recorded start, so the screen is found even if others were started around
        // it; a later call then sees only newer starts.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            found |= next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        }
        return found;
    }

    /** Taps the positive button of the dialog that shows. */
    private static void confirm() {
        // The latest dialog must be showing before its positive button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the agenda from the main screen's menu and waits for its day pages. */
    private static MapAgendaFragment openAgenda(MapNorralixActivity main) throws InterruptedException {
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.nav_agenda));
        assertTrue(StandIn.waitFor(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
            // Waits for more than one child page, so both day pages exist before dayList looks for
            // DAY_2.
            return shown instanceof MapAgendaFragment && shown.getChildFragmentManager().getFragments().size() > 1;
        }));
        return (MapAgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    private static RecyclerView dayList(MapAgendaFragment agenda, String date) {
        for (Fragment page : agenda.getChildFragmentManager().getFragments()) {
            if (page.getView() != null && date.equals(page.getArguments().getString("date"))) {
                return layOut(page.getView().findViewById(R.id.recycler_agenda));
            }
        }
        throw new AssertionError("no page for " + date);
    }

    /**
     * A 1000 by 5000 layout gives every row of these short lists a view holder.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * Lays the list out again before each lookup, since a tap or refresh may rebind it; a position
     * with no bound row gives a null holder.
     */
    private static android.view.View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The agendaLimited label tells a row's state, such as register, registered, queue or buy.
     */
    private static String button(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.agendaLimited)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.agendaName)).getText().toString());
        }
        return names;
    }
}
