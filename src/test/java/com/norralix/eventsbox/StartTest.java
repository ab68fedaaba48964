package com.norralix.eventsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import standin.backend.EventBackend;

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
        StandIn.waitFor(() -> {
            StandIn.confirmDialog();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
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
        PreferencesNorralix.setToken(app, "tok-revoked");
        Intent next = launch();
        assertEquals("", PreferencesNorralix.getToken(app));
        assertTrue(next.getComponent().getClassName().endsWith("ChooseCodeMailActivity"));
    }

    @Test
    public void aStoredLoginEntersTheEventsMainScreenWithItsMenu() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().size() > 0);
    }
}
