/*
 * Shows an event's agenda as a ViewPager with one page per day, after refreshing the event's local
 * database through a chain of POST requests to one endpoint. On first entry, or on pull to
 * refresh, the chain fetches speakers, sponsors, agenda, agenda categories, meeting sessions,
 * meetings, boards, exhibitors and documents. Each step starts the next one only from its own
 * continuing path. A network error, and some parse failures, end the chain early and render
 * whatever the database holds through loadAgendas. Once the agenda is marked as downloaded, later
 * entries go straight to loadAgendas, which derives the days with getDates and rebuilds the pager
 * in updateAdapter. Filter state lives in public static fields that onCreateView resets.
 */
package com.norralix.eventsbox.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Sort.SortAgenda;
import com.norralix.eventsbox.model.Sort.SortDateAgenda;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sharedList.SharedList;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaFragment extends Fragment {
    /**
     * Argument key for the menu content string. When that string parses as an integer,
     * onCreateView uses it as the preselected agenda category.
     */
    private static final String ARG_NAME2 = "menu_content";
    /**
     * Argument key for the SharedList, which updateAdapter passes unchanged to every day page.
     */
    private static final String SECTION_NAME = "sharedList";
    /**
     * Sent as api_key only by the speakers, sponsors and exhibitors requests. The documents,
     * boards and meeting requests do not send it.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Stays empty unless newInstance supplied it. While it is empty, the filter menu item is
     * shown.
     */
    private String menu_content = "";
    private SharedList sharedList = new SharedList();

    private EmptyPage no_agendas;
    private LinearLayout linearLayoutFilter;
    /**
     * True until getDates has picked the opening tab from the server date. onCreateView sets it
     * back to true, so each new view starts on the current day again.
     */
    private boolean first_time = true;

    /**
     * Event settings read in onCreateView. They decide whether meetings count as agenda days,
     * whether the agenda is a single page, and whether tabs show the month.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private RecyclerView recyclerSub;
    private RecyclerView.LayoutManager lManagerFilter;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    private ImageButton imageButton;

    /**
     * Selected agenda category, where 0 means none. Being static, it is shared by every instance.
     * onCreateView, the close-filter button and the filter result all overwrite it.
     */
    public static int idCatAgenda = 0;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Distinct, sorted day strings, with exactly one pager page per entry. getDates rebuilds this
     * list.
     */
    private ArrayList<String> dateAgendas = new ArrayList<>();
    /**
     * Stored sessions, sorted with SortAgenda in loadAgendas. loadAgendas empties the old list
     * object before replacing it, so a reference kept elsewhere ends up empty.
     */
    public static ArrayList<Agenda> agendas = new ArrayList<>();
    /**
     * True when the event's agenda_all_in value is 1. In that case the pager gets only its first
     * day and the tabs stay hidden.
     */
    public static boolean type_webinar = false;

    /**
     * Receives the replies to agendaAPI's requests. initVolleyCallback must build it before
     * agendaAPI is created.
     */
    private IResult mResultCallback = null;
    private AgendaAPI agendaAPI;
    private Menu myMenu;
    /**
     * Flags passed as ints to each day page. show_meetings starts at 1 and drops to 0 when the
     * event hides meetings in the agenda.
     */
    public static int my_agenda = 0, show_meetings = 1;
    /**
     * Pager index restored after each rebuild. It is captured from the pager before every action
     * that rebuilds the pager.
     */
    private int currItem = 0;

    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DocumentViewModel documentViewModel;

    /**
     * Agenda categories, replaced from the database on each loadAgendas.
     */
    private ArrayList<CatAgenda> catAgendaArrayList = new ArrayList<>();

    /*
     * Creates the fragment for the given shared list
     * */
    public static MapAgendaFragment newSharedListInstance(SharedList sharedList) {
        // Only the SharedList key is set, so menu_content stays empty and the filter menu item
        // remains visible.
        MapAgendaFragment fragment = new MapAgendaFragment();

        Bundle args = new Bundle();
        args.putSerializable(SECTION_NAME, sharedList);
        fragment.setArguments(args);

        return fragment;
    }

    /*
     * Creates the fragment for the given menu content
     * */
    public static MapAgendaFragment newInstance(String nm) {
        MapAgendaFragment fragment = new MapAgendaFragment();

        Bundle args = new Bundle();
        // The value is stored with putSerializable but read back in onCreate with getString. This
        // works because the stored object is a String.
        args.putSerializable(ARG_NAME2, nm);
        fragment.setArguments(args);

        return fragment;
    }

    public MapAgendaFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either key may be absent. A missing key keeps the field's default: an empty string, or a
        // new SharedList.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_NAME2)) {
                menu_content = getArguments().getString(ARG_NAME2);
            }
            if (getArguments().containsKey(SECTION_NAME)) {
                sharedList = (SharedList) getArguments().getSerializable(SECTION_NAME);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh indicator when the fragment pauses. A request still in flight reaches
        // loadAgendas later only if the fragment is still added.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Drops whatever the activity placed in the menu and inflates this screen's own items on
        // every preparation. Because of this, the all and my items end up hidden after each
        // prepare, whatever the selection handlers set.
        menu.clear();
       getActivity(). getMenuInflater().inflate(R.menu.map_agenda, menu);
        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        myMenu.findItem(R.id.menu_agenda_my).setVisible(false);


        // The filter item appears only when the fragment was not opened with menu_content.
        myMenu.findItem(R.id.menu_agenda_filter).setVisible(menu_content.equals(""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_agenda_my:
                // Every branch records the current page first, because updateAdapter replaces the
                // adapter and then restores currItem.
                my_agenda = 1;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
                myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
                break;
            case R.id.menu_agenda_all:
                my_agenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
                myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
                myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
                break;
            case R.id.menu_agenda_filter:
                Intent intent;
                currItem = viewPager.getCurrentItem();
                // Opens the filter screen with the current flags and category. The result returns
                // through onActivityResult under request code 4.
                intent = new Intent(getActivity(), FilterAgendaActivity.class);
                intent.putExtra("my_agenda",my_agenda);
                intent.putExtra("show_meetings",show_meetings);
                intent.putExtra("cat_selected",idCatAgenda);
                // hide_meetings is added only when the event hides meetings in the agenda.
                // Otherwise the extra is absent altogether.
                if (meetmap.getShow_meetings_agenda() == 0) {
                    intent.putExtra("hide_meetings",true);
                }
                startActivityForResult(intent, 4);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_agenda, container, false);

        // The callback must exist before AgendaAPI is built, because the constructor receives the
        // mResultCallback reference. Reversing these two lines would hand it null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        // The static filter state outlives any single fragment instance, so it is reset here each
        // time a view is created.
        my_agenda = 0;
        idCatAgenda = 0;
        try {
            // A numeric menu_content preselects that category. Empty or non-numeric text throws,
            // the exception is swallowed, and idCatAgenda stays 0.
            idCatAgenda = Integer.parseInt(menu_content);
        } catch (Exception e) {

        }
        currItem = 0;
        show_meetings = 1;
        first_time = true;
        dateAgendas = new ArrayList<>();
        agendas = new ArrayList<>();
        // Scoped to this fragment and used only by the documents step to replace the event's
        // stored documents.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);

        no_agendas = (EmptyPage) rootView.findViewById(R.id.no_agendas);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_agenda);

        linearLayoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilterAgenda);
        imageButton = (ImageButton) rootView.findViewById(R.id.hideFilterAgenda);
        // The row showing the active category starts hidden. It appears only when the filter
        // screen returns a category.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = (RecyclerView) rootView.findViewById(R.id.listFilterAgenda);
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshAgenda);

        daoFactory = new DAOFactory();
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
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Event settings for the current event id, read through the local database. Several later
        // decisions in this class depend on them.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,
                PreferencesNorralix.getIdEvent(getActivity()),
                getActivity());
        if (meetmap.getShow_meetings_agenda() == 0) {
            show_meetings = 0;
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);


        // Linking the tabs to the pager makes TabLayout rebuild its tabs from getPageTitle
        // whenever a new adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);

        type_webinar = meetmap.getAgenda_all_in() == 1;
        if (type_webinar) {
            tabLayout.setVisibility(View.GONE);
        }


        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the filter clears the category, reloads sessions from the database and
                // rebuilds the pages. Here the list is not sorted and dateAgendas is not
                // recomputed.
                linearLayoutFilter.setVisibility(View.GONE);
                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase, getActivity());
                idCatAgenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reruns the whole download chain from its first step, keeping
                // the current page.
                currItem = viewPager.getCurrentItem();
                getSpeakers();
            }
        });

        // The flag is set once the chain ends on a completed path. When it is set, stored data is
        // rendered with no network call. Otherwise the spinner stays visible until loadAgendas
        // hides it.
        if (PreferencesApp.getAgendaOpen(getActivity())) {
            loadAgendas();
        } else {
            spinKitView.setVisibility(View.VISIBLE);
            getSpeakers();
        }


        return rootView;
    }

    void initVolleyCallback() {

        mResultCallback = new IResult() {


            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // Only agenda_get and cat_agenda_get replies are handled; any other request type
                // is ignored. Each reply starts a parse task only while the fragment is attached,
                // because the tasks need getActivity for the database.
                switch (requestType) {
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

                // Any failed agendaAPI request shows the no-internet toast and renders what is
                // stored, which ends the chain.
                if (isAdded() && getActivity() != null) {

                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        };
    }

    private void getSpeakers() {

        // First step of the chain. A reply goes to parseSpeakers, and an error ends the chain
        // through loadAgendas. Like every request in this class, it is a form POST whose action
        // parameter selects the operation, with the event id and token sent alongside.
        StringRequest strReqGetSpeakers = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isAdded() && getActivity() != null) {
                            new parseSpeakers().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {

                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),"" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", API_KEY);
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReqGetSpeakers);

    }

    /**
     * Builds the full speaker list first and only then replaces the table, so a bad entry throws
     * before anything is deleted.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");

        ArrayList<Speaker> speakers = new ArrayList<>();
        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // Each Speaker also receives its position in the reply.
                Speaker speaker = new Speaker(o, i);
                speakers.add(speaker);
            }
        }
        // The table is emptied whatever the error code. A reply with error 1 leaves the list
        // empty, deletes every stored speaker and inserts none.
        speakersDAOImplem.delete(eventDatabase, getActivity());
        for (Speaker speaker : speakers) {
            speakersDAOImplem.insert(speaker, eventDatabase, getActivity());
        }

    }


    private void getSponsors() {

        // Reached only after speakers parsed. Besides the common parameters, it also sends
        // os=android.
        StringRequest strReqGetSponsors = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isAdded() && getActivity() != null) {
                            new parseSponsors().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);


                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sponsor_get_all_static");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", API_KEY);
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReqGetSponsors);

    }

    private void parseJSONgetSponsors(String response) throws JSONException {

        // error, error_name and total must all be present. A missing key throws before either
        // table is touched.
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");

        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");
            JSONArray cats = obj.getJSONArray("categories");

            // With error other than 0, nothing is deleted and the stored sponsors stay. Both
            // tables are emptied only after the results and categories arrays are both found.
            sponsorDAOImplem.delete(eventDatabase, getActivity());
            catSponsor2DAOImplem.delete(eventDatabase, getActivity());

            for (int i = 0; i < arr.length(); i++) {

                JSONObject o = arr.getJSONObject(i);

                // Sponsors are inserted one at a time. A bad entry midway leaves the earlier ones
                // stored and the categories table empty.
                Sponsor sponsor = new Sponsor(o, i);
                sponsorDAOImplem.insert(sponsor, eventDatabase, getActivity());
            }

            for (int i = 0; i < cats.length(); i++) {
                JSONObject o = cats.getJSONObject(i);

                int id = o.getInt("id");
                String name = o.getString("name");
                String color = o.getString("color");
                int columns = o.getInt("columns");


                CatSponsor2 catSponsor = new CatSponsor2();
                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColumns(columns);
                catSponsor.setColor(color);
                // Order follows the position in the reply, starting at 1. The third category in
                // the array gets order 3.
                catSponsor.setOrder(i + 1);


                catSponsor2DAOImplem.insert(catSponsor, eventDatabase, getActivity());
            }

        }

    }

    /*
    * BEGIN EXHIBITORS
    * */
    private void getExhibitors() {

        // Reached after the boards step. A reply goes to parseExhibitors, which chains on to
        // documents.
        StringRequest strReqGetExhibitors = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "exhibitor_get_all");
                params.put("api_key", API_KEY);
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReqGetExhibitors);

    }

    private void parseJSONgetExhibitors(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        // A missing error_name aborts the parse here, before the exhibitor tables are emptied.
        String error_name = obj.getString("error_name");

        // With error other than 0, nothing is deleted and the stored exhibitors stay as they were.
        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");
            JSONArray cats = obj.getJSONArray("categories");
            // All three arrays must exist before any of the four tables is emptied.
            JSONArray catsProducts = obj.getJSONArray("categories_product");

            exhibitorDAOImplem.delete(eventDatabase, getActivity());
            catExhibitorDAOImplem.delete(eventDatabase, getActivity());
            productDAOImplem.delete(eventDatabase, getActivity());
            productCatDAOImplem.delete(eventDatabase, getActivity());

            // Product categories are inserted first, then exhibitors, then exhibitor categories.
            for (int i = 0; i < catsProducts.length(); i++) {
                JSONObject o = catsProducts.getJSONObject(i);

                ExhibitorProductCat productCat = new ExhibitorProductCat(o, i);
                productCatDAOImplem.insert(productCat, eventDatabase, getActivity());
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                // Each Exhibitor receives the whole reply as well as its own entry, plus the
                // product and attendee DAOs and the database.
                Exhibitor exhibitor = new Exhibitor(obj,o,
                        i,productDAOImplem,attendeeDAOImplem, eventDatabase,getActivity());
                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());
            }

            for (int i = 0; i < cats.length(); i++) {
                JSONObject o = cats.getJSONObject(i);

                CatExhibitor catExhibitor = new CatExhibitor(o, i);
                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase, getActivity());
            }

        }

    }

    private void getDocuments() {

        // Last network step of the chain. Its success path and its error path both end in
        // loadAgendas.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (isAdded() && getActivity() != null) {
                    try {
                        // Documents of this event are replaced once the reply parses, and only
                        // then is the agenda marked as downloaded. It is rendered either way.
                        parseJSONgetDocuments(response);
                        PreferencesApp.setAgendaOpen(getActivity(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loadAgendas();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);

    }

    private void parseJSONgetDocuments(String response) throws JSONException {

        // Runs on the main thread inside the response listener, not in a background task.
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        ArrayList<Document> documents = new ArrayList<>();
        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                Document doc = new Document(o, i, getActivity());
                // Documents whose getMy() is 2 are left out of the stored set.
                if (doc.getMy() != 2)
                    documents.add(doc);

            }
        }
        // Deletion is by event id and happens whatever the error code. With error other than 0,
        // the event ends with no stored documents.
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if (error == 0) {
            documentViewModel.insertAll(documents);
        }
    }

    // *********************** BOARDS ***************************
    private void getNewBoards() {

        // Reached after the meeting list. The request sends only the event, the token and os, with
        // no language or api_key.
        StringRequest strReqNewBoards = new StringRequest(
                Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (isAdded() && getActivity() != null) {
                    new parseBoardsTask().execute(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), ""+ getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");

                return params;
            }
        };

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReqNewBoards);

    }

    /**
     * parseBoardsTask has already emptied the boards table, so this method only inserts.
     */
    private void parseJSONgetNewBoards(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");

            // Every Board receives this shared last object along with its own entry and index. A
            // missing last key throws before any insert, leaving the table empty.
            JSONObject last = obj.getJSONObject("last");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                Board board = new Board(o, last, null, null, getActivity(), i);
                boardsDAOImplem.insert(board, eventDatabase, getActivity());
            }

        }
    }

    //******************* BEGIN AGENDA ****************************
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        // Runs on the parseAgenda worker thread after that task has emptied the agenda and slot
        // tables. Each Agenda is built with the slot DAO and the database as well as its own
        // entry.
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        if (error == 0) {

            JSONArray arr = obj.getJSONArray("results");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                Agenda agenda = new Agenda(o, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            }

            // Categories are replaced here only when the reply carries tracks. Otherwise the
            // stored ones remain until the categories step replaces them.
            if (obj.has("tracks")) {
                catAgendaDAOImplem.delete(eventDatabase, getActivity());
                JSONArray arrCategories = obj.getJSONArray("tracks");
                for (int i = 0; i < arrCategories.length(); i++) {
                    JSONObject o = arrCategories.getJSONObject(i);

                    CatAgenda categoria = new CatAgenda(o, i);
                    catAgendaDAOImplem.insert(categoria, eventDatabase, getActivity());
                }

            }

            // Both grouping arrays feed this one list, told apart by the register flag: false for
            // grouped_sessions and true for wednesday_act.
            ArrayList<AgendaGroup> groupingSessions = new ArrayList<>();

            if (obj.has("grouped_sessions")) {

                JSONArray arrGrouped = obj.getJSONArray("grouped_sessions");

                for (int i = 0; i < arrGrouped.length(); i++) {
                    JSONObject o = arrGrouped.getJSONObject(i);

                    AgendaGroup agendaGroup = new AgendaGroup();
                    // A missing group or name falls back to 0 or empty text. A missing sessions
                    // array, however, throws and aborts the parse, leaving the agenda tables
                    // partly filled.
                    agendaGroup.setId(o.optInt("group", 0));
                    agendaGroup.setName(o.optString("name", ""));
                    agendaGroup.setRegister(false);

                    JSONArray sessionsArray = o.getJSONArray("sessions");

                    for (int j = 0; j < sessionsArray.length(); j++) {
                        // Each entry of sessions must be an integer; any other value throws.
                        agendaGroup.getSessions().add(sessionsArray.getInt(j));
                    }

                    groupingSessions.add(agendaGroup);
                }
            }

            if (obj.has("wednesday_act")) {

                JSONArray arrGrouped = obj.getJSONArray("wednesday_act");

                for (int i = 0; i < arrGrouped.length(); i++) {
                    JSONObject o = arrGrouped.getJSONObject(i);

                    AgendaGroup agendaGroup = new AgendaGroup();
                    agendaGroup.setId(o.optInt("group", 0));
                    agendaGroup.setName(o.optString("name", ""));
                    agendaGroup.setRegister(true);

                    JSONArray sessionsArray = o.getJSONArray("sessions");

                    for (int j = 0; j < sessionsArray.length(); j++) {
                        agendaGroup.getSessions().add(sessionsArray.getInt(j));
                    }

                    groupingSessions.add(agendaGroup);
                }
            }

            // Saved only when error is 0. When neither array is present, an empty list is passed.
            PreferencesNorralix.setAgendaGroups(groupingSessions, getActivity());
        }
    }
    //*********************** END AGENDA **************************

    public void parseJsongetCategoriesAgenda(String response) throws JSONException {

        // Runs on the parseCatAgenda worker thread. Categories go both into a local list and into
        // the catAgendaArrayList field, which loadAgendas later replaces from the database.
        JSONObject obj = new JSONObject(response);


        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        ArrayList<CatAgenda> categories = new ArrayList<>();
        if (error == 0) {
            JSONArray arr = obj.getJSONArray("results");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                CatAgenda categoria = new CatAgenda(o, i);
                categories.add(categoria);
                catAgendaArrayList.add(categoria);
            }
        }
        // The table is emptied whatever the error code. With error other than 0, no categories
        // remain stored.
        catAgendaDAOImplem.delete(eventDatabase, getActivity());
        for (CatAgenda categoria : categories) {
            catAgendaDAOImplem.insert(categoria, eventDatabase, getActivity());
        }
    }


    /**
     * Parses on a worker thread and continues on the main thread. It returns ok only on a
     * successful parse, and onPostExecute treats null as the signal to stop the chain.
     */
    private class parseSpeakers extends AsyncTask<String, String, String> {
        public parseSpeakers() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {

            try {

                // The table is replaced once the response parses. A response that fails to parse
                // leaves the stored speakers as they were, and the chain stops there.
                parseJSONgetSpeakers(data[0]);
                return "ok";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The chain continues only while the fragment is attached, since every step needs
            // getActivity.
            if (isAdded() && getActivity() != null) {
                if (s == null) {
                    loadAgendas();
                } else {
                    getSponsors();
                }
            }
        }
    }

    /**
     * Returns null on every path, so onPostExecute never tells success from failure.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {
        public parseSponsors() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {

            try {

                // Sponsors and their categories are emptied together once the error code and
                // arrays are read. A later parse failure leaves them empty or partly filled, and
                // the chain still continues.
                parseJSONgetSponsors(data[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // Always moves on to the agenda request. Its reply is expected through
                // mResultCallback under agenda_get.
                agendaAPI.getAgenda();
            }
        }
    }

    private class parseExhibitors extends AsyncTask<String, String, String> {
        public parseExhibitors() {

        }

        @Override
        protected String doInBackground(String... data) {

            try {

                // All four exhibitor-related tables are emptied once the error code and arrays
                // are read. A later parse failure leaves them empty or partly filled and stops the
                // chain with loadAgendas, so the download runs again on the next visit.
                parseJSONgetExhibitors(data[0]);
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

                // ok leads to the documents request, which is the final network step.
                if (s == null) {
                    loadAgendas();
                } else {
                    getDocuments();
                }
            }
        }
    }

    public class parseBoardsTask extends AsyncTask<String, String, String> {
        public parseBoardsTask() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {

            try {

                // Deleting before parsing means a malformed reply leaves no boards at all. The
                // chain goes on to exhibitors either way.
                boardsDAOImplem.delete(eventDatabase, getActivity());
                parseJSONgetNewBoards(data[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                getExhibitors();
            }
        }
    }

    private class parseCatAgenda extends AsyncTask<String, String, String> {
        public parseCatAgenda() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {

            try {

                // Categories are replaced once the response parses. A parse failure keeps the
                // stored categories and the chain stops there.
                parseJsongetCategoriesAgenda(data[0]);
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
                if (s == null) {
                    loadAgendas();
                } else {
                    // After categories, the chain requests meeting sessions, then the meeting
                    // list, then boards.
                    getSpeedMeetingSessions();
                }
            }
        }
    }

    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {
        public parseSpeedMeetingSessions() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {
            // Passes the reply through unchanged. All of the parsing happens in onPostExecute.
            return data[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // meeting_sessions is a static list on the activity. It is emptied here, on the
            // main thread, before being refilled.
            MapNorralixActivity.meeting_sessions.clear();

            try {
                parseJSONgetSpeedMeetingSessions(s);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The meeting list is requested even when parsing failed, in which case
            // meeting_sessions is left empty or partial.
            if (isAdded() && getActivity() != null) {
                getSpeedMeetingList();
            }
        }
    }

    
    private class parseAgenda extends AsyncTask<String, String, String> {
        public parseAgenda() {
            super();
        }

        @Override
        protected String doInBackground(String... data) {

            try {
                // Both tables are emptied before parsing, so a failure partway leaves them partly
                // filled. onPostExecute then marks the agenda as not downloaded, so the next visit
                // fetches it again.
                agendaDAOImplem.delete(eventDatabase, getActivity());
                agendaSlotDAOImplem.delete(eventDatabase, getActivity());
                parseJsongetAgenda(data[0]);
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
                // Without a token, every later request in the chain is skipped, because each of
                // them sends the token. The agenda is marked as downloaded with only speakers,
                // sponsors and agenda refreshed. A failed agenda parse renders what is stored
                // and leaves the agenda marked as not downloaded.
                if (s == null) {
                    PreferencesApp.setAgendaOpen(getActivity(), false);
                    loadAgendas();
                } else if (PreferencesNorralix.getToken(getActivity()).equals("")) {

                    PreferencesApp.setAgendaOpen(getActivity(), true);
                    loadAgendas();
                } else {
                    // With a token present, the categories request follows. Its reply is expected
                    // under cat_agenda_get.
                    agendaAPI.getCategoriesAgenda();
                }
            }

        }
    }

    public void loadAgendas() {
        // Every path of the chain ends here for rendering. It stops the refresh indicator, hides
        // the spinner, reloads sessions and categories from the database, sorts the sessions,
        // derives the days and rebuilds the pager. It does nothing once detached.
        if (isAdded() && getActivity() != null) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Empties the old list object before the static field is pointed at the freshly
            // selected list.
            agendas.clear();
            spinKitView.setVisibility(View.GONE);
            agendas = agendaDAOImplem.select(eventDatabase, getActivity());
            catAgendaArrayList = catAgendaDAOImplem.select(eventDatabase, getActivity());
            //ordenamos las agendas
            Collections.sort(agendas, new SortAgenda());
            getDates();
            updateAdapter();
        }
    }

    public void updateAdapter() {
        // Detaches the old adapter and builds a new one holding one MapAgendaItemFragment per day.
        // Each page receives its date, the shared list, the my flag, the category and the meetings
        // flag as arguments.
        viewPager.setAdapter(null);
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, tabLayout);

        MapAgendaItemFragment agendaFragment;
        String date_reference;
        Bundle b;
        for (int i = 0; i < dateAgendas.size(); i++) {
            b = new Bundle();
            date_reference = dateAgendas.get(i);
            b.putString("date", date_reference);
            b.putSerializable("sharedList", sharedList);
            b.putInt("my", my_agenda);
            b.putInt("idCatAgenda", idCatAgenda);
            b.putInt("show_meetings", show_meetings);

            agendaFragment = new MapAgendaItemFragment();
            agendaFragment.setArguments(b);

            adapter.addFragment(agendaFragment, date_reference);

            // In webinar mode the loop stops after the first day, so the pager holds a single
            // page.
            if (type_webinar) {
                break;
            }
        }

        viewPager.setAdapter(adapter);

        // With three days and currItem 2, the third page opens. ViewPager clamps an index beyond
        // the last page to the last page.
        viewPager.setCurrentItem(currItem);

        // Custom tab views are set after setAdapter, once the linked TabLayout has rebuilt its
        // tabs from the new page titles.
        setupTabLayout();
        if (pageChangeListener != null) {
            // The previous listener is removed so that repeated rebuilds do not stack listeners on
            // the pager.
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull to refresh is disabled while a page is being dragged or is settling, so a
                // horizontal swipe cannot start a refresh.
                toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);



        // An empty day list shows the empty page and hides the tabs. Webinar mode then hides the
        // tabs in every case.
        if (dateAgendas.size() == 0) {
            no_agendas.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        } else {
            no_agendas.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        if (type_webinar) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void toggleRefreshing(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    public void setupTabLayout() {

        // The count comes from the TabLayout, whose tabs mirror the adapter's pages, so every
        // index has a title for getTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = adapter.getTabView(i);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }


    /**
     * Keeps pages and their date titles in two lists that addFragment fills in step. The title of
     * page i is the date of fragment i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        final Context context;
        final ViewPager viewPager;
        final TabLayout tabLayout;

        public ViewPagerAdapter(FragmentManager manager, Context c, ViewPager v, TabLayout t) {
            super(manager);
            this.context = c;
            this.viewPager = v;
            this.tabLayout = t;

            List<Fragment> fragmentList = manager.getFragments();
            if (fragmentList != null) {
                manager.getFragments().clear();
            }
        }

        public View getTabView(final int position) {
            // Builds the tab face from the page's date, expected as yyyy-MM-dd. The third
            // dash-separated part is the day number, and ParseLocalTime supplies the day name and
            // the month, both upper-cased.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_tab, null);
            TextView day, day_number, month;
            day = (TextView) view.findViewById(R.id.agendaDay);
            day_number = (TextView) view.findViewById(R.id.agendaDayNumber);
            month = (TextView) view.findViewById(R.id.agendaMonth);
            String date = mFragmentTitleList.get(position);
            day_number.setText(date.split("-")[2]);
            day.setText(ParseLocalTime.parseDateAgenda(date).toUpperCase());
            // The month line is hidden when the event's month-tab setting is 0.
            if (meetmap.getShow_agenda_month_tab() == 0) {
                month.setVisibility(View.GONE);
            } else {
                month.setText(ParseLocalTime.getMonthFromDate(date).toUpperCase());
            }

            return view;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void getDates() {

        // Page days are rebuilt from scratch on each load, from the sorted sessions and the
        // activity's static my_meetings list.
        dateAgendas.clear();
        Agenda agenda;

        for (int i = 0; i < agendas.size(); i++) {

            agenda = agendas.get(i);
            String date_local = agenda.getDateOrderLocal(getActivity());

            // Each session contributes its local date once. Sessions on two days give two entries,
            // whatever the number of sessions per day.
            if (!dateAgendas.contains(date_local)) {
                dateAgendas.add(date_local);
            }
        }
        // Meetings count only when the event shows them in the agenda, and only those with status
        // 1. A confirmed meeting on a new day adds that day; one on an existing day adds nothing.
        if (meetmap.getShow_meetings_agenda() != 0) {
            for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {

                if (meeting.getStatus() != 1)
                    continue;

                String date_meeting = meeting.getDateLocal(getActivity());

                int repeat = 0;
                for (int j = 0; j < dateAgendas.size(); j++) {
                    if (dateAgendas.get(j).equals(date_meeting)) {
                        repeat++;
                    }
                }
                if (repeat == 0) {
                    dateAgendas.add(date_meeting);
                }
            }
        }

        // Sorting happens after meetings are added, so a meeting day falls into its place among
        // the session days.
        Collections.sort(dateAgendas, new SortDateAgenda());

//        caso cuando recien se entra a la sección de agenda
        if (first_time) {
            // Only the first build picks the tab; later rebuilds keep the user's page. The server
            // date is formatted as yyyy-MM-dd and compared with each day. With days D1, D2 and D3
            // and a server date equal to D2, currItem becomes 1. With no match, currItem keeps its
            // value.
            first_time = false;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < dateAgendas.size(); i++) {
                String date = format.format(PreferencesApp.getServerDateDate(getActivity()));
                if (date.equals(dateAgendas.get(i))) {
                    currItem = i;
                }
            }
        }

    }

    /**
     * Lists every day from dateFrom to dateEnd inclusive as yyyy-MM-dd strings, stepping by
     * Calendar.DATE. A three-day span yields three strings, equal dates yield one, and dateFrom
     * after dateEnd yields an empty list.
     */
    private static List<String> getDates(Date dateFrom, Date dateEnd) {

        List<String> dates = new ArrayList<>();
        DateFormat formatter;

        formatter = new SimpleDateFormat("yyyy-MM-dd");

        Calendar start = Calendar.getInstance();
        start.setTime(dateFrom);
        Calendar end = Calendar.getInstance();
        end.setTime(dateEnd);

        while (!start.after(end)) {
            dates.add(formatter.format(start.getTime()));
            start.add(Calendar.DATE, 1);
        }

        return dates;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 4, the filter screen, with RESULT_OK. A cancel leaves every
        // filter as it was.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {


            // A chosen category fills the filter row with that single category and sets
            // idCatAgenda. Without one, the category filter is cleared and the row hidden.
            if (data.hasExtra("catSelected")) {

                CatAgenda catSelected = (CatAgenda) data.getSerializableExtra("catSelected");
                ArrayList<CatAgenda> arrCat = new ArrayList<>();
                arrCat.add(catSelected);

                idCatAgenda = catSelected.getId();
                linearLayoutFilter.setVisibility(View.VISIBLE);
                categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(arrCat, getActivity());
                recyclerSub.setAdapter(categoriaAgendaFilterAdapter);
            } else {
                idCatAgenda = 0;
                linearLayoutFilter.setVisibility(View.GONE);

            }

            // Missing extras fall back to 0 for both flags, so show_meetings defaults to hidden
            // here rather than to its onCreateView default of 1.
            show_meetings = data.getIntExtra("show_meetings", 0);
            my_agenda = data.getIntExtra("my_agenda", 0);
            // Pages are rebuilt from the current dateAgendas without reloading the database.
            // currItem was captured when the filter item was selected.
            updateAdapter();

        }
    }



        /**
         * Requested after categories parse. Multi-role users send a different action, and the
         * reply goes to parseSpeedMeetingSessions.
         */
        private void getSpeedMeetingSessions () {

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://api.example/api/index.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (isAdded() && getActivity() != null) {
                        // Sessions are parsed on the main thread, after the task. The meeting list
                        // is requested after that.
                        new MapAgendaFragment.parseSpeedMeetingSessions().execute(response);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isAdded() && getActivity() != null) {
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), ""+ getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        loadAgendas();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    if (PreferencesNorralix.getMultiRol(getActivity())) {
                        params.put("action", "mm_get_sessions_multi");
                    } else {
                        params.put("action", "mm_get_sessions");
                    }
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                    params.put("token", PreferencesNorralix.getToken(getActivity()));
                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);

        }

        /**
         * Appends each session to the activity's static meeting_sessions list, which the task
         * empties first. With error other than 0, the list stays empty.
         */
        private void parseJSONgetSpeedMeetingSessions (String response) throws JSONException {

            JSONObject obj = new JSONObject(response);

            int error = obj.getInt("error");
            String error_name = obj.getString("error_name");

            if (error == 0) {

                JSONArray arr = obj.getJSONArray("results");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);

                    SPSession session = new SPSession(o, getActivity());
                    MapNorralixActivity.meeting_sessions.add(session);
                }
            }
        }

        /**
         * Fetches meetings into the activity's static my_meetings list, which getDates later scans
         * for confirmed meetings.
         */
        private void getSpeedMeetingList () {

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://api.example/api/index.php", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (isAdded() && getActivity() != null) {
                        try {
                            // my_meetings is emptied before parsing. A parse failure leaves it
                            // partial, and boards are requested either way.
                            MapNorralixActivity.my_meetings.clear();
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getNewBoards();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isAdded() && getActivity() != null) {
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(),""+ getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        loadAgendas();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "mm_get_meetings");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                    params.put("token", PreferencesNorralix.getToken(getActivity()));
                    return params;
                }
            };

            // Adding request to request queue
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);

        }

        /**
         * Runs on the main thread inside the response listener. It appends one SpeedMeeting per
         * result, and with error other than 0 the list stays empty.
         */
        private void parseJSONgetSpeedMeetingList (String response) throws JSONException {

            JSONObject obj = new JSONObject(response);

            int error = obj.getInt("error");
            String error_name = obj.getString("error_name");

            if (error == 0) {

                JSONArray arr = obj.getJSONArray("results");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);

                    SpeedMeeting meeting = new SpeedMeeting(o);
                    MapNorralixActivity.my_meetings.add(meeting);
                }
            }
        }

    }
