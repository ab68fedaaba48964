/*
 * Shows one support ticket passed in as a serializable "ticket" extra. The user can cancel it when
 * its state is 0 or rate it when its state is 2, and each change is posted to the index.php
 * endpoint through the shared Volley queue. Server replies are JSON with an integer "error", and
 * only error 0 updates the in-memory ticket and its local SQLite copy through the tickets DAO. A
 * confirmed cancel hands the changed ticket back as the activity result and closes the screen. A
 * confirmed rating stays on screen and sets no result.
 */
package com.norralix.eventsbox.tickets;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTicketActivity extends AppCompatActivity {

    private TextView subject, message, status;
    private RatingBar ratingBar;
    /**
     * Taken from the launching intent. Both request builders read its id and both parsers change
     * it, so it must be set before any listener can fire.
     */
    private Ticket ticket;
    private LinearLayout layout_rate;
    private LinearLayout layout_cancel;
    private LinearLayout header;
    private EventDatabase eventDatabase;
    /**
     * Created by DAOFactory in onCreate; writes each state or rate that the server confirms into
     * eventDatabase.
     */
    private TicketsDAOImplem ticketsDAOImplem;
    private DAOFactory daoFactory ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ticket);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
        setTitle("");

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        ticketsDAOImplem = daoFactory.createTicketsDAOImplem();

        // The ticket is dereferenced a few lines below, so the launcher must supply a non-null
        // Ticket under this key.
        ticket = (Ticket) getIntent().getSerializableExtra("ticket");

        subject = (TextView) findViewById(R.id.detail_ticket_subject);
        message = (TextView) findViewById(R.id.detail_ticket_message);
        status = (TextView) findViewById(R.id.detail_ticket_state);
        ratingBar = (RatingBar) findViewById(R.id.detail_ticket_rate);
        layout_rate = (LinearLayout) findViewById(R.id.layout_ticket_rate);
        layout_cancel = (LinearLayout) findViewById(R.id.layout_ticket_cancel);
        header = (LinearLayout) findViewById(R.id.detail_ticket_header);
        header.setBackgroundColor(PreferencesNorralix.getColor(this));

        subject.setText(ticket.getSubject().trim());
        message.setText(ticket.getMessage().trim());

        // States 0 to 3 get their status strings; any other value shows empty text.
        switch (ticket.getState()) {
            case 0:
                status.setText(R.string.ticket_status_0);
                break;
            case 1:
                status.setText(R.string.ticket_status_1);
                break;
            case 2:
                status.setText(R.string.ticket_status_2);
                break;
            case 3:
                status.setText(R.string.ticket_status_3);
                break;
            default:
                status.setText("");
                break;
        }

        // Rating controls appear only for state 2 and the cancel control only for state 0, so at
        // most one of them is visible.
        if (ticket.getState() == 2) {
            layout_rate.setVisibility(View.VISIBLE);
        } else {
            layout_rate.setVisibility(View.GONE);
        }

        if (ticket.getState() == 0) {
            layout_cancel.setVisibility(View.VISIBLE);
        } else {
            layout_cancel.setVisibility(View.GONE);
        }

        // The stored rate is shown before the listener is attached, so this initial value sends no
        // request.
        ratingBar.setRating(ticket.getRate());

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated by the cast, so 3.5 stars is sent and stored as 3.
                rateTicket((int) rating);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it has the shape of a click handler; the view is ignored and the cancel
     * request starts.
     */
    public void cancelDetailTicket(View view) {
        cancelTicket();
    }

    /**
     * Posts action ticket_set_state with state 3 for this ticket, along with the stored token and
     * event id. A network failure only shows a toast and changes nothing locally.
     */
    private void cancelTicket() {

        StringRequest postRequestMapTypes = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONcancelTicket(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_set_state");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("ticket", String.valueOf(ticket.getId()));
                params.put("state", String.valueOf(3));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequestMapTypes);
    }

    /**
     * A missing "error" key throws, and the caller only logs the exception. On error 0 the ticket
     * becomes state 3, is saved, and is returned with RESULT_OK before finish.
     */
    private void parseJSONcancelTicket(String string) throws JSONException {

        JSONObject json_data = new JSONObject(string);
        int error = json_data.getInt("error");
        json_data.getString("error_name");

        if (error==0) {

            // The state is changed only after the server confirms, so the returned ticket matches
            // what was accepted.
            ticket.setState(3);
            ticketsDAOImplem.updateState(eventDatabase, ticket, getApplicationContext());

            Intent returnIntent = new Intent();
            returnIntent.putExtra("ticket", ticket);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * The rating is final so the response listener and getParams can both capture it.
     */
    private void rateTicket(final int rating) {

        StringRequest postRequestMapTypes = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONrateTicket(response, rating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_rate");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("ticket", String.valueOf(ticket.getId()));
                params.put("rate", String.valueOf(rating));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequestMapTypes);
    }

    /**
     * On error 0 the rating is stored in the ticket and in the database. Any other value leaves
     * both unchanged and shows no message.
     */
    private void parseJSONrateTicket(String string, int rating) throws JSONException {

        JSONObject json_data = new JSONObject(string);
        int error = json_data.getInt("error");
        json_data.getString("error_name");

        if (error==0) {
            ticket.setRate(rating);
            ticketsDAOImplem.updateRate(eventDatabase, ticket, getApplicationContext());
        }
    }
}
