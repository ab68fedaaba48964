/*
 * Loads the current event's speakers with one form-encoded POST to REGISTER_URL on the shared
 * Volley queue and passes the raw response or the VolleyError to the IResult callback. The
 * callback gets the tag "e_speaker_get_event", which differs from the action
 * "speaker_get_all_static" sent to the server.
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

public class SpeakerAPI {

    /**
     * May be null; both listeners check it before calling.
     */
    private final IResult mResultCallback;
    private final Context mContext;

    public SpeakerAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getSpeakers(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                    try {
                        // Callers must match on this tag, not on the action name in the body; a
                        // JSONException from the callback is printed and swallowed.
                        mResultCallback.notifySuccess("e_speaker_get_event", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("e_speaker_get_event", error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Server action name; it differs from the callback tag above.
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // The token and event id come from PreferencesNorralix when Volley builds the
                // body, so values changed before sending are the ones used.
                params.put("token", PreferencesNorralix.getToken(mContext));
                // Device default language code, e.g. "es".
                params.put("lang",Locale.getDefault().getLanguage());
                // Sent with each speakers request as the api_key parameter.
                params.put("api_key", URLS.API_STRING);

                return params;
            }
        };

        // Returns at once; the result arrives later through the listeners.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }

}
