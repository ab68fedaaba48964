/*
 * Shows the current event's surveys as a swipe-to-refresh list backed by a local store, and opens
 * a survey's link when its row is tapped. onCreateView checks a stored flag: if it is set, rows
 * come from the store through loadSurveys; otherwise a spinner shows and getSurveys posts to the
 * API. parseSurveys parses the reply and replaces the stored rows on a background thread, then
 * calls loadSurveys. Its parseLoadSurveys task reads the store and refills the list on the main
 * thread. A network error shows a toast and also ends in loadSurveys.
 */
package com.norralix.eventsbox.surveys;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.norralix.eventsbox.dao.SurveysDAOImplem;
import com.norralix.eventsbox.model.Survey;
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

public class MapSurveysFragment extends Fragment {
    private RecyclerView recyclerView;
    private SurveysAdapter surveysAdapter;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.LayoutManager lManager;

    private EventDatabase eventDatabase;
    private SurveysDAOImplem surveysDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Created once in onCreateView and passed to the adapter constructor; every load refills this
     * same instance instead of assigning a new list.
     */
    private ArrayList<Survey> surveyArrayList;

    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Required for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item already in the menu, including the host activity's, so this screen
        // shows no options entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_map_surveys, container, false);

        // The database, DAO and list are set up before the adapter and the load path use them,
        // because loadSurveys or getSurveys can start at the end of this method.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = view.findViewById(R.id.no_surveys);

        recyclerView = view.findViewById(R.id.recycler_surveys);
        spinKitView = view.findViewById(R.id.spin_kit_surveys);
        refreshLayout = view.findViewById(R.id.swipeRefreshSurveys);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList, new SurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Survey item) {
                // A tap only hands the row's stored uri to PreferencesApp.openUrl; nothing else
                // about the survey is passed on.
                PreferencesApp.openUrl(item.getUri(), getActivity());
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(surveysAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always fetches from the network regardless of the stored flag;
                // parseLoadSurveys or the error listener stops the indicator afterwards.
                getSurveys();
            }
        });

        //CHARGER les données
        if(PreferencesApp.getSurveysOpen(getActivity())) {
            // The flag is set by parseSurveys only after a response has been stored, so until one
            // succeeds each opening fetches again.
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);

            getSurveys();
        }

        return view;
    }

    public void loadSurveys() {
        // The spinner is hidden here because every path, success, failure or flag, ends by calling
        // this method.
        spinKitView.setVisibility(View.GONE);

        // An AsyncTask can be executed once only, so a fresh task is built on each call.
        parseLoadSurveys parseLoadSurveys = new parseLoadSurveys();
        parseLoadSurveys.execute();
    }

    //Recupérer les réponses API
    private void getSurveys() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The body is parsed and stored off the main thread by a new parseSurveys task.
                parseSurveys parseSurveys = new parseSurveys();
                parseSurveys.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //On vérifie qu'on est bien sur la page
                if(MapSurveysFragment.this.isAdded() && MapSurveysFragment.this.getActivity() != null) {
                    // A reply can come back after the fragment is detached, when getActivity is
                    // null; the check above skips the toast and reload then.
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);

                    //On affiche le toast de pas connecté au réseau
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();

                    // Falls back to the stored rows, which are empty on a first-ever failure and
                    // so show the empty page.
                    loadSurveys();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read by Volley when the POST body is built, so the event id, token and device
                // language, such as "en", are taken at send time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "meetmap_get_surveys");
                map.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                map.put("token", PreferencesNorralix.getToken(getActivity()));
                map.put("os", "android");
                map.put("lang", Locale.getDefault().getLanguage());
                return map;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }
    /**
     * "error", "error_name" and "total" must all exist, or a JSONException is thrown before
     * anything is stored. Only error 0 stores rows, and only once every row has parsed; any other
     * error throws, so the store is left as it was.
     */
    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int erreur = obj.getInt("error");
        obj.getString("error_name");
        int total = obj.getInt("total");

        if(erreur == 0) {

            JSONArray jsonArray = obj.getJSONArray("results");
            ArrayList<Survey> surveys = new ArrayList<>();
            // The bound is the server's "total", not the array length. If total exceeds the array,
            // getJSONObject throws before anything is stored. If it is smaller,
            // the remaining rows are ignored.
            for (int i = 0; i < total; i++) {
                // Each row needs id, name, description and uri; if any is missing, getInt or
                // getString throws and the whole response is discarded before the store is
                // touched.
                Survey survey = new Survey();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                String desc = jsonObject.getString("description");
                String uri = jsonObject.getString("uri");

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                // Sort is one-based from array position: rows 0, 1 and 2 get sort 1, 2 and 3.
                survey.setSort(i+1);

                surveys.add(survey);
            }
            // Delete-then-insert replaces the whole set, so surveys the server no longer lists
            // also drop out of the store.
            surveysDAOImplem.delete(eventDatabase, getActivity());
            for (Survey survey : surveys) {
                surveysDAOImplem.insert(survey, eventDatabase, getActivity());
            }
        } else {
            throw new JSONException("error " + erreur);
        }
    }

    /**
     * The result is null on success and "error" after a JSONException; onPostExecute relies on
     * this convention.
     */
    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The store is replaced only once the whole body has parsed. A body that fails to
                // parse, or reports an error, leaves it as it was; onPostExecute then leaves the flag unset.
                parseJSONgetSurveys(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(MapSurveysFragment.this.isAdded() && MapSurveysFragment.this.getActivity() != null) {
                // Reloads in both outcomes, so the refresh indicator stops and the list shows the
                // store as it now stands.
                loadSurveys();

                if (s == null) {
                    PreferencesApp.setSurveysOpen(getActivity(), true);
                }
            }
        }
    }
    private class parseLoadSurveys extends AsyncTask<String, String, String> {
        /**
         * Assigned in doInBackground as a new list holding the select result, and read only in
         * onPostExecute, after that has returned.
         */
        private ArrayList<Survey> loaded;

        @Override
        protected String doInBackground(String... params) {

            // Load the stored surveys
            loaded = new ArrayList<>(surveysDAOImplem.select(eventDatabase, getActivity()));

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The read may end after the user has left the screen; this check keeps the view
            // updates below off a detached fragment.
            if(MapSurveysFragment.this.isAdded() && MapSurveysFragment.this.getActivity() != null) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                // Refilled in place rather than reassigned, so the list given to the adapter in
                // onCreateView is the one that changes before notifyDataSetChanged.
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);

                // Show the empty page when there are no surveys
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                // No per-row change is tracked, so the whole list is redrawn.
                surveysAdapter.notifyDataSetChanged();
            }
        }
    }
}
