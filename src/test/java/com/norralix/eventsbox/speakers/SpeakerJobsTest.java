/*
 * Opens the speakers section of the main screen as user 1 and checks three behaviours. First, a
 * tap on a speaker opens the detail screen with that speaker's list index, and its chat menu item
 * opens a message screen for the speaker's user id. Second, opening a profile leaves the list's
 * item count unchanged. Third, a search typed without accents still finds a last name stored with
 * one. openSpeakers serves all three tests and returns only once the list holds three speakers.
 * The tests read the static MapSpeakers2Fragment.speakerArrayList, so an index in that list is
 * treated as the same position in the adapter.
 */
package com.norralix.eventsbox.speakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Speaker;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The speakers of the event, one speaker's profile and a chat with them. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerJobsTest {

    /**
     * Set in setUp. One test edits a stored speaker through it before the app loads the list.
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

    /** The speakers from the main screen's menu, once the three are listed. */
    private static MapNorralixActivity openSpeakers() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The menu handler is called directly instead of tapping the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_speakers));
        // Polls for up to 30 000 ms until the list view exists and its adapter holds three items.
        // The view is checked first because it may not exist yet.
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.recyclerSpeakers) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerSpeakers)).getAdapter().getItemCount() == 3, 30_000));
        return main;
    }

    @Test
    public void theSpeakersListOpensASpeakersProfileAndChatsWithTheirUser() throws Exception {
        MapNorralixActivity main = openSpeakers();
        RecyclerView list = main.findViewById(R.id.recyclerSpeakers);

        // Stays -1 unless some speaker's last name matches. If several matched, the last one's
        // index would be kept.
        int carla = -1;
        for (int i = 0; i < MapSpeakers2Fragment.speakerArrayList.size(); i++) {
            if (MapSpeakers2Fragment.speakerArrayList.get(i).getLastname().equals("Rossi")) carla = i;
        }
        // A RecyclerView binds no view holders until it has been measured and laid out, and
        // without them findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(carla).itemView.performClick();
        // Under Robolectric the click only records the intent, so the intent is read from the
        // shadow and the detail screen is built from it by hand.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailSpeakerActivity.class.getName(), detail.getComponent().getClassName());
        // indexSpeaker carries the position found above.
        assertEquals(carla, detail.getIntExtra("indexSpeaker", -1));

        DetailSpeakerActivity speaker = Robolectric.buildActivity(DetailSpeakerActivity.class, detail).setup().get();
        // The condition never holds, so this just lets 300 ms pass while the profile fills in.
        StandIn.waitFor(() -> false, 300);
        TextView name = speaker.findViewById(R.id.speaker_profile_name);
        assertEquals("Carla Rossi", name.getText().toString());

        // A RoboMenuItem that carries only the chat item's id is enough to drive the handler.
        speaker.onOptionsItemSelected(new RoboMenuItem(R.id.item_chat_speaker));
        Intent chat = shadowOf(speaker).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // 3 is the user id expected for this speaker. The default of 0 would show that the extra
        // was missing.
        assertEquals(3, chat.getIntExtra("idUser", 0));
    }

    @Test
    public void aProfileOpenedFromTheListLeavesTheListAsItWas() throws Exception {
        MapNorralixActivity main = openSpeakers();
        RecyclerView list = main.findViewById(R.id.recyclerSpeakers);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is set up before the count is read, so the list must still hold 3
        // items after the profile has loaded.
        Robolectric.buildActivity(DetailSpeakerActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aNameWithAnAccentIsFoundWhenTypedWithout() throws Exception {
        // Speaker 1's stored last name is changed to one with an accent before the app loads the
        // speakers.
        backend.store().first("speakers", Store.eq("id", 1)).addProperty("lastname", "Rossí");
        MapNorralixActivity main = openSpeakers();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item is added to the toolbar menu later than the list, so it is polled for.
        assertTrue(StandIn.waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null));
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("carla rossi", false);

        RecyclerView list = main.findViewById(R.id.recyclerSpeakers);
        // The accentless query leaves one item. The static list then starts with the accented
        // name, which shows the list itself is filtered.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rossí", MapSpeakers2Fragment.speakerArrayList.get(0).getLastname());
    }
}
