/*
 * Logs a user into an event with the email from the launching intent and a typed passcode, and
 * also sends password-recovery requests. Each action posts a form to the same API through the
 * shared Volley queue, and the reply is parsed on the listener callback. A successful login stores
 * the token and user id in PreferencesNorralix and moves to EventsBoxActivity. A second chain runs
 * in a fixed order: getMeetmapCode gets an event code, getMeetmap fetches and stores the event's
 * Meetmap and saves its id, and isJoined checks the attendee record so parseJsonIsJoined can
 * choose the next screen. The non-cancelable ProgressDialog PD is shared by the login and join
 * requests, and their handlers dismiss it.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEB extends AppCompatActivity {

    // SQLITE
    private EventDatabase eventDatabase;

    // DAO
    private DAOFactory daoFactory;
    /**
     * Built in onCreate from daoFactory and used to delete, insert and look up the stored Meetmap
     * during the join chain.
     */
    private MeetmapDAOImplem meetmapDAOImplem;

    //DATA
    private Intent intent;
    /**
     * Read from the "email" extra and sent as the login identity and as the recovery address; it
     * is null if the extra is absent.
     */
    private String email;

    // VIEW
    private EditText password;
    private TextView change_text;
    private ImageView logo;
    /**
     * Stops repeated recovery requests: newPw clears it before sending, and the recovery success
     * and error callbacks set it back to true.
     */
    private boolean enable_recovery = true;
    /**
     * One dialog for the whole screen: next shows it and the response handlers dismiss it, so any
     * path that returns without dismissing leaves the screen blocked.
     */
    private ProgressDialog PD;

    // Eventsbox
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_eb);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        enable_recovery = true;

        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        email = getIntent().getStringExtra("email");
        password = findViewById(R.id.eb_container_pw);
        logo = findViewById(R.id.eb_login_logo);
        change_text = findViewById(R.id.eb_container_change_mail);
        // OR-ing in the underline flag keeps the text view's existing paint flags.
        change_text.setPaintFlags(change_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        PreferencesApp.disableCopyPaste(password);

        // Gives event a non-null default, so getParams can read event.getId() even when no "event"
        // extra arrives.
        event = new Event();

        // Only the first element of the parcelable list is used; without the extra, the logo keeps
        // the layout's own image.
        if(getIntent().getParcelableArrayListExtra("event") != null) {
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);
            // An id of 0 counts as no event and shows the default logo.
            if (event.getId() != 0) {

                // An empty logo string falls back to the bundled drawable; otherwise Picasso loads
                // the URL into the view asynchronously.
                if (!event.getLogo().equals("")) {
                    Picasso.get().load(event.getLogo()).into(logo);
                } else {
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
                }
            } else {
                logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        }

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage(getResources().getString(R.string.entering));

    }

    /**
     * Shows the blocking dialog before queuing the request, so the screen stays locked until a
     * login handler dismisses it.
     */
    public void next(View v){
        PD.show();
        loginUser();
    }
    /**
     * Taps are ignored while a recovery request is in flight.
     */
    public void newPw(View v){
        if(enable_recovery) {
            enable_recovery = false;
            recoveryPassword();
        }
    }

    /**
     * Posts the event_login form. The parameters are built when Volley creates the request body,
     * so the passcode is read from the field at that moment.
     */
    private void loginUser(){
        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Analize data
                        try {
                            // A parse failure only dismisses the dialog; a parsed reply either
                            // leaves this screen or dismisses it in parseJsonLogin.
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including HTTP error statuses, is reported with the same
                // no-internet message.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","event_login");
                params.put("api_key","YOUR_API_KEY");
                params.put("email", email);
                // Leading and trailing spaces are trimmed from the passcode, so " 1234 " is sent
                // as "1234".
                params.put("passcode", password.getText().toString().trim());
                params.put("os", "android");

                // The event field is sent only when the intent carried a non-zero event id; for
                // example, id 42 is sent as "42".
                if(event.getId() != 0){
                    params.put("event", ""+event.getId());
                }
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * "error" and "error_name" are required, and getInt/getString throw JSONException if they are
     * missing, which the caller catches. An error of 0 also requires "token" and "id".
     */
    public void parseJsonLogin(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            // The token and id are saved before navigating, because later requests such as
            // isJoined read them back from preferences.
            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());

            jsonObject.has("event");
            Intent intent = new Intent(PasswordEB.this, EventsBoxActivity.class);
            startActivity(intent);
            // Finishing removes this screen from the back stack after a successful login.
            finish();

        }
        else{
            // Any non-zero error shows the same passcode-mismatch message, whatever error_name
            // says.
            Toast.makeText(this, getResources().getString(R.string.login_code_match), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }

    /**
     * First step of the join chain: asks the server for the event code of a numeric event id and
     * passes the reply to parseJSONGetNorralixCode.
     */
    public void getMeetmapCode(final int event) {
        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The isFinishing check stops a late reply from touching dialogs or views
                        // on a closing activity.
                        if (isFinishing()) {
                            return;
                        }
                        //Analize data
                        try {
                            parseJSONGetNorralixCode(response);
                        } catch (JSONException e) {
                            // A parse failure here is only logged, so PD stays on screen if it was
                            // showing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                PD.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(event));
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(PasswordEB.this).addToRequestQueue(stringRequest);
    }
    /**
     * Reads "event_code" without checking "error" and hands it to getMeetmap; if the key is
     * missing, getString throws and the chain stops.
     */
    private void parseJSONGetNorralixCode(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        getMeetmap(jsonObject.getString("event_code"));

    }
    /**
     * Second step: fetches the event's static data by its code and sends the default locale's
     * language (for example "es") under both "language" and "lang".
     */
    public void getMeetmap(final String code){

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        //Analize data
                        try {
                            // The stored Meetmap is deleted before the reply is parsed, so a reply
                            // that fails to parse leaves no Meetmap stored.
                            meetmapDAOImplem.delete(eventDatabase, getApplicationContext());

                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isFinishing()) {
                    return;
                }
                PD.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "event_get_static");
                params.put("event", code);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(PasswordEB.this).addToRequestQueue(stringRequest);
    }
    /**
     * Only an error of 0 continues. It clears stored boards, builds a Meetmap from "result",
     * inserts it and records its id as the current event before calling isJoined; any other error
     * stops the chain silently.
     */
    private void parseJSONGetNorralix(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");


        if(error == 0){

            daoFactory.createBoardsDAOImplem().delete(eventDatabase, getApplicationContext());

            // org.json's getString returns the value's JSON text, so re-parsing works whether
            // "result" holds an object or a string containing JSON.
            String resultado = jsonObject.getString("result");
            JSONObject jsonResultado = new JSONObject(resultado);

            Meetmap meetmap = new Meetmap(jsonResultado, getApplicationContext());
            meetmapDAOImplem.insert(meetmap, eventDatabase, getApplicationContext());
            // isJoined sends this saved id, and parseJsonIsJoined uses it to look the Meetmap up,
            // so it must be stored before isJoined runs.
            PreferencesNorralix.setIdEvent(meetmap.getId(), getApplicationContext());
            isJoined();
        }
    }
    /**
     * Last step: asks for the current user's attendee record, using the event id, token and user
     * id already stored in preferences.
     */
    private void isJoined(){

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed as soon as any reply arrives, before parsing.
                        PD.dismiss();
                        //Analize data
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PD.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // A network failure resets the current event id to 0, so no event stays selected
                // without a known attendee state.
                PreferencesNorralix.setIdEvent(0, getApplicationContext());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    /**
     * "total" tells whether an attendee record exists; a total of 0 keeps the user on this screen.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        final int total = jsonObject.getInt("total");
        String jsonError = jsonObject.getString("error_name");

        // With no record, the event selection is cleared and a dialog says the user has not
        // joined.
        if(total == 0) {
            PreferencesNorralix.setIdEvent(0, getApplicationContext());
            PD.dismiss();

            AlertDialog.Builder alert = new AlertDialog.Builder(PasswordEB.this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.not_joined))
                    .setPositiveButton(getResources().getString(R.string.accept), null).show();
        }
        else {

            // Maps the server's status and register_validated to a screen code. Status 0→0, 2→2
            // and 3→1. Status 1 with register_validated 0→2, 1→3 and 2→4. Any other combination,
            // such as status 1 with register_validated 5, stays at 0.
            int state = 0;
            JSONObject jsonResult = jsonObject.getJSONObject("result");

            int status = jsonResult.getInt("status");
            int register_validated = jsonResult.getInt("register_validated");

            switch (status){
                case 0:
                    state = 0;
                    break;
                case 1:
                    if(register_validated != 0){
                        if(register_validated == 1){
                            state = 3;
                        }
                        else if(register_validated == 2){
                            state = 4;
                        }
                    }
                    else {
                        state = 2;
                    }
                    break;
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 1;
                    break;

            }

            // State 0 looks up the locally stored Meetmap: join_mode 0 opens the join screen,
            // join_mode 1 clears the event and shows the not-joined dialog, and any other mode
            // leaves the intent field holding its earlier value.
            if(state == 0){

                // The lookup uses the EventDatabase singleton and the event id saved by
                // parseJSONGetNorralix.
                Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

                if(meetmap.getJoin_mode() == 0){
                    intent = new Intent(getApplicationContext(),JoinDynamicActivity.class);
                }
                else if(meetmap.getJoin_mode() == 1) {
                    intent = null;
                    PreferencesNorralix.setIdEvent(0, getApplicationContext());

                    AlertDialog.Builder alert = new AlertDialog.Builder(PasswordEB.this);
                    alert.setCancelable(false);
                    alert.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null).show();
                }
            }
           else if(state == 1){
                // States 1, 2 and 3 each open one screen: the map splash, the pending screen and
                // the join screen.
                intent = new Intent(getApplicationContext(),SplashScreenMapActivity.class);
            }
            else if(state == 2){
                intent= new Intent(getApplicationContext(),PendingActivity.class);
            }
            else if(state == 3){
                intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
            }
            else if(state == 4){
                // For a rejected registration, the dialog's button closes this activity, and the
                // intent field is left unchanged.
                AlertDialog.Builder alert = new AlertDialog.Builder(PasswordEB.this);
                alert.setCancelable(false);
                alert.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PasswordEB.this.finish();
                            }
                        }).show();
            }
            else{
                PreferencesNorralix.setIdEvent(0, getApplicationContext());
            }
            // The dialog is dismissed again here to cover every branch above.
            if (PD != null) {
                PD.dismiss();
            }

            // This activity is not finished after starting the next screen, so Back returns to it.
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }
    }

    /**
     * Posts a recovery request for the stored email. The event type saved in preferences chooses
     * the field: type 0 sends an "event" id, type 1 sends a "multievent" id, and any other type
     * sends neither.
     */
    public void recoveryPassword(){
        // Request a string response from the provided URL.

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //Analize data
                        enable_recovery = true;
                        try {
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                enable_recovery = true;
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","user_recovery_pass");
                params.put("mail",email);
                params.put("os", "android");

                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                    params.put("event",String.valueOf(URLS.EVENT_INT));
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    params.put("multievent",String.valueOf(URLS.MULTIEVENT_ID));
                }
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    /**
     * An error of 0 shows a non-cancelable dialog confirming the code change; any other error
     * shows the server's error_name text as a toast.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0){
            AlertDialog.Builder alert = new AlertDialog.Builder(PasswordEB.this);
            alert.setCancelable(false);
            alert.setTitle(getResources().getString(R.string.login_code_change_alert_title))
                    .setMessage(getResources().getString(R.string.login_code_change_alert_desc))
                    .setPositiveButton(getResources().getString(R.string.accept), null).show();
        }
        else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

    }
}
