/*
 * Lets the user choose a time slot with an invited attendee in a speed-meeting session and then
 * send a new meeting request, or change the date of an existing one. onCreate reads the intent
 * extras, loads the attendee's name from the local database, opens the slot dialog and starts a
 * three-request chain. The last step of that chain merges the locked slots, the session's slots
 * and the user's free slots into hourArrayList, which the dialog's adapter displays. Tapping a
 * selectable slot stores it in auxSlot. sendSpRequest posts it, and parseSpeedMeetingRequest turns
 * the server's error code into a dialog, an activity result or a restored button.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SlotsDAOImplem;
import com.norralix.eventsbox.meetingSlots.MeetingChooseDateAdapter;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Slot;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSPRequestActivity extends AppCompatActivity {
    /**
     * no_slots belongs to the dialog and is rebound every time selectDatePopup builds a new one;
     * user_to shows the invited attendee's full name.
     */
    private TextView user_to,no_slots;
    private EditText comment;
    /**
     * Comes from the "session" extra. Its id is sent with every slot and request call, and
     * getAuto_accept_requests() selects the title, the hint in max_time and the default comment
     * text.
     */
    private SPSession session;
    private Button request_button;
    private AlertDialog alertDialog;

    /**
     * Like progressBar, no_slots and max_time, recyclerView points at the views of the most
     * recently built dialog, so onPostExecute always updates the last dialog that was opened.
     */
    private RecyclerView recyclerView;
    private TextView date_button,max_time,counter;
    /**
     * slotsArrayList holds the invited user's free slots with ids 1..n. hourArrayList is the list
     * instance the adapter displays. slotArrayListAll holds every session slot. hourArrayListAux
     * is scratch space for the merge. blockslotsArrayList holds the locked slots.
     */
    private ArrayList<Slot> slotsArrayList,hourArrayList,slotArrayListAll,hourArrayListAux,blockslotsArrayList;
    private ProgressBar progressBar;
    private final ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    private final int time_reservation = 0;
    /**
     * onError is written by parseJSONgetSpeedMeetingRequest on the background thread and read in
     * onPostExecute; its starting value of -1 falls into the final else branch there.
     * type_exhiibtor is sent as "type_exhibitor" and stays 0 unless the extra is present.
     */
    private int onError = -1,type_exhiibtor = 0;
    private MeetingChooseDateAdapter adapter;
    /**
     * Set only when the intent carries "change"; changeMeetingDate reads its id.
     */
    private SpeedMeeting speedMeeting;
    /**
     * The slot the user has chosen. sendSpRequest and the dialog's select button act only when its
     * id is nonzero.
     */
    private Slot auxSlot = new Slot();
    /**
     * The invited attendee's id, taken from the "user" extra, or 0 when that extra is absent.
     */
    private int user;
    private SpinKitView spinKitView;
    /**
     * Becomes true whenever the "change" extra is present, whatever its value, and switches
     * sendSpRequest to the modify call.
     */
    private boolean change = false;

    //SqlLite
    private Attendee attendee;
    /**
     * The local database and the DAOs must be ready before selectDatePopup runs, because that
     * method uses eventDatabase and meetmapDAOImplem.
     */
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SlotsDAOImplem slotsDAOImplem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sprequest);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // Read before the local attendee lookup and before the slot requests, since both use this
        // id.
        user = getIntent().getIntExtra("user",0);

        // The session extra must be present, because the next line dereferences it straight away.
        session = (SPSession) getIntent().getSerializableExtra("session");

        // An auto_accept value of 0 gives the meeting_request title; any other value gives
        // schedule_meeting_request.
        setTitle(getString((session.getAuto_accept_requests() == 0)?R.string.meeting_request:R.string.schedule_meeting_request));

        if(getIntent().hasExtra("type_exhiibtor")) {
            type_exhiibtor = getIntent().getIntExtra("type_exhiibtor",0);
        }

        // Only the presence of the key matters here; a "meeting" extra is expected alongside it
        // for changeMeetingDate.
        if(getIntent().hasExtra("change")) {
            change = true;
            speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");
        }

        // These list instances are created once and never reassigned. The adapter keeps the
        // hourArrayList reference, so later code clears and refills them, and selectDatePopup
        // reads hourArrayList.size() immediately.
        slotsArrayList = new ArrayList<>();
        hourArrayList = new ArrayList<>();
        slotArrayListAll = new ArrayList<>();
        hourArrayListAux = new ArrayList<>();
        blockslotsArrayList = new ArrayList<>();

        user_to = findViewById(R.id.sp_user);
        comment = findViewById(R.id.sp_comment);
        date_button = findViewById(R.id.sp_date_choose);
        counter = findViewById(R.id.spmeeting_comment_counter);
        // The counter only reports the length, e.g. 12 characters shows "12 / 250"; this listener
        // does not cap the text.
        comment.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counter.setText(comment.getText().length()+" / 250");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        date_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists are emptied before the chain runs again, so the dialog shows the
                // loading text until the new slots arrive.
                synchronized (slotsArrayList) {
                    slotsArrayList.clear();
                }
                hourArrayList.clear();
                selectDatePopup();
                getLockedSlots();
            }
        });

        spinKitView = findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);
        // The cast requires the button's background in the layout to be a GradientDrawable; it is
        // recolored with the event color from preferences.
        GradientDrawable drawable = (GradientDrawable) request_button.getBackground();
        drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        request_button.setBackground(drawable);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        slotsDAOImplem = daoFactory.createSlotsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // The attendee is looked up in the local database by the invited user's id, and only its
        // first and last name are used.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase,user,getApplicationContext());

        user_to.setText(attendee.getName(this) + " " + attendee.getLastName(this));

        // The dialog opens first with the loading text, and the chain started next fills it in
        // when the responses arrive.
        selectDatePopup();
        getLockedSlots();

    }

    /**
     * Starts a chain of three requests: locked slots, then all slots of the session, then the
     * invited user's free slots, each started from the previous response. Locked slots are asked
     * for the id stored in PreferencesNorralix, not for the invited user. A failed request ends
     * the chain with no message, leaving the dialog on its loading text.
     */
    private void getLockedSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        // A response that arrives after the activity has started finishing is
                        // dropped, which also stops the rest of the chain.
                        if(!isFinishing()) {
                            try {
                                parseJSONgetLockedSlots(responseString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Called even when parsing threw, so the chain goes on with whatever
                            // blockslotsArrayList already held.
                            getSpeedMeetingSlotsAll();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isFinishing()) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", "mm_get_locked_slots");
                hashMap.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                hashMap.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                hashMap.put("session", String.valueOf(session.getId()));
                // The locked-slot call sends the logged-in user's stored id, whereas the next two
                // calls send the invited user.
                hashMap.put("user", PreferencesNorralix.getId(getApplicationContext()));
                return hashMap;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Each result has "time_start" and "time_end" in the form "date time". The date and start come
     * from time_start, while only the time part of time_end is kept. A value without a space makes
     * split(" ")[1] throw ArrayIndexOutOfBoundsException, which the JSONException catch does not
     * handle.
     */
    private void parseJSONgetLockedSlots(String responseString) throws JSONException {
        JSONObject JSONgetMeetings = new JSONObject(responseString);
        int onError = JSONgetMeetings.getInt("error");
        String onErrorName = JSONgetMeetings.getString("error_name");

        if (onError == 0) {

            JSONArray results = JSONgetMeetings.getJSONArray("results");

            // The list is cleared only when error is 0, so an error response leaves the previous
            // locked slots in place.
            blockslotsArrayList.clear();

            for (int i=0;i<results.length();i++) {
                JSONObject object = results.getJSONObject(i);

                String date_time_start , date_time_end;
                Slot slot= new Slot();

                date_time_start = object.getString("time_start");
                date_time_end = object.getString("time_end");

                slot.setDate(date_time_start.split(" ")[0]);
                slot.setTime_start(date_time_start.split(" ")[1]);
                slot.setTime_end(date_time_end.split(" ")[1]);

                // The local date comes from the converted start instant, so a start that crosses
                // midnight after conversion gets the converted day.
                slot.setDate_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[0]);

                // An empty time is kept empty instead of being passed to the local-time
                // conversion.
                if(slot.getTime_start().equals("")){
                    slot.setTime_start_local(slot.getTime_start());
                } else {
                    slot.setTime_start_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[1]);
                }

                if(slot.getTime_end().equals("")){
                    slot.setTime_end_local(slot.getTime_end());
                } else{
                    slot.setTime_end_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_end()).split(" ")[1]);
                }

                blockslotsArrayList.add(slot);
            }
        }
    }

    /**
     * Second link of the chain: it fetches every slot of the session for the invited user and then
     * always moves on to getSpeedMeetingSlots, even if parsing failed.
     */
    private void getSpeedMeetingSlotsAll() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        try {
                            parseJSONgetSpeedMeetingSlotsAll(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This call runs after the parse whatever its outcome, so the final merge
                        // still happens with the old slotArrayListAll.
                        getSpeedMeetingSlots();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", "mm_get_meetings_session");
                hashMap.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                hashMap.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                hashMap.put("session", String.valueOf(session.getId()));
                hashMap.put("user", String.valueOf(user));
                return hashMap;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Unlike the locked-slot response, this one reads the array "slots", with separate "date",
     * "time_start" and "time_end" fields, where each time has no date part.
     */
    private void parseJSONgetSpeedMeetingSlotsAll(String responseString) throws JSONException {
        JSONObject JSONgetMeetings = new JSONObject(responseString);
        int onError = JSONgetMeetings.getInt("error");
        String onErrorName = JSONgetMeetings.getString("error_name");

        if (onError == 0) {

            // Cleared only on error 0, so an error response keeps the previous session slots.
            slotArrayListAll.clear();

            JSONArray results = JSONgetMeetings.getJSONArray("slots");

            for (int i=0;i<results.length();i++){
                JSONObject object = results.getJSONObject(i);

                String date,date_time_start,date_time_end,time_start,time_end;
                Slot slot= new Slot();

                date = object.getString("date");
                date_time_start = object.getString("time_start");
                date_time_end = object.getString("time_end");

                if(date_time_start.equals("")){
                    time_start = date_time_start;
                } else {
                    time_start = date_time_start;
                }

                if(date_time_end.equals("")){
                    time_end = date_time_end;
                } else{
                    time_end = date_time_end;
                }
                // Slots of the whole session are not selectable until matched with the user's free slots
                slot.setId(0);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);

                // The local date and times are built from date plus time in the same way as for
                // locked slots, so the three lists can be compared on local values.
                slot.setDate_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[0]);

                if(slot.getTime_start().equals("")){
                    slot.setTime_start_local(slot.getTime_start());
                } else{
                    slot.setTime_start_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[1]);
                }

                if(slot.getTime_end().equals("")){
                    slot.setTime_end_local(slot.getTime_end());
                } else {
                    slot.setTime_end_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_end()).split(" ")[1]);
                }

                // These Slot objects go directly into hourArrayListAux during the merge, so the
                // ids set there also change these instances.
                slotArrayListAll.add(slot);
            }

        }
    }

    /**
     * Third link of the chain: it fetches the invited user's free slots. Parsing and the rebuild
     * of the list happen in parseSpeedMeetingSlots, so nothing here checks isFinishing.
     */
    private void getSpeedMeetingSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        new parseSpeedMeetingSlots().execute(responseString);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", "mm_get_slots_user");
                hashMap.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                hashMap.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                hashMap.put("session", String.valueOf(session.getId()));
                hashMap.put("user", String.valueOf(user));
                return hashMap;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses off the main thread, then onPostExecute rebuilds the dialog list on the main thread.
     * slotsArrayList is replaced from the background thread under its own lock, so every other
     * access takes the same lock.
     */
    public class parseSpeedMeetingSlots extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... responseString) {
            try {
                // Runs on a worker thread. It writes only slotsArrayList, under its lock, and
                // leaves the views alone.
                parseJSONgetSpeedMeetingSlots(responseString[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /*Once the response is parsed, builds the list of slots shown in the dialog*/
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            int exists_date = 0;
            int exists = 0;

            // hourArrayList first collects the filtered free slots, which serve as the id source
            // for the merge, and is then replaced by the merged list.
            hourArrayListAux.clear();
            hourArrayList.clear();
            /*Primero colocamos en slots las que son free para que salgan por pantalla*/
            ArrayList<Slot> freeSlots;
            // Iterating a snapshot keeps this loop safe from a concurrent clear-and-refill by a
            // parse that is still running.
            synchronized (slotsArrayList) {
                freeSlots = new ArrayList<>(slotsArrayList);
            }
            for (Slot sl : freeSlots) {
                String date_start_2 = sl.getDate_local() + " " + sl.getTime_start_local();
                String date_end_2 = sl.getDate_local() + " " + sl.getTime_end_local();

                // Overwritten on each pass, so the duration of the last free slot wins. For
                // example, 10:00:00 to 10:15:00 gives 15, which replaces $min in the string.
                max_time.setText(getString(R.string.meeting_max_time).replace("$min", String.valueOf(calculateMinutes(date_start_2, date_end_2))));

                if(session.getAuto_accept_requests() == 1)
                    max_time.setText(max_time.getText().toString() + ". " + getString(R.string.schedule_meetings_select_hour));


                exists_date = 0;
                exists = 0;

                // exists_date marks that this local date already has entries, so no new header is
                // added. exists marks a free slot with the same date and start time, so duplicates
                // are skipped.
                for (Slot sl_2 : hourArrayList) {
                    if (sl_2.getDate_local().equals(sl.getDate_local()))
                        exists_date = 1;

                    if (sl_2.getDate_local().equals(sl.getDate_local()) && sl_2.getTime_start_local().equals(sl.getTime_start_local()))
                        exists = 1;
                }

                Date d = null;

                if (exists_date == 0) {
                    //Pregunto si la fecha es valida
                    Slot header_meeting = new Slot();
                    header_meeting.setDate(sl.getDate_local());
                    header_meeting.setHeader(1);

                    String date_start = sl.getDate_local() + " " + sl.getTime_start_local();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        d = sdf.parse(date_start);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A header, or a free slot below, is kept only if its start is after the
                    // stored server time, so past free slots never become selectable.
                    if (PreferencesApp.getServerDateDate(getApplicationContext()).before(d))
                        hourArrayList.add(header_meeting);
                }
                if (exists == 0) {
                    String date_start = sl.getDate_local() + " " + sl.getTime_start_local();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        d = sdf.parse(date_start);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (PreferencesApp.getServerDateDate(getApplicationContext()).before(d))
                        hourArrayList.add(sl);
                }
            }

            //Repetir el mismo bucle pero con los slots d, y una vez agregado a hourarrayListAux le compruebo si esta en hourArrayList.

            for (Slot sl : slotArrayListAll) {
                exists_date = 0;
                exists = 0;

                for (Slot sl_2 : hourArrayListAux) {
                    if (sl_2.getDate_local().equals(sl.getDate_local()))
                        exists_date = 1;

                    if (sl_2.getDate_local().equals(sl.getDate_local()) && sl_2.getTime_start_local().equals(sl.getTime_start_local()))
                        exists = 1;
                }

                if (exists_date == 0) {
                    Slot header_meeting = new Slot();
                    header_meeting.setDate(sl.getDate_local());
                    header_meeting.setHeader(1);
                    hourArrayListAux.add(header_meeting);
                }

                if (exists == 0) {
                    hourArrayListAux.add(sl);
                }
            }

            // Each grid entry starts unselectable (id 0). It takes the id of a free slot with the
            // same date, start and end, and a locked match sets it back to 0. Example: slots at
            // 10:00, 10:15 and 10:30, free at 10:00 (id 1) and 10:30 (id 2), with 10:30 locked,
            // give ids 1, 0 and 0.
            for(Slot sl_2 : hourArrayListAux){
                sl_2.setId(0);
                for(Slot real_slot : hourArrayList){
                    if(sl_2.getDate_local().equals(real_slot.getDate_local()) && sl_2.getTime_start_local().equals(real_slot.getTime_start_local()) && sl_2.getTime_end_local().equals(real_slot.getTime_end_local())){
                        sl_2.setId(real_slot.getId());
                        break;
                    }
                }

                for(Slot block_slot : blockslotsArrayList){
                    if(sl_2.getDate_local().equals(block_slot.getDate_local()) && sl_2.getTime_start_local().equals(block_slot.getTime_start_local()) && sl_2.getTime_end_local().equals(block_slot.getTime_end_local())){
                        sl_2.setId(0);
                    }
                }
            }

            // The contents are swapped instead of the reference, because the adapter holds this
            // exact list instance.
            hourArrayList.clear();
            hourArrayList.addAll(hourArrayListAux);

            // The progress bar is looked up in the dialog layout and may be missing, hence the
            // null check.
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // Reached when the session returned no slots. The text changes from the loading
            // message to no_slots.
            if(hourArrayList.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                no_slots.setVisibility(View.VISIBLE);
                no_slots.setText(getResources().getString(R.string.no_slots));
                max_time.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                no_slots.setVisibility(View.GONE);
                max_time.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Ids are numbered 1, 2, 3… in response order by a counter that restarts on every call. They
     * only identify a free slot within this screen and are never sent to the server.
     */
    private void parseJSONgetSpeedMeetingSlots(String responseString) throws JSONException {
        JSONObject JSONgetMeetings = new JSONObject(responseString);
        int onError = JSONgetMeetings.getInt("error");
        String onErrorName = JSONgetMeetings.getString("error_name");
        int id = 0;
        ArrayList<Slot> freeSlots = new ArrayList<>();

        if (onError == 0) {

            JSONArray results = JSONgetMeetings.getJSONArray("results");

            for (int i=0;i<results.length();i++){
                JSONObject object = results.getJSONObject(i);

                String date,date_time_start,date_time_end,time_start,time_end;
                Slot slot= new Slot();

                date = object.getString("date");
                date_time_start = object.getString("time_start");
                date_time_end = object.getString("time_end");

                if(date_time_start.equals("")){
                    time_start = date_time_start;
                } else {
                    time_start = date_time_start;
                }

                if(date_time_end.equals("")){
                    time_end = date_time_end;
                } else{
                    time_end = date_time_end;
                }
                id++;
                slot.setId(id);
                slot.setDate(date);
                slot.setTime_end(time_end);
                slot.setTime_start(time_start);

                slot.setDate_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[0]);

                if(slot.getTime_start().equals("")){
                    slot.setTime_start_local(slot.getTime_start());
                } else{
                    slot.setTime_start_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_start()).split(" ")[1]);
                }

                if(slot.getTime_end().equals("")){
                    slot.setTime_end_local(slot.getTime_end());
                } else {
                    slot.setTime_end_local(ParseLocalTime.changeDateToLocal(getApplicationContext(),slot.getDate()+" "+slot.getTime_end()).split(" ")[1]);
                }

                // Collected locally and copied into slotsArrayList in one step below.
                freeSlots.add(slot);
            }

            // Replaced in a single locked step so a snapshot never sees a half-filled list. On an
            // error response the previous free slots remain.
            synchronized (slotsArrayList) {
                slotsArrayList.clear();
                slotsArrayList.addAll(freeSlots);
            }

        }
    }

    /**
     * Builds a new, non-cancelable dialog on each call and rebinds recyclerView, max_time,
     * no_slots, progressBar and adapter to it, so only its two buttons close it.
     */
    private void selectDatePopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();

        recyclerView = dialogView.findViewById(R.id.dialog_meeting_recycler_slots);
        max_time = dialogView.findViewById(R.id.dialog_meeting_time);
        TextView select_button = dialogView.findViewById(R.id.dialog_meeting_select_button);
        TextView cancel_button = dialogView.findViewById(R.id.dialog_meeting_cancel_button);
        no_slots = dialogView.findViewById(R.id.no_slots);
        progressBar = dialogView.findViewById(R.id.progress_bar_meetings);

        CardView card = dialogView.findViewById(R.id.sm_banner_timezone_card);
        TextView text = dialogView.findViewById(R.id.sm_banner_timezone_text);

        meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(this),getApplicationContext());

        if(PreferencesNorralix.getEventUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())) {
            card.setVisibility(View.GONE);
        } else {
            card.setVisibility(View.GONE);
        }

        // When the lists were just cleared, or have not loaded yet, the dialog shows the loading
        // text until onPostExecute fills the grid.
        if(hourArrayList.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            no_slots.setVisibility(View.VISIBLE);
            no_slots.setText(getString(R.string.load_slots));
            max_time.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            no_slots.setVisibility(View.GONE);
            max_time.setVisibility(View.VISIBLE);
        }

        // Captures the selection as it was when the dialog opened; cancel restores it, so a slot
        // tapped in a cancelled dialog does not become the request slot.
        final Slot previousSlot = auxSlot;
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auxSlot = previousSlot;
                alertDialog.dismiss();
            }
        });



        select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local start is cut to hours and minutes, e.g. "10:00:00" becomes "10:00",
                // and shown after the formatted day. A slot with id 0 just closes the dialog.
                if (auxSlot.getId() != 0) {
                    String time[] = auxSlot.getTime_start_local().split(":");
                    String time_start = time[0] + ":" + time[1];
                    try {
                        date_button.setText(parseFecha(auxSlot.getDate_local()) + ", " + time_start);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                alertDialog.dismiss();
            }
        });

        // Taps on entries with id 0 are ignored; these are headers, locked slots and slots not in
        // the user's free list. Otherwise the tapped slot becomes auxSlot and only entries with
        // the same id get selected set to 1.
        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hourArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot slot) {
                if (slot.getId()== 0)
                    return;

                auxSlot = slot;

                for (Slot i : hourArrayList) {
                    if (i.getId()== auxSlot.getId())
                        i.setSelected(1);
                    else
                        i.setSelected(0);
                }

                adapter.notifyDataSetChanged();
            }
        });

        // A three-column grid in which a header, view type 1, spans the whole row so each date
        // starts on its own line.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter.getItemViewType(position)==1) //check for header
                    return 3; //number of columns in grid
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        alertDialog.show();
    }

    /**
     * Turns "yyyy-MM-dd" into the weekday name and day of month in the default locale, with the
     * first letter capitalized, e.g. "monday 5" becomes "Monday 5". An unparseable string throws
     * ParseException to the caller.
     */
    private String parseFecha (String fecha) throws ParseException {
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
        Date date= formatter.parse(fecha);
        formatter= new SimpleDateFormat("EEEE d");
        String sdFormatted = formatter.format(date);
        sdFormatted = sdFormatted.substring(0, 1).toUpperCase() + sdFormatted.substring(1);
        return sdFormatted;
    }

    /**
     * Modifies the existing meeting given by speedMeeting's id. It sends auxSlot's server-side
     * date and times rather than the local ones, and the response goes through the same
     * parseSpeedMeetingRequest as a new request.
     */
    private void changeMeetingDate(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        new parseSpeedMeetingRequest().execute(responseString);
                    }
                }, new Response.ErrorListener() {
            // A network failure hides the spinner and shows the request button again so the user
            // can retry.
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", "mm_modify_request");
                hashMap.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                hashMap.put("meeting", String.valueOf(speedMeeting.getId()));
                hashMap.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // A blank or whitespace-only comment is replaced by the default
                // meeting_empty_comment text; anything else is sent trimmed.
                if(comment.getText().toString().trim().equals("")){
                    hashMap.put("comment",getResources().getString(R.string.meeting_empty_comment));
                } else {
                    hashMap.put("comment", comment.getText().toString().trim());
                }
                hashMap.put("time_start", String.valueOf(auxSlot.getTime_start()));
                hashMap.put("time_end", String.valueOf(auxSlot.getTime_end()));
                hashMap.put("date", String.valueOf(auxSlot.getDate()));
                return hashMap;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends a new request for the invited user in this session, with the chosen slot's server-side
     * date and times, the comment and the exhibitor type.
     */
    private void getSpeedMeetingRequest(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        new parseSpeedMeetingRequest().execute(responseString);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", "mm_request");
                hashMap.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                hashMap.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                hashMap.put("session", String.valueOf(session.getId()));
                hashMap.put("user", String.valueOf(user));
                hashMap.put("time_start", String.valueOf(auxSlot.getTime_start()));
                hashMap.put("time_end", String.valueOf(auxSlot.getTime_end()));
                hashMap.put("date", String.valueOf(auxSlot.getDate()));
                // For a blank comment, auto-accepting sessions get schedule_meeting_empty_comment
                // and all other sessions get meeting_empty_comment.
                if(comment.getText().toString().trim().equals("")){
                    if(session.getAuto_accept_requests() == 1) {
                        hashMap.put("comment",getResources().getString(R.string.schedule_meeting_empty_comment));
                    } else {
                        hashMap.put("comment", getResources().getString(R.string.meeting_empty_comment));
                    }
                } else {
                    hashMap.put("comment", comment.getText().toString().trim());
                }
                hashMap.put("type_exhibitor",String.valueOf(type_exhiibtor));

                return hashMap;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public class parseSpeedMeetingRequest extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... responseString) {
            // If parsing fails, the onError field keeps its earlier value, -1 at first, so
            // onPostExecute falls into its final branch.
            try {
                parseJSONgetSpeedMeetingRequest(responseString[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /*Once the response is parsed, shows the result of the request*/
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            // Code 0 returns RESULT_OK once the user taps Ok. Codes 4, 6, 7 and 9 close the
            // activity without setting a result, and 5 shows a message and brings the request
            // button back. Any other value brings the request button back.
            if(onError == 0) {
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setTitle(getString(R.string.meeting_send_ok))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent returnIntent = new Intent();
                                setResult(Activity.RESULT_OK, returnIntent);
                                SendSPRequestActivity.this.finish();
                            }

                        })
                        .show();

                // Records the request in the static list of MapNorralixActivity with only sender
                // and user set. It is added before the user dismisses the dialog.
                SpeedMeeting speed_meeting = new SpeedMeeting();
                speed_meeting.setSender("me");
                speed_meeting.setUser(user);

                // Added as soon as code 0 arrives, whether or not the user has tapped Ok yet.
                MapNorralixActivity.my_meetings.add(speed_meeting);

            } else if(onError == 4) {
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_2))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SendSPRequestActivity.this.finish();
                            }

                        })
                        .show();
            } else if(onError == 5) {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_5))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                        .show();
            } else if(onError == 6) {
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_3))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SendSPRequestActivity.this.finish();
                            }

                        })
                        .show();
            } else if(onError == 7) {
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_4))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SendSPRequestActivity.this.finish();
                            }

                        })
                        .show();
            } else if(onError == 9) {
                new AlertDialog.Builder(SendSPRequestActivity.this)
                        .setMessage(getString(R.string.meeting_request_error_9))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SendSPRequestActivity.this.finish();
                            }

                        })
                        .show();
            } else {
                spinKitView.setVisibility(View.GONE);
                request_button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The local onError shadows the field, and the final line copies it out for onPostExecute to
     * read.
     */
    private void parseJSONgetSpeedMeetingRequest(String responseString) throws JSONException {
        JSONObject JSONgetMeetings = new JSONObject(responseString);
        int onError = JSONgetMeetings.getInt("error");
        String onErrorName = JSONgetMeetings.getString("error_name");

        this.onError = onError;

    }

    /**
     * A request is sent only once a selectable slot is chosen. The button is hidden while the
     * spinner runs so a second tap cannot resend. It comes back on a network error, error code 5
     * or an unhandled error code.
     */
    public void sendSpRequest(View view) {
        // Hidden button plus visible spinner is the state while waiting; changeMeetingDate handles
        // an existing meeting and getSpeedMeetingRequest a new one.
        if (auxSlot.getId() != 0) {
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            if(change){
                changeMeetingDate();
            } else {
                getSpeedMeetingRequest();
            }
        } else {
            Toast.makeText(this, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses both "yyyy-MM-dd HH:mm:ss" strings and converts the millisecond difference to whole
     * minutes by integer division. For example, 10:00:00 to 10:45:30 is 2,730,000 ms, which gives
     * 45. Any exception returns -1, and an end before the start gives a negative value.
     */
    public long calculateMinutes(String date_start_2, String date_end_2) {
        String date_string_start = date_start_2;
        String date_string_end = date_end_2;

        //*************** Format **********************
        //Dates to compare
        String CurrentDate = date_string_start;
        String FinalDate = date_string_end;

        Date Date1 = null;
        Date Date2 = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date1 = format.parse(CurrentDate);
            Date2 = format.parse(FinalDate);

            long diff = Date2.getTime() - Date1.getTime();

            return diff / 1000 / 60;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity without calling setResult, so the caller gets no
        // RESULT_OK.
        int id = item.getItemId();

        // Check if the View that was pressed is the one we want
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
