/*
 * Fetches attendees for the current event from the main API and passes the raw response to the
 * IResult callback tagged "attendee_get_event". The POST is queued on the shared Volley queue. The
 * form fields, including the stored token and last-update date, are read from preferences when
 * Volley builds the body.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AttendeeAPI {

    private final IResult mResultCallback;
    private final Context mContext;

    public AttendeeAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Returns right away; the outcome arrives later through the callback.
     */
    public void getAttendees() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // With a null callback the reply is dropped; a JSONException from the
                        // callback is only printed.
                        if (null != mResultCallback)
                            try {
                                mResultCallback.notifySuccess("attendee_get_event", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("attendee_get_event", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                // Date of the last attendee update as stored in PreferencesNorralix, sent
                // unchanged together with "all" set to "1".
                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(mContext));
                params.put("all", "1");

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }
}
