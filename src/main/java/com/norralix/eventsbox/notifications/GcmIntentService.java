/*
 * Obtains a push registration token on a worker thread and posts it to the server together with
 * the session token, event id, device model and language. onHandleIntent runs registerGCM, which
 * fetches the token, queues the POST on the shared Volley queue, and then broadcasts the
 * registration-complete action inside the app. The broadcast is sent even if fetching the token
 * threw, and in that case its token extra is null. The server reply is parsed as JSON to read its
 * error field.
 */
package com.norralix.eventsbox.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.iid.InstanceID;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * IntentService uses this name for its worker thread.
     */
    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Register GCM Registration Token
        registerGCM();

    }

    private void registerGCM() {
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking call; this is acceptable here because onHandleIntent runs off the main
            // thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            // Reached only when getToken returned without throwing.
            sendRegistrationToServer(token);

        } catch (Exception e) {

        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(final String token) {
        // sending gcm token to server
        updateGCMtoken(token);
    }

    private void updateGCMtoken (final String tokenGCM) {

        // Volley sends the request asynchronously and delivers the listeners on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not valid JSON raises JSONException, which is caught and
                    // printed here.
                    parseJSONupdateGCMtoken(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors are ignored
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "user_update_device_token");
                // Read when Volley builds the body, not when the request object is created.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device_token", tokenGCM);
                params.put("device", Build.MODEL);
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // The language is the two-letter code of the device default locale.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        // The application context is used because the service stops once onHandleIntent returns.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    private void parseJSONupdateGCMtoken(String response) throws JSONException {
        JSONObject jResponse = new JSONObject(response);
        // getInt throws JSONException if "error" is missing or is not a number.
        int error=jResponse.getInt("error");

    }
}
