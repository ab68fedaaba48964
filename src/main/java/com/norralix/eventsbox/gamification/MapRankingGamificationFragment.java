/*
 * Shows the event's gamification ranking. onCreateView builds the list and calls getRankings,
 * which posts to the events API through the shared Volley queue. A successful response is parsed
 * off the main thread by the parseRankings task into that task's own lists, and onPostExecute
 * copies them into the two lists the RankingAdapter already holds, then switches between spinner,
 * empty page and list. The parse also records the current user's entry, which loadMyRanking
 * combines with the locally stored attendee to fill the separate self-score card. Tapping a row
 * opens that attendee's detail screen unless the stored networking setting is 2.
 */
package com.norralix.eventsbox.gamification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRankingGamificationFragment  extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Entries taken from the first three indexes of the server results; the adapter keeps a
     * reference to this list, so it is only cleared and refilled, never reassigned.
     */
    private final ArrayList<RankingGamification> topRankingArray = new ArrayList<>();
    /**
     * Entries from index 3 onward, shared with the adapter in the same way as topRankingArray.
     */
    private final ArrayList<RankingGamification> rankingList = new ArrayList<>();
    private RankingAdapter rankingAdapter;

    private SpinKitView spinKit;
    private LinearLayout emptyPage;
    private LinearLayout ranking_layout;

    private TextView selfName;
    private TextView selfPoints;
    private TextView selfPosition;
    private TextView selfPuntuation;
    private TextView selfNoImage;
    private CircleImageView selfImage;
    private ConstraintLayout selfLayout;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem mAttendeeDAOImplem;

    /**
     * Current user's entry, set during parsing only when that user sits at result index 10 or
     * later; null means the self-score card stays hidden.
     */
    private RankingGamification myRanking;

    /**
     * Zero-based result index of myRanking; shown as myPosition + 1, so index 12 displays as 13.
     */
    private int myPosition = 0;
    /**
     * Ranking source read from the arguments: 1 requests the gamification ranking, any other value
     * the gamaction ranking.
     */
    private int type = 1;

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the options menu while this fragment takes part in menu
        // preparation, so it shows no toolbar actions.
        menu.clear();
    }

    /**
     * Stores type in the arguments so it survives fragment re-creation; onCreate reads it back.
     */
    public static MapRankingGamificationFragment newInstance(int type) {

        MapRankingGamificationFragment fragmentFirst = new MapRankingGamificationFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment is built through newInstance.
        type = getArguments().getInt("type");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_ranking_gamification, container, false);

        recyclerView = v.findViewById(R.id.recyclerRankings);
        spinKit = v.findViewById(R.id.spin_kit_ranking);
        emptyPage = v.findViewById(R.id.no_ranking);
        ranking_layout = v.findViewById(R.id.ranking_layout);


        ranking_layout.setVisibility(View.GONE);
        spinKit.setVisibility(View.VISIBLE);

        selfImage = v.findViewById(R.id.ranking_self_image);
        selfNoImage = v.findViewById(R.id.ranking_self_noimage);
        selfName = v.findViewById(R.id.ranking_self_name);
        selfPoints = v.findViewById(R.id.ranking_self_points);
        selfPosition = v.findViewById(R.id.ranking_self_position);
        selfPuntuation = v.findViewById(R.id.ranking_self_puntuation);
        selfLayout = v.findViewById(R.id.ranking_self_score);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        mAttendeeDAOImplem = daoFactory.createAttendeeDAO();


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rankingAdapter = new RankingAdapter(getContext(), rankingList, topRankingArray, new RankingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RankingGamification ranking, Attendee attendee) {
                // A networking setting of 2 makes rows inert: no detail screen opens.
                if(PreferencesNorralix.getNetworkingActivated(getActivity())==2) return;

                // DetailAttendeeActivity receives a one-element list with index 0 and the single
                // flag set to 1, so it shows only the tapped attendee.
                ArrayList<Attendee> singleParsedList = new ArrayList<>();
                singleParsedList.add(attendee);
                Intent intent = new Intent(getContext(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees", singleParsedList);
                intent.putExtra("single", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rankingAdapter);

        getRankings();

        return v;

    }


    /**
     * Función recuperar listado de rankings del evento.
     */
    private void getRankings(){


        String url = "https://api.events.example/api/index.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response can arrive after the fragment has been detached; parsing is
                        // started only while it is still attached.
                        if (getActivity() != null && isAdded()) {
                            new parseRankings().execute(response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            spinKit.setVisibility(View.GONE);

                            // On failure, rows from an earlier successful load stay in the lists,
                            // so they are shown again; the empty page appears only when nothing
                            // was ever loaded.
                            if(topRankingArray.isEmpty() && rankingList.isEmpty()){
                                emptyPage.setVisibility(View.VISIBLE);
                            }
                            else{
                                ranking_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The action parameter picks which ranking the server returns; event id, token and
                // os are sent with either action.
                if(type==1){
                    params.put("action", "gamification_get_ranking");
                }else {
                    params.put("action", "gamaction_get_ranking");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * función parse JSON getRankings
     */
    private void parseJSONgetRankings(String response, ArrayList<RankingGamification> topRankingArray,
                                      ArrayList<RankingGamification> rankingList) throws JSONException {

        // Cleared first so a user who dropped below index 10 since the previous load no longer
        // keeps a stale self-score card.
        myRanking = null;
        myPosition = 0;

        JSONObject jsonObject = new JSONObject(response);

        // A non-zero error code leaves both output lists empty, which later shows the empty page;
        // reading error_name throws when that key is missing, and the caller only logs the
        // exception.
        int errorResponse = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (errorResponse == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject jsonRanking = results.getJSONObject(i);

                RankingGamification ranking = new RankingGamification();

                if (jsonRanking.has("user")) {
                    int userId = jsonRanking.getInt("user");
                    ranking.setUser(userId);
                }

                // Both points and score fill the same value; when an entry has both keys, score is
                // read later and wins.
                if (jsonRanking.has("points")) {
                    int points = jsonRanking.getInt("points");
                    ranking.setPoints(points);
                }


                if (jsonRanking.has("score")) {
                    int points = jsonRanking.getInt("score");
                    ranking.setPoints(points);
                }

                // An entry with all three user fields blank after trimming is skipped, but the
                // loop index still advances, so a skipped entry at index 1 leaves only indexes 0
                // and 2 in the top list.
                if (jsonRanking.has("user_name") && jsonRanking.has("user_company") && jsonRanking.has("user_image")) {

                    String name = jsonRanking.getString("user_name").trim();
                    String company = jsonRanking.getString("user_company").trim();
                    String image = jsonRanking.getString("user_image").trim();

                    if (name.equals("") && company.equals("") && image.equals("") ){
                        continue;
                    }
                }

                // Placement uses the raw result index, not the count of kept entries: for example,
                // index 2 goes to the top list and index 3 to the rest.
                if(i < 3){
                    topRankingArray.add(ranking);
                }else{
                    rankingList.add(ranking);
                }

                // The server's user id is compared with the stored id of the logged-in user;
                // matches at indexes 0 to 9 are left to the visible list and never fill the
                // self-score card.
                if(ranking.getUser() ==
                        Integer.valueOf(PreferencesNorralix.getId(getContext())) && i >= 10){
                    myRanking = ranking;
                    myPosition = i;
                }
            }

        }

    }

    /**
     * class que ejecuta el parse JSON
     */
    private class parseRankings extends AsyncTask<String, String, String> {
        /**
         * Owned by this task so the background parse never touches the adapter's lists while the
         * RecyclerView may be reading them.
         */
        private final ArrayList<RankingGamification> parsedTop = new ArrayList<>();
        private final ArrayList<RankingGamification> parsedList = new ArrayList<>();

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // Runs on the background thread; a malformed response is only logged, and
                // onPostExecute then applies whatever was parsed before the failure.
                parseJSONgetRankings(aurl[0], parsedTop, parsedList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (isAdded() && getActivity() != null) {
                // Both lists are replaced on the main thread, so a repeated load replaces the rows
                // instead of appending them.
                topRankingArray.clear();
                topRankingArray.addAll(parsedTop);
                rankingList.clear();
                rankingList.addAll(parsedList);
                // When the top three exist but no further entries do, one empty
                // RankingGamification is added so rankingList is not empty; the adapter receives
                // it as a row.
                if(!topRankingArray.isEmpty() && rankingList.isEmpty()){
                    rankingList.add(new RankingGamification());
                }
                rankingAdapter.notifyDataSetChanged();

                spinKit.setVisibility(View.GONE);

                if(topRankingArray.isEmpty() && rankingList.isEmpty()){
                    emptyPage.setVisibility(View.VISIBLE);
                }
                else{
                    ranking_layout.setVisibility(View.VISIBLE);
                }

                // Runs after the lists are swapped so the self card follows the same load;
                // myRanking was set by the background parse.
                loadMyRanking();
            }
        }
    }


    /***
     * Recoge mi ranking y lo muestra.
     */
    public void loadMyRanking(){

        // No entry at index 10 or later for this user, so the card is hidden.
        if(myRanking==null){
            selfLayout.setVisibility(View.GONE);
            return;
        }

        // The position text is still filled below, but this view stays hidden.
        selfPosition.setVisibility(View.GONE);

        // Profile data comes from the local event database, keyed by the user id from the ranking.
        Attendee attendee = mAttendeeDAOImplem.selectAttendee(eventDatabase, myRanking.getUser(), getActivity());

        // selfPuntuation shows the one-based rank, not the score; the score goes to selfPoints.
        selfPuntuation.setText(String.valueOf((myPosition+1)));
        selfPosition.setText(attendee.getPosition((getContext())));
        selfPoints.setText(myRanking.getPoints()+ " " + getActivity().getResources().getString(R.string.points));

        // With an image URL Picasso loads it; otherwise the round badge shows the first letter of
        // the name, or "-" when the name is empty.
        if (!attendee.getImg((getContext())).equals("")) {
            Picasso.get().load(attendee.getImg((getContext()))).into(selfImage);
        } else {
            selfImage.setVisibility(View.INVISIBLE);
            selfNoImage.setVisibility(View.VISIBLE);
            if (!attendee.getName((getContext())).equals("")) {
                String letter = String.valueOf(attendee.getName((getContext())).charAt(0));
                selfNoImage.setText(letter);
            } else {
                selfNoImage.setText("-");
            }
            // The badge background is recoloured in place with a white stroke and the event color
            // from preferences.
            GradientDrawable bgShape = (GradientDrawable) selfNoImage.getBackground();
            bgShape.setStroke(1, Color.WHITE);
            bgShape.setColor(PreferencesNorralix.getColor(getContext()));
            selfNoImage.setBackground(bgShape);
        }

        // An attendee with an empty name is shown with the deleted-user label instead of a blank
        // name.
        if(attendee.getName((getContext())).equals("")){
            selfName.setText(getActivity().getResources().getString(R.string.user_deleted));
        }else {
            selfName.setText(attendee.getName((getContext())) + " " + attendee.getLastName((getContext())));
        }

        selfLayout.setVisibility(View.VISIBLE);
    }

}
