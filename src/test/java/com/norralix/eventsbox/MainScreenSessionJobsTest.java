package com.norralix.eventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.news.MapNewsFragment;
import com.norralix.eventsbox.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;

/** The main screen without a login, switching the event, and the app settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSessionJobsTest {

    private EventBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // StandIn.start resets the app's process-wide singletons and points the app at this
        // backend's address, so each test begins as a fresh app start.
        backend = StandIn.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work settle and drops queued requests and started activities before the
        // backend goes, so nothing carries into the next test.
        StandIn.stop(backend);
    }

    /** The intent of the app's activity that starts next (the system's permission request aside). */
    private Intent started() throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(StandIn.waitFor(() -> {
            // Intents without a component, such as the system's permission request, are taken and
            // skipped; if the queue empties first, the lambda returns false and waitFor turns the
            // looper again.
            for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                if (intent.getComponent() != null) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        }, 30_000));
        return next[0];
    }

    /** A list once its adapter has the rows, laid out so that each row has its view. */
    private static RecyclerView shown(RecyclerView list, int rows) throws Exception {
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 30_000));
        // Zero specs measure unbounded, and the 1000 by 4000 layout gives room to bind every
        // expected row, so findViewHolderForAdapterPosition finds a holder for each asserted row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the row has no bound holder, so callers pass the list
        // through shown first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutALoginAModuleThatNeedsOneOffersTheLogin() throws Exception {
        MapNorralixActivity main = StandIn.enterWithoutLogin(backend);
        // The second app start drops the login, so the token is empty while event 9394 stays
        // selected.
        assertEquals("", PreferencesNorralix.getToken(app));
        assertEquals(9394, PreferencesNorralix.getIdEvent(app));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the menu's callback as a drawer tap does; here it
        // shows the sheet and leaves the map's content fragment unreplaced.
        nav.getMenu().performIdentifierAction(R.id.nav_news, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapNewsFragment);

        sheet.findViewById(R.id.no_login_open_login).performClick();
        assertEquals(ContainerMailActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void changeEventLeavesTheEventForTheEventsList() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        main.findViewById(R.id.meetmap_change_event).performClick();

        Intent next = started();
        assertEquals(EventsBoxActivity.class.getName(), next.getComponent().getClassName());
        // Leaving resets the stored event id to 0 and finishes the main screen.
        assertEquals(0, PreferencesNorralix.getIdEvent(app));
        assertTrue(main.isFinishing());
        // Built from the intent the app sent, so the extras it carried reach the events list.
        EventsBoxActivity box = Robolectric.buildActivity(EventsBoxActivity.class, next).setup().get();
        assertTrue(StandIn.waitFor(() -> box.findViewById(R.id.listEvents) != null, 30_000));
        // shown waits until the adapter holds exactly two rows, then checks their titles in order.
        RecyclerView list = shown(box.findViewById(R.id.listEvents), 2);
        assertEquals("Sample Conference 2030", text(list, 0, R.id.item_event_title));
        assertEquals("Sample Workshop Day", text(list, 1, R.id.item_event_title));
    }

    @Test
    public void settingsSwitchTheAppLanguageAndReloadTheEvent() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        main.findViewById(R.id.meetmap_settings).performClick();

        Intent next = started();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        RecyclerView langs = shown(settings.findViewById(R.id.recycler_settings_langs), 2);
        assertEquals("English", text(langs, 0, R.id.joinOptionFilter));
        assertEquals("español", text(langs, 1, R.id.joinOptionFilter));

        // The click goes to the row's layoutFilterJoin, not its text; position 1 is the second
        // language.
        langs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutFilterJoin).performClick();
        assertEquals("es", PreferencesNorralix.getAppLang(app));
        assertEquals(SplashScreenMapActivity.class.getName(), started().getComponent().getClassName());
    }
}
