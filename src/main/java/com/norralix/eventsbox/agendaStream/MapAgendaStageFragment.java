/*
 * Shows the detail page for one agenda session, or for the session a room points to, after making
 * sure the local tables are filled. With no room given and the agenda flag already set, it goes
 * straight to loadAgendas. Otherwise it runs a chain of POST requests: rooms (room mode only),
 * then sponsors, exhibitors, documents, boards and speakers, then agenda and agenda categories
 * through AgendaAPI. Each step writes its tables and then starts the next, mostly from an
 * AsyncTask's onPostExecute on the main thread. Every Volley error listener, notifyError and most
 * parse failures end the chain in loadAgendas, which opens AgendaDetailStreamFragment or sends the
 * host back to its main menu.
 */
package com.norralix.eventsbox.agendaStream;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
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

/**
 * The host activity must implement MenuHomeClicked and hold R.id.content_map, because loadAgendas
 * casts getActivity() to that interface and replaces that container.
 */
public class MapAgendaStageFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate: "id" carries the agenda id and
     * "id_room" the room id.
     */
    private static final String ARG_PARAM1 = "id";
    private static final String ARG_PARAM2 = "id_room";

    /**
     * Both stay 0 when no arguments were set. A non-zero id_room selects room mode, both in
     * onCreateView and in loadAgendas.
     */
    private int id_agenda = 0;
    private int id_room = 0;

    /**
     * Replaced by parseJSONgetRooms only with a room whose id equals id_room. In room mode
     * loadAgendas reads its room id and its live session value.
     */
    private AgendaRoom agendaRoom = new AgendaRoom();

    //Daos
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    //AgendaAPI
    private AgendaAPI agendaAPI;

    private SpinKitView spinKitView;

    /**
     * Assigned in initVolleyCallback and passed to AgendaAPI, whose agenda and category replies
     * come back through it.
     */
    private IResult mResultCallback = null;

    private EventDatabase eventDatabase;

    /**
     * Scoped to this fragment through ViewModelProviders.of(this). It is used only by
     * parseJSONgetDocuments to replace the stored documents.
     */
    private DocumentViewModel documentViewModel;

    private DAOFactory daoFactory;

    public MapAgendaStageFragment() {
        // Required empty public constructor
    }

    /**
     * For example, newInstance(42, 0) opens agenda 42 directly, while newInstance(0, 7) opens the
     * agenda named by room 7's live session.
     */
    public static MapAgendaStageFragment newInstance(int id, int id_room) {
        MapAgendaStageFragment fragment = new MapAgendaStageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, id);
        args.putInt(ARG_PARAM2, id_room);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0, which selects the non-room path.
        if (getArguments() != null) {
            id_agenda = getArguments().getInt(ARG_PARAM1);
            id_room = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // Registering for the options menu is what makes the framework call onPrepareOptionsMenu
        // below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so the host's menu entries are hidden while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vi = inflater.inflate(R.layout.fragment_map_agenda_stage, container, false);

        spinKitView = (SpinKitView) vi.findViewById(R.id.spin_kit_agenda_stage);

        // Must run before AgendaAPI is built. Its constructor receives the current value of
        // mResultCallback, which is null until this call assigns it.
        initVolleyCallback();

        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        daoFactory = new DAOFactory();

        // The database and all the DAOs are created before any request starts, because every
        // response handler and loadAgendas use them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();

        //Load agendas
        if (id_room != 0) {
            // Room mode fetches the rooms first, even when the agenda flag is set, because
            // loadAgendas needs the matching room.
            getRooms();
        } else {
            // The flag is set only at the end of a chain whose categories parsed. Once it is set,
            // stored tables are used as they are, with no network call.
            if (PreferencesApp.getAgendaOpen(getActivity())) {
                loadAgendas();
            } else {
                // Starts the chain: sponsors, exhibitors, documents, boards, speakers, agenda,
                // then agenda categories.
                getSponsors();
            }
        }

        return vi;
    }

    /**
     * Only the two request types below are handled. Any other type string is ignored, and nothing
     * follows from it.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            // Dispatches the response to the parser matching the request type
            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {
                switch (requestType) {
                    case "agenda_get":
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            // Parsing writes to the database, so it runs in an AsyncTask off the
                            // main thread.
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // The request type is not checked, so a failed agenda or categories request both
                // fall back to whatever is already stored.
                if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                    loadAgendas();
                }
            }
        };
    }

    /**
     * Wipes the agenda and slot tables before parsing. A JSON or date parse failure, or a non-zero
     * error code, leaves them empty. After a parse failure the chain stops and the agenda is not
     * marked as opened.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                agendaDAOImplem.delete(eventDatabase, getActivity());
                agendaSlotDAOImplem.delete(eventDatabase, getActivity());
                // A non-zero error code makes the parse return normally, so the result is "ok" and
                // the chain still moves on to the categories.
                parseJsongetAgenda(response[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                if (result == null) {
                    loadAgendas();
                } else {
                    // The categories reply comes back through mResultCallback as "cat_agenda_get".
                    agendaAPI.getCategoriesAgenda();
                }
            }
        }
    }

    private class parseCatAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                // A non-zero error code also returns normally, emptying the category table,
                // including any tracks written by parseJsongetAgenda.
                parseJsongetCategoriesAgenda(response[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                // This flag lets later visits skip the download chain. It is set once the chain
                // reaches its end with the categories parsed, even if a sponsors or boards parse
                // threw and the exception was swallowed.
                if (result != null) {
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                }
                // Runs whether or not the categories parsed, so this step always ends in
                // loadAgendas while the fragment is added.
                loadAgendas();
            }
        }
    }

    /**
     * Posts "get_all_basic" to the rooms endpoint. Unlike the other steps, a reply that fails to
     * parse stops nothing: the flow continues with agendaRoom as it stands.
     */
    private void getRooms() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/rooms.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            try {
                                // Parsed on the main thread; this step makes no database writes.
                                parseJSONgetRooms(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //Load agendas
                            if (PreferencesApp.getAgendaOpen(getActivity())) {
                                loadAgendas();
                            } else {
                                getSponsors();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            // A failed rooms request leaves agendaRoom as it was, and loadAgendas
                            // decides from that.
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action", "get_all_basic");

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * This reply nests its error code under error.code and its list under body.rooms, unlike the
     * flat error and results keys elsewhere. If several rooms share id_room the last one wins. If
     * none match, agendaRoom keeps its earlier value. A throw partway through keeps any match
     * already found.
     */
    private void parseJSONgetRooms(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getJSONObject("error").getInt("code");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONObject("body").getJSONArray("rooms");

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                AgendaRoom agendaRoom = new AgendaRoom(object);
                if (agendaRoom.getId_room() == id_room) {
                    this.agendaRoom = agendaRoom;
                }
            }
        }
    }

    /**
     * Fifth step, started by parseBoardsTask. Its reply is handed to parseSpeakers.
     */
    private void getSpeakers() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            new parseSpeakers().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap();

                params.put("action", "speaker_get_all_static");

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                // The device language code, for example "en" on an English device.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * Builds the whole list before touching the table, so a malformed entry throws before delete
     * and the stored speakers stay. A non-zero error code empties the table. Each Speaker gets its
     * reply index, so the third entry gets 2.
     */
    private void parseJSONgetSpeakers(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        ArrayList<Speaker> speakerList = new ArrayList<>();
        if(error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Speaker speakers = new Speaker(object, i);
                speakerList.add(speakers);
            }
        }
        speakersDAOImplem.delete(eventDatabase, getActivity());
        for (Speaker speakers : speakerList) {
            speakersDAOImplem.insert(speakers, eventDatabase, getActivity());
        }
    }

    /**
     * Refills the speakers table once the reply parses, then asks AgendaAPI for the agenda. That
     * answer comes back through mResultCallback as "agenda_get". A parse failure keeps the stored
     * speakers and stops the chain.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                parseJSONgetSpeakers(response[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                if (result == null) {
                    loadAgendas();
                } else {
                    agendaAPI.getAgenda();
                }
            }
        }
    }

    /**
     * First step of the chain. parseSponsors moves on to getExhibitors even when this reply fails
     * to parse.
     */
    private void getSponsors() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            new parseSponsors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action", "sponsor_get_all_static");

                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * error_name and total must both be present, because getString and getInt throw JSONException
     * on a missing key. A reply lacking either fails before anything is deleted.
     */
    private void parseJSONgetSponsors(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if( error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");

            sponsorDAOImplem.delete(eventDatabase, getActivity());
            catSponsor2DAOImplem.delete(eventDatabase, getActivity());

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Sponsor sponsors = new Sponsor(object, i);
                sponsorDAOImplem.insert(sponsors, eventDatabase, getActivity());
            }

            // Categories get a 1-based order from their position: the first in the reply gets 1
            // and the third gets 3, while each Sponsor gets the 0-based index i.
            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.getJSONObject(i);
                int id = object.getInt("id");
                String name = object.getString("name");
                String color = object.getString("color");
                int columns = object.getInt("columns");

                CatSponsor2 catsponsor = new CatSponsor2();
                catsponsor.setId(id);
                catsponsor.setName(name);
                catsponsor.setColumns(columns);
                catsponsor.setColor(color);
                catsponsor.setOrder(i + 1);

                catSponsor2DAOImplem.insert(catsponsor, eventDatabase, getActivity());
            }
        }
    }

    private class parseSponsors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                // Sponsors and sponsor categories are both cleared once the error code and arrays
                // are read, so a later parse failure leaves both empty.
                parseJSONgetSponsors(response[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null in every case, so onPostExecute cannot tell success from failure and
            // moves on regardless.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                getExhibitors();
            }
        }
    }

    /**
     * Second step. Its reply is parsed by parseExhibitors, whose outcome decides between documents
     * and loadAgendas.
     */
    private void getExhibitors() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapAgendaStageFragment.this.getActivity() != null && MapAgendaStageFragment.this.isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action", "exhibitor_get_all");

                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * Product categories are inserted first, then exhibitors, then exhibitor categories. Each
     * Exhibitor receives the whole reply, the product and attendee DAOs and the database, and the
     * product table it gets was cleared just above.
     */
    private void parseJSONgetExhibitors(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");

        if( error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            JSONArray categories = jsonObject.getJSONArray("categories");
            JSONArray categories_product = jsonObject.getJSONArray("categories_product");

            exhibitorDAOImplem.delete(eventDatabase, getActivity());
            catExhibitorDAOImplem.delete(eventDatabase, getActivity());
            productDAOImplem.delete(eventDatabase, getActivity());
            productCatDAOImplem.delete(eventDatabase, getActivity());

            for (int i = 0; i < categories_product.length(); i++) {
                JSONObject object = categories_product.getJSONObject(i);
                ExhibitorProductCat exhibitorProductCat = new ExhibitorProductCat(object, i);
                productCatDAOImplem.insert(exhibitorProductCat, eventDatabase, getActivity());
            }

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);

                Exhibitor exhibitor = new Exhibitor(jsonObject, object, i, productDAOImplem, attendeeDAOImplem, eventDatabase, getActivity());
                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());
            }

            for (int i = 0; i < categories.length(); i++) {
                JSONObject object = categories.getJSONObject(i);

                CatExhibitor catexhibitor = new CatExhibitor(object, i);
                catExhibitorDAOImplem.insert(catexhibitor, eventDatabase, getActivity());
            }
        }
    }

    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                // All four exhibitor-related tables are cleared once the error code and arrays
                // are read, so old and new rows never mix. A later failure leaves them empty and
                // stops the chain with loadAgendas, so the download runs again on the next visit.
                parseJSONgetExhibitors(response[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                if (result == null) {
                    loadAgendas();
                } else {
                    // Only reached when the exhibitors parsed without an exception.
                    getDocuments();
                }
            }
        }
    }

    /**
     * Third step. Unlike the others, its reply is handled inside the Volley listener, with no
     * AsyncTask.
     */
    private void getDocuments() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            try {
                                // Unlike the other steps, documents are deleted and parsed on the
                                // main thread. The stored documents for the current event are
                                // replaced once the reply parses, so an error response leaves
                                // none. A parse failure keeps them and stops the chain.
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadAgendas();
                                return;
                            }
                            // Reached only when the documents parsed; boards come next.
                            getNewBoards();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());

                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * Entries whose getMy() returns 2 are left out. Kept documents keep their reply index, so gaps
     * can appear: if entry 1 is skipped, the kept ones carry 0 and 2. Deletion covers only the
     * current event id from PreferencesNorralix.
     */
    private void parseJSONgetDocuments(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");

        ArrayList<Document> docs = new ArrayList<>();
        if( error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Document doc = new Document(object, i, getActivity());
                if (doc.getMy() != 2) {
                    docs.add(doc);
                }
            }
        }
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if( error == 0) {
            documentViewModel.insertAll(docs);
        }
    }

    /**
     * Fourth step. Its reply is parsed by parseBoardsTask, which then starts getSpeakers.
     */
    private void getNewBoards() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            // The board table is cleared on the main thread before the parse task
                            // starts. A reply that fails to parse or carries an error code
                            // therefore leaves it empty.
                            boardsDAOImplem.delete(eventDatabase, getActivity());
                            new parseBoardsTask().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                            loadAgendas();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();

                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue( postRequest );
    }

    /**
     * error_name and total must be present or parsing throws before any insert. With a zero error
     * code, every Board shares the reply's single "last" object.
     */
    private void parseJSONgetNewBoards(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if(error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            JSONObject valueLast = jsonObject.getJSONObject("last");

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                // Each Board gets the shared last object, its index i and the current activity.
                // The two nulls are passed as they stand.
                Board board = new Board(object, valueLast, null, null, getActivity(), i);
                boardsDAOImplem.insert(board, eventDatabase, getActivity());
            }
        } else {
            // Boards are the only step that shows the server's error_name to the user. Parsing
            // runs on a background thread; the toast must be shown on the UI thread
            final Activity activity = getActivity();
            // getActivity() returns null once the fragment is detached, so it is checked before
            // posting. The final local keeps the Runnable on that same activity.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, error_message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Always returns null, so the chain continues to speakers even when the boards reply failed to
     * parse.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... response) {

            try {
                parseJSONgetNewBoards(response[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (MapAgendaStageFragment.this.isAdded() && getActivity() != null) {
                getSpeakers();
            }
        }
    }

    /**
     * Each Agenda is built from its entry with its index, the database and the slot DAO, then
     * inserted. When the reply has a "tracks" array, the category table is refilled from it here,
     * and parseJsongetCategoriesAgenda later replaces it again.
     */
    public void parseJsongetAgenda(String json) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");

        if( error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                Agenda agenda = new Agenda(object, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            }
            if (jsonObject.has("tracks")) {
                catAgendaDAOImplem.delete(eventDatabase, getActivity());
                JSONArray categories = jsonObject.getJSONArray("tracks");

                for (int i = 0; i < categories.length(); i++) {
                    JSONObject object = categories.getJSONObject(i);
                    CatAgenda catAgenda = new CatAgenda(object, i);
                    catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
                }
            }
        }
    }

    /**
     * Builds the whole list first and only then clears and refills the table. A malformed entry
     * therefore keeps the stored categories, while a non-zero error code empties them.
     */
    public void parseJsongetCategoriesAgenda(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        String error_message = jsonObject.getString("error_name");

        ArrayList<CatAgenda> catAgendas = new ArrayList<>();
        if( error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for( int i = 0; i < results.length(); i++) {
                JSONObject object = results.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda(object, i);
                catAgendas.add(catAgenda);
            }
        }
        catAgendaDAOImplem.delete(eventDatabase, getActivity());
        for (CatAgenda catAgenda : catAgendas) {
            catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
        }
    }

    /**
     * Reads only stored tables and agendaRoom. It is the single exit for success, for failure and
     * for the already-downloaded path, and it performs a fragment transaction, so callers here
     * invoke it from main-thread callbacks.
     */
    public void loadAgendas() {
        if (id_room != 0) {
            // A matched room always has a non-zero id, because it equals id_room, which is
            // non-zero in this branch. An id of 0 therefore means no room matched, and the user
            // goes back to the main menu.
            if (agendaRoom.getId_room() == 0) {
                // The cast throws ClassCastException if the host does not implement
                // MenuHomeClicked.
                MenuHomeClicked home = (MenuHomeClicked) getActivity();
                if (home != null) {
                    home.clickMenuMain();
                }
            } else {
                // The session shown is the agenda whose id equals the room's live session value,
                // passed together with the room itself. false is passed as it stands.
                AgendaDetailStreamFragment fragment = AgendaDetailStreamFragment.newInstance(
                        agendaDAOImplem.selectAgenda(eventDatabase, agendaRoom.getLive_session(), getActivity())
                        , agendaRoom, false);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_map, fragment);
                // On the back stack, so Back returns to this fragment.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else {
            Agenda agenda = agendaDAOImplem.selectAgenda(eventDatabase, id_agenda, getActivity());
            // An agenda id of 0 is treated as not found, and the user is sent to the main menu
            // instead.
            if (agenda.getId() != 0) {
                AgendaDetailStreamFragment fragment = AgendaDetailStreamFragment.newInstance(
                        agenda
                        , new AgendaRoom(), false);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_map, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                MenuHomeClicked home = (MenuHomeClicked) getActivity();
                if (home != null) {
                    home.clickMenuMain();
                }
            }
        }
    }
}
