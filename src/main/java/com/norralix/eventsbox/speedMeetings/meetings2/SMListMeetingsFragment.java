package com.norralix.eventsbox.speedMeetings.meetings2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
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
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.notifications.NotificationUtils;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SMFeedbackActivity;
import com.norralix.eventsbox.speedMeetings.SPCallHelp2Activity;
import com.norralix.eventsbox.speedMeetings.SPListAdapter;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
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

public class SMListMeetingsFragment extends Fragment {

    private SpinKitView spinKitView;

    private ArrayList<SpeedMeeting> meetingArrayList;
    private ArrayList<SPSession> sessionsArrayList;
    private ArrayList<SpeedMeeting> auxMeetingArrayList;
    private final ArrayList<SpeedMeeting> parsedMeetings = new ArrayList<>();
    private final ArrayList<SpeedMeeting> parsedAuxMeetings = new ArrayList<>();

    private SPListAdapter adapter;
    private RecyclerView recyclerView;
    private CardView empty_card;
    private TextView empty_text;
    private CardView finished_session_card;
    private TextView finished_session_text;
    private SPSession spSession;


    private ProgressDialog PD;
    private AlertDialog alertDialog;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;

    private int sp_screen = 0;

    private boolean activated = false;
    private boolean manage_activated = true;
    private boolean header_exists = false;

    public static SMListMeetingsFragment newInstance(SPSession spSession, boolean activated, int sp_screen,
                                                 boolean attendee_activated)
    {
        SMListMeetingsFragment fragment = new SMListMeetingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("session", spSession);
        args.putBoolean("activated", activated);
        args.putInt("sp_screen", sp_screen);
        args.putBoolean("manage_activated", attendee_activated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.spSession = (SPSession) getArguments().getSerializable("session");
            this.activated = getArguments().getBoolean("activated");
            this.sp_screen = getArguments().getInt("sp_screen");
            this.manage_activated = getArguments().getBoolean("manage_activated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sm_list_meetings, container, false);

        this.finished_session_card = (CardView) view.findViewById(R.id.finished_session_card);
        this.finished_session_text = (TextView) view.findViewById(R.id.finished_session_text);

        this.empty_card = (CardView) view.findViewById(R.id.empty_session_card);
        this.empty_text = (TextView) view.findViewById(R.id.empty_session_text);

        this.empty_card.setVisibility(View.GONE);

        this.header_exists = false;

        this.PD = new ProgressDialog(getActivity());
        this.PD.setTitle(getResources().getString(R.string.app_name));
        this.PD.setMessage("Uniendose a la videollamada");
        this.PD.setCancelable(false);

        this.eventDatabase = EventDatabase.getInstance(getActivity());
        this.daoFactory = new DAOFactory();
        this.attendeeDAOImplem = this.daoFactory.createAttendeeDAO();

        this.spinKitView = (SpinKitView) view.findViewById(R.id.speedmeeting_spin_list);

        this.meetingArrayList = new ArrayList<>();
        this.auxMeetingArrayList = new ArrayList<>();
        this.sessionsArrayList = new ArrayList<>();

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_speedmeetings_list);

        this.spinKitView.setVisibility(View.VISIBLE);

        this.adapter = new SPListAdapter(getActivity(), activated, this.manage_activated, meetingArrayList, sessionsArrayList, attendeeDAOImplem, eventDatabase,
                new SPListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SpeedMeeting item)
                    {
                        if(!activated){
                            return;
                        }
                        Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser(), getActivity());
                        Intent intent = new Intent(getActivity(), AgendaPopupMeetingActivity.class);
                        intent.putExtra("meeting",   item);
                        intent.putExtra("user",      user);
                        startActivity(intent);
                    }

                    @Override
                    public void declineMeeting(SpeedMeeting item) {
                        if(!activated){
                            return;
                        }
                        if(spSession.isFinished()){
                            return;
                        }
                        final SpeedMeeting speedMeeting = item;
                        final Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser(), getActivity());

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        FrameLayout container = new FrameLayout(getActivity());
                        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);
                        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.a20dp);
                        final EditText input = new EditText(getActivity());
                        input.setLayoutParams(params);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(getResources().getString(R.string.placeholder_messageBox));
                        container.addView(input);
                        alert.setView(container);

                        alert.setMessage(getString(R.string.cancel_meeting_title) + " " + user.getName(getActivity()) + " " + user.getLastName(getActivity()) + " ?")
                            .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        spinKitView.setVisibility(View.VISIBLE);
                                        responseMeetings(speedMeeting, 2, 0, user, input.getText().toString());
                                    }
                                }).setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });

                        if(!item.getSender().equals("me")){
                            alert.setNeutralButton(getString(R.string.postpone_date),
                                    new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                responseMeetings(speedMeeting, 2, 1, user, input.getText().toString());
                                            }
                                        });
                        }
                        alert.show();
                    }

                    @Override
                    public void acceptMeeting(SpeedMeeting item) {
                        if(!activated){
                            return;
                        }
                        if(spSession.isFinished()){
                            return;
                        }
                        final SpeedMeeting speedMeeting = item;
                        if(!speedMeeting.getSender().equals("me")) {
                            final Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser(), getActivity());
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setMessage(getString(R.string.accept_meeting_title) + " " + user.getName(getActivity()) + " " + user.getLastName(getActivity()) + "?")
                                    .setPositiveButton(getResources().getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    spinKitView.setVisibility(View.VISIBLE);
                                                    responseMeetings(speedMeeting, 1, 0, user, "");
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void sendMessage(SpeedMeeting item) {
                        Attendee chatUser = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser(), getActivity());

                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        Bundle b      = new Bundle();
                        b.putInt("idUser",      chatUser.getId());
                        b.putString("name",     chatUser.getName(getActivity()));
                        b.putString("urlImage", chatUser.getImg(getActivity()));
                        b.putSerializable("attendee", chatUser);
                        b.putString("detail", "detailActivity");
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    @Override
                    public void giveFeedback(SpeedMeeting item) {
                        if(!activated){
                            return;
                        }
                        SpeedMeeting speedMeeting = item;
                        if(speedMeeting.getFeedback() == 1){
                            return;
                        }
                        popupFeedback(speedMeeting);
                    }

                    @Override
                    public void createCall(SpeedMeeting item) {
                        if(!activated){
                            return;
                        }
                        PD.show();
                        createVideoCall(item);
                    }

        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.adapter);


        this.spinKitView.setVisibility(View.VISIBLE);

        if(this.activated) {
            if (spSession.isFinished()) {
                this.finished_session_card.setVisibility(View.VISIBLE);
                this.finished_session_text.setText(getResources().getString(R.string.sm_finished_manage));
                this.header_exists = true;
            } else {
                this.finished_session_card.setVisibility(View.GONE);
            }
        }else{
            this.finished_session_card.setVisibility(View.VISIBLE);
            this.header_exists = true;
            if(sp_screen == 1){
                this.finished_session_text.setText(getResources().getString(R.string.sm_not_activated_manage));
            }else{
                this.finished_session_text.setText(getResources().getString(R.string.sm_not_activated_agenda));
            }
        }

        if(spSession.getPublish_agenda() == 1 || sp_screen == 1) {
            getSpeedMeetingSessions();
        }else{
            this.spinKitView.setVisibility(View.GONE);
            this.finished_session_card.setVisibility(View.VISIBLE);
            this.finished_session_text.setText(getResources().getString(R.string.sm_not_activated_agenda));
        }


        return view;
    }

    public void updateFeedback(SpeedMeeting speedMeeting){
        for(SpeedMeeting _speedMeeting:this.meetingArrayList){
            if(_speedMeeting.getId() == speedMeeting.getId()){
                _speedMeeting.setFeedback(1);
                _speedMeeting.setFeedback_done(speedMeeting.getFeedback_done());

                for(SPSession sessionNoti:MapNorralixActivity.meeting_sessions_notis){
                    if(sessionNoti.getId() == _speedMeeting.getSession()){
                        sessionNoti.setNotisFeedback(sessionNoti.getNotisFeedback(getActivity()) - 1);
                    }
                }
            }
        }
        for(SpeedMeeting _speedMeeting:this.auxMeetingArrayList){
            if(_speedMeeting.getId() == speedMeeting.getId()){
                _speedMeeting.setFeedback(1);
                _speedMeeting.setFeedback_done(speedMeeting.getFeedback_done());
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    public void filterMeetings(){
        this.meetingArrayList.clear();
        ArrayList<SpeedMeeting> meetings_noOrder = new ArrayList<>();
        for(SpeedMeeting _speedMeeting:this.auxMeetingArrayList){
            Attendee attendee = new Attendee();
            attendee.setId(_speedMeeting.getUser());
            if(MapNorralixActivity.att_filter.contains(attendee)){
                meetings_noOrder.add(_speedMeeting);
            }
        }
        this.meetingArrayList.addAll(orderMeetings(meetings_noOrder));
        if(this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }

        if(this.meetingArrayList.size() == 0 && !header_exists){
            this.empty_card.setVisibility(View.VISIBLE);
            if(this.sp_screen == 1){
                this.empty_text.setText(getString(R.string.sm_empty_manage));
            }
            else if(this.sp_screen == 2){
                this.empty_text.setText(getString(R.string.sm_empty_agenda_1));
            }

        }else{
            this.empty_card.setVisibility(View.GONE);
        }
    }

    public void createVideoCall(final SpeedMeeting speedMeeting) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {
                            PD.dismiss();
                            try {
                                parseJSONgetCreateVideoCall(response, speedMeeting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            PD.dismiss();
                            Toast.makeText(getActivity(), error + "", Toast.LENGTH_LONG).show();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(speedMeeting.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting speedMeeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        jsonObject.getInt("error");
        jsonObject.getString("error_name");
        String url_videocall = jsonObject.getString("url_videocall");

        Intent i = new Intent(getActivity(), SPCallHelp2Activity.class);
        i.putExtra("url_videocall", url_videocall);
        i.putExtra("meeting", speedMeeting);
        startActivity(i);

    }



    public void popupFeedback(SpeedMeeting speedMeeting){
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)  getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        builder1.setView(view);
        builder1.setCancelable(false);
        final android.app.AlertDialog alertdialog = builder1.create();
        alertdialog.setCancelable(true);

        ImageView imageView = view.findViewById(R.id.cancel_meeting_icon);
        imageView.setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.cancel_meeting_title_text);
        textView.setText(getString(R.string.feedback_title));

        TextView textView1 = view.findViewById(R.id.cancel_meeting_text);
        textView1.setText("");

        ImageButton imageButton = view.findViewById(R.id.cancel_meeting_close);
        imageButton.setVisibility(View.GONE);

        Button buttonNo = view.findViewById(R.id.cancel_meeting_button_no);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("meeting", speedMeeting);
                getActivity().startActivityForResult(intent, 100);
                alertdialog.dismiss();
            }
        });
        Button buttonYes = view.findViewById(R.id.cancel_meeting_button_yes);
        buttonYes.setVisibility(View.VISIBLE);
        buttonNo.setText(getResources().getString(R.string.yes));
        buttonYes.setText(getResources().getString(R.string.no));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("meeting", speedMeeting);
                getActivity().startActivityForResult(intent, 100);
                alertdialog.dismiss();
            }
        });


        buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        buttonNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        shape.setCornerRadius(5);
        buttonNo.setBackground(shape);
        buttonYes.setBackground(shape);

        buttonNo.setTextColor(PreferencesNorralix.getColor(getActivity()));
        buttonYes.setTextColor(PreferencesNorralix.getColor(getActivity()));



        alertdialog.show();
    }

    public void getSpeedMeetingSessions(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {
                            new SMListMeetingsFragment.parseSpeedMeetingSessions().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            getSpeedMeetingList();
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if(PreferencesNorralix.getMultiRol(getActivity())){
                    params.put("action", "mm_get_sessions_multi");
                }else{
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error             = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if(error == 0){
            JSONArray jsonArray   = jsonObject.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jmeeting = jsonArray.getJSONObject(i);
                SPSession spSession = new SPSession(jmeeting, getActivity());

                this.sessionsArrayList.add(spSession);

                MapNorralixActivity.meeting_sessions.add(spSession);
            }
        }
    }

    public void getSpeedMeetingList(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {
                            new SMListMeetingsFragment.parseSpeedMeetingList().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                })
        {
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

    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error             = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if(error == 0){
            JSONArray jsonArray   = jsonObject.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jmeeting = jsonArray.getJSONObject(i);
                SpeedMeeting speedMeeting = new SpeedMeeting(jmeeting);

                if(speedMeeting.getSession() == this.spSession.getId()) {
                    if(sp_screen == 1) {
                        if (speedMeeting.getStatus() == 0) {
                            this.parsedAuxMeetings.add(speedMeeting);
                        }
                    }else{
                        if (speedMeeting.getStatus() == 1) {
                            this.parsedAuxMeetings.add(speedMeeting);
                        }
                    }
                }

                MapNorralixActivity.my_meetings.add(speedMeeting);


                NotificationUtils notificationUtils = new NotificationUtils(getActivity());

                notificationUtils.removeAlarmFinishMeeting(speedMeeting);

                String date1 = speedMeeting.getDateLocal(getActivity()) + " " + speedMeeting.getTimeEndLocal(getActivity());

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date convertedDate;
                try {
                    convertedDate = dateFormat.parse(date1);

                    // Only schedule the end-of-meeting alarm for meetings still ahead of server time
                    if (convertedDate.after(PreferencesApp.getServerDateDate(getActivity()))) {
                        notificationUtils.setAlarmFinishMeeting(convertedDate.getTime(), speedMeeting, speedMeeting.getTimeEndLocal(getActivity()));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            this.parsedMeetings.addAll(orderMeetings(this.parsedAuxMeetings));
        }
    }

    public ArrayList<SpeedMeeting> orderMeetings(ArrayList<SpeedMeeting> meetings){
        ArrayList<SpeedMeeting> meetings_sent      = new ArrayList<>();
        ArrayList<SpeedMeeting> meetings_taken     = new ArrayList<>();
        ArrayList<SpeedMeeting> meetings_return    = new ArrayList<>();

        if(this.sp_screen == 1) {
            for (SpeedMeeting speedMeeting : meetings) {
                Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, speedMeeting.getUser(), getActivity());
                if (user.getId() != 0) {
                    if (speedMeeting.getSender().equals("me")) {
                        meetings_sent.add(speedMeeting);
                    } else {
                        meetings_taken.add(speedMeeting);
                    }
                }
            }

            if (meetings_taken.size() > 0) {
                SpeedMeeting speedMeetingHeader = new SpeedMeeting();
                speedMeetingHeader.setStatus(8);
                speedMeetingHeader.setComment(getString(R.string.request_received));
                meetings_taken.add(0, speedMeetingHeader);
            }

            if (meetings_sent.size() > 0) {
                SpeedMeeting speedMeetingHeader = new SpeedMeeting();
                speedMeetingHeader.setStatus(8);
                speedMeetingHeader.setComment(getString(R.string.request_sent));
                meetings_sent.add(0, speedMeetingHeader);
            }

            meetings_return.addAll(meetings_taken);
            meetings_return.addAll(meetings_sent);

            return meetings_return;
        }else{
            String aux_date = "";
            for (SpeedMeeting sp : meetings) {
                Attendee user = attendeeDAOImplem.selectAttendee(eventDatabase, sp.getUser(), getActivity());
                if (user.getId() != 0) {
                    if(sp.getDateLocal(getActivity()) == null){
                        continue;
                    }

                    if(!sp.getDateLocal(getActivity()).equalsIgnoreCase(aux_date)){
                        aux_date = sp.getDateLocal(getActivity());
                        SpeedMeeting speedMeetingHeader = new SpeedMeeting();
                        speedMeetingHeader.setStatus(9);
                        speedMeetingHeader.setComment(sp.getDateLocal(getActivity()));
                        meetings_return.add(speedMeetingHeader);
                    }
                    meetings_return.add(sp);
                }

            }
            return meetings_return;
        }

    }

    private void responseMeetings(final SpeedMeeting speedMeeting,final int status, final int changeDate, final Attendee user, final String comments_reject){
        if(spSession.isFinished()){
            return;
        }

        if(changeDate == 1){
            Intent intent = new Intent(getActivity(), SendSPRequestActivity.class);
            intent.putExtra("session", this.spSession);
            intent.putExtra("user", user.getId());
            intent.putExtra("name", user.getName(getActivity()) + " " + user.getLastName(getActivity()));
            intent.putExtra("change", true);
            intent.putExtra("meeting", speedMeeting);
            getActivity().startActivityForResult(intent, 3000);
            return;
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {

                            try {
                                parseJSONresponseMeetings(response, speedMeeting, status, changeDate, user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_set");
                params.put("event",            String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token",            PreferencesNorralix.getToken(getActivity()));
                params.put("meeting",          String.valueOf(speedMeeting.getId()));
                params.put("status",           String.valueOf(status));
                params.put("message_rejected", comments_reject);
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONresponseMeetings(String response, SpeedMeeting speedMeeting, int status, int changeDate, Attendee user) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error             = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if(error == 0){
            if(status == 2) {
                NotificationUtils notificationUtils = new NotificationUtils(getActivity());
                notificationUtils.removeAlarmFinishMeeting(speedMeeting);
            }
            new SMListMeetingsFragment.parseMeetingOk().execute(status);


            if(changeDate == 1){
                Intent intent = new Intent(getActivity(), SendSPRequestActivity.class);
                intent.putExtra("session", this.spSession);
                intent.putExtra("user", user.getId());
                intent.putExtra("name", user.getName(getActivity()) + " " + user.getLastName(getActivity()));
                getActivity().startActivityForResult(intent, 3000);
            }

            if(status == 1 || status == 2){
                for(SPSession sessionNoti:MapNorralixActivity.meeting_sessions_notis){
                    if(sessionNoti.getId() == speedMeeting.getSession()){
                        sessionNoti.setNotisManage(sessionNoti.getNotisManage() - 1);
                    }
                }
            }

        }else if(error == 7){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.sm_error_7_title));
            builder.setMessage(getString(R.string.sm_error_7_desc));
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }else if(error == 8){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.sm_error_8_title));
            builder.setMessage(getString(R.string.sm_error_8_desc));
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }else if(error == 9){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.meeting_request_error_9));
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }else{
            spinKitView.setVisibility(View.GONE);
        }

    }

    private class parseMeetingOk extends AsyncTask<Integer, String, Integer> {
        @Override
        protected Integer doInBackground(Integer... ints) {
            return ints[0];
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The host reloads both meeting tabs, the requests and the calendar.
            if(status == 1){
                ((SpeedMeetings2Activity) getActivity()).reloadMeetings();

                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(getString(R.string.sm_accepted_title))
                        .setMessage(getString(R.string.sm_accepted_desc))
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }else{
                ((SpeedMeetings2Activity) getActivity()).reloadMeetings();
            }
            spinKitView.setVisibility(View.GONE);
        }
    }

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            meetingArrayList.clear();
            meetingArrayList.addAll(parsedMeetings);
            auxMeetingArrayList.clear();
            auxMeetingArrayList.addAll(parsedAuxMeetings);
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }

            if(meetingArrayList.size() == 0 && !header_exists){
                empty_card.setVisibility(View.VISIBLE);
                if(sp_screen == 1){
                    empty_text.setText(getString(R.string.sm_empty_manage));
                }else if(sp_screen == 2){
                    empty_text.setText(getString(R.string.sm_empty_agenda_1));
                }
            }else{
                empty_card.setVisibility(View.GONE);
            }

            spinKitView.setVisibility(View.GONE);
        }
    }

    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(isAdded() && getActivity() != null) {
                MapNorralixActivity.meeting_sessions.clear();
                sessionsArrayList.clear();
                try {
                    parseJSONgetSpeedMeetingSessions(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getSpeedMeetingList();
            }
        }
    }



}
