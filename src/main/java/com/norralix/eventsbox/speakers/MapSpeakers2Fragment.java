/*
 * Shows the current event's speakers in a searchable list, or a four-column grid on tablets,
 * backed by the local database and refreshed from the remote API through a chain of requests. When
 * the speakers-open preference is set, creating the view reads stored speakers straight from the
 * database; otherwise it runs the sync: speakers, then agenda, then agenda categories, then
 * documents. Each step parses its reply on a background task and replaces stored rows before
 * starting the next step. A failed step ends the chain with load_speakers, which reads the stored
 * speakers, reapplies the search filter and stops both spinners. speakerArrayList is the filtered
 * list the adapter shows, and auxSpeakers holds the full set that filtering starts from.
 */
package com.norralix.eventsbox.speakers;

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
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.SearchActivity;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSpeakers2Fragment extends Fragment {

    private AgendaAPI agendaAPI;
    /**
     * Holds the last normalized query, so load_speakers can reapply it and a reload keeps the
     * current search.
     */
    private String text_filter = "";
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noSpeakers;
    private SpinKitView spinKitView;
    private DocumentViewModel documentViewModel;

    private SpeakerAdapter speakerAdapter;
    private RecyclerView recycleSpeakers;
    /**
     * Filtering and reloading clear and refill this list in place, then call notifyDataSetChanged
     * on the adapter that was given it in onCreateView.
     */
    public static ArrayList<Speaker> speakerArrayList;
    /**
     * Full, unfiltered result of the last database read; every search rebuilds speakerArrayList
     * from this.
     */
    private ArrayList<Speaker> auxSpeakers;

    /**
     * Position of the last clicked speaker within the filtered list, sent to the detail screen.
     */
    private int indexSpeaker;

    //database
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this flag the fragment's onPrepareOptionsMenu would not be called, and no search
        // view would be installed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items already in the menu, so only the search menu remains.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        // The stored filter is emptied each time the menu is rebuilt; the visible list is only
        // refiltered on the next query change.
        text_filter = "";
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, since filtering already happens on every
                // text change; returning true marks the event as handled.
                searchView.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Cleared first so each keystroke rebuilds the results from auxSpeakers instead of
                // adding to the previous matches.
                speakerArrayList.clear();

                // The query and the speaker fields are both passed through removeDiacriticalMarks
                // and compared case-insensitively.
                String query = SearchActivity.removeDiacriticalMarks(newText);
                text_filter = query;

                if(query.equals("")){
                    speakerArrayList.addAll(auxSpeakers);
                }else {
                    for(Speaker speaker : auxSpeakers){
                        // A speaker matches when the query is a substring of "name lastname",
                        // company or position; for example, "na sm" matches Anna Smith because the
                        // joined name with its space is tested.
                        if( SearchActivity.removeDiacriticalMarks(speaker.getName() + " " + speaker.getLastname()).toLowerCase().contains(query.toLowerCase())
                                || SearchActivity.removeDiacriticalMarks(speaker.getCompany()).toLowerCase().contains(query.toLowerCase())
                                || SearchActivity.removeDiacriticalMarks(speaker.getPosition()).toLowerCase().contains(query.toLowerCase())
                        ) {
                            speakerArrayList.add(speaker);
                        }
                    }
                }

                speakerAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_speakers2, container, false);
        // Must run before the AgendaAPI is built: the field's current value is passed in, and it
        // would still be null before this call.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback,getActivity());

        // Scoped to this fragment; parseJSONgetDocuments uses it to replace the event's stored
        // documents.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        daoFactory = new DAOFactory();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();

        spinKitView = view.findViewById(R.id.spin_kit_speaker);

        noSpeakers = view.findViewById(R.id.no_speakers);
        // Hidden until a load_speakers run leaves the filtered list empty.
        noSpeakers.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        recycleSpeakers = view.findViewById(R.id.recyclerSpeakers);
        refreshLayout = view.findViewById(R.id.swipeRefreshSpeakers);
        // Pull-to-refresh restarts the whole sync chain, whatever the speakers-open preference
        // says.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSpeakers();
            }
        });

        // Both lists must exist before the adapter is built, because the adapter receives
        // speakerArrayList.
        speakerArrayList = new ArrayList<>();
        auxSpeakers = new ArrayList<>();

        speakerAdapter = new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Speaker item) {
                // Annalytics
                AccesPageAPI access_page;
                // Records a page access for the clicked speaker's id before the detail screen
                // opens.
                access_page = new AccesPageAPI(getContext(), 48);
                access_page.addInteractionContent(item.getId());

                int id = item.getId();

                // Actualizar position
                for(int i = 0 ; i < speakerArrayList.size() ; i++){
                    if(speakerArrayList.get(i).getId() == id){
                        indexSpeaker = i;
                        break;
                    }
                }
                //detail
                Intent detailSpeakersActivity = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle extras = new Bundle();
                // The whole filtered list goes with the index so the detail screen can move
                // between speakers; putExtra treats the ArrayList as Serializable, so each Speaker
                // must be serializable as well.
                detailSpeakersActivity.putExtra("listaSpeakers", speakerArrayList);
                detailSpeakersActivity.putExtra("indexSpeaker", indexSpeaker);
                detailSpeakersActivity.putExtras(extras);
                startActivity(detailSpeakersActivity);
            }
        });

        // Tablets get a four-column grid and other devices a single-column list, both using the
        // same adapter.
        if (PreferencesApp.isTablet(getActivity())) {
            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
            recycleSpeakers.setLayoutManager(linearLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recycleSpeakers.setLayoutManager(linearLayoutManager);
        }
        recycleSpeakers.setAdapter(speakerAdapter);

        // The spinner stays visible until a load_speakers run hides it in onPostExecute.
        spinKitView.setVisibility(View.VISIBLE);

        //Get database
        if(PreferencesApp.getSpeakersOpen(getActivity())){
            new load_speakers().execute();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getSpeakers();
        }

        return view;
    }

    /**
     * Sends a form-encoded POST. A reply body goes to refresh_speakers for parsing off the main
     * thread, and a network error falls back to the stored speakers.
     */
    private void getSpeakers() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.eventhost.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Volley calls back on the main thread even after the fragment is detached, so the
                // isAdded check keeps the chain from touching a missing activity.
                if (isAdded() && getActivity() != null) {
                    new refresh_speakers().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               if (isAdded() && getActivity() != null) {
                   new load_speakers().execute();
               }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the body, so the event id and token are
                // read from preferences at send time.
                Map<String, String> params = new HashMap<>();
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                // getLanguage gives the locale's language code, for example "es" on a Spanish
                // device.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Runs on refresh_speakers' background thread. Every entry is parsed into a list before delete
     * runs, so a JSONException in any entry leaves the stored speakers untouched.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject result = null;
        result = new JSONObject(response);
        // getString throws JSONException when "error_name" is absent, so a reply without it aborts
        // before anything is inserted. Only error code 0 inserts rows. Any other code leaves the
        // speakers table empty.
        int error = result.getInt("error");
        result.getString("error_name");

        ArrayList<Speaker> speakers = new ArrayList<>();
        switch (error)
        {
            case 0:
                JSONArray results = result.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jobj = results.getJSONObject(i);
                    // Each Speaker gets its position in the reply array as well as its JSON
                    // object.
                    Speaker speaker = new Speaker(jobj, i);
                    speakers.add(speaker);
                }
                break;
        }
        speakersDAOImplem.delete(eventDatabase, getActivity());
        for (Speaker speaker : speakers) {
            speakersDAOImplem.insert(speaker, eventDatabase, getActivity());
        }
    }

    /**
     * Sets the fall-down animation, then notifies the adapter so the next layout pass plays it on
     * the rows.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {

        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Passed to AgendaAPI, which reports each result through it by request type.
     */
    private IResult mResultCallback = null;

    void initVolleyCallback(){
        mResultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {

                // Only the agenda and category replies continue the chain; any other request type
                // is ignored here.
                switch (requestType){
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
              // Any AgendaAPI error ends the chain and shows whatever speakers are already stored.
              if (isAdded() && getActivity() != null) {
                  new load_speakers().execute();
              }
            }
        };
    }

    /**
     * Reads the sorted speakers from the database off the main thread, then rebuilds the screen
     * state in onPostExecute on the main thread.
     */
    private class load_speakers extends AsyncTask<String, String, ArrayList<Speaker>> {

        @Override
        protected ArrayList<Speaker> doInBackground(String... strings) {
            return speakersDAOImplem.speakersSorted(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Speaker> speakers) {
            super.onPostExecute(speakers);

            spinKitView.setVisibility(View.GONE);

            // The full set is refreshed first, then the filter from onQueryTextChange is reapplied
            // with the same rule, so an active search survives a reload or refresh.
            auxSpeakers.clear();
            auxSpeakers.addAll(speakers);

            speakerArrayList.clear();
            if(text_filter.equals("")){
                speakerArrayList.addAll(speakers);
            }else {
                for(Speaker speaker : auxSpeakers){
                    if( SearchActivity.removeDiacriticalMarks(speaker.getName() + " " + speaker.getLastname()).toLowerCase().contains(text_filter.toLowerCase())
                            || SearchActivity.removeDiacriticalMarks(speaker.getCompany()).toLowerCase().contains(text_filter.toLowerCase())
                            || SearchActivity.removeDiacriticalMarks(speaker.getPosition()).toLowerCase().contains(text_filter.toLowerCase())
                    ) {
                        speakerArrayList.add(speaker);
                    }
                }
            }

            // The empty-state view also appears when speakers exist but none match the current
            // filter.
            if(speakerArrayList.size() == 0){
                noSpeakers.setVisibility(View.VISIBLE);
            }else{
                noSpeakers.setVisibility(View.GONE);
            }

            speakerAdapter.notifyDataSetChanged();
            // Stops the pull-to-refresh indicator, which the refresh listener does not stop
            // itself.
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Agenda and slot rows are deleted before parsing begins, so if parsing fails partway the
     * tables keep only the rows inserted before the failure.
     */
    private class parseAgenda extends AsyncTask<String, String, String>{


        @Override
        protected String doInBackground(String... strings) {
            try {
                agendaDAOImplem.delete(eventDatabase, getActivity());
                agendaSlotDAOImplem.delete(eventDatabase, getActivity());
                parseJsongetAgenda(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // Three outcomes: after a parse failure the preference is cleared so the next open
                // syncs again; with an empty stored token the sync is marked complete and the
                // category and document steps are skipped; otherwise the categories request is
                // sent.
                if(s == null){
                    PreferencesApp.setSpeakersOpen(getActivity(), false);
                    new load_speakers().execute();
                }else if(PreferencesNorralix.getToken(getActivity()).equals("")){
                    PreferencesApp.setSpeakersOpen(getActivity(), true);
                    new load_speakers().execute();
                }else{
                    agendaAPI.getCategoriesAgenda();
                }
            }
        }
    }

    /**
     * Parses the categories reply and, on success, moves on to the final documents step.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String>{


        @Override
        protected String doInBackground(String... strings) {
            try {
                // If the categories reply fails to parse, the stored categories are kept and the chain stops.
                parseJsongetCategoriesAgenda(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // A null result means parsing threw, so the chain ends with the stored data.
                if (s == null) {
                    new load_speakers().execute();
                } else {
                    getDocuments();
                }
            }
        }
    }

    /**
     * Final step of the sync chain. Every outcome ends in load_speakers, and only a parsed reply
     * marks the sync as complete.
     */
    private void getDocuments() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.eventhost.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                if (isAdded() && getActivity() != null) {
                    try {
                        // Documents for this event are replaced once the reply parses, and only
                        // then is the sync marked complete.
                        parseJSONgetDocuments(response);
                        PreferencesApp.setSpeakersOpen(getActivity(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the documents parsed, so the speaker list is always
                    // reloaded once this step ends.
                    new load_speakers().execute();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity () != null) {
                    new load_speakers().execute();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "document_get_all");
                params.put("event",  String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * Entries whose getMy() returns 2 are left out. The event's stored documents are deleted for
     * any error code but only replaced when the code is 0, so a nonzero code clears them; a JSON
     * error before the delete leaves them unchanged.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject result = null;
        result = new JSONObject(response);
        int error = result.getInt("error");
        result.getString("error_name");

        ArrayList<Document> documentList = new ArrayList<>();
        switch (error)
        {
            case 0:
                JSONArray results = result.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jobj = results.getJSONObject(i);
                    Document document = new Document(jobj, i, getActivity());
                    if(document.getMy() != 2) {
                        documentList.add(document);
                    }
                }
                break;
        }
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if (error == 0) {
            documentViewModel.insertAll(documentList);
        }
    }

    //AGENDA
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject result = null;
        result = new JSONObject(response);
        int error = result.getInt("error");
        result.getString("error_name");

        switch (error)
        {
            case 0:
                JSONArray results = result.getJSONArray("results");

                for (int i = 0; i < results.length(); i++) {
                    JSONObject jobj = results.getJSONObject(i);
                    // Each Agenda gets its position in the reply array along with its JSON object.
                    Agenda agenda = new Agenda(jobj, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                    agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
                }

                // When the reply carries tracks, the categories are replaced here too; if the
                // chain reaches parseCatAgenda they are replaced again, and after an empty-token
                // stop these tracks remain the stored categories.
                if(result.has("tracks")) {
                    catAgendaDAOImplem.delete(eventDatabase, getActivity());
                    JSONArray results_cat = result.getJSONArray("tracks");
                    for (int i = 0; i < results_cat.length(); i++) {
                        JSONObject jobj = results_cat.getJSONObject(i);
                        CatAgenda catAgenda = new CatAgenda(jobj, i);
                        catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
                    }
                }

                break;
        }
    }

    /**
     * Parses the speakers reply and, on success, sends the agenda request as the next step of the
     * chain.
     */
    private class refresh_speakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Stored speakers are replaced wholesale by the new reply once it parses. The agenda
                // request is only sent after this finishes.
                parseJSONgetSpeakers(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // On a parse failure the chain stops here and the stored speakers are shown, so
                // later steps never run on a bad speakers reply.
                if (s == null) {
                    new load_speakers().execute();
                } else {
                    agendaAPI.getAgenda();
                }
            }
        }
    }

    /**
     * As with speakers, every entry is parsed before the delete, so a JSON error keeps the old
     * categories, while a nonzero error code deletes them and inserts none.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject result = new JSONObject(response);
        int error = result.getInt("error");
        result.getString("error_name");

        ArrayList<CatAgenda> categories = new ArrayList<>();
        switch (error)
        {
            case 0:
                JSONArray results = result.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jobj = results.getJSONObject(i);
                    CatAgenda catAgenda = new CatAgenda(jobj, i);
                    categories.add(catAgenda);
                }
                break;
        }
        catAgendaDAOImplem.delete(eventDatabase, getActivity());
        for (CatAgenda catAgenda : categories) {
            catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
        }
    }
}
