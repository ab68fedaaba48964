/*
 * Lets the user write a new ticket for the current event and submits it as action ticket_add.
 * sendTicket checks that the trimmed subject and message are not empty, swaps the button for a
 * spinner, and starts the request. Every failure path swaps them back so the user can retry. On
 * error 0 the reply's "result" becomes a Ticket returned with RESULT_OK, which MapTicketsFragment
 * inserts at the top of its list.
 */
package com.norralix.eventsbox.tickets;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTicketActivity extends AppCompatActivity {

    private TextView subject, message;
    private Button button;
    /**
     * Replaced in onCreate by the "title" extra the caller passes.
     */
    private String title = "";
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_ticket);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        subject = (TextView) findViewById(R.id.send_ticket_subject);
        message = (TextView) findViewById(R.id.send_ticket_message);
        button = (Button) findViewById(R.id.send_ticket_button);
        spinKitView = (SpinKitView) findViewById(R.id.send_ticket_loading);

        button.setBackgroundColor(PreferencesNorralix.getColor(this));

        title = getIntent().getStringExtra("title");
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void sendTicket(View view) {
        // Input made only of whitespace counts as empty. The subject is checked first, so with
        // both fields empty only the subject warning shows.
        if (subject.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.contact_empty_subject), Toast.LENGTH_SHORT).show();
        } else if (message.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.contact_empty_message), Toast.LENGTH_SHORT).show();
        } else {
            // Hiding the button prevents a second submission while the request is pending.
            button.setVisibility(View.GONE);
            spinKitView.setVisibility(View.VISIBLE);
            sendContact();
        }
    }

    /**
     * Network errors show a toast and restore the button. A JSON parse error restores it without
     * any message.
     */
    private void sendContact() {

        StringRequest postRequestMapTypes = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONsendContact(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    button.setVisibility(View.VISIBLE);
                    spinKitView.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                button.setVisibility(View.VISIBLE);
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the body from these values, so the subject and message are read
                // and trimmed at send time.
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequestMapTypes);
    }

    /**
     * A nonzero "error" restores the button and shows no message.
     */
    private void parseJSONsendContact(String string) throws JSONException {

        JSONObject json_data = new JSONObject(string);
        int error = json_data.getInt("error");
        json_data.getString("error_name");

        if (error==0) {

            Ticket mTicket = new Ticket();

            // "result" is read as a string and parsed again into its own object.
            JSONObject one_event_ticket = new JSONObject(json_data.getString("result"));
            mTicket.setId(one_event_ticket.getInt("id"));
            mTicket.setSubject(one_event_ticket.getString("subject"));
            mTicket.setMessage(one_event_ticket.getString("message"));
            mTicket.setDate(one_event_ticket.getString("date"));
            mTicket.setState(one_event_ticket.getInt("state"));
            mTicket.setRate(one_event_ticket.getInt("rate"));

            Intent returnIntent = new Intent();
            returnIntent.putExtra("ticket", mTicket);
            setResult(RESULT_OK, returnIntent);
            // finish delivers the ticket to MapTicketsFragment, which receives it in
            // onActivityResult under request code 123.
            finish();
        } else {
            button.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.GONE);
        }
    }
}
