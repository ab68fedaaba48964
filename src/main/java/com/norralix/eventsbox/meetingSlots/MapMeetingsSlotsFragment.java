/*
 * Shows the user's slot meetings and sends their answers. onCreateView builds the adapter with an
 * empty list and calls getMeetings. That call posts meeting_slots_get_my; on success,
 * parseJSONgetMeetings replaces the meetingsSlot rows, and loadMeetings then reads them back.
 * loadMeetings groups them with MapMeetingsFragment.grouped and hands them to the adapter. On a
 * network error, the rows stored earlier are shown instead. Accept, complete and decline go
 * through answerMeeting, whose success calls getMeetings again, so every answer ends in a fresh
 * fetch followed by a reload from the table.
 */
package com.norralix.eventsbox.meetingSlots;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetingsSlotsDAOImplem;
import com.norralix.eventsbox.meetings.MapMeetingsFragment;
import com.norralix.eventsbox.model.MeetingSlot;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The slot meetings module: the user's meetings in other attendees' free slots (requested from a
 * profile with SendMeetingSlotsActivity), shown by MeetingsSlotsAdapter. A meeting opens the
 * other attendee's profile or the chat with them. The list comes from meeting_slots_get_my through
 * the meetingsSlot table; accept, complete and decline answer with meeting_slots_set.
 */
public class MapMeetingsSlotsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsSlotsDAOImplem meetingsDAOImplem;
    /**
     * Starts empty. Its rows are replaced only through updateData in loadMeetings.
     */
    private MeetingsSlotsAdapter adapter;
    private EmptyPage emptyPage;

    public MapMeetingsSlotsFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_meetings_slots, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        meetingsDAOImplem = new DAOFactory().createMeetingsSlotsDAOImplem();

        // The adapter receives the attendee DAO and the database alongside the click callbacks
        // defined here.
        adapter = new MeetingsSlotsAdapter(new ArrayList<MeetingSlot>(), getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsSlotsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeetingSlot item) {
                // Reuses the static helper in MapMeetingsFragment, which does nothing when the
                // other attendee is not stored locally.
                MapMeetingsFragment.openProfile(MapMeetingsSlotsFragment.this, item.getUser());
            }

            // A meeting whose status is 1 sends status 3 (complete); any other status sends 1
            // (accept). For example, a pending meeting (status 0) sends 1.
            @Override
            public void acceptClick(MeetingSlot item) {
                // An accepted meeting's accept button reads "complete": done, status 3.
                answerMeeting(item, item.getStatus() == 1 ? 3 : 1);
            }

            @Override
            public void declineClick(MeetingSlot item) {
                // Status 2 is sent whatever the current status is, so the same button declines a
                // request or cancels an accepted meeting.
                answerMeeting(item, 2);
            }

            @Override
            public void messagesClick(MeetingSlot item) {
                MapMeetingsFragment.openChat(MapMeetingsSlotsFragment.this, item.getUser());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_meetings_slots);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyPage = view.findViewById(R.id.no_meetings_slots);
        // Fetched once each time the view is created, not on every resume.
        getMeetings();

        return view;
    }

    /** meeting_slots_get_my: the user's slot meetings replace the stored ones, which the list then shows. */
    private void getMeetings() {
        // A form POST whose fields come from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity. In that
                        // case the reply is ignored.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetMeetings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing throws, so the list still shows whatever rows
                            // the table holds.
                            loadMeetings();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Offline, the list falls back to the rows stored by the last
                            // successful fetch.
                            loadMeetings();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_slots_get_my");
                // The event id and token from preferences are the only identifiers sent. The
                // server works out the user from the token.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // An error value of 0 marks success. Any other value leaves the table untouched, so the
        // previous rows are shown.
        if (object.getInt("error") == 0) {
            JSONArray results = object.getJSONArray("results");
            // Deleting before inserting means meetings gone from the server disappear, and an
            // empty results array empties the table.
            meetingsDAOImplem.delete(eventDatabase, getActivity());
            for (int i = 0; i < results.length(); i++) {
                meetingsDAOImplem.insert(new MeetingSlot(results.getJSONObject(i)), eventDatabase, getActivity());
            }
        }
    }

    /** The stored slot meetings, grouped as MapMeetingsFragment groups its own. */
    private void loadMeetings() {
        // MeetingSlot::new supplies the blank objects used for header and day rows. day formats
        // the date text of each day row.
        ArrayList<MeetingSlot> rows = MapMeetingsFragment.grouped(meetingsDAOImplem.select(eventDatabase, getActivity()),
                getActivity(), MeetingSlot::new, MapMeetingsSlotsFragment::day);
        adapter.updateData(rows);
        emptyPage.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** "yyyy-MM-dd" as the meetings list's date rows read it: "Weekday, Month dd". */
    private static String day(String date) {
        try {
            // Weekday and month names follow the device's default locale, because neither format
            // is given a Locale.
            return new SimpleDateFormat("EEEE, MMMM dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            // Text not in "yyyy-MM-dd" form is shown unchanged instead of failing.
            return date;
        }
    }

    /** meeting_slots_set: status 1 accepts, 2 declines or cancels, 3 completes; the list is loaded again to show the result. */
    private void answerMeeting(final MeetingSlot meeting, final int status) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            // Any reply triggers a refetch, whatever its error field says. The
                            // refreshed list shows whether the status actually changed.
                            getMeetings();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // On failure nothing is refetched, so the list keeps its current rows.
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_slots_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                // The status chosen by the click callbacks: 1, 2 or 3.
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
