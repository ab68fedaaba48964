/*
 * Shows the current event's e-surveys in a swipe-to-refresh list backed by a local store. On
 * creation a stored flag picks the path: if it is set, rows are read straight from the store;
 * otherwise a spinner shows and getSurveys posts to the API. A successful response goes to
 * parseSurveys, which replaces the stored rows on a background thread. loadSurveys then reads the
 * rows back through parseLoadSurveys and refills the list. A network error shows a toast and also
 * falls back to loadSurveys, so the list always shows the store and never the raw response.
 */
package com.norralix.eventsbox.surveys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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
import com.norralix.eventsbox.api.AccesPageAPI;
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

public class MapESurveysFragment  extends Fragment {
    private RecyclerView recyclerView;
    private ESurveysAdapter eSurveysAdapter;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.LayoutManager lManager;

    private EventDatabase eventDatabase;
    private ESurveysDAOImplem eSurveysDAOImplem;
    private DAOFactory daoFactory;

    /**
     * Created once in onCreateView and passed to the adapter constructor there; later loads refill
     * this same instance in parseLoadSurveys rather than assigning a new list.
     */
    private ArrayList<ESurvey> surveyArrayList;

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
        // Without this call onPrepareOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every item already in the menu, including those the host activity
        // added, so this screen shows no options entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_map_esurveys, container, false);

        // The database, DAO and list must be ready before the adapter and the load path at the end
        // of this method use them, since loadSurveys may start a task right away.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();

        surveyArrayList = new ArrayList<>();

        emptyPage = view.findViewById(R.id.no_esurveys);

        recyclerView = view.findViewById(R.id.recycler_esurveys);
        spinKitView = view.findViewById(R.id.spin_kit_esurveys);
        refreshLayout = view.findViewById(R.id.swipeRefreshESurveys);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        eSurveysAdapter = new ESurveysAdapter(getActivity(), surveyArrayList, new ESurveysAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ESurvey item) {
                // Records the tap against the survey's id before opening the detail screen. The
                // whole ESurvey travels under the "esurvey" key, which putExtra accepts only as a
                // Serializable or Parcelable.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(), 55);
                accesPageAPI.addInteractionContent(item.getId());

                Intent intent = new Intent(getActivity(), DetailESurveyActivity.class);
                intent.putExtra("esurvey", item);
                startActivity(intent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(eSurveysAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always goes to the network, even when the stored flag is set; the
                // indicator is stopped later by parseLoadSurveys or the error listener.
                getSurveys();
            }
        });

        //CHARGER les données
        if(PreferencesApp.getESurveysOpen(getActivity())) {
            // parseSurveys sets this flag only after a response has been stored. A first opening,
            // or an opening after a failed first fetch, therefore fetches instead of showing an
            // empty store.
            loadSurveys();
        } else {
            spinKitView.setVisibility(View.VISIBLE);

            getSurveys();
        }

        return view;
    }

    public void loadSurveys() {
        // Hides the first-load spinner on every path, since network success, network failure and
        // the flag path all end here.
        spinKitView.setVisibility(View.GONE);

        // An AsyncTask instance can be executed only once, so each call builds a new task.
        parseLoadSurveys parseLoadSurveys = new parseLoadSurveys();
        parseLoadSurveys.execute();
    }

    //Recupérer les réponses API
    private void getSurveys() {
        // The body is sent as form fields from getParams; the response string is handed whole to
        // parseSurveys, which parses it off the main thread.
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                parseSurveys parseSurveys = new parseSurveys();
                parseSurveys.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //On vérifie qu'on est bien sur la page
                if(MapESurveysFragment.this.isAdded() && MapESurveysFragment.this.getActivity() != null) {
                    // The reply can arrive after the fragment has been detached, when getActivity
                    // would return null; the enclosing check skips the UI work in that case.
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);

                    //On affiche le toast de pas connecté au réseau
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();

                    // After a failed fetch the list still shows what the store already holds; on a
                    // first-ever failure that is nothing, so the empty page appears.
                    loadSurveys();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so the event id, token and
                // language are read at send time. The language is the lowercase code of the
                // device's default locale, such as "fr" or "en".
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "survey_get_event");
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
     * getInt and getString throw when a key is missing, so "error_name" and "total" must be
     * present even though their values are dropped. A non-zero error throws, so the store is left
     * as it was. Rows are stored in array order, with i passed to ESurvey.
     */
    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int erreur = obj.getInt("error");
        obj.getString("error_name");
        obj.getInt("total");

        if(erreur == 0) {

            JSONArray jsonArray = obj.getJSONArray("results");
            // Rows are collected here first; the delete-then-insert pass below replaces the whole
            // set, so surveys the server no longer returns also leave the store.
            ArrayList<ESurvey> eSurveys = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ESurvey eSurvey = new ESurvey(jsonObject, i);

                eSurveys.add(eSurvey);
            }
            eSurveysDAOImplem.delete(eventDatabase, getActivity());
            for (ESurvey eSurvey : eSurveys) {
                eSurveysDAOImplem.insert(eSurvey, eventDatabase, getActivity());
            }
        } else {
            throw new JSONException("error " + erreur);
        }
    }

    /**
     * Takes the raw response body as its only parameter and does the parsing and database writes
     * on a background thread.
     */
    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The store is only cleared once the whole body has parsed. A body that fails to
                // parse, or reports an error, leaves it as it was, and onPostExecute still runs.
                parseJSONgetSurveys(params[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs even after a JSONException; the flag below is only set when the body was stored.
            if(MapESurveysFragment.this.isAdded() && MapESurveysFragment.this.getActivity() != null) {
                // Reloading runs in both outcomes, so the refresh indicator is cleared and the
                // list shows whatever the store now holds.
                loadSurveys();
                if (s != null)
                    PreferencesApp.setESurveysOpen(getActivity(), true);
            }
        }
    }
    private class parseLoadSurveys extends AsyncTask<String, String, String> {
        /**
         * Filled by the select in doInBackground and read only in onPostExecute, after
         * doInBackground has returned.
         */
        private final ArrayList<ESurvey> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            // Load the stored surveys
            loaded.addAll(eSurveysDAOImplem.select(eventDatabase, getActivity()));

            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The read can finish after the user has left the screen; this check keeps the view
            // updates below from running on a detached fragment.
            if(MapESurveysFragment.this.isAdded() && MapESurveysFragment.this.getActivity() != null) {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                // Refilled in place rather than replaced, keeping the instance given to the
                // adapter in onCreateView; notifyDataSetChanged below then redraws every row.
                surveyArrayList.clear();
                surveyArrayList.addAll(loaded);

                // Show the empty page when there are no surveys
                if (surveyArrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                eSurveysAdapter.notifyDataSetChanged();
            }
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }
}
