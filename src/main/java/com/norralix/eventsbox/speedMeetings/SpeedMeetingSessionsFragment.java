/*
 * Fragment that lists speed-meeting sessions and updates the one-to-one meetings badges in the
 * host activity. onCreateView sets up the list and starts getPendingMeetings1to1. Whether that
 * request succeeds or fails, it then calls getSpeedMeetingSessions, so the session list loads even
 * when the counts do not. The pending-meetings parse rewrites the notification counters on
 * MapNorralixActivity.meeting_sessions_notis, and updateBadge turns those counters into the
 * bottom-navigation badge and the drawer icon. The sessions response is parsed in
 * parseSpeedMeetingSessions.onPostExecute, which refills both the local list and
 * MapNorralixActivity.meeting_sessions.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.meetings2.SpeedMeetings2Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Lists the speed-meeting sessions. It first loads the user's meetings to set the per-session
 * badge counts, then loads the sessions. Both results also feed the static lists on
 * MapNorralixActivity.
 */
public class SpeedMeetingSessionsFragment extends Fragment {

    /**
     * Backing list handed to the adapter. The same instance is cleared and refilled, so the
     * adapter sees new data once notifyDataSetChanged runs.
     */
    private ArrayList<SPSession> sessionsArrayList;
    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Without this, onPrepareOptionsMenu would not be called. There the menu is cleared, so no
        // menu items show while this fragment is displayed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speed_meeting_sessions, container, false);

        recyclerView = view.findViewById(R.id.recycler_speedmeetings_sessions);

        // A value of 2 hides the list and shows a dialog that cannot be cancelled; its only button
        // sends the host back to the main menu. Loading below still runs.
        if( PreferencesNorralix.getNetworkingActivated(getContext()) == 2 ) {
            recyclerView.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder
                    .setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast requires the host activity to implement MenuHomeClicked.
                            // The null check covers a fragment that is no longer attached.
                            MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                            if( menuHomeClicked != null ) {
                                menuHomeClicked.clickMenuMain();
                            }
                        }
                    })
                    .show();
        }

        emptyPage = view.findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1( getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2( "" );

        spinKitView = view.findViewById(R.id.speedmeeting_session_spin);
        sessionsArrayList = new ArrayList<>();

        // Tapping a row opens SpeedMeetings2Activity with the tapped session passed as the
        // "session" extra.
        adapter = new SPSessionAdapter(getActivity(), sessionsArrayList, true, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession session) {
                Intent i = new Intent(getActivity(), SpeedMeetings2Activity.class);
                i.putExtra("session", session);
                startActivity(i);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays up through both chained requests. It is hidden only when the sessions
        // response is parsed or the sessions request fails.
        spinKitView.setVisibility(View.VISIBLE);
        getPendingMeetings1to1();

        return  view;
    }

    /**
     * Parses the sessions response and refreshes the list, both on the main thread. Both lists
     * are cleared first, so each response replaces the last one instead of adding to it. A
     * JSONException leaves whatever was added before it failed.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String...params) {
            // The response string is passed through unchanged, so all parsing and view updates
            // happen in onPostExecute on the main thread.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();
            try {
                parseJSONgetSpeedMeetingSessions(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if( adapter != null ) {
                adapter.notifyDataSetChanged();
            }

            // Runs even after a JSONException, so a malformed response still removes the spinner.
            // It then shows the empty page if nothing was added.
            spinKitView.setVisibility(View.GONE);

            if( sessionsArrayList.size() == 0 ) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called only from the callbacks of getPendingMeetings1to1, after the badge counts have been
     * handled.
     */
    private void getSpeedMeetingSessions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached. In that case it
                        // is dropped rather than touching views or getActivity().
                        if( isAdded() && getActivity() != null ) {
                            new parseSpeedMeetingSessions().execute(response);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if( isAdded() && getActivity() != null ) {
                            // Any network error shows a dialog that cannot be cancelled and
                            // returns the user to the main menu. The list keeps whatever it showed
                            // before.
                            new androidx.appcompat.app.AlertDialog.Builder( getContext() )
                                    .setTitle( getString(R.string.no_internet_popup_title) )
                                    .setMessage( getString(R.string.no_internet_popup_text) )
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                            if( menuHomeClicked != null ) {
                                                menuHomeClicked.clickMenuMain();
                                            }
                                        }
                                    })
                                    .show();

                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Multi-role users are sent a different action name. The event id and token are
                // sent either way.
                if( PreferencesNorralix.getMultiRol(getActivity()) ) {
                    params.put("action", "mm_get_sessions_multi");
                } else {
                    params.put("action", "mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Every parsed session goes into MapNorralixActivity.meeting_sessions, but only those with
     * type_exhibitor 0 are listed here. For example, three results with one exhibitor session give
     * 2 rows and 3 shared entries. A non-zero error adds nothing.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);
        int error_code = mainObject.getInt("error");
        // The value is discarded, but getString throws when the key is missing, so such a response
        // adds no sessions.
        mainObject.getString("error_name");

        if(error_code == 0) {

            JSONArray resultsArray = mainObject.getJSONArray("results");
            for(int i=0; i<resultsArray.length(); i++) {

                JSONObject jsonObject = resultsArray.getJSONObject(i);

                SPSession session = new SPSession(jsonObject, getActivity());
                if( session.getType_exhibitor() == 0 ) {
                    sessionsArrayList.add(session);
                }

                MapNorralixActivity.meeting_sessions.add(session);

            }
        }

    }

    /**
     * First request of the chain. Its success path and its error path both go on to
     * getSpeedMeetingSessions, and a JSONException in parsing is caught first so the chain still
     * continues.
     */
    private void getPendingMeetings1to1() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both steps are skipped when the fragment is detached, which also stops
                        // the sessions request from being sent.
                        if( isAdded() && getActivity() != null ) {
                            try {
                                parseJSONgetPendingMeetings1to1(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getSpeedMeetingSessions();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if( isAdded() && getActivity() != null ) {
                            getSpeedMeetingSessions();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // Besides the event and token, this request sends the platform and the device's
                // language code.
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Recomputes the manage and feedback counters on MapNorralixActivity.meeting_sessions_notis
     * from this response alone. The counters are zeroed before the error code is checked, so a
     * non-zero error leaves them all at 0. The badge is refreshed only when the error code is 0.
     */
    private void parseJSONgetPendingMeetings1to1(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        int error_code = mainObject.getInt("error");

        for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
            session.setNotisManage(0);
            session.setNotisFeedback(0);
        }

        if( error_code == 0 ) {

            JSONArray resultsArray = mainObject.getJSONArray("results");

            for(int i=0; i<resultsArray.length(); i++) {

                JSONObject jsonObject = resultsArray.getJSONObject(i);

                int status = jsonObject.getInt("status");
                String sender = jsonObject.getString("sender");
                int id_session = jsonObject.getInt("session");

                // Statuses 4 and above count as status 1
                if( status >= 4 ) {
                    status = 1;
                }

                // A pending meeting (status 0) sent by the other side counts toward NotisManage,
                // but only for type-0 sessions with the matching id. For example, two such
                // meetings for session 5 give that session NotisManage 2.
                if( status == 0 && sender.equals("he") ) {
                    for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {

                        if (session.getType() == 0 && session.getId() == id_session) {
                            session.setNotisManage(session.getNotisManage() + 1);
                        }
                    }
                }

                // A confirmed meeting whose end time has passed and has no feedback yet adds one
                // to NotisFeedback. This applies to every session with that id, whatever its type.
                if( status == 1 ) {

                    String date = jsonObject.getString("date");
                    String time = jsonObject.getString("time_end");
                    int feedback = jsonObject.getInt("feedback");

                    try {
                        // The date and time_end are joined into one string and converted to local
                        // time. The result is compared with the stored server date, not the device
                        // clock.
                        String completeDate = ParseLocalTime.changeDateToLocal(getActivity(), date + " " + time);
                        Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(completeDate);
                        if (PreferencesApp.getServerDateDate(getActivity()).after(date1) && feedback == 0) {

                            for (SPSession session : MapNorralixActivity.meeting_sessions_notis) {
                                if (session.getId() == id_session) {
                                    session.setNotisFeedback(session.getNotisFeedback(getActivity()) + 1);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        // A date that fails to parse skips only this meeting's feedback check; the
                        // loop continues with the rest.
                        e.printStackTrace();
                    }


                }
            }

            updateBadge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows and reapplies the badge from the current shared counters on each
        // resume, without fetching anything again.
        adapter.notifyDataSetChanged();

        updateBadge();
    }

    /**
     * Adds both counters across all shared sessions. For example, sessions with (feedback 1,
     * manage 2) and (feedback 0, manage 1) give a total of 4.
     */
    void updateBadge() {
        int total_meet = 0;
        for (SPSession s : MapNorralixActivity.meeting_sessions_notis) {
            total_meet = total_meet + s.getNotisFeedback(getActivity());
            total_meet = total_meet + s.getNotisManage();
        }

        if (MapNorralixActivity.textViewMeetings1to1 != null) {
            if (total_meet == 0) {
                MapNorralixActivity.textViewMeetings1to1.setText("");

                // A position of -1 leaves the bottom navigation untouched; only the text view is
                // updated.
                if (MapNorralixActivity.meetings1to1Position != -1) {
                    // An AHNotification with no text clears the badge on that tab.
                    MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.meetings1to1Position);
                }
            } else {
                MapNorralixActivity.textViewMeetings1to1.setText("" + total_meet);

                if (MapNorralixActivity.meetings1to1Position != -1) {

                    // Copied into a final local so the delayed Runnable can capture it.
                    final int finalTotal_meet = total_meet;
                    // The badge is applied 200 ms later through a Handler on the calling thread,
                    // using the total captured at call time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalTotal_meet)
                                    .setBackgroundColor(Color.RED)
                                    .setTextColor(Color.WHITE)
                                    .build();

                            MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.meetings1to1Position);
                        }
                    }, 200);

                }
            }
        }

        // The drawer icon depends only on the unread total from preferences, not on total_meet.
        if (MapNorralixActivity.toggle != null) {
            if (PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }
    }

}
