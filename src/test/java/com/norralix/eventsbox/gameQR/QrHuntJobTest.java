/*
 * Tests the QR hunt from the scan to the rewards it unlocks. A fresh backend is seeded with an
 * earlier scan by user 1, a QR picture is rendered into a temporary PNG, and the camera permission
 * is granted before the event is entered. The scan helper clicks through to the scanner and fires
 * the camera surface's callbacks by hand. The checks then follow the find through the backend's
 * qr_scans table, the repeat-scan notice, the hunt list's check mark, the winners wall and the
 * challenge task.
 */
package com.norralix.eventsbox.gameQR;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.model.Attendee;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.EventBackend;
import standin.backend.Store;

/** The QR hunt (scan a hidden code) and the wall of those who found them all. */
@RunWith(RobolectricTestRunner.class)
public class QrHuntJobTest {

    /**
     * Each test gets a new folder, deleted afterwards. Because picture always asks it for the same
     * file name, picture can be called only once per test: a second newFile with an existing name
     * throws.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so that tearDown can stop it and scans can query its store.
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // The property holds a path inside this test's temporary folder, which is deleted
        // afterwards, so it must not be left set for the next test.
        System.clearProperty("eventsbox.camera.image");
        StandIn.stop(backend);
    }

    /** A picture of the QR code with the text, as the camera would see it. */
    private File picture(String text) throws Exception {
        // The size of the picture follows the returned matrix rather than a fixed 240, so the
        // loops cover every module whatever size the encoder returns.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Set modules become black pixels and unset ones white, giving dark-on-light
                // contrast.
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = folder.newFile("code.png");
        ImageIO.write(picture, "png", file);
        return file;
    }

    /** Opens the scan screen from the hunt's list and shows the camera the code. */
    private static GameQRScanActivity scan(MapNorralixActivity main) throws Exception {
        // The click on the hunt's scan button comes first, so that start has a scanner screen to
        // return.
        main.findViewById(R.id.scan_metamorfosis).performClick();
        GameQRScanActivity scanner = start(GameQRScanActivity.class);
        SurfaceView camera = scanner.findViewById(R.id.game_qr_camera_view);
        // The shadow SurfaceView's fake holder only records callbacks and never creates a surface.
        // Calling surfaceCreated on each recorded callback is what lets the scanner's camera code
        // run.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        // Lets the work started by the surface callbacks run before the caller reads the scanner's
        // banner and result.
        Screens.idle();
        return scanner;
    }

    /**
     * Counts matching rows rather than testing that one exists, so a duplicate record would show
     * up. For example, after two scans of the coffee code it must still be 1, not 2.
     */
    private int scans(int user, int qr) {
        return backend.store().select("qr_scans", r -> Store.integer(r, "user") == user && Store.integer(r, "qr") == qr).size();
    }

    @Test
    public void j75ScansAHiddenCodeAndSeesTheWinnersWall() throws Exception {
        // Ana found the welcome desk's code before; the coffee corner's is the last she lacks.
        JsonObject found = new JsonObject();
        found.addProperty("user", 1);
        found.addProperty("qr", 1);
        // With this row the coffee code (qr 2) is the only one user 1 still lacks, so finding it
        // should put her on the wall.
        backend.store().insert("qr_scans", found);
        System.setProperty("eventsbox.camera.image", picture("QR-HUNT-COFFEE").getPath());
        // Granted before the scanner starts; it is needed for the camera path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_game_qr);
        // Waits until the hunt list shows the coffee row, so the list has loaded before its scan
        // button is used.
        row(() -> main.findViewById(R.id.recycler_view_metamorfosis), "Coffee corner");
        GameQRScanActivity scanner = scan(main);
        // Found: its name on the banner, its page opened, the find recorded and the game told to reload.
        assertEquals("Coffee corner", ((TextView) scanner.findViewById(R.id.game_qr_scan_text)).getText().toString());
        // RESULT_OK is how the scanner tells the hunt screen to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent page;
        // Other screens, the scanner among them, were started before the page. The loop discards
        // started intents until it finds the ACTION_VIEW one, and fails if the queue runs dry
        // first.
        do {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no page opened", page);
        } while (!Intent.ACTION_VIEW.equals(page.getAction()));
        assertEquals("https://www.example.com/coffee", page.getDataString());
        // The record is written asynchronously, so this polls until exactly one row for user 1 and
        // qr 2 exists.
        assertTrue(StandIn.waitFor(() -> scans(1, 2) == 1));

        // Scanned again: the notice, and nothing recorded.
        GameQRScanActivity again = scan(main);
        assertEquals(again.getString(R.string.qr_already_scanned), ((TextView) again.findViewById(R.id.game_qr_scan_text)).getText().toString());
        // A repeat scan reports RESULT_CANCELED, so the hunt is not told to reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        // A condition that never holds, so this is a plain 500 ms wait. It gives a late duplicate
        // write time to land, so the count below shows that nothing was added, not merely that
        // nothing has arrived yet.
        StandIn.waitFor(() -> false, 500);
        assertEquals(1, scans(1, 2));

        // The hunt's list shown again has it checked.
        Screens.section(main, R.id.nav_game_qr);
        ImageView check = row(() -> main.findViewById(R.id.recycler_view_metamorfosis), "Coffee corner").findViewById(R.id.ic_meta_check);
        // The shadow drawable remembers which resource it was built from, so this tells the done
        // icon apart from the not-done one.
        assertEquals(R.drawable.ic_check_meta_done, shadowOf(check.getDrawable()).getCreatedFromResId());

        // The wall lists ben, who found both codes before, and now ana.
        ((ViewPager) main.findViewById(R.id.viewpagerGamification)).setCurrentItem(1);
        // Switching to tab 1 builds the wall lazily, so it is polled until it holds exactly two
        // attendees, with id 1 first and id 2 second.
        assertTrue(StandIn.waitFor(() -> {
            ListView wall = main.findViewById(R.id.list_view_wall);
            // The null check covers the moment before the wall tab's view exists.
            return wall != null && wall.getCount() == 2 && ((Attendee) wall.getItemAtPosition(0)).getId() == 1
                    && ((Attendee) wall.getItemAtPosition(1)).getId() == 2;
        }));

        // Its challenge task is done.
        Screens.section(main, R.id.nav_gamification);
        View hunt = row(() -> main.findViewById(R.id.recyclerGamification), "QR hunt");
        hunt.performClick();
        // "10/10" is the progress text of the finished coffee-corner task inside the expanded QR
        // hunt challenge.
        assertTrue(Screens.holds(row(() -> hunt.findViewById(R.id.listTasksGamification), "Find the coffee corner code"), "10/10"));
    }
}
