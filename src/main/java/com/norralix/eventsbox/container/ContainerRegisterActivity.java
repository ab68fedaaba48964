/*
 * Registers a new account and hands off to the code-entry screen. onCreate builds the form, themes
 * it from the stored event type and prefills the email from the launching intent. register(View)
 * checks the privacy checkbox and that both password fields match, then shows the blocking
 * progress dialog and calls register(), which posts the form through the shared Volley queue.
 * parseJSONregister then acts on the reply: for error 0 it stores the validation code, activation
 * token and id in PreferencesNorralix, opens ContainerCodeActivity and finishes. Every path after
 * the dialog is shown dismisses it: success, server error, unreadable reply or network failure.
 */
package com.norralix.eventsbox.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerRegisterActivity extends AppCompatActivity {

    private EditText email, pw, pw_repeat;
    /**
     * Progress dialog shown from a valid submit until the response or error callback dismisses it.
     */
    private ProgressDialog PD;
    private CheckBox checkBox;
    private TextView textView_privacy;
    private java.lang.String email_str;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_register);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        email = findViewById(R.id.container_email);
        pw = findViewById(R.id.container_pw);
        pw_repeat = findViewById(R.id.container_pw_repeat);
        next = findViewById(R.id.button_send);
        PreferencesApp.disableCopyPaste(email);
        PreferencesApp.disableCopyPaste(pw);
        PreferencesApp.disableCopyPaste(pw_repeat);
        checkBox = findViewById(R.id.register_check_box);
        textView_privacy = findViewById(R.id.register_privacy_pollicy);

        PD = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it while the request is still pending.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        // email_str is set only when the extra is present. After a successful register, the
        // field's trimmed text, as sent to the server, is passed on as "mail".
        if (getIntent().hasExtra("email")) {
            email_str = getIntent().getStringExtra("email");
            email.setText(email_str);
        }

        // Makes links inside the privacy text tappable instead of plain text.
        textView_privacy.setMovementMethod(LinkMovementMethod.getInstance());

        // Event type picks the theme: 0 uses the app logo and colour, 1 the getMeLogo/getMeColor
        // pair, and 2 the bundled logo and a fixed colour. Any other value keeps the layout's
        // defaults.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            ImageView logo_view = findViewById(R.id.login_logo_norralix);
            String logo_link = PreferencesNorralix.getAppLogo(this);
            // An empty link skips loading, so the layout's own image stays.
            if (!logo_link.equals("")) Picasso.get().load(logo_link).into(logo_view);

            // One drawable instance backs both password fields, so any later change to gd shows on
            // both. Stroke width and corner radius are in pixels.
            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            gd.setCornerRadius(40);
            pw.setBackground(gd);
            pw_repeat.setBackground(gd);

            // Fill and stroke use the same colour, so the button shows as a solid rounded shape.
            GradientDrawable gd_button = new GradientDrawable();
            gd_button.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            gd_button.setCornerRadius(40);
            gd_button.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            next.setBackground(gd_button);

        }
        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
            ImageView logo_view = findViewById(R.id.login_logo_norralix);
            String logo_link = PreferencesNorralix.getMeLogo(this);
            if (!logo_link.equals("")) Picasso.get().load(logo_link).into(logo_view);
            int color_me = PreferencesNorralix.getMeColor(this);

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, color_me);
            gd.setCornerRadius(40);
            pw.setBackground(gd);
            pw_repeat.setBackground(gd);

            GradientDrawable gd_button = new GradientDrawable();
            gd_button.setStroke(1, color_me);
            gd_button.setCornerRadius(40);
            gd_button.setColor(color_me);
            next.setBackground(gd_button);

        }

        else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
            ImageView logo_view = findViewById(R.id.login_logo_norralix);
            logo_view.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

            GradientDrawable gd = new GradientDrawable();
            gd.setStroke(2, getResources().getColor(R.color.blackEventsBox));
            gd.setCornerRadius(40);
            pw.setBackground(gd);
            pw_repeat.setBackground(gd);

            GradientDrawable gd_button = new GradientDrawable();
            gd_button.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            gd_button.setCornerRadius(40);
            gd_button.setColor(getResources().getColor(R.color.blackEventsBox));
            next.setBackground(gd_button);

        }

    }

    public void register(View view) {

        // The password check runs only once the policy box is ticked, so at most one error dialog
        // appears per tap.
        if (!checkBox.isChecked()) {

            AlertDialog.Builder dialog_error = new AlertDialog.Builder(this);
            dialog_error.setCancelable(false);
            dialog_error.setMessage(getResources().getString(R.string.privacy_policy_error))
                    .setPositiveButton("OK", null)
                    .show();

        }
        else {

            // Both sides are trimmed, so "abc " matches "abc". Two empty fields also count as a
            // match and still send the request.
            if (pw.getText().toString().trim().equals(pw_repeat.getText().toString().trim())) {

                // The dialog is shown before the request is queued. Each response or error path
                // dismisses it.
                PD.show();
                register();

            }
            else {
                AlertDialog.Builder dialog_error = new AlertDialog.Builder(this);
                dialog_error.setCancelable(false);
                dialog_error.setMessage(getResources().getString(R.string.ml_pw_match))
                        .setPositiveButton("OK", null)
                        .show();
            }

        }


    }

    /**
     * Sends the registration. Results arrive on the listeners below, which Volley delivers on the
     * main thread.
     */
    public void register() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.eventplatform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply is not valid JSON or lacks an expected key.
                            Toast.makeText(getApplicationContext(), "Registration failed", Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any VolleyError lands here, including HTTP error statuses, and each one
                        // is reported with the no-internet message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("action", "register");
                parameters.put("api_key", "YOUR_API_KEY");
                parameters.put("user", email.getText().toString().trim());
                parameters.put("password", pw.getText().toString().trim());
                // Two-letter language code of the device locale, for example "en".
                parameters.put("language", Locale.getDefault().getLanguage());
                parameters.put("s", String.valueOf(1));
                parameters.put("eb", "1");
                parameters.put("os", "android");
                return parameters;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void parseJSONregister(String response) throws JSONException {

        JSONObject jo = new JSONObject(response);
        // error_name is read before branching, so a reply without it throws even on success and
        // ends in the catch in onResponse.
        int error = jo.getInt("error");
        String error_name = jo.getString("error_name");
        if (error == 0) {
            // Dismissed before the success fields are read. If one is missing, the catch block
            // dismisses again, which has no further effect.
            PD.dismiss();
            String token = jo.getString("token");
            int id = jo.getInt("id");
            PreferencesNorralix.setCodeRegister(this, jo.getString("validate_code"));
            PreferencesNorralix.setTokenActivate(this, token);
            PreferencesNorralix.setId(id, this);
            Intent intent = new Intent(this, ContainerCodeActivity.class);
            intent.putExtra("mail", email.getText().toString().trim());
            startActivity(intent);
            // Finishing means Back from the code screen does not return to this form.
            finish();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }

}
