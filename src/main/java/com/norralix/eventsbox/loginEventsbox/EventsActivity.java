/*
 * Shows the signed-in user's events in two tabs, all events and upcoming ones, plus a banner for
 * the hub event. On create, a request for the multievent data goes through EventsAPI with a
 * callback built by initVolleyCallback. On success a single worker thread clears the database,
 * stores the event list and branding preferences from the reply, and then posts loadEvents to the
 * main thread; on error loadEvents runs on the cached rows. loadEvents reads the database and
 * calls loadUserEvents, which builds the tab pages and the banner. Branding written to preferences
 * by a parse, such as the title and colour, is applied by onCreate on its next run.
 */
package com.norralix.eventsbox.loginEventsbox;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.EventsAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.EventsDAOImplem;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends AppCompatActivity {

    private EventDatabase eventDatabase;
    private EventsDAOImplem eventsDAOImplem;
    private DAOFactory daoFactory;
    private ArrayList<Event> events;
    private ArrayList<Event> myEvents;
    private TabLayout tabLayout;
    private EventsItemFragment eventsItemFragment;
    private SpinKitView spinKitView;
    private LinearLayout events_layout;
    private LinearLayout main_event_background;
    private ImageView main_event_image;
    private TextView main_event_title;
    private EventsAPI eventsAPI;


    /**
     * Static, so the adapter and pager are shared by the whole class rather than held per
     * activity.
     */
    public static ViewPagerAdapter adapter;
    public static ViewPager viewPager;


    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the static database instance field whenever the activity comes back from being
        // stopped.
        EventDatabase.mInstance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        eventDatabase = EventDatabase.getInstanceApp(getApplicationContext());
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        myEvents = new ArrayList<>();
        events = new ArrayList<>();

        // Must run before EventsAPI is built, since the callback field is still null until this
        // call sets it.
        initVolleyCallback();

        eventsAPI = new EventsAPI(mResultCallback, this);

        setTitle(PreferencesNorralix.getTitleEvent(getApplicationContext()));

        if (getSupportActionBar() != null) {

            getSupportActionBar().setElevation(0);

            GradientDrawable colorDrawable = new GradientDrawable();
            colorDrawable.setColor(PreferencesNorralix.getMeColor(getApplicationContext()));

            getSupportActionBar().setBackgroundDrawable(colorDrawable);
        }

        main_event_background = findViewById(R.id.main_event_background);
        main_event_image = findViewById(R.id.main_event_image);
        main_event_title = findViewById(R.id.main_event_title);

        events_layout = findViewById(R.id.events_parent);
        tabLayout = findViewById(R.id.tabs_events);
        spinKitView = findViewById(R.id.spin_kit_events);
        viewPager = findViewById(R.id.viewpagerEvent);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getMeColor(getApplicationContext()));

        // With hub type 1 the action bar and the events list are hidden, leaving the rest of the
        // layout visible.
        if (PreferencesNorralix.getHubType(getApplicationContext()) == 1) {
            getSupportActionBar().hide();
            events_layout.setVisibility(View.INVISIBLE);
        }

        spinKitView.setVisibility(View.VISIBLE);

        // The spinner stays visible until loadUserEvents hides it once the events are ready.
        eventsAPI.getEvents(URLS.MULTIEVENT_ID);
    }

    private IResult mResultCallback = null;

    /**
     * Only the "multievent_get" request type is handled; any other type only shows a toast.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override

            public void notifySuccess(String requestType, String response) throws JSONException {

                if (isFinishing()) return;

                switch (requestType) {
                    case "multievent_get":
                        // The database delete and inserts must not run on the main thread. The
                        // task posts loadEvents back to the main looper because an AsyncTask is
                        // started from the main thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(()-> {
                            eventsDAOImplem.delete(eventDatabase, getApplicationContext());

                            try {
                                parseJSONgetEvents(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new Handler(Looper.getMainLooper()).post(()-> new loadEvents().execute());
                        });
                        // shutdown lets the task that was already submitted finish, and then the
                        // worker thread ends.
                        executor.shutdown();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                if (isFinishing()) return;

                // On a network error the tabs are built from the events saved by an earlier run.
                new loadEvents().execute();
            }
        };
    }

    /**
     * Writes branding and login settings to preferences and inserts each event into the database.
     * Any missing required key throws, leaving the events stored so far.
     */
    private void parseJSONgetEvents(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // The LinkedIn flag is reset first, so it ends true only if some event in this reply sets
        // login_linkedin to 1.
        PreferencesNorralix.setMeLinkedin(getApplicationContext(), false);

        if (error == 0) {

            // Hub type and hub event are reset to 0 here; home_type below sets the type again, and
            // the hub event stays 0 unless an event has hub == 1.
            PreferencesNorralix.setHubType(0, getApplicationContext());
            PreferencesNorralix.setHubEvent(0, getApplicationContext());

            // "result" is read as a string and parsed again as its own object.
            JSONObject result = new JSONObject(jsonObject.getString("result"));
            String title = result.getString("title");
            PreferencesNorralix.setTitleEvent(getApplicationContext(), title);

            String logo = result.getString("logo");
            PreferencesNorralix.setMeLogo(getApplicationContext(), logo);

            String color = result.getString("color");
            PreferencesNorralix.setMeColor(color, getApplicationContext());

            String force_update_android = result.getString("force_update_android");
            PreferencesNorralix.setMeForceUpdate(getApplicationContext(), force_update_android);

            // enable_sso is optional and defaults to 0 when absent.
            int enable_sso = result.optInt("enable_sso", 0);
            PreferencesNorralix.setMeEnableSSO(getApplicationContext(), enable_sso);

            int home_type = result.getInt("home_type");
            PreferencesNorralix.setHubType(home_type, getApplicationContext());

            JSONArray jsonArray =  result.getJSONArray("events");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                Event event = new Event();

                int id = obj.getInt("id");
                String logoe = obj.getString("logo_c");
                String name = obj.getString("title");
                String date_start = obj.getString("date_start");
                String date_end = obj.getString("date_end");
                String location = obj.getString("location");
                int event_code = obj.getInt("event_code");
                int hub = obj.getInt("hub");
                int joined = obj.getInt("joined");
                int perms_access_code = obj.getInt("perms_access_code");
                String access_code = obj.getString("access_code");
                String background = obj.getString("background");

                event.setId(id);
                event.setName(name);
                event.setLogo(logoe);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(joined);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setMain_image(background);
                event.setHub(hub);

                JSONArray categories = obj.getJSONArray("categories");
                String categories_string = "";
                // Category ids are joined with a trailing comma, so [3, 7] is stored as "3,7," and
                // an empty array as "".
                for (int c = 0; c < categories.length(); c++) {
                    categories_string += categories.getInt(c) + ",";
                }
                event.setCategories(categories_string);

                // If several events have hub == 1, the last one in the array becomes the hub
                // event.
                if (hub == 1) {
                    PreferencesNorralix.setHubEvent(id, getApplicationContext());
                }

                if (obj.has("login_linkedin")) {
                    if (obj.getInt("login_linkedin") == 1) {
                        PreferencesNorralix.setMeLinkedin(getApplicationContext(), true);
                    }
                }

                eventsDAOImplem.insert(event, eventDatabase, getApplicationContext());
            }
        }
    }

    /**
     * Keeps events whose date_end lies strictly after the current time, in input order. A date_end
     * in any other format than the one below throws and aborts the whole list.
     */
    public ArrayList<Event> nextEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> events_upcoming = new ArrayList<>();

        for (Event event : events) {
            int id = event.getId();
            int id_hub_event = PreferencesNorralix.getHubEvent(getApplicationContext());

            final String DateStart = event.getDate_end();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Date dateStart = simpleDateFormat.parse(DateStart);
            final Date currentDate = new Date();

            if (currentDate.before(dateStart)) {
                events_upcoming.add(event);
            }
        }
        return events_upcoming;
    }

    /**
     * Upcoming events (end after or equal to now) come first in input order, followed by past
     * events in reverse. A separator Event with id -1 goes before the past group only when it is
     * non-empty. For input [A future, B past, C past] the result is [A, separator, C, B].
     */
    public ArrayList<Event> sortEvents(ArrayList<Event> events) throws ParseException {
        ArrayList<Event> events_upcoming = new ArrayList<>();
        ArrayList<Event> past_events = new ArrayList<>();
        ArrayList<Event> sort_events = new ArrayList<>();

        for (Event event : events) {
            int id = event.getId();
            int id_hub_event = PreferencesNorralix.getHubEvent(getApplicationContext());

            final String DateStart = event.getDate_end();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Date dateStart = simpleDateFormat.parse(DateStart);
            final Date currentDate = new Date();

            if (currentDate.before(dateStart)) {
                events_upcoming.add(event);
            } else if (currentDate.after(dateStart)){
                past_events.add(event);
            } else {
                events_upcoming.add(event);
            }
        }

        sort_events.addAll(events_upcoming);

        Collections.reverse(past_events);

        if (past_events.size() != 0) {
            // Separator item placed before the past events
            Event event = new Event();
            event.setId(-1);
            past_events.add(0, event);

            sort_events.addAll(past_events);
        }

        return sort_events;
    }

    /**
     * Builds the two tabs and the hub banner from events. It must run on the main thread, since it
     * touches views; loadEvents calls it from onPostExecute.
     */
    public void loadUserEvents() {
        spinKitView.setVisibility(View.GONE);

        int number_events = events.size();

        // Reverses the stored order in place, and both tabs and the banner use the reversed list.
        Collections.reverse(events);

        try {
            // If either date parse throws, the second tab is not added, and if sortEvents throws,
            // no tab is added at all.
            eventsItemFragment =  EventsItemFragment.newInstance(sortEvents(events),0);
            adapter.addFragment(eventsItemFragment, getString(R.string.all_events));
            adapter.addFragment(EventsItemFragment.newInstance(nextEvents(events),1), getString(R.string.next_events));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewPager.setAdapter(adapter);

        // Hidden by default and shown only when an event's id matches the saved hub event id.
        main_event_background.setVisibility(View.GONE);

        for (final Event event : events) {
            if (event.getId() ==  PreferencesNorralix.getHubEvent(this)) {
                main_event_background.setVisibility(View.VISIBLE);

                // An empty main image leaves the image view without a loaded picture.
                if (!event.getMain_image().equals("")) {
                    Picasso.get().load(event.getMain_image()).into(main_event_image);
                }

                main_event_title.setText(event.getName());

                main_event_background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner tap is handled by the all-events fragment as if its list item
                        // for this event were tapped.
                        eventsItemFragment.adapterClick(event);
                    }
                });
            }
        }
    }

    /**
     * Holds pages and titles in two parallel lists, so addFragment must be called once per page,
     * in tab order.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            // Empties the list the manager returns from getFragments before any page is added.
            if (manager.getFragments() != null) {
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Refills events from the database on a worker thread, then builds the UI on the main thread
     * unless the activity is finishing.
     */
    public class loadEvents extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            events.clear();
            events.addAll(eventsDAOImplem.select(eventDatabase, getApplicationContext()));

            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            if (isFinishing()) {
                return;
            }

            loadUserEvents();
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        getMenuInflater().inflate(R.menu.menu_multievent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logging out clears the token, sets the user id to 0 and deletes stored sessions before
        // opening the mail login screen and closing this one.
        if (id == R.id.log_out) {
            PreferencesNorralix.setToken(this, "");
            PreferencesNorralix.setId(0, this);

            DAOFactory daoFactory = new DAOFactory();
            daoFactory.createSessionsDAOImplem().delete(eventDatabase, getApplicationContext());

            Intent intent = new Intent(this, ContainerMailActivity.class);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
