/*
 * Tests lead capture by scanning a badge, and notes kept on a lead. A fresh backend runs for each
 * test, and the badge's QR picture is written to a temporary PNG. Its path goes into the camera
 * system property before the event is entered. scanCarla goes from the leads list to the scanner,
 * fires the camera surface callbacks and accepts the consent dialog. carlasLead then opens the
 * lead's profile from the list. The checks read the backend's leads and notes tables and the app's
 * local database, covering a first capture, a repeat by a user who already holds the lead, and a
 * note whose save races with further typing.
 */
package com.norralix.eventsbox.leads;

import static com.norralix.eventsbox.Screens.row;
import static com.norralix.eventsbox.Screens.start;
import static com.norralix.eventsbox.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.Screens;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.EventBackend;
import standin.backend.Store;

/** Scan a badge to capture a lead, then annotate the lead. */
@RunWith(RobolectricTestRunner.class)
public class LeadsJobsTest {

    /**
     * A fresh folder per test. badge always writes badge.png, so it can be called only once per
     * test, since newFile throws when the file already exists.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private EventBackend backend;

    @Before
    public void setUp() throws Exception {
        // Stored so that tearDown can stop it and the assertions and noteOnServer can read its
        // store.
        backend = StandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // The path points into this test's folder, which is deleted after the test, so the
        // property is cleared before the next test runs.
        System.clearProperty("eventsbox.camera.image");
        StandIn.stop(backend);
    }

    /** A picture of the QR code with the text, as the camera would see a badge. */
    private File badge(String text) throws Exception {
        // The image takes its width and height from the matrix, so the loops cover the full
        // encoded code.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Set modules are drawn black and the rest white.
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = folder.newFile("badge.png");
        ImageIO.write(picture, "png", file);
        return file;
    }

    /** From the leads list into the scanner, whose camera sees carla's badge; the consent is given. */
    private NewAddLeadActivity scanCarla(MapNorralixActivity main) throws Exception {
        // The leads section must be showing for its scan button to be found.
        Screens.section(main, R.id.nav_leads);
        main.findViewById(R.id.leads_scan).performClick();
        NewAddLeadActivity scanner = start(NewAddLeadActivity.class);
        SurfaceView camera = scanner.findViewById(R.id.camera_view_scanner);
        // The shadow holder never creates a surface by itself. Calling surfaceCreated on each
        // registered callback is what sets the scanner's camera going.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        // Lets the work queued by the callbacks run, so that the consent dialog exists before it
        // is fetched.
        Screens.idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.data_confirmation_checkbox)).setChecked(true);
        // The box is ticked before the confirm button is pressed, so consent is given when the
        // button acts.
        consent.findViewById(R.id.data_confirmation_button).performClick();
        return scanner;
    }

    /** Back in the leads list, carla's lead opens its profile. */
    private LeadProfileActivity carlasLead(MapNorralixActivity main) throws Exception {
        Screens.section(main, R.id.nav_leads);
        // Waits for Carla's row in the reloaded list before clicking it.
        row(() -> main.findViewById(R.id.recycler_leads), "Carla Rossi").performClick();
        return start(LeadProfileActivity.class);
    }

    /** The note that ana keeps on carla at the stand-in. */
    private String noteOnServer() {
        // The notes row is keyed by the writer (user 1) and the person noted (id_user 3). The
        // first match is returned and its note field read.
        return Store.text(backend.store().first("notes", r -> Store.integer(r, "user") == 1 && Store.integer(r, "id_user") == 3), "note");
    }

    @Test
    public void j67ScansABadgeAndAnnotatesTheLead() throws Exception {
        System.setProperty("eventsbox.camera.image", badge("QR-9393-CARLA").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        scanCarla(main);

        // The scan opens Carla's detail screen. The attendee list it was given must hold her (id
        // 3) first.
        ArrayList<?> shown = (ArrayList<?>) started(DetailAttendeeActivity.class).getSerializableExtra("listaAttendees");
        // Exactly one lead row for user 1 and lead 3 after a first scan.
        assertEquals(1, backend.store().select("leads", r -> Store.integer(r, "user") == 1 && Store.integer(r, "lead") == 3).size());
        assertEquals(3, ((Attendee) shown.get(0)).getId());
        // The lead is also in the app's local table, which is where the leads list reads from.
        assertEquals(1, new LeadsDAOImplem().select(EventDatabase.getInstance(main), main).size());

        // Back in the leads list, the lead opens its profile, where a note is kept.
        LeadProfileActivity lead = carlasLead(main);
        ((EditText) lead.findViewById(R.id.lead_profile_note_et)).setText("Call about the pilot");
        lead.findViewById(R.id.button_save_note_id).performClick();
        // The save reaches the server asynchronously, so this polls until the stored note matches.
        assertTrue(StandIn.waitFor(() -> noteOnServer().equals("Call about the pilot")));
    }

    @Test
    public void aBadgeScannedBeforeIsNotAddedAgain() throws Exception {
        System.setProperty("eventsbox.camera.image", badge("QR-9393-CARLA").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // User 2 already holds Carla as a lead before this scan. The count below therefore stays
        // at 1 if the repeat adds nothing.
        MapNorralixActivity main = StandIn.enterEvent("tok-ben-2", 2, 9393);
        NewAddLeadActivity scanner = scanCarla(main);

        String banner = scanner.getString(R.string.lead_already_scanned);
        // The banner is set asynchronously, so it is polled until it shows the already-scanned
        // text.
        assertTrue(StandIn.waitFor(() -> ((TextView) scanner.findViewById(R.id.detail_scan_text)).getText().toString().equals(banner)));
        assertEquals(1, backend.store().select("leads", r -> Store.integer(r, "user") == 2 && Store.integer(r, "lead") == 3).size());
    }

    @Test
    public void theNoteKeptIsTheOneSavedWhileTheUserTypesOn() throws Exception {
        System.setProperty("eventsbox.camera.image", badge("QR-9393-CARLA").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapNorralixActivity main = StandIn.enterEvent("tok-ana-1", 1, 9393);
        scanCarla(main);
        // Takes the detail screen opened by the scan off the started-activity queue before the
        // lead profile is opened.
        started(DetailAttendeeActivity.class);
        LeadProfileActivity lead = carlasLead(main);
        EditText note = lead.findViewById(R.id.lead_profile_note_et);
        note.setText("Call about the pilot");
        lead.findViewById(R.id.button_save_note_id).performClick();
        // The server has the note; the user types on before its answer is handled.
        long end = System.currentTimeMillis() + 30_000;
        while (!noteOnServer().equals("Call about the pilot") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The new text is typed after the server holds the first note but before the app handles
        // its reply.
        note.setText("Call about the pilot and the budget");
        // The button's "OK" text marks the moment the save's reply has been handled.
        assertTrue(StandIn.waitFor(() -> "OK".equals(((TextView) lead.findViewById(R.id.button_save_note_id)).getText().toString())));
        // The local copy of attendee 3 must keep the note that was sent, not the later text typed
        // into the field.
        assertEquals("Call about the pilot", new DAOFactory().createAttendeeDAO()
                .selectAttendee(EventDatabase.getInstance(lead), 3, lead).getNote());
    }
}
