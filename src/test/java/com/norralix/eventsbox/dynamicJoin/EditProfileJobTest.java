/*
 * Checks profile editing for user 1 at event 9393. One test checks how an empty language answer is
 * filled on entry. The other checks how an edited field reaches both the backend's attendee row
 * and the local copy read through JoinDAOImplem. stored reads a field's value from the backend row
 * so the tests can compare before and after a save.
 */
package com.norralix.eventsbox.dynamicJoin;

import static com.norralix.eventsbox.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.sqlite.EventDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Edit my profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    /** Ana's value of the field at the event, as the backend keeps it. */
    private String stored(int field) {
        // Finds the backend's attendee row for user 1 at event 9393 and returns the value of the
        // field with the given id. An absent field gives the empty string, the same as an empty
        // value would.
        return backend.store().first("attendees", r -> Store.integer(r, "user") == 1 && Store.integer(r, "event") == 9393)
                .getAsJsonArray("fields").asList().stream().map(e -> e.getAsJsonObject())
                .filter(f -> Store.integer(f, "id") == field).map(f -> Store.text(f, "value")).findFirst().orElse("");
    }

    @Test
    public void aLanguageLeftEmptyTakesTheEventsFirstLanguage() throws Exception {
        // Blanks field 10 in the backend row before entering, so the entry receives an empty
        // answer for it.
        backend.store().first("attendees", r -> Store.integer(r, "user") == 1 && Store.integer(r, "event") == 9393)
                .getAsJsonArray("fields").asList().stream().map(e -> e.getAsJsonObject())
                .filter(f -> Store.integer(f, "id") == 10).findFirst().get().addProperty("value", "");
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        // The dynamic fields saved in preferences are searched by the ref "lang", and that entry's
        // value is expected to be "en".
        assertEquals("en", PreferencesNorralix.getDynamicFields(main).stream()
                .filter(join -> join.getRef().equals("lang")).findFirst().get().getValue());
    }

    @Test
    public void j68ChangesAFieldOfMyProfile() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_profile);
        // The profile editor keeps the screen from being captured.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The EditText edited is the one inside the row that Screens.row returns for the text
        // "Organizer".
        EditText position = row(() -> main.findViewById(R.id.recycler_view_dynamic_profile), "Organizer")
                .findViewById(R.id.dynamic_join_text);
        position.setText("Programme chair");
        Fragment editor = main.getSupportFragmentManager().findFragmentById(R.id.content_map);
        // The save runs through the fragment's own menu handler with a RoboMenuItem carrying the
        // save id, so no toolbar view is touched.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_edit_profile));

        assertTrue(StandIn.waitFor(() -> stored(4).equals("Programme chair")));
        // Field 1 keeps its old value, which shows that the save changes only the edited field.
        assertEquals("Ana", stored(1));
        // The local copy of my answers follows.
        assertTrue(StandIn.waitFor(() -> new JoinDAOImplem().select(EventDatabase.getInstance(main), main).stream()
                .anyMatch(join -> join.getId() == 4 && join.getValue().equals("Programme chair"))));
    }
}
