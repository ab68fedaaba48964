/*
 * Lets a user pick an event by typing its access code, keeping a list of candidate events loaded
 * from the server or from the local event database. On create, a POST asks the server for the
 * user's events. On success the reply is parsed off the main thread, saved to the database, and
 * then re-read from it by loadEvents; on a network error the cached rows are loaded directly. The
 * events list is shared between these background tasks and the search button, so every read and
 * replacement of it happens inside a block synchronized on that list. Search matches the trimmed
 * input against each event's access code and opens the selection screen with the first match.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.norralix.eventsbox.dao.EventsDAOImplem;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCodeEB extends AppCompatActivity {

    /**
     * Local database handle, passed to every DAO call so that parsed events are stored in it and
     * cached ones are read back from it.
     */
    private EventDatabase eventDatabase;
    private EventsDAOImplem eventsDAOImplem;
    private DAOFactory daoFactory;
    private EditText editText;
    /**
     * Candidate events for search. Background tasks replace its contents, and all of them lock on
     * this object.
     */
    private ArrayList<Event> events;
    private TextView eb_login;

    /**
     * Button handler. Only the first event whose access code equals the trimmed input is sent on;
     * if the list is still empty because loading has not finished, the not-found toast is shown.
     */
    public void search(View view) {
        boolean eventFind = false;

        // Locking stops a background task from clearing the list while this loop walks it.
        synchronized (events) {
            for (Event event : events) {
                if (editText.getText().toString().trim().equals(event.getAccess_code())) {
                    Intent intent = new Intent(this, SelectEventEB.class);
                    ArrayList<Event> eventsTemp = new ArrayList<>();
                    eventsTemp.add(event);
                    // The match is wrapped in a one-element list because the next screen reads it
                    // as a parcelable list under the "event" key.
                    intent.putParcelableArrayListExtra("event", eventsTemp);
                    startActivity(intent);
                    eventFind = true;
                    break;
                }
            }
        }

        if(!eventFind) {
            Toast.makeText(getApplicationContext(), "No se ha encontrado ningún evento con este código", Toast.LENGTH_SHORT).show();
        }
    }

    public void login(View view) {
        Intent intentLoginMailEB = new Intent(this, LoginMailEB.class);
        startActivity(intentLoginMailEB);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_code_eb);

        editText = findViewById(R.id.event_code_eb_code);

        eb_login = findViewById(R.id.eb_login);
        eb_login.setPaintFlags(eb_login.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        eventDatabase = EventDatabase.getInstanceApp(getApplicationContext());
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        events = new ArrayList();

        getUserEvents();
    }

    /**
     * Sends the token and fixed client fields as form parameters. Either callback ends with
     * loadEvents filling the list from the database, so search works offline with the last saved
     * events.
     */
    public void getUserEvents() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Skips parsing when the screen is already closing.
                        if (isFinishing()) {
                            return;
                        }

                        // Parsing and database writes run off the main thread in the task below.
                        new parseEventsTask().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure falls back to whatever events the database already
                        // holds.
                        new loadEvents().execute();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("action","eventsbox_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the "error" flag and, when it is 0, builds one Event per entry in "results". Any
     * missing key throws JSONException, which aborts the whole parse before the database is
     * touched.
     */
    private void parseJSONgetUserEvents(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        ArrayList<Event> parsed = new ArrayList<>();

        if (error == 0) {
            JSONArray jsonArray =  jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                Event event = new Event();

                int id = obj.getInt("id");
                String logo = obj.getString("logo_c");
                String name = obj.getString("title");
                String date_start = obj.getString("date_start");
                String date_end = obj.getString("date_end");
                String location = obj.getString("location");
                int event_code = obj.getInt("event_code");
                int perms_access_code = obj.getInt("perms_access_code");
                String access_code = obj.getString("access_code");
                String background = obj.getString("background");
                int joined = obj.getInt("joined");
                int eb_type = obj.getInt("eb_type");

                event.setId(id);
                event.setName(name);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(joined);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);

                parsed.add(event);
            }

            // Only events with eb_type 0 or 1 go into the search list; entries of any other type
            // are skipped here.
            synchronized (events) {
                events.clear();
                for (Event event : parsed) {
                    if (event.getEb_type() == 0) {
                        events.add(event);
                    }

                    if (event.getEb_type() == 1) {
                        events.add(event);
                    }
                }
            }
        }

        // The database is emptied and refilled with every parsed event, whatever its type. When
        // "error" is not 0, parsed is empty, so this leaves the table empty.
        eventsDAOImplem.delete(eventDatabase, getApplicationContext());
        for (Event event : parsed) {
            eventsDAOImplem.insert(event, eventDatabase, getApplicationContext());
        }
    }

    /**
     * Runs the parse on a worker thread, then loads the saved rows. Parse errors are only printed,
     * and loading still follows.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetUserEvents(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            if (isFinishing()) {
                return;
            }

            // Starting loadEvents from onPostExecute keeps the reload after the database writes
            // have finished.
            new loadEvents().execute();
        }
    }

    /**
     * Replaces the search list with all rows in the database. The query runs outside the lock, so
     * the list is held locked only for the swap.
     */
    public class loadEvents extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            ArrayList<Event> loaded = new ArrayList<>(eventsDAOImplem.select(eventDatabase, getApplicationContext()));
            synchronized (events) {
                events.clear();
                events.addAll(loaded);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
        }
    }
}
