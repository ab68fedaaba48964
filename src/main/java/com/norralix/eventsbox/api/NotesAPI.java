/*
 * Fetches the attendee's notes for the currently stored event with one POST through the shared
 * Volley queue. The raw response or the VolleyError goes to the IResult callback under the key
 * "notes_get". The event id and session token are read from stored preferences when the request
 * body is built, so both must be saved before sending. Results arrive asynchronously, and a null
 * callback discards them.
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

public class NotesAPI {
    private IResult mResultCallback;
    private Context mContext;

    public NotesAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;

    }


    public void getNotes() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {

                    // The body is passed on unparsed; a JSONException raised inside the callback
                    // is printed and that response is lost.
                    public void onResponse(String response) {
                        if (mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess("notes_get", response);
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
                            mResultCallback.notifyError("notes_get", error);
                        }
                    }

                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_notes");
                // Converted to text because Volley form parameters are all strings.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // Unlike the meetmap requests, this one sends the stored token and no api key.
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

}
