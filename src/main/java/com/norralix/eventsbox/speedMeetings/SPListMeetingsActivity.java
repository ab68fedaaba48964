package com.norralix.eventsbox.speedMeetings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.notifications.NotificationUtils;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPListMeetingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SPListAdapter adapter;

    private int sp_screen = 0;
    private boolean activated = false;
    private boolean manage_activated = true;

    private SPSession spSession;

    private EventDatabase eventDatabase;
    private ProgressDialog PD;
    private AlertDialog alertDialog;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    private CardView finished_session_card;
    private TextView finished_session_text;

    private CardView timezone_card;
    private TextView timezone_text;

    private CardView empty_card;
    private TextView empty_text;

    private ArrayList<SPSession> sessionsArrayList;
    private ArrayList<SpeedMeeting> meetingArrayList;
    private ArrayList<SpeedMeeting> auxMeetingArrayList;
    private final ArrayList<SpeedMeeting> parsedMeetings = new ArrayList<>();
    private final ArrayList<SpeedMeeting> parsedAuxMeetings = new ArrayList<>();
    private ArrayList<Join> joinArrayListFilter;

    private SpinKitView spinKitView;

    private boolean header_exists = false;

    /**
     * The attendee filter menu is inflated only on the requests screen (screen 1).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (sp_screen == 1) {
            getMenuInflater().inflate(R.menu.menu_sp_user_filter, menu);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splist_meetings);

        joinArrayListFilter = new ArrayList<>();

        // The session extra is required, because spSession is dereferenced below and in every
        // action.
        spSession = (SPSession) getIntent().getSerializableExtra("session");
        activated = getIntent().getBooleanExtra("activated",false);
        sp_screen = getIntent().getIntExtra("screen",0);

        // manage_activated stays true unless the extra is present.
        if (getIntent().hasExtra("manage_activated")) {
            manage_activated = getIntent().getBooleanExtra("manage_activated",true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(SPListMeetingsActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");

            if (sp_screen == 1) {
                setTitle(getString(R.string.sm_title_my_requests));
            } else {
                setTitle(getString(R.string.sm_title_meeting_calendar));
            }
        }

        finished_session_card = (CardView) findViewById(R.id.finished_session_card);
        finished_session_text = (TextView) findViewById(R.id.finished_session_text);

        timezone_card = (CardView) findViewById(R.id.sm_banner_timezone_card);
        timezone_text = (TextView) findViewById(R.id.sm_banner_timezone_text);

        empty_card = (CardView) findViewById(R.id.empty_session_card);
        empty_text = (TextView) findViewById(R.id.empty_session_text);
        empty_card.setVisibility(View.GONE);

        // Set when a status card is shown at the top. The empty card is then suppressed.
        header_exists = false;

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        eventDatabase = EventDatabase.getInstance(getApplicationContext());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        spinKitView = (SpinKitView) findViewById(R.id.speedmeeting_spin_list);

        meetingArrayList = new ArrayList<>();
        auxMeetingArrayList = new ArrayList<>();
        sessionsArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_speedmeetings_list);

        spinKitView.setVisibility(View.VISIBLE);

        // The adapter keeps references to meetingArrayList and sessionsArrayList. These lists are
        // cleared and refilled in place followed by notifyDataSetChanged, so the fields must not
        // be reassigned to new lists.
        adapter = new SPListAdapter(getApplicationContext(), activated, manage_activated, meetingArrayList, sessionsArrayList, attendeeDAOImplem, eventDatabase, new SPListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SpeedMeeting meeting) {
                // Every list action except sendMessage is ignored while speed meetings are not
                // activated.
                if (!activated) {
                    return;
                }

                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), AgendaPopupMeetingActivity.class);
                intent.putExtra("meeting", meeting);
                intent.putExtra("user", att);
                startActivity(intent);
            }

            @Override
            public void declineMeeting(SpeedMeeting meeting) {
                if (!activated) {
                    return;
                }

                // Declining or accepting is blocked once the session has finished.
                // responseMeetings checks this again.
                if (spSession.isFinished()) {
                    return;
                }

                final Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                final SpeedMeeting speedMeeting = meeting;
                AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
                FrameLayout container = new FrameLayout(getApplicationContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);
                final EditText input = new EditText(getApplicationContext());
                input.setLayoutParams(params);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setHint(getResources().getString(R.string.placeholder_messageBox));
                container.addView(input);
                builder.setView(container);
                builder.setMessage(getString(R.string.cancel_meeting_title) + " " + att.getName(getApplicationContext()) + " " + att.getLastName(getApplicationContext()) + " ?")
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                spinKitView.setVisibility(View.VISIBLE);
                                // Status 2 declines. The text typed in the dialog is sent as the
                                // justification.
                                responseMeetings(speedMeeting, 2, 0, att, input.getText().toString());
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                // Postponing is offered only for requests sent by the other attendee. It reuses
                // status 2 with change_date 1, which opens the request screen instead of calling
                // the server.
                if (!speedMeeting.getSender().equals("me")) {
                    builder.setNeutralButton(getString(R.string.postpone_date), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            responseMeetings(speedMeeting, 2, 1, att, input.getText().toString());
                        }
                    });
                }
                builder.show();
            }

            @Override
            public void acceptMeeting(SpeedMeeting meeting) {
                if (!activated) {
                    return;
                }

                if (spSession.isFinished()) {
                    return;
                }

                // Only received requests can be accepted; tapping accept on one's own request does
                // nothing.
                if (!meeting.getSender().equals("me")) {
                    final Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                    final SpeedMeeting speedMeeting = meeting;
                    new AlertDialog.Builder(SPListMeetingsActivity.this)
                            .setMessage(getString(R.string.accept_meeting_title) + " " + att.getName(getApplicationContext()) + " " + att.getLastName(getApplicationContext()) + "?")
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    spinKitView.setVisibility(View.VISIBLE);
                                    responseMeetings(speedMeeting, 1, 0, att, "");
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            }

            @Override
            public void sendMessage(SpeedMeeting meeting) {
                final Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                Bundle b = new Bundle();
                b.putInt("idUser", att.getId());
                b.putString("name", att.getName(getApplicationContext()));
                b.putString("urlImage",att.getImg(getApplicationContext()));
                b.putSerializable("attendee", att);
                b.putString("detail","detailActivity");
                intent.putExtras(b);
                startActivity(intent);
            }

            @Override
            public void giveFeedback(SpeedMeeting meeting) {
                if (!activated) {
                    return;
                }

                // Feedback value 1 means feedback was already given, so repeat taps are ignored.
                if (meeting.getFeedback() == 1) {
                    return;
                }

                popupFeedback(meeting);
            }

            @Override
            public void createCall(SpeedMeeting meeting) {
                if (!activated) {
                    return;
                }

                PD.show();
                createVideoCall(meeting);
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        spinKitView.setVisibility(View.VISIBLE);

        // The header card explains why actions are unavailable: not activated, or session
        // finished.
        if (!activated) {
            finished_session_card.setVisibility(View.VISIBLE);
            header_exists = true;
            if (sp_screen == 1) {
                finished_session_text.setText(getResources().getString(R.string.sm_not_activated_manage));
            } else {
                finished_session_text.setText(getResources().getString(R.string.sm_not_activated_agenda));
            }
        } else {
            if (spSession.isFinished()) {
                finished_session_card.setVisibility(View.VISIBLE);
                finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                header_exists = true;
            } else {
                finished_session_card.setVisibility(View.GONE);
            }
        }

        meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(SPListMeetingsActivity.this), getApplicationContext());
        if (PreferencesNorralix.getEventUTC(getApplicationContext()).equals(PreferencesApp.getLocalUTC())) {
            timezone_card.setVisibility(View.GONE);
        } else {
            timezone_card.setVisibility(View.GONE);
        }

        // Meetings are fetched only when the agenda is published or on the requests screen.
        // Otherwise the spinner stops and the not-activated card is shown without any request.
        if (spSession.getPublish_agenda() == 1 || sp_screen == 1) {
            getSpeedMeetingSessions();
        } else {
            spinKitView.setVisibility(View.GONE);

            finished_session_card.setVisibility(View.VISIBLE);
            finished_session_text.setText(getResources().getString(R.string.sm_not_activated_agenda));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // Result from SMFeedbackActivity started by popupFeedback. The meeting is marked as
            // rated in both lists. The owning session's pending-feedback counter drops by one for
            // each match in meetingArrayList.
            if (requestCode == 100) {
                SpeedMeeting meeting = (SpeedMeeting)data.getSerializableExtra("meeting");
                for (SpeedMeeting sp : meetingArrayList) {
                    if (sp.getId() == meeting.getId()) {
                        sp.setFeedback(1);
                        sp.setFeedback_done(meeting.getFeedback_done());
                        for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
                            if (session.getId() == sp.getSession()) {
                                session.setNotisFeedback(session.getNotisFeedback(getApplicationContext()) - 1);
                            }
                        }
                    }
                }

                for (SpeedMeeting sp : auxMeetingArrayList) {
                    if (sp.getId() == meeting.getId()) {
                        sp.setFeedback(1);
                        sp.setFeedback_done(meeting.getFeedback_done());
                    }
                }

                adapter.notifyDataSetChanged();
            } else if (requestCode == 2000) {
                final ArrayList<Join> join = (ArrayList<Join>) data.getSerializableExtra("join");

                joinArrayListFilter.clear();
                joinArrayListFilter.addAll(join);

                meetingArrayList.clear();

                ArrayList<SpeedMeeting> array_aux = new ArrayList<>();
                for (SpeedMeeting meeting : auxMeetingArrayList) {
                    Attendee aux_att = new Attendee();
                    aux_att.setId(meeting.getUser());
                    // contains uses Attendee.equals. A probe holding only the id therefore matches
                    // only if attendee equality is decided by id.
                    if (MapNorralixActivity.att_filter.contains(aux_att)) {
                        array_aux.add(meeting);
                    }
                }

                meetingArrayList.addAll(orderMeetings(array_aux));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // With a header card already shown, the empty card stays hidden so only one
                // message appears. Screens other than 1 and 2 keep whatever empty text the layout
                // has.
                if (meetingArrayList.size() == 0 && !header_exists) {
                    empty_card.setVisibility(View.VISIBLE);
                    if (sp_screen == 1) {
                        empty_text.setText(getString(R.string.sm_empty_manage));
                    } else if (sp_screen == 2) {
                        empty_text.setText(getString(R.string.sm_empty_agenda_1));
                    }
                } else {
                    empty_card.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks the server to create a video call for the meeting. PD, shown by createCall, is
     * dismissed in both callbacks before anything else.
     */
    public void createVideoCall(final SpeedMeeting meeting) {
        StringRequest requestServers = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        PD.dismiss();
                        try {
                            parseJSONgetCreateVideoCall(response, meeting);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        Toast.makeText(SPListMeetingsActivity.this, "" + error, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(requestServers);
    }

    /**
     * The error fields are read but not checked. A missing url_videocall throws JSONException, so
     * no call screen opens.
     */
    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting meeting) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        String url = object.getString("url_videocall");

        Intent intent = new Intent(getApplicationContext(), SPCallHelp2Activity.class);
        intent.putExtra("url_videocall",url);
        intent.putExtra("meeting",meeting);
        startActivity(intent);
    }

    /**
     * Asks whether the meeting took place before opening SMFeedbackActivity. Both answers use
     * request code 100, so onActivityResult applies the result the same way.
     */
    public void popupFeedback(SpeedMeeting meeting) {
        android.app.AlertDialog.Builder dialogBuilder1 = new android.app.AlertDialog.Builder(this);

        LayoutInflater inflaterCustom = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogViewCustom = inflaterCustom.inflate(R.layout.dialog_cancel_meeting, null);
        dialogBuilder1.setView(dialogViewCustom);
        dialogBuilder1.setCancelable(false);
        final android.app.AlertDialog alertDialog = dialogBuilder1.create();
        alertDialog.setCancelable(true);

        ImageView imageView = (ImageView) dialogViewCustom.findViewById(R.id.cancel_meeting_icon);
        imageView.setVisibility(View.GONE);

        TextView cancel_meeting_title_text = ((TextView) dialogViewCustom.findViewById(R.id.cancel_meeting_title_text));
        cancel_meeting_title_text.setText(getString(R.string.feedback_title));

        TextView cancel_meeting_text = ((TextView) dialogViewCustom.findViewById(R.id.cancel_meeting_text));
        cancel_meeting_text.setText("");

        ImageButton cancel_meeting_close = ((ImageButton) dialogViewCustom.findViewById(R.id.cancel_meeting_close));
        cancel_meeting_close.setVisibility(View.GONE);

        // The "no" button is labelled yes and starts feedback with state 1. The "yes" button is
        // labelled no and starts it with state 2.
        Button cancel_meeting_button_no = ((Button) dialogViewCustom.findViewById(R.id.cancel_meeting_button_no));
        cancel_meeting_button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SPListMeetingsActivity.this, SMFeedbackActivity.class);
                intent.putExtra("state",1);
                intent.putExtra("meeting",meeting);
                startActivityForResult(intent, 100);
                alertDialog.dismiss();
            }
        });

        Button cancel_meeting_button_yes = ((Button) dialogViewCustom.findViewById(R.id.cancel_meeting_button_yes));
        cancel_meeting_button_yes.setVisibility(View.VISIBLE);
        cancel_meeting_button_no.setText(getResources().getString(R.string.yes));
        cancel_meeting_button_yes.setText(getResources().getString(R.string.no));
        cancel_meeting_button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SPListMeetingsActivity.this, SMFeedbackActivity.class);
                intent.putExtra("state",2);
                intent.putExtra("meeting",meeting);
                startActivityForResult(intent, 100);
                alertDialog.dismiss();
            }
        });

        cancel_meeting_button_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        cancel_meeting_button_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        // One GradientDrawable instance is set as the background of both buttons.
        GradientDrawable gDraw = new GradientDrawable();
        gDraw.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gDraw.setCornerRadius(5);
        cancel_meeting_button_no.setBackground(gDraw);
        cancel_meeting_button_yes.setBackground(gDraw);
        cancel_meeting_button_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        cancel_meeting_button_yes.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();
    }

    /**
     * Loads the event's sessions, then the meeting list. A failed sessions request still loads
     * meetings, unless the activity is closing. Multi-role users get the multi-session action.
     */
    private void getSpeedMeetingSessions() {
        StringRequest requestServers = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        new parseSpeedMeetingSessions().execute(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            getSpeedMeetingList();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (PreferencesNorralix.getMultiRol(getApplicationContext())) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(requestServers);
    }

    /**
     * Parses the sessions reply on the main thread, in onPostExecute. It empties both the local
     * and the shared session lists first, so a failed or non-zero reply leaves them empty.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }


        @Override
        protected void onPostExecute(String result) {
            // The meeting list is requested only after sessions are parsed, so the two requests
            // never run at the same time from this path.
            super.onPostExecute(result);
            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();
            try {
                parseJSONgetSpeedMeetingSessions(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isFinishing()) {
                return;
            }

            getSpeedMeetingList();
        }
    }

    /**
     * Sessions are added only when error is 0. A reply missing error, error_name or results throws
     * JSONException, which the caller catches.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error == 0) {
            JSONArray array = object.getJSONArray("results");
            for (int j = 0; j < array.length(); j++) {
                JSONObject speedMeetingObject = array.getJSONObject(j);
                SPSession session = new SPSession(speedMeetingObject, getApplicationContext());
                sessionsArrayList.add(session);
                MapNorralixActivity.meeting_sessions.add(session);
            }
        }
    }

    private void getSpeedMeetingList() {
        StringRequest requestServers = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        new parseSpeedMeetingList().execute(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the spinner is hidden on failure; the list keeps its previous rows.
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(requestServers);
    }

    /**
     * Clears the parsed lists and the shared my_meetings list before parsing; onPostExecute copies
     * the parsed lists into meetingArrayList and auxMeetingArrayList. On a bad reply they all end
     * up empty, and the empty card shows once the task finishes.
     */
    public class parseSpeedMeetingList extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            parsedMeetings.clear();
            parsedAuxMeetings.clear();
            MapNorralixActivity.my_meetings.clear();
            try {
                parseJSONgetSpeedMeetingList(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            meetingArrayList.clear();
            meetingArrayList.addAll(parsedMeetings);
            auxMeetingArrayList.clear();
            auxMeetingArrayList.addAll(parsedAuxMeetings);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (meetingArrayList.size() == 0 && !header_exists) {
                empty_card.setVisibility(View.VISIBLE);
                if (sp_screen == 1) {
                    empty_text.setText(getString(R.string.sm_empty_manage));
                } else if (sp_screen == 2) {
                    empty_text.setText(getString(R.string.sm_empty_agenda_1));
                }
            } else {
                empty_card.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error == 0) {
            JSONArray array = object.getJSONArray("results");
            for (int j = 0; j < array.length(); j++) {
                JSONObject speedMeetingObject = array.getJSONObject(j);
                final SpeedMeeting meeting = new SpeedMeeting(speedMeetingObject);

                // Every parsed meeting goes into the shared my_meetings list. Only meetings of
                // this session with the status for this screen go into parsedAuxMeetings: status
                // 0 (pending) on screen 1, status 1 otherwise.
                if (meeting.getSession() == spSession.getId()) {
                    if (sp_screen == 1) {
                        if (meeting.getStatus() == 0) {
                            parsedAuxMeetings.add(meeting);
                        }
                    } else {
                        if (meeting.getStatus() == 1) {
                            parsedAuxMeetings.add(meeting);
                        }
                    }
                }

                MapNorralixActivity.my_meetings.add(meeting);

                // The finish alarm is always removed first and only set again when the local end
                // time is later than the server date. As a result, past meetings and end times
                // that fail to parse are left without an alarm.
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.removeAlarmFinishMeeting(meeting);
                String horaFinMeeting = meeting.getDateLocal(getApplicationContext()) + " " + meeting.getTimeEndLocal(getApplicationContext());
                // The text parsed here is the local date, a space, then the local end time, so
                // both parts must fit this pattern. It is parsed in the device's default time
                // zone.
                DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
                try {
                    Date dateFin = dateFormat.parse(horaFinMeeting);
                    if (dateFin.after(PreferencesApp.getServerDateDate(getApplicationContext()))) {
                        notificationUtils.setAlarmFinishMeeting(dateFin.getTime(), meeting, meeting.getTimeEndLocal(getApplicationContext()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            // parsedMeetings receives the ordered copy with header rows. parsedAuxMeetings
            // keeps the unordered, header-free set that the filter result rebuilds from.
            parsedMeetings.addAll(orderMeetings(parsedAuxMeetings));
        }
    }

    /**
     * Builds the rows the adapter shows, mixing real meetings with synthetic header rows. Header
     * rows are new SpeedMeeting objects whose status marks them as headers and whose comment holds
     * the label text. Status 8 is a sent/received group header and status 9 is a day header.
     */
    public ArrayList<SpeedMeeting> orderMeetings(ArrayList<SpeedMeeting> speedMeetingArrayList) {
        ArrayList<SpeedMeeting> sentMeeting = new ArrayList<>();
        ArrayList<SpeedMeeting> receivedMeeting = new ArrayList<>();
        ArrayList<SpeedMeeting> orderArray = new ArrayList<>();
        // On the requests screen, meetings whose attendee is not in the local database
        // (selectAttendee returns id 0) are dropped. The rest are split by sender, and each
        // non-empty group gets a header row in front. Received requests come first. For example, 2
        // received and 1 sent give [received header, r1, r2, sent header, s1], which is 5 rows.
        if (sp_screen == 1) {
            for (SpeedMeeting meeting : speedMeetingArrayList) {
                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                if (att.getId() != 0) {
                    if (meeting.getSender().equals("me")) {
                        sentMeeting.add(meeting);
                    } else {
                        receivedMeeting.add(meeting);
                    }
                }
            }

            if (receivedMeeting.size() > 0) {
                SpeedMeeting meeting = new SpeedMeeting();
                meeting.setStatus(8);
                meeting.setComment(getString(R.string.request_received));
                receivedMeeting.add(0, meeting);
            }

            if (sentMeeting.size() > 0) {
                SpeedMeeting meeting = new SpeedMeeting();
                meeting.setStatus(8);
                meeting.setComment(getString(R.string.request_sent));
                sentMeeting.add(0, meeting);
            }

            orderArray.addAll(receivedMeeting);
            orderArray.addAll(sentMeeting);
        } else {
            // Calendar view: a day header is inserted whenever a meeting's local date differs,
            // ignoring case, from the previous meeting's date. This relies on the input already
            // being grouped by date, or the same day gets several headers. For example, dates A,
            // A, B give [header A, m1, m2, header B, m3]. Meetings with a null local date are left
            // out entirely.
            String dayMeeting = "";
            for (SpeedMeeting meeting : speedMeetingArrayList) {
                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getApplicationContext());
                if (att.getId() != 0) {
                    if (meeting.getDateLocal(getApplicationContext()) != null) {
                        if (!meeting.getDateLocal(getApplicationContext()).equalsIgnoreCase(dayMeeting)) {
                            dayMeeting = meeting.getDateLocal(getApplicationContext());
                            SpeedMeeting meeting_aux = new SpeedMeeting();
                            meeting_aux.setStatus(9);
                            meeting_aux.setComment(meeting.getDateLocal(getApplicationContext()));
                            orderArray.add(meeting_aux);
                        }
                        orderArray.add(meeting);
                    }
                }
            }

        }
        return orderArray;
    }

    /**
     * The filter screen receives the current join selection and replies with request code 2000.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_sp_user_filter) {

            Intent intent = new Intent(this, FilterAttendeeTags.class);
            intent.putExtra("sort",true);
            intent.putExtra("join",joinArrayListFilter);
            startActivityForResult(intent, 2000);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only moves the response status back to the main thread. Status 1 (accepted) reloads the list
     * and confirms with a dialog; any other status just reloads.
     */
    private class parseMeetingOk extends AsyncTask<Integer, String, Integer> {

        @Override
        protected Integer doInBackground(Integer... integers) {
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);

            if (s == 1) {
                getSpeedMeetingList();

                new AlertDialog.Builder(SPListMeetingsActivity.this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.sm_accepted_title))
                        .setMessage(getString(R.string.sm_accepted_desc))
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
            } else {
                getSpeedMeetingList();
            }
            spinKitView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the session has finished. With change_date 1 nothing is sent to the
     * server. Instead, SendSPRequestActivity opens in change mode with this meeting, and this
     * screen closes.
     */
    private void responseMeetings(final SpeedMeeting meeting, final int status, int change_date, final Attendee user_meeting, String justification) {
        if (spSession.isFinished()) {
            return;
        }

        if (change_date == 1) {
            Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
            intent.putExtra("session", spSession);
            intent.putExtra("user", user_meeting.getId());
            intent.putExtra("name", user_meeting.getName(getApplicationContext()) + " " + user_meeting.getLastName(getApplicationContext()));
            intent.putExtra("change",true);
            intent.putExtra("meeting", meeting);
            startActivity(intent);
            finish();
        } else {
            // Sends the new status for the meeting: 1 accepts, 2 declines. message_rejected
            // carries the typed justification, or an empty string on accept.
            StringRequest requestServers = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                parseJSONresponseMeetings(response, meeting, status, change_date, user_meeting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            spinKitView.setVisibility(View.GONE);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            spinKitView.setVisibility(View.GONE);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "mm_set");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("meeting", String.valueOf(meeting.getId()));
                    params.put("status", String.valueOf(status));
                    params.put("message_rejected", justification);
                    return params;
                }
            };
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(requestServers);
        }
    }

    /**
     * error 0 reloads the list through parseMeetingOk. It also lowers the session's
     * pending-requests counter for accept or decline. A decline also drops the meeting's finish
     * alarm. Errors 7, 8 and 9 show their own dialogs.
     */
    private void parseJSONresponseMeetings(String response, SpeedMeeting meeting, int status, int change_date, Attendee user_meeting) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error == 0) {
            if (status == 2) {
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.removeAlarmFinishMeeting(meeting);
            }
            new parseMeetingOk().execute(status);

            if (change_date == 1) {
                Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                intent.putExtra("session", spSession);
                intent.putExtra("user", user_meeting.getId());
                intent.putExtra("name", user_meeting.getName(getApplicationContext()) + " " + user_meeting.getLastName(getApplicationContext()));
                startActivity(intent);
                finish();
            }

            if (status == 1 || status == 2) {
                for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
                    if (session.getId() == meeting.getSession()) {
                        session.setNotisManage(session.getNotisManage() - 1);
                    }
                }
            }
        } else if (error == 7) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
            builder.setTitle(getString(R.string.sm_error_7_title));
            builder.setMessage(getString(R.string.sm_error_7_desc));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else if (error == 8) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
            builder.setTitle(getString(R.string.sm_error_8_title));
            builder.setMessage(getString(R.string.sm_error_8_desc));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else if (error == 9) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SPListMeetingsActivity.this);
            builder.setTitle(getString(R.string.meeting_request_error_9));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
        else {
            spinKitView.setVisibility(View.GONE);
        }
    }
}
