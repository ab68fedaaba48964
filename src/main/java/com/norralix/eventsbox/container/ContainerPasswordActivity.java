/*
 * Asks for the passcode that belongs to the email passed in the launching intent, then logs the
 * user in against the event API. The screen is styled according to the stored event type. When the
 * server accepts the passcode, the returned token and user id are stored in PreferencesNorralix
 * and EventsBoxActivity is opened. A second path posts a passcode-recovery request, and a flag
 * keeps only one such request in flight. Further helpers upload the locally stored favorites, then
 * fetch the attendee's join record and route to the join, pending, map-splash or rejection
 * screens, saving a numeric state in preferences as they go. The token, id and QR value live in
 * shared preferences, and onResume clears them whenever this screen comes back to the front.
 */
package com.norralix.eventsbox.container;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.PendingActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPasswordActivity extends AppCompatActivity {

    /**
     * Passcode input. Copy and paste are disabled on it in onCreate. Its text is read inside
     * getParams, which Volley calls when it builds the request body, not at the moment the button
     * is tapped.
     */
    private EditText pw;
    private Button next;
    /**
     * Taken from the "email" extra of the launching intent and sent in both the login and recovery
     * bodies. It is null when the extra is absent.
     */
    private String email;
    /**
     * A single non-cancelable progress dialog is shared by the login and join-check flows, so the
     * user cannot dismiss it while a request is pending. Every response path calls dismiss on it.
     */
    private ProgressDialog PD;
    /**
     * Read by the join-mode checks in parseJsonIsJoined when the server reports an existing
     * attendee record.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Gate for newPw. It is cleared when a recovery request is sent and set back to true in both
     * the success and error callbacks, so taps made while a request is in flight are ignored.
     */
    private boolean enable_recovery = true;
    private DAOFactory daoFactory;

    /**
     * Runs on first display and again each time the user returns here, for example with back from
     * EventsBoxActivity. The session stored by a successful login is therefore wiped, and the user
     * has to enter the passcode again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        deleteToken();
    }

    /**
     * Resets the stored session in PreferencesNorralix: empty token, empty QR value and id 0. The
     * rejection and not-joined paths of parseJsonIsJoined call it before showing their dialogs.
     */
    public void deleteToken() {
        PreferencesNorralix.setToken(getApplicationContext(), "");
        PreferencesNorralix.setId(0, getApplicationContext());
        PreferencesNorralix.setQR(getApplicationContext(), "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_password);

        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded.
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        enable_recovery = true;

        daoFactory = new DAOFactory();

        email = getIntent().getStringExtra("email");

        pw = findViewById(R.id.container_pw);
        next = findViewById(R.id.bt_next);

        // Blocks clipboard use on the passcode field, so the passcode has to be typed.
        PreferencesApp.disableCopyPaste(pw);

        // Configured here but only shown in next. The title and "entering" message stay the same
        // for every request that uses it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage(getResources().getString(R.string.entering));

        // Event type chooses the branding. Type 0 uses the app logo URL and app color, type 1 uses
        // the Me logo URL and Me color, and type 2 uses the bundled drawable and a fixed color
        // resource. Any other value leaves the layout's default look.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo_event = findViewById(R.id.login_logo_norralix);
            String url_logo = PreferencesNorralix.getAppLogo(this);
            // With an empty stored URL no image is loaded, and the layout's own logo stays in
            // place.
            if (!url_logo.equals("")) {
                Picasso.get().load(url_logo).into(logo_event);
            }

            // The input gets a 2 px outline in the event color with 40 px rounded corners. The
            // button below uses the same corners with a 1 px stroke and a fill of the same color,
            // so it appears as a solid pill.
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            border.setCornerRadius(40);
            pw.setBackground(border);

            GradientDrawable button = new GradientDrawable();
            button.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            button.setCornerRadius(40);
            button.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(button);

        } else if(PreferencesNorralix.getEventType(getApplicationContext())==1) {
            ImageView logo_event = findViewById(R.id.login_logo_norralix);
            String url_logo = PreferencesNorralix.getMeLogo(this);
            if (!url_logo.equals("")) {
                Picasso.get().load(url_logo).into(logo_event);
            }
            int color = PreferencesNorralix.getMeColor(this);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, color);
            border.setCornerRadius(40);
            pw.setBackground(border);

            GradientDrawable button = new GradientDrawable();
            button.setStroke(1, color);
            button.setCornerRadius(40);
            button.setColor(color);
            next.setBackground(button);

        } else if(PreferencesNorralix.getEventType(getApplicationContext())==2) {
            ImageView logo_event = findViewById(R.id.login_logo_norralix);
            logo_event.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            int color = getResources().getColor(R.color.blackEventsBox);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(2, color);
            border.setCornerRadius(40);
            pw.setBackground(border);

            GradientDrawable button = new GradientDrawable();
            button.setStroke(1, color);
            button.setCornerRadius(40);
            button.setColor(color);
            next.setBackground(button);

        }
    }

    public void next (View v){
        // The dialog is shown before the request is queued. Success dismisses it once
        // EventsBoxActivity is started; every other outcome dismisses it too.
        PD.show();
        loginUser();
    }

    /**
     * Click handler for the recovery link. The first tap clears enable_recovery and sends the
     * request. Later taps do nothing until one of the recovery callbacks sets the flag back.
     */
    public void newPw(View v) {
        if(enable_recovery) {
            enable_recovery = false;
            recoveryPassword();
        }
    }

    /**
     * Posts an event_login form to the API. A reply that parses is handled by parseJsonLogin. A
     * JSON failure or a transport error both show the no-internet toast and dismiss the progress
     * dialog.
     */
    private void loginUser() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            // A malformed reply shows the no-internet message and dismisses the dialog.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_login");
                params.put("api_key", "YOUR_API_KEY");
                params.put("email", email);
                params.put("passcode", pw.getText().toString());
                params.put("os", "android");
                // Sends the device's ISO language code, for example "en" or "es", so the server
                // can localise its messages.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Uses the app-wide request queue. Volley delivers both listeners on the main thread,
        // which is why they can touch views and show toasts directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }

    /**
     * Dispatches on the numeric error code. Code 0 stores the session and opens EventsBoxActivity,
     * code 4 reports that the user is already online, and any other code shows the
     * passcode-mismatch toast. For example, {"error":2,"error_name":"x"} stores nothing and only
     * shows the mismatch toast. Every branch dismisses the dialog.
     */
    public void parseJsonLogin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The value is not kept. The call only requires the key to exist, because a missing key
        // throws JSONException and the caller then treats the reply as malformed.
        jsonObject.getString("error_name");


        if(error == 0) {
            // Both fields are read before anything is saved, so if either is missing the exception
            // leaves the stored session untouched.
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");
            // The token and id must be stored before EventsBoxActivity starts. The progress dialog
            // is dismissed after it starts, and this activity is not finished.
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());
            Intent new_activity = new Intent(getApplicationContext(), EventsBoxActivity.class);
            startActivity(new_activity);
            PD.dismiss();

        } else if(error == 4) {
            Toast.makeText(this, "User already online", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_code_match), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }


    /**
     * Turns the three comma-separated favorite lists in PreferencesFavs into one JSON array of
     * {type, set:1, content} objects, in the order sessions, speakers, sponsors. For example,
     * sessions "12,7" yields two session entries with content "12" and "7". An empty list still
     * splits to one empty string, so it adds one entry with empty content.
     */
    private void setAllFavorites() throws JSONException {
        final JSONArray allFavorites = new JSONArray();
        String favs_sessions = PreferencesFavs.getFavSessions(getApplicationContext());
        String[] parts_sessions = favs_sessions.split(",");

        for (String part_session: parts_sessions){
            JSONObject obj = new JSONObject();
            obj.put("type", "session");
            obj.put("set", 1);
            obj.put("content", part_session);
            allFavorites.put(obj);
        }

        String favs_speakers = PreferencesFavs.getFavSpeakers(getApplicationContext());
        String[] parts_speakers = favs_speakers.split(",");

        for (String part_speaker: parts_speakers){
            JSONObject obj = new JSONObject();
            obj.put("type", "speaker");
            obj.put("set", 1);
            obj.put("content", part_speaker);
            allFavorites.put(obj);
        }

        String favs_sponsors = PreferencesFavs.getFavsponsors(getApplicationContext());
        String[] parts_sponsors = favs_sponsors.split(",");

        for (String part_sponsor: parts_sponsors){
            JSONObject obj = new JSONObject();
            obj.put("type", "sponsor");
            obj.put("set", 1);
            obj.put("content", part_sponsor);
            allFavorites.put(obj);
        }

        // Uploads the array as a set_list call. Success and failure both continue to isJoined, so
        // a failed favorites upload does not stop the join check. The isFinishing test skips the
        // follow-up when the activity is already closing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/favorites.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        isJoined();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        isJoined();
                    }
                }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set_list");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // String.valueOf on a JSONArray gives its compact JSON text, which is sent as a
                // single form field.
                params.put("favorites", String.valueOf(allFavorites));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server for the current user's attendee record in the stored event, using the stored
     * token and user id. The reply goes to parseJsonIsJoined. Errors show the no-internet toast
     * and dismiss the dialog.
     */
    private void isJoined() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * A total of 0 means the user has no attendee record. In that case the event's Meetmap row is
     * loaded from the local database by event id, and its join mode decides the next step: mode 0
     * opens JoinDynamicActivity, while any other mode clears the session and shows a rejection
     * dialog that closes this activity. A non-zero total reads the record from "result".
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int total = jsonObject.getInt("total");
        // Kept only for its side effect: a reply without error_name throws and ends in the
        // no-internet toast.
        jsonObject.getString("error_name");

        if(total == 0) {
            Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

            PD.dismiss();

            if (meetmap.getJoin_mode() == 0) {
                Intent new_activity = new Intent(getApplicationContext(), JoinDynamicActivity.class);

                startActivity(new_activity);

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                deleteToken();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);

                alertDialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.rejected)).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }
        } else {
            // Both fields default to 0 when the record omits them, and that default leads to the
            // go = 0 branch.
            JSONObject join = jsonObject.getJSONObject("result");
            int status = 0;
            if(join.has("status"))
                status = join.getInt("status");
            int reg_validated = 0;
            if(join.has("register_validated"))
                reg_validated = join.getInt("register_validated");

            // Map attendee status and registration validation to the next step
            int go;
            // Worked mapping: status 0 gives 0; status 1 with register_validated 0, 1 or 2 gives
            // 2, 3 or 4, and any other value gives 0; status 2 gives 2; status 3 gives 1; any
            // other status gives 0. For example, status 1 with register_validated 1 gives go = 3,
            // which opens the join screen with saved state 4.
            if (status == 0){
                go = 0;
            } else if (status == 1) {
                if (reg_validated == 0){
                    go = 2;
                } else if (reg_validated == 1){
                    go = 3;
                } else if (reg_validated == 2){
                    go = 4;
                } else{
                    go = 0;
                }
            } else if (status == 2) {
                go = 2;
            } else if (status == 3) {
                go = 1;
            } else {
                go = 0;
            }

            // Not joined. Join mode 0 saves state 3 and opens the join flow with the token. Join
            // mode 1 clears the session and shows a not_joined dialog whose button opens
            // ContainerMailActivity. Any other join mode only dismisses the dialog.
            if(go == 0) {
                if(meetmap.getJoin_mode() == 0) {
                    PreferencesNorralix.setState(3, this);
                    Intent new_activity = new Intent(this, JoinDynamicActivity.class);
                    new_activity.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(new_activity);
                } else if(meetmap.getJoin_mode() == 1) {
                    deleteToken();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);

                    alertDialog.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.not_joined)).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent new_activity = new Intent(getApplicationContext(), ContainerMailActivity.class);
                            startActivity(new_activity);
                        }
                    }).show();
                }
            } else if (go == 1){
                // Accepted attendee: saves state 1 and opens the map splash. This activity is
                // finished so that back does not return to the passcode screen.
                PreferencesNorralix.setState(1, this);
                Intent new_activity = new Intent(this, SplashScreenMapActivity.class);
                startActivity(new_activity);
                finish();
            } else if (go == 2) {
                // Registration awaiting validation: saves state 2 and shows the pending screen.
                PreferencesNorralix.setState(2, this);
                Intent new_activity = new Intent(this, PendingActivity.class);
                startActivity(new_activity);
            } else if (go == 3) {
                // Registered and validated: saves state 4 and reopens the join flow, passing the
                // token as an extra.
                PreferencesNorralix.setState(4, this);
                Intent new_activity = new Intent(this, JoinDynamicActivity.class);
                new_activity.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(new_activity);

            } else if (go == 4){
                // Rejected registration: clears the session before the dialog, so nothing stored
                // survives when the dialog's button finishes this activity.
                deleteToken();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);

                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }
        // Reached after every branch that does not throw, so the dialog is closed even where no
        // screen was opened.
        PD.dismiss();
    }


    /**
     * The form depends on the event type. Type 0 sends user_recovery_passcode with "email" and the
     * single-event id, and type 1 sends user_recovery_pass with "mail" and the multi-event id. Any
     * other type sends only the os field.
     */
    public void recoveryPassword(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The flag is restored before parsing, so the link works again even if the
                        // reply cannot be parsed.
                        enable_recovery = true;
                        try {
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        enable_recovery = true;
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("os", "android");
                if(PreferencesNorralix.getEventType(getApplicationContext())==0) {
                    params.put("action", "user_recovery_passcode");
                    params.put("email", email);
                    params.put("event", String.valueOf(URLS.EVENT_INT));
                } else if(PreferencesNorralix.getEventType(getApplicationContext())==1) {
                    params.put("action", "user_recovery_pass");
                    params.put("mail", email);
                    params.put("multievent",  String.valueOf(URLS.MULTIEVENT_ID));
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error code 0 shows a non-cancelable dialog saying that a new passcode was sent. Its accept
     * button has no listener, so it simply closes the dialog. Any other code shows the server's
     * error_name text as a toast.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);

            alertDialog.setTitle(getResources().getString(R.string.login_code_change_alert_title)).setMessage(getResources().getString(R.string.login_code_change_alert_desc)).setPositiveButton(getResources().getString(R.string.accept), null).show();

        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

    }
}
