/*
 * Loads the menu for the current event from the main API and forwards the raw response to the
 * IResult callback tagged "meetmap_get_menu", the same string that is sent as the action. The
 * request is a form-encoded POST on the shared Volley queue. The event id, token and
 * default-locale language are read when Volley builds the body.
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

public class DynamicMenuAPI {

    private final IResult mResultCallback;
    private final Context mContext;

    public DynamicMenuAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Returns at once; success or failure is reported later, and only if a callback was supplied.
     */
    public void getMenu() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != mResultCallback)
                            try {
                                // A JSONException thrown while the callback handles the reply is
                                // printed and is not turned into an error notification.
                                mResultCallback.notifySuccess("meetmap_get_menu", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("meetmap_get_menu", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meetmap_get_menu");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }
}
