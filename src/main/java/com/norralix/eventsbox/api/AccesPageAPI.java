/*
 * Reports page-access and document-click events to the log and API servers through the shared
 * Volley queue from VolleySingleton. Each instance is bound to one page number. Every method first
 * reads the stored token from PreferencesNorralix and sends nothing when it is empty. The two
 * access methods post a JSON body to the log endpoint, the click method posts form fields to the
 * main API, and none of them reads the server's reply.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccesPageAPI {

    private final Context context;
    /**
     * Page number fixed at construction; the access methods send it as "page", while addClickDoc
     * sends it as "document".
     */
    private final int page;

    public AccesPageAPI(Context context, int page) {
        this.context = context;
        this.page = page;
    }

    /**
     * Logs an access to this page. The POST is queued and the method returns at once, with the
     * body built here from the token and event id as they are read now.
     */
    public void addInteraction() {
        String tokenShared = PreferencesNorralix.getToken(context);

        // With an empty token the method returns without queuing any request.
        if(!tokenShared.equals("")){

            Map<String, String> jsonParams = new HashMap<>();
            jsonParams.put("action", "access_page");
            jsonParams.put("page", String.valueOf(page));
            jsonParams.put("device", "android");
            jsonParams.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
            jsonParams.put("token", tokenShared);
            jsonParams.put("os", "android");

            // Every value is a String, so numbers travel as JSON strings, e.g. page 3 becomes
            // "page":"3".
            JSONObject jsonParameters = new JSONObject(jsonParams);

            String URL = "https://apilog.sample-events.example/index.php";

            // The success listener ignores the reply and the error listener only prints the stack
            // trace, so callers get no feedback either way.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    URL,
                    jsonParameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //JSONObject is returned in response.
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });

            VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Builds the same access record as addInteraction plus a "content" field, e.g. page 3 and
     * content 12 send "page":"3" and "content":"12". The two methods build their maps separately,
     * so a field added to one must also be added to the other.
     */
    public void addInteractionContent(final int content) {
        String tokenShared = PreferencesNorralix.getToken(context);
        if(!tokenShared.equals("")){
            Map<String, String> jsonParams = new HashMap<>();
            jsonParams.put("action", "access_page");
            jsonParams.put("page", String.valueOf(page));
            jsonParams.put("device", "android");
            jsonParams.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
            jsonParams.put("token", tokenShared);
            jsonParams.put("content", String.valueOf(content));
            jsonParams.put("os", "android");

            JSONObject jsonParameters = new JSONObject(jsonParams);

            String URL = "https://apilog.sample-events.example/index.php";

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    URL,
                    jsonParameters,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //JSONObject is returned in response.
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            VolleySingleton.getInstance(context).addToRequestQueue(jsObjRequest);
        }
    }




    /**
     * Records a document click on the main API as a form-encoded POST; the reply and any error are
     * discarded silently.
     */
    public void addClickDoc() {
        String tokenShared = PreferencesNorralix.getToken(context);

        if(!tokenShared.equals("")){

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                // Volley calls getParams when it builds the body, so the event id is read at send
                // time, while the token was captured when addClickDoc ran.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action", "click_document");
                    // The instance's page value doubles as the document id here.
                    params.put("document", String.valueOf(page));
                    params.put("token", tokenShared);
                    params.put("os", "android");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
                    return params;
                }
            };

            VolleySingleton.getInstance(context).addToRequestQueue(postRequest);

        }
    }
}
