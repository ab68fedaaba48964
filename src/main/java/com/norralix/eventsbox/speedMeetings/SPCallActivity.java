/*
 * Shows a speed meeting's video room in a WebView. The room URL comes from the "call" extra and
 * the meeting from the "meeting" extra. The page loads only once camera, audio-settings and
 * microphone permissions are all granted: onResume asks for the missing ones,
 * onRequestPermissionsResult asks again or gives up, and loadEmbeddedRoomUrl adds the room
 * parameter. In-page media requests are granted only to an origin matching the room URL's scheme,
 * host and port. When the activity is destroyed, it posts a done request and emits a
 * "meeting_update" socket event with the status the server returns.
 */
package com.norralix.eventsbox.speedMeetings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCallActivity extends AppCompatActivity {

    private WebView webView;
    private static final int PERMISSION_REQUEST_CODE = 1234;
    private String roomUrlString = "";
    /**
     * Appended to the room URL exactly as written, query mark included.
     */
    private final String roomParameters = "?skipMediaPermissionPrompt";
    private SpeedMeeting spMeeting;
    /**
     * Set once a permission is refused for good; the system then answers each request at once, so
     * asking again on each resume would never end.
     */
    private boolean permissionsRefused = false;

    // List of mandatory application permissions.
    private final String[] requiredDangerousPermissions = new String[]
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.RECORD_AUDIO
            };

    public SPCallActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.speedmeeting_call);
        // Clearing the cache and history means each launch starts without pages left from an
        // earlier call.
        webView.clearCache(true);
        webView.clearHistory();

        spMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");

        roomUrlString = getIntent().getStringExtra("call");

        WebViewUtils.configureWebView(webView);
        // The chrome client answers the page's camera and microphone requests, and the plain
        // WebViewClient keeps navigation inside this WebView.
        webView.setWebChromeClient(new CustomWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null URL means nothing has loaded yet, so coming back to an open room does not reload
        // it. Once permissions are refused for good, the page stays blank.
        if (webView.getUrl() == null) {
            if (isPendingPermissions()) {
                if (!permissionsRefused) {
                    requestCameraAndAudioPermissions();
                }
            } else {
                loadEmbeddedRoomUrl();
            }
        }
    }

    private void loadEmbeddedRoomUrl() {
        // A room URL ending in /room becomes /room?skipMediaPermissionPrompt.
        String url = roomUrlString + roomParameters;
        webView.loadUrl(url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denials trigger another request while a pending permission may still be asked for
        // (not refused for good). The room loads only when no result is a denial; an empty result
        // array counts as no denials.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResultsContainsDenials(grantResults)) {
                // canAskAgain is true while at least one still-missing permission would show a
                // rationale.
                if (isPendingPermissions() && canAskAgain()) {
                    requestCameraAndAudioPermissions();
                } else {
                    permissionsRefused = true;
                }
            } else {
                loadEmbeddedRoomUrl();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class CustomWebChromeClient extends WebChromeClient {
        private final Activity activity;

        public CustomWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        /**
         * The grant or deny call is made on the UI thread, and only the resources the page asked
         * for are granted.
         */
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isRoomOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            });
        }
    }

    /**
     * Returns false for a null origin or room URL. Uri.getPort gives -1 when no port is written,
     * so an origin with an explicit :443 does not match a room URL that omits it.
     */
    private boolean isRoomOrigin(Uri origin) {
        if (origin == null || roomUrlString == null) {
            return false;
        }
        Uri room = Uri.parse(roomUrlString);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(room.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(room.getHost())
                && origin.getPort() == room.getPort();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraAndAudioPermissions() {
        // Asks only for the permissions not yet granted; results come back to
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        requestPermissions(getPendingPermissions(), PERMISSION_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String[] getPendingPermissions() {
        // Collects every required permission that checkSelfPermission reports as denied, keeping
        // the order of requiredDangerousPermissions.
        List<String> pendingPermissions = new ArrayList<>();
        for (String permission : requiredDangerousPermissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(permission);
            }
        }
        String[] ret = new String[pendingPermissions.size()];
        pendingPermissions.toArray(ret);
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canAskAgain() {
        for (String permission : getPendingPermissions()) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPendingPermissions() {
        String[] pendingPermissions = getPendingPermissions();
        return pendingPermissions.length > 0;
    }

    private boolean grantResultsContainsDenials(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the done request every time the activity is destroyed, using the meeting read in
        // onCreate.
        setDone(spMeeting);
    }

    /**
     * Posts mm_set_done with done fixed at 1 for the given meeting. Network errors are ignored,
     * and a response that fails to parse is printed and dropped.
     */
    public void setDone(final SpeedMeeting meeting){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.conference-app.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                
                try {
                    parseJSONsetDone(response, meeting);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_set_done");
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("done", String.valueOf(1));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The "status" value is read and emitted without checking error. A response missing "status",
     * "error" or "error_name" throws before the emit, so no socket update is sent.
     */
    private void parseJSONsetDone(String strings, SpeedMeeting meeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(strings);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        int state = jsonObject.getInt("status");
        SocketInstance.getInstance().emit("meeting_update", meeting.getId(), state, PreferencesNorralix.getIdEvent(getApplicationContext()));
    }
}
