/*
 * Shows the current event's surveys in a swipe-to-refresh list backed by a local SQLite table. On
 * creation it reads the stored rows straight away if a preference says a fetch already succeeded.
 * Otherwise it posts a Volley request, and a background task parses the response and replaces the
 * stored rows. Both the success path and the network-error path then go through loadSurveys, which
 * reads the table again on a background task and refreshes the shared list. Every UI step that
 * runs after async work first checks isAdded and getActivity, because the fragment may have been
 * detached in the meantime.
 */
package com.norralix.eventsbox.surveys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.ESurveysDAOImplem;
import com.norralix.eventsbox.model.ESurvey;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSurveysNativeFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list shared with eSurveysAdapter; it is only changed in place (clear then addAll),
     * so the adapter keeps seeing the same instance.
     */
    private ArrayList<ESurvey> surveyArrayList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private ESurveysAdapter eSurveysAdapter;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    private DAOFactory daoFactory;
    private ESurveysDAOImplem eSurveysDAOImplem;

    public MapSurveysNativeFragment() {
    }

    /**
     * Stops a refresh spinner that an unfinished request or load would otherwise leave running
     * when the fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Registering for the options menu is what makes onPrepareOptionsMenu below get called for
     * this fragment.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the menu while this fragment is shown, so the toolbar has no
        // actions here.
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_surveys_native, container, false);

        //----------------- SQLite ----------------------
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();
        surveyArrayList = new ArrayList<>();
        emptyPage = (EmptyPage) rootView.findViewById(R.id.no_survey_native);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerSurveyNative);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_survey_native);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshSurveyNative);

        lManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(lManager);

        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey item) {
                // A value of 1 marks a completed survey, which only shows a dialog; any other
                // value opens the detail screen with the survey id in the "esurvey" extra.
                if(item.getDone() == 1) {
                    //Survey already done
                    new AlertDialog.Builder(getContext())
                            .setCancelable(false)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getString(R.string.survey_already_done))
                            .setNegativeButton("OK", null)
                            .show();
                } else {
                    Intent i = new Intent(getActivity(), DetailSurveyNativeActivity.class);
                    i.putExtra("esurvey", item.getId());
                    startActivity(i);
                }
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSurveys();
            }
        });

        // Once a fetch has parsed successfully, opening the screen reads only the local table; a
        // swipe still calls getSurveys. Before that, the spinner shows until loadSurveys hides it
        // on either the success or the error path.
        if (PreferencesApp.getESurveysOpen(getActivity())) {
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSurveys();
        }

        return rootView;
    }

    /**
     * Hides the spinner first, then reads the table off the main thread; both the network
     * callbacks and the preference check end here.
     */
    public void loadSurveys() {
        spinKitView.setVisibility(View.GONE);
        new parseLoadSurveys().execute();
    }

    /**
     * Reads into its own list in doInBackground and copies it into surveyArrayList only in
     * onPostExecute, so the adapter's list is only touched on the main thread.
     */
    private class parseLoadSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... sFeed) {

            loaded = new ArrayList<>();
            loaded.addAll(eSurveysDAOImplem.select(eventDatabase, getActivity()));

            return null;
        }

        private ArrayList<ESurvey> loaded;

        @Override
        protected void onPostExecute(String sResponse)
        {
            super.onPostExecute(sResponse);

            if(isAdded() && getActivity() != null) {
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                // An empty table, for example after a response with a non-zero error, shows the
                // empty page instead of a blank list.
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                eSurveysAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts form parameters and passes the raw response body to parseSurveys, which keeps JSON
     * parsing and database writes off the main thread.
     */
    private void getSurveys() {
        StringRequest noticiasRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                new parseSurveys().execute(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network error, the rows stored from the last successful fetch are shown
                // after the toast, so the list is not left empty.
                if(isAdded() && getActivity() != null) {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),
                            "" + getActivity().getResources().getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                    loadSurveys();
                }
            }
        })
        {

            // The event id and token come from stored preferences, and lang is the device language
            // code, for example "en".
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();

                params.put("action", "survey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(noticiasRequest);
    }

    /**
     * doInBackground returns "error" on a JSONException and null on success; onPostExecute tells
     * the two apart by that value.
     */
    private class parseSurveys extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... sFeed) {
            try {
                parseJSONgetSurveys(sFeed[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String sResponse)
        {
            super.onPostExecute(sResponse);

            if(isAdded() && getActivity() != null) {
                loadSurveys();
                // The preference is set only after a clean parse, so a failed parse makes the next
                // creation fetch again; the list is reloaded in both cases.
                if (sResponse == null)
                    PreferencesApp.setESurveysOpen(getActivity(), true);
            }
        }
    }

    /**
     * Runs on the parseSurveys background thread. Every item is built before the delete, so a
     * JSONException in any result leaves the stored rows unchanged. For example, error 0 with
     * three results builds items 0 to 2, then clears the table and inserts those three.
     */
    private void parseJSONgetSurveys(String result) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(result);

        int error = jsonRootObject.getInt("error");
        // Required fields; a missing one aborts parsing
        jsonRootObject.getString("error_name");
        jsonRootObject.getInt("total");
        // A non-zero error inserts nothing. The rows are still deleted below, so the list then
        // shows the empty page.
        ArrayList<ESurvey> items = new ArrayList<>();
        if(error == 0) {
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The loop index i is passed to the constructor along with the JSON object.
                ESurvey item = new ESurvey(jsonObject, i);
                items.add(item);
            }
        }
        eSurveysDAOImplem.delete(eventDatabase, getActivity());
        for (ESurvey item : items) {
            eSurveysDAOImplem.insert(item, eventDatabase, getActivity());
        }
    }
}
