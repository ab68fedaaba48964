/*
 * Asks the main API for the current user's attendee record in a given event and passes the raw
 * response to the IResult callback tagged "is_joined". The request is a form-encoded POST queued
 * on the shared Volley queue, and the answer arrives asynchronously.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class JoinedAPI {

    private final IResult mResultCallback;
    private final Context mContext;

    public JoinedAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }
    /**
     * The token and event id come from the caller rather than preferences, so this can query an
     * event other than the stored one. The user id is still read from PreferencesNorralix when the
     * body is built.
     */
    public void isJoined(final String tokenShared, final int id_event) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null callback drops the reply; a JSONException from the callback is
                        // only printed.
                        if (null != mResultCallback)
                            try {
                                mResultCallback.notifySuccess("is_joined", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("is_joined", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                params.put("user", PreferencesNorralix.getId(mContext));

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }

}
