/*
 * Fetches the event agenda and its session categories from the main API and hands each raw
 * response string to the IResult callback given at construction. Both methods queue a form-encoded
 * POST on the shared Volley queue and return immediately. Results arrive later through
 * notifySuccess or notifyError, tagged "agenda_get" or "cat_agenda_get" so that one callback can
 * serve both.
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

public class AgendaAPI {

    /**
     * May be null, in which case replies and errors are dropped.
     */
    private final IResult mResultCallback;
    private final Context mContext;

    public AgendaAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Requests every session for the current event in the device language.
     */
    public void getAgenda() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A JSONException thrown by the callback is caught and printed, and
                        // notifyError is not called for it.
                        if (null != mResultCallback)
                            try {
                                mResultCallback.notifySuccess("agenda_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("agenda_get", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // An empty stored token selects the static session list; otherwise the
                // user-specific list is requested. The token field is sent in both cases, empty in
                // the first.
                if (PreferencesNorralix.getToken(mContext).equals("")) {
                    params.put("action", "session_get_all_static");
                } else {
                    params.put("action", "session_get_all");
                }
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                // Language code of the default locale, e.g. "fr" for a French locale, read when
                // Volley builds the body.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }

    /**
     * Requests the session categories. Unlike getAgenda it sends no token, so the result does not
     * depend on the stored token.
     */
    public void getCategoriesAgenda() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != mResultCallback)
                            try {
                                mResultCallback.notifySuccess("cat_agenda_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("cat_agenda_get", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "session_get_categories");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }
}
