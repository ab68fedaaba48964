/*
 * Shows the hosts a user can book in one speed-meeting session, plus an optional horizontal strip
 * of suggested attendees, and opens detail, request and message screens from them. onCreateView
 * binds the views and then chains two POST requests: the user's meetings are loaded into
 * MapNorralixActivity.my_meetings first, and only after that response or its error are the
 * session's hosts fetched and parsed on a background task. Parsed hosts are merged with attendees
 * stored in the local database, and the merged rows replace both the full list and the displayed
 * list, which filterAttendees and searchAttendees later narrow in place. Suggestions come from a
 * third, independent request when the session enables them. A spinner stays visible until the host
 * list loads or fails, and suggested items can't be opened while it shows.
 */
package com.norralix.eventsbox.speedMeetings.meetings2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SMAttendeeAdapterRecycler;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.speedMeetings.SuggestedMeetingAttendeesAdapter;
import com.norralix.eventsbox.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMUsersListFragment extends Fragment {

    /**
     * Container of the suggestions strip; this code only ever makes it visible, once a suggestions
     * response yields at least one attendee.
     */
    private LinearLayout suggested_layout;

    private TextView empty_text;

    private RecyclerView suggesteds_recyclerview;

    /**
     * Session and activation flag come from the arguments set by newInstance; activated gates item
     * taps and decides which header banner shows.
     */
    private SPSession session;
    private boolean activated;

    /**
     * The adapter is built with this exact list, so it must be changed in place with clear and
     * addAll; assigning a new list after onCreateView would leave the adapter showing the old one.
     */
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Every host from the latest response, before any filter or search; filterAttendees and
     * searchAttendees rebuild attendeeArrayList from it each time.
     */
    private ArrayList<Attendee> allAttendeeArrayList = new ArrayList<>();
    private SMAttendeeAdapterRecycler adapter;
    private RecyclerView recyclerView;
    private CardView empty_card, finished_session_card, timezone_card;
    private TextView finished_session_text, timezone_text;
    /**
     * True when the finished or not-activated banner is showing; in that case the empty card stays
     * hidden even when no rows are listed.
     */
    private boolean header_exists;

    private SuggestedMeetingAttendeesAdapter suggestedMeetingAttendeesAdapter;

    /**
     * Size of the hosts response's my_meetings array, passed to the detail screen on every tap;
     * keeps its earlier value, 0 after view creation, when that key is absent.
     */
    private int total_meets = 0;

    private EventDatabase eventDatabase;

    private SpinKitView spinKitView;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Values go into the arguments Bundle so the framework can rebuild the fragment with the same
     * session and flag; onCreate reads them back under the same keys.
     */
    public static SMUsersListFragment newInstance(SPSession session, boolean activated) {
        SMUsersListFragment fragment = new SMUsersListFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putBoolean("activated", activated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments made through newInstance always carry arguments; session is read by
        // onCreateView, the request parameters and both click listeners.
        if (getArguments() != null) {
            session = (SPSession) getArguments().getSerializable("session");
            activated = getArguments().getBoolean("activated");
        }
    }

    /**
     * Backing list of the suggestions adapter; final so the adapter and the suggestions parser
     * always share one instance.
     */
    private final ArrayList<Attendee> suggesteds = new ArrayList<>();
    /**
     * Filled on the background thread by the hosts parser, then copied into the two visible lists
     * in onPostExecute on the UI thread.
     */
    private final ArrayList<Attendee> parsedAttendees = new ArrayList<>();
    /**
     * Activity captured on the UI thread just before the hosts task starts, so the background
     * parser has a context for database, preference and string lookups.
     */
    private Activity parseActivity;

    /**
     * Keeps, in name order, only the hosts that MapNorralixActivity.att_filter contains as judged
     * by Attendee.equals; an empty filter list therefore leaves no rows.
     */
    public void filterAttendees() {
        attendeeArrayList.clear();
        for (Attendee attendee : allAttendeeArrayList) {
            if (MapNorralixActivity.att_filter.contains(attendee)) {
                attendeeArrayList.add(attendee);
            }
        }

        Collections.sort(attendeeArrayList, new SortName(getActivity()));

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The empty card appears only when nothing is listed and no header banner is already
        // explaining the session's state; the same rule is applied after search and after loading.
        if (attendeeArrayList.size() == 0 && !header_exists) {
            empty_card.setVisibility(View.VISIBLE);
        } else {
            empty_card.setVisibility(View.GONE);
        }
    }


    /**
     * Narrows the rows to hosts whose search name or company contains str. Both fields are
     * lowercased but str is used as given, so only lowercase queries can match; for example "lab"
     * matches company "North Labs" through "north labs".
     */
    public void searchAttendees(String str) {
        attendeeArrayList.clear();
        // An empty query restores every host from the last response, unfiltered.
        if (str.equals("")) {
            attendeeArrayList.addAll(allAttendeeArrayList);
        } else {
            for (Attendee attendee : allAttendeeArrayList) {
                String buscar = (attendee.getName_search() + " " + attendee.getLast_name_search()).toLowerCase();
                String buscar2 = attendee.getCompany_search().toLowerCase();
                if (buscar.contains(str) || buscar2.contains(str)) {
                    attendeeArrayList.add(attendee);
                }
            }
        }
        // If sorting throws ConcurrentModificationException, the rows keep their match order and
        // the adapter is still notified below.
        try {
            Collections.sort(attendeeArrayList, new SortName(getActivity()));
        } catch (ConcurrentModificationException ignored) {}

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (attendeeArrayList.size() == 0 && !header_exists) {
            empty_card.setVisibility(View.VISIBLE);
        } else {
            empty_card.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_main = inflater.inflate(R.layout.fragment_s_m_users_list, container, false);

        // Reset on each view creation, since the fragment object can outlive its view; the banner
        // logic further down sets header_exists again when needed.
        header_exists = false;
        total_meets = 0;

        finished_session_card = view_main.findViewById(R.id.finished_session_card);
        finished_session_text = view_main.findViewById(R.id.finished_session_text);
        timezone_card = view_main.findViewById(R.id.sm_banner_timezone_card);
        timezone_text = view_main.findViewById(R.id.sm_banner_timezone_text);
        empty_card = view_main.findViewById(R.id.empty_session_card);
        empty_text = view_main.findViewById(R.id.empty_session_text);
        spinKitView = view_main.findViewById(R.id.speedmeeting_user_spin);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        suggested_layout = view_main.findViewById(R.id.suggested_meet_attendees_layout);
        suggesteds_recyclerview = view_main.findViewById(R.id.recycler_meetings_suggested);

        recyclerView = view_main.findViewById(R.id.recycler_speedmeetings_users);

        // Fresh lists are created before the adapter so it receives the instance that every later
        // update mutates.
        attendeeArrayList = new ArrayList<>();
        allAttendeeArrayList = new ArrayList<>();

        adapter = new SMAttendeeAdapterRecycler(getActivity(), session, attendeeArrayList, new SMAttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item, CircleImageView imageView) {
                // A tap does nothing when the networking preference equals 2, when the session
                // isn't activated, or when it has finished.
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }
                if (!activated) {
                    return;
                }
                if (session.isFinished()) {
                    return;
                }

                // The detail screen takes a list and an index, so the tapped host is wrapped as a
                // one-element list at index 0, with the session, the host id and the meeting count
                // passed along.
                ArrayList<Attendee> listaAttendeesDetail = new ArrayList<>();
                listaAttendeesDetail.add(item);

                Intent detalle = new Intent(getActivity(), DetailAttendeeActivity.class);
                detalle.putExtra("listaAttendees", listaAttendeesDetail);
                detalle.putExtra("indexAttendee", 0);
                detalle.putExtra("isMeeting", 1);
                detalle.putExtra("meetingSession", session);
                detalle.putExtra("meetingAtt", item.getId());
                detalle.putExtra("sm_user", item);
                detalle.putExtra("total_meets", total_meets);
                startActivity(detalle);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // The suggestions adapter shares the final suggesteds list and reports taps, meeting
        // requests and message requests through this listener.
        suggestedMeetingAttendeesAdapter = new SuggestedMeetingAttendeesAdapter(getActivity(), suggesteds, 1, new SuggestedMeetingAttendeesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Attendee item) {
                // Uses the same three conditions as the main list before a suggested attendee can
                // be opened, and also waits until the meeting count has been read.
                if (spinKitView.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }
                if (!activated) {
                    return;
                }
                if (session.isFinished()) {
                    return;
                }

                ArrayList<Attendee> listaAttendeesDetail = new ArrayList<>();
                listaAttendeesDetail.add(item);

                Intent detalle = new Intent(getActivity(), DetailAttendeeActivity.class);
                detalle.putExtra("listaAttendees", listaAttendeesDetail);
                detalle.putExtra("indexAttendee", 0);
                detalle.putExtra("isMeeting", 1);
                detalle.putExtra("meetingSession", session);
                detalle.putExtra("meetingAtt", item.getId());
                detalle.putExtra("sm_user", item);
                detalle.putExtra("total_meets", total_meets);
                // Same extras as the main list, plus a suggested flag set to true.
                detalle.putExtra("suggested", true);
                startActivity(detalle);
            }

            @Override
            public void requestMeeting(Attendee attendee) {
                // Opens the request screen with the session, the attendee's id and full name,
                // under request code 2; unlike item taps, this path checks neither activation nor
                // session state.
                Intent intent = new Intent(getActivity(), SendSPRequestActivity.class);
                intent.putExtra("session", session);
                intent.putExtra("user", attendee.getId());
                intent.putExtra("name", attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity()));
                startActivityForResult(intent, 2);
            }

            @Override
            public void sendMessage(Attendee attendee) {
                // The message screen receives the attendee's id, first name, image and the whole
                // object in one extras bundle.
                Intent intent_message = new Intent(getActivity(), MessageActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("idUser", attendee.getId());
                extras.putString("name", attendee.getName(getActivity()));
                extras.putString("urlImage", attendee.getImg(getActivity()));
                extras.putSerializable("attendee", attendee);
                extras.putString("detail", "detailActivity");
                intent_message.putExtras(extras);
                startActivity(intent_message);
            }
        });

        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggesteds_recyclerview.setLayoutManager(layoutManager2);

        suggesteds_recyclerview.setAdapter(suggestedMeetingAttendeesAdapter);

        // The spinner shows until the hosts request finishes or fails; while it shows, suggested
        // items can't be opened.
        spinKitView.setVisibility(View.VISIBLE);

        empty_card.setVisibility(View.GONE);

        // The banner says why booking is unavailable: a non-activated session always gets the
        // not-activated text, and an activated but finished session gets the finished text. Either
        // case sets header_exists.
        if (activated) {
            if (session.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_requests));
            header_exists = true;
        }

        // The timezone banner stays hidden in both cases
        String event_utc = PreferencesNorralix.getEventUTC(getActivity());
        String local_utc = PreferencesApp.getLocalUTC();
        if (event_utc.equals(local_utc)) {
            timezone_card.setVisibility(View.GONE);
        } else {
            timezone_card.setVisibility(View.GONE);
        }

        // Meetings are requested first; their callbacks start the hosts request, so those two
        // requests never overlap.
        getSpeedMeetingList();

        // Suggestions load independently and may arrive before or after the host list.
        if (session.getShow_suggestions() == 1) {
            getSuggestedUsers();
        }

        return view_main;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the current rows each time the fragment returns to the foreground, without
        // issuing a new request.
        adapter.notifyDataSetChanged();
    }

    private void getSpeedMeetingUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Callbacks can arrive after the fragment is detached, so both checks
                        // guard every UI touch in these listeners.
                        if (isAdded()) {
                            if (getActivity() != null) {
                                parseActivity = getActivity();
                                new parseSpeedMeetingUsers().execute(response);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                // On a failed request only the spinner is hidden; the lists keep
                                // what they held and the empty card isn't updated.
                                spinKitView.setVisibility(View.GONE);
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Multi-role users get a different action name; the remaining parameters are the
                // same for both.
                if (PreferencesNorralix.getMultiRol(getActivity())) {
                    params.put("action", "mm_get_hosts_multi");
                } else {
                    params.put("action", "mm_get_hosts");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("session", String.valueOf(session.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingUsers(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        // Local attendees are read once per response, and each server row is matched against this
        // list.
        ArrayList<Attendee> localAttendees = attendeeDAOImplem.select(eventDatabase, parseActivity);

        int error = jsonObject.getInt("error");
        if (error == 0) {

            if (jsonObject.has("my_meetings")) {
                total_meets = jsonObject.getJSONArray("my_meetings").length();
            }

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                int id = jsonObject1.getInt("id");
                String name = jsonObject1.getString("name");
                String last_name = jsonObject1.getString("last_name");
                String company = jsonObject1.getString("company");
                int m_complete = jsonObject1.getInt("m_complete");
                int m_me = jsonObject1.getInt("m_me");
                int available = jsonObject1.getInt("available");
                int num_meetings_max = jsonObject1.getInt("num_meetings_max");
                int num_meetings_used = jsonObject1.getInt("num_meetings_used");

                Attendee attendee = new Attendee();
                attendee.setId(id);
                attendee.setName(name);
                attendee.setLastname(last_name);
                attendee.setCompany(company);
                attendee.setMe(m_me);
                attendee.setComplete(m_complete);
                attendee.setAvailable(available);
                attendee.setNum_meetings_max(num_meetings_max);
                attendee.setNum_meetings_used(num_meetings_used);
                // Rows with id 0 and the signed-in user's own id, stored as a string and parsed as
                // an int, are skipped.
                if (attendee.getId() != 0 && attendee.getId() != Integer.parseInt(PreferencesNorralix.getId(parseActivity))) {
                    // Only rows matching a local record are added: the local object receives the
                    // server's counters and a search name. A non-matching row gets a search name
                    // but is not added, so it never appears in the lists.
                    if (localAttendees.contains(attendee)) {
                        Attendee attendee1 = localAttendees.get(localAttendees.indexOf(attendee));
                        attendee1.setMe(m_me);
                        attendee1.setComplete(m_complete);
                        attendee1.setAvailable(available);
                        attendee1.setNum_meetings_max(num_meetings_max);
                        attendee1.setNum_meetings_used(num_meetings_used);
                        // The search name joins first and last name with a space, passes the
                        // result through SortName.removeDiacriticalMarks and lowercases it.
                        attendee1.setName_search(SortName.removeDiacriticalMarks(attendee1.getName(parseActivity) + " " + attendee1.getLastName(parseActivity)).toLowerCase());
                        parsedAttendees.add(attendee1);
                    } else {
                        attendee.setName_search(SortName.removeDiacriticalMarks(attendee.getName(parseActivity) + " " + attendee.getLastName(parseActivity)).toLowerCase());
                    }
                }
            }
        } else if (error == 3) {
            // Parsing runs off the UI thread, so the view update is posted to it
            final String deniedText = parseActivity.getString(R.string.request_meeting_denied);
            empty_text.post(new Runnable() {
                @Override
                public void run() {
                    empty_text.setText(deniedText);
                }
            });
        }
    }

    /**
     * Runs the hosts parser off the UI thread and applies its result on the UI thread; a JSON
     * error is printed, and the rows parsed before it are still applied.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Rows are parsed into a separate list, which replaces both lists on the UI thread, so
            // each response replaces the rows instead of appending to them.
            parsedAttendees.clear();
            try {
                parseJSONgetSpeedMeetingUsers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded()) {
                if (getActivity() != null) {
                    // Both lists receive the same parsed rows, so a search or filter started
                    // afterwards works from this response rather than an earlier one.
                    attendeeArrayList.clear();
                    attendeeArrayList.addAll(parsedAttendees);
                    allAttendeeArrayList.clear();
                    allAttendeeArrayList.addAll(parsedAttendees);
                    // Sorting and the empty card are handled on the UI thread once the parsed
                    // rows are copied into the lists.
                    Collections.sort(attendeeArrayList, new SortName(getActivity()));
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (attendeeArrayList.size() == 0 && !header_exists) {
                        empty_card.setVisibility(View.VISIBLE);
                    } else {
                        empty_card.setVisibility(View.GONE);
                    }

                    // The spinner is hidden only here or on request error, which is what unlocks
                    // taps on suggested items.
                    spinKitView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the user's meetings into the shared MapNorralixActivity.my_meetings list and then,
     * whether that succeeds or fails, starts the hosts request.
     */
    private void getSpeedMeetingList() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                try {
                                    // The shared list is cleared before parsing so a repeat
                                    // response replaces the meetings instead of appending; a JSON
                                    // error can leave it partly filled.
                                    MapNorralixActivity.my_meetings.clear();
                                    parseJSONgetSpeedMeetingList(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                getSpeedMeetingUsers();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                // A failed meetings request still loads the hosts, and my_meetings
                                // keeps whatever it held before.
                                getSpeedMeetingUsers();
                            }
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

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingList(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        // The error_name value is read but not kept, so the key must be present: if it is missing
        // a JSONException is thrown before any meeting is added, and the caller still fetches
        // hosts.
        jsonObject.getString("error_name");
        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                // Each result object is handed whole to SpeedMeeting, which reads its own fields.
                SpeedMeeting speedMeeting = new SpeedMeeting(jsonObject1);

                MapNorralixActivity.my_meetings.add(speedMeeting);
            }
        }
    }

    private void getSuggestedUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                new parseSuggestedUsers().execute(response);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failure leaves the suggestions strip as it was, hidden or still showing
                    // earlier content.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "mm_get_suggestions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("session", String.valueOf(session.getId()));
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * doInBackground only passes the response through; parsing and the local database lookups
     * happen in onPostExecute on the UI thread.
     */
    public class parseSuggestedUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded()) {
                if (getActivity() != null) {
                    // Cleared before parsing so each response replaces the suggestions instead of
                    // adding to them.
                    suggesteds.clear();
                    try {
                        parseJSONgetSuggestedUsers(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The strip is shown only when something was found; an empty result doesn't
                    // hide a strip shown earlier.
                    if (suggesteds.size() > 0) {
                        suggested_layout.setVisibility(View.VISIBLE);
                    }
                    suggestedMeetingAttendeesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The results array holds bare attendee ids, each resolved through the local database in
     * response order.
     */
    private void parseJSONgetSuggestedUsers(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int error = jsonObject.getInt("error");
        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                int attendee_id = jsonArray.getInt(i);
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, attendee_id, getActivity());
                // Looked-up attendees with id 0 are skipped; the rest are added in the order the
                // server listed them.
                if (attendee.getId() != 0) {
                    suggesteds.add(attendee);
                }
            }
        }
    }
}
