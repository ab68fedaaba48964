package com.norralix.eventsbox.documents.doc;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.sqlite.RoomDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Documents stored through the Room database's DocumentDao, read back as the documents screens read them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentStorageTest {

    private static Document document(int id, int folder, int my, int event, int order) {
        Document document = new Document();
        document.setId(id);
        document.setName("Document " + id);
        document.setFile("https://files.example/" + id + ".pdf");
        document.setFolder(folder);
        document.setMy(my);
        document.setEvent(event);
        document.setOrder(order);
        return document;
    }

    /** Observes the list as a screen does and waits until it holds the documents of these ids, in this order. */
    private static void assertShows(LiveData<List<Document>> live, Integer... expected) throws InterruptedException {
        AtomicReference<List<Integer>> seen = new AtomicReference<>();
        live.observeForever(documents -> {
            List<Integer> ids = new ArrayList<>();
            documents.forEach(document -> ids.add(document.getId()));
            seen.set(ids);
        });
        StandIn.waitFor(() -> Arrays.asList(expected).equals(seen.get()));
        assertEquals(Arrays.asList(expected), seen.get());
    }

    @Test
    public void storedDocumentsComeBackPerListInTheirOrder() throws Exception {
        StandIn.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Room refuses the main thread, as on a device.
        Thread store = new Thread(() -> RoomDatabase.getDatabase(app).documentDao().insertAll(Arrays.asList(
                document(11, 0, 0, 9393, 2), document(12, 0, 0, 9393, 1), document(13, 4, 0, 9393, 3),
                document(14, 0, 1, 9393, 4), document(15, 0, 0, 9394, 5))));
        store.start();
        store.join();
        DocumentRepository repository = new DocumentRepository(app);

        assertShows(repository.getAllNoFolders(9393), 12, 11);
        assertShows(repository.getAllFolders(9393, 4), 13);
        assertShows(repository.getAllMy(9393), 14);
        assertEquals("Document 13", repository.get(13).getName());

        // A new fetch first clears the event's documents; the other event's stay.
        repository.deleteAllEvent(9393);
        assertShows(repository.getAllEvent(9393));
        assertShows(repository.getAllEvent(9394), 15);
    }
}
