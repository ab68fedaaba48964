/*
 * Runs the first login screen, where the user signs in by typing an email, through an SSO screen
 * or through LinkedIn. onCreate brands the screen for event type 0, 1 or 2, loads the current
 * event's Meetmap and clears any stored token and user id. Each way in is a chain of Volley
 * requests to the backend, whose callbacks parse JSON and open the next screen: next → checkMail →
 * parseJsonCheckMail; openSSO → onActivityResult → getUserID → parseJSONgetUserID; linkedinJoin →
 * onActivityResult → requesProfile → parseJSONgetProfile → loginLinkedin → parseJsonLoginLinkedin,
 * with event type 0 going on through isJoined → parseJsonIsJoined. All of these share the progress
 * dialog PD, and successful logins write the token and id to PreferencesNorralix.
 */
package com.norralix.eventsbox.container;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.JoinLinkedin;
import com.norralix.eventsbox.PendingActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.SplashScreenMapActivity;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.loginEventsbox.EventsActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen that asks for the account email or an SSO or LinkedIn login, and routes the user on
 * by what the backend returns.
 */
public class ContainerMailActivity extends AppCompatActivity {

    private Button button_sso, next;
    private EditText email;
    /**
     * LinkedIn profile endpoint used by requesProfile. Only the "id" field of its reply is read.
     */
    final String linkedin_profile_url = "https://api.linkedin.com/v2/me";

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event record loaded once in onCreate. The state 0 branch of parseJsonIsJoined reads its join
     * mode, while the total == 0 branch loads a fresh copy instead.
     */
    private Meetmap meetmap;
    /**
     * Shared, non-cancelable progress dialog. Each request path shows it before sending and
     * dismisses it in its callbacks on success, error or parse failure.
     */
    private ProgressDialog PD;

    /**
     * LinkedIn container, hidden unconditionally in onCreate, so linkedinJoin only runs if
     * something else makes it visible.
     */
    private LinearLayout linkedinLayout;

    /**
     * Request code that tells SSO results apart from LinkedIn results (code 222) in
     * onActivityResult.
     */
    private final int SSO_RESULT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_mail);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The DAO and database singleton are kept in fields because parseJsonIsJoined queries the
        // Meetmap again with them.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(ContainerMailActivity.this);
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(ContainerMailActivity.this), getApplicationContext());
        // Wipes any earlier session every time this screen is created, so token and id hold values
        // only after a login made from here succeeds.
        PreferencesNorralix.setToken(ContainerMailActivity.this,"");
        PreferencesNorralix.setId(0, ContainerMailActivity.this);


        button_sso = findViewById(R.id.login_sso);
        email = findViewById(R.id.container_mail);
        next = findViewById(R.id.container_send);
        linkedinLayout = findViewById(R.id.linkedin_layout);
        // Collapsed with GONE so it takes no space in the layout.
        linkedinLayout.setVisibility(View.GONE);


        // The email field blocks clipboard use and keyboard suggestions, so the address has to be
        // typed.
        PreferencesApp.disableCopyPaste(email);
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        PD = new ProgressDialog(ContainerMailActivity.this);
        // Not cancelable, so the user cannot back out of a running request. Each callback has to
        // dismiss it or the screen stays blocked.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));

        // Branding depends on event type: 0 uses the app logo and color, 1 uses the "Me" logo and
        // color, 2 uses the built-in logo and a fixed black. Any other value leaves the layout
        // defaults.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String app_logo = PreferencesNorralix.getAppLogo(ContainerMailActivity.this);
            // An empty logo URL skips Picasso and keeps the layout's image.
            if (!app_logo.equals("")) {
                Picasso.get().load(app_logo).into(logo);
            }

            // Outlined field: a 2px stroke in the event color with 40px rounded corners.
            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            shape.setCornerRadius(40);
            email.setBackground(shape);


            // Filled button: the stroke and fill share one color, so the button shows as a solid
            // rounded pill.
            GradientDrawable shape2 = new GradientDrawable();
            shape2.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            shape2.setCornerRadius(40);
            shape2.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(shape2);

            button_sso.setBackground(shape2);
            // SSO is never offered for event type 0.
            button_sso.setVisibility(View.GONE);
        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            ImageView logo = findViewById(R.id.login_logo_norralix);
            String app_logo = PreferencesNorralix.getMeLogo(ContainerMailActivity.this);
            if (!app_logo.equals("")) {
                Picasso.get().load(app_logo).into(logo);
            }

            int color = PreferencesNorralix.getMeColor(ContainerMailActivity.this);

            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(2, color);
            shape.setCornerRadius(40);
            email.setBackground(shape);

            GradientDrawable shape2 = new GradientDrawable();
            shape2.setStroke(1, color);
            shape2.setCornerRadius(40);
            shape2.setColor(color);
            next.setBackground(shape2);

            button_sso.setBackground(shape2);

            // SSO is shown only when the stored flag is exactly 1. Any other value hides the
            // button.
            if (PreferencesNorralix.getMeEnableSSO(getApplicationContext()) == 1) button_sso.setVisibility(View.VISIBLE);
            else button_sso.setVisibility(View.GONE);
        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            ImageView logo = findViewById(R.id.login_logo_norralix);
            // Event type 2 ignores stored branding and always uses bundled resources.
            logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            shape.setCornerRadius(40);
            email.setBackground(shape);

            GradientDrawable shape2 = new GradientDrawable();
            shape2.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            shape2.setCornerRadius(40);
            shape2.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(shape2);

            button_sso.setBackground(shape2);
            button_sso.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler that opens the SSO screen. Its result comes back in onActivityResult under
     * SSO_RESULT. The dialog is not shown here; getUserID shows it when a token comes back.
     */
    public void openSSO(View view) {
        PD.setMessage("");
        Intent i = new Intent(getApplicationContext(), LoginSSOActivity.class);
        startActivityForResult(i, SSO_RESULT);
    }

    /**
     * Click handler for the email step. The dialog shown here is dismissed by checkMail's
     * callbacks.
     */
    public void next(View view) {
        PD.setMessage("Checking the email");
        PD.show();
        checkMail();
    }

    private void checkMail() {

        // Stores a boolean that is true only when the trimmed input matches one fixed address,
        // ignoring case. It is written before the request, so it is set even if the check then
        // fails.
        PreferencesNorralix.setImSandra(getApplicationContext(), email.getText().toString().trim().equalsIgnoreCase("tester@sample-host.example"));

        // POSTs form fields to the backend. Volley calls getParams when it sends the request, so
        // the mail value is read from the field at send time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.sample-host.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Dismissed before parsing so the dialog is already closed when the
                            // next screen or alert opens. The catch dismisses it again for
                            // malformed replies.
                            PD.dismiss();
                            parseJsonCheckMail(response);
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
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_check_mail");
                // Sends the text as typed, without trimming, while the password screen gets the
                // trimmed address.
                params.put("mail", email.getText().toString());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Branches on the numeric "error": 0 opens the password screen, 1 shows an invalid-mail alert,
     * 3 offers to create an account, and anything else shows the no-internet toast. Both "error"
     * and "error_name" must be present, or getInt/getString throws JSONException and the caller
     * shows the toast.
     */
    public void parseJsonCheckMail(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            // The password screen gets the trimmed email as the "email" extra. This activity stays
            // on the back stack.
            Intent i = new Intent(ContainerMailActivity.this, ContainerPasswordActivity.class);
            i.putExtra("email", email.getText().toString().trim());
            startActivity(i);
        } else if (error == 1) {            //invalid mail
            AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid mail")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (error == 3) {            //account not registered


            // Account-creation prompt built from a custom layout. It is not cancelable, so only
            // its own buttons close it.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.dialog_create_account, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);

            final AlertDialog alertDialog = dialogBuilder.create();

            ImageButton close = dialogView.findViewById(R.id.create_account_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            Button no = dialogView.findViewById(R.id.create_account_button_no);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            // Opens registration with the email as typed.
            Button yes = dialogView.findViewById(R.id.create_account_button_yes);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    intent.putExtra("email", email.getText().toString());
                    startActivity(intent);
                }
            });
            // Buttons take the event color: "yes" gets a color filter, and "no" gets an outlined
            // 2px rounded shape with text in the same color.
            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            drawable.setCornerRadius(5);
            no.setBackground(drawable);
            no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            alertDialog.show();

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }


    /**
     * Click handler for LinkedIn login. The result is expected under request code 222 with an
     * "access_token" extra.
     */
    public void linkedinJoin(View view) {
        PD.setMessage("");
        Intent i = new Intent(getApplicationContext(), JoinLinkedin.class);
        startActivityForResult(i, 222);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled SSO or LinkedIn screen leaves this one
     * unchanged. Both branches read extras from data, so the returning screen must supply an
     * Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 222) {
                // Shows the dialog for the whole LinkedIn chain: profile fetch, backend login and,
                // for event type 0, the join check.
                PD.show();
                requesProfile(data.getStringExtra("access_token"));
            }
            else if (requestCode == SSO_RESULT)
            {
                // A successful SSO returns the backend token in "st". A failure returns a code in
                // "ec".
                if (data.hasExtra("st"))
                {
                    String uid = data.getStringExtra("st");
                    getUserID(uid);
                }
                else if (data.hasExtra("ec"))
                {
                    String ec = data.getStringExtra("ec");
                    String message = "";
                    // Maps codes "1" and "2" to authentication failure and "3" and "4" to not
                    // registered. For example, "ec" = "4" shows "Account is not registered - code:
                    // 4". Any other code leaves the message empty, and an empty toast is shown.
                    switch(ec)
                    {
                        case "1":
                        message = "Authentication failed - code: 1";
                        break;

                        case "2":
                        message = "Authentication failed - code: 2";
                        break;

                        case "3":
                        message = "Account is not registered - code: 3";
                        break;

                        case "4":
                        message = "Account is not registered - code: 4";
                        break;
                    }

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Trades the SSO token for the user record with the "user_get" action and then stores both.
     */
    public void getUserID(String uid)
    {
        PD.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.sample-host.example/api/index.php",
                response -> {
                    // Skips parsing and UI work if the activity is already closing when the reply
                    // arrives.
                    if (isFinishing())
                        return;

                    try {
                        parseJSONgetUserID(response, uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                },
                error -> {
                    if (isFinishing())
                        return;

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", uid);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, "result" is read as a string and parsed again as JSON. The id falls back to 0 if
     * missing. The SSO token itself is stored as the session token.
     */
    private void parseJSONgetUserID(String response, String uid) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject result = new JSONObject(jsonObject.getString("result"));
            int id = result.optInt("id", 0);

            PreferencesNorralix.setToken(ContainerMailActivity.this, uid);
            PreferencesNorralix.setId(id, ContainerMailActivity.this);
            PD.dismiss();

            // Opens the events screen whatever the event type, and does not finish this activity,
            // so back returns here.
            startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
        }
        else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }


    /**
     * Backend login by email alone ("login_okta"), sending the event id from URLS.EVENT_INT. Its
     * reply goes to parseJsonCheckMailOKTA.
     */
    private void checkMailSSO(String mail) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.sample-host.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Same guard as getUserID: no toast or dialog work once the activity is
                        // finishing.
                        if (isFinishing())
                            return;

                        try {
                            parseJsonCheckMailOKTA(response);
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
                        if (isFinishing())
                            return;

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "login_okta");
                params.put("event", String.valueOf(URLS.EVENT_INT));
                params.put("api_key", "YOUR_API_KEY");
                params.put("email", mail);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, the reply must carry top-level "token" and "id". If either is missing,
     * getString/getInt throws and the caller shows the toast. On success the dialog is not
     * dismissed before the next screen opens.
     */
    public void parseJsonCheckMailOKTA(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(getApplicationContext(), token);
            PreferencesNorralix.setId(id, getApplicationContext());

            startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * Fetches the LinkedIn profile with the OAuth access token sent as a Bearer Authorization
     * header. A network or HTTP failure lands in the error listener and closes the dialog.
     */
    private void requesProfile(String access_token) {


        StringRequest stringRequest = new StringRequest(Request.Method.GET, linkedin_profile_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetProfile(response);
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
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Only the LinkedIn member "id" is used. It is the key the backend logs in with.
     */
    private void parseJSONgetProfile(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String id_linkedin = jsonObject.getString("id");
        loginLinkedin(id_linkedin);
    }

    /**
     * Sends the LinkedIn id to the backend with the "logon_linkedin" action. The reply goes to
     * parseJsonLoginLinkedin.
     */
    private void loginLinkedin(String id_linkedin) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.sample-host.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLoginLinkedin(response);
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
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "logon_linkedin");
                params.put("api_key", "YOUR_API_KEY");
                params.put("id_linkedin", id_linkedin);
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On error 0, stores token and id first, because isJoined reads both back from preferences.
     * Then it routes by event type: 0 checks attendance, 1 opens EventsActivity, and 2 opens
     * EventsBoxActivity, with the last two finishing this screen.
     */
    public void parseJsonLoginLinkedin(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            String token = jsonObject.getString("token");
            int id = jsonObject.getInt("id");

            PreferencesNorralix.setToken(ContainerMailActivity.this, token);
            PreferencesNorralix.setId(id, ContainerMailActivity.this);


            // For event type 0 the dialog stays open, because the join check that follows
            // dismisses it.
            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
                isJoined();
            }
            else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                PD.dismiss();
                startActivity(new Intent(getApplicationContext(), EventsActivity.class));
                finish();
            }
            else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                PD.dismiss();
                startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
                finish();
            }
        } else {

            // Codes 2 and 3 show the localized not-registered message. Any other non-zero code
            // shows the server's error_name as it stands.
            if (error == 2 || error ==3) {
                Toast.makeText(ContainerMailActivity.this, getString(R.string.user_not_registered), Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(ContainerMailActivity.this, error_name, Toast.LENGTH_SHORT).show();

            PD.dismiss();

        }
    }


    /**
     * Asks the backend for the user's attendee record ("attendee_get_my") for the stored event. It
     * must run after parseJsonLoginLinkedin has saved the token and id, which it sends.
     */
    private void isJoined() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.sample-host.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Re-shows the dialog while the reply is parsed. parseJsonIsJoined
                        // dismisses it at its end.
                        PD.show();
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
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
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
     * "total" is the number of attendee records for this user. 0 means the user has not joined,
     * and any other value means a "result" object with "status" and "register_validated" must be
     * present.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonObject1 = new JSONObject(response);
        int total_join = jsonObject1.getInt("total");
        String error_name = jsonObject1.getString("error_name");

        // Starts at 0 (no registration) and stays 0 for any status or validation value not listed
        // below.
        int state = 0;

        if (total_join == 0) {

            // Reloads the event from the database rather than using the field loaded in onCreate.
            Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

            PD.dismiss();

            // Join mode 0 lets the user join on the spot. Any other mode shows the rejected alert,
            // whose button finishes this screen.
            if (meetmap.getJoin_mode() == 0) {
                startActivity(new Intent(getApplicationContext(), JoinDynamicActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            // Maps the server status to a local state. For example, status 1 with
            // register_validated 1 gives state 3, while status 1 with register_validated 0 gives
            // 2, and 2 gives 4.
            JSONObject jsonObject2 = jsonObject1.getJSONObject("result");
            int join = jsonObject2.getInt("status");
            int register_validated = jsonObject2.getInt("register_validated");


            if (join == 0)
                state = 0;                  //non ha fatto la registrazione
            else if (join == 1) {
                if (register_validated == 0)
                    state = 2;              //ha il token e lo stato in pending
                else if (register_validated == 1)
                    state = 3;              //ha il token ed è attivo
                else if (register_validated == 2)
                    state = 4;              //ha il token ma il relativo account è stato bloccato
                else
                    state = 0;
            } else if (join == 2) {
                // Status 2 is handled the same as pending validation.
                state = 2;
            } else if (join == 3) {
                state = 1;                  //lo stato è cheched_in
            }

            // State 0 depends on the event's join mode. Mode 0 stores state 3 and opens the join
            // screen with an empty token. Mode 1 clears token, QR and id and shows a not-joined
            // alert. Any other mode does nothing.
            if (state == 0) {
                if (meetmap.getJoin_mode() == 0) {
                    PreferencesNorralix.setState(3, ContainerMailActivity.this);
                    Intent intent = new Intent(ContainerMailActivity.this, JoinDynamicActivity.class);
                    intent.putExtra("token","");
                    startActivity(intent);
                }
                else if (meetmap.getJoin_mode() == 1) {
                    PreferencesNorralix.setToken(this,"");
                    PreferencesNorralix.setQR(this,"");
                    PreferencesNorralix.setId(0, ContainerMailActivity.this);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), null)
                            .show();
                }
            } else if (state == 1) {
                // Checked in: stores state 1, opens the map splash and finishes, so back does not
                // return to login.
                PreferencesNorralix.setState(1, ContainerMailActivity.this);
                startActivity(new Intent(ContainerMailActivity.this, SplashScreenMapActivity.class));
                finish();
            } else if (state == 2) {
                // Pending validation: stores state 2 and opens the pending screen.
                PreferencesNorralix.setState(2, ContainerMailActivity.this);
                startActivity(new Intent(ContainerMailActivity.this, PendingActivity.class));
            } else if (state == 3) {
                // Active registration is stored as state 4, not 3, and still opens the join screen
                // with an empty token.
                PreferencesNorralix.setState(4, ContainerMailActivity.this);
                Intent intent = new Intent(ContainerMailActivity.this, JoinDynamicActivity.class);
                intent.putExtra("token","");
                startActivity(intent);
            } else if (state == 4) {
                // Blocked account: the alert's only button finishes this screen.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ContainerMailActivity.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

        }
        // Final dismiss covering every branch, including those that dismissed earlier. Dismissing
        // a dialog that is no longer showing has no effect.
        PD.dismiss();
    }
}
