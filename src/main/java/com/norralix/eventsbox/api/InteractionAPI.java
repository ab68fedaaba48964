/*
 * Logs user interactions with an exhibitor's links, documents and contact to the log endpoint as
 * JSON POSTs on the shared Volley queue. The exhibitor methods are thin wrappers that fix page 5
 * and an action name. They pass the exhibitor id, plus a document id where relevant, to
 * addInteraction, which does nothing without a stored token and ignores the server's reply.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InteractionAPI {

    /**
     * Used to read the token and event id from preferences and to reach the Volley queue.
     */
    private final Context context;

    public InteractionAPI(Context context) {
        this.context = context;
    }

    /**
     * id_value is 0 for every exhibitor action except the document one.
     */
    public void exhibitorLinkedin(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_linkedin");
    }

    public void exhibitorTwitter(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_twitter");
    }

    public void exhibitorInstagram(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_instagram");
    }

    public void exhibitorFacebook(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_facebook");
    }

    public void exhibitorWeb(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_web");
    }

    public void exhibitorDocument(Exhibitor exhibitor, Document document) {
        // Exhibitor 7 and document 42 send id_content "7", id_value "42" and page "5".
        addInteraction(exhibitor.getId(), document.getId(),5, "exh_document");
    }

    public void exhibitorContact(Exhibitor exhibitor) {
        addInteraction(exhibitor.getId(), 0,5, "exh_contact");
    }



    /**
     * Also callable directly with any page and action; all four arguments end up as string values
     * in the JSON body.
     */
    public void addInteraction(int id_content, int id_value, int page, String action) {
        String tokenShared = PreferencesNorralix.getToken(context);

        // Without a token the interaction is not recorded at all.
        if(tokenShared.isEmpty()) return;

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("action", "interaction_insert");
        jsonParams.put("event", String.valueOf(PreferencesNorralix.getIdEvent(context)));
        jsonParams.put("token", tokenShared);
        jsonParams.put("api_key", "YOUR_API_KEY");
        jsonParams.put("id_content", String.valueOf(id_content));
        jsonParams.put("id_value", String.valueOf(id_value));
        jsonParams.put("page", String.valueOf(page));
        jsonParams.put("device", "android");
        jsonParams.put("os", "android");
        jsonParams.put("interaction_action", action);

        JSONObject jsonParameters = new JSONObject(jsonParams);

        String URL = "https://apilog.sample-events.example/index.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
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
                        // Failures are only printed and are not reported to callers.
                        error.printStackTrace();
                    }
                });

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
