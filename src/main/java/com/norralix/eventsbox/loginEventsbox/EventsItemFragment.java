/*
 * Shows a list of events and walks the user into the chosen one through a chain of network
 * callbacks. A tap, or an automatic selection when type is 0, stores the event id and requests a
 * meetmap code. That reply leads to a meetmap request, the meetmap is stored locally, and branding
 * may be fetched. The flow then checks the access code and asks the server whether the user has
 * joined. The answer becomes a local session state that picks the next activity. When type is
 * above 1, the list comes from the local database filtered by category, and the previously active
 * event id and colour are put back on resume and after failed entries.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.EventsDAOImplem;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class EventsItemFragment extends Fragment {

    private EventsDAOImplem eventsDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MeetmapAPI meetmapAPI;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    /**
     * Last meetmap parsed from the server. Its join mode and branding flag steer the later steps
     * of the entry flow, so it must be replaced before those steps read it.
     */
    private Meetmap auxMeetmap;
    /**
     * Event whose entry flow is running. It is set before the meetmap request and read again once
     * the meetmap or branding reply arrives.
     */
    private Event selectedEvent;
    private EventsGridAdapter eventsGridAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private EmptyPage emptyPage;
    private ArrayList<Event> arrayList = new ArrayList<>();
    /**
     * Progress dialog shared by the whole entry flow. It is shown when an event is chosen and
     * dismissed on the end, error and prompt paths.
     */
    private ProgressDialog PD;
    /**
     * Event id read from preferences in onCreateView. It is written back when type is above 1, so
     * leaving a failed or refused event restores the prior selection.
     */
    private int id_event = 0;
    private String color_event = "";
    /**
     * Single callback shared by JoinedAPI and MeetmapAPI. It tells replies apart by their
     * request-type string.
     */
    private IResult mResultCallback = null;
    private JoinedAPI joinedAPI;
    private Intent intent;
    /**
     * Sessions loaded on a background thread in onCreateView. Until the main-thread post runs, the
     * list is empty and every session_exist check finds nothing.
     */
    private ArrayList<Session> sessionArrayList;
    /**
     * Fragment mode read from the arguments. 0 auto-enters a stored or hub event, and values above
     * 1 load the list by category and restore the saved event id and colour.
     */
    private int type = 2;

    /**
     * onAttach runs before onCreate reads the argument, so type still holds its initial 2 here and
     * the options menu is enabled.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (type > 1) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * With type above 1 the menu is emptied each time it is prepared, so this fragment adds no
     * items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (type > 1) {
            menu.clear();
        }
    }

    /**
     * Each time the fragment comes back, re-applies the saved event id and colour when type is
     * above 1. This undoes a selection made by an entry attempt that did not finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (type > 1) {
            PreferencesNorralix.setIdEvent(id_event, getActivity());
            PreferencesNorralix.setAppColor(color_event, getActivity());
            pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());

            // Clearing the shared instance makes later EventDatabase.getInstance calls build a new
            // one instead of reusing the old one.
            EventDatabase.mInstance = null;
            eventDatabase = new EventDatabase(getActivity(), 0);
        }
    }

    public EventsItemFragment() {
        auxMeetmap = new Meetmap();
    }

    /**
     * Packs the event list and mode into the arguments, which onCreate reads back. This lets the
     * values survive fragment recreation.
     */
    public static EventsItemFragment newInstance(ArrayList<Event> arrayList, int type) {
        EventsItemFragment fragment = new EventsItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("events", arrayList);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrayList = getArguments().getParcelableArrayList("events");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_events_item, container, false);

        // Drops the cached preference singletons so the next access reloads them from the current
        // preferences.
        PrefsAppSingleton.mInstance = null;
        PrefsEventSingleton.mInstance = null;
        PrefsNorralixSingleton.mInstance = null;

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);

        // Snapshot of the active event id and colour. It is restored later in type-above-1 mode.
        id_event = PreferencesNorralix.getIdEvent(getActivity());
        color_event = PreferencesNorralix.getColorString(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.listEvents);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        eventDatabase = new EventDatabase(getActivity(), 0);

        daoFactory = new DAOFactory();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        sessionArrayList = new ArrayList<>();
        // Sessions are read on one worker thread and appended on the main thread, so
        // sessionArrayList is only changed on the UI thread. shutdown lets the thread finish after
        // this single task.
        ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
        singleExecutor.execute(() -> {
            if(isAdded() && getActivity() != null) {
                ArrayList<Session> loaded = new ArrayList<>(sessionsDAOImplem.select(eventDatabase, getActivity()));
                new Handler(Looper.getMainLooper()).post(() -> sessionArrayList.addAll(loaded));
            }
        });
        singleExecutor.shutdown();

        emptyPage = (EmptyPage) view.findViewById(R.id.no_events);

        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, getActivity());
        meetmapAPI = new MeetmapAPI(mResultCallback, getActivity());

        // In mode 0 the fragment enters an event without a tap. It uses the stored event id when
        // it is nonzero, or otherwise the hub event when hub type is 1. For example, with stored
        // id 0, hub event 12 and hub type 1, the event with id 12 is entered.
        if(type == 0) {
            if (PreferencesNorralix.getIdEvent(getContext()) != 0) {
                for (Event event : arrayList) {
                    if(event.getId() == PreferencesNorralix.getIdEvent(getContext())) {
                        adapterClick(event);
                    }
                }
            } else {
                for (Event event : arrayList) {
                    if (event.getId() == PreferencesNorralix.getHubEvent(getActivity()) &&
                            PreferencesNorralix.getHubType(getActivity()) == 1) {
                        adapterClick(event);
                    }
                }
            }
        }

        // The empty page is decided from the list before the hub event is removed below.
        if(arrayList.size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }

        // Rebuilds the list without the hub event. A copy is iterated so arrayList can be cleared
        // and refilled in place, because the adapter keeps this same list object.
        ArrayList<Event> arrayList2 = new ArrayList<>(arrayList);
        arrayList.clear();

        for (Event event: arrayList2) {
            if(event.getId() == PreferencesNorralix.getHubEvent(getActivity()))
                continue;

            arrayList.add(event);
        }

        eventsGridAdapter = new EventsGridAdapter(getActivity(), arrayList, new EventsGridAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(Event event) {
                // Events with a negative id are not entered.
                if (event.getId() < 0) return;

                PrefsAppSingleton.mInstance = null;
                PrefsEventSingleton.mInstance = null;
                PrefsNorralixSingleton.mInstance = null;

                PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
                PD.show();

                // The chosen id is stored before the request because later steps, such as
                // checkJoined and the session lookups, read it back from preferences.
                PreferencesNorralix.setIdEvent(event.getId(), getActivity());
                selectedEvent = event;
                // First step of the chain. The reply comes back to mResultCallback as
                // "meetmap_get_code".
                meetmapAPI.getMeetmapCode();
            }

        });

        recyclerView.setAdapter(eventsGridAdapter);

        // In category mode the passed list is replaced by the database query. The empty page is
        // hidden until that query finishes.
        if(type > 1) {
            emptyPage.setVisibility(View.GONE);
            new getEventsCategory().execute();
        }

        return view;
    }

    /**
     * Runs on the AsyncTask background thread. It keeps every locally stored event whose
     * comma-separated categories include type. For example, with categories "3,,5" and type 5, the
     * empty middle entry is skipped and 5 matches.
     */
    public void parseGetEventsCategory() {
        ArrayList<Event> found = new ArrayList<>();
        ArrayList<Event> mainEvents = eventsDAOImplem.select(eventDatabase, getActivity());

        for (Event eAux : mainEvents) {

            String[] categorias = eAux.getCategories().split(",");
            Boolean ext = false;
            for (String categoria : categorias) {
                if (!categoria.equals(""))
                    if (Integer.parseInt(categoria) == type)
                        ext = true;
            }

            if (ext) {
                found.add(eAux);
            }
        }
        // The list swap and notify are posted to the main thread because the adapter's backing
        // list must only change there.
        new Handler(Looper.getMainLooper()).post(() -> {
            arrayList.clear();
            arrayList.addAll(found);
            eventsGridAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Same entry start as a tap in the list, used for automatic selection in mode 0. A new
     * progress dialog is built each call before the meetmap code is requested.
     */
    public void adapterClick(Event event) {
        if (event.getId() < 0) return;

        PrefsAppSingleton.mInstance = null;
        PrefsEventSingleton.mInstance = null;
        PrefsNorralixSingleton.mInstance = null;

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(false);

        PD.setMessage(getResources().getString(R.string.entering) + " " + event.getName());
        PD.show();

        PreferencesNorralix.setIdEvent(event.getId(), getActivity());
        selectedEvent = event;
        meetmapAPI.getMeetmapCode();
    }

    /**
     * Access-code gate. Events with perms_access_code 0, or whose code was already accepted and
     * stored for this id, go straight to the joined check. Any other event prompts for the code.
     */
    public void eventClicked(Event event) {
        if(event.getPerms_access_code() == 0) {
            checkJoined(event);
        } else if(PreferencesNorralix.getAccessCode(event.getId(), getActivity())) {
            checkJoined(event);
        } else {
            showAlert(event);
        }
    }

    /**
     * An empty token sends the user to ContainerMailActivity. Otherwise it asks whether the user
     * has joined the event id stored in preferences, not the passed event. The reply arrives as
     * "is_joined".
     */
    public void checkJoined(Event event) {
        if(! PreferencesNorralix.getToken(getContext()).equals("")) {
            initVolleyCallback();
            joinedAPI = new JoinedAPI(mResultCallback, getActivity());
            joinedAPI.isJoined(PreferencesNorralix.getToken(getActivity()), PreferencesNorralix.getIdEvent(getContext()));
        } else {
            if(PD != null) PD.dismiss();
            startActivity(new Intent(getActivity(), ContainerMailActivity.class));
        }
    }

    /**
     * Closes the progress dialog while the code prompt is open. The negative button has no case,
     * so it only closes the dialog and the flow stops there.
     */
    public void showAlert(Event event) {
        if(PD != null) PD.dismiss();

        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.access_code_multievent, null);
        final EditText input = (EditText) viewInflated.findViewById(R.id.etCategory);
        input.requestFocus();
        input.setHint(getResources().getString(R.string.access_code));
        input.setTextColor(Color.BLACK);

        DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The comparison ignores surrounding whitespace on both sides. A match
                        // stores the code as accepted for this event id, so later entries skip the
                        // prompt.
                        if(event.getAccess_code().trim().equals(input.getText().toString().trim())) {
                            PD.show();
                            PreferencesNorralix.setAccessCode(event.getId(), getActivity());
                            checkJoined(event);
                        } else {
                            showAlertError();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code)).setView(viewInflated)
                .setPositiveButton(getResources().getString(R.string.access_code_enter), selectListener)
                .setNegativeButton(getResources().getString(R.string.access_code_cancel), selectListener).show();
    }

    /**
     * Reports a wrong access code. In category mode it also puts back the saved event id, colour
     * and database instance.
     */
    public void showAlertError() {

        if(PD != null) PD.dismiss();

        DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.access_code_error_title))
                .setPositiveButton("OK", selectListener).show();

        if(type > 1) {
            PreferencesNorralix.setIdEvent(id_event, getActivity());
            PreferencesNorralix.setAppColor(color_event, getActivity());
            pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());

            EventDatabase.mInstance = null;
            eventDatabase = new EventDatabase(getActivity(), 0);
        }
    }

    /**
     * Creates the callback object that chains the meetmap code, meetmap and joined requests. It
     * must run before an API is built with mResultCallback.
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

                        try {
                            JSONObject json = new JSONObject(response);
                            // getString throws when event_code is absent. The catch then closes
                            // the progress dialog and the chain stops.
                            String event_code = json.getString("event_code");
                            meetmapAPI.getMeetmap(event_code);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (PD != null) PD.dismiss();
                        }
                        break;

                    case "meetmap_get":
                        // A nonzero server error is routed to notifyError with a null VolleyError,
                        // so it gets the same retry dialog as a network failure.
                        if (new JSONObject(response).getInt("error") != 0) {
                            notifyError(requestType, null);
                            break;
                        }
                        // The old meetmap row is deleted first. parseJSONGetNorralix then inserts
                        // the new one and replaces auxMeetmap, which the branding check on the
                        // next line reads.
                        meetmapDAOImplem.delete(eventDatabase, getActivity());
                        parseJSONGetNorralix(response);

                        // With branding enabled, eventClicked runs only after the branding reply
                        // has been stored. Otherwise the access-code gate runs at once.
                        if (auxMeetmap.getUse_branding_elements() == 1) {
                            getEventBranding();
                        } else {
                            eventClicked(selectedEvent);
                        }
                        break;

                    default:
                        Toast.makeText(getActivity(), "error callback", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failed request ends in the retry dialog. Whether a local session exists for
                // the stored event id decides which secondary button it offers.
                if (PD != null) {
                    PD.dismiss();
                }

                boolean session_exist = false;
                for (Session s: sessionArrayList) {
                    if(s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        session_exist = true;
                    }
                }

                String token = PreferencesNorralix.getToken(getActivity());

                tryAgaing(session_exist, token);
            }

        };
    }

    /**
     * Handles the joined-check reply. total 0 means the user is not joined. Otherwise the status
     * in result is mapped to a local session state, saved, and used to pick the next screen.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int total = json.getInt("total");
        // getString throws when error_name is missing, so a reply without it aborts parsing before
        // any branch runs.
        json.getString("error_name");

        if(total == 0) {
            PD.dismiss();
            // With join mode 0 the user is sent to join. With any other mode a not-joined notice
            // is shown and, in category mode, the saved event is restored first.
            if (auxMeetmap.getJoin_mode() == 0) {
                intent = new Intent(getContext(), JoinDynamicActivity.class);
                startActivity(intent);
            }
            else {
                if (type > 1) {
                    PreferencesNorralix.setIdEvent(id_event, getActivity());
                    PreferencesNorralix.setAppColor(color_event, getActivity());
                    pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());

                    EventDatabase.mInstance = null;
                    eventDatabase = new EventDatabase(getActivity(), 0);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();

            }

        } else {
            JSONObject jsonObject = json.getJSONObject("result");
            int status = jsonObject.getInt("status");
            int register_validated = jsonObject.getInt("register_validated");

            // Map the API status and validation to the local session state
            int statusRHX = 0;
            // Status 1 is split by register_validated: 0 gives 2, 1 gives 3 and 2 gives 4. Status
            // 2 gives 2 and status 3 gives 1. Any other combination leaves 0. For example, status
            // 1 with register_validated 1 gives 3, which opens JoinDynamicActivity.
            if (status == 1) {
                if (register_validated == 0) {
                    statusRHX = 2;
                } else if (register_validated == 1) {
                    statusRHX = 3;
                } else if (register_validated == 2) {
                    statusRHX = 4;
                }
            } else if (status == 2) {
                statusRHX = 2;
            } else if (status == 3) {
                statusRHX = 1;
            }

            // A session already stored for the stored event id decides between updating its state
            // and inserting a new session.
            boolean session_exist = false;
            for (Session s: sessionArrayList) {
                if(s.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                    session_exist = true;
                }
            }

            // GUARDAR SEGUN ESTADO
            if (session_exist) {
                // MODIFICAR SESS SEGUN STATUS
                sessionsDAOImplem.updateState(eventDatabase, getActivity(), statusRHX);
            } else {
                // CREAR SESS
                Session session = new Session(PreferencesNorralix.getIdEvent(getActivity()), statusRHX);
                sessionsDAOImplem.insert(session, eventDatabase, getActivity());
            }

            // State 0 opens JoinDynamicActivity for join mode 0. Join mode 1 shows the not-joined
            // notice instead of opening a screen.
            if (statusRHX == 0) {
                if (auxMeetmap.getJoin_mode() == 0) {
                    intent = new Intent(getActivity(), JoinDynamicActivity.class);
                } else if (auxMeetmap.getJoin_mode() == 1) {
                    intent = null;

                    if (type > 1) {
                        PreferencesNorralix.setIdEvent(id_event, getActivity());
                        PreferencesNorralix.setAppColor(color_event, getActivity());
                        pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());

                        EventDatabase.mInstance = null;
                        eventDatabase = new EventDatabase(getActivity(), 0);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null)
                            .show();

                }
            } else if (statusRHX == 1) {
                // State 1 opens SplashScreenMapActivity and state 2 opens PendingActivity.
                intent = new Intent(getActivity(), SplashScreenMapActivity.class);
            } else if (statusRHX == 2) {
                intent = new Intent(getActivity(), PendingActivity.class);
            } else if (statusRHX == 3) {
                intent = new Intent(getActivity(), JoinDynamicActivity.class);
            } else if(statusRHX == 4) {
                // State 4 shows the rejected notice and opens no screen. In category mode the
                // saved event id, colour and database are restored first.
                intent = null;

                if(type > 1) {
                PreferencesNorralix.setIdEvent(id_event, getActivity());
                PreferencesNorralix.setAppColor(color_event, getActivity());
                pelvovio.norralix.com.emptypage.PreferencesNorralix.setAppColor(color_event, getActivity());
                EventDatabase.mInstance = null;
                eventDatabase = new EventDatabase(getActivity(), 0);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();

            } else {
                intent = new Intent(getActivity(), ContainerMailActivity.class);
            }

            // The progress dialog is dismissed before any activity is started.
            if (PD != null) {
                PD.dismiss();
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Retry dialog shown after a failed request. Yes restarts the chain from the meetmap code. No
     * does something only when a local session exists: without a token it opens
     * ContainerMailActivity, and otherwise it routes from the stored session state.
     */
    public void tryAgaing(boolean session_exist, String token) {
        if(PD != null) PD.dismiss();

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        PD.show();
                        meetmapAPI.getMeetmapCode();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        if (session_exist) {
                            if( PreferencesNorralix.getToken(getActivity()).equals("")) {
                                startActivity(new Intent(getActivity(), ContainerMailActivity.class));
                            } else {
                                checkStatusOffline();
                            }
                        }
                        break;
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.try_again_title))
                .setMessage(getResources().getString(R.string.try_again_message))
                .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener);

        // The label of the secondary button depends on whether a local session exists. When there
        // is none, the button only closes the dialog.
        if (session_exist) {
            builder.setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener)
                    .show();
        } else {
            builder.setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener)
                    .show();
        }
    }

    /**
     * Offline routing from the locally stored session of the stored event id. State 1 opens
     * MapNorralixActivity, 2 opens PendingActivity, 0 and 3 open JoinDynamicActivity, and any
     * other value opens ContainerMailActivity.
     */
    public void checkStatusOffline() {
        if (PD != null) {
            PD.dismiss();
        }

        Session s = sessionsDAOImplem.selectSession(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        if (s.getState() == 1) {
            intent = new Intent(getActivity(), MapNorralixActivity.class);
        } else if (s.getState() == 2) {
            intent = new Intent(getActivity(), PendingActivity.class);
        } else if (s.getState() == 0) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else if (s.getState() == 3) {
            intent = new Intent(getActivity(), JoinDynamicActivity.class);
        } else {
            intent = new Intent(getActivity(), ContainerMailActivity.class);
        }
        startActivity(intent);
    }

    /**
     * On error 0, clears the boards table and builds a Meetmap from the result object. It then
     * replaces the stored meetmap and auxMeetmap. A nonzero error leaves auxMeetmap as it was.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");
        if (error == 0) {

           daoFactory.createBoardsDAOImplem().delete(eventDatabase, getActivity());

            String result = json.getString("result");

            JSONObject resultObject = new JSONObject(result);

            Meetmap meetmap = new Meetmap(resultObject, getActivity());

            // The shared database instance is reset so the delete and insert below run on a newly
            // built instance.
            EventDatabase.mInstance = null;
            meetmapDAOImplem.delete(EventDatabase.getInstance(getActivity()), getActivity());

            auxMeetmap = meetmap;
            meetmapDAOImplem.insert(meetmap, EventDatabase.getInstance(getActivity()), getActivity());
        }
    }

    /**
     * POSTs a branding request for the current meetmap id. Success goes to the branding parser.
     * Failure takes the same retry path as notifyError.
     */
    public void getEventBranding() {
        StringRequest jreq = new StringRequest(Request.Method.POST, "https://api.eventplatform.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONGetEventBranding(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (PD != null) PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (PD != null) {
                    PD.dismiss();
                }

                boolean session_exist = false;
                for (Session sess: sessionArrayList) {
                    if(sess.getEvent() == PreferencesNorralix.getIdEvent(getActivity())) {
                        session_exist = true;
                    }
                }

                String token = PreferencesNorralix.getToken(getActivity());

                tryAgaing(session_exist, token);
            }
        }) {

            // Volley calls this when it builds the request body. The meetmap id and token are
            // therefore read at send time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_branding");
                params.put("event", String.valueOf(auxMeetmap.getId()));
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jreq);

    }

    /**
     * On error 0, clears the stored logo and then applies each image that is present: logo_color,
     * app_main and main. A missing image_url becomes an empty string. The meetmap is saved again
     * only when a branding object exists, but eventClicked runs either way.
     */
    private void parseJSONGetEventBranding(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");
        if (error == 0) {

            PreferencesNorralix.setAppLogo(getActivity(), "");

            String background = "";
            String image_coverpage = "";

            JSONObject result = json.optJSONObject("branding");

            if(result != null) {
                if (result.has("logo_color")) {
                    String url = result.getJSONObject("logo_color").optString("image_url", "");
                    PreferencesNorralix.setAppLogo(getActivity(), url);
                    auxMeetmap.setLogo_color(url);
                }

                if (result.has("app_main")) {
                    image_coverpage = result.getJSONObject("app_main").optString("image_url", "");
                    auxMeetmap.setImage_coverpage(image_coverpage);
                }

                if (result.has("main")) {
                    background = result.getJSONObject("main").optString("image_url", "");
                    auxMeetmap.setBackground(background);
                }

                meetmapDAOImplem.insert(auxMeetmap, eventDatabase, getActivity());
            }

            eventClicked(selectedEvent);
        }
    }

    //CATEGORY ASYNC
    private class getEventsCategory extends AsyncTask<String , String, String> {

        /**
         * The database query runs off the main thread. parseGetEventsCategory posts its own list
         * update back to the main thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            parseGetEventsCategory();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The views are touched only while the fragment is still attached. The task can finish
            // after the user has left the screen.
            if(isAdded() && getActivity() != null) {
                if (arrayList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
                eventsGridAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Draws a separator drawable under each visible row, spanning the list width between its
     * paddings.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration
    {
        private final Drawable mDivider;

        public SimpleDividerItemDecoration(Context context)
        {
            mDivider = context.getResources().getDrawable(R.drawable.recycler_events_separator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // For example, with padding 16 on each side and width 400, a divider spans from x 16
            // to x 384.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For a child with bottom 100, bottomMargin 8 and a divider 2 pixels high, the
                // divider covers y 108 to 110.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
