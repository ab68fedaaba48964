/*
 * Sends two kinds of POST request to the events endpoint through the shared Volley request queue
 * and reports each outcome to the IResult callback given to the constructor. Each request tags its
 * callback with a fixed key ("meetmap_get" or "meetmap_get_code"), so one callback object can tell
 * which request answered. Both methods return at once, and results arrive later through the
 * anonymous listeners. When the callback is null, results and errors are dropped.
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

public class MeetmapAPI {


    /**
     * Receives both success and error results, keyed by request; may be null, in which case every
     * response is discarded.
     */
    private IResult mResultCallback;
    /**
     * Used only to reach the shared request queue and the stored event id.
     */
    private Context mContext;

    public MeetmapAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;

    }

    /**
     * Requests the event's static data for the given event code; the device language goes out
     * under both "language" and "lang".
     */
    public void getMeetmap(String code_event) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            try {
                                // notifySuccess is declared to throw JSONException, so the raw
                                // body is handed over and a parse failure in the callback is only
                                // printed.
                                mResultCallback.notifySuccess("meetmap_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError("meetmap_get", error);
                        }
                    }

                }
        ) {


            @Override
            protected Map<String, String> getParams() {
                // Volley builds the POST body from this map when it sends the request, so the
                // locale is read then and not when getMeetmap was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_static");
                params.put("event", code_event);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        // The request joins the app-wide singleton queue; no tag or handle is kept, so it cannot
        // be cancelled from this class.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }


    /**
     * Takes no argument: the event id comes from stored preferences, read when Volley builds the
     * body, so it must be stored before the request goes out.
     */
    public void getMeetmapCode() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess("meetmap_get_code", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError("meetmap_get_code", error);
                        }
                    }

                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

}
