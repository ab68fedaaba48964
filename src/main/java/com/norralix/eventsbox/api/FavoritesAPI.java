/*
 * Downloads the user's favourites for the current event and caches them in PreferencesFavs before
 * passing the raw response to the IResult callback tagged "favorites_get". getFavorites queues a
 * form-encoded POST to the favourites endpoint. On reply, parseJSONGetFavorites checks the error
 * code and rewrites one stored string per favourite category found in the body. Parsing and
 * notification share one try block, so a malformed reply stops both and the callback hears
 * nothing.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesAPI {

    /**
     * Besides receiving results, this callback gates the caching: with a null callback the reply
     * is neither parsed nor stored.
     */
    private final IResult mResultCallback;
    private final Context mContext;

    public FavoritesAPI(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Fields are read from preferences when Volley builds the body, and the call returns before
     * any reply.
     */
    public void getFavorites() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.sample-events.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != mResultCallback)
                            try {
                                // Parsing runs first so the stored favourites are up to date when
                                // the callback sees the response; a JSONException here skips
                                // notifySuccess.
                                parseJSONGetFavorites(response);
                                mResultCallback.notifySuccess("favorites_get", response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (null != mResultCallback)
                            mResultCallback.notifyError("favorites_get", error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }

    // Stores each favourites list as a comma-separated string that always contains a 0 entry.
    private void parseJSONGetFavorites(String response) throws JSONException {


        JSONObject myObjFav = new JSONObject(response);

        // Missing "error", "code", "message", "body" or "favorites" keys throw JSONException,
        // which the listener catches.
        JSONObject myObjFav2 = myObjFav.getJSONObject("error");

        int code = myObjFav2.getInt("code");
        myObjFav2.getString("message");

        // Only code 0 stores anything; any other code leaves the stored favourites untouched, yet
        // the callback is still notified with the response.
        if (code == 0) {


            JSONObject myObjFav3 = myObjFav.getJSONObject("body");


            JSONObject myObjFav4 = myObjFav3.getJSONObject("favorites");

            // Absent categories keep their previous stored value rather than being cleared.
            if (myObjFav4.has("attendee")) {
                JSONArray attendeeFav = myObjFav4.getJSONArray("attendee");

                ArrayList<Integer> tabAttendeesFav = new ArrayList<>();
                for (int i = 0; i < attendeeFav.length(); i++) {
                    // getInt throws for non-numeric entries, abandoning the rest of the parse
                    // after earlier categories were already saved.
                    tabAttendeesFav.add(attendeeFav.getInt(i));
                }
                // Attendee ids [4, 9] are stored as "4,9,0", and an empty array as "0".
                tabAttendeesFav.add(0);

                PreferencesFavs.setFavAttendees(mContext, TextUtils.join(",", tabAttendeesFav));
            }
            if (myObjFav4.has("speaker")) {
                JSONArray speakerFav = myObjFav4.getJSONArray("speaker");

                ArrayList<Integer> tabSpeakersFav = new ArrayList<>();
                for (int i = 0; i < speakerFav.length(); i++) {
                    tabSpeakersFav.add(speakerFav.getInt(i));
                }
                tabSpeakersFav.add(0);

                PreferencesFavs.setFavSpeakers(mContext, TextUtils.join(",", tabSpeakersFav));
            }
            if (myObjFav4.has("sponsor")) {
                JSONArray sponsorFav = myObjFav4.getJSONArray("sponsor");

                ArrayList<Integer> tabSponsorsFav = new ArrayList<>();

                for (int i = 0; i < sponsorFav.length(); i++) {
                    tabSponsorsFav.add(sponsorFav.getInt(i));
                }
                tabSponsorsFav.add(0);

                PreferencesFavs.setFavsponsors(mContext, TextUtils.join(",", tabSponsorsFav));
            }
            if (myObjFav4.has("exhibitor")) {
                JSONArray exhibitorFav = myObjFav4.getJSONArray("exhibitor");

                ArrayList<Integer> tabExhibitorsFav = new ArrayList<>();
                // Here the 0 goes first, so exhibitor ids [4, 9] become "0,4,9"; products and
                // sessions use the same order.
                tabExhibitorsFav.add(0);
                for (int i = 0; i < exhibitorFav.length(); i++) {
                    tabExhibitorsFav.add(exhibitorFav.getInt(i));
                }

                PreferencesFavs.setFavExhibitors(mContext, TextUtils.join(",", tabExhibitorsFav));
            }
            if (myObjFav4.has("product")) {
                JSONArray productsFav = myObjFav4.getJSONArray("product");

                ArrayList<Integer> tabProductsFav = new ArrayList<>();
                tabProductsFav.add(0);
                for (int i = 0; i < productsFav.length(); i++) {
                    tabProductsFav.add(productsFav.getInt(i));
                }
                PreferencesFavs.setFavProducts(mContext, TextUtils.join(",", tabProductsFav));
            }
            if (myObjFav4.has("session")) {
                JSONArray agendaFav = myObjFav4.getJSONArray("session");

                ArrayList<Integer> tabSessionFav = new ArrayList<>();
                tabSessionFav.add(0);
                for (int i = 0; i < agendaFav.length(); i++) {
                    tabSessionFav.add(agendaFav.getInt(i));
                }

                PreferencesFavs.setFavSessions(mContext, TextUtils.join(",", tabSessionFav));
            }
        }
    }
}
