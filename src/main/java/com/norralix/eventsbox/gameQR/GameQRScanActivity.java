package com.norralix.eventsbox.gameQR;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Scans the QR codes of the QR game with the camera, as NewAddLeadActivity scans badges. A code is
 * looked up among the event's QR objects stored locally: an unknown or already scanned code shows a
 * red banner; a new one shows its name on a green banner, is marked scanned locally and sent to the
 * server (qr_object_scan), opens its page when it has one and sets RESULT_OK, on which the callers
 * reload the game from the server.
 */
public class GameQRScanActivity extends AppCompatActivity {

    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text;

    private String curr_qr;
    private CameraSource cameraSource;
    private EventDatabase eventDatabase;
    private GameQRDAOImplem gameQRDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qr_scan);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        curr_qr = "";

        eventDatabase = EventDatabase.getInstance(this);
        gameQRDAOImplem = new DAOFactory().createGameQRDAOImplem();

        cameraView = findViewById(R.id.game_qr_camera_view);
        text_scan = findViewById(R.id.game_qr_scan_text);
        layout_text = findViewById(R.id.game_qr_layout_scan_text);

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The callers ask for the permission before opening this screen.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Detections arrive off the main thread.
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            String qr_scanned = barcodes.valueAt(0).displayValue;
                            // The camera reports the same code on every frame while it is in view.
                            if (!curr_qr.equals(qr_scanned)) {
                                curr_qr = qr_scanned;
                                checkCode(qr_scanned);
                            }
                        }
                    });
                }
            }
        });
    }

    private void checkCode(String code) {
        GameQR gameQR = gameQRDAOImplem.selectGameQR(eventDatabase, code, this);

        layout_text.setVisibility(View.VISIBLE);
        if (gameQR.getId() == 0) {
            text_scan.setText(getString(R.string.game_qr_not_found));
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        } else if (gameQR.getScanned() == 1) {
            text_scan.setText(getString(R.string.qr_already_scanned));
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        } else {
            text_scan.setText(gameQR.getTitle());
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));
            setResult(RESULT_OK);
            gameQR.setScanned(1);
            gameQRDAOImplem.insert(gameQR, eventDatabase, this);
            sendScan(gameQR.getId());
            if (gameQR.getUrl() != null && !gameQR.getUrl().equals("")) {
                PreferencesApp.openUrl(gameQR.getUrl(), this);
            }
        }

        // After 3 s the banner hides and the same code can be read again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout_text.setVisibility(View.GONE);
                curr_qr = "";
            }
        }, 3000L);
    }

    /** Tells the server that the caller found the QR object; the callers reload the game, so the reply is not read. */
    private void sendScan(final int idQr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                response -> { }, error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_scan");
                params.put("qr", String.valueOf(idQr));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(GameQRScanActivity.this)));
                params.put("token", PreferencesNorralix.getToken(GameQRScanActivity.this));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also releases the barcode detector attached to the camera source.
        cameraSource.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
