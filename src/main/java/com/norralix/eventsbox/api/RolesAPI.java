/*
 * Fetches the current event's roles or subroles with a form-encoded POST to REGISTER_URL on the
 * app's shared Volley queue. Each call returns at once; later the raw response string or the
 * VolleyError goes to the IResult callback, tagged with the action name so one callback can tell
 * the two replies apart.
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

public class RolesAPI {


    /**
     * May be null; every listener checks it before calling, so a null callback just drops results.
     */
    private final IResult mResultCallback;
    private final Context mContext;

    public RolesAPI(IResult resultCallback, Context context){
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getRoles(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                    try {
                        // The tag matches the action sent. A JSONException thrown by the callback
                        // is printed and swallowed, and notifyError is not called for it.
                        mResultCallback.notifySuccess("meetmap_get_roles", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("meetmap_get_roles", error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, not when getRoles is called.
                Map<String, String> params = new HashMap<>();

                params.put("action", "meetmap_get_roles");
                // Device default language code, e.g. "es" for a Spanish locale.
                params.put("lang", Locale.getDefault().getLanguage());
                // Event id as text, read from PreferencesNorralix at send time.
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));

                return params;
            }

        };

        // Each call adds a new request, so calling twice sends two requests and gives two
        // callbacks.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);

    }


    /**
     * Same flow as getRoles with its own action tag.
     */
    public void getSubRoles(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(mResultCallback != null)
                    try {
                        mResultCallback.notifySuccess("meetmap_get_subroles", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mResultCallback != null)
                    mResultCallback.notifyError("meetmap_get_subroles", error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "meetmap_get_subroles");
                // Unlike getRoles, no lang parameter is sent here.
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(mContext)));

                return params;
            }

        };

        // Queued on the same shared Volley queue as getRoles.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);

    }

}
