/*
 * Shows a floating detail card for one speed meeting with another attendee, read from the
 * "meeting" and "user" extras of the launching intent. onCreate fills the card in one pass: avatar
 * or initial, name, company, table, comment, time and localized date. It then shows buttons
 * according to the meeting's status and sender. From the card the user can open the attendee
 * profile, open a chat, add a status-1 meeting to the device calendar, or request a call URL. The
 * call request is offered only while the server clock lies inside the meeting slot and the
 * meeting's session has video calls on. createVideoCall posts the request through the shared
 * Volley queue, and parseJSONgetCreateVideoCall opens the call screen with the returned URL.
 */
package com.norralix.eventsbox.agendaPopup;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPCallHelp2Activity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaPopupMeetingActivity extends AppCompatActivity {

    /**
     * Both fields are set from intent extras at the start of onCreate. The click handlers read
     * them later, so they hold for the activity's lifetime.
     */
    private SpeedMeeting meeting;
    private Attendee user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_meeting_floating_layout);

        // Neither extra is checked for null, and the code below calls methods on both. The
        // launching screen must therefore supply a SpeedMeeting and an Attendee.
        meeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");
        user = (Attendee) getIntent().getSerializableExtra("user");

        CircleImageView image = (CircleImageView) findViewById(R.id.detail_meeting_image);
        TextView name = (TextView) findViewById(R.id.detail_meeting_name);
        TextView position = (TextView) findViewById(R.id.detail_meeting_position);

        TextView date = (TextView) findViewById(R.id.detail_meeting_date);
        TextView hour = (TextView) findViewById(R.id.detail_meeting_hour);
        TextView location = (TextView) findViewById(R.id.detail_meeting_location);
        ImageView locationIcon = (ImageView) findViewById(R.id.icon_location_detail_meeting);

        TextView description = (TextView) findViewById(R.id.detail_meeting_description);


        Button add_meeting = (Button) findViewById(R.id.detail_meeting_add_meeting);
        Button chat = (Button) findViewById(R.id.detail_meeting_chat);
        Button postpone = (Button) findViewById(R.id.detail_meeting_pospone);
        Button check = (Button) findViewById(R.id.detail_meeting_check);

        TextView noImage = (TextView) findViewById(R.id.noImage);

        // Each of the four action buttons gets its own white drawable with a 1-pixel outline in
        // the event's color. One drawable instance holds a single set of bounds, so it cannot back
        // several views at once.
        GradientDrawable gdDrawable = new GradientDrawable();
        gdDrawable.setColor(getResources().getColor(R.color.white));
        gdDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gdDrawable.setCornerRadius(3f);

        add_meeting.setBackground(gdDrawable);
        add_meeting.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        gdDrawable = new GradientDrawable();
        gdDrawable.setColor(getResources().getColor(R.color.white));
        gdDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gdDrawable.setCornerRadius(3f);

        chat.setBackground(gdDrawable);
        chat.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        gdDrawable = new GradientDrawable();
        gdDrawable.setColor(getResources().getColor(R.color.white));
        gdDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gdDrawable.setCornerRadius(3f);

        postpone.setBackground(gdDrawable);
        postpone.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        gdDrawable = new GradientDrawable();
        gdDrawable.setColor(getResources().getColor(R.color.white));
        gdDrawable.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        gdDrawable.setCornerRadius(3f);

        check.setBackground(gdDrawable);
        check.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        LinearLayout pending = (LinearLayout) findViewById(R.id.detail_meeting_pending);
        LinearLayout accepted = (LinearLayout) findViewById(R.id.detail_meeting_accepted);
        LinearLayout pending_me = (LinearLayout) findViewById(R.id.detail_meeting_pending_me);
        LinearLayout confirmButton = (LinearLayout) findViewById(R.id.detail_meeting_confirm_button);
        LinearLayout declineButton = (LinearLayout) findViewById(R.id.detail_meeting_decline_button);




        ImageButton close_button = (ImageButton) findViewById(R.id.close_detail_meeting);



        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty image path switches to a text avatar showing the first letter of the name. If
        // the name is empty too, the avatar shows a dash.
        if (!user.getImg(getApplicationContext()).equals("")) {

            Picasso.get().load(user.getImg(getApplicationContext())).into(image);

        } else {
            image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);

            if (!user.getName(getApplicationContext()).equals("")){
                noImage.setText(String.valueOf(user.getName(getApplicationContext()).charAt(0)));
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);

            // The noImage view's background from the layout is reused and recoloured. That
            // background must be a shape drawable, or the cast fails.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));

            noImage.setBackground(drawable);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the networking setting equals 2, tapping the avatar does nothing. A user
                // with id 0 also opens nothing.
                if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2){
                    return;
                } else {
                    if (user.getId() != 0) {
                        // DetailAttendeeActivity receives a one-item list, index 0 and single=1,
                        // so the profile screen shows just this attendee.
                        ArrayList<Attendee> sendAttendees = new ArrayList<>();

                        sendAttendees.add(user);

                        Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("indexAttendee", 0);
                        intent.putExtra("listaAttendees", sendAttendees);
                        intent.putExtra("single", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });


        name.setText(user.getName(getApplicationContext())+" "+user.getLastName(getApplicationContext()));
        description.setText(meeting.getComment());
        position.setText(user.getCompany(getApplicationContext()));

        // The table text serves as the location. When it is empty, both the text and its icon are
        // set to GONE rather than INVISIBLE, so no blank row remains.
        if (!meeting.getTable().equals("")){
            location.setText(meeting.getTable());
            location.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }

        if (meeting.getComment().equals("")) {
            description.setVisibility(View.GONE);
        }

        // Times arrive as HH:mm:ss and the seconds are dropped, so 09:30:00 becomes 09:30. The
        // split expects at least two colon-separated fields.
        String timeStartLocal = meeting.getTimeStartLocal(getApplicationContext());
        String[] parts = timeStartLocal.split(":");
        String timeStart = parts[0] + ":" + parts[1];

        String timeEndLocal = meeting.getTimeEndLocal(getApplicationContext());
        String[] parts2 = timeEndLocal.split(":");
        String timeEnd = parts2[0] + ":" + parts2[1];

        // An end time of 00:00:00 is treated as having no end, so only the start is shown, e.g.
        // 09:30 instead of 09:30 - 11:00.
        if (!meeting.getTimeEndLocal(getApplicationContext()).equals("00:00:00")){
            hour.setText(timeStart+" - "+timeEnd);
        } else {
            hour.setText(timeStart);
        }

        try {
            // The date is parsed only to get the weekday and month names in the default locale.
            // The day number is taken straight from the third dash-separated field, so it keeps
            // any leading zero, such as 05.
            Date date_dateSession = new SimpleDateFormat("yyyy-MM-dd").parse(meeting.getDateLocal(getApplicationContext()));
            String weekdayofSession = new SimpleDateFormat("EEEE").format(date_dateSession);
            // Weekday names come out lowercase in some locales, so the first letter is uppercased.
            weekdayofSession = weekdayofSession.substring(0, 1).toUpperCase() + weekdayofSession.substring(1);
            String monthSession = new SimpleDateFormat("MMMM").format(date_dateSession);
            // Spanish puts "de" between day and month; other languages get day and month separated
            // by a space. If parsing fails, the stack trace is printed and the date text is left
            // as the layout set it.
            if (Locale.getDefault().getLanguage().equals("es")) {
                date.setText(weekdayofSession + " " + meeting.getDateLocal(getApplicationContext()).split("-")[2] + " de " + monthSession);
            } else {
                date.setText(weekdayofSession + " " + meeting.getDateLocal(getApplicationContext()).split("-")[2] + " " + monthSession);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // MessageActivity gets the user's id, name and image, the full Attendee, and a "detail"
        // marker naming this screen as the caller.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser", user.getId());
                bundle.putString("name", user.getName(getApplicationContext()));
                bundle.putString("urlImage", user.getImg(getApplicationContext()));
                bundle.putSerializable("attendee", user);
                bundle.putString("detail", "detailActivity");
                newIntent.putExtras(bundle);
                startActivity(newIntent);
            }
        });

        // Status 0 shows chat and one of the two pending panels, chosen by sender. Pending is
        // shown when the sender is "me"; pending_me is shown for any other sender.
        if (meeting.getStatus() == 0) {
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);
            accepted.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);

            if (meeting.getSender().equals("me")){
                pending_me.setVisibility(View.GONE);
                pending.setVisibility(View.VISIBLE);
            } else {
                pending_me.setVisibility(View.VISIBLE);
                pending.setVisibility(View.GONE);
            }
        } else if (meeting.getStatus() == 1) {

            // Status 1 hides all status panels and offers the add-to-calendar button instead.
            check.setVisibility(View.GONE);
            postpone.setVisibility(View.GONE);
            chat.setVisibility(View.VISIBLE);

            pending.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.VISIBLE);

            add_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calendars start at the current time. If either date string fails to
                    // parse, the stack trace is printed and the intent is still sent with whatever
                    // values were set.
                    Calendar beginTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();

                    SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date_in_string = meeting.getDateLocal(getApplicationContext()) + " " + meeting.getTimeStartLocal(getApplicationContext());
                    try {
                        beginTime = toCalendar(inFormat.parse(date_in_string));
                        endTime = toCalendar(inFormat.parse(meeting.getDateLocal(getApplicationContext()) + " " + meeting.getTimeEndLocal(getApplicationContext())));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // ACTION_EDIT with the calendar event MIME type opens a calendar editor for a
                    // new event. It is prefilled with the attendee's name, the comment, and the
                    // start and end in milliseconds.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", "Meeting with " + user.getName(getApplicationContext()) + " " + user.getLastName(getApplicationContext()));
                    intent.putExtra("description", meeting.getComment());
                    intent.putExtra("beginTime", beginTime.getTimeInMillis());
                    intent.putExtra("endTime", endTime.getTimeInMillis());

                    intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                    startActivity(intent);
                }
            });
        } else {
            // Any other status hides every status panel and the calendar button. Chat and postpone
            // keep the visibility the layout gives them.
            pending.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            pending_me.setVisibility(View.GONE);
            add_meeting.setVisibility(View.GONE);
        }

        //Hide check button
        check.setVisibility(View.GONE);

        TextView call = (TextView) findViewById(R.id.detail_meeting_call);
        // Start and end are built as full timestamps in the same yyyy-MM-dd HH:mm:ss form that the
        // calendar handler parses.
        String lastDateTime = meeting.getDateLocal(getApplicationContext()) + " " + meeting.getTimeEndLocal(getApplicationContext());
        String firstDateTime = meeting.getDateLocal(getApplicationContext()) + " " + meeting.getTimeStartLocal(getApplicationContext());

        Date lastDate = null;
        Date firstDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            lastDate = formatter.parse(lastDateTime);
            firstDate = formatter.parse(firstDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The server's clock, as stored in preferences, decides the call window rather than the
        // device clock.
        Date serverDate = PreferencesApp.getServerDateDate(getApplicationContext());

        // The window is inclusive: the button can appear when start <= server time <= end. For a
        // 09:30–10:00 slot it qualifies at 09:30:00 and at 10:00:00, but not at 10:00:01.
        if (!serverDate.after(lastDate) && !serverDate.before(firstDate)) {
            //Iniciar nueva videollamada
            for (SPSession session : MapNorralixActivity.meeting_sessions) {
                // The call button is enabled only by a session from the shared
                // MapNorralixActivity.meeting_sessions list whose id matches this meeting's
                // session and whose video-call flag is 1. Otherwise the call view keeps the
                // layout's visibility.
                if (session.getId() == meeting.getSession() && session.getVideocall_activated() == 1){
                    call.setText("Entrar a la reunión");
                    call.setVisibility(View.VISIBLE);

                    GradientDrawable videocallDrawable = new GradientDrawable();
                    videocallDrawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));

                    call.setBackground(videocallDrawable);

                    call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Obtener url videocall
                            createVideoCall(meeting);
                        }
                    });
                }
            }
        }

        // This is checked last so that a disabled messages permission overrides the VISIBLE set by
        // the status branches.
        if (!PreferencesNorralix.getPermsMessages(getApplicationContext()))
            chat.setVisibility(View.GONE);
    }

    /**
     * Posts a create-videocall request for the given meeting, using the event id and session token
     * from preferences. Volley delivers the result to the listeners below on the main thread.
     */
    public void createVideoCall(SpeedMeeting videocall) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Responses that arrive after the activity has begun finishing are
                        // dropped, so no toast or new screen appears over a closed card.
                        if (isFinishing()){
                            // Do nothing
                        } else {
                            try {
                                parseJSONgetCreateVideoCall(response, videocall);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (isFinishing()) {
                            //do nothing
                        } else {
                            // The VolleyError's string form is shown exactly as Volley builds it.
                            Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it sends the request and encodes these entries as
                // form fields of the POST body.
                Map<String, String>  params = new HashMap<String, String>();

                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(videocall.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting videocall) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // The "error" field is 0 on success; any other value shows error_name and stops.
        // error_name is read before that check, so it must be present in every response. If it is
        // missing, a JSONException is raised and the caller only prints it.
        int success = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (success != 0) {
            Toast.makeText(getApplicationContext(), error_name, Toast.LENGTH_LONG).show();
            return;
        }

        String url_videocall = jsonObject.getString("url_videocall");

        // SPCallHelp2Activity receives the returned URL and the meeting.
        Intent intent = new Intent(getApplicationContext(), SPCallHelp2Activity.class);
        intent.putExtra("url_videocall", url_videocall);
        intent.putExtra("meeting", videocall);
        startActivity(intent);
    }

    /**
     * Wraps a Date in a Calendar using the default time zone and locale, so the calendar intent
     * can take milliseconds from getTimeInMillis.
     */
    public static Calendar toCalendar(Date date){
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
