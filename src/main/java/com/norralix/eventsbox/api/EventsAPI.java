/*
 * Requests the events of a multi-event group from the main API and passes the raw response to the
 * IResult callback tagged "multievent_get". The POST is queued on the shared Volley queue and the
 * result arrives asynchronously.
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

public class EventsAPI {

    private final IResult mResultCallback;
    private final Context mContext;

    public EventsAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * The argument is sent as the "multievent" field, e.g. getEvents(4) posts multievent=4. Unlike
     * the other requests here, no "event" field is sent.
     */
    public void getEvents(final int event) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null callback means the reply is dropped; a JSONException from the
                        // callback is only printed.
                        if (null != mResultCallback)
                            try {
                                mResultCallback.notifySuccess("multievent_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("multievent_get", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "multievent_get");
                params.put("multievent", String.valueOf(event));
                // Token as stored in preferences at the moment the body is built; it may be empty.
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }
}
