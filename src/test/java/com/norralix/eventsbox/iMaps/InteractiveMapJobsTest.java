package com.norralix.eventsbox.iMaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaInteractiveMap;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;

/** The interactive maps from the main screen's menu, and the sessions held at a point. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveMapJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
        // The maps' pictures sit on an image host that can't be had here: Picasso gets a blank one.
        picasso(new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request request) {
                return "images.example".equals(request.uri.getHost());
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                return new Result(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        picasso(null);
        StandIn.stop(backend);
    }

    /** Puts the Picasso in place of the app's (none: the next use builds a fresh one). */
    private static void picasso(Picasso picasso) throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        if (picasso != null) {
            Picasso.setSingletonInstance(picasso);
        }
    }

    /** The map's picture, an overlay for its areas and a marker per point (4 views) on the screen. */
    private static boolean mapDrawn(Activity screen) throws InterruptedException {
        return StandIn.waitFor(() -> {
            System.gc();
            View map = screen.findViewById(R.id.layout_interactive_map);
            return map != null && ((ViewGroup) map).getChildCount() == 4;
        });
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPointOfTheMapListsItsSessionsWhichOpen() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The sessions come from the agenda, stored when it was opened.
        nav.getMenu().performIdentifierAction(R.id.nav_agenda, 0);
        assertTrue(StandIn.waitFor(() -> new DAOFactory().createAgendaDAOImplem()
                .selectMapAgenda(EventDatabase.getInstance(main), 1, main).size() == 1));

        nav.getMenu().performIdentifierAction(R.id.nav_imaps, 0);
        // The map's picture, then an overlay for its areas, then a marker per point (Hall A, Hall B),
        // whatever the garbage collector does while the picture loads.
        assertTrue(mapDrawn(main));
        ((ViewGroup) main.findViewById(R.id.layout_interactive_map)).getChildAt(2).performClick();

        Dialog point = ShadowDialog.getLatestDialog();
        assertEquals("Hall A", ((TextView) point.findViewById(R.id.interactive_maps_title)).getText().toString());
        assertEquals("Keynotes", ((TextView) point.findViewById(R.id.interactive_maps_text)).getText().toString());
        RecyclerView sessions = point.findViewById(R.id.interactive_maps_recycler);
        assertEquals(1, sessions.getAdapter().getItemCount());
        assertEquals("Opening keynote", ((TextView) row(sessions, 0).findViewById(R.id.map_agenda_name)).getText().toString());
        row(sessions, 0).performClick();
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(AgendaPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(1, ((Agenda) popup.getSerializableExtra("agenda")).getId());
    }

    @Test
    public void theMapOfASessionsPointIsShownAgainAfterARotation() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The maps are stored when the maps screen is opened.
        nav.getMenu().performIdentifierAction(R.id.nav_imaps, 0);
        assertTrue(StandIn.waitFor(() -> new DAOFactory().createInteractiveMapsDAOImplem()
                .select(EventDatabase.getInstance(main), main).size() == 2));

        // A session's location menu opens the map of its point (Hall A, id 1).
        Intent location = new Intent(main, AgendaInteractiveMap.class).putExtra("imap", 1);
        ActivityController<AgendaInteractiveMap> screen = Robolectric.buildActivity(AgendaInteractiveMap.class, location).setup();
        // A rotation rebuilds the map's fragment through its empty constructor.
        screen.recreate();
        assertTrue(mapDrawn(screen.get()));
    }
}
