/*
 * Shows the events passed in as arguments in a searchable list, limited to those whose joined flag
 * is 1, and drives entry into a chosen event. An event can be chosen by a tap, through the
 * access-code dialog, or automatically when preferences already hold its id. Choosing one saves
 * its id and title, sets selectedEvent and type1Can, and calls getMeetmapCode. Replies come back
 * through one IResult callback: the code reply fetches the meetmap, the meetmap reply stores it
 * and optionally fetches branding, and on success both paths reach eventClicked, which asks the
 * server whether the user has joined. parseJsonIsJoined records a local session row and opens the
 * screen that matches the join status, while failures go to tryAgaing, which can retry or fall
 * back to the saved session state in checkStatusOffline.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.PendingActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.JoinedAPI;
import com.norralix.eventsbox.api.MeetmapAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SessionsDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Session;
import com.norralix.eventsbox.singleton.PrefsAppSingleton;
import com.norralix.eventsbox.singleton.PrefsEventSingleton;
import com.norralix.eventsbox.singleton.PrefsNorralixSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class EventsBoxItemFragment extends Fragment {
    /**
     * Kept as a field because parseJSONGetNorralix also uses it to build a boards DAO.
     */
    private DAOFactory daoFactory;
    private JoinedAPI joinedAPI;
    private MeetmapAPI meetmapAPI;
    private EventsAdapterNewDesign eventsAdapter2;
    /**
     * Events the adapter displays; the adapter is built on this same list object, so the search
     * listener refills it in place and only needs notifyDataSetChanged, not a new adapter.
     */
    private final ArrayList<Event> privateEvents = new ArrayList<>();
    /**
     * Unfiltered copy of every argument event, the source read by the search filter and by the
     * stored-event lookup in onCreateView.
     */
    private final ArrayList<Event> auxEvents = new ArrayList<>();
    /**
     * Progress dialog shown while an event is being entered; it is created in onCreateView, and
     * the dismiss calls elsewhere are guarded by null checks.
     */
    private ProgressDialog PD;
    private EventDatabase eventDatabase;
    /**
     * Gate for checkJoined: false until an event has been chosen, so an eventClicked call before
     * any selection does nothing.
     */
    private boolean type1Can = false;
    /**
     * Event being entered; passed to eventClicked once the meetmap reply, and the branding reply
     * when requested, have been stored.
     */
    private Event selectedEvent;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Argument list read in onCreate; it must be non-null because onCreate iterates it.
     */
    private ArrayList<Event> arrayList = new ArrayList<>();
    /**
     * Screen chosen by the last status evaluation; null means a dialog was shown instead and
     * nothing is started.
     */
    private Intent intent;
    /**
     * One callback handed to both API objects; notifySuccess tells the requests apart by their
     * requestType string.
     */
    private IResult mResultCallback = null;
    private RecyclerView recyclerView;
    private LinearLayout emptyLinear;
    private SessionsDAOImplem sessionsDAOImplem;
    /**
     * Locally saved sessions, filled on a background thread in onCreateView and read later to
     * decide whether an offline choice is offered after a failure.
     */
    private ArrayList<Session> sessionArrayList;
    /**
     * Last meetmap parsed from the server; until a meetmap reply succeeds it is a
     * default-constructed instance, and its join mode and branding flag steer the later steps.
     */
    private Meetmap auxMeetmap = new Meetmap();
    private SearchView mSearchView;
    private LinearLayout norralixBtn;
    private ConstraintLayout searchLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EventsBoxItemFragment() {
    }

    /**
     * Packs the events into the argument bundle under the key events, the key onCreate reads back;
     * the Bundle is kept across fragment recreation, which constructor parameters would not be.
     */
    public static EventsBoxItemFragment newInstance(ArrayList<Event> events) {
        EventsBoxItemFragment fragment = new EventsBoxItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", events);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is expected to be non-null here, so the fragment has to be created through
        // newInstance.
        arrayList = getArguments().getParcelableArrayList("events");

        // Only events with joined flag 1 are displayed; for example, three events with flags 1, 0
        // and 1 give a starting list of two.
        for (Event event : arrayList) {
            if (event.getJoined() == 1) {
                privateEvents.add(event);
            }
        }

        // auxEvents keeps all events, including those not joined, so the automatic-entry lookup in
        // onCreateView can match any of them.
        auxEvents.clear();
        auxEvents.addAll(arrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_box_item, container, false);
        // Clears the static instances of the three preference singletons; the same three fields
        // are cleared again each time an event is chosen.
        PrefsAppSingleton.mInstance = null;
        PrefsEventSingleton.mInstance = null;
        PrefsNorralixSingleton.mInstance = null;
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.listEvents);

        // Initial manager only; the checkEventList call further down replaces it according to the
        // item count.
        if (PreferencesApp.isTablet(getActivity())) {
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }


        searchLayout = (ConstraintLayout) view.findViewById(R.id.searchLayout);
        norralixBtn = (LinearLayout) view.findViewById(R.id.layoutNorralix);
        mSearchView = (SearchView) view.findViewById(R.id.searchviewId);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.search_event));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds the visible list from auxEvents on every keystroke, so clearing the
                // query restores every joined event.
                privateEvents.clear();
                boolean contains = false;

                String strNormalized = removeDiacriticalMarks(newText);
                if (newText.equals("")) {
                    for (Event event : auxEvents) {

                        if (event.getJoined() == 1) {
                            privateEvents.add(event);
                        }
                    }
                } else {
                    for (Event event : auxEvents) {

                        if (event.getJoined() == 1) {
                            // Both sides are stripped of diacritics and lowercased, so a query
                            // such as cafe matches an event named Café Night; events not joined
                            // never match, whatever their name.
                            contains = removeDiacriticalMarks(event.getName().toLowerCase()).contains(strNormalized.toLowerCase());
                            if (contains)
                                privateEvents.add(event);
                        }

                    }

                }

                // Updates the empty view and layout manager for the new count and refreshes the
                // adapter.
                checkEventList(privateEvents);

                return true;
            }
        });

        eventDatabase = EventDatabase.getInstanceApp(getActivity());
        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        this.sessionArrayList = new ArrayList<>();
        // A single-thread executor runs its tasks in submission order, so the session load
        // finishes before the automatic-entry task below posts getMeetmapCode.
        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        myExecutor.execute(() -> {
            // sessionArrayList is filled off the main thread; notifyError and parseJsonIsJoined
            // read it later on the main thread.
            this.sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase, getActivity()));
        });

        emptyLinear = (LinearLayout) view.findViewById(R.id.no_events);

        // The callback has to exist before the API objects are built, because they receive the
        // current value of mResultCallback; building them first would pass null.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback, getActivity());

        // Creates eventsAdapter2 over privateEvents; this must come before checkEventList and
        // setAdapter, which both use the adapter.
        setAllEventsArray(privateEvents);
        checkEventList(privateEvents);

        searchLayout.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(eventsAdapter2);
        //setup btn
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(1, getResources().getColor(R.color.colorPrimary));
        gd.setColor(Color.WHITE);
        norralixBtn.setBackground(gd);
        norralixBtn.setVisibility(View.VISIBLE);
        norralixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl("https://events.example/rl.php", getContext());
            }
        });


        // Automatic entry: when preferences hold a non-zero event id that matches one of the
        // events, the same entry state as a tap is set up and the meetmap request starts without
        // user action.
        type1Can = false;
        if (PreferencesNorralix.getIdEvent(getContext()) != 0) {


            for (Event event : auxEvents) {

                if (event.getId() == PreferencesNorralix.getIdEvent(getContext())) {
                    PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
                    PD.show();

                    //restart data
                    PrefsAppSingleton.mInstance = null;
                    PrefsEventSingleton.mInstance = null;
                    PrefsNorralixSingleton.mInstance = null;

                    PreferencesNorralix.setTitleEvent(getContext(), event.getName());
                    PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                    PreferencesNorralix.getToken(getActivity());
                    selectedEvent = event;
                    type1Can = true;
                    // The task waits in the queue behind the session load and only posts the
                    // request to the main looper, so the network call starts on the main thread
                    // once sessions are loaded.
                    myExecutor.execute(() -> new Handler(Looper.getMainLooper()).post(() -> meetmapAPI.getMeetmapCode()));
                }
            }

        }
        // shutdown still lets queued tasks run but accepts no new ones.
        myExecutor.shutdown();


        return view;
    }

    /**
     * Builds a new adapter over the given list whose click handler starts entry into the tapped
     * event, then picks the layout manager for the list size.
     */
    public void setAllEventsArray(final ArrayList<Event> setEventArr) {
        eventsAdapter2 = new EventsAdapterNewDesign(setEventArr, getActivity(), new EventsAdapterNewDesign.OnItemClickListener() {
            @Override
            public void onItemClick(Event event) {
                //restart data
                PrefsAppSingleton.mInstance = null;
                PrefsEventSingleton.mInstance = null;
                PrefsNorralixSingleton.mInstance = null;

                // Events with perms_access_code 0 are entered at once; any other value needs
                // either a code already accepted for that event id or a correct code typed into
                // showAlert. Entry saves the title and id, sets selectedEvent and type1Can, and
                // requests the meetmap code, whose reply continues in initVolleyCallback.
                PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
                switch (event.getPerms_access_code()) {
                    case 0:
                        PD.show();
                        PreferencesNorralix.setTitleEvent(getContext(), event.getName());
                        PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                        selectedEvent = event;
                        type1Can = true;
                        meetmapAPI.getMeetmapCode();
                        break;
                    default:
                        if (PreferencesNorralix.getAccessCode(event.getId(), getActivity())) {
                            PD.show();
                            PreferencesNorralix.setTitleEvent(getContext(), event.getName());
                            PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                            selectedEvent = event;
                            type1Can = true;
                            meetmapAPI.getMeetmapCode();
                        } else {
                            showAlert(event);
                        }
                        break;
                }

            }
        });


        // Tablets use a two-column grid only above three items: with 3 events the list stays one
        // column, with 4 it becomes a grid; phones always use one column.
        if (PreferencesApp.isTablet(getActivity())) {
            if (setEventArr.size() > 3) {
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(mLayoutManager);

            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        eventsAdapter2.notifyDataSetChanged();

    }

    /**
     * Shows the empty placeholder when the list has no items and applies the same layout rule as
     * setAllEventsArray, so the layout follows the filtered count.
     */
    public void checkEventList(ArrayList<Event> events) {
        if (events.size() == 0) {
            emptyLinear.setVisibility(View.VISIBLE);
        } else {
            emptyLinear.setVisibility(View.GONE);
        }

        if (PreferencesApp.isTablet(getActivity())) {
            if (events.size() > 3) {
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(mLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        eventsAdapter2.notifyDataSetChanged();

    }


    /**
     * Reached after the meetmap data, and the branding data when requested, have been stored.
     */
    public void eventClicked(Event event) {

        checkJoined(event);

    }

    /**
     * Does nothing until type1Can is set. The join query uses the event id stored in preferences
     * and the saved token, not the event argument; without a token the user is sent to
     * ChooseCodeMailActivity instead.
     */
    public void checkJoined(Event event) {

        if (type1Can) {
            if (PreferencesNorralix.getToken(getContext()).equals("")) {
                if (PD != null) {
                    PD.dismiss();
                }
                startActivity(new Intent(getActivity(), ChooseCodeMailActivity.class));
            } else {
                // A fresh callback and JoinedAPI are built for each check, and the reply comes
                // back through the is_joined case.
                initVolleyCallback();
                joinedAPI = new JoinedAPI(mResultCallback, getActivity());
                joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
            }
        }

    }

    /**
     * The progress dialog is hidden while the code is typed. On a match it is shown again and
     * entry goes on as for an event without a code, and setAccessCode records the event id so that
     * later taps skip this dialog.
     */
    public void showAlert(final Event event) {
        if (PD != null) {
            PD.dismiss();
        }
        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) dialogview.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // Both codes are trimmed, so spaces around either one do not cause a
                        // mismatch; the comparison stays case-sensitive.
                        if ((event.getAccess_code().trim()).equals(input.getText().toString().trim())) {
                            PD.show();
                            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
                            PreferencesNorralix.setTitleEvent(getContext(), event.getName());
                            PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                            selectedEvent = event;
                            type1Can = true;
                            meetmapAPI.getMeetmapCode();
                        } else {
                            showAlertError();
                        }
                        break;

                    // Cancel leaves everything as it was; the progress dialog has already been
                    // dismissed.
                    case DialogInterface.BUTTON_NEGATIVE:
                        //Do nothing

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code))
                .setView(dialogview)
                .setPositiveButton(getResources().getString(R.string.access_code_enter), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), dialogClickListener).show();
    }

    /**
     * Tells the user the code was wrong; the OK button only closes the dialog, and no entry state
     * has been changed.
     */
    public void showAlertError() {

        if (PD != null) {
            PD.dismiss();
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        //Yes button clicked

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error_title))
                .setPositiveButton("OK", dialogClickListener).show();
    }

    /**
     * Callback chain: meetmap_get_code yields an event_code used to fetch the meetmap; meetmap_get
     * stores the meetmap and either fetches branding or goes straight to the join check; is_joined
     * is evaluated by parseJsonIsJoined.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "is_joined":

                        parseJsonIsJoined(response);

                        break;
                    case "meetmap_get_code":
                        // A reply without event_code is handled like a network failure and opens
                        // the retry dialog.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String event_code = jsonObject.getString("event_code");
                            meetmapAPI.getMeetmap(event_code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyError(requestType, null);
                        }
                        break;

                    case "meetmap_get":
                        // A non-zero error field stops here and opens the retry dialog, so stored
                        // meetmap data is replaced only after a successful reply.
                        if (new JSONObject(response).getInt("error") != 0) {
                            notifyError(requestType, null);
                            break;
                        }
                        // The old meetmap is deleted before parsing; parseJSONGetNorralix then
                        // inserts the new one and updates auxMeetmap, whose branding flag is read
                        // right after.
                        meetmapDAOImplem.delete(eventDatabase, getActivity());
                        parseJSONGetNorralix(response);

                        // Branding flag 1 holds back the join check until branding has been
                        // fetched and saved.
                        if (auxMeetmap.getUse_branding_elements() == 1) {
                            getEventBranding();
                        } else {
                            eventClicked(selectedEvent);
                        }
                        break;
                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            // Both network and parse failures end here, and the error argument may be null and is
            // not read. The retry dialog offers an offline choice only when a session row for the
            // stored event id already exists locally.
            @Override
            public void notifyError(String requestType, VolleyError error) {

                if (PD != null) {
                    PD.dismiss();
                }
                boolean session_exist = false;
                for (Session s : sessionArrayList) {

                    if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {

                        session_exist = true;

                    }
                }

                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(session_exist, token);
            }
        };
    }

    /**
     * total and error_name must be present, since getInt and getString throw JSONException
     * otherwise; that exception leaves notifySuccess to its caller.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        String error_name = jsonObject.getString("error_name");

        // total 0 means there is no join record: join mode 0 opens the dynamic join screen, join
        // mode 1 clears the stored event id and only shows a not-joined message, and any other
        // join mode opens nothing.
        if (total == 0) {
            //not joined

            if (auxMeetmap.getJoin_mode() == 0) {
                //show joind dynamic UI
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (auxMeetmap.getJoin_mode() == 1) {
                //show joind not dynamic UI
                PreferencesNorralix.setIdEvent(0, getContext());
                intent = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), null).show();
            }


        } else {

            // When a record exists, result must hold both status and register_validated.
            JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
            int status = jsonObjectResult.getInt("status");
            int register_validated = jsonObjectResult.getInt("register_validated");

            // Makes sure a local session row exists for the event, so later failures can offer the
            // offline choice: an existing row is updated, otherwise a new one is inserted, in both
            // cases with 0.
            boolean session_modify = false;
            for (Session s : sessionArrayList) {

                if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {

                    session_modify = true;

                }
            }

            if (session_modify) {
                sessionsDAOImplem.updateState(eventDatabase, getActivity(), 0);
            } else {
                Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()), 0);
                sessionsDAOImplem.insert(session, eventDatabase, getActivity());
            }

            // Map the join status and registration validation to the screen to open
            int option = 0;
            // Status 0 gives option 0, 2 gives 2 and 3 gives 1. Status 1 gives 0 in join mode 0;
            // otherwise register_validated 0 gives 2, 1 gives 3 and 2 gives 4. Any value not
            // listed leaves option at 0. Example: status 1, join mode 1 and register_validated 0
            // give option 2, which opens PendingActivity.
            switch (status) {
                case 0:
                    option = 0;
                    break;
                case 1:
                    if (auxMeetmap.getJoin_mode() == 0) {
                        option = 0;//not joined
                    } else {
                        switch (register_validated) {
                            case 0:
                                option = 2;//joined & pending
                                break;
                            case 1:
                                option = 3;
                                break;
                            case 2:
                                option = 4; //rejected
                                break;
                        }
                    }
                    break;
                case 2:
                    option = 2;
                    break;
                case 3:
                    option = 1;
                    break;
            }

            // Option 1 opens the map splash screen, 2 the pending screen and 3 the dynamic join
            // screen, and 4 shows a rejection message. Option 0 depends on join mode, as in the
            // total-zero branch.
            switch (option) {

                case 0:
                    //not joined event but dynamic
                    if (auxMeetmap.getJoin_mode() == 0) {
                        //show joind dynamic UI
                        intent = new Intent(getActivity(), JoinDynamicActivity.class);

                    } else if (auxMeetmap.getJoin_mode() == 1) {
                        //show joind not dynamic UI
                        PreferencesNorralix.setIdEvent(0, getContext());
                        intent = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(getResources().getString(R.string.app_name))
                                .setMessage(getResources().getString(R.string.not_joined))
                                .setPositiveButton(getResources().getString(R.string.accept), null).show();
                    }
                    break;
                case 1:
                    //joined and approved
                    intent = new Intent(getActivity(), SplashScreenMapActivity.class);
                    break;
                case 2:
                    //joined and pending
                    intent = new Intent(getActivity(), PendingActivity.class);
                    break;
                case 3:
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);
                    break;
                case 4:
                    //joined and rejected
                    intent = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.rejected))
                            .setPositiveButton(getResources().getString(R.string.accept),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                    break;
                default:
                    intent = new Intent(getActivity(), ChooseCodeMailActivity.class);

                    break;
            }

            if (PD != null) {
                PD.dismiss();
            }

            // Only a screen intent is started; the dialog cases set intent to null so that nothing
            // opens behind them.
            if (intent != null) {
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }

        // Reached on both branches, so the progress dialog is also hidden when total was 0.
        if (PD != null) {
            PD.dismiss();
        }

    }

    /**
     * Retry shows the progress dialog again and restarts from the meetmap code request, keeping
     * selectedEvent and type1Can. The negative button is labelled as an offline choice when a
     * session exists and as cancel otherwise. Only in the first case does it act: it goes to
     * ChooseCodeMailActivity when there is no token and to checkStatusOffline when there is one.
     */
    public void tryAgaing(final boolean session_exist, final String token) {

        if (PD != null) {
            PD.dismiss();
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //tryagain

                        PD.show();
                        meetmapAPI.getMeetmapCode();

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (session_exist) {
                            if (PreferencesNorralix.getToken(getActivity()).equals("")) {
                                startActivity(new Intent(getActivity(), ChooseCodeMailActivity.class));
                            } else {
                                checkStatusOffline();
                            }
                        }
                        break;
                }
            }
        };

        // This builder is left cancelable, so closing the dialog with back or an outside touch
        // runs neither button branch.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);
        if (session_exist) {
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener).show();
        } else {
            builder.setNegativeButton(R.string.cancel, dialogClickListener).show();
        }
    }

    /**
     * Picks the screen from the state in the local session row for the stored event id, with no
     * network call. 1 opens MapNorralixActivity directly, 2 the pending screen, 0 and 3 the
     * dynamic join screen, 4 shows a rejection message, and any other value opens
     * ChooseCodeMailActivity. Example: state 2 opens PendingActivity.
     */
    public void checkStatusOffline() {
        if (PD != null) {
            PD.dismiss();
        }

        // Reached only through tryAgaing when sessionArrayList held a row for the stored event id.
        int status = sessionsDAOImplem.selectSession(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity()).getState();

        if (status == 1) {
            intent = new Intent(getActivity(), MapNorralixActivity.class);
        } else if (status == 2) {
            intent = new Intent(getActivity(), PendingActivity.class);
        } else if (status == 0) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else if (status == 3) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else if (status == 4) {
            //joined and rejected
            intent = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.rejected))
                    .setPositiveButton(getResources().getString(R.string.accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
        } else {
            intent = new Intent(getActivity(), ChooseCodeMailActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * The body runs only when error is 0. result is read as a string and parsed again into an
     * object. Boards are cleared, then the new meetmap replaces the stored one. auxMeetmap is set
     * here, so notifySuccess sees the new join mode and branding flag.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0) {

            daoFactory.createBoardsDAOImplem().delete(eventDatabase, getActivity());

            String sresult = jsonObject.getString("result");

            JSONObject jsonObjectResult = new JSONObject(sresult);

            Meetmap meetmap = new Meetmap(jsonObjectResult, getActivity());
            // Resets the static database instance before the delete and insert; the eventDatabase
            // field still holds the instance taken in onCreateView.
            EventDatabase.mInstance = null;
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()), getActivity());

            auxMeetmap = meetmap;
            meetmapDAOImplem.insert(meetmap, EventDatabase.getInstance(getActivity()), getActivity());

        }
    }

    /**
     * Sends a form-encoded POST with action, the event id from auxMeetmap, os and token, so it has
     * to run after parseJSONGetNorralix has set auxMeetmap. Replies that cannot be parsed and
     * network errors both lead to the retry dialog.
     */
    public void getEventBranding() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONGetEventBranding(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mResultCallback.notifyError("event_get_branding", null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (PD != null) {
                    PD.dismiss();
                }
                // Same session check as notifyError, done here because this request's errors do
                // not pass through the shared callback.
                boolean session_exist = false;
                for (Session s : sessionArrayList) {

                    if (s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {

                        session_exist = true;

                    }
                }

                String token = PreferencesNorralix.getToken(getActivity());
                tryAgaing(session_exist, token);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_branding");
                params.put("event", String.valueOf(auxMeetmap.getId()));
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * With error 0, the stored logo is cleared first, so an event with no logo_color entry does
     * not keep the previous event's logo. Each of the three images is optional, and a missing
     * image_url gives an empty string. The meetmap is saved again only when a branding object
     * exists, and the join check follows either way; a non-zero error ends the flow here.
     */
    private void parseJSONGetEventBranding(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            PreferencesNorralix.setAppLogo(getActivity(), "");

            JSONObject jsonImages = jsonObject.optJSONObject("branding");

            if (jsonImages != null) {
                if (jsonImages.has("logo_color")) {
                    JSONObject jsonLogo = jsonImages.getJSONObject("logo_color");
                    String logo = jsonLogo.optString("image_url", "");
                    PreferencesNorralix.setAppLogo(getActivity(), logo);
                    auxMeetmap.setLogo_color(logo);
                }

                if (jsonImages.has("app_main")) {
                    JSONObject jsonCover = jsonImages.getJSONObject("app_main");
                    String cover = jsonCover.optString("image_url", "");
                    auxMeetmap.setImage_coverpage(cover);
                }

                if (jsonImages.has("main")) {
                    JSONObject jsonBackground = jsonImages.getJSONObject("main");
                    String background = jsonBackground.optString("image_url", "");
                    auxMeetmap.setBackground(background);
                }

                meetmapDAOImplem.insert(auxMeetmap, eventDatabase, getActivity());
            }


            eventClicked(selectedEvent);
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * those marks, so Café becomes Cafe; letters with no decomposition, such as ø, are kept.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Item decoration that draws the separator drawable under each visible child, spanning the
     * list width inside its horizontal padding.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child whose bottom is at 200 px, with a bottom margin of 8 px and a 2
                // px divider, gets divider bounds from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
