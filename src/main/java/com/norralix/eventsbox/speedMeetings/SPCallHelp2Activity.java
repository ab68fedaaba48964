/*
 * Shows a help screen before a speed-meeting video call. It loads the current event's Meetmap from
 * the local database, gives each of six help sections a tooltip on tap, and reads the call URL and
 * SpeedMeeting from the launching Intent. Pressing the open button first queues a POST that sets
 * the meeting's inout status to 2. It then either opens the URL or clears WebView cookies and
 * starts SPCallActivity. The POST reply is parsed later, and on error 0 the returned status is
 * sent to the shared socket as a meeting_update event.
 */
package com.norralix.eventsbox.speedMeetings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPCallHelp2Activity extends AppCompatActivity {

    /**
     * Help sections whose only behaviour is the tooltip set up by showTooltip.
     */
    private LinearLayout audio_video, system, zoom, chrome, adblock, share;

    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * The current event's Meetmap, loaded once in onCreate. Its meetings_tech value decides how
     * the call is opened.
     */
    private Meetmap meetmap;
    private String url_videocall;
    private Button open_videocall;
    private SpeedMeeting speedMeeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_p_call_help2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setTitle(getResources().getString(R.string.call_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The Meetmap is looked up by the event id stored in PreferencesNorralix. The click
        // handler later reads from it directly, so the lookup is expected to find a row for that
        // event.
        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmap = meetmapDAOImplem.selectMeetmapById(
                eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

        audio_video = (LinearLayout) findViewById(R.id.call_audio_video);
        system = (LinearLayout) findViewById(R.id.call_system);
        zoom = (LinearLayout) findViewById(R.id.call_zoom);
        chrome = (LinearLayout) findViewById(R.id.call_chrome);
        adblock = (LinearLayout) findViewById(R.id.call_adblock);
        share = (LinearLayout) findViewById(R.id.call_share);

        showTooltip(audio_video, getResources().getString(R.string.call_audio_video_tooltip));
        showTooltip(system, getResources().getString(R.string.call_system_tooltip));
        showTooltip(zoom, getResources().getString(R.string.call_zoom_tooltip));
        showTooltip(chrome, getResources().getString(R.string.call_chrome_tooltip));
        showTooltip(adblock, getResources().getString(R.string.call_adblock_tooltip));
        showTooltip(share, getResources().getString(R.string.call_share_tooltip));

        // Both extras come from the launching activity. They are kept in fields because the click
        // listener runs later and needs them.
        url_videocall = getIntent().getStringExtra("url_videocall");
        speedMeeting = (SpeedMeeting) getIntent().getSerializableExtra("meeting");

        open_videocall = (Button) findViewById(R.id.open_videocall);
        open_videocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only queues the status request. The call opens at once, without waiting for
                // the server's reply.
                setInOut(speedMeeting, 2);
                // meetings_tech 0: open the call URL externally, otherwise use the in-app call screen
                if (meetmap.getMeetings_tech() == 0) {
                    PreferencesApp.openUrl(url_videocall, SPCallHelp2Activity.this);
                } else {
                    // Cookies are cleared with both the older synchronous call and the
                    // asynchronous API, then flushed, so the in-app call page starts with no
                    // stored cookies.
                    CookieManager.getInstance().removeAllCookie();
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                    // SPCallActivity receives the URL under the key call, not under url_videocall.
                    Intent call = new Intent(getApplicationContext(), SPCallActivity.class);
                    call.putExtra("call", url_videocall);
                    call.putExtra("meeting", speedMeeting);
                    startActivity(call);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow just finishes this screen, which returns to the previous
        // activity on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only installs a click listener; nothing appears when this method runs. Each tap builds a new
     * tooltip below the tapped view. It stays for 7000 ms or until it is tapped.
     */
    public void showTooltip(View view, String text) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tooltip.on(v)
                        .text(text)
                        .color(getResources().getColor(com.norralix.eventsbox.R.color.colorPrimary))
                        .border(Color.BLACK, 1f)
                        .clickToHide(true)
                        .corner(8)
                        .position(Position.BOTTOM)
                        .show(7000L);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts action mm_set_inout with the meeting id and the given status; this screen always
     * passes 2. Volley calls getParams when it sends the request, so the event id and token are
     * read at send time, not when this method is called.
     */
    public void setInOut(final SpeedMeeting speedMeeting, final int status) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply body that cannot be parsed is only logged, and no socket
                            // event is sent.
                            parseJSONgetCreateVideoCall(response, speedMeeting);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mm_set_inout");
                params.put("os", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                params.put("meeting", String.valueOf(speedMeeting.getId()));
                params.put("inout", String.valueOf(status));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error and status from the server's JSON reply. Only when error is 0 is the status
     * forwarded, together with the meeting id and the event id, as a meeting_update emit. For
     * example, meeting 12, status 2 and event 5 emit (12, 2, 5). If a required key is missing,
     * JSONException is thrown and caught in onResponse.
     */
    private void parseJSONgetCreateVideoCall(String json, SpeedMeeting speedMeeting) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        final int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {
            int status = jsonObject.getInt("status");
            SocketInstance.getInstance().emit("meeting_update", Integer.valueOf(speedMeeting.getId()), Integer.valueOf(status), Integer.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
        }
    }

}
