/*
 * Shows the gamification actions set up for the current event, each with the user's own count of
 * that action. Two POST requests to the same endpoint run in a fixed chain: the configuration
 * request fills the shared arrayList, and its success handler then starts the user request. The
 * user request's parser counts the user's log entries per action name and writes totals, titles
 * and tooltips onto those same rows. It then sorts the rows, refreshes the adapter and switches
 * the empty page on or off.
 */
package com.norralix.eventsbox.gamification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapGamificationActions2Fragment  extends Fragment {

    private RecyclerView recyclerView;
    private GamificationAction2Adapter gamificationAction2Adapter;
    /**
     * The parsers only change this one list instance, the one handed to the adapter at creation,
     * and then call notifyDataSetChanged. The configuration parse appends rows and the user parse
     * changes those same objects.
     */
    private ArrayList<GamificationAction2> arrayList;
    
    /**
     * Empty-state view. It is hidden only after a successful user parse that leaves rows in the
     * list.
     */
    private EmptyPage noActions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_map_gamification_actions2, container, false);

        recyclerView = view.findViewById(R.id.recyclerGamificationActions);

        noActions = view.findViewById(R.id.no_actions);

        arrayList = new ArrayList<>();


        // Taps on a row do nothing; the rows only display data.
        gamificationAction2Adapter = new GamificationAction2Adapter(getActivity(), arrayList, new GamificationAction2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(GamificationAction2 item) {

            }
        });

        recyclerView.setAdapter(gamificationAction2Adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The list is only refreshed after both chained responses have been parsed, because the
        // first request's success handler starts the second.
        getGamificationActionConfiguration();


        return view;
    }




    /**
     * Sends the configuration query. On success it parses the rows and then requests the user log
     * even when parsing threw. Rows added before the exception are kept and still get their totals
     * in the user step.
     */
    private void getGamificationActionConfiguration(){

        StringRequest jsonRequest1 = new StringRequest(Request.Method.POST, "https://apiv1.conference.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Responses can arrive after the fragment is detached. getString and the
                        // views need an attached fragment, so late responses are dropped.
                        if (getActivity() != null && isAdded()) {

                            // recebe a resposta da query
                            try {
                                parseJSONgetGamificationActionConfiguration(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs only after the configuration rows exist, because the user parse
                            // annotates rows and never adds them.
                            getGamificationActionUser();
                        }



                    }

                },
                new Response.ErrorListener() {
                    // On a network error no user request follows, the list stays empty and the
                    // empty page is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            noActions.setVisibility(View.VISIBLE);
                        }



                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gamaction_get_configuration");
                // Event id and token are read from stored preferences when Volley builds the
                // request body.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };

        // Queues the request on the shared queue; one of the listeners above runs later with the
        // outcome.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest1);

    }


    /**
     * Adds rows only when error is 0; any other value leaves the list as it was. Missing keys fall
     * back to defaults: no limit_max gives -1 and the row is kept, limit_max 5 is kept, and
     * limit_max 0 is dropped. getJSONArray throws if results is absent, and the caller catches
     * that.
     */
    private void parseJSONgetGamificationActionConfiguration(String response) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(response);


        int error_code = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");


        if (error_code == 0) {


            JSONArray jsonArray = jsonRootObject.getJSONArray("results");




            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                GamificationAction2 gamificationAction2 = new GamificationAction2();
                gamificationAction2.setId(object.optString("id", ""));
                gamificationAction2.setAction(object.optString("action", ""));
                gamificationAction2.setLimit_max(object.optInt("limit_max", -1));
                gamificationAction2.setPoints(object.optInt("points", 0));


                // actions with a limit of 0 are disabled
                if (gamificationAction2.getLimit_max() != 0) {
                    arrayList.add(gamificationAction2);
                }

            }




        }

    }





    /**
     * Sends the user-log query with the same event, token and os parameters. It is reached only
     * from the configuration request's success handler.
     */
    private void getGamificationActionUser(){

        StringRequest jsonRequest1 = new StringRequest(Request.Method.POST, "https://apiv1.conference.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null && isAdded()) {

                            // recebe a resposta da query
                            try {
                                // A parse exception skips the sort, the adapter refresh and the
                                // empty-page update.
                                parseJSONgetGamificationActionUser(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }



                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            noActions.setVisibility(View.VISIBLE);
                        }



                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gamaction_get_actions_user");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest1);

    }


    /**
     * Turns the user's action log into per-action counts and copies them onto the configuration
     * rows. When error is not 0, no row is changed, the adapter is not notified and the empty page
     * keeps its current visibility.
     */
    private void parseJSONgetGamificationActionUser(String response) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(response);


        int error_code = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");


        if (error_code == 0) {

            JSONArray jsonArray = jsonRootObject.getJSONArray("results");

            // One counter per known action name, starting at 0, so an action the user never
            // performed shows a total of 0.
            int gam_meeting_confirmed = 0;
            int gam_session_assisted = 0;
            int gam_stand_visited = 0;
            int gam_questions_speaker = 0;
            int gam_poll_answered = 0;
            int gam_privatechat_open = 0;
            int gam_session_on_site = 0;
            int gam_quiz_qr = 0;
            int gam_post_feed = 0;
            int gam_post_comment = 0;
            int gam_upload_profile_img = 0;
            int gam_activate_early = 0;


            // count how many times the user performed each action
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String action = jsonObject.optString("action", "");

                // Unknown names, and a missing name (which becomes the empty string), match no
                // case and are skipped. Example: log entries gam_post_feed, gam_post_feed and
                // gam_quiz_qr give gam_post_feed 2, gam_quiz_qr 1 and 0 for the rest.
                switch (action) {
                    case "gam_meeting_confirmed":
                        gam_meeting_confirmed++;
                        break;
                    case "gam_session_assisted":
                        gam_session_assisted++;
                        break;
                    case "gam_stand_visited":
                        gam_stand_visited++;
                        break;
                    case "gam_questions_speaker":
                        gam_questions_speaker++;
                        break;
                    case "gam_poll_answered":
                        gam_poll_answered++;
                        break;
                    case "gam_privatechat_open":
                        gam_privatechat_open++;
                        break;
                    case "gam_session_on_site":
                        gam_session_on_site++;
                        break;
                    case "gam_quiz_qr":
                        gam_quiz_qr++;
                        break;
                    case "gam_post_feed":
                        gam_post_feed++;
                        break;
                    case "gam_post_comment":
                        gam_post_comment++;
                        break;
                    case "gam_upload_profile_img":
                        gam_upload_profile_img++;
                        break;
                    case "gam_activate_early":
                        gam_activate_early++;
                        break;

                }


            }


            // Each row is matched by its action name. Two rows with the same name both get the
            // same count, and a row whose name is not listed gets no total, title or tooltip here.
            for (GamificationAction2 gamificationAction2 : arrayList) {

                switch (gamificationAction2.getAction()) {

                    // Cat is set to 0 only for the meeting, session, question, poll, private chat
                    // and on-site session rows; the other cases leave cat as it was on the object.
                    case "gam_meeting_confirmed":
                        gamificationAction2.setMy_total(gam_meeting_confirmed);
                        gamificationAction2.setTooltip(getString(R.string.gam_meeting_confirmed_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_meeting_confirmed));
                        gamificationAction2.setCat(0);
                        break;

                    case "gam_session_assisted":
                        gamificationAction2.setMy_total(gam_session_assisted);
                        gamificationAction2.setTooltip(getString(R.string.gam_session_assisted_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_session_assisted));
                        gamificationAction2.setCat(0);
                        break;

                    case "gam_stand_visited":
                        gamificationAction2.setMy_total(gam_stand_visited);
                        gamificationAction2.setTooltip(getString(R.string.gam_stand_visited_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_stand_visited));
                        break;

                    case "gam_questions_speaker":
                        gamificationAction2.setMy_total(gam_questions_speaker);
                        gamificationAction2.setTooltip(getString(R.string.gam_questions_speaker_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_questions_speaker));
                        gamificationAction2.setCat(0);
                        break;

                    case "gam_poll_answered":
                        gamificationAction2.setMy_total(gam_poll_answered);
                        gamificationAction2.setTooltip(getString(R.string.gam_poll_answered_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_poll_answered));
                        gamificationAction2.setCat(0);
                        break;

                    case "gam_privatechat_open":
                        gamificationAction2.setMy_total(gam_privatechat_open);
                        gamificationAction2.setTooltip(getString(R.string.gam_privatechat_open_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_privatechat_open));
                        gamificationAction2.setCat(0);
                        break;

                    // Uses the assisted_onsite title and tooltip strings rather than ones named
                    // after the action key.
                    case "gam_session_on_site":
                        gamificationAction2.setMy_total(gam_session_on_site);
                        gamificationAction2.setTooltip(getString(R.string.gam_session_assisted_onsite_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_session_assisted_onsite));
                        gamificationAction2.setCat(0);
                        break;

                    case "gam_quiz_qr":
                        gamificationAction2.setMy_total(gam_quiz_qr);
                        gamificationAction2.setTooltip(getString(R.string.gam_quiz_qr_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_quiz_qr));
                        break;

                    case "gam_post_feed":
                        gamificationAction2.setMy_total(gam_post_feed);
                        gamificationAction2.setTooltip(getString(R.string.gam_post_feed_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_post_feed));
                        break;


                    case "gam_post_comment":
                        gamificationAction2.setMy_total(gam_post_comment);
                        gamificationAction2.setTooltip(getString(R.string.gam_post_comment_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_post_comment));
                        break;


                    case "gam_upload_profile_img":
                        gamificationAction2.setMy_total(gam_upload_profile_img);
                        gamificationAction2.setTooltip(getString(R.string.gam_upload_profile_img_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_upload_profile_img));
                        break;


                    case "gam_activate_early":
                        gamificationAction2.setMy_total(gam_activate_early);
                        gamificationAction2.setTooltip(getString(R.string.gam_activate_early_tooltip));
                        gamificationAction2.setTitle(getString(R.string.gam_activate_early));
                        break;


                }

            }

            // The sort runs after totals and titles are set, so every field
            // SortGamificationActions might compare is already filled in. The adapter is then told
            // the whole list changed.
            Collections.sort(arrayList, new SortGamificationActions());
            gamificationAction2Adapter.notifyDataSetChanged();

            // The empty page reflects both filters, a configuration error and limit 0. It is also
            // shown when either request fails.
            if (arrayList.isEmpty()) {
                noActions.setVisibility(View.VISIBLE);

            } else {
                noActions.setVisibility(View.GONE);

            }



        }

    }


}
