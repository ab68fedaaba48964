/*
 * Lets the user ask another attendee of the current event for a meeting. onCreate loads that
 * attendee, chosen by the "user" intent extra, and the event's meetmap from the local database.
 * The date and time pickers fill final_date and final_time, and the meetmap's start and end bound
 * the date picker. sendMeeting checks that both values are set, then requestMeeting posts them
 * with Volley, and parseJSONrequestMeeting either closes the screen or restores the button. While
 * a request is pending the spinner replaces the button.
 */
package com.norralix.eventsbox.meetings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private TextView user;
    private TextView date;
    private TextView time;
    private EditText comment;
    private TextView counter;
    /**
     * Id of the attendee being asked, taken from the intent extra "user" (0 if absent) and sent as
     * the "user" parameter.
     */
    private int id;
    /**
     * Chosen date as "yyyy-MM-dd", set in onDateSet; it stays empty until a date is picked, and
     * sendMeeting relies on that.
     */
    private String final_date = "";
    /**
     * Chosen start time as "HH:mm:ss" in 24-hour form, set in onTimeSet; it stays empty until a
     * time is picked.
     */
    private String final_time = "";
    private SpinKitView spinKitView;
    private Button request_button;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private Attendee attendee;
    private Attendee attendee_my;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Meetmap of the current event, whose local start and end dates limit which days selectDate
     * offers.
     */
    private Meetmap meetmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        setTitle(getString(R.string.meeting_request));

        Intent intent = getIntent();
        id = intent.getIntExtra("user", 0);

        user = findViewById(R.id.meeting_user);
        date = findViewById(R.id.meeting_date);
        time = findViewById(R.id.meeting_time);
        comment = findViewById(R.id.meeting_comment);
        counter = findViewById(R.id.meeting_comment_counter);
        spinKitView = findViewById(R.id.meeting_spin);
        request_button = findViewById(R.id.meeting_request);

        // Load the contact's data to display
        eventDatabase=EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id, getApplicationContext());
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)), getApplicationContext());

        // The label is built straight from the loaded attendee, so selectAttendee must find the id
        // passed in the intent.
        String name_label = attendee.getName(this)+" "+attendee.getLastName(this);
        user.setText(name_label);

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 250 on every edit; the watcher only displays
                // the count and does not cut the text.
                counter.setText(comment.getText().length()+" / 250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Loaded for the event id stored in preferences; selectDate reads it, so it must be set
        // before a date is picked.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this), getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the field, so the attendee id sent with the request is not
        // affected.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting(View view) {
        // Only date and time are required; an empty comment is replaced in getParams.
        if (final_date.equals("") || final_time.equals("")) {
            Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
        } else {
            // Hiding the button while the spinner shows keeps a second request from being sent
            // until a response or error brings it back.
            spinKitView.setVisibility(View.VISIBLE);
            request_button.setVisibility(View.GONE);
            // Send the request
            requestMeeting();
        }

    }

    public void selectDate(View v) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the part before the first space of each meetmap value is parsed, so any time of day
        // after the date is dropped; a value not starting with yyyy-MM-dd makes parse throw
        // ParseException to the caller.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datStart = meetmap.getDateStartLocal(getApplicationContext());
        String datEnd = meetmap.getDateEndLocal(getApplicationContext());
        String[] dateStartSplit = datStart.split(" ");
        String[] dateEndSplit = datEnd.split(" ");

        Date dateStart = myFormat.parse(dateStartSplit[0]);
        Date dateEnd = myFormat.parse(dateEndSplit[0]);

        // The picker opens on today's date, while the min and max below hold selection to the
        // event's days.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        // Both limits are the millisecond values of midnight, in the default time zone, on the
        // start and end dates.
        datePickerDialog.getDatePicker().setMinDate(dateStart.getTime());
        datePickerDialog.getDatePicker().setMaxDate(dateEnd.getTime());
        datePickerDialog.show();

    }

    public void selectTime(View v) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The dialog follows the device's 12/24-hour setting for display, but onTimeSet always
        // receives a 0–23 hour.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so month 2, day 5 becomes "-03-05" after the year.
        int final_month = month + 1;
        final_date = year + "-" + String.format("%02d", final_month) + "-" + String.format("%02d", dayOfMonth);

        Date date_formated;
        try {

            // The built string is parsed back into a Date only so it can be shown as weekday, day
            // and month name, e.g. a weekday followed by "5 March".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date_formated = simpleDateFormat.parse(final_date);
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM");
            this.date.setText(sdf.format(date_formated));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-padding makes hour 9, minute 5 show as "09:05" and be sent as "09:05:00".
        String pretty_time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
        final_time = pretty_time + ":00";
        time.setText(pretty_time);
    }

    public void alertEmptyFields() {

    }

    private void requestMeeting() {
        // POST whose form body comes from getParams below; success and failure both end in the
        // listeners, which put the button back unless the request succeeded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that is not valid JSON, or lacks a key, is reported the same way
                        // as a network failure.
                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(com.norralix.eventsbox.R.string.no_internet), Toast.LENGTH_SHORT).show();
                            spinKitView.setVisibility(View.GONE);
                            request_button.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(com.norralix.eventsbox.R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                        request_button.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meeting_request");
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", String.valueOf(id));
                params.put("date", final_date);
                params.put("time_start", final_time);

                // A blank or whitespace-only comment is replaced by a resource string, so the
                // server always receives a non-empty comment.
                if (comment.getText().toString().trim().equals("")) {
                    params.put("comment", getResources().getString(R.string.meeting_empty_comment));
                }else {
                    params.put("comment", comment.getText().toString().trim());
                }

                return params;
            }
        };

        // Queued on the app-wide queue from VolleySingleton; Volley delivers the listener
        // callbacks on the main thread, so they may change views directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONrequestMeeting(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Both keys are required. A missing key throws JSONException, which the caller reports
        // before bringing the button back.
        int error = object.getInt("error");
        String error_name = object.getString("error_name");
        // An error code of 0 means the request was accepted; the screen closes without a message.
        if (error == 0) {
            finish();
        } else {
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
            // Any other code leaves the screen open with the button back and shows the server's
            // error_name text.
            Toast.makeText(getApplicationContext(), error_name + "", Toast.LENGTH_SHORT).show();
        }
    }
}
