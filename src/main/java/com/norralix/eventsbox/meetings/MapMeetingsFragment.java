/*
 * Shows the user's meetings and sends their answers. It also holds static helpers that
 * MapMeetingsSlotsFragment reuses. onCreateView builds the adapter with an empty list and calls
 * getMeetings. That call posts meeting_get_my; on success, parseJSONgetMeetings replaces the
 * meetings rows, and loadMeetings reads them back. loadMeetings then turns them into display rows
 * through grouped. Accept and decline go through answerMeeting, whose success calls getMeetings
 * again. openProfile and openChat look the other attendee up locally and start the matching
 * activity only when that attendee is found.
 */
package com.norralix.eventsbox.meetings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetingsDAOImplem;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meeting;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The meetings module: the user's meetings with other attendees (requested from a profile with
 * SendMeetingActivity), shown by MeetingsAdapter. A meeting opens the other attendee's profile or
 * the chat with them. The list comes from meeting_get_my through the meetings table; accept and
 * decline answer with meeting_set.
 */
public class MapMeetingsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsDAOImplem meetingsDAOImplem;
    /**
     * Starts empty. Its rows are replaced only through updateData in loadMeetings.
     */
    private MeetingsAdapter adapter;
    private EmptyPage emptyPage;

    public MapMeetingsFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Required so onPrepareOptionsMenu is called, where the menu is cleared and the toolbar
        // shows no actions.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_meetings, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();
        meetingsDAOImplem = new DAOFactory().createMeetingsDAOImplem();

        adapter = new MeetingsAdapter(new ArrayList<Meeting>(), getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Meeting item) {
                openProfile(MapMeetingsFragment.this, item.getUser());
            }

            @Override
            public void acceptClick(Meeting item) {
                // Status 1 accepts. Unlike the slot module, there is no complete step here.
                answerMeeting(item, 1);
            }

            @Override
            public void declineClick(Meeting item) {
                // Status 2 is sent for both declining a request and cancelling an accepted
                // meeting.
                answerMeeting(item, 2);
            }

            @Override
            public void messagesClick(Meeting item) {
                openChat(MapMeetingsFragment.this, item.getUser());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_meetings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        emptyPage = view.findViewById(R.id.no_meetings);
        // Fetched once each time the view is created, not on every resume.
        getMeetings();

        return view;
    }

    /** meeting_get_my: the user's meetings replace the stored ones, which the list then shows. */
    private void getMeetings() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply arriving after the fragment has left its activity is ignored.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetMeetings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing throws, so the list shows whatever rows the
                            // table holds.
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
                params.put("action", "meeting_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void parseJSONgetMeetings(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // An error value other than 0 leaves the table untouched, so the old rows stay visible.
        if (object.getInt("error") == 0) {
            JSONArray results = object.getJSONArray("results");
            // Deleting first means meetings gone from the server disappear, and an empty results
            // array empties the table.
            meetingsDAOImplem.delete(eventDatabase, getActivity());
            for (int i = 0; i < results.length(); i++) {
                meetingsDAOImplem.insert(new Meeting(results.getJSONObject(i)), eventDatabase, getActivity());
            }
        }
    }

    private void loadMeetings() {
        // The identity function means day rows here show the stored date text as it is. The slot
        // module formats it instead.
        ArrayList<Meeting> rows = grouped(meetingsDAOImplem.select(eventDatabase, getActivity()), getActivity(), Meeting::new, date -> date);
        adapter.updateData(rows);
        emptyPage.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored meetings as the adapters (this one and MeetingsSlotsAdapter) show them: the requests
     * received, then those sent, each group under its header (status 8); then the accepted and done
     * ones under a row for their day (status 9, day(date) in comment).
     */
    public static <T extends Meeting> ArrayList<T> grouped(List<T> meetings, Context context, Supplier<T> blank, Function<String, String> day) {
        // Pending requests are split into received and sent. Every other status goes to days, in
        // the order select returned the meetings.
        ArrayList<T> received = new ArrayList<>();
        ArrayList<T> sent = new ArrayList<>();
        ArrayList<T> days = new ArrayList<>();
        for (T meeting : meetings) {
            // Status 0 means pending. A sender of "me" marks a request the user sent.
            if (meeting.getStatus() == 0) {
                (meeting.getSender().equals("me") ? sent : received).add(meeting);
                continue;
            }
            // After each day row a meeting is always added, so the last element of days is always
            // a real meeting with a date. A new day row starts only when the date differs from the
            // previous meeting's date. For example, dates A, A, B give rows day A, m1, m2, day B,
            // m3, while A, B, A give three day rows, because only neighbours are compared.
            if (days.isEmpty() || !days.get(days.size() - 1).getDate().equals(meeting.getDate())) {
                // Day rows reuse a blank meeting: status 9 marks the row, and its comment holds
                // the day text.
                days.add(row(blank.get(), 9, day.apply(meeting.getDate())));
            }
            days.add(meeting);
        }
        // Final order: the received header (8) and its requests, then the sent header (8) and its
        // requests, then the dated rows. For example, input [pending from me, accepted on A,
        // pending from another] yields received header, the other's request, sent header, the
        // user's request, day A, the accepted meeting. A group with no pending requests gets no
        // header.
        ArrayList<T> rows = new ArrayList<>();
        if (!received.isEmpty()) {
            rows.add(row(blank.get(), 8, context.getString(R.string.request_received)));
            rows.addAll(received);
        }
        if (!sent.isEmpty()) {
            rows.add(row(blank.get(), 8, context.getString(R.string.request_sent)));
            rows.addAll(sent);
        }
        rows.addAll(days);
        return rows;
    }

    /**
     * Sets only status and comment, so every other field keeps the value the supplier gave the
     * blank object.
     */
    private static <T extends Meeting> T row(T row, int status, String text) {
        row.setStatus(status);
        row.setComment(text);
        return row;
    }

    /** meeting_set: status 1 accepts, 2 declines or cancels; the list is loaded again to show the result. */
    private void answerMeeting(final Meeting meeting, final int status) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            // Any reply triggers a refetch, whatever its error field says. The
                            // refreshed list shows whether the answer took effect.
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
                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /** Opens the attendee's profile (shared with MapMeetingsSlotsFragment); nothing when the attendee is not stored. */
    public static void openProfile(Fragment fragment, int idUser) {
        // An id of 0 means the attendee is not stored locally, and in that case nothing opens.
        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(fragment.getActivity()), idUser, fragment.getActivity());
        if (attendee.getId() == 0) {
            return;
        }
        // DetailAttendeeActivity takes a list of attendees plus a start index, so a one-element
        // list with index 0 shows just this profile.
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(attendee);
        Intent intent = new Intent(fragment.getActivity(), DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("indexAttendee", 0);
        fragment.startActivity(intent);
    }

    /** Opens the chat with the attendee (shared with MapMeetingsSlotsFragment). */
    public static void openChat(Fragment fragment, int idUser) {
        // An id of 0 means the attendee is not stored locally, and in that case no chat opens.
        Attendee attendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(fragment.getActivity()), idUser, fragment.getActivity());
        if (attendee.getId() == 0) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MessageActivity.class);
        Bundle b = new Bundle();
        // The id, name and image url are sent alongside the whole serialized attendee. Name and
        // image are read through context-taking getters.
        b.putInt("idUser", attendee.getId());
        b.putString("name", attendee.getName(fragment.getActivity()));
        b.putString("urlImage", attendee.getImg(fragment.getActivity()));
        b.putSerializable("attendee", attendee);
        b.putString("detail", "detailActivity");
        intent.putExtras(b);
        fragment.startActivity(intent);
    }
}
