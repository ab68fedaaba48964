/*
 * Shows one speed-meeting session's requests in a list. newInstance packs the session and an
 * activated flag, and onCreate unpacks them. onCreateView picks the header card, builds the
 * adapter over meetingRequests and calls getRequestList, which POSTs to the server. The response
 * is parsed into allRequests, then a background task looks up each request's user in the local
 * database, attaches the Attendee and refills meetingRequests on the main thread. filterAttendees
 * can later narrow that list against MapNorralixActivity.att_filter; both lists are static, so
 * every instance of this fragment shares them.
 */
package com.norralix.eventsbox.speedMeetings.meetings2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.interests.SMRequestsAdapter;
import com.norralix.eventsbox.speedMeetings.interests.SpeedMeetingRequest;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMInterestsManageFragment extends Fragment {

    /**
     * Requests from the last successful server reply that belong to this session and pass the
     * setter/match rule; some may have no Attendee attached.
     */
    public static ArrayList<SpeedMeetingRequest> allRequests;
    /**
     * The list actually displayed. It is cleared and refilled in place, never reassigned after
     * onCreateView, so the object passed to the adapter stays the same.
     */
    public static ArrayList<SpeedMeetingRequest> meetingRequests;
    private RecyclerView recyclerView;
    private SMRequestsAdapter smRequestsAdapter;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private SPSession spSession;
    private SpinKitView spinKitView;
    /**
     * Stays false when the fragment is created without arguments.
     */
    private boolean activated = false;
    /**
     * True while the finished or not-activated card is shown; it keeps the empty-list card hidden
     * even when no requests are displayed.
     */
    private boolean header_exists = false;
    private CardView finished_session_card;
    private TextView finished_session_text;
    private CardView empty_card;
    private TextView empty_text;

    /**
     * The keys "session" and "activated" must match the ones onCreate reads back.
     */
    public static SMInterestsManageFragment newInstance(SPSession spSession, boolean activated) {
        SMInterestsManageFragment fragment = new SMInterestsManageFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", spSession);
        args.putBoolean("activated", activated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, spSession stays null and activated stays false.
        if (getArguments() != null) {
            spSession = (SPSession) getArguments().getSerializable("session");
            activated = getArguments().getBoolean("activated");
        }
    }


    /**
     * Rebuilds the displayed list from allRequests, keeping only requests whose attendee is in
     * MapNorralixActivity.att_filter. It relies on setAttendee having run first, which
     * addAttendeesToRequests does only for requests it could match locally.
     */
    public void filterAttendees() {

        // Clearing first means repeated calls rebuild the list instead of appending duplicates.
        meetingRequests.clear();

        for (SpeedMeetingRequest smR : allRequests) {
            // Only requests that went through addAttendeesToRequests with a local match carry an
            // Attendee here; the rest are compared with whatever getAttendee returns unset.
            if (MapNorralixActivity.att_filter.contains(smR.getAttendee())) {
                meetingRequests.add(smR);
            }
        }

        smRequestsAdapter.notifyDataSetChanged();

        // For example, a finished session with zero matches shows only the finished card, not the
        // empty card.
        if (meetingRequests.size() == 0 && header_exists == false) {
            empty_card.setVisibility(View.VISIBLE);
        } else {
            empty_card.setVisibility(View.GONE);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_s_m_interests_manage, container, false);

        // Reset on every view creation, because the fragment instance can outlive its view and
        // keep a stale value.
        header_exists = false;

        finished_session_card = (CardView) view.findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) view.findViewById(R.id.finished_session_text);
        empty_card = (CardView) view.findViewById(R.id.empty_session_card);
        empty_text = (TextView) view.findViewById(R.id.empty_session_text);

        empty_card.setVisibility(View.GONE);

        // Three cases: activated and finished shows the finished text, activated and running hides
        // the card, and not activated shows the not-activated text; header_exists is true in both
        // shown cases.
        if (activated == true) {
            if (spSession.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        } else {
            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_interests));
            header_exists = true;
        }


        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        spinKitView = (SpinKitView) view.findViewById(R.id.speedmeeting_spin_list);

        // Fresh lists are created for each new view, replacing the static lists any earlier
        // instance left behind.
        meetingRequests = new ArrayList<>();
        allRequests = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_speedmeetings_list);

        smRequestsAdapter = new SMRequestsAdapter(getActivity(), meetingRequests, new SMRequestsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeetingRequest speedMeetingRequest) {
                // A click does nothing when the networking preference equals 2, when the session
                // is not activated or when it is finished; otherwise it opens the attendee detail
                // screen.
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                } else {
                    if (activated == false) {

                    } else {
                        if (spSession.isFinished()) {

                        } else {

                            // A one-element list opened at index 0 makes the detail screen show
                            // just this attendee, with the session and request passed along.
                            Attendee in = speedMeetingRequest.getAttendee();
                            ArrayList<Attendee> listAttendee = new ArrayList<>();
                            listAttendee.add(in);
                            Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                            intent.putExtra("listaAttendees", listAttendee);
                            intent.putExtra("indexAttendee", 0);
                            intent.putExtra("meetingSession", spSession);
                            intent.putExtra("meetingAtt", in.getId());
                            intent.putExtra("request_meet", speedMeetingRequest);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onCheckItemClick(SpeedMeetingRequest speedMeetingRequest) {

            }
        });
        // Vertical and not reversed, so requests appear in the order they were added.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(smRequestsAdapter);

        //ALL REQUESTS
        getRequestList();

        return view;
    }


    // Refresh the list whenever the fragment is shown again
    @Override
    public void onResume() {
        super.onResume();
        // Only re-notifies the current data; no new server call is made here.
        smRequestsAdapter.notifyDataSetChanged();
    }


//--- SERVER CALLS ---

    private void getRequestList() {
        // Sent as a form POST whose body comes from getParams below.
        StringRequest getRequestListRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached, when getActivity
                        // and getResources are unusable, so it is ignored then.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // A JSONException is only logged; the attendee lookup still runs
                                // over whatever allRequests holds at that point.
                                parseJSONgetRequestListt(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            addAttendeesToRequests addAttendeesToRequests = new addAttendeesToRequests();
                            addAttendeesToRequests.execute();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // On a network error the lists stay as they were and only a toast is
                            // shown.
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> param = new HashMap<>();
                param.put("action", "mm_get_requests");
                // The event id and token come from stored preferences at the moment the request is
                // sent.
                param.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                param.put("token", PreferencesNorralix.getToken(getActivity()));

                return param;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getRequestListRequest);
    }

    private void parseJSONgetRequestListt(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // A non-zero error leaves allRequests untouched, so the old contents are looked up again.
        int error = jsonObject.getInt("error");
        // The value is discarded, but getString throws if the key is missing, which aborts parsing
        // before any request is read.
        jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Cleared only after a successful reply is confirmed, so a failed reply does not empty
            // the list.
            allRequests.clear();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject requestObject = jsonArray.getJSONObject(i);

                SpeedMeetingRequest sMR = new SpeedMeetingRequest();

                int id = requestObject.getInt("id");
                int status = requestObject.getInt("status");
                int session = requestObject.getInt("session");
                int accepted = requestObject.getInt("accepted");
                String comment = requestObject.getString("comment");
                int setter = requestObject.getInt("setter");
                int is_match = requestObject.getInt("is_match");
                String date = requestObject.getString("date");
                String time_start = requestObject.getString("time_start");
                String time_end = requestObject.getString("time_end");

                JSONObject userObject = requestObject.getJSONObject("user");

                int user_id = userObject.getInt("id");
                String user_name = userObject.getString("name");
                String user_email = userObject.getString("email");
                String user_company = userObject.getString("company");


                sMR.setId(id);
                sMR.setStatus(status);
                sMR.setSession(session);
                sMR.setAccepted(accepted);
                sMR.setComment(comment);
                sMR.setSetter(setter);
                sMR.setIs_match(is_match);
                sMR.setDate(date);
                sMR.setTime_start(time_start);
                sMR.setTime_end(time_end);


                sMR.setUser_id(user_id);
                sMR.setUser_name(user_name);
                sMR.setUser_email(user_email);
                sMR.setUser_company(user_company);

                // Kept only if the session id matches this session and the local start time reads
                // "00:00:00". Then either setter must be 0 or is_match must be 1: setter 5 with
                // is_match 0 is dropped, setter 5 with is_match 1 is kept.
                if (sMR.getSession() == spSession.getId() && sMR.getTimeStartLocal(getActivity()).equals("00:00:00")) {
                    if (sMR.getSetter() == 0 || sMR.getIs_match() == 1) {
                        allRequests.add(sMR);
                    }
                }
            }
        }
    }


    /**
     * Database lookups run in doInBackground off the main thread. Views are touched only in
     * onPostExecute, which runs on the main thread.
     */
    private class addAttendeesToRequests extends AsyncTask<String, String, String> {

        /**
         * Collected separately so meetingRequests changes only on the main thread, in one step
         * after all lookups finish.
         */
        private final ArrayList<SpeedMeetingRequest> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            for (SpeedMeetingRequest smR : allRequests) {
                // An attendee id of 0 is taken as no local match. Such requests stay in
                // allRequests without an Attendee and are never displayed.
                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, smR.getUser_id(), getActivity());
                if (att.getId() != 0) {
                    smR.setAttendee(att);
                    found.add(smR);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same detachment guard as the network callback, since the task may finish after the
            // view is gone.
            if (isAdded() && getActivity() != null) {
                meetingRequests.clear();
                meetingRequests.addAll(found);
                smRequestsAdapter.notifyDataSetChanged();

                // This counts allRequests, not found. For example, three server requests with no
                // local match leave the list empty and the empty card hidden.
                if (allRequests.size() == 0 && header_exists == false) {
                    empty_card.setVisibility(View.VISIBLE);
                } else {
                    empty_card.setVisibility(View.GONE);
                }
            }

        }
    }
}
