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
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

/** J75: the QR hunt (scan a hidden code) and the wall of those who found them all. */
@RunWith(RobolectricTestRunner.class)
public class QrHuntJobTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("eventsbox.camera.image");
        backend.stop();
    }

    /** A picture of the QR code with the text, as the camera would see it. */
    private File picture(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = folder.newFile("code.png");
        ImageIO.write(picture, "png", file);
        return file;
    }

    @Test
    public void j75ScansAHiddenCodeAndSeesTheWinnersWall() throws Exception {
        System.setProperty("eventsbox.camera.image", picture("QR-HUNT-COFFEE").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        Screens.section(main, R.id.nav_game_qr);
        row(() -> main.findViewById(R.id.recycler_view_metamorfosis), "Coffee corner");
        main.findViewById(R.id.scan_metamorfosis).performClick();
        GameQRScanActivity scanner = start(GameQRScanActivity.class);
        SurfaceView camera = scanner.findViewById(R.id.game_qr_camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        Screens.idle();
        // Found: its name on the banner, its page opened, and the game told to reload.
        assertEquals("Coffee corner", ((TextView) scanner.findViewById(R.id.game_qr_scan_text)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent page;
        do {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no page opened", page);
        } while (!Intent.ACTION_VIEW.equals(page.getAction()));
        assertEquals("https://www.example.com/coffee", page.getDataString());

        // The wall lists ben, who found both codes.
        ((ViewPager) main.findViewById(R.id.viewpagerGamification)).setCurrentItem(1);
        assertTrue(StandIn.waitFor(() -> {
            ListView wall = main.findViewById(R.id.list_view_wall);
            return wall != null && wall.getCount() == 1 && ((Attendee) wall.getItemAtPosition(0)).getId() == 2;
        }));
    }
}
