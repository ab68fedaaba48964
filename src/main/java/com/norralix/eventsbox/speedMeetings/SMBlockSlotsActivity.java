/*
 * Lets the user mark time slots of one speed-meeting session as blocked and sends the choice to
 * the server. onCreate reads the session from the "session" extra and sets up a three-column grid
 * over hoursArrayList, where date rows span the full width. It then chains three POSTs:
 * mm_get_meetings_session builds the slot list grouped by date, mm_get_locked_slots pre-selects
 * already blocked slots and reveals the grid, and mm_get_meetings flags slots holding a status-1
 * meeting of this session. Taps toggle the selected flag in hoursArrayList. Accept sends every
 * selected slot with mm_set_locked_slots and closes the screen on error 0.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.meetingSlots.MeetingChooseDateAdapter;
import com.norralix.eventsbox.model.Slot;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMBlockSlotsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MeetingChooseDateAdapter adapter;

    private TextView accept_button;
    private TextView cancel_button;
    private LinearLayout layout_buttons;

    /**
     * Slots as parsed from the first reply, with ids 1..n in reply order; used only to rebuild
     * hoursArrayList.
     */
    private ArrayList<Slot> slotsArrayList;
    /**
     * Backing list of the adapter: a header item before the first slot of each date, then the
     * slots; its selected flags are exactly what blockSlots sends.
     */
    private ArrayList<Slot> hoursArrayList;
    private SPSession spSession;

    private ProgressBar progressBar;
    /**
     * Modal "Saving..." dialog, not cancelable, shown from the start of blockSlots until its reply
     * or error arrives.
     */
    private ProgressDialog PD;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smblock_slots);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SMBlockSlotsActivity.this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.block_slots));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Saving...");
        PD.setCancelable(false);

        // The intent must carry a serialized SPSession under "session"; every request's parameters
        // read spSession.getId(), so a missing extra fails there.
        spSession = (SPSession) getIntent().getSerializableExtra("session");

        slotsArrayList = new ArrayList<>();
        hoursArrayList = new ArrayList<>();

        accept_button = findViewById(R.id.dialog_meeting_select_button);
        cancel_button = findViewById(R.id.dialog_meeting_cancel_button);
        layout_buttons = findViewById(R.id.block_slots_buttons);
        progressBar = findViewById(R.id.progress_bar_block_slots);
        recyclerView = findViewById(R.id.dialog_meeting_recycler_slots);

        // Accept is filled with the theme colour and white text; cancel below gets a white fill
        // with a theme-coloured border and text.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(10);
        myGrad.setStroke(4, PreferencesNorralix.getColor(SMBlockSlotsActivity.this));
        myGrad.setColor(PreferencesNorralix.getColor(SMBlockSlotsActivity.this));
        accept_button.setBackground(myGrad);
        accept_button.setTextColor(Color.WHITE);

        myGrad = new GradientDrawable();
        myGrad.setCornerRadius(10);
        myGrad.setStroke(4, PreferencesNorralix.getColor(SMBlockSlotsActivity.this));
        myGrad.setColor(Color.WHITE);
        cancel_button.setBackground(myGrad);
        cancel_button.setTextColor(PreferencesNorralix.getColor(SMBlockSlotsActivity.this));

        // Bordered white background for the buttons bar
        GradientDrawable mySideGrad = new GradientDrawable();
        mySideGrad.setStroke(4, Color.parseColor("#e8e7e7"));
        mySideGrad.setColor(Color.WHITE);
        layout_buttons.setBackground(mySideGrad);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid turns visible only after both the slot list and the locked slots have
                // parsed, so a tap during loading or after a load error sends nothing.
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    return;
                }
                blockSlots();
            }
        });

        adapter = new MeetingChooseDateAdapter(getApplicationContext(), hoursArrayList, new MeetingChooseDateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Slot slot) {

                // Headers and slots flagged as meetings ignore taps; other slots are matched by
                // id, which parsing makes unique among data slots, and their flag flips between 0
                // and 1.
                if (slot.getHeader() != 1 && slot.getIs_meeting() != 1) {
                    for (Slot slot1 : hoursArrayList) {
                        if (slot1.getId() == slot.getId()) {
                            if (slot1.getSelected() == 0) {
                                slot1.setSelected(1);
                            } else {
                                slot1.setSelected(0);
                            }
                        }
                    }
                    // The whole list is redrawn because the toggled item's position is not tracked
                    // here.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        // Items of view type 1 take all three columns and others one cell, e.g. a header followed
        // by four slots lays out as a header row, a row of three and a row of one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The grid stays hidden while the progress bar shows, until the load chain below makes it
        // visible.
        recyclerView.setVisibility(View.GONE);

        getSpeedMeetingSlotsAll();
    }

    private void getSpeedMeetingSlotsAll() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Each callback returns early once the activity is finishing, so a late
                        // reply does not touch views or open dialogs on a closed screen.
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetSpeedMeetingSlotsAll(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            errorGetLockedSlots();
                            return;
                        }

                        // Reached only when the reply parsed with error 0.
                        getLockedSlots();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        errorGetLockedSlots();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings_session");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SMBlockSlotsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SMBlockSlotsActivity.this.getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                params.put("user", PreferencesNorralix.getId(SMBlockSlotsActivity.this.getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Needs "error" and "error_name" in every reply; with error 0 it rebuilds both lists,
     * inserting a header the first time each date appears, e.g. dates A, A, B give [header A, slot
     * 1, slot 2, header B, slot 3].
     */
    private void parseJSONgetSpeedMeetingSlotsAll(String jsonString) throws JSONException {
        JSONObject rootObject = new JSONObject(jsonString);

        int error = rootObject.getInt("error");
        String errorName = rootObject.getString("error_name");

        if (error == 0) {

            // Clearing both lists first keeps a repeated call from appending duplicate slots and
            // headers.
            slotsArrayList.clear();

            JSONArray slots = rootObject.getJSONArray("slots");
            for (int i = 0; i < slots.length(); i++) {

                JSONObject jsonObject = slots.getJSONObject(i);

                String date = jsonObject.getString("date");
                String time_start = jsonObject.getString("time_start");
                String time_end = jsonObject.getString("time_end");

                Slot slot = new Slot();
                // Ids start at 1 and follow reply order; the tap handler relies on them to find
                // the tapped slot.
                slot.setId(i+1);
                slot.setDate(date);
                slot.setTime_start(time_start);
                slot.setTime_end(time_end);

                slotsArrayList.add(slot);
            }

            hoursArrayList.clear();

            for (Slot slot1 : slotsArrayList) {

                boolean check_present_header = false;
                for (Slot slot2 : hoursArrayList) {
                    if (slot2.getDate().equals(slot1.getDate())) {
                        check_present_header = true;
                    }
                }

                if (!check_present_header) {

                    Slot slot_header = new Slot();
                    slot_header.setDate(slot1.getDate());
                    slot_header.setHeader(1);

                    hoursArrayList.add(slot_header);
                }

                hoursArrayList.add(slot1);
            }
        } else {
            // Turning the server error into an exception lets the caller use a single failure path
            // for bad JSON and refused requests.
            throw new JSONException(errorName);
        }
    }

    private void getLockedSlots() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        // Hidden before parsing so the spinner disappears whether the locked slots
                        // parse or the error dialog follows.
                        progressBar.setVisibility(View.GONE);

                        //aggiornare l'adapter
                        try {
                            parseJSONgetLockedSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorGetLockedSlots();
                            return;
                        }
                        recyclerView.setVisibility(View.VISIBLE);

                        // Meetings load only after the locked slots, and the grid is already
                        // visible by then; a failed meeting request leaves the slots without
                        // meeting flags.
                        getSpeedMeetingList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        errorGetLockedSlots();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_locked_slots");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SMBlockSlotsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SMBlockSlotsActivity.this.getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                params.put("user", PreferencesNorralix.getId(SMBlockSlotsActivity.this.getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Each locked entry is matched by exact string equality of "date time_start" and "date
     * time_end" against each slot, so the server's formats must match the slot fields character
     * for character.
     */
    private void parseJSONgetLockedSlots(String jsonString) throws JSONException {
        JSONObject rootObject = new JSONObject(jsonString);

        int error = rootObject.getInt("error");
        String errorName = rootObject.getString("error_name");

        if (error == 0) {

            JSONArray slots = rootObject.getJSONArray("results");
            for (int i = 0; i < slots.length(); i++) {

                JSONObject jsonObject = slots.getJSONObject(i);

                String time_start = jsonObject.getString("time_start");
                String time_end = jsonObject.getString("time_end");

                for (Slot slot : hoursArrayList) {

                    String slot_start_complete = slot.getDate() + " " + slot.getTime_start();
                    String slot_end_complete = slot.getDate() + " " + slot.getTime_end();

                    if (slot_start_complete.equals(time_start) && slot_end_complete.equals(time_end)) {
                        slot.setSelected(1);
                        // Stops at the first matching slot, so one locked entry selects at most
                        // one slot.
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        } else {
            throw new JSONException(errorName);
        }
    }

    private void getSpeedMeetingList() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            parseJSONgetSpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Beyond the finishing check nothing happens on failure: no dialog is shown
                    // and the grid stays usable.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // No session parameter is sent, so the reply can cover several sessions and the
                // parser filters by spSession's id.
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SMBlockSlotsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SMBlockSlotsActivity.this.getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Unlike the other parsers, a nonzero error is ignored without throwing, leaving all slots
     * unflagged.
     */
    private void parseJSONgetSpeedMeetingList(String jsonString) throws JSONException {
        JSONObject rootObject = new JSONObject(jsonString);

        int error = rootObject.getInt("error");
        String errorName = rootObject.getString("error_name");

        if (error == 0) {
            JSONArray meetings = rootObject.getJSONArray("results");
            for (int i = 0; i < meetings.length(); i++) {

                JSONObject jsonObject = meetings.getJSONObject(i);

                SpeedMeeting speedMeeting = new SpeedMeeting(jsonObject);
                // Only meetings of this session whose status is 1 mark a slot.
                if (speedMeeting.getSession() == spSession.getId() && speedMeeting.getStatus() == 1) {

                    for (Slot slot : hoursArrayList) {

                        String slot_start_complete = slot.getDate() + " " + slot.getTime_start();
                        String slot_end_complete = slot.getDate() + " " + slot.getTime_end();
                        String slot_meeting_start_complete = speedMeeting.getDate() + " " + speedMeeting.getTime_start();
                        String slot_meeting_end_complete = speedMeeting.getDate() + " " + speedMeeting.getTime_end();

                        if (slot_start_complete.equals(slot_meeting_start_complete) && slot_end_complete.equals(slot_meeting_end_complete)) {
                            // The meeting flag makes the tap handler skip this slot; its selected
                            // flag is left as the locked-slot step set it, so it is still sent on
                            // save.
                            slot.setIs_meeting(1);
                            break;
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for failures in both the slot and the locked-slot step; the dialog cannot be dismissed
     * by back, and Ok closes the screen, since nothing loaded can be edited.
     */
    void errorGetLockedSlots() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.generic_message_title))
                .setMessage(getString(R.string.generic_message_desc))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }

    /**
     * Collects every selected item of hoursArrayList into a JSON array of time_start/time_end
     * strings; with nothing selected it sends an empty array.
     */
    public void blockSlots() {

        PD.show();

        JSONArray slots = new JSONArray();

        for (Slot slot: hoursArrayList) {
            if (slot.getSelected() == 1) {

                // Keeps the first two colon-separated fields, e.g. "09:30:00" becomes "09:30"; a
                // time without a colon makes index 1 throw ArrayIndexOutOfBoundsException.
                String start = slot.getTime_start().split(":")[0] + ":" + slot.getTime_start().split(":")[1];
                String end = slot.getTime_end().split(":")[0] + ":" + slot.getTime_end().split(":")[1];

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time_start", slot.getDate() + " " + start);
                    jsonObject.put("time_end", slot.getDate() + " " + end);

                    slots.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }

                        // Dismissed before parsing so the dialog closes on success, on a server
                        // error and on bad JSON alike.
                        PD.dismiss();
                        try {
                            parseJSONBlockSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorSetLockedSlots();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        PD.dismiss();
                        errorSetLockedSlots();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_set_locked_slots");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(SMBlockSlotsActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(SMBlockSlotsActivity.this.getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                // String.valueOf gives the array's JSON text; the array is fully built before the
                // request is queued, so getParams always sees the complete selection.
                params.put("content", String.valueOf(slots));
                return params;
            }
        };
        VolleySingleton.getInstance(SMBlockSlotsActivity.this).addToRequestQueue(request);
    }

    private void parseJSONBlockSlots(String jsonString) throws JSONException {
        JSONObject rootObject = new JSONObject(jsonString);

        int error = rootObject.getInt("error");
        String errorName = rootObject.getString("error_name");

        // The screen closes once a reply parses with error 0. A nonzero error shows the error
        // dialog instead. A reply missing either key throws before this line and the screen stays open.
        if (error != 0) {
            errorSetLockedSlots();
            return;
        }
        finish();
    }

    /**
     * Ok only dismisses the dialog and leaves the screen and its selection in place, so Accept can
     * be pressed again.
     */
    void errorSetLockedSlots() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.generic_message_title))
                .setMessage(getString(R.string.generic_message_desc))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
}
