/*
 * Shows the attendees a user can mark as speed-meeting interests for one session, with an optional
 * horizontal row of suggested attendees. Creating the view starts a chain of three POST requests:
 * meetings go into the shared my_meetings list, then requests for this session go into the static
 * speedMeetingRequests, then the session's hosts are parsed off the main thread and merged with
 * attendee rows stored locally. While the fragment is attached, the meetings and requests steps
 * start the next step whether they succeed or fail. The hosts step ends the chain. filterAttendees
 * and searchAttendees rebuild the visible list from the full loaded list, and each rebuild also
 * refreshes the preferences counter and the empty card. Tapping an attendee opens the detail
 * screen only when networking mode is not 2, the session is activated and the session is not
 * finished.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.speedMeetings.SuggestedMeetingAttendeesAdapter;
import com.norralix.eventsbox.speedMeetings.interests.SMInterestsAdapter;
import com.norralix.eventsbox.speedMeetings.interests.SpeedMeetingRequest;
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

public class SMInterestsFragment extends Fragment {

    /**
     * Visible list that the adapter reads. It is cleared and refilled in place by the filter, the
     * search and the host parse, so the adapter keeps the same list object.
     */
    private ArrayList<Attendee> attendeeArrayList;
    private SMInterestsAdapter adapter;
    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Full set from the last host parse, in server order. Filter and search always start from this
     * list, so narrowing the view never loses rows.
     */
    private ArrayList<Attendee> allAttendeeArrayList;
    private SPSession session;
    private CardView finished_session_card, empty_card;
    private TextView finished_session_text, empty_text, max_preferences_text;
    private LinearLayout max_preferences_layout;
    /**
     * Zero makes the counter text show only the count, with no "/limit" part.
     */
    private int max_preferences = 0;
    /**
     * header_exists is true whenever the session card is shown above the list. While it is true
     * the empty card stays hidden, because the header already explains the empty state.
     */
    private boolean activated = false, header_exists = false;

    private LinearLayout suggested_layout;
    private RecyclerView suggesteds_recyclerview;
    private SuggestedMeetingAttendeesAdapter suggestedMeetingAttendeesAdapter;
    /**
     * suggesteds backs the suggestion adapter. The parsed lists are filled on a background thread
     * and only copied into the adapter lists on the main thread.
     */
    private final ArrayList<Attendee> suggesteds = new ArrayList<>();
    private final ArrayList<Attendee> parsedSuggesteds = new ArrayList<>();
    private final ArrayList<Attendee> parsedAttendees = new ArrayList<>();
    /**
     * Captured on the main thread just before each background parse, because the parsing code
     * needs a Context while it runs off the main thread.
     */
    private Activity parseActivity;
    private SpinKitView spinKitView;
    /**
     * Set to the host entry whose id equals the stored user id. It stays null until a host parse
     * finds that entry, so detail intents can carry null.
     */
    private Attendee host_me;

    /**
     * Static list handed to the adapter by reference. onCreateView replaces it, and
     * parseJSONgetRequestList clears and refills it in place, so the adapter sees the update after
     * notifyDataSetChanged.
     */
    public static ArrayList<SpeedMeetingRequest> speedMeetingRequests;

    public SMInterestsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the session and flags into the arguments bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static SMInterestsFragment newInstance(SPSession session, boolean activated, int max_preferences) {
        SMInterestsFragment fragment = new SMInterestsFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", session);
        args.putBoolean("activated", activated);
        args.putInt("max_preferences", max_preferences);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: session null, activated false,
        // max_preferences 0.
        if (getArguments() != null) {
            session = (SPSession) getArguments().getSerializable("session");
            activated = getArguments().getBoolean("activated");
            max_preferences = getArguments().getInt("max_preferences");
        }
    }

    /**
     * Keeps only the loaded attendees that are in MapNorralixActivity.att_filter, sorted by name.
     * The empty card appears only when nothing matches and no header card is shown.
     */
    public void filterAttendees(){
        attendeeArrayList.clear();
        for(Attendee a:allAttendeeArrayList){
            // Membership uses Attendee equality through contains, the same equality the host parse
            // uses to match local rows.
            if (MapNorralixActivity.att_filter.contains(a)) {
                attendeeArrayList.add(a);
            }
        }
        Collections.sort(attendeeArrayList, new SortName(getActivity()));
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        // The counter depends only on speedMeetingRequests, not on which attendees are visible, so
        // its value does not change with the filter.
        updateMaxPreferences();
        if (attendeeArrayList.size() == 0 && !header_exists){
            empty_card.setVisibility(View.VISIBLE);
        }else{
            empty_card.setVisibility(View.GONE);
        }
    }

    /**
     * An empty query restores the full list. Otherwise an attendee is kept when its lowercased
     * "name_search last_name_search" or its lowercased company contains the query as passed. For
     * example, company "Acme" is lowercased to "acme" and matches the query "cm".
     */
    public void searchAttendees(String query){
        attendeeArrayList.clear();
        if(query.equals("")){
            attendeeArrayList.addAll(allAttendeeArrayList);
        }else {
            for(Attendee a: allAttendeeArrayList){
                if((a.getName_search() + " " + a.getLast_name_search()).toLowerCase().contains(query) || a.getCompany_search().toLowerCase().contains(query)){
                    attendeeArrayList.add(a);
                }
            }
        }
        // If the sort throws ConcurrentModificationException, the exception is dropped and the
        // list is shown in its current order.
        try {
            Collections.sort(attendeeArrayList, new SortName(getActivity()));
        }catch (ConcurrentModificationException e){}
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        updateMaxPreferences();
        if (attendeeArrayList.size() == 0 && !header_exists){
            empty_card.setVisibility(View.VISIBLE);
        }else{
            empty_card.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sm_interests, container, false);
        // Reset on every view creation because the fragment instance can outlive its view, and the
        // header decision below must be made again.
        header_exists = false;
        // Each new view starts with a fresh request list. The adapter created below receives this
        // new object.
        speedMeetingRequests = new ArrayList<>();

        max_preferences_text = rootView.findViewById(R.id.max_preferences_text);
        max_preferences_layout = rootView.findViewById(R.id.max_preferences_layout);

        finished_session_card = rootView.findViewById(R.id.finished_session_card);
        finished_session_text = rootView.findViewById(R.id.finished_session_text);
        empty_card = rootView.findViewById(R.id.empty_session_card);
        empty_text = rootView.findViewById(R.id.empty_session_text);
        empty_card.setVisibility(View.GONE);
        // Three cases. Not activated shows the card with the not-activated text. Activated and
        // finished shows the finished text. Activated and running hides the card, and
        // header_exists stays false.
        if (activated){
            if (session.isFinished()) { //Session finished, also a header of the recyclerview
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            }else{
                finished_session_card.setVisibility(View.GONE);
            }
        }else{
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_interests));
            header_exists = true;
        }

        spinKitView = rootView.findViewById(R.id.speedmeeting_user_spin);

        // The database and DAO are used later from the background host and suggestion parses.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        suggested_layout = rootView.findViewById(R.id.suggested_meet_attendees_layout);
        suggesteds_recyclerview = rootView.findViewById(R.id.recycler_meetings_suggested);
        recyclerView = rootView.findViewById(R.id.recycler_speedmeetings_users);

        attendeeArrayList = new ArrayList<>();
        allAttendeeArrayList = new ArrayList<>();
        // The adapter gets both the visible list and the request list by reference, so later
        // in-place changes appear after notifyDataSetChanged.
        adapter = new SMInterestsAdapter(getActivity(), attendeeArrayList, speedMeetingRequests, new SMInterestsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee a, CircleImageView profileImageView) {
                // Each guard returns without opening anything: networking mode 2, a session that
                // is not activated, a finished session, or an id 0 row.
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }
                if (!activated){
                    return;
                }
                if (session.isFinished()){
                    return;
                }
                if (a.getId() == 0){ //No user available
                    return;
                }

                // The detail screen receives a one-element list with index 0, plus the session,
                // the tapped attendee and host_me, which is still null if hosts have not loaded.
                ArrayList<Attendee> listA = new ArrayList<>();
                listA.add(a);
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", listA);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("isMeeting", 1);
                intent.putExtra("interests", 1);
                intent.putExtra("meetingSession", session);
                intent.putExtra("meetingAtt", a.getId());
                intent.putExtra("sm_user", a);
                intent.putExtra("sm_user_me", host_me);
                startActivity(intent);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);

        // Same guards as the main list except the id check; suggestions never hold id 0 because
        // the parse drops such rows.
        suggestedMeetingAttendeesAdapter = new SuggestedMeetingAttendeesAdapter(getActivity(), suggesteds, 2, new SuggestedMeetingAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee a) {
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }
                if (!activated){
                    return;
                }
                if (session.isFinished()){
                    return;
                }
                ArrayList<Attendee> listA = new ArrayList<>();
                listA.add(a);
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", listA);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("isMeeting", 1);
                intent.putExtra("interests", 1);
                intent.putExtra("meetingSession", session);
                intent.putExtra("meetingAtt", a.getId());
                intent.putExtra("sm_user", a);
                intent.putExtra("sm_user_me", host_me);
                startActivity(intent);
            }

            // Meeting requests from the suggestion row are ignored here.
            @Override
            public void requestMeeting(Attendee attendee) {

            }

            @Override
            public void sendMessage(Attendee a) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", a.getId());
                bundle.putString("name", a.getName(getActivity()));
                bundle.putString("urlImage", a.getImg(getActivity()));
                bundle.putSerializable("attendee", a);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggesteds_recyclerview.setLayoutManager(horizontalLayoutManagaer);
        suggesteds_recyclerview.setAdapter(suggestedMeetingAttendeesAdapter);

        // Suggestions load alongside the main chain, not inside it. Both parses assign
        // parseActivity from the current activity.
        if (session.getShow_suggestions() == 1){
            getSuggestedUsers();
        }
        // Starts the chain: meetings, then requests, then hosts.
        getSpeedMeetingList();

        return rootView;
    }

    /**
     * Counts requests where setter is 1 or is_match is 1. For example, requests (setter 1, match
     * 0), (0, 1) and (0, 0) give 2. With max_preferences 5 the text reads "<label>: 2/5", and with
     * 0 it reads "<label>: 2". The layout is made visible on every call.
     */
    private void updateMaxPreferences(){
        int counter = 0;
        for (SpeedMeetingRequest sr:speedMeetingRequests) {
            if (sr.getSetter() == 1 || sr.getIs_match() == 1){
                counter++;
            }
        }

        max_preferences_layout.setVisibility(View.VISIBLE);
        if (max_preferences == 0){
            max_preferences_text.setText(getString(R.string.max_preferences)+": "+counter);
        }else{
            max_preferences_text.setText(getString(R.string.max_preferences)+": "+counter+"/"+max_preferences);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on return in case the shared request data changed while another screen
        // was shown.
        adapter.notifyDataSetChanged();
        // The counter is refreshed here only after the first host list has been shown.
        if (meetings_loaded){
            updateMaxPreferences();
        }
    }

    /**
     * POSTs action, event and token. The list is cleared before parsing, and the request step runs
     * next even if parsing throws.
     */
    private void getSpeedMeetingList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment is detached when the response arrives, the chain stops
                        // here and no later request is sent.
                        if(!isAdded() || getActivity()==null)
                            return;
                        try {
                            // Clearing first keeps repeated loads from duplicating meetings. A
                            // non-zero error code leaves the list empty.
                            MapNorralixActivity.my_meetings.clear();
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getRequestList();
                    }


                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded() || getActivity()==null)
                    return;
                // A failed meetings call still moves on so requests and hosts can load.
                getRequestList();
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

    /**
     * Only error 0 adds meetings, one SpeedMeeting per result object. getString throws
     * JSONException when error_name is absent, so such a response adds no meetings.
     */
    private void parseJSONgetSpeedMeetingList(String encodedJson) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(encodedJson);

        int error = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");

        if (error == 0) { //Sin error
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SpeedMeeting m = new SpeedMeeting(jsonObject);

                MapNorralixActivity.my_meetings.add(m);
            }
        }
    }

    /**
     * Same parameters with a different action. Success or failure both move on to the host
     * request.
     */
    private void getRequestList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!isAdded() || getActivity()==null)
                            return;
                        try {
                            parseJSONgetRequestList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getSpeedMeetingUsers();
                    }


                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded() || getActivity()==null)
                    return;
                getSpeedMeetingUsers();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * The old requests are cleared only on error 0, so any other error code keeps the previous
     * list.
     */
    private void parseJSONgetRequestList(String encodedJson) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(encodedJson);

        int error = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");

        if (error == 0) { //Sin error
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");

            // Items already added stay if a later item is missing a field. The getInt or getString
            // that fails throws and ends the loop.
            speedMeetingRequests.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SpeedMeetingRequest request = new SpeedMeetingRequest();
                int id = jsonObject.getInt("id");
                int status = jsonObject.getInt("status");
                // This local shadows the session field, which is why the filter below must use
                // this.session.
                int session = jsonObject.getInt("session");
                int accepted = jsonObject.getInt("accepted");
                String comment = jsonObject.getString("comment");
                int setter = jsonObject.getInt("setter");
                int is_match = jsonObject.getInt("is_match");
                String date = jsonObject.getString("date");
                String time_start = jsonObject.getString("time_start");
                String time_end = jsonObject.getString("time_end");
                JSONObject user = jsonObject.getJSONObject("user");
                int user_id = user.getInt("id");
                String user_name = user.getString("name");
                String user_email = user.getString("email");
                String user_company = user.getString("company");

                request.setId(id);
                request.setStatus(status);
                request.setSession(session);
                request.setAccepted(accepted);
                request.setComment(comment);
                request.setSetter(setter);
                request.setIs_match(is_match);
                request.setDate(date);
                request.setTime_start(time_start);
                request.setTime_end(time_end);
                request.setUser_id(user_id);
                request.setUser_name(user_name);
                request.setUser_email(user_email);
                request.setUser_company(user_company);
                // Keeps only requests for this session. A request with session 12 is kept only
                // when the shown session's id is 12.
                if (request.getSession() == this.session.getId()){
                    speedMeetingRequests.add(request);
                }
            }
        }
    }

    /**
     * The action depends on the multi-role preference, and the session id is sent. On error only
     * the spinner is hidden, and the lists and meetings_loaded keep their previous values.
     */
    private void getSpeedMeetingUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!isAdded() || getActivity()==null)
                            return;
                        // Captured here because doInBackground cannot safely call getActivity from
                        // its thread.
                        parseActivity = getActivity();
                        new parseSpeedMeetingUsers().execute(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded() || getActivity()==null)
                    return;

                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (PreferencesNorralix.getMultiRol(getActivity()) == true){
                    params.put("action", "mm_get_hosts_multi");
                }else{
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

    /**
     * Runs on the background thread and fills parsedAttendees, which doInBackground has just
     * cleared. It also writes each listed attendee back to the local database.
     */
    private void parseJSONgetSpeedMeetingUsers(String encodedJson) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(encodedJson);
        // Local attendees are loaded once per parse and matched against server rows through
        // Attendee equality.
        ArrayList<Attendee> localAttendees = attendeeDAOImplem.select(eventDatabase, parseActivity);

        int error = jsonRootObject.getInt("error");

        if (error == 0) { //Sin error
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                String last_name = jsonObject.getString("last_name");
                String company = jsonObject.getString("company");
                int m_complete = jsonObject.getInt("m_complete");
                int m_me = jsonObject.getInt("m_me");
                int available = jsonObject.getInt("available");
                int num_meetings_max = jsonObject.getInt("num_meetings_max");
                int num_meetings_used = jsonObject.getInt("num_meetings_used");

                Attendee a = new Attendee();
                a.setId(id);
                a.setName(name);
                a.setLastname(last_name);
                a.setCompany(company);
                a.setMe(m_me);
                a.setComplete(m_complete);
                a.setAvailable(available);
                a.setNum_meetings_max(num_meetings_max);
                a.setNum_meetings_used(num_meetings_used);
                // Rows with id 0 are skipped. The row matching the stored user id becomes host_me
                // and is not listed.
                if (a.getId() != 0) {
                    // The stored user id is read as a string and converted to an Integer for the
                    // comparison.
                    if (a.getId() != Integer.valueOf(PreferencesNorralix.getId(parseActivity))) {
                        // A known attendee keeps its local row and takes only the server's meeting
                        // fields. An unknown one is built from the server fields alone.
                        if (localAttendees.contains(a)) {
                            Attendee a2 = localAttendees.get(localAttendees.indexOf(a));
                            a2.setMe(m_me);
                            a2.setComplete(m_complete);
                            a2.setAvailable(available);
                            a2.setNum_meetings_max(num_meetings_max);
                            a2.setNum_meetings_used(num_meetings_used);
                            // name_search is "name last" passed through
                            // SortName.removeDiacriticalMarks and lowercased. searchAttendees
                            // matches against it.
                            a2.setName_search(SortName.removeDiacriticalMarks(a2.getName(parseActivity) + " " + a2.getLastName(parseActivity)).toLowerCase());

                            parsedAttendees.add(a2);
                            attendeeDAOImplem.dynamicInsert(a2, eventDatabase, parseActivity);

                        }else{
                            a.setName_search(SortName.removeDiacriticalMarks(a.getName(parseActivity) + " " + a.getLastName(parseActivity)).toLowerCase());

                            parsedAttendees.add(a);
                            attendeeDAOImplem.dynamicInsert(a, eventDatabase, parseActivity);
                        }
                    }else{
                        host_me = a;
                    }
                }
            }
        }else if (error == 3){ //Denied
            // This runs off the main thread, so the text change is posted to the view.
            // parsedAttendees stays empty, so onPostExecute shows the empty card unless a header
            // exists.
            empty_text.post(() -> empty_text.setText(parseActivity.getString(R.string.request_meeting_denied)));
        }

    }

    /**
     * Sends the session id as well. A failed call changes nothing, so the suggestion row keeps its
     * current state.
     */
    private void getSuggestedUsers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!isAdded() || getActivity()==null)
                            return;
                        parseActivity = getActivity();
                        new parseSuggestedUsers().execute(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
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
     * results holds plain attendee ids. Each is looked up in the local database, and only lookups
     * returning a non-zero id are kept.
     */
    private void parseJSONgetSuggestedUsers(String encodedJson) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(encodedJson);

        int error = jsonRootObject.getInt("error");

        if (error == 0) { //Sin error
            JSONArray jsonArray = jsonRootObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                int id = jsonArray.getInt(i);
                Attendee a = attendeeDAOImplem.selectAttendee(eventDatabase, id, parseActivity);

                if (a.getId() != 0) {
                    parsedSuggesteds.add(a);
                }

            }
        }

    }

    /**
     * doInBackground clears and refills parsedSuggesteds off the main thread, and onPostExecute
     * copies them into suggesteds and shows the row only when at least one suggestion was found.
     * The row is never hidden again once shown.
     */
    public class parseSuggestedUsers extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment is detached, the parsed suggestions are not shown.
            if(!isAdded() || getActivity()==null)
                return;
            suggesteds.clear();
            suggesteds.addAll(parsedSuggesteds);
            if (suggesteds.size() > 0){
                suggested_layout.setVisibility(View.VISIBLE);
            }
            suggestedMeetingAttendeesAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            parsedSuggesteds.clear();
            try {
                parseJSONgetSuggestedUsers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

    }

    /**
     * Becomes true only when a host parse has been shown, and is never reset to false.
     */
    private boolean meetings_loaded = false;
    /**
     * doInBackground parses on a worker thread into parsedAttendees; onPostExecute publishes the
     * result on the main thread.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The parsed rows replace both lists, then sorting and the empty or header check run
            // here on the main thread.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(parsedAttendees);
            allAttendeeArrayList.clear();
            allAttendeeArrayList.addAll(parsedAttendees);
            // Only the visible list is sorted. allAttendeeArrayList keeps server order because
            // filter and search sort their own results.
            Collections.sort(attendeeArrayList, new SortName(getActivity()));

            if (adapter != null){
                adapter.notifyDataSetChanged();
            }

            updateMaxPreferences();
            if (attendeeArrayList.size() == 0 && !header_exists){
                empty_card.setVisibility(View.VISIBLE);
            }else{
                empty_card.setVisibility(View.GONE);
            }
            // Ends the load: the spinner hides, and from now on onResume refreshes the counter.
            spinKitView.setVisibility(View.GONE);
            meetings_loaded = true;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The parsed list is cleared before parsing and replaces both lists in onPostExecute,
            // so that a repeated load does not add duplicate rows.
            parsedAttendees.clear();
            try {
                parseJSONgetSpeedMeetingUsers(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }

    }
}
