/*
 * Loads the point settings for the current event and lists one row per action whose setting is
 * present and non-zero. Each row shows the points as "+ N", a title, an icon and tooltip text. A
 * single POST fills the list once per view creation. Tapping a row opens a tooltip under it, and
 * the fragment keeps the open tooltip so the next tap or a pause can close it.
 */
package com.norralix.eventsbox.gamification;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapGamificationActionsFragment extends Fragment {

    private RecyclerView recyclerView;
    private GamificationActionAdapter gamificationActionAdapter;
    private ArrayList<GamificationAction> arrayList;

    /**
     * The tooltip opened most recently; null until the first tap.
     */
    Tooltip tooltip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_map_gamification_actions, container, false);

        recyclerView = view.findViewById(R.id.recyclerGamificationActions);


        arrayList = new ArrayList<>();


        gamificationActionAdapter = new GamificationActionAdapter(getActivity(), arrayList, new GamificationActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GamificationAction item, View view) {


                // only one tooltip is shown at a time
                if (tooltip != null) {
                    tooltip.close();
                }

                // Anchored below the tapped row in the primary color with a thin black border;
                // clickToHide lets a tap dismiss it.
                tooltip = Tooltip.on(view)
                        .text(item.getTooltip())
                        .color(getResources().getColor(R.color.colorPrimary))
                        .border(Color.BLACK, 1f)
                        .clickToHide(true)
                        .corner(8)
                        .position(Position.BOTTOM)
                        .show(7000L);

            }
        });

        recyclerView.setAdapter(gamificationActionAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Rows appear only once the settings response has been parsed.
        getRankings();


        return view;
    }


    /**
     * Closes any open tooltip when the fragment pauses. The field keeps its reference, so the next
     * tap calls close on it again before opening a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tooltip != null) {
            tooltip.close();

        }
    }

    /**
     * Sends the settings query with event id, token and os. Only a success response that parses
     * adds rows; a network error adds none.
     */
    private void getRankings(){

        StringRequest jsonRequest1 = new StringRequest(Request.Method.POST, "https://apiv1.conference.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Late responses after detach are dropped, because the parse calls
                        // getString.
                        if (getActivity() != null && isAdded()) {

                            // recebe a resposta da query
                            try {
                                parseJSONgetRankings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The parser's own notify at its end was skipped by the throw, so
                                // rows added before it are pushed to the adapter here.
                                gamificationActionAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null && isAdded()) {

                        }

                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "gamaction_get_settings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };

        // Queues the request on the shared queue; the listeners run later with the outcome.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest1);

    }


    /**
     * Each known key adds one row, and only when it is present and non-zero. Rows keep this fixed
     * order with drawables game_points_1 to 7. If getInt throws partway through, the rows already
     * added remain and the caller refreshes the adapter.
     */
    private void parseJSONgetRankings(String response) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(response);


        int error_code = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");


        // Any error value other than 0 adds nothing and skips the notify below.
        if (error_code == 0) {

            // Reads a single object named result, not an array.
            JSONObject jsonObject = jsonRootObject.getJSONObject("result");

            if (jsonObject.has("gam_meeting_confirmed")) {

               int gam_meeting_confirmed = jsonObject.getInt("gam_meeting_confirmed");
               // Example: a result of {gam_meeting_confirmed: 10, gam_stand_visited: 0} gives one
               // row "+ 10" with game_points_1. The stand key is present but 0, so it is skipped.
               // A negative value passes this check and is shown as "+ -3".
               if (gam_meeting_confirmed != 0) {
                   arrayList.add(new GamificationAction("+ " + gam_meeting_confirmed, getString(R.string.gam_meeting_confirmed), R.drawable.game_points_1, getString(R.string.gam_meeting_confirmed_tooltip)));
               }
            }

            if (jsonObject.has("gam_session_assisted")) {

                int gam_session_assisted = jsonObject.getInt("gam_session_assisted");
                if (gam_session_assisted != 0) {
                    arrayList.add(new GamificationAction("+ " + gam_session_assisted, getString(R.string.gam_session_assisted), R.drawable.game_points_2, getString(R.string.gam_session_assisted_tooltip)));
                }
            }


            if (jsonObject.has("gam_stand_visited")) {

                int gam_stand_visited = jsonObject.getInt("gam_stand_visited");
                if (gam_stand_visited != 0) {
                    arrayList.add(new GamificationAction("+ " + gam_stand_visited, getString(R.string.gam_stand_visited), R.drawable.game_points_3, getString(R.string.gam_stand_visited_tooltip)));
                }
            }


            if (jsonObject.has("gam_questions_speaker")) {

                int gam_questions_speaker = jsonObject.getInt("gam_questions_speaker");
                if (gam_questions_speaker != 0) {
                    arrayList.add(new GamificationAction("+ " + gam_questions_speaker, getString(R.string.gam_questions_speaker), R.drawable.game_points_4, getString(R.string.gam_questions_speaker_tooltip)));
                }
            }


            if (jsonObject.has("gam_poll_answered")) {

                int gam_poll_answered = jsonObject.getInt("gam_poll_answered");
                if (gam_poll_answered != 0) {
                    arrayList.add(new GamificationAction("+ " + gam_poll_answered, getString(R.string.gam_poll_answered), R.drawable.game_points_5, getString(R.string.gam_poll_answered_tooltip)));
                }

            }

            if (jsonObject.has("gam_privatechat_open")) {

                int gam_privatechat_open = jsonObject.getInt("gam_privatechat_open");
                if (gam_privatechat_open != 0) {
                    arrayList.add(new GamificationAction("+ " + gam_privatechat_open, getString(R.string.gam_privatechat_open), R.drawable.game_points_6, getString(R.string.gam_privatechat_open_tooltip)));
                }

            }


            if (jsonObject.has("gam_session_on_site")) {

                int gam_session_on_site = jsonObject.getInt("gam_session_on_site");
                if (gam_session_on_site != 0) {
                    // The on-site key uses the assisted_onsite title and tooltip strings.
                    arrayList.add(new GamificationAction("+ " + gam_session_on_site, getString(R.string.gam_session_assisted_onsite), R.drawable.game_points_7, getString(R.string.gam_session_assisted_onsite_tooltip)));
                }

            }

            // Refreshes only on the success path; the exception path relies on the caller's
            // refresh.
            gamificationActionAdapter.notifyDataSetChanged();

        }

    }


}
