/*
 * Takes a six-character confirmation code, shows one character per box, and on a match activates
 * the account and sends the user to the next screen. Text typed in code_edit, or a six-character
 * clipboard value accepted after a resume, goes through updateCode. updateCode fills the six boxes
 * and calls activateAccount once all six are present. For event type 0 the activation asks the
 * server whether the user attends the stored event, and parseJsonIsJoined maps the reply to a
 * stored state and a destination. A separate resend action posts a request for a new activation
 * mail.
 */
package com.norralix.eventsbox.container;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.loginEventsbox.EventsActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DAO fields and meetmap are set in onCreate only when the event type is 0. That is the same
 * condition under which activateAccount calls isJoined, so parseJsonIsJoined can use them.
 */
public class ContainerCodeActivity extends AppCompatActivity {

    /**
     * Holds the raw input; the watcher in onCreate mirrors its trimmed text into n1 to n6 through
     * updateCode on every change.
     */
    private EditText code_edit;
    private TextView n1;
    private TextView n2;
    private TextView n3;
    private TextView n4;
    private TextView n5;
    private TextView n6;

    /**
     * PD covers the attendee lookup and PD2 the resend-mail request. Both are made non-cancelable,
     * so they stay up until a response or error handler dismisses them.
     */
    private ProgressDialog PD, PD2;

    /**
     * Read from the "mail" intent extra and sent as the "mail" parameter when the activation mail
     * is resent; getStringExtra yields null if the extra is absent.
     */
    private String email;

    ClipboardManager clipboard;

    /**
     * Gates the clipboard prompt and is set true one second after onCreate.
     */
    private boolean loaded = false;
    @Override
    protected void onResume() {
        super.onResume();
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {



                    }
                }, 200);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if(loaded)
                            checkClipboard();
                    }
                }, 500);
    }
    /**
     * Offers the first clipboard item as the code when its text is exactly six characters long.
     */
    public void checkClipboard(){
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null) {
            ClipData.Item item;
            String code = "";
            ClipData data = clipboard.getPrimaryClip();
            if(data.getItemCount() > 0) item = data.getItemAt(0); else item = null;
            // Non-text clips (images, URIs) have no text
            if(item != null && item.getText() != null) {
                code = item.getText().toString();
            }
            // Any six characters qualify, not only digits: "A1B2C3" is offered, while "12345" or
            // "1234567" is ignored without a dialog.
            if(code.length() == 6){
                final String finalCode = code;
                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerCodeActivity.this);
                // Accepting calls updateCode directly, which fills the boxes and runs
                // activateAccount, but code_edit's own text is left as it was.
                builder.setTitle(getResources().getString(R.string.code_clipboard_text)).setMessage(getResources().getString(R.string.code_clipboard_desc)).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateCode(finalCode);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_code);
        // Must be obtained here, before onResume's delayed task calls checkClipboard on it.
        clipboard = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        loaded = true;
                    }
                }, 1000);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        loaded = true;
                    }
                }, 1000);


        setTitle(getResources().getString(R.string.login_register_code_confirm));

        // The Meetmap for the stored event id is loaded only for event type 0; meetmap's join mode
        // later decides the route in parseJsonIsJoined.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);

            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this), getApplicationContext());
        }
        PD = new ProgressDialog(ContainerCodeActivity.this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD2 = new ProgressDialog(ContainerCodeActivity.this);
        PD2.setCancelable(false);
        PD2.setTitle(getResources().getString(R.string.app_name));
        PD2.setMessage("Sending mail");
        Intent i = getIntent();
        email = i.getStringExtra("mail");

        code_edit = (EditText) findViewById(R.id.activity_container_code_edittext);
        n1 = (TextView) findViewById(R.id.container_code_n1);
        n2 = (TextView) findViewById(R.id.container_code_n2);
        n3 = (TextView) findViewById(R.id.container_code_n3);
        n4 = (TextView) findViewById(R.id.container_code_n4);
        n5 = (TextView) findViewById(R.id.container_code_n5);
        n6 = (TextView) findViewById(R.id.container_code_n6);

        // Every edit re-renders the boxes from the whole current text rather than from the changed
        // range.
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimming keeps surrounding spaces from counting toward the six: "12345 " becomes
                // "12345", which fills five boxes and shows "-" in the sixth.
                String code = code_edit.getText().toString().trim();

                updateCode(code);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private Meetmap meetmap;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Writes each present character into its box and "-" into the rest. Only a length of exactly
     * six triggers activation.
     */
    private void updateCode(String code) {
        List<String> codes = new ArrayList<>();

        switch (code.length()) {
            case 0:
                n1.setText("-");
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 1:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 2:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 3:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 4:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText("-");
                n6.setText("-");
                break;
            case 5:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText("-");
                break;
            case 6:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText(String.valueOf(code.charAt(5)));
                // The watcher fires on every change, so each time the text comes back to six
                // characters (for example, deleting and retyping the last one), activateAccount
                // runs again.
                activateAccount(code);
                break;
            // Text longer than six characters leaves the boxes showing their previous contents and
            // does not activate; a seventh typed character changes nothing visible.
            default:
                break;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only opens the keyboard on code_edit.
     */
    public void focusEditText(View v) {
        openKeyboard();
    }

    public void openKeyboard(){
        // Making the field focusable in touch mode first lets requestFocus succeed on a touch
        // device, and showSoftInput then opens the keyboard on it.
        code_edit.setFocusableInTouchMode(true);
        code_edit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code_edit, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Compares the entered code with the one stored at registration and either continues the login
     * flow or shows a retry dialog.
     */
    public void activateAccount(String code) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before any dialog or new screen appears over the field.
        inputManager.hideSoftInputFromWindow(code_edit.getWindowToken(), 0);

        if (PreferencesNorralix.getCodeRegister(this).equals(code)) {

            // On a match, the activation token becomes the active token, which isJoined then sends
            // as its "token" parameter.
            PreferencesNorralix.setToken(getApplicationContext(), PreferencesNorralix.getTokenActivate(getApplicationContext()));

            // Type 0 checks attendance on the server, and types 1 and 2 open their event lists.
            // Any other type only copies the token and stays on this screen.
            if(PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                PD.show();
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent i = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(i);
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                Intent i = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(i);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder .setTitle(getResources().getString(R.string.login_register_code_wrong))
                    .setMessage(getResources().getString(R.string.login_register_code_try))

                    .setPositiveButton(getResources().getString(R.string.accept),  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the boxes and reopens the keyboard. Setting the text to ""
                            // then fires the watcher, which calls updateCode("") again with the
                            // same result.
                            updateCode("");
                            openKeyboard();
                            code_edit.setText("");

                        }
                    }).show();
        }
    }


    /**
     * Posts attendee_get_my with the stored event id, token and user id. A parsed reply goes to
     * parseJsonIsJoined, and a network failure closes PD and shows the no-internet dialog.
     */
    private void isJoined() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PD.dismiss();
                // Any value other than 1 selects the no-internet texts; its OK button leads to
                // ContainerMailActivity.
                errorInternet(2);
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action", "attendee_get_my");


                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parametros.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                parametros.put("user",PreferencesNorralix.getId(getApplicationContext()));

                parametros.put("os", "android");
                return parametros;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Turns the attendee reply into a stored login state and the next screen, then closes PD.
     */
    public void parseJsonIsJoined(String response)throws JSONException {
        int state = 0;

        JSONObject jsonObject = new JSONObject(response);
        // Both "total" and "error_name" must be present; a missing key throws and is handled by
        // isJoined's catch.
        int done = jsonObject.getInt("total");
        String error = jsonObject.getString("error_name");
        // total 0 means no attendee record. The event's join mode, read again from the database,
        // then decides between joining dynamically and being turned away.
        if (done == 0) {
            if(meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext()).getJoin_mode() == 0){
                Intent newActivity = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(newActivity);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }else{
                // Clears the token, QR and user id so the user is logged out before the not-joined
                // dialog closes the screen.
                PreferencesNorralix.setToken(ContainerCodeActivity.this, "");
                PreferencesNorralix.setQR(ContainerCodeActivity.this, "");
                PreferencesNorralix.setId(0, ContainerCodeActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerCodeActivity.this);
                builder.setCancelable(false);
                builder .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept),  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }else{
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            int status = jsonResult.getInt("status");
            int registerValidated = jsonResult.getInt("register_validated");
            // Maps status and register_validated to a local state. For example, status 1 with
            // register_validated 1 gives state 3, and status 3 gives state 1. Status 1 with
            // another register_validated value, or any unlisted status, keeps state 0.
            switch (status){
                case 0:
                    state = 0;
                    break;
                case 1:
                    if(registerValidated == 0){
                        state = 2;
                    }else if(registerValidated == 1){
                        state = 3;
                    }else if(registerValidated == 2){
                        state = 4;
                    }
                    break;
                case 2:
                    state = 2;
                    break;
                case 3:
                    state = 1;
                    break;
            }
            // Unlike the total 0 branch, this uses the meetmap loaded in onCreate. Join mode 0
            // lets the user join, 1 logs them out, and any other value does nothing further.
            if(state == 0){
                if(meetmap.getJoin_mode() == 0){
                    // Stored state numbers differ from the local ones: local 0 stores 3, 1 stores
                    // 1, 2 stores 2 and 3 stores 4, while local 4 stores nothing.
                    PreferencesNorralix.setState(3, ContainerCodeActivity.this);

                    Intent newActivity = new Intent(ContainerCodeActivity.this, JoinDynamicActivity.class);
                    newActivity.putExtra("token", PreferencesNorralix.getToken(ContainerCodeActivity.this));
                    startActivity(newActivity);
                }else if(meetmap.getJoin_mode() == 1){
                    PreferencesNorralix.setToken(ContainerCodeActivity.this, "");
                    PreferencesNorralix.setQR(ContainerCodeActivity.this, "");
                    PreferencesNorralix.setId(0, ContainerCodeActivity.this);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContainerCodeActivity.this);
                    builder.setCancelable(false);
                    builder .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept),  new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(i);

                                }
                            }).show();
                }
            }else if(state == 1){
                // Only this route and the total 0 join route finish this activity; the others
                // leave it on the back stack.
                PreferencesNorralix.setState(1, ContainerCodeActivity.this);
                startActivity(new Intent(ContainerCodeActivity.this, SplashScreenMapActivity.class));
                finish();
            }else if (state == 2){
                PreferencesNorralix.setState(2, ContainerCodeActivity.this);
                startActivity(new Intent(ContainerCodeActivity.this, PendingActivity.class));
            }else if(state == 3) {
                PreferencesNorralix.setState(4, ContainerCodeActivity.this);

                Intent newActivity = new Intent(ContainerCodeActivity.this, JoinDynamicActivity.class);
                newActivity.putExtra("token", PreferencesNorralix.getToken(ContainerCodeActivity.this));
                startActivity(newActivity);
            }else if(state == 4){

                AlertDialog.Builder builder = new AlertDialog.Builder(ContainerCodeActivity.this);
                builder.setCancelable(false);
                builder .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept),  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }
        }
        // Runs after every non-throwing branch, including those that only show a dialog, so the
        // progress dialog never stays above it.
        PD.dismiss();
    }

    /**
     * Builds a non-cancelable alert whose OK button opens ContainerMailActivity. The argument only
     * picks the texts: 1 for an expired link, anything else for no connection.
     */
    public void errorInternet(int i){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent c = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        startActivity(c);

                        break;

                }
            }
        };
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
        builder1.setPositiveButton("OK", dialogClickListener)
                .setCancelable(false);
        if (i == 1){
            builder1.setTitle(getString(R.string.ml_expired_title))
                    .setMessage(getString(R.string.ml_expired_desc));
        } else {
            builder1.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.no_internet));
        }
        builder1.show();

    }

    /**
     * Shows PD2 before the request so it is visible while sendMailConfirm waits; every handler in
     * that request closes it.
     */
    public void sendMailAgain(View v) {
        PD2.show();
        sendMailConfirm();
    }

    /**
     * Posts send_activate_mail for the stored email and reports the outcome with a toast through
     * parseJSONsendMailConfirm.
     */
    public void sendMailConfirm() {
        StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMailConfirm(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    PD2.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                PD2.dismiss();
            }
        }                ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("action", "send_activate_mail");
                parametros.put("api_key", "API_KEY_PLACEHOLDER");
                parametros.put("mail", email);
                // Sends only the language code of the device locale, for example "es" for Spanish
                // in Spain, without the country.
                parametros.put("lang", Locale.getDefault().getLanguage());
                parametros.put("eb", "1");

                parametros.put("os", "android");
                return parametros;
            }

        };

        VolleySingleton.getInstance(ContainerCodeActivity.this).addToRequestQueue(stringrequest);
    }


    /**
     * Here success is read from the "error" key rather than "total". 0 shows the resend
     * confirmation and any other value shows the server's error_name text.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int done = jsonObject.getInt("error");
        String name = jsonObject.getString("error_name");

        if (done == 0) {
            Toast.makeText(ContainerCodeActivity.this, getResources().getString(R.string.login_register_code_resend_done), Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        } else {
            Toast.makeText(ContainerCodeActivity.this, name, Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        }
    }
}
