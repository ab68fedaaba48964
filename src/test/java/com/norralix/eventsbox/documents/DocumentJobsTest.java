/*
 * Opens the documents sections of the main screen for event 9393 and checks the lists they show,
 * the activity each tap starts and the click log the backend records. The helpers row, text and
 * list let the test read RecyclerView rows: list waits until the list exists with the expected
 * item count, and row lays the list out so that view holders exist. The single test goes from the
 * loose documents to a folder opened in MapDocumentsActivity, and then to the user's own documents
 * in MapMyDocumentsFragment.
 */
package com.norralix.eventsbox.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The event's documents from the main screen: the loose ones, a folder's, and my own. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        StandIn.stop(backend);
    }

    private static View row(RecyclerView list, int position) {
        // A measure spec of 0 is UNSPECIFIED with size 0. The layout that follows gives the list a
        // 1000 by 2000 area; without it findViewHolderForAdapterPosition finds no holder and the
        // call below throws a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static RecyclerView list(View root, int id, int rows) throws InterruptedException {
        // The view may not exist yet while the section is still loading, so the test polls for
        // both its presence and its item count. The list is looked up again on return.
        assertTrue(StandIn.waitFor(() -> root.findViewById(id) != null
                && ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount() == rows));
        return root.findViewById(id);
    }

    @Test
    public void documentsAreListedLooseByFolderAndMineAndOpen() throws Exception {
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_doc, 0);
        View screen = main.findViewById(R.id.content_map);
        RecyclerView loose = list(screen, R.id.recycler_documents, 1);
        assertEquals("Conference programme", text(loose, 0, R.id.documents_title));
        RecyclerView folders = list(screen, R.id.recycler_documents_folder, 2);
        assertEquals("Practical guides", text(folders, 1, R.id.documents_folder_name));

        row(loose, 0).performClick();
        // getNextStartedActivity removes the intent from the queue, so the call after the folder
        // tap sees only that tap's start.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://files.example/events/9393/programme.pdf", viewer.getStringExtra("url"));
        // Store.text reads the log's document field as text, so the id is compared as the string
        // "5".
        assertTrue(StandIn.waitFor(() -> backend.store().first("logs", log -> Store.text(log, "action").equals("click_document")
                && Store.text(log, "document").equals("5")) != null));

        row(folders, 1).performClick();
        Intent folder = shadowOf(main).getNextStartedActivity();
        assertEquals(2, folder.getIntExtra("id", 0));
        // follow launches the folder intent and returns the MapDocumentsActivity it creates, whose
        // title and list are checked next.
        MapDocumentsActivity guides = StandIn.follow(folder, MapDocumentsActivity.class);
        assertEquals("Practical guides", guides.getTitle().toString());
        RecyclerView inFolder = list(guides.getWindow().getDecorView(), R.id.recycler_documents, 2);
        assertEquals("Venue guide", text(inFolder, 0, R.id.documents_title));
        assertEquals("Speaker checklist", text(inFolder, 1, R.id.documents_title));

        // Ana's own upload only: Ben's document is not stored, the event's are not hers.
        nav.getMenu().performIdentifierAction(R.id.nav_my_doc, 0);
        // The switch to the own-documents fragment is polled because the fragment change may land
        // after performIdentifierAction returns.
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof MapMyDocumentsFragment));
        RecyclerView mine = list(main.findViewById(R.id.content_map), R.id.recycler_documents, 1);
        assertEquals("Speaker checklist", text(mine, 0, R.id.documents_title));
    }
}
