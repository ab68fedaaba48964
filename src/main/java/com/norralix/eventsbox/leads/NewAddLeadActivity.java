/*
 * Runs a QR scanner screen that turns a scanned code into a lead for the current event. The camera
 * preview starts and stops with the surface, and each detection is posted to the UI thread. There
 * a consent dialog opens, and only a ticked checkbox sends the code to the server. The reply is
 * parsed to store the lead locally, show a green or red result banner and, when a matching local
 * attendee exists, open that attendee's detail screen. The curr_qr field is shared across all
 * these steps so that one physical code produces a single dialog and request at a time.
 */
package com.norralix.eventsbox.leads;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddLeadActivity extends AppCompatActivity {

    private DAOFactory daoFactory;

    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text;

    /**
     * Holds the code whose dialog or request is in progress. Detections equal to it are ignored
     * until cancel, a request failure or the banner timeout clears it.
     */
    private String curr_qr;
    private EventDatabase eventDatabase;
    /**
     * Loaded once in onCreate for the current event and possibly null; it decides whether the
     * consent dialog shows the custom policy link.
     */
    private Meetmap meetmap;

    private LeadsDAOImplem leadsDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Created in onCreate, started and stopped with the preview surface, and released only in
     * onDestroy.
     */
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_lead);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle("Scan");

        // Starting empty means the first detection of any code opens a dialog.
        curr_qr = "";

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Passes a fresh EventDatabase.getInstance call rather than the eventDatabase field, for
        // the current event id stored in preferences.
        meetmap = meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(this), PreferencesNorralix.getIdEvent(this), getApplicationContext());

        cameraView = findViewById(R.id.camera_view_scanner);
        text_scan = findViewById(R.id.detail_scan_text);
        layout_text = findViewById(R.id.layout_scan_text);

        // Restricting the detector to QR_CODE makes other barcode formats produce no detections.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        // Ties the camera to the preview surface: it starts once the surface exists and stops when
        // it is destroyed, such as when the activity goes to the background.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without the CAMERA permission the method returns silently, so the preview
                    // stays empty and nothing is detected.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    ie.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Unable to start the camera", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
        // receiveDetections is called for every processed frame, so the same code arrives many
        // times while it stays in view.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {}
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Posting to a view moves the work onto the UI thread, which both the dialog
                    // and the curr_qr check need.
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first detected barcode is used when several are in the
                            // frame.
                            final String qr_scanned = barcodes.valueAt(0).displayValue;

                            // Filters out the repeated detections of the code already being
                            // handled; a different code still opens a new dialog.
                            if(!curr_qr.equals(qr_scanned)){
                                curr_qr = qr_scanned;

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewAddLeadActivity.this);
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.dialog_data_confirmation, null);
                                alertDialog.setView(dialogView);
                                alertDialog.setCancelable(true);
                                // Only cancelling (back or tap outside) clears curr_qr here.
                                // Dismissing through the send button leaves it set until the
                                // request completes.
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        curr_qr = "";
                                    }
                                });

                                final AlertDialog ad = alertDialog.create();

                                final CheckBox checkBox = dialogView.findViewById(R.id.data_confirmation_checkbox);
                                TextView textView = dialogView.findViewById(R.id.data_confirmation_text);

                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                // The custom text replaces the layout's default only when a
                                // meetmap exists, custom_policy is 1 and the policy URL is
                                // non-empty.
                                if ((meetmap != null) && (meetmap.getCustom_policy() == 1) && (!meetmap.getUrl_policy().equals(""))) {
                                    String url = meetmap.getUrl_policy();
                                    String p = getResources().getString(R.string.lopd_text2);
                                    String new_p = "<span style=\"font-size: 15px; \"> " + p + " " + "</span>";
                                    String part2 = getResources().getString(R.string.lopd_text2_privacy);
                                    String privacy = "<a href=\"" + url + "\">" + part2 + "</a>";
                                    // The "$privacy" placeholder inside lopd_text2 becomes a link
                                    // whose label is lopd_text2_privacy and whose target is the
                                    // event's policy URL. LinkMovementMethod (set above) makes
                                    // that link tappable.
                                    new_p = new_p.replace("$privacy", privacy);

                                    textView.setText(Html.fromHtml(new_p, Html.FROM_HTML_MODE_COMPACT));

                                }

                                Button sendData = dialogView.findViewById(R.id.data_confirmation_button);

                                sendData.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The consent checkbox gates sending. Unticked, only a
                                        // toast appears and the dialog stays open.
                                        if (checkBox.isChecked()) {
                                            getScannerAttendee(qr_scanned);
                                            ad.dismiss();

                                        } else {
                                            Toast.makeText(NewAddLeadActivity.this, getApplicationContext().getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                });

                                sendData.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

                                ad.show();
                            }

                        }
                    });
                }
            }
        });

    }

    /**
     * release frees the camera source, which the stop call on surface destruction does not do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Treats the action bar up button as going back, then still defers to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Posts the scanned value as a form request through the shared Volley queue. Both the success
     * and error listeners run on the main thread, so they can touch the views and curr_qr
     * directly.
     */
    private void getScannerAttendee(final String token) {

        String url = "https://api.eventsapp.example/api/index.php";

        final StringRequest stringRequestResult = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A malformed reply logs, shows an error toast and clears curr_qr, so
                            // the same code can be scanned again.
                            parseJSONgetScannerAttendee(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            curr_qr = "";
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error shows the no-connection message, including server error
                // statuses. curr_qr is cleared so the same code can be retried.
                curr_qr = "";
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "lead_add");
                // The event id and the token parameter both come from stored preferences; the
                // scanned value travels separately as the lead parameter.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(NewAddLeadActivity.this.getApplicationContext())));
                params.put("os", "android");
                params.put("lead", token);
                params.put("token", PreferencesNorralix.getToken(NewAddLeadActivity.this.getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestResult);


    }


    /**
     * Throws JSONException if the reply lacks error or error_name or, on success, any of the
     * result fields. The caller then resets curr_qr and the banner is left unchanged.
     */
    private void parseJSONgetScannerAttendee(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");

        // The value is discarded, but the call still requires error_name to be present in every
        // reply.
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject jsonResult = jsonObject.getJSONObject("result");

            int idLead = jsonResult.getInt("id");
            String name = jsonResult.getString("name");
            String last_name = jsonResult.getString("last_name");
            String position = jsonResult.getString("position");
            String company = jsonResult.getString("company");
            String img = jsonResult.getString("image");

            // Shows the banner if a previous timeout hid it.
            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(getResources().getString(R.string.lead_ok));
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            Lead lead = new Lead();
            lead.setId(idLead);
            lead.setName(name);
            lead.setLast_name(last_name);
            lead.setPosition(position);
            lead.setCompany(company);
            lead.setImg(img);

            // The lead is stored locally before the attendee lookup, using the server's id.
            leadsDAOImplem.insert(lead, eventDatabase, getApplicationContext());

            // Looks up a local attendee with the same id as the lead. An id of 0 is treated as "no
            // match", and then no detail screen opens.
            Attendee a = attendeeDAOImplem.selectAttendee(eventDatabase, lead.getId(), getApplicationContext());
            if (a.getId() != 0) {
                ArrayList<Attendee> listattendees = new ArrayList<>();

                listattendees.add(a);

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                Bundle extras = new Bundle();

                // Passes a one-element list with index 0 and single set to 1, so the detail screen
                // shows just this attendee.
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees", listattendees);
                intent.putExtra("single", 1);

                intent.putExtras(extras);
                startActivity(intent);
            }

        } else {

            String message = "Error";

            // Maps server error codes to messages: 3 or 4 becomes lead_not_found and 6 becomes
            // lead_already_scanned. Any other code, for example 5, keeps the generic "Error".
            switch (error) {
                case 3:
                case 4:
                    message = getResources().getString(R.string.lead_not_found); //QR non trovato nel database
                    break;
                case 6:
                    message = getResources().getString(R.string.lead_already_scanned);
                    break;
            }

            if (layout_text.getVisibility() == View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(message);
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }

        // Hide the result banner after a delay and allow the same code to be scanned again
        if (layout_text.getVisibility() == View.VISIBLE) {
            // Both branches above leave the banner visible, so this reset is scheduled after every
            // parsed reply.
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    layout_text.setVisibility(View.GONE);
                    curr_qr = "";
                }
            };

            // A Handler made this way uses the current thread's looper, here the main thread. So
            // 3000 ms after the reply the banner hides and the same code can open a dialog again.
            Handler handler = new Handler();
            handler.postDelayed(r, 3000L);
        }

    }

    /**
     * Opens a fixed privacy page with ACTION_VIEW in whichever app handles the web URL. This is
     * separate from the event-specific policy link shown in the dialog.
     */
    public void openPrivacy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://eventsapp.example/app_privacy.php"));
        startActivity(i);
    }

}
