/*
 * Lists the speed-meeting sessions of a host and opens the next step for a chosen session.
 * onCreate reads the "type" and "host" extras, wires SPSessionAdapter to sessionsArrayList and
 * sends a POST through VolleySingleton. The response is parsed into that same list, and the
 * adapter is then refreshed with notifyDataSetChanged. A type 1 tap opens SendSPRequestActivity
 * for a result; a successful return sets new_meeting, which is passed back as RESULT_OK when the
 * screen is left by up or back.
 */
package com.norralix.eventsbox.exhibitor2;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPListMeetingsActivity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SPSessionAdapter;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorSessionActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private SPSessionAdapter adapter;
    private ArrayList<SPSession> sessionsArrayList;
    /**
     * type picks the tap action: 1 sends a request, 2 lists meetings, and any other value does
     * nothing. host is sent to the server and forwarded as "user".
     */
    private int type, host;
    /**
     * Becomes true once request 100 returns RESULT_OK and then stays true. It decides whether
     * leaving the screen reports RESULT_OK to the caller.
     */
    private boolean new_meeting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_session);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getString(R.string.select_sesion_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        new_meeting = false;
        recyclerView 			= findViewById(R.id.recycler_speedmeetings_sessions);
        sessionsArrayList 		= new ArrayList<>();
        // Both extras default to 0 when absent. A type of 0 makes session taps do nothing, and a
        // host of 0 is still sent in the request.
        type = getIntent().getIntExtra("type", 0);
        host = getIntent().getIntExtra("host", 0);

        adapter = new SPSessionAdapter(getApplicationContext(), sessionsArrayList, false, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession item) {
                // Type 1 waits for a result under request code 100, which onActivityResult
                // matches. Type 2 just opens the meetings list with screen 2 and activated set.
                if(type == 1) {
                    Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                    intent.putExtra("session", item);
                    intent.putExtra("user", host);
                    intent.putExtra("type_exhiibtor", 1);
                    startActivityForResult(intent, 100);
                } else if (type == 2) {
                    Intent intent = new Intent(getApplicationContext(), SPListMeetingsActivity.class);
                    intent.putExtra("session", item);
                    intent.putExtra("screen", 2);
                    intent.putExtra("activated", true);
                    startActivity(intent);
                }
            }
        });

        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        getSpeedMeetingSessions();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without new_meeting no result is set, so the caller gets the default
                // RESULT_CANCELED.
                if(new_meeting){
                    setResult(RESULT_OK, new Intent());
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(new_meeting){
            setResult(RESULT_OK, new Intent());
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from request 100 counts; a cancelled send leaves new_meeting as
        // it was.
        if (resultCode == RESULT_OK){
            if (requestCode == 100){
                new_meeting = true;
            }
        }

    }

    //GET SPEED MEETING SESSIONS
    private void getSpeedMeetingSessions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The reply may arrive after the activity has started closing; returning here
                // leaves the list and the adapter untouched in that case.
                if (isFinishing()) {
                    return;
                }

                // A JSONException is only logged, and notifyDataSetChanged still runs. If the
                // exception is thrown mid-loop, the sessions added before the bad item are shown.
                try {
                    parseJSONgetSpeedMeetingSessions(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (isFinishing()) {
                    return;
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the action name, the current event id and token from
                // PreferencesNorralix, and the host from the intent.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action","mm_get_sessions_exhibitors");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("host", String.valueOf(host));

                return parametros;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // error_name must be present even though its value is unused; otherwise getString throws
        // and nothing is parsed. The list is cleared only when error is 0, so a failed reply keeps
        // the previous sessions, while a successful one replaces them in place rather than
        // appending. For example, error 0 with three results gives three SPSession entries.
        int error = json.getInt("error");
        json.getString("error_name");
        if (error == 0) {
            sessionsArrayList.clear();
            JSONArray jsonArray = json.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item_obj = jsonArray.getJSONObject(i);
                SPSession item = new SPSession(item_obj, getApplicationContext());
                sessionsArrayList.add(item);
            }
        }
    }

}
