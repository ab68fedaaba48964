/*
 * Runs the first step of e-mail login. The user types an address, next posts it with action
 * user_check_mail, and parseJsonCheckMail picks the next step from the returned error code. A
 * known address moves on to PasswordEB with the address and the event passed in from the previous
 * screen; an unknown one offers RegisterEmailEB. An invalid address shows a dialog, and network or
 * parsing failures show the no-internet toast. The screen also shows the event's logo or the
 * default logo, and contactUs offers a support e-mail.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMailEB extends AppCompatActivity {
    private EditText mail;

    private ImageView logo;
    /**
     * Starts as an empty Event, so intentChoose has an event to forward even when none was passed
     * in.
     */
    private Event event;

    // Back key sends the app to the home screen instead of closing it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mail_eb);

        event = new Event();

        mail = findViewById(R.id.eb_container_mail);
        logo = findViewById(R.id.eb_login_logo);

        PreferencesApp.disableCopyPaste(mail);

        // The optional "event" extra is a list whose first element is the event to show. When the
        // extra is missing, the empty Event and the default logo are kept.
        ArrayList<Event> events = getIntent().getParcelableArrayListExtra("event");

        if (events != null) {
            event = (Event) getIntent().getParcelableArrayListExtra("event").get(0);

            // An event with an empty logo path falls back to the app's own drawable.
            if (!event.getLogo().equals("")) {
                Picasso.get().load(event.getLogo()).into(logo);
            } else {
                logo.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eventsbox));
            }
        } else {
            logo.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eventsbox));
        }
    }

    public void next(View item){
        checkMailWithoutEvent();
    }

    /**
     * PasswordEB receives the trimmed address under "email" and the event wrapped in a one-element
     * list under "event", the same shape this screen reads.
     */
    private void intentChoose(){
        Intent intent = new Intent(this, PasswordEB.class);
        intent.putExtra("email", mail.getText().toString().trim());
        ArrayList<Event> array = new ArrayList<>();
        array.add(event);
        intent.putParcelableArrayListExtra("event", array);
        startActivity(intent);
    }

    public void contactUs(View view){
        try {
            // The address is placed both in the mailto URI and in EXTRA_EMAIL. Any exception while
            // starting the chooser only shows a short toast.
            String[] TO = {"help@support-desk.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","help@support-desk.example", null));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception e){
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the stored event id to 0 each time this screen comes to the front.
        PreferencesNorralix.setIdEvent(0, getApplicationContext());
    }

    private void checkMailWithoutEvent(){
        // Before the request is sent, stores a flag telling whether the trimmed address equals one
        // fixed address, compared ignoring case.
        PreferencesNorralix.setImSandra(getApplicationContext(), mail.getText().toString().trim().equalsIgnoreCase("staff.user@support-desk.example"));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-service.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed response is logged and the user gets the no-internet toast.
                    parseJsonCheckMail(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "user_check_mail");
                // Read when Volley builds the request body, so it is the field's trimmed content
                // at send time.
                params.put("mail", mail.getText().toString().trim());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 continues to the password step, 1 shows an invalid-mail dialog, 3 offers to create
     * an account, and any other value shows the no-internet toast. Both dialogs are
     * non-cancelable, so the user must press a button. Because error_name is read with getString,
     * a response without it throws and ends in the toast shown by checkMailWithoutEvent.
     */
    public void parseJsonCheckMail(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0){
            intentChoose();
        } else if (error == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false);
            builder
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.ml_invalid_mail))
                    .setPositiveButton("OK", null)
                    .show();
        } else if (error == 3){
            String title = getResources().getString(R.string.ml_account_not_exist);
            String message = getResources().getString(R.string.ml_create_new_account);

            String positive = getResources().getString(R.string.yes);
            String negative = getResources().getString(R.string.no);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false);
            builder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LoginMailEB.this, RegisterEmailEB.class);

                            // RegisterEmailEB gets the address under "mail", not "email" as
                            // PasswordEB does.
                            intent.putExtra("mail", mail.getText().toString().trim());

                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        // Pressing No closes the dialog and leaves the user on this screen with
                        // nothing else done.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
