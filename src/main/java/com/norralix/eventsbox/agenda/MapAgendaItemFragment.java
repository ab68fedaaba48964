/*
 * Shows a list of agenda sessions for one selected day, or every session in webinar mode, inside a
 * RecyclerView. The list is built from the session list and filters that MapAgendaFragment holds
 * in static fields, plus accepted speed meetings and session-group rows. onCreateView reads the
 * arguments and filters, creates the DAOs, loads the event's Meetmap, wires the adapter callbacks
 * and builds the list; onResume rebuilds it and reloads the shared list from the database in the
 * background. Bookmark, queue and registration taps send Volley POST requests whose listeners
 * first check that the fragment is still added, then hand the body to a parse method that updates
 * the Agenda, the local database or preferences, and refreshes the adapter. showAgenda is the list
 * given to the adapter at construction, and loadAgenda clears and refills that same instance.
 */
package com.norralix.eventsbox.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Sort.SortAgendaDateTime;
import com.norralix.eventsbox.sharedList.SharedList;
import com.norralix.eventsbox.sharedList.SharedListDAOImplem;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapAgendaItemFragment extends Fragment {

    /**
     * Database handle from EventDatabase.getInstance, passed to every DAO select and insert in
     * this fragment.
     */
    private EventDatabase eventDatabase;

    private LinearLayoutManager linearLayoutManager;
    private EmptyPage no_agendas;
    private RecyclerView recyclerView;
    /**
     * Adapter built over showAgenda; each successful server change and each list rebuild ends with
     * notifyDataSetChanged on it.
     */
    private AgendaAdapter3 agendaAdapter2;

    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SharedListDAOImplem sharedListDAOImplem;

    /**
     * Event configuration for the current event id, loaded once in onCreateView. It supplies the
     * list layout code, the meetings flag, the slot-limit flag and the event code used in the
     * group registration URL.
     */
    private Meetmap meetmap;
    /**
     * Rows the adapter displays, in display order: dated sessions and meetings sorted by time,
     * then live multi-day sessions, then group rows.
     */
    private ArrayList<Agenda> showAgenda;

    /**
     * Copies of MapAgendaFragment's static filters, taken in onCreateView; later changes to those
     * statics are only seen when the view is created again. my_agenda 1 keeps only sessions the
     * user is registered for or has favorited, and a nonzero idCatAgenda keeps only that category.
     */
    private int my_agenda;
    private int idCatAgenda;
    private int show_meetings;

    private final ArrayList<AgendaGroup> agendaGroupArrayList = new ArrayList<>(Arrays.asList());
    /**
     * Request code used when AgendaGroupActivity is started for a registered group.
     */
    private final int RESULT_GROUP = 10;

    /**
     * Starts as an empty SharedList and is replaced by the "sharedList" argument when arguments
     * exist. An id of 0 sends bookmarks to personal favorites; any other id makes bookmarks edit
     * this list's comma-separated session ids on the server.
     */
    private SharedList sharedList = new SharedList();
    /**
     * When true, sessions and meetings are listed regardless of date and dateSelected is ignored.
     */
    private boolean type_webinar = true;
    /**
     * Local date string from the "date" argument, compared with each session's and meeting's local
     * date to pick the rows for this page.
     */
    private String dateSelected = "";

    /**
     * Results, including the RESULT_GROUP request, only reach the superclass; the list is brought
     * up to date by onResume, which runs when the fragment comes back into view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);

        showAgenda = new ArrayList<>();

        // Without arguments, dateSelected stays empty and sharedList stays the empty default with
        // id 0.
        if (getArguments() != null) {
            dateSelected = getArguments().getString("date");
            sharedList = (SharedList) getArguments().getSerializable("sharedList");
        }
        // The filters are read from MapAgendaFragment's statics, so that fragment must have set
        // them before this view is created.
        my_agenda = MapAgendaFragment.my_agenda;
        idCatAgenda = MapAgendaFragment.idCatAgenda;
        show_meetings = MapAgendaFragment.show_meetings;
        type_webinar = MapAgendaFragment.type_webinar;

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        sharedListDAOImplem = daoFactory.createSharedListDAOImplem();

        // Loaded before the adapter and loadAgenda run, since both the click handlers and the list
        // build read meetmap.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        no_agendas = view.findViewById(R.id.no_agendas);

        recyclerView = view.findViewById(R.id.recycler_agenda);
        // The adapter receives showAgenda itself, so loadAgenda's clear and refill are what it
        // displays after notifyDataSetChanged.
        agendaAdapter2 = new AgendaAdapter3(showAgenda, getActivity(), type_webinar, false, false, new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {
                // Group rows ignore plain item clicks; their action is handled in onLimitedClick.
                if (agendaSelected.isIs_group()) {
                    return;
                }
                // Meeting rows built in loadAgenda carry a SpeedMeeting. The other participant is
                // looked up locally, and an attendee whose id is 0 means no popup is opened.
                if (agendaSelected.getSpeedMeeting() != null) {
                    Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, agendaSelected.getSpeedMeeting().getUser(), getActivity());
                    if (user.getId() != 0) {
                        Intent intent = new Intent(getActivity(), AgendaPopupMeetingActivity.class);
                        intent.putExtra("meeting", agendaSelected.getSpeedMeeting());
                        intent.putExtra("user", user);
                        startActivity(intent);
                    }
                } else {
                    // An ordinary session opens the session popup, which also receives the current
                    // shared list.
                    Intent intent = new Intent(getActivity(), AgendaPopupActivity.class);
                    intent.putExtra("agenda", agendaSelected);
                    intent.putExtra("sharedList", sharedList);
                    startActivity(intent);
                }
            }

            @Override
            public void onBookmarkClick(Agenda agendaSelected) {
                // With a shared list active, membership is tested by splitting its sessions on
                // commas and matching the whole id string. For example, sessions "12,40" and
                // session id 4 give no match, so the call adds (fav 1) rather than removes.
                if (sharedList.getId() != 0) {
                    if (Arrays.asList(sharedList.getSessions().split(",")).contains(String.valueOf(agendaSelected.getId()))) {
                        changeFavSharedList(0, agendaSelected);
                    } else {
                        changeFavSharedList(1, agendaSelected);
                    }
                } else {
                    // Without a shared list, the personal favorite flag decides: 1 removes the
                    // favorite, anything else adds it.
                    if (agendaSelected.getFavorite(getActivity()) == 1) {
                        changeFav(0, agendaSelected);
                    } else {
                        changeFav(1, agendaSelected);
                    }
                }
            }

            @Override
            public void onLimitedClick(Agenda agendaSelected) {

                // A registered group opens AgendaGroupActivity for a result. Otherwise the event's
                // web agenda opens, with the Meetmap's event code put in place of "$event" in the
                // URL.
                if (agendaSelected.isIs_group()) {
                    if (agendaSelected.getAgendaGroup().isRegister()) {
                        Intent intent = new Intent(getActivity(), AgendaGroupActivity.class);
                        intent.putExtra("group", agendaSelected.getAgendaGroup());
                        startActivityForResult(intent, RESULT_GROUP);
                    } else {
                        PreferencesApp.openUrl("https://event.eventapp.example/$event/es/virtual/agenda".replace("$event", meetmap.getEvent_code_id()) , getActivity());
                    }
                } else {
                    // A session that belongs to any group the user has not registered for does
                    // nothing on this button.
                    for (AgendaGroup group : PreferencesNorralix.getAgendaGroups(getActivity())) {
                        if (group.getSessions().contains(agendaSelected.getId())) {
                            if (!group.isRegister()) {
                                return;
                            }
                        }
                    }
                    // Sessions with agenda_available 0 ignore the button.
                    if (agendaSelected.getAgenda_available() == 0) {
                        return;
                    }
                    // For a paid session the user does not hold, an unavailable event stops here.
                    // If seats are left or the session is unlimited, the payment screen opens; a
                    // full limited paid session falls through to the queue check below.
                    if (agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getPrice() > 0) {
                        if (agendaSelected.getEvent_available() == 0) {
                            return;
                        }
                        if (agendaSelected.getAssistantsLeft() > 0 || agendaSelected.getLimited() == 0) {
                            Intent intent6 = new Intent(getActivity(), AgendaPaymentActivity.class);
                            startActivity(intent6);
                            return;
                        }
                    }
                    // Sessions with limited 0 stop here; paid ones that had a route to payment
                    // already left above.
                    if (agendaSelected.getLimited() == 0) {
                        return;
                    }
                    // A full session with a queue is detected by capacity minus assistants being
                    // zero or less, e.g. capacity 50 and 50 assistants give 0. in_queue 0 offers
                    // joining, showing total_queue; otherwise the dialog offers leaving. The
                    // return stops the registration dialogs below from also opening.
                    if (agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getQueue() == 1 && (agendaSelected.getCapacity() - agendaSelected.getAssistants()) <= 0) {

                        if (agendaSelected.getIn_queue() == 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.queue_add_title))
                                    .setMessage(getString(R.string.queue_add_desc) + " " + agendaSelected.getTotal_queue())
                                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            addQueue(agendaSelected);

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                                    .show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.queue_delete_title))
                                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            removeQueue(agendaSelected);

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                                    .show();
                        }
                        return;
                    }

                    // Unregistered with seats left: on confirm, events with limit_agenda_slot 1
                    // first ask the server about time overlaps through agendaCheckSessionOverlap.
                    // Other events send session_set directly.
                    if (agendaSelected.getMy(getActivity()) == 0 && agendaSelected.getAssistantsLeft() > 0) {
                        DialogInterface.OnClickListener dialogClickListener6 = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        if (meetmap.getLimit_agenda_slot() == 1) {
                                            agendaCheckSessionOverlap(agendaSelected);
                                        } else {
                                            changeLimited(agendaSelected, "session_set");
                                        }

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //Do nothing
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity())
                                .setTitle(agendaSelected.getName())
                                .setMessage(getResources().getString(R.string.limited_agenda_register_completed))
                                .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener6)
                                .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener6)
                                .show();
                    } else if (agendaSelected.getAssistantsLeft() > 0 || agendaSelected.getMy(getActivity()) == 1) {
                        // Reached when the branch above did not apply, that is getMy is nonzero
                        // with seats left, or getMy is 1. Paid sessions return without a dialog,
                        // and others get an unregister confirmation that sends session_unset.
                        if (agendaSelected.getPrice() > 0) {
                            return;
                        }
                        DialogInterface.OnClickListener dialogClickListener7 = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        changeLimited(agendaSelected, "session_unset");

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //Do nothing
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity())
                                .setTitle(agendaSelected.getName())
                                .setMessage(getString(R.string.limited_agenda_unregister))
                                .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener7)
                                .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener7)
                                .show();
                    }
                }
            }
        });
        // Gives the adapter the same shared-list object the bookmark logic uses; onResume replaces
        // both together after reloading from the database.
        agendaAdapter2.setSharedList(sharedList);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(agendaAdapter2);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only when the Meetmap's agenda layout value is 77 does the list get a divider decoration
        // and zero padding.
        if (meetmap.getLayout_agenda_app() == 77) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            recyclerView.setPadding(0, 0, 0, 0);
        }

        // First build of the list; onResume runs after onCreateView and builds it again.
        loadAgenda();

        return view;
    }

    /**
     * Rebuilds showAgenda from MapAgendaFragment.agendas in several passes: filter sessions, add
     * meetings, set sort times, sort, append live multi-day sessions, append group rows, then
     * toggle the empty view and refresh the adapter. It is called on create, on resume and after
     * each successful registration change.
     */
    public void loadAgenda() {

        // Multi-day sessions that are running right now go here and are appended after the day's
        // sorted list instead of being matched to dateSelected.
        ArrayList<Agenda> showLiveAgenda = new ArrayList<>();

        Date currentTime = new Date();
        // Cleared in place rather than replaced, because the adapter holds this same list.
        showAgenda.clear();
        for (Agenda agenda : MapAgendaFragment.agendas) {
            // In "my agenda" mode, a session is dropped only when it is neither registered (getMy
            // 0) nor favorited (getFavorite 0).
            if (my_agenda == 1 && agenda.getMy(getActivity()) == 0 && agenda.getFavorite(getActivity()) == 0) {
                continue;
            }
            if (idCatAgenda != 0 && !agenda.getCategories().contains(String.valueOf(idCatAgenda))) {
                continue;
            }
            // Sessions in any group are hidden unless the user is registered for them; an
            // unregistered group appears instead as one group row added near the end.
            boolean inGroup = false;
            for (AgendaGroup group : PreferencesNorralix.getAgendaGroups(getActivity())) {
                if (group.getSessions().contains(agenda.getId()) && agenda.getMy(getActivity()) == 0) {
                    inGroup = true;
                    break;
                }
            }
            if (inGroup) {
                continue;
            }
            if (type_webinar) {
                showAgenda.add(agenda);
            } else {
                // A single-day session (date equal to date_end) is kept when its local order date
                // equals dateSelected. A multi-day session is kept only while the current time
                // lies strictly between its start and end.
                if (agenda.getDate().equals(agenda.getDate_end())) {
                    if (agenda.getDateOrderLocal(getActivity()).equals(dateSelected)) {
                        showAgenda.add(agenda);
                    }
                } else {
                    if (currentTime.after(agenda.dateStart(getActivity())) && currentTime.before(agenda.dateEnd(getActivity()))) {
                        showLiveAgenda.add(agenda);
                    }
                }
            }
        }
        // Meetings are added when meetings or "my agenda" mode is on, the user has a non-empty
        // token, and the Meetmap's show_meetings_agenda is nonzero. Only status 1 meetings become
        // rows: a blank Agenda with the meeting's local date and times and the SpeedMeeting
        // attached, which makes item clicks open the meeting popup.
        if (show_meetings == 1 || my_agenda == 1) {
            if (!PreferencesNorralix.getToken(getActivity()).equals("") && meetmap.getShow_meetings_agenda() != 0) {
                for (SpeedMeeting meeting : MapNorralixActivity.my_meetings) {
                    if (meeting.getStatus() == 1) {
                        if (type_webinar) {
                            Agenda fakeAgenda = new Agenda();
                            fakeAgenda.setDate(meeting.getDateLocal(getActivity()));
                            fakeAgenda.setTime_start(meeting.getTimeStartLocal(getActivity()));
                            fakeAgenda.setTime_end(meeting.getTimeEndLocal(getActivity()));
                            fakeAgenda.setSpeedMeeting(meeting);
                            showAgenda.add(fakeAgenda);
                        } else {
                            if (meeting.getDateLocal(getActivity()).equals(dateSelected)) {
                                Agenda fakeAgenda = new Agenda();
                                fakeAgenda.setDate(meeting.getDateLocal(getActivity()));
                                fakeAgenda.setTime_start(meeting.getTimeStartLocal(getActivity()));
                                fakeAgenda.setTime_end(meeting.getTimeEndLocal(getActivity()));
                                fakeAgenda.setSpeedMeeting(meeting);
                                showAgenda.add(fakeAgenda);
                            }
                        }
                    }
                }
            }
        }

        // Each row gets a Date parsed from its local date and start time with the pattern
        // "yyyy-MM-dd HH:mm:ss", which SortAgendaDateTime sorts by. A parse failure is printed and
        // leaves date_time unchanged. This loop runs before the merge, so showLiveAgenda entries
        // keep whatever date_time they already carry.
        for (Agenda agenda : showAgenda) {
            String dateTime = agenda.getDateLocal(getActivity()) + " " + agenda.getTimeStartLocal(getActivity());

            try {
                agenda.setDate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both lists are sorted separately and then joined, so live multi-day sessions always come
        // after the day's dated rows.
        Collections.sort(showAgenda, new SortAgendaDateTime());
        Collections.sort(showLiveAgenda, new SortAgendaDateTime());

        showAgenda.addAll(showLiveAgenda);

        // For each group, aux ends as the last session in agendas that belongs to it, since later
        // matches overwrite earlier ones. If the user is registered for any session in the group,
        // show_group becomes false. A row is added only when show_group holds and aux has a
        // nonzero id, with aux's local date and times; it goes after the sorted rows rather than
        // in time order.
        for (AgendaGroup group : PreferencesNorralix.getAgendaGroups(getActivity())) {
            Agenda aux = new Agenda();
            for (Agenda agenda : MapAgendaFragment.agendas) {
                if (group.getSessions().contains(agenda.getId())) {
                    aux = agenda;
                }
            }
            boolean show_group = true;
            for (Agenda agenda : MapAgendaFragment.agendas) {
                if (group.getSessions().contains(agenda.getId()) && agenda.getMy(getActivity()) == 1) {
                    show_group = false;
                }
            }
            if (show_group && aux.getId() != 0) {
                Agenda show = new Agenda();
                show.setIs_group(true);
                show.setAgendaGroup(group);
                show.setDate(aux.getDateLocal(getActivity()));
                show.setTime_start(aux.getTimeStartLocal(getActivity()));
                show.setTime_end(aux.getTimeEndLocal(getActivity()));
                if (type_webinar) {
                    showAgenda.add(show);
                } else {
                    if (aux.getDateLocal(getActivity()).equals(dateSelected)) {
                        showAgenda.add(show);
                    }
                }
            }
        }

        // The empty-page view shows only when no sessions, meetings, live sessions or group rows
        // remain.
        if (showAgenda.size() == 0) {
            no_agendas.setVisibility(View.VISIBLE);
        } else {
            no_agendas.setVisibility(View.GONE);
        }
        agendaAdapter2.notifyDataSetChanged();
    }

    /**
     * Asks the server to put the user on the session's waiting queue, sending the device language,
     * token, event id and session id. A network error shows the no-internet toast, while a
     * successful response goes to parseAddQueue.
     */
    public void addQueue(Agenda agenda) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseAddQueue(s, agenda);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_add_queue");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session", String.valueOf(agenda.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The index.php responses carry a flat "error" code and "error_name". Code 0 marks the session
     * queued, stores the queue id from "result" (0 when absent), saves the Agenda locally and
     * refreshes. Other codes show error_name. A missing key throws JSONException, which the caller
     * prints.
     */
    public void parseAddQueue(String json, Agenda agenda) throws JSONException {

        JSONObject obj = new JSONObject(json);

        Integer error_code = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error_code == 0) {
            agenda.setIn_queue(1);
            agenda.setId_queue(obj.optInt("result", 0));
            agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            agendaAdapter2.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the queue id that parseAddQueue stored, or that the saved Agenda already had, together
     * with the session id, so leaving depends on id_queue having been kept.
     */
    public void removeQueue(Agenda agenda) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseRemoveQueue(s, agenda);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_remove_queue");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("queue", String.valueOf(agenda.getId_queue()));
                params.put("session", String.valueOf(agenda.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Code 0 clears both the queued flag and the queue id and saves the Agenda, so the next button
     * tap offers joining again.
     */
    public void parseRemoveQueue(String json, Agenda agenda) throws JSONException {

        JSONObject obj = new JSONObject(json);

        Integer error_code = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error_code == 0) {
            agenda.setIn_queue(0);
            agenda.setId_queue(0);
            agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            agendaAdapter2.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fav 1 adds and 0 removes. With an empty token, favorites change only in local preferences
     * and the list refreshes at once. With a token, the local change waits until favorites.php
     * reports success in parseChangeFav.
     */
    public void changeFav(int fav, Agenda agendaSelected) {

        if (PreferencesNorralix.getToken(getActivity()).equals("")) {
            if (fav == 0) {
                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            } else {
                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            }
            agendaAdapter2.notifyDataSetChanged();
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/favorites.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (isAdded() && getActivity() != null) {
                                try {
                                    parseChangeFav(s, fav, agendaSelected);
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (isAdded() && getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "set");
                    params.put("os", "android");
                    params.put("token", PreferencesNorralix.getToken(getActivity()));
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                    params.put("type", "session");
                    params.put("set", String.valueOf(fav));
                    params.put("content", String.valueOf(agendaSelected.getId()));
                    return params;
                }
            };
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        }
    }

    /**
     * favorites.php nests the status as error.code and error.message. Only code 0 applies the same
     * local add or remove as the no-token path; other codes show the server message.
     */
    public void parseChangeFav(String json, int fav, Agenda agendaSelected) throws JSONException, IOException {

        JSONObject obj = new JSONObject(json);
        JSONObject objError = obj.getJSONObject("error");

        int error_code = objError.getInt("code");
        String error_message = objError.getString("message");

        if (error_code == 0) {
            if (fav == 0) {
                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            } else {
                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            }
            agendaAdapter2.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds (fav 1) or removes (fav 0) one session in the active shared list on the server,
     * identified by the shared list id and the session id.
     */
    public void changeFavSharedList(int fav, Agenda agendaSelected) {
        String action = "shared_list_remove_session";
        if (fav == 1) {
            action = "shared_list_add_session";
        }
        // The request's anonymous subclass can only capture an effectively final variable, so the
        // chosen action is copied here.
        String finalAction = action;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/v1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseChangeFavSharedList(s, fav, agendaSelected);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", finalAction);
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("api_key", "YOUR_API_KEY");
                params.put("id", String.valueOf(sharedList.getId()));
                params.put("session_id", String.valueOf(agendaSelected.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Requires error.code 0 and body.result true before editing the local copy; a false result
     * shows the no-internet toast. The sessions string is split, empty entries are dropped, and
     * then the first matching id is removed or the new id is appended without a duplicate check.
     * The list is saved and the adapter refreshed, e.g. "12,,40" minus 12 becomes "40".
     */
    public void parseChangeFavSharedList(String json, int fav, Agenda agendaSelected) throws JSONException, IOException {

        JSONObject obj = new JSONObject(json);
        JSONObject objError = obj.getJSONObject("error");

        int error_code = objError.getInt("code");
        String error_message = objError.getString("message");

        if (error_code == 0) {
            if (obj.getJSONObject("body").getBoolean("result")) {
                if (fav == 0) {
                    String[] sessions = sharedList.getSessions().split(",");
                    List<String> sessionsList = new ArrayList<>();
                    Collections.addAll(sessionsList, sessions);
                    // Splitting an empty sessions string gives one empty entry; without this step,
                    // adding id 7 to an empty list would produce ",7" instead of "7".
                    sessionsList.removeIf(s -> s.equals(""));
                    int index = sessionsList.indexOf(String.valueOf(agendaSelected.getId()));
                    if (index >= 0) {
                        sessionsList.remove(index);
                        sharedList.setSessions(TextUtils.join(",", sessionsList));
                        sharedListDAOImplem.insert(sharedList, eventDatabase, getActivity());
                    }
                } else {
                    String[] sessions = sharedList.getSessions().split(",");
                    List<String> sessionsList = new ArrayList<>();
                    Collections.addAll(sessionsList, sessions);
                    sessionsList.removeIf(s -> s.equals(""));
                    sessionsList.add(String.valueOf(agendaSelected.getId()));
                    sharedList.setSessions(TextUtils.join(",", sessionsList));
                    sharedListDAOImplem.insert(sharedList, eventDatabase, getActivity());
                }
                agendaAdapter2.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The users parameter is a JSON array holding only the current user's id, sent as its JSON
     * text, e.g. id 5 becomes "[5]". The response goes to parseAgendaCheckSessionOverlap, which
     * either registers or reports the clash.
     */
    public void agendaCheckSessionOverlap(final Agenda agenda) {

        JSONArray users = new JSONArray();
        users.put(PreferencesNorralix.getId(getActivity()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseAgendaCheckSessionOverlap(s, agenda);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "agenda_check_session_overlap");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("session", String.valueOf(agenda.getId()));
                params.put("users", String.valueOf(users));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Code 0 means no clash, so session_set is sent through changeLimited. Code 4 shows the
     * overlap dialog, and any other code shows the no-internet toast.
     */
    public void parseAgendaCheckSessionOverlap(String json, Agenda agenda) throws JSONException {

        JSONObject obj = new JSONObject(json);

        int error_code = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error_code == 0) {
            changeLimited(agenda, "session_set");
        } else if (error_code == 4) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(true)
                    .setTitle(getResources().getString(R.string.agenda_check_session_overlap))
                    .setNegativeButton("OK", null)
                    .show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * typeAgenda is used as the action, session_set to register or session_unset to unregister.
     * The session id is sent as "id" together with token, os and event.
     */
    public void changeLimited(Agenda agenda, String typeAgenda) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseChangeLimited(s, agenda);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", typeAgenda);
                params.put("id", String.valueOf(agenda.getId()));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On code 0 the direction comes from the Agenda's stored getMy() flag, not from the action
     * sent. When it is 0, assistants rise by one and the flag becomes 1, e.g. 10 assistants become
     * 11; otherwise assistants fall by one and the flag becomes 0. The flag is mirrored onto
     * matching entries in MapAgendaFragment.agendas, which loadAgenda reads, and the Agenda is
     * saved before the list is rebuilt. Code 9 shows the registration-limit toast, and other codes
     * show error_name.
     */
    public void parseChangeLimited(String json, Agenda agenda) throws JSONException {

        JSONObject obj = new JSONObject(json);

        int error_code = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error_code == 0) {
            if (agenda.getMy() == 0) {
                agenda.setAssistants(agenda.getAssistants() + 1);
                agenda.setMy(1);
                for (Agenda agdIn : MapAgendaFragment.agendas) {
                    if (agenda.getId() == agdIn.getId()) {
                        agdIn.setMy(1);
                    }
                }
            } else {
                agenda.setAssistants(agenda.getAssistants() - 1);
                agenda.setMy(0);
                for (Agenda agdIn : MapAgendaFragment.agendas) {
                    if (agenda.getId() == agdIn.getId()) {
                        agdIn.setMy(0);
                    }
                }
            }
            agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            loadAgenda();
            agendaAdapter2.notifyDataSetChanged();
        } else if (error_code == 9) {
            Toast.makeText(getActivity(), R.string.agenda_registration_limit_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list each time the fragment returns, picking up registration and favorite
     * changes made elsewhere, such as in the popups.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadAgenda();

        // With an active shared list, it is reloaded from the database on a single background
        // thread. The result is posted back to the main looper, where the field is replaced and
        // the adapter is updated and refreshed. shutdown lets the queued task finish and then
        // releases the thread.
        if (sharedList.getId() != 0) {
            // The id is read from this captured reference so the background select uses the list
            // that was current when the reload started.
            SharedList current = sharedList;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                SharedList loaded = sharedListDAOImplem.selectSharedList(eventDatabase, current.getId(), getActivity());

                new Handler(Looper.getMainLooper()).post(() -> {
                    sharedList = loaded;
                    agendaAdapter2.setSharedList(sharedList);
                    agendaAdapter2.notifyDataSetChanged();
                });
            });
            executor.shutdown();
        }
    }
}
