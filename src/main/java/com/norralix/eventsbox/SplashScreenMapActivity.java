/*
 * Rebuilds the local copy of the current event, then opens the main map screen. onCreate clears
 * saved permission flags and shared singletons, picks a splash image, registers for push when Play
 * Services is present, and asks for the event code. From there each response handler or
 * AsyncTask.onPostExecute starts the next request, so the steps run one after another except where
 * noted. Parsing runs on AsyncTask worker threads, and most steps empty their table before
 * inserting the new rows. Fields such as event_code, meetmap_aux, white_label and
 * joinLangArrayList carry values from earlier steps to later ones, and network errors open a retry
 * dialog that restarts from the event code request.
 */
package com.norralix.eventsbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.norralix.eventsbox.api.AttendeeAPI;
import com.norralix.eventsbox.api.FavoritesAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.MeetmapAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BlankPageDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.BlankPage;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.notifications.GcmIntentService;
import com.norralix.eventsbox.sections.Section;
import com.norralix.eventsbox.sections.SectionDAOImplem;
import com.norralix.eventsbox.sections.SectionPage;
import com.norralix.eventsbox.sections.SectionPageDAOImplem;
import com.norralix.eventsbox.singleton.PrefsAppSingleton;
import com.norralix.eventsbox.singleton.PrefsEventSingleton;
import com.norralix.eventsbox.singleton.PrefsNorralixSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash step that reloads the current event into the local database as one chain of requests:
 * code, meetmap, optional key and branding, sections, then (with a token) profile, fields, menu,
 * attendees with favorites, blank pages, and finally MapNorralixActivity. Each step starts the
 * next from its callback or onPostExecute, so reordering calls breaks the chain.
 */
public class SplashScreenMapActivity extends AppCompatActivity {

    /**
     * Builds every DAO used here, including the boards DAO that parseJSONGetNorralix asks for on
     * the spot to empty the boards table.
     */
    private DAOFactory daoFactory;
    private MeetmapAPI meetmapAPI;
    private AttendeeAPI attendeeAPI;
    private FavoritesAPI favoritesAPI;
    /**
     * Database handle passed to every DAO call. It is taken in onCreate only after the static
     * singleton fields have been cleared.
     */
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private ImageView powered, imageSplashMapEvent, imageSplashMap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private SectionDAOImplem sectionDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    /**
     * Rebuilt on each fields response and saved as the dynamic fields preference at the end of
     * parseJSONGetDynamicJoin.
     */
    private final ArrayList<Join> joinArrayList = new ArrayList<>();
    /**
     * Filled from the meetmap's language list in parseJSONGetNorralix and later used as the option
     * list of the "lang" field. The meetmap step always runs before the fields step, so it is
     * filled by then.
     */
    private final ArrayList<JoinOption> joinLangArrayList = new ArrayList<>();
    /**
     * Request code handed to the Play Services error dialog when the missing services can be fixed
     * by the user.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Read from the meetmap result. A value of 0 makes parseMeetmap show the powered-by image.
     */
    private int white_label = 0;
    /**
     * Holds the last parsed meetmap. The branding step changes it and stores it again, and menu
     * parsing passes it to each Menu.
     */
    private Meetmap meetmap_aux = new Meetmap();
    /**
     * Set from the meetmap_get_code reply. It is used to request the meetmap, is copied onto the
     * stored meetmap, and is sent to getEventKey.
     */
    private String event_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);

        // Applies the saved app language before any step reads string resources, such as the yes
        // and no labels added to the networking field.
        PreferencesApp.setLocale(getApplicationContext(), PreferencesNorralix.getAppLang(getApplicationContext()));

        // Admin and every permission flag start off for this load. On the token path
        // parseJsonGetMyProfile sets admin again from the server.
        PreferencesNorralix.setAdmin(getApplicationContext(),0);
        PreferencesNorralix.setPermsMessages(false, getApplicationContext());
        PreferencesNorralix.setPermsMeetings(false, getApplicationContext());
        PreferencesNorralix.setPermsMeetings1to1(false, getApplicationContext());
        PreferencesNorralix.setPermsMeetingSlots(false, getApplicationContext());
        PreferencesNorralix.setPermsSocialNetworks(false, getApplicationContext());
        PreferencesNorralix.setPermsNotis(false, getApplicationContext());
        PreferencesNorralix.setPermsBoards(false, getApplicationContext());
        PreferencesNorralix.setPermsNotes(false, getApplicationContext());
        PreferencesNorralix.setPermsFavs(false, getApplicationContext());

        // The static instances are cleared before EventDatabase.getInstance is called, so the
        // handle stored here is taken after that reset.
        EventDatabase.mInstance = null;
        PrefsAppSingleton.mInstance = null;
        PrefsEventSingleton.mInstance  = null;
        PrefsNorralixSingleton.mInstance = null;
        eventDatabase = EventDatabase.getInstance(this);

        spinKitView = findViewById(R.id.spin_splash);
        powered = findViewById(R.id.poweredSplash);
        imageSplashMapEvent = findViewById(R.id.imageSplashMapEvent);
        imageSplashMap = findViewById(R.id.imageSplashMap);

        // One DAO per table this activity rewrites. Each receives eventDatabase and a context on
        // every call, not at creation.
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        sectionDAOImplem = daoFactory.createSectionDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();

        // Stays hidden until parseMeetmap's onPostExecute finds white_label equal to 0.
        powered.setVisibility(View.GONE);
        // One event id from URLS gets a fixed splash drawable. Every other event uses the generic
        // splash with the spinner and powered-by image tinted to one fixed color.
        if(PreferencesNorralix.getIdEvent(getApplicationContext()) == URLS.BMW_EVENT){
            imageSplashMap.setVisibility(View.GONE);
            imageSplashMapEvent.setVisibility(View.VISIBLE);
            imageSplashMapEvent.setImageResource(R.drawable.ic_splash_bmw);
        }
        else{
            spinKitView.setColor(Color.parseColor("#1518CE"));
            powered.setColorFilter(Color.parseColor("#1518CE"));

            imageSplashMap.setVisibility(View.VISIBLE);
            imageSplashMapEvent.setVisibility(View.GONE);

            // The logo comes from the previous run's branding step. An empty string means no logo,
            // so Picasso is not asked to load anything.
            String logoCampaign = PreferencesNorralix.getAppLogo(this);
            if(!logoCampaign.equals("")){
                Picasso.get().load(logoCampaign).into(imageSplashMap);
            }
        }

        // The same receiver is registered for two local broadcast actions in onResume and removed
        // in onPause.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // checkPlayServices returns false when Play Services is unavailable, and in the unfixable
        // case it also finishes the activity. Push registration runs only when it returns true.
        if (checkPlayServices()) {
            registerGCM();
        }

        // The callback must exist before the API helpers are built, because each constructor is
        // given the current value of mResultCallback. Built earlier, they would hold null.
        initVolleyCallback();
        attendeeAPI = new AttendeeAPI(mResultCallback, SplashScreenMapActivity.this);
        meetmapAPI = new MeetmapAPI(mResultCallback, SplashScreenMapActivity.this);
        favoritesAPI = new FavoritesAPI(mResultCallback, SplashScreenMapActivity.this);
        // First link of the chain. Its reply arrives in notifySuccess as "meetmap_get_code".
        meetmapAPI.getMeetmapCode();
    }

    /**
     * Shared by the attendee, meetmap and favorites helpers. The requestType string picks the next
     * step of the chain.
     */
    private IResult mResultCallback = null;
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType,String response) {
                // Once the activity is finishing, late replies are dropped, so no further step or
                // dialog starts.
                if(isFinishing()){
                    return;
                }
                switch (requestType){
                    // The meetmap JSON is parsed and stored off the main thread. The next step is
                    // chosen in parseMeetmap.onPostExecute.
                    case "meetmap_get":
                        new SplashScreenMapActivity.parseMeetmap().execute(response);
                        break;
                    // Attendees are parsed on the thread pool while the favorites request is sent
                    // at once, so both run at the same time. The chain continues from the
                    // favorites reply, not from the end of attendee parsing.
                    case "attendee_get_event":
                        new SplashScreenMapActivity.AddAtendees().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                        favoritesAPI.getFavorites();
                        break;
                    // The reply must carry event_code. A reply without it throws here and offers a
                    // retry.
                    case "meetmap_get_code":
                        try {
                            JSONObject response_json = new JSONObject(response);
                            // A reply without event_code throws here and offers a retry.
                            event_code = response_json.getString("event_code");
                            meetmapAPI.getMeetmap(event_code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tryAgaing();
                        }
                        break;
                    // The favorites body is not read here. Its arrival only moves the chain on to
                    // the blank pages.
                    case "favorites_get":
                        getBlankPages();
                        break;
                    // Any other request type shows a short toast, and no further step is started.
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            @Override
            public void notifyError(String requestType,VolleyError error) {
                if(isFinishing()){
                    return;
                }
                tryAgaing();
            }
        };
    }

    //meetmap_get
    //PARSE

    private void parseJSONGetNorralix(String response) throws JSONException {
        // Runs on the parseMeetmap worker thread. Both error and error_name must be present, or a
        // JSONException is thrown, which parseMeetmap prints before its onPostExecute still runs
        // with the old meetmap_aux.
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error == 0) {

            // The boards table is emptied only when the server reports error 0.
            daoFactory.createBoardsDAOImplem().delete(eventDatabase, getApplicationContext());
            String result = jsonResponse.getString("result");
            JSONObject joResult = new JSONObject(result);
            Meetmap meetmap = new Meetmap(joResult, getApplicationContext());

            meetmap.setEvent_code_id(event_code);
            // white_label is a required int. A missing key throws here, before meetmap_aux or the
            // stored meetmap are replaced, so the previous row stays.
            white_label  = joResult.getInt("white_label");

            // Cleared before refilling, so a retry that parses the meetmap again does not add the
            // same languages twice.
            joinLangArrayList.clear();
            joinLangArrayList.addAll(meetmap.getLangsArrayList());

            // Set before the database write, so later steps and onPostExecute read the new
            // meetmap.
            meetmap_aux = meetmap;

            // Delete, then insert: the table ends up holding only this event's meetmap.
            meetmapDAOImplem.delete(eventDatabase, getApplicationContext());
            meetmapDAOImplem.insert(meetmap, eventDatabase, getApplicationContext());
        }
    }

    /**
     * Used only when no token is saved. It asks for the event key and, on success, passes it to
     * getEventBranding.
     */
    public void getEventKey(final String event_code) {

        // A Volley POST. The body is the form map returned by getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A malformed reply opens the retry dialog. tryAgaing itself does
                            // nothing once the activity is finishing.
                            parseJSONGetEventKey(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tryAgaing();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","event_get_key");
                params.put("event_code", event_code);
                params.put("os","android");
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        // Queued on the shared Volley queue. The reply arrives on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    private void parseJSONGetEventKey(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error == 0) {
            // optString gives an empty string when event_key is missing. That empty key is then
            // sent just like the token path's empty key.
            String event_key = jsonResponse.optString("event_key","");
            getEventBranding(event_key);
        }
    }

    /**
     * Called with the key from getEventKey when no token is saved, or with an empty string when a
     * token exists. The token preference is sent in both cases.
     */
    public void getEventBranding(final String event_key) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONGetEventBranding(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tryAgaing();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","event_get_branding");
                // Relies on meetmap_aux having been filled by parseJSONGetNorralix earlier in the
                // chain.
                params.put("event", String.valueOf(meetmap_aux.getId()));
                params.put("os","android");
                params.put("event_key", event_key);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    private void parseJSONGetEventBranding(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error == 0) {

            // The logo is cleared first, so an event whose branding has no logo_color leaves an
            // empty logo. onCreate then skips Picasso on the next launch.
            PreferencesNorralix.setAppLogo(getApplicationContext(), "");

            JSONObject branding = jsonResponse.optJSONObject("branding");
            if(branding != null) {
                if (branding.has("logo_color")) {
                    // getJSONObject throws when logo_color is not an object. optString falls back
                    // to an empty string when image_url is missing.
                    String logo_color = branding.getJSONObject("logo_color").optString("image_url", "");
                    PreferencesNorralix.setAppLogo(getApplicationContext(), logo_color);
                    meetmap_aux.setLogo_color(logo_color);
                }
                if (branding.has("app_main")) {
                    // Each image is optional and only overrides its own meetmap field.
                    String app_main = branding.getJSONObject("app_main").optString("image_url", "");
                    meetmap_aux.setImage_coverpage(app_main);
                }
                if (branding.has("main")) {
                    String main = branding.getJSONObject("main").optString("image_url", "");
                    meetmap_aux.setBackground(main);
                }

                // The meetmap is stored again only when a branding object came back; otherwise the
                // row from parseJSONGetNorralix stands.
                meetmapDAOImplem.insert(meetmap_aux, eventDatabase, getApplicationContext());
            }
            // Sections come next only when error is 0, whether or not a branding object was
            // returned.
            getSections();
        }
    }

    //attendee_get_event
    //PARSE
    private void parseJSONgetAllAttendees(String response) throws JSONException {
        // A single Gson instance is shared by every Attendee built from this reply.
        Gson gson = new Gson();
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        // date_host is required even when error is not 0, and a missing key throws before anything
        // is saved.
        String date_host = jsonResponse.getString("date_host");
        if(error==0) {
            // Stores the server time of this download as the attendee last-update mark.
            PreferencesNorralix.setAttendeeLastUpdate(getApplicationContext(), date_host);

            // Each id stays 0 when no dynamic field has the matching ref.
            int id_name = 0;
            int id_position = 0;
            int id_company = 0;
            int id_lastname = 0;

            // Reads the field list saved by parseJSONGetDynamicJoin. The fields step runs before
            // the menu and attendee steps, so the list is current. With several fields sharing a
            // ref, the last one wins.
            List<Join> joins = PreferencesNorralix.getDynamicFields(getApplicationContext());
            for (Join join: joins) {
                switch (join.getRef()){
                    case "name":
                        id_name = join.getId();
                        break;
                    case "last_name":
                        id_lastname = join.getId();
                        break;
                    case "position":
                        id_position = join.getId();
                        break;
                    case "company":
                        id_company = join.getId();
                        break;
                }
            }

            JSONArray results = jsonResponse.getJSONArray("results");
            // No table delete happens in this step. Each row goes through dynamicInsert with the
            // four field ids found above.
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                Attendee attendee = new Attendee(result, gson, id_name, id_lastname, id_position, id_company);
                attendeeDAOImplem.dynamicInsert(attendee, eventDatabase, getApplicationContext());
            }

        }
    }

    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter and a combining mark, and the regex
        // removes the marks. For example, "é" becomes "e" followed by U+0301, which leaves "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    //menu_get_event
    public void getMenu() {
        // Called from dynamicJoin.onPostExecute. The reply is parsed by parseMenu, whose
        // onPostExecute asks for the attendees.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()){
                            return;
                        }
                        new parseMenu().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isFinishing()){
                            return;
                        }
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","menu_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The device language, not the saved app language, selects the menu texts.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //PARSE
    private void parseJSONGetMenu(String response) throws JSONException {
        // Runs on the parseMenu worker thread after the menu table was emptied.
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error==0) {
            JSONArray results = jsonResponse.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // The index i is passed to each Menu, and entries whose id_nav is 0 are not
                // stored. With three results where the second has id_nav 0, only the entries built
                // with 0 and 2 are inserted.
                Menu menu = new Menu(result, meetmap_aux, i, getApplicationContext());
                if(menu.getId_nav()!=0){
                    menuDAOImplem.insert(menu, eventDatabase, getApplicationContext());
                }
            }
        }
    }

    //attendee_get_my
    public void getMyProfile() {
        // Reached only when a token is saved, from parseSection.onPostExecute. A malformed reply
        // is only printed, and the fields request still follows; only a network error opens the
        // retry dialog.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()){
                            return;
                        }
                        try {
                            parseJsonGetMyProfile(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDynamicJoin();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isFinishing()){
                    return;
                }
                tryAgaing();
            }
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","attendee_get_my");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                // The saved user id identifies whose profile is returned.
                params.put("user",PreferencesNorralix.getId(getApplicationContext()));
                params.put("os","android");
                params.put("lang",Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //ATTENDEE_GET_MY
    public void parseJsonGetMyProfile(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error == 0) {
            // result is required when error is 0. Its admin value defaults to 0 and replaces the 0
            // written in onCreate.
            JSONObject jo = jsonResponse.getJSONObject("result");
            int admin = jo.optInt("admin",0);
            PreferencesNorralix.setAdmin(getApplicationContext(), admin);
        }
    }


    //field_get_event
    public void getDynamicJoin() {
        // The reply goes to dynamicJoin, whose onPostExecute requests the menu.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()){
                            return;
                        }
                        new dynamicJoin().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isFinishing()){
                            return;
                        }
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","field_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Empties the fields table, then parses. If parsing throws partway, the table keeps only the
     * rows inserted before the throw, and the saved field list is not updated, because
     * setDynamicFields runs last.
     */
    private class dynamicJoin extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                joinDAOImplem.delete(eventDatabase, getApplicationContext());
                parseJSONGetDynamicJoin(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing()){
                return;
            }
            // Runs even after a parse failure, so the menu step always follows the fields step.
            getMenu();
        }
    }

    //PARSE
    private void parseJSONGetDynamicJoin(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        // Cleared first, so the saved list holds only this reply's fields.
        joinArrayList.clear();
        // Sums the ids of profile-visible fields in the saved list and in the new reply. For
        // example, saved ids 4 and 7 give 11, and downloaded ids 4 and 9 give 13; the sums differ,
        // so the attendee last-update mark is cleared below.
        int id_profile_lastapi = 0;
        int id_profile_download = 0;
        for(Join join_b:PreferencesNorralix.getDynamicFields(getApplicationContext())){
            if(join_b.getAt_profile() == 1){
                id_profile_lastapi = id_profile_lastapi + join_b.getId();
            }
        }

        // Networking defaults are reset before the error check, so they are set to activated 1, no
        // module and not existing even when error is not 0. Only a networking field in the reply
        // changes them.
        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
        PreferencesNorralix.setNetworkingModule(getApplicationContext(), false);
        PreferencesNorralix.setNetworkingExists(getApplicationContext(), false);

        if(error == 0) {
            JSONArray results = jsonResponse.getJSONArray("results");
            int id = 0;
            int type = 0;
            String title = "";
            String ref = "";
            String placeholder = "";
            int required = 0;
            int is_filter = 0;
            int is_main = 0;
            String value = "";
            String value_text = "";
            int at_join = 0;
            int at_edit_profile = 0;
            int at_profile = 0;
            int at_import = 0;
            int at_onsite = 0;
            int at_register = 0;
            int is_private = 0;
            String description = "";

            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                Join join = new Join();


                // Every key read here is required. A missing one throws and stops the loop, and
                // later fields are not stored.
                id = result.getInt("id");
                title = result.getString("title");
                type = result.getInt("type");
                ref = result.getString("ref");
                placeholder = result.getString("placeholder");
                required = result.getInt("required");
                is_filter = result.getInt("is_filter");
                is_main = result.getInt("is_main");
                value = result.getString("value");
                value_text = result.getString("value_text");
                at_join = result.getInt("at_join");
                at_edit_profile = result.getInt("at_edit_profile");
                at_profile = result.getInt("at_profile");
                at_import = result.getInt("at_import");
                at_onsite = result.getInt("at_onsite");
                at_register = result.getInt("at_register");
                description = result.getString("description");

                if(at_profile == 1){
                    id_profile_download = id_profile_download +id;
                }

                join.setId(id);
                join.setTitle(title);
                join.setType(type);
                join.setRef(ref);
                join.setPlaceholder(placeholder);
                join.setRequired(required);
                join.setIs_filter(is_filter);
                join.setIs_main(is_main);
                join.setValue(value);
                join.setValue_text(value_text);
                join.setAt_join(at_join);
                join.setAt_edit_profile(at_edit_profile);
                join.setAt_profile(at_profile);
                join.setDescription(description);
                // Sort follows the field's position in the reply.
                join.setSort(i);

                // is_private is optional and is set on the field only when the reply has it.
                if (result.has("is_private")) {
                    is_private = result.getInt("is_private");
                    join.setIs_private(is_private);
                }

                ArrayList<JoinOption> joinOptions = new ArrayList<>();
                // options is a required array, possibly empty.
                JSONArray options = result.getJSONArray("options");
                for(int j = 0; j < options.length(); j++){
                    JSONObject option = options.getJSONObject(j);
                    JoinOption joinOption = new JoinOption();

                    int id_option = option.getInt("id");
                    String value_option = option.getString("value");
                    String color_option = option.getString("color");

                    joinOption.setId(id_option);
                    joinOption.setValue(value_option);
                    joinOption.setColor(color_option);
                    joinOptions.add(joinOption);
                }

                // A networking field exists when any at_ flag is 1, and it is a module when
                // at_edit_profile is 1. A value of "2" sets activated to 2, and any other value
                // sets it to 1. It is then forced to type 2 with No (id 2) and Yes (id 1) added
                // after the server's options.
                if(ref.equals("networking")){
                    if(at_edit_profile ==1 || at_import == 1 || at_join == 1 || at_onsite == 1 || at_profile == 1 || at_register == 1){
                        PreferencesNorralix.setNetworkingExists(getApplicationContext(), true);
                    }
                    if(join.getAt_edit_profile() == 1){
                        PreferencesNorralix.setNetworkingModule(getApplicationContext(), true);
                    }
                    if(join.getValue().equals("2")){
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 2);
                    }
                    else{
                        PreferencesNorralix.setNetworkingActivated(getApplicationContext(), 1);
                    }
                    // Checked after the activated flag was written, so an empty value gives
                    // activated 1 and is stored as "1".
                    if(join.getValue().equals("")){
                        join.setValue("1");
                    }

                    JoinOption option_no = new JoinOption();
                    option_no.setId(2);
                    option_no.setValue(getResources().getString(R.string.no));
                    JoinOption option_yes = new JoinOption();
                    option_yes.setId(1);
                    option_yes.setValue(getResources().getString(R.string.yes));
                    joinOptions.add(option_no);
                    joinOptions.add(option_yes);
                    join.setType(2);
                }

                join.setJoinOptions(joinOptions);

                // For the "lang" field with no value, the device language is chosen if it matches
                // any server option value, otherwise the meetmap's first language is chosen. For
                // example, with device "fr" and options "en" and "es", the first meetmap language
                // is used. The options then become the meetmap languages.
                if(ref.equals("lang")){
                    if(join.getValue().equals("")){

                        Boolean exists_app_lang = false;
                        for (JoinOption joinOption:joinOptions) {
                            if(joinOption.getValue().equals(Locale.getDefault().getLanguage())){
                                exists_app_lang = true;
                            }
                        }

                        if(exists_app_lang){
                            join.setValue(Locale.getDefault().getLanguage());
                        }
                        else if(!joinLangArrayList.isEmpty()){
                            join.setValue(joinLangArrayList.get(0).getValue());
                        }
                    }
                    join.setType(2);
                    join.setJoinOptions(joinLangArrayList);
                }

                // For the one event id from URLS, the app locale is set to English on every pass
                // of the loop.
                if(PreferencesNorralix.getIdEvent(getApplicationContext()) == URLS.BMW_EVENT){
                    PreferencesApp.setLocale(getApplicationContext(), "en");
                }


                // A type 3 field with no value is stored as "0".
                if(join.getType()==3&&join.getValue().equals("")){
                    join.setValue("0");
                }

                joinArrayList.add(join);
                joinDAOImplem.insert(join, eventDatabase, getApplicationContext());
            }

            // A change in profile-visible fields clears the last-update mark, so the next attendee
            // download is not limited by the old mark.
            if(id_profile_lastapi != id_profile_download){
                PreferencesNorralix.setAttendeeLastUpdate(getApplicationContext(), "");
            }
            // Saved for parseJSONgetAllAttendees in this run and for the id comparison in the next
            // run.
            PreferencesNorralix.setDynamicFields(joinArrayList, getApplicationContext());
        }
    }

    //section_get_all
    private void getSections() {
        // Called after the meetmap step, or after branding when branding is used. The reply goes
        // to parseSection, whose onPostExecute decides between the profile step and the map.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()){
                            return;
                        }
                        new SplashScreenMapActivity.parseSection().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isFinishing()){
                            return;
                        }
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","section_get_all");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    //PARSE
    private void parseJSONgetSections(String response) throws JSONException {
        // Runs after both section tables were emptied in parseSection. Each section stores only
        // its id, and each page stores its fields plus its section id.
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error==0) {
            JSONArray results = jsonResponse.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                Section section = new Section();

                section.setId(result.getInt("id"));
                sectionDAOImplem.insert(section, eventDatabase, getApplicationContext());

                JSONArray pages = result.getJSONArray("pages");
                for(int j = 0; j<pages.length(); j++){
                    JSONObject page = pages.getJSONObject(j);
                    SectionPage sectionPage = new SectionPage();

                    // id, title, body, type, url and file are required on every page, and a
                    // missing one throws and stops parsing.
                    int id = page.getInt("id");
                    String title = page.getString("title");
                    String body = page.getString("body");
                    int type = page.getInt("type");
                    String url = page.getString("url");
                    String file = page.getString("file");

                    sectionPage.setId(id);
                    sectionPage.setTitle(title);
                    sectionPage.setBody(body);
                    sectionPage.setType(type);
                    sectionPage.setUrl(url);
                    sectionPage.setFile(file);

                    sectionPage.setSection(section.getId());

                    if(page.has("content")){
                        JSONArray contents = page.getJSONArray("content");
                        for(int k = 0; k < contents.length(); k++){
                            JSONObject content = contents.getJSONObject(k);
                            String content_title = "";
                            String content_value = "";
                            String content_lang = "";

                            if(content.has("title")&&content.has("lang")&&content.has("value")){

                                content_title = content.getString("title");
                                content_lang = content.getString("lang");
                                content_value = content.getString("value");

                                // The first content entry sets title and body, and any later entry
                                // in the device language overrides them, the last match winning.
                                // For content in en, es and fr on an es device, en is applied
                                // first, then es. Entries missing title, lang or value are
                                // skipped.
                                if (k == 0 || content_lang.equals(Locale.getDefault().getLanguage())) {
                                    sectionPage.setTitle(content_title);
                                    sectionPage.setBody(content_value);
                                }
                            }
                        }
                    }

                    sectionPageDAOImplem.insert(sectionPage, eventDatabase, getApplicationContext());
                }
            }
        }
    }

    /**
     * Called when the favorites reply arrives. The reply goes to blankPages, whose onPostExecute
     * opens the map.
     */
    private void getBlankPages() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isFinishing()){
                            return;
                        }
                        new SplashScreenMapActivity.blankPages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isFinishing()){
                            return;
                        }
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","meetmap_get_bp");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetBlankPages(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        if(error==0) {
            JSONArray results = jsonResponse.getJSONArray("results");
            // The loop runs to total, not to the array length, so total must not exceed the number
            // of results or getJSONObject throws.
            int total = jsonResponse.getInt("total");

            for (int i = 0; i < total; i++) {

                BlankPage blankPage = new BlankPage();

                JSONObject result = results.getJSONObject(i);
                String icon = result.getString("icon");
                // Icons other than "public" and "place" fall back to the info drawable.
                int icon_final = R.drawable.ic_menu_info;
                switch (icon){
                    case "public":
                        icon_final = R.drawable.ic_menu_networks;
                        break;
                    case "place":
                        icon_final = R.drawable.ic_menu_location;
                        break;
                }

                blankPage.setId(result.getInt("id"));
                blankPage.setContent(result.getString("content"));
                blankPage.setType(result.getInt("type"));
                blankPage.setIcon(icon_final);
                blankPage.setTitle(result.getString("title"));
                blankPage.setTo(result.getInt("to"));

                blankPageDAOImplem.insert(blankPage, eventDatabase, getApplicationContext());
            }
        }
    }

    /**
     * Asks GcmIntentService to register by passing the "register" key extra.
     */
    private void registerGCM() {
        if(isFinishing()){
            return;
        }
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    // [START check_play_services]
    // check the GOOGLE PLAY SERVICES APK on this device
    private boolean checkPlayServices() {
        // Returns false whenever the services are not available. A fixable problem shows Google's
        // dialog and leaves the activity running, while an unfixable one shows a toast and
        // finishes.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
    // [END check_play_services]


    // [START resume receivers]
    @Override
    protected void onResume() {
        // One receiver is registered for both actions, and it stays registered only while the
        // activity is in the foreground.
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }


    @Override
    protected void onPause() {
        // A single unregister removes the receiver for both filters it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    // [END resume receivers]

    public void tryAgaing(){
        // Builds a new non-cancelable dialog for each call. The close button and the exit button
        // finish the activity.
        if(isFinishing()){
            return;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SplashScreenMapActivity.this);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_general_retry, null);
        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        final AlertDialog alertDialogAndroid = mBuilder.create();

        ImageButton close_dialog = (ImageButton) mView.findViewById(R.id.general_retry_close);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button no = (Button) mView.findViewById(R.id.general_retry_button_exit);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        no.setText(getResources().getString(R.string.try_again_no2));

        Button yes = (Button) mView.findViewById(R.id.general_retry_button_retry);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
                // A retry restarts from the event code request, not from the failed step, so every
                // step runs and every table is rewritten again.
                meetmapAPI.getMeetmapCode();
            }
        });
        // The retry button takes the color saved in preferences.
        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        alertDialogAndroid.show();
    }

    public class parseMeetmap extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Deletes and replaces the stored meetmap and boards when the reply reports error 0.
            try {
                //delete local info
                parseJSONGetNorralix(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing()){
                return;
            }

            // The powered-by image appears only for events with white_label 0.
            if(white_label == 0) {
                powered.setVisibility(View.VISIBLE);
            }

            // A closed event opens ClosedNewActivity with the closing text, and the chain stops
            // here.
            if(meetmap_aux.getClosed()==1){
                Intent i = new Intent(SplashScreenMapActivity.this, ClosedNewActivity.class);
                i.putExtra("text", meetmap_aux.getText_closed());
                startActivity(i);
            }
            else{

                // With branding elements, a device with no token first fetches the event key,
                // while a device with a token asks for branding with an empty key. Without
                // branding, the chain goes straight to sections.
                if(meetmap_aux.getUse_branding_elements() == 1){
                    if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                        getEventKey(event_code);
                    }
                    else{
                        getEventBranding("");
                    }
                }
                else{
                    getSections();
                }
            }
        }
    }

    public class parseSection extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both section tables are emptied before parsing, so the pages of removed sections
                // do not remain.
                sectionDAOImplem.delete(eventDatabase, getApplicationContext());
                sectionPageDAOImplem.delete(eventDatabase, getApplicationContext());
                parseJSONgetSections(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing()){
                return;
            }
            String app_language = Locale.getDefault().getLanguage();

            // Without a token the map opens right away, and profile, fields, menu, attendees,
            // favorites and blank pages are skipped.
            if(PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                Intent i = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                startActivity(i);
            }
            else{
                getMyProfile();
            }
        }
    }

    private class blankPages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The blank pages table is emptied before the new pages are inserted.
                blankPageDAOImplem.delete(eventDatabase, getApplicationContext());
                parseJSONgetBlankPages(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing()){
                return;
            }

            // Last link of the token path. It opens the map with a fade transition.
            Intent i = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private class parseMenu extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The menu table is emptied before parsing. The attendee request follows in
                // onPostExecute even if parsing threw.
                menuDAOImplem.delete(eventDatabase, getApplicationContext());
                parseJSONGetMenu(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isFinishing()){
                return;
            }

            attendeeAPI.getAttendees();
        }
    }

    /**
     * It has no onPostExecute, so nothing waits for the end of attendee insertion. It runs on the
     * thread pool, alongside the favorites request started by the callback.
     */
    public class AddAtendees extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetAllAttendees(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
