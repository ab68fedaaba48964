/*
 * Loads every stored agenda session from the local database and keeps those with a positive price,
 * then lists them with a tick box and a row tap that opens the session popup. Each tick triggers a
 * recount of the total, and the buy button posts the ticked session ids to the payment URL and
 * closes the screen when the server answers error 0. The tick state comes from each session's
 * isPay flag, which both updateTotal and buySessions read from the same paidAgendas objects.
 */
package com.norralix.eventsbox.agenda;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the event's paid sessions; the user ticks the ones to buy and sends them to the payment
 * path. Nothing here marks a session as bought: that state only comes back from the server as
 * the session's inscription flag.
 */
public class AgendaPaymentActivity extends AppCompatActivity {

    /**
     * One list is shared by the adapter, updateTotal and buySessions, so the rows, the total and
     * the ids sent always cover the same session objects.
     */
    private final ArrayList<Agenda> paidAgendas = new ArrayList<>();
    private TextView total;
    private Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_payment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.buy_session));

        EventDatabase eventDatabase = EventDatabase.getInstance(this);
        AgendaDAOImplem agendaDAOImplem = new DAOFactory().createAgendaDAOImplem();
        for (Agenda agenda : agendaDAOImplem.select(eventDatabase, this)) {
            // Sessions with a price of 0 or below are left out.
            if (agenda.getPrice() > 0) {
                paidAgendas.add(agenda);
            }
        }

        total = findViewById(R.id.agenda_payment_total);
        buy = findViewById(R.id.agenda_payment_buy);
        buy.setBackgroundColor(PreferencesNorralix.getColor(this));

        RecyclerView recyclerView = findViewById(R.id.agenda_payment_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AgendaPaymentAdapter(paidAgendas, this, new AgendaPaymentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agenda) {
                Intent intent = new Intent(AgendaPaymentActivity.this, AgendaPopupActivity.class);
                intent.putExtra("agenda", agenda);
                startActivity(intent);
            }

            @Override
            public void onCheckBoxClick(Agenda agenda, boolean isChecked) {
                // isChecked goes unused here: the total is summed again from every flag instead of
                // being changed by this one item.
                updateTotal();
            }
        }));

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySessions();
            }
        });
        // The first call shows the total before any tap, and it leaves buy disabled when no
        // session starts out ticked.
        updateTotal();
    }

    /**
     * Sums the prices of the ticked sessions; the buy button works only with at least one ticked.
     */
    private void updateTotal() {
        double sum = 0;
        for (Agenda agenda : paidAgendas) {
            if (agenda.isPay()) {
                sum += agenda.getPrice();
            }
        }
        // The double goes into the string as Java prints it, for example 10 and 5.5 ticked give
        // "15.5 €", and a single 20 gives "20.0 €".
        total.setText(getString(R.string.agenda_payment_total) + " " + sum + " €");
        // Only positive prices are listed, so any tick makes sum positive and enables the button.
        buy.setEnabled(sum > 0);
    }

    private void buySessions() {
        // Final so the anonymous request can read it in getParams, which Volley calls later when
        // it builds the POST body.
        final ArrayList<String> sessions = new ArrayList<>();
        for (Agenda agenda : paidAgendas) {
            if (agenda.isPay()) {
                sessions.add(String.valueOf(agenda.getId()));
            }
        }
        if (sessions.isEmpty()) {
            return;
        }
        // The button stays off while the request is in flight, so a second tap cannot send the
        // same purchase again. Both callbacks turn it back on.
        buy.setEnabled(false);

        StringRequest request = new StringRequest(Request.Method.POST, URLS.PAYMENT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the screen started closing, so UI work is
                        // skipped then.
                        if (isFinishing()) return;
                        buy.setEnabled(true);
                        try {
                            // A reply that is not JSON or has no "error" field shows the same
                            // message as a refused purchase.
                            parseJSONbuySessions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AgendaPaymentActivity.this, R.string.agenda_payment_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) return;
                buy.setEnabled(true);
                Toast.makeText(AgendaPaymentActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "session_buy");
                // The ids follow the order of paidAgendas, for example ticked sessions 12 and 7
                // are sent as "12,7".
                params.put("sessions", TextUtils.join(",", sessions));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The device's language code, such as "fr", not the language stored for the app.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * error 0 means the server took the purchase; the sessions show as bought once the agenda is
     * fetched again. Any other error leaves them unpaid.
     */
    private void parseJSONbuySessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        if (error == 0) {
            Toast.makeText(this, R.string.agenda_payment_done, Toast.LENGTH_SHORT).show();
            // Closing the screen returns the user to the screen that opened it.
            finish();
        } else {
            Toast.makeText(this, R.string.agenda_payment_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
