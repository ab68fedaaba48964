/*
 * Shows the signed-in user's events on a single ViewPager page, or sends the user to
 * ChooseCodeMailActivity when no token is stored. onCreate builds the pager adapter and calls
 * getUserEvents. The POST response from getUserEvents is parsed off the main thread by
 * parseEventsTask into the local event store. loadEvents then reads the store back into the shared
 * events list, and loadUserEvents orders that list with orderEvents and shows it in one
 * EventsBoxItemFragment. A failed request skips parsing and shows whatever the store already
 * holds, and the options menu offers log-in or log-out depending on the token.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.EventsDAOImplem;
import com.norralix.eventsbox.dao.SessionsDAOImplem;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.model.Sort.SortEvents;
import com.norralix.eventsbox.model.Sort.SortEventsReverse;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsBoxActivity extends AppCompatActivity {
    /**
     * One list instance lives for the whole activity. It is cleared and refilled by the background
     * tasks and read on the main thread in loadEvents.onPostExecute and loadUserEvents.
     */
    private ArrayList<Event> events;
    /**
     * Collects the events whose joined flag is 1 each time loadEvents finishes; it is not cleared
     * between loads.
     */
    private ArrayList<Event> privateEvents;
    private SpinKitView spinKitView;

    private DAOFactory daoFactory;
    private EventsDAOImplem eventsDAOImplem;
    private EventDatabase eventDatabase;
    private SessionsDAOImplem sessionsDAOImplem;

    private TabLayout tabLayout;
    /**
     * Static, so the pager and its adapter belong to the class and are shared by every instance of
     * this activity, not kept per instance.
     */
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Emptied after the framework has written to it. A recreated activity therefore receives a
        // bundle without saved fragment or view state, and onCreate builds the page again from the
        // network or the store.
        outState.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_box);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.statusBar));

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setTitle("Eventsbox");

        eventDatabase = EventDatabase.getInstanceApp(getApplicationContext());
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        events = new ArrayList<>();
        privateEvents = new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.tabs_events);
        spinKitView = findViewById(R.id.spin_kit_events);
        viewPager = (ViewPager) findViewById(R.id.viewpagerEvent);

        // An empty stored token means there is no session, so the user goes to the code or mail
        // choice screen, this activity finishes, and no events are requested.
        if (PreferencesNorralix.getToken(this).equals("")){
            startActivity(new Intent(this, ChooseCodeMailActivity.class));
            finish();
        } else {
            // The adapter starts with no pages; loadUserEvents adds the single page once the
            // events are ready.
            adapter = new ViewPagerAdapter(getSupportFragmentManager());

            tabLayout.setupWithViewPager(viewPager);

            loadEventsMethod();
        }
    }

    private void loadEventsMethod(){
        getUserEvents();
    }

    /**
     * Sorts the list in place with SortEvents, then splits it into events not yet ended and events
     * already ended. The result is the not-ended group followed by the ended group, which is
     * re-sorted with SortEventsReverse, and the last event of each non-empty group gets isElevated
     * 1. Example: A ends in an hour and B ended an hour ago, so now is [A], ended is [B], both are
     * flagged and the result is [A, B]. A date_end not in yyyy-MM-dd HH:mm:ss format throws
     * ParseException for the whole call.
     */
    public ArrayList<Event> orderEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> now = new ArrayList<>();
        ArrayList<Event> ended = new ArrayList<>();
        ArrayList<Event> result = new ArrayList<>();

        Collections.sort(events, new SortEvents());

        for (Event e : events){
            // An event whose end equals the current instant counts as not ended, because only a
            // strictly later current time moves it to the ended group.
            Date currentTime = Calendar.getInstance().getTime();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date dateEnd = formatter.parse(e.getDate_end());

            if (currentTime.after(dateEnd)){
                ended.add(e);
            } else {
                now.add(e);
            }
        }

        if (now.size() > 0){
            now.get(now.size()-1).setIsElevated(1);
            result.addAll(now);
        }

        if (ended.size() > 0){
            Collections.sort(ended, new SortEventsReverse());
            ended.get(ended.size()-1).setIsElevated(1);
            result.addAll(ended);
        }

        return result;
    }

    /**
     * Posts the token, platform and device language as form parameters. Success and failure both
     * end in loadEvents unless the activity is finishing. On success the page is built from the
     * store after a fresh parse; on failure it is built from the store's earlier contents.
     */
    public void getUserEvents(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-service.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()){
                    return;
                }
                // Parsing and the database writes run off the main thread in parseEventsTask.
                new parseEventsTask().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()){
                    return;
                }

                // Without network, fall back to the events stored locally
                new loadEvents().execute();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "eventsbox_get_events");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("api_key", "YOUR_API_KEY");
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Runs parseJSONgetUserEvents in the background, then starts loadEvents from the main thread.
     * A JSONException is only logged, so loading from the store still happens.
     */
    public class parseEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The stored events are replaced once the whole response is parsed, so the store
                // holds only what this response contains. If parsing throws, the store keeps the
                // earlier events. loadEvents still runs afterwards.
                parseJSONgetUserEvents(params[0]);
            } catch (JSONException e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing()){
                return;
            }

            new loadEvents().execute();
        }
    }

    /**
     * Reloads the events list from the local store in the background, then on the main thread
     * collects the joined events and builds the page.
     */
    public class loadEvents extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Cleared first so the list mirrors the store exactly, whatever parseJSONgetUserEvents
            // left in it.
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase, getApplicationContext()));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isFinishing()){
                return;
            }

            for (Event e : events){
                if (e.getJoined() == 1){
                    privateEvents.add(e);
                }
            }

            loadUserEvents();
        }
    }

    /**
     * Reads error and error_name first, so a response missing either throws before anything
     * changes. When error is 0, each result becomes an Event appended to both events and parsed.
     */
    private void parseJSONgetUserEvents(String response) throws JSONException{
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        ArrayList<Event> parsed = new ArrayList<>();

        if (error == 0){
            // sin error
            JSONArray array = jsonObject.getJSONArray("results");

            // The in-memory list is cleared before the loop. If a later element throws, the list
            // keeps only the events parsed so far, and loadEvents then reloads it from the store.
            events.clear();

            // Every field below is required. A missing key stops the loop before the store is
            // changed.
            for (int i = 0; i < array.length(); i++){
                JSONObject jsonObject1 = array.getJSONObject(i);
                Event event = new Event();

                int id = jsonObject1.getInt("id");
                String logo = jsonObject1.getString("logo_c");
                String name = jsonObject1.getString("title");
                String date_start = jsonObject1.getString("date_start");
                String date_end = jsonObject1.getString("date_end");
                String ubicacion = jsonObject1.getString("location");
                int event_code = jsonObject1.getInt("event_code");
                int perms_access_code = jsonObject1.getInt("perms_access_code");
                String access_code = jsonObject1.getString("access_code");
                String background = jsonObject1.getString("background");
                int joined = jsonObject1.getInt("joined");
                int eb_type = jsonObject1.getInt("eb_type");


                event.setId(id);
                event.setName(name);
                event.setLogo(logo);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(ubicacion);

                event.setJoined(joined);

                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setBackground(background);
                event.setEb_type(eb_type);

                parsed.add(event);

                events.add(event);
            }
        }

        // Reached for every error value, so a non-zero error clears the store and inserts nothing.
        eventsDAOImplem.delete(eventDatabase, getApplicationContext());
        for (Event event : parsed) {
            eventsDAOImplem.insert(event, eventDatabase, getApplicationContext());
        }
    }

    /**
     * Adds one page holding the ordered events under the private title, hides the tab strip
     * because there is only that page, attaches the adapter and hides the spinner. If orderEvents
     * throws, no page is added and the pager is attached with zero pages.
     */
    public void loadUserEvents(){
        try {
            adapter.addFragment(EventsBoxItemFragment.newInstance(orderEvents(events)), getString(R.string.title_private));
        }catch (ParseException e){
            e.printStackTrace();
        }

        tabLayout.setVisibility(View.GONE);

        viewPager.setAdapter(adapter);

        spinKitView.setVisibility(View.GONE);
    }

    // Back key sends the app to the home screen instead of closing it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys go to the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eventsbox, menu);

        // The menu follows the session: an empty token shows log-in and hides log-out, and a
        // stored token does the reverse.
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")){
            menu.findItem(R.id.log_out).setVisible(false);
            menu.findItem(R.id.login_menu).setVisible(true);
        } else {
            menu.findItem(R.id.log_out).setVisible(true);
            menu.findItem(R.id.login_menu).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.log_out:
                // Session rows are deleted on a worker thread. The preference reset and the
                // restart are posted back to the main looper because they work on the activity.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    sessionsDAOImplem.delete(eventDatabase, getApplicationContext());

                    new Handler(Looper.getMainLooper()).post(() -> {
                        PreferencesNorralix.setToken(EventsBoxActivity.this, "");
                        PreferencesNorralix.setId(0, EventsBoxActivity.this);
                        // Restarting this activity with an empty token makes its onCreate redirect
                        // to ChooseCodeMailActivity.
                        startActivity(new Intent(EventsBoxActivity.this, EventsBoxActivity.class));
                        finish();
                    });
                });
                // shutdown lets the already queued task run to completion and only refuses new
                // tasks.
                executor.shutdown();
                break;
            case R.id.login_menu:
                startActivity(new Intent(this, ChooseCodeMailActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            if (manager.getFragments() != null){
                manager.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are kept in two parallel lists, so each call adds to both to keep
         * their positions aligned.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
