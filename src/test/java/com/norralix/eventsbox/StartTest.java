package com.norralix.eventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.loginEventsbox.ChooseCodeMailActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The launcher routes by the stored token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private Intent launch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // confirmDialog runs each turn because the launcher's alert holds back its next start
        // until accepted.
        StandIn.waitFor(() -> {
            StandIn.confirmDialog();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // If the wait times out this returns null, and the caller fails on getComponent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheLauncherAsksForCodeOrMail() throws Exception {
        Intent next = launch();
        assertEquals(ChooseCodeMailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRejectedTokenIsClearedAndTheSameScreenFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The assertions below expect the backend to refuse this token and the launcher to reset
        // it to an empty string.
        PreferencesNorralix.setToken(app, "tok-revoked");
        Intent next = launch();
        assertEquals("", PreferencesNorralix.getToken(app));
        assertTrue(next.getComponent().getClassName().endsWith("ChooseCodeMailActivity"));
    }

    /** The retry dialog that the event's first request leaves when the server can't be reached. */
    private static Dialog retryOffered() throws InterruptedException {
        // Looking up the retry button by id keeps any other showing dialog from counting.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.general_retry_button_retry) != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRetryThatFailsAgainLeavesASingleRetryDialog() throws Exception {
        StandIn.loggedIn("tok-ana-1", 1, 9393);
        // A backend started and at once stopped leaves an address nothing listens on, so every
        // request the splash screen sends fails.
        EventBackend gone = EventBackend.start(0);
        gone.stop();
        System.setProperty("eventsbox.server", gone.url());
        Robolectric.buildActivity(SplashScreenMapActivity.class).setup();
        Dialog first = retryOffered();
        first.findViewById(R.id.general_retry_button_retry).performClick();
        // A newer latest dialog with the first no longer showing means the failed retry replaced
        // the dialog instead of stacking a second one.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != first));
        assertFalse(first.isShowing());
    }

    @Test
    public void aBrandingThatCannotBeReadOffersARetry() throws Exception {
        // The workshop's logo comes as a bare address, not as an image object.
        backend.store().first("events", Store.eq("id", 9394)).getAsJsonObject("branding")
                .addProperty("logo_color", "https://images.example/events/9394/brand-logo.png");
        // Stores user 2 with event 9394 so the splash screen loads the event whose branding was
        // just changed.
        StandIn.loggedIn("tok-ben-2", 2, 9394);
        Robolectric.buildActivity(SplashScreenMapActivity.class).setup();
        retryOffered();
    }

    @Test
    public void aStoredLoginEntersTheEventsMainScreenWithItsMenu() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().size() > 0);
    }
}
