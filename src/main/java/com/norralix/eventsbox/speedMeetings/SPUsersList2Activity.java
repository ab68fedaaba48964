/*
 * Shows the hosts of a speed-meeting session as a searchable, filterable list, with an optional
 * horizontal row of suggested attendees above it. onCreate reads the session and activation flag
 * from the intent, sets up banners and adapters, then starts the meetings request; only when that
 * request ends, by success or failure, does it request the hosts. The hosts response is parsed in
 * an AsyncTask and copied on the UI thread into both the displayed list and the master list. When
 * the session's show_suggestions is 1, a separate suggestions request runs alongside and fills the
 * suggested row the same way. Search and the tag filter both rebuild the displayed list from the
 * master list and sort it by name.
 */
package com.norralix.eventsbox.speedMeetings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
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
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPUsersList2Activity extends AppCompatActivity {

    /**
     * Data-access handles created in onCreate; the parsers use them from background threads to
     * read attendees stored locally.
     */
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;


    /**
     * Built around the same attendeeArrayList object, so every change goes into that list and is
     * followed by notifyDataSetChanged; assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private SMAttendeeAdapterRecycler adapter;

    /**
     * Rows currently shown; search and the tag filter rebuild it from allAttendeeArrayList each
     * time.
     */
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Master copy of the session's hosts; search and filter only read it, and it is replaced only
     * when a hosts response is parsed.
     */
    private ArrayList<Attendee> allAttendeeArrayList;
    private RecyclerView recyclerView;

    private SearchView searchView;


    private int main_selected = 0;
    private String country_selected = "";

    /**
     * Number of entries in the "my_meetings" array of the hosts response, e.g. 3 entries give 3;
     * stays 0 when that key is absent, and is passed to the detail screen as "total_meets".
     */
    private int total_meets = 0;

    /**
     * Receives the row whose id equals the logged-in user's id, which is kept out of the displayed
     * list.
     */
    private Attendee host_me = new Attendee();

    /**
     * Read from the "session" intent extra; its id goes with the hosts and suggestions requests
     * and its isFinished() blocks row taps.
     */
    private SPSession session;
    private CardView finished_session_card, timezone_card, empty_card;
    private TextView finished_session_text, timezone_text, empty_text;

    private SpinKitView spinKitView;

    /**
     * From the "activated" intent extra; when false, taps on hosts and suggestions do nothing and
     * the not-activated banner is shown.
     */
    private boolean activated = false;
    /**
     * True once finished_session_card shows a message; it keeps the empty card hidden so the
     * screen never shows both messages at once.
     */
    private boolean header_exists = false;

    // Join filter returned by FilterAttendeeTags
    private ArrayList<Join> joinArrayListFilter;

    private SuggestedMeetingAttendeesAdapter suggestedMeetingAttendeesAdapter;

    private LinearLayout suggested_layout;
    private RecyclerView suggesteds_recyclerview;

    /**
     * List the suggestions adapter displays; it is replaced only on the UI thread in
     * parseSuggestedUsers.onPostExecute.
     */
    private final ArrayList<Attendee> suggesteds = new ArrayList<>();

    /**
     * Staging lists filled in doInBackground; their contents reach the adapter lists only in
     * onPostExecute, so no adapter list changes while parsing runs off the UI thread.
     */
    private final ArrayList<Attendee> parsedHosts = new ArrayList<>();
    private final ArrayList<Attendee> parsedSuggesteds = new ArrayList<>();

    /**
     * Home closes the screen; the filter item opens FilterAttendeeTags with request code 2000,
     * which onActivityResult matches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_sp_user_filter:
                Intent filterAttendees = new Intent(SPUsersList2Activity.this, FilterAttendeeTags.class);
                filterAttendees.putExtra("sort", true);
                filterAttendees.putExtra("join", joinArrayListFilter);
                startActivityForResult(filterAttendees, 2000);

                // The filter case breaks to the superclass call instead of returning true, unlike
                // the home case.
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the menu and wires the search view so opening, typing and closing each rebuild
        // the host list.
        getMenuInflater().inflate(R.menu.menu_sp_user_filter, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);

        // The search view is the action view of the search item; its close button and listeners
        // are attached below.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Closing the search restores the filter option and clears the query
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the filter item back and empties the query; clearing the text also
                // triggers onQueryTextChange with "", which restores all hosts.
                menu.findItem(R.id.menu_sp_user_filter).setVisible(true);
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the filter item while searching, and calling filterAttendees(""), starts
                // each search from every host rather than from the tag-filtered subset.
                menu.findItem(R.id.menu_sp_user_filter).setVisible(false);

                filterAttendees("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because the list was already filtered on every
                // keystroke.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased and passed through removeDiacriticalMarks, the way
                // name_search is built in the hosts parser, so both sides compare in the same
                // form.
                String newText2 = EventsBoxItemFragment.removeDiacriticalMarks(newText.toLowerCase());
                filterAttendees(newText2);
                return true;
            }

        });


        return true;
    }

    /**
     * Rebuilds the displayed list from the master list by substring match on name_search; e.g. "a
     * r" matches "ana ruiz". An empty condition restores every host.
     */
    private void filterAttendees(String condition) {
        // Searching drops any tag filter, so the next opening of the filter screen starts with no
        // joins selected.
        joinArrayListFilter.clear();

        attendeeArrayList.clear();

        if (condition.equals("")) {
            attendeeArrayList.addAll(allAttendeeArrayList);
        } else {
            for (Attendee attendee : allAttendeeArrayList) {

                if (attendee.getName_search().contains(condition)) {
                    attendeeArrayList.add(attendee);
                }
            }
        }

        // Sorted after every rebuild so the list order follows SortName whatever order the master
        // list holds.
        Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));


        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The empty card shows only when no rows match and no header banner is already visible.
        if (attendeeArrayList.size() == 0 && !header_exists) {
            empty_card.setVisibility(View.VISIBLE);
        } else {
            empty_card.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the filter screen's result is handled here; the result of SendSPRequestActivity,
        // started with code 2, is not acted on. A RESULT_OK with code 2000 is expected to carry a
        // "join" extra.
        if (resultCode == RESULT_OK && requestCode == 2000) {
            ArrayList<Join> joinArrayList = (ArrayList<Join>) data.getSerializableExtra("join");

            //Clear the old join from the array
            joinArrayListFilter.clear();
            //Add the new join
            joinArrayListFilter.addAll(joinArrayList);

            attendeeArrayList.clear();


            // Which hosts are kept is decided by MapNorralixActivity.att_filter. The returned
            // joins are stored only so they can be passed back when the filter reopens.
            for (Attendee attendee : allAttendeeArrayList) {
                // Membership uses contains, so which hosts are kept follows Attendee's equals.
                if (MapNorralixActivity.att_filter.contains(attendee)) attendeeArrayList.add(attendee);
            }

            // Same sort and empty-card rule as filterAttendees, so both paths leave the screen in
            // the same shape.
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (attendeeArrayList.size() == 0 && !header_exists) {
                empty_card.setVisibility(View.VISIBLE);
            } else {
                empty_card.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_users_list2);

        // Both extras must be present in practice: session is dereferenced without a null check in
        // onCreate and in every tap handler.
        session = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated", false);

        // Reset on each creation; the banner branches below set it to true.
        header_exists = false;

        total_meets = 0;

        //init Join array list to filter Attendees
        joinArrayListFilter = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle((getResources().getString(R.string.sm_title_request_meeting)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        main_selected = 0;

        country_selected = "";

        finished_session_card = findViewById(R.id.finished_session_card);
        finished_session_text = findViewById(R.id.finished_session_text);

        timezone_card = findViewById(R.id.sm_banner_timezone_card);
        timezone_text = findViewById(R.id.sm_banner_timezone_text);


        empty_card = findViewById(R.id.empty_session_card);
        empty_text = findViewById(R.id.empty_session_text);

        spinKitView = findViewById(R.id.speedmeeting_user_spin);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();

        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        suggested_layout = findViewById(R.id.suggested_meet_attendees_layout);

        suggesteds_recyclerview = findViewById(R.id.recycler_meetings_suggested);

        recyclerView = findViewById(R.id.recycler_speedmeetings_users);

        attendeeArrayList = new ArrayList<>();

        allAttendeeArrayList = new ArrayList<>();

        // Row taps open the attendee detail screen in meeting mode.
        adapter = new SMAttendeeAdapterRecycler(this.getApplicationContext(), session, attendeeArrayList, new SMAttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView img) {

                // Taps do nothing while the networking setting is 2, the session is not activated,
                // or it has finished; the same three checks guard the suggestion taps.
                if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) return;

                if (!activated) return;

                if (session.isFinished()) return;


                // A one-element list with index 0 makes the detail screen show only this attendee.
                ArrayList<Attendee> attendees = new ArrayList<>();



                attendees.add(attendee);

                // go to detail activity
                Intent viewDetails = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                viewDetails.putExtra("listaAttendees", attendees);


                viewDetails.putExtra("indexAttendee", 0);



                // These extras put the detail screen in meeting context, with the session, the
                // attendee's id and the current meeting count.
                viewDetails.putExtra("isMeeting", 1);
                viewDetails.putExtra("meetingSession", session);
                viewDetails.putExtra("meetingAtt", attendee.getId());

                viewDetails.putExtra("sm_user", attendee);

                viewDetails.putExtra("total_meets", total_meets);


                startActivity(viewDetails);
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        suggestedMeetingAttendeesAdapter = new SuggestedMeetingAttendeesAdapter(getApplicationContext(), suggesteds, 1, new SuggestedMeetingAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {

                if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) return;

                if (!activated) return;

                if (session.isFinished()) return;


                ArrayList<Attendee> attendees = new ArrayList<>();



                attendees.add(attendee);

                // go to detail activity
                Intent viewDetails = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                viewDetails.putExtra("listaAttendees", attendees);


                viewDetails.putExtra("indexAttendee", 0);



                viewDetails.putExtra("isMeeting", 1);
                viewDetails.putExtra("meetingSession", session);
                viewDetails.putExtra("meetingAtt", attendee.getId());

                viewDetails.putExtra("sm_user", attendee);

                viewDetails.putExtra("total_meets", total_meets);
                // Only this extra tells the detail screen the attendee came from the suggestions
                // row.
                viewDetails.putExtra("suggested", true);


                startActivity(viewDetails);
            }

            @Override
            public void requestMeeting(Attendee attendee) {
                // go to meeting request activity
                Intent viewDetails = new Intent(getApplicationContext(), SendSPRequestActivity.class);

                viewDetails.putExtra("session", session);
                viewDetails.putExtra("user", attendee.getId());
                viewDetails.putExtra("name", attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));


                startActivityForResult(viewDetails, 2);
            }

            @Override
            public void sendMessage(Attendee attendee) {


                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("idUser", attendee.getId());
                bundle.putString("name", attendee.getName(getApplicationContext()));
                bundle.putString("urlImage", attendee.getImg(getApplicationContext()));

                bundle.putSerializable("attendee", attendee);

                bundle.putString("detail", "detailActivity");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        suggesteds_recyclerview.setLayoutManager(layoutManager);
        suggesteds_recyclerview.setAdapter(suggestedMeetingAttendeesAdapter);

        // The spinner stays up until hosts are parsed or the hosts request fails.
        spinKitView.setVisibility(View.VISIBLE);

        empty_card.setVisibility(View.GONE);

        // Not activated shows the not-activated message; activated and finished shows the finished
        // message; both set header_exists, and only activated and unfinished leaves the banner
        // hidden.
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


        if (PreferencesNorralix.getEventUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())) {

            timezone_card.setVisibility(View.GONE);

        } else {

            timezone_card.setVisibility(View.GONE);

        }

        // Starts the chain: the meetings request runs first and then fetches the hosts.
        getSpeedMeetingList();

        // Suggestions are fetched only when the session's show_suggestions is 1; otherwise the row
        // stays as the layout defines it.
        if (session.getShow_suggestions() == 1) {
            getSuggestedUsers();
        }

    } // Fin onCreate

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws rows on return from other screens so any change to the shared Attendee objects
        // shows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the hosts for this session. It runs only after the meetings request has finished,
     * whether that request succeeded or failed, so total_meets and MapNorralixActivity.my_meetings
     * are already settled when the host list is built.
     */
    private void getSpeedMeetingUsers() {


        // Posts to the API and hands the response to parseSpeedMeetingUsers, keeping JSON parsing
        // and database reads off the UI thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        new parseSpeedMeetingUsers().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the spinner is hidden; the lists stay empty and the
                        // empty card stays hidden, since onCreate set it to GONE.
                        spinKitView.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Multi-role users get the "mm_get_hosts_multi" action; the other parameters are
                // the same.
                if (PreferencesNorralix.getMultiRol(getApplicationContext())) {
                    params.put("action", "mm_get_hosts_multi");
                } else {
                    params.put("action", "mm_get_hosts");
                }

                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));


                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs inside doInBackground, so it fills parsedHosts off the UI thread. onPostExecute copies
     * those rows into attendeeArrayList and allAttendeeArrayList, then tells the adapter. Both lists
     * get the same Attendee objects, so a change to an object shows in both.
     */
    private void parseJSONgetSpeedMeetingUsers(String json) throws JSONException {

        int error;

        JSONObject jsonObject = new JSONObject(json);

        Attendee attendee;

        // Select all attendees stored locally
        ArrayList<Attendee> selectAttendees = attendeeDAOImplem.select(eventDatabase, getApplicationContext());

        // error 0 means results are present; error 3 only changes the empty message; any other
        // code adds nothing.
        error = jsonObject.getInt("error");

        if (error == 0) {

            int idAttendee;

            String name, last_name, company;

            int me, complete, available, num_meetings_max, num_meetings_used;

            int total_meets_me;

            // "my_meetings" is optional; when missing, total_meets keeps its earlier value.
            if(jsonObject.has("my_meetings")){
                total_meets_me = jsonObject.getJSONArray("my_meetings").length();

                total_meets = total_meets_me;
            }

            JSONArray array = jsonObject.getJSONArray("results");


            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);


                idAttendee = object.getInt("id");
                name = object.getString("name");
                last_name = object.getString("last_name");
                company = object.getString("company");
                complete = object.getInt("m_complete");
                me = object.getInt("m_me");
                available = object.getInt("available");
                num_meetings_max = object.getInt("num_meetings_max");
                num_meetings_used = object.getInt("num_meetings_used");


                attendee = new Attendee();
                attendee.setId(idAttendee);
                attendee.setName(name);
                attendee.setLastname(last_name);
                attendee.setCompany(company);
                attendee.setMe(me);
                attendee.setComplete(complete);
                attendee.setAvailable(available);
                attendee.setNum_meetings_max(num_meetings_max);
                attendee.setNum_meetings_used(num_meetings_used);


                // Rows with id 0 are skipped entirely.
                if (attendee.getId() != 0) {

                    // PreferencesNorralix.getId is a string, so it is parsed to an int for this
                    // comparison.
                    if (attendee.getId() != Integer.valueOf(PreferencesNorralix.getId(getApplicationContext()))) {

                        // Only attendees already stored locally are listed
                        if (selectAttendees.contains(attendee)) {

                            // The stored attendee is listed rather than the one parsed here, so
                            // name and other local data come from the database while the meeting
                            // counters come from the server.
                            Attendee attendee_check = selectAttendees.get(selectAttendees.indexOf(attendee));

                            attendee_check.setMe(me);
                            attendee_check.setComplete(complete);
                            attendee_check.setAvailable(available);
                            attendee_check.setNum_meetings_max(num_meetings_max);
                            attendee_check.setNum_meetings_used(num_meetings_used);

                            // name_search is "first last" lowercased with marks removed, e.g.
                            // "Ana" and "Ruiz" give "ana ruiz", the text filterAttendees searches.
                            attendee_check.setName_search(SortName.removeDiacriticalMarks(attendee_check.getName(getApplicationContext()) + " " + attendee_check.getLastName(getApplicationContext())).toLowerCase());

                            parsedHosts.add(attendee_check);
                        } else {
                            attendee.setName_search(SortName.removeDiacriticalMarks(attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext())).toLowerCase());

                        }
                    } else {

                        host_me = attendee;


                    }

                }

            }

        } else {
            // With error 3 no rows are added, so onPostExecute shows the empty card with this text
            // unless a header banner is visible.
            if (error == 3) {


                // Runs on a background thread, so the view is updated on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        empty_text.setText(getString(R.string.request_meeting_denied));
                    }
                });

            }
        }
    }

    /**
     * Requests the user's meetings and stores them in MapNorralixActivity.my_meetings before the
     * host list is fetched.
     */
    private void getSpeedMeetingList() {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Clearing first makes the shared list hold only this response; if
                            // parsing fails midway it keeps the entries added before the failure.
                            MapNorralixActivity.my_meetings.clear();
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A finishing activity starts no hosts request.
                        if(isFinishing()) return;

                        getSpeedMeetingUsers();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed meetings request still loads hosts, so the list appears with
                        // my_meetings left as it was.
                        if(isFinishing()) return;

                        getSpeedMeetingUsers();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("action", "mm_get_meetings");


                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));


                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills MapNorralixActivity.my_meetings with one SpeedMeeting per results entry when error is
     * 0.
     */
    private void parseJSONgetSpeedMeetingList(String json) throws JSONException {

        SpeedMeeting speedMeeting;

        int error;

        JSONObject jsonObject = new JSONObject(json);

        error = jsonObject.getInt("error");
        // error_name is required: if it is missing, getString throws and no meeting is added.
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {

            JSONArray array = jsonObject.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);

                speedMeeting = new SpeedMeeting(object);

                MapNorralixActivity.my_meetings.add(speedMeeting);


            }

        }
    }


    /**
     * Requests suggested attendee ids for this session; a failed request is ignored, leaving the
     * row as it was.
     */
    private void getSuggestedUsers() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(isFinishing()) return;

                        new parseSuggestedUsers().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "mm_get_suggestions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(session.getId()));
                params.put("api_key", "YOUR_API_KEY");




                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Results are plain integer ids; each is looked up in the local database, and a result with id
     * 0 is skipped, as with hosts.
     */
    private void parseJSONgetSuggestedUsers(String json) throws JSONException {

        int error;

        JSONObject jsonObject = new JSONObject(json);

        Attendee attendee;

        error = jsonObject.getInt("error");

        if (error == 0) {

            int idAttendee;

            JSONArray array = jsonObject.getJSONArray("results");

            for (int i = 0; i < array.length(); i++) {

                // getInt throws on a non-numeric entry, which ends parsing and keeps only the ids
                // read before it.
                idAttendee = array.getInt(i);

                attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee, getApplicationContext());

                if(attendee.getId() != 0) parsedSuggesteds.add(attendee);


            }

        }
    }

    /**
     * Runs parseJSONgetSpeedMeetingUsers in the background and publishes the staged hosts on the
     * UI thread.
     */
    public class parseSpeedMeetingUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            // The parsed list is cleared before parsing and copied into both lists in
            // onPostExecute, so a new response replaces the rows instead of adding to them.
            parsedHosts.clear();


            try {
                parseJSONgetSpeedMeetingUsers(urls[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is unused; the staging list carries the data to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Both lists are cleared and refilled with the same Attendee objects, so the master
            // list matches the displayed list and a later search or filter starts from these
            // hosts.
            attendeeArrayList.clear();
            allAttendeeArrayList.clear();
            attendeeArrayList.addAll(parsedHosts);
            allAttendeeArrayList.addAll(parsedHosts);

            if (adapter != null) {
                adapter.notifyDataSetChanged();


            }


            // Sorting happens after the copy, so only the displayed list is in name order; the
            // master list keeps the response order.
            Collections.sort(attendeeArrayList, new SortName(getApplicationContext()));

            if (adapter != null) {
                adapter.notifyDataSetChanged();

            }

            // Same empty-card rule as search and filter: shown only with no rows and no header
            // banner.
            if (attendeeArrayList.size() == 0 && !header_exists) {
                empty_card.setVisibility(View.VISIBLE);

            } else {
                empty_card.setVisibility(View.GONE);

            }


            // Hidden after a parse attempt whether or not it succeeded.
            spinKitView.setVisibility(View.GONE);

        }
    }

    /**
     * Runs parseJSONgetSuggestedUsers in the background and swaps the staged attendees into the
     * adapter list on the UI thread.
     */
    public class parseSuggestedUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Clearing before parsing makes a new response replace the staged rows instead of
            // adding to them.
            parsedSuggesteds.clear();


            try {
                parseJSONgetSuggestedUsers(urls[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Nothing is changed on an activity that is closing.
            if(isFinishing()) return;

            suggesteds.clear();
            suggesteds.addAll(parsedSuggesteds);

            // The row is shown only when at least one suggestion exists; nothing here hides it
            // again.
            if(suggesteds.size() > 0){
                suggested_layout.setVisibility(View.VISIBLE);
            }

            suggestedMeetingAttendeesAdapter.notifyDataSetChanged();

        }
    }

}
