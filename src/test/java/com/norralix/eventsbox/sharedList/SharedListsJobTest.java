/*
 * Covers two ways of getting a shared list as user 2 in event 9393: joining an existing list by
 * its code, and creating new public or private lists. Both go through the options button, which
 * opens a list dialog. Item 0 joins a list and item 1 creates one. Either choice opens a second
 * dialog, which is read as the latest dialog after Screens.idle. Results are checked in the
 * shared_lists and shared_list_members tables of the backend. editTextIn finds the join dialog's
 * text field, and create repeats the whole creation flow for one list.
 */
package com.norralix.eventsbox.sharedList;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Shared agenda lists. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsJobTest {

    /**
     * Set in setUp and read by the tests to check stored rows.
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

    /**
     * Depth-first search for the first EditText in a view tree, used because the join dialog's
     * field is not looked up by id. Returns null when the tree holds none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups, so each cast inside only runs on a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void j69JoinsAListByItsCodeAndAddsASessionToIt() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        Screens.section(main, R.id.nav_shared_list);
        // The list screen must show an existing row before the options button is used.
        row(() -> main.findViewById(R.id.item_recycler_shared_lists), "Team agenda");
        // Join a shared list: the code ana gave.
        main.findViewById(R.id.shared_lists_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The join dialog only appears once pending work has run, so idle must come before the
        // latest dialog is read.
        Screens.idle();
        Dialog join = ShadowDialog.getLatestDialog();
        // The code goes into the first text field found anywhere in the dialog's window.
        editTextIn(join.getWindow().getDecorView()).setText("ANA1");
        ((AlertDialog) join).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(() -> main.findViewById(R.id.item_recycler_shared_lists), "Ana's picks").performClick();
        // Membership of user 2 in list 1 is polled for, because the store may not have it right
        // after the taps.
        assertTrue(StandIn.waitFor(() -> backend.store().first("shared_list_members",
                r -> Store.integer(r, "list") == 1 && Store.integer(r, "user") == 2) != null));

        // The list opens as an agenda where a bookmark adds the session to the list.
        SharedListActivity list = start(SharedListActivity.class);
        // The bookmark button inside the session row adds that session to the open list.
        row(() -> list.findViewById(R.id.shared_list_container), "Data in healthcare").findViewById(R.id.agendaMy).performClick();
        // The check compares against the exact text "1,3,2", so the order of the ids in the stored
        // string matters.
        assertTrue(StandIn.waitFor(() -> Store.text(backend.store().first("shared_lists", Store.eq("id", 1)), "sessions").equals("1,3,2")));
    }

    @Test
    public void j69CreatesAPublicListOnlyWithItsSwitchOn() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        Screens.section(main, R.id.nav_shared_list);
        row(() -> main.findViewById(R.id.item_recycler_shared_lists), "Team agenda");
        // Two lists are made, one with the switch on and one with it off, so that each is_public
        // value can be found by the list's name.
        create(main, "Open picks", true);
        create(main, "Own picks", false);
        // is_public is read as an integer: 1 for the list made with the switch on, 0 for the one
        // made with it off.
        assertEquals(1, Store.integer(backend.store().first("shared_lists", r -> Store.text(r, "name").equals("Open picks")), "is_public"));
        assertEquals(0, Store.integer(backend.store().first("shared_lists", r -> Store.text(r, "name").equals("Own picks")), "is_public"));
    }

    /**
     * Opens the options, picks item 1 (create), and fills the name and the public switch in the
     * dialog that follows. It then taps create and returns once the new name shows in the list.
     */
    private void create(MapNorralixActivity main, String name, boolean isPublic) throws Exception {
        main.findViewById(R.id.shared_lists_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.shared_list_dialog_name)).setText(name);
        ((SwitchCompat) dialog.findViewById(R.id.shared_list_dialog_public)).setChecked(isPublic);
        dialog.findViewById(R.id.shared_list_dialog_create).performClick();
        // The test reads the store straight after both calls, relying on this row to show that the
        // list exists.
        row(() -> main.findViewById(R.id.item_recycler_shared_lists), name);
    }
}
