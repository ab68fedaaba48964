/*
 * Decides which screen to open at launch. onCreate prepares SQLCipher, locale, TLS, image loading
 * and DAOs, then calls checkSSL, behind a non-cancelable dialog if root is detected; checkSSL
 * continues to userGet when a token is stored, else to checkAppType. checkAppType opens
 * eventDatabase and loads sessions, and startIntentEventsActivity routes after one second, either
 * directly or through a JoinedAPI check answered in the IResult callback. The meetmap chain
 * getMeetmapCode, getMeetmap, getEventKey, getEventBranding shares the meetmap field, and network
 * failures there or in the callback open tryAgaing's retry dialog.
 */
package com.norralix.eventsbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.eventsbox.api.EventsAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.JoinedAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.EventsDAOImplem;
import com.norralix.eventsbox.dao.MECategoriesDAOImplem;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SessionsDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDynamicActivity;
import com.norralix.eventsbox.loginEventsbox.ChooseCodeMailActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.model.Event;
import com.norralix.eventsbox.model.MECategory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Session;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every startActivity call here except the store link in showForceUpdateDialog is followed by
 * finish(), so this activity leaves the back stack once a destination is chosen; paths waiting on
 * a dialog or a network reply keep it open meanwhile.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Filled by addAll in checkAppType and never cleared, so a second checkAppType call appends
     * the same rows again; it is read only by the existence scan in parseJsonIsJoined, where
     * duplicates change nothing.
     */
    private ArrayList<Session> sessionArrayList;
    private EventsAPI eventsAPI;
    private JoinedAPI joinedAPI;

    private EventsDAOImplem eventsDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SessionsDAOImplem sessionsDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Assigned only in checkAppType; the IResult callback, tryAgaing and the meetmap chain pass it
     * to DAOs, so they depend on checkAppType having run first, otherwise they pass null.
     */
    private EventDatabase eventDatabase;

    private Intent intent;
    private int prefStatus;
    /**
     * Set by parseJSONGetNorralix from the event_get_static result and updated by
     * parseJSONGetEventBranding; intentAfterCheckUpdate and checkStatusOffline read it without a
     * null check, so they need that parse to have happened.
     */
    private Meetmap meetmap;

    private int neededVersion = 0;
    private int currentVersion = 0;
    /**
     * Built by initVolleyCallback; EventsAPI and JoinedAPI receive the reference when constructed,
     * so it must be assigned before they are created in onCreate.
     */
    private IResult mResultCallback = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Loads the SQLCipher native libraries, which must happen before any SQLCipher database is
        // opened later in the launch.
        SQLiteDatabase.loadLibs(getApplicationContext());

        // Runs before the root dialog and any retry dialog take their strings from resources.
        PreferencesApp.setLocale(getApplicationContext(), PreferencesNorralix.getAppLang(getApplicationContext()));

        // Both values are written on every launch, overwriting what was stored; the event type
        // comes from the URLS.EVENT_TYPE constant and is read back in parseJSONUserGet.
        PreferencesNorralix.setEventType(URLS.EVENT_TYPE, getApplicationContext());
        PreferencesNorralix.setAppColor("#353A3F", getApplicationContext());

        // installIfNeeded asks Google Play services to update the device security provider; then a
        // TLSv1.2 context is initialised with the default key managers, trust managers and random
        // source (the three nulls) and an engine is created. Any exception, such as a missing or
        // outdated Play services install, is swallowed so launch continues with the existing
        // provider.
        try {
            ProviderInstaller.installIfNeeded(this.getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Exception e) {
        }

        // Memory and disk caching become the defaults for every display call; ImageLoader is a
        // process-wide singleton and needs this init before other screens use it.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
        // The four DAOs come from one factory and are kept in fields because the network callbacks
        // below use them after onCreate has returned.
        daoFactory = new DAOFactory();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        sessionArrayList = new ArrayList<>();
        // Must run before the two API objects are constructed, since they receive the current
        // value of mResultCallback; swapping the order would hand them null.
        initVolleyCallback();

        eventsAPI = new EventsAPI(mResultCallback, this);
        joinedAPI = new JoinedAPI(mResultCallback, this);

        generateSignedHash();

        // With root detected the non-cancelable dialog cannot be dismissed with back, and checkSSL
        // runs only after Continue is tapped; otherwise it runs at once, so both paths reach the
        // same sequence.
        if (isRooted()) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);

            alertDialog.setCancelable(false);
            alertDialog.setTitle("Root access detected")
                    .setMessage("We have detected that your device is rooted. Some features of this app may not work properly. We recommend disabling root access for added security")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSSL();
                        }
                    })
                    .show();
        } else {
            checkSSL();
        }
    }


    /**
     * Posts user_get with a fixed token. The response and error listeners do identical work, so
     * the request only marks a point in time: the SSL flag is stored as true, the request queue is
     * rebuilt, and an empty stored token leads to checkAppType while any other token leads to
     * userGet.
     */
    public void checkSSL() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                (Response.Listener<String>) response -> {
                    // Replies can arrive after the activity has started finishing; returning here
                    // keeps it from navigating a second time.
                    if (isFinishing()) {
                        return;
                    }
                    PreferencesNorralix.setUseSSL(getApplicationContext(), true);
                    // Rebuilding the queue after storing the flag means later requests, starting
                    // with userGet, go through a newly built queue.
                    VolleySingleton.getInstance(getApplicationContext()).resetRequestQueue();
                    if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                        checkAppType();
                    } else {
                        userGet();
                    }
                },
                error -> {
                    if (isFinishing()) {
                        return;
                    }
                    PreferencesNorralix.setUseSSL(getApplicationContext(), true);
                    VolleySingleton.getInstance(getApplicationContext()).resetRequestQueue();
                    if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                        checkAppType();
                    } else {
                        userGet();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", "test");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(getRequest);
    }


    /**
     * Validates the stored token with user_get. A network error or a malformed reply falls back to
     * checkAppType, so the stored session is kept whenever the server gives no usable answer.
     */
    public void userGet() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                (Response.Listener<String>) response -> {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        parseJSONUserGet(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        checkAppType();
                    }
                },
                error -> {
                    if (isFinishing()) {
                        return;
                    }
                    checkAppType();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(getRequest);
    }

    /**
     * An error of 0 keeps the session. Any other value clears the token and user id, deletes
     * stored sessions and, when the event type is not 0, the selected event id too, then continues
     * the same way; a missing error or error_name key throws JSONException, which userGet turns
     * into checkAppType.
     */
    private void parseJSONUserGet(String response) throws JSONException {
        JSONObject jsonPost = new JSONObject(response);

        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        if (error == 0) {
            checkAppType();
        } else {
            PreferencesNorralix.setToken(this, "");
            PreferencesNorralix.setId(0, this);
            sessionsDAOImplem.delete(EventDatabase.getInstanceApp(getApplicationContext()), getApplicationContext());
            if (PreferencesNorralix.getEventType(getApplicationContext()) != 0)
                PreferencesNorralix.setIdEvent(0, getApplicationContext());
            checkAppType();
        }
    }


    /**
     * Hub type and hub event are reset to 0 here, and parseJSONgetEvents sets them again when a
     * multievent reply is parsed. This is the only place eventDatabase is assigned, and routing is
     * scheduled only after the sessions are loaded into sessionArrayList.
     */
    private void checkAppType() {

        PreferencesNorralix.setHubType(0, getApplicationContext());
        PreferencesNorralix.setHubEvent(0, getApplicationContext());

        eventDatabase = EventDatabase.getInstanceApp(this);
        sessionArrayList.addAll(sessionsDAOImplem.select(eventDatabase, getApplicationContext()));
        startIntentEventsActivity();

    }

    /**
     * Shared by EventsAPI and JoinedAPI, with requestType selecting the parser. A JSONException
     * from a parser propagates out of notifySuccess to its caller, and every error, whichever
     * request failed, ends in tryAgaing.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    // Stored events and categories are deleted before parsing, so the tables hold
                    // only the latest reply; if parsing then throws, they remain empty or partly
                    // filled.
                    case "multievent_get":
                        eventsDAOImplem.delete(eventDatabase, getApplicationContext());
                        meCategoriesDAOImplem.delete(eventDatabase, getApplicationContext());
                        parseJSONgetEvents(response);
                        break;
                    case "is_joined":
                        parseJsonIsJoined(response);
                        break;
                    default:
                        // Unknown request types only show a toast and do not navigate, so the
                        // activity stays on the splash screen.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                tryAgaing();
            }
        };
    }

    /**
     * The LinkedIn flag is reset before anything else, even when error is non-zero; in that case
     * nothing more is stored and no navigation happens. On success the top-level fields go to
     * preferences, each event is inserted with joined 0, then the categories, then startIntent
     * routes.
     */
    private void parseJSONgetEvents(String responseJSON) throws JSONException {
        JSONObject jsonPost = new JSONObject(responseJSON);
        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        PreferencesNorralix.setMeLinkedin(getApplicationContext(), false);

        if (error == 0) {
            PreferencesNorralix.setHubType(0, getApplicationContext());
            PreferencesNorralix.setHubEvent(0, getApplicationContext());

            String resultJSON = jsonPost.getString("result");
            JSONObject result = new JSONObject(resultJSON);

            String title = result.getString("title");
            PreferencesNorralix.setTitleEvent(getApplicationContext(), title);

            String logo = result.getString("logo");
            PreferencesNorralix.setMeLogo(getApplicationContext(), logo);

            /** COLOR **/
            String color = result.getString("color");
            PreferencesNorralix.setMeColor(color, getApplicationContext());

            /** FORCE UPDATE **/
            String force_update_android = result.getString("force_update_android");
            PreferencesNorralix.setMeForceUpdate(getApplicationContext(), force_update_android);

            /** ENABLE_SSO **/
            int enable_sso = result.optInt("enable_sso", 0);
            // enable_sso is the only top-level field read with a default (0); a missing title,
            // logo, color, force_update_android or home_type throws, aborting the parse after the
            // earlier preferences were already written.
            PreferencesNorralix.setMeEnableSSO(getApplicationContext(), enable_sso);

            int home_type = result.getInt("home_type");
            PreferencesNorralix.setHubType(home_type, getApplicationContext());

            JSONArray eventsObj = result.getJSONArray("events");
            JSONArray categoriesObj = result.getJSONArray("categories");

            // Each required event key is read with getInt or getString, so one event missing a key
            // throws and stops the loop; events inserted before it stay in the table.
            for (int i = 0; i < eventsObj.length(); i++) {
                JSONObject e = eventsObj.getJSONObject(i);
                Event event = new Event();

                int id = e.getInt("id");
                String logo_c = e.getString("logo_c");
                String title_e = e.getString("title");
                String date_start = e.getString("date_start");
                String date_end = e.getString("date_end");
                String location = e.getString("location");
                int event_code = e.getInt("event_code");
                int hub = e.getInt("hub");
                int perms_access_code = e.getInt("perms_access_code");
                String access_code = e.getString("access_code");
                String background = e.getString("background");

                event.setId(id);
                event.setName(title_e);
                event.setLogo(logo_c);
                event.setDate_start(date_start);
                event.setDate_end(date_end);
                event.setUbicacion(location);
                event.setJoined(0);
                event.setEvent_code(event_code);
                event.setPerms_access_code(perms_access_code);
                event.setAccess_code(access_code);
                event.setMain_image(background);
                event.setHub(hub);

                JSONArray categoriesEvento = e.getJSONArray("categories");
                String catEvento = "";
                // Each category id is followed by a comma, so [3, 7] gives "3,7," and an empty
                // array gives an empty string.
                for (int c = 0; c < categoriesEvento.length(); c++) {
                    int catId = categoriesEvento.getInt(c);
                    catEvento += catId + ",";
                }

                event.setCategories(catEvento);

                // The hub event id stays 0 from the earlier reset when no event has hub 1; when
                // several do, the last in array order wins.
                if (hub == 1) {
                    PreferencesNorralix.setHubEvent(id, getApplicationContext());
                }

                // Enable LinkedIn login if any event allows it
                if (e.has("login_linkedin")) {
                    int login_linkedin = e.getInt("login_linkedin");
                    if (login_linkedin == 1) {
                        PreferencesNorralix.setMeLinkedin(getApplicationContext(), true);
                    }
                }

                eventsDAOImplem.insert(event, eventDatabase, getApplicationContext());

            }

            // Categories are inserted only after every event parsed, so a failing event leaves the
            // category table empty, as it was cleared in the callback.
            for (int i = 0; i < categoriesObj.length(); i++) {
                JSONObject e = categoriesObj.getJSONObject(i);
                MECategory meCategory = new MECategory();

                int id = e.getInt("id");
                String name = e.getString("name");
                meCategory.setId(id);
                meCategory.setName(name);

                meCategoriesDAOImplem.insert(meCategory, eventDatabase, getApplicationContext());

            }

            startIntent();
        }
    }

    /**
     * After one second on a Handler bound to the calling thread's looper, routes by stored state:
     * no token opens ChooseCodeMailActivity; a token with a selected event id asks JoinedAPI about
     * membership and leaves the activity open for parseJsonIsJoined; a token with event id 0 opens
     * EventsBoxActivity. The retry buttons in tryAgaing call this again, so it can run more than
     * once.
     */
    public void startIntentEventsActivity() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                    intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                        joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));
                    } else {

                        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                            intent = new Intent(getApplicationContext(), ChooseCodeMailActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                }


            }
        }, 1000);
    }

    /**
     * Picks one of two dialogs by whether the local events table is empty. With no events the exit
     * button finishes this activity; with stored events it continues offline to a screen chosen
     * from the token and the selected event id. Retry in both dismisses, waits one second and
     * calls startIntentEventsActivity, which waits another second, so about two seconds pass
     * before the next attempt.
     */
    public void tryAgaing() {

        if (isFinishing()) {
            return;
        }

        ArrayList<Event> events = eventsDAOImplem.select(eventDatabase, getApplicationContext());
        if (events.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_general_retry, null);
            alert.setView(layout);
            alert.setCancelable(false);

            TextView title = layout.findViewById(R.id.general_retry_text);
            title.setText(getResources().getString(R.string.try_again_message));

            // Created before the listeners are set so the retry listener can capture alertD and
            // dismiss it; the exit listeners finish the activity without dismissing.
            final AlertDialog alertD = alert.create();

            ImageButton close = layout.findViewById(R.id.general_retry_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The close button gets a listener but is hidden, and the dialog is non-cancelable, so
            // one of the two remaining buttons must be tapped.
            close.setVisibility(View.GONE);

            Button no = layout.findViewById(R.id.general_retry_button_exit);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            no.setText(getResources().getString(R.string.try_again_no1));

            Button yes = layout.findViewById(R.id.general_retry_button_retry);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertD.dismiss();

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startIntentEventsActivity();
                        }
                    }, 1000);
                }
            });

            // Both buttons get the stored color as an SRC_ATOP filter; the retry button's
            // background is then replaced by an outlined GradientDrawable with a 2 px stroke and 5
            // px corners, so it shows as an outline with colored text while the exit button stays
            // filled.
            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable draw = new GradientDrawable();
            draw.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            draw.setCornerRadius(5);
            yes.setBackground(draw);
            yes.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            alertD.show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_general_retry, null);
            alert.setView(layout);
            alert.setCancelable(false);

            TextView title = layout.findViewById(R.id.general_retry_text);
            title.setText(getResources().getString(R.string.try_again_message));

            final AlertDialog alertD = alert.create();

            ImageButton close = layout.findViewById(R.id.general_retry_close);
            close.setVisibility(View.GONE);

            Button no = layout.findViewById(R.id.general_retry_button_exit);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing offline: no token opens EventsBoxActivity, a token with a
                    // selected event opens MapNorralixActivity, and a token without one opens
                    // EventsBoxActivity, each finishing this activity.
                    if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {
                        startActivity(new Intent(SplashScreenActivity.this, EventsBoxActivity.class));
                        finish();
                    } else {
                        if (PreferencesNorralix.getIdEvent(getApplicationContext()) != 0) {
                            intent = new Intent(SplashScreenActivity.this, MapNorralixActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(SplashScreenActivity.this, EventsBoxActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
            no.setText(getResources().getString(R.string.try_again_no2));

            Button yes = layout.findViewById(R.id.general_retry_button_retry);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertD.dismiss();

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startIntentEventsActivity();
                        }
                    }, 1000);
                }
            });
            yes.setText(getResources().getString(R.string.try_again_yes));

            no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

            GradientDrawable draw = new GradientDrawable();
            draw.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            draw.setCornerRadius(5);
            yes.setBackground(draw);
            yes.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            alertD.show();
        }


    }


    public void generateSignedHash() {
        // Digests each signing certificate; the result is not used
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // The standard "SHA" algorithm name resolves to SHA-1; a new digest per signature
                // keeps certificates from being hashed together.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Sends event_get_code with the selected event id. A parsed reply hands the code to
     * getMeetmap; a malformed reply is only logged, which ends the chain without navigation; a
     * network error opens the retry dialog.
     */
    public void getMeetmapCode() {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            parseJSONGetNorralixCode(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }

                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_code");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }

        };
        VolleySingleton.getInstance(SplashScreenActivity.this).addToRequestQueue(getRequest);
    }

    /**
     * event_code is read whatever error holds; when the key is absent getString throws, and
     * getMeetmapCode logs it and stops.
     */
    private void parseJSONGetNorralixCode(String response) throws JSONException {
        JSONObject jsonPost = new JSONObject(response);

        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        String eventCode = jsonPost.getString("event_code");
        getMeetmap(eventCode);
    }

    /**
     * Fetches static event data for the code with event_get_static. The stored meetmap is deleted
     * before parsing, so a malformed reply leaves none stored; language and lang both carry the
     * device's default language code, such as "en".
     */
    public void getMeetmap(final String code) {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            meetmapDAOImplem.delete(eventDatabase, getApplicationContext());
                            parseJSONGetNorralix(response, code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_static");
                params.put("event", code);
                params.put("language", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(getRequest);
    }

    /**
     * With error 0 the boards table is cleared and the result becomes a Meetmap that is stored and
     * kept in the field before any branding request is queued. Branding is fetched only when
     * use_branding_elements is 1: without a token an event key is first fetched from the code,
     * with a token branding is requested with an empty key plus the stored token. Any other error
     * stops here without navigating.
     */
    private void parseJSONGetNorralix(String responseJSON, String code) throws JSONException {
        JSONObject jsonPost = new JSONObject(responseJSON);

        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        if (error == 0) {
            daoFactory.createBoardsDAOImplem().delete(eventDatabase, getApplicationContext());
            String resultJSON = jsonPost.getString("result");

            JSONObject meetmapJSON = new JSONObject(resultJSON);

            Meetmap meetmap = new Meetmap(meetmapJSON, this.getApplicationContext());

            meetmapDAOImplem.insert(meetmap, eventDatabase, getApplicationContext());
            this.meetmap = meetmap;

            if (meetmap.getUse_branding_elements() == 1) {
                if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                    getEventKey(code);

                } else {
                    getEventBranding("");
                }
            } else {
                startIntent();
            }
        }
    }

    /**
     * Exchanges the event code for an event key through event_get_key; a malformed reply is logged
     * and ends the chain, a network error opens the retry dialog.
     */
    public void getEventKey(final String eventCode) {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONGetEventKey(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_key");
                params.put("event_code", eventCode);
                params.put("os", "android");
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(getRequest);
    }

    /**
     * optString falls back to an empty string, so a success reply without event_key still leads to
     * a branding request with an empty key; a non-zero error stops the chain.
     */
    private void parseJSONGetEventKey(String responseJSON) throws JSONException {
        JSONObject jsonPost = new JSONObject(responseJSON);

        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        if (error == 0) {
            String eventKey = jsonPost.optString("event_key", "");
            getEventBranding(eventKey);
        }
    }

    /**
     * Requests event_get_branding for the current meetmap's id with both the event key and the
     * stored token; on the token path the key is empty, and on the key path the token read at
     * build time is empty.
     */
    public void getEventBranding(final String event_key) {
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONGetEventBranding(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tryAgaing();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "event_get_branding");
                // Volley calls getParams when it builds the request body, after getEventBranding
                // has returned. So meetmap must still be non-null then; parseJSONGetNorralix sets
                // it before this request is queued.
                params.put("event", String.valueOf(meetmap.getId()));
                params.put("os", "android");
                params.put("event_key", event_key);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(getRequest);
    }

    /**
     * The app logo preference is cleared first, so it ends empty unless branding holds logo_color.
     * Each of logo_color, app_main and main is optional, and a missing image_url inside one
     * becomes an empty string. The meetmap is written again only when a branding object exists,
     * while startIntent runs on every error-0 reply.
     */
    private void parseJSONGetEventBranding(String responseJSON) throws JSONException {
        JSONObject jsonPost = new JSONObject(responseJSON);

        int error = jsonPost.getInt("error");
        String error_name = jsonPost.getString("error_name");

        if (error == 0) {

            PreferencesNorralix.setAppLogo(getApplicationContext(), "");

            JSONObject branding = jsonPost.optJSONObject("branding");

            if (branding != null) {
                if (branding.has("logo_color")) {
                    JSONObject logo_color = branding.getJSONObject("logo_color");
                    String image_url = logo_color.optString("image_url", "");
                    PreferencesNorralix.setAppLogo(getApplicationContext(), image_url);
                    meetmap.setLogo_color(image_url);
                }

                if (branding.has("app_main")) {
                    JSONObject app_main = branding.getJSONObject("app_main");
                    String image_url = app_main.optString("image_url", "");
                    meetmap.setImage_coverpage(image_url);
                }

                if (branding.has("main")) {
                    JSONObject main = branding.getJSONObject("main");
                    String image_url = main.optString("image_url", "");
                    meetmap.setBackground(image_url);
                }

                meetmapDAOImplem.insert(meetmap, eventDatabase, getApplicationContext());
            }

            startIntent();
        }
    }

    /**
     * When total is 0, the stored meetmap of the selected event decides the next step. Otherwise
     * result.status and result.register_validated are mapped to a joined code that is stored in
     * the session table and chooses the next screen.
     */
    public void parseJsonIsJoined(String responseJSON) throws JSONException {
        JSONObject jsonPost = new JSONObject(responseJSON);

        int total = jsonPost.getInt("total");
        String error_name = jsonPost.getString("error_name");

        if (total == 0) {

            // This local shadows the meetmap field, which is left unchanged.
            Meetmap meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());

            // join_mode 0 with enable_app_no_login 1 drops the session and reruns checkAppType,
            // which now sees an empty token and opens ChooseCodeMailActivity after one second;
            // join_mode 0 without it opens JoinDynamicActivity; any other join_mode shows a
            // non-cancelable notice whose button drops the session the same way.
            if (meetmap.getJoin_mode() == 0) {
                if (meetmap.getEnable_app_no_login() == 1) {
                    PreferencesNorralix.setToken(getApplicationContext(), "");
                    PreferencesNorralix.setId(0, getApplicationContext());
                    checkAppType();
                } else {
                    intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }

            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferencesNorralix.setToken(getApplicationContext(), "");
                                PreferencesNorralix.setId(0, getApplicationContext());
                                checkAppType();
                            }
                        })
                        .show();
            }


        } else {
            JSONObject result = jsonPost.getJSONObject("result");
            int status = result.getInt("status");
            int regValid = result.getInt("register_validated");

            int joined = 0;
            Session session;
            boolean exist = false;

            // Mapping: status 0 gives 0; status 1 gives 2, 3 or 4 for register_validated 0, 1 or 2
            // and 0 for any other value; status 2 gives 2; status 3 gives 1; any other status
            // keeps the initial 0. For example status 1 with register_validated 2 yields 4, the
            // rejected case below.
            if (status == 0) {
                joined = 0;
            } else {
                if (status == 1) {
                    if (regValid == 0) {
                        joined = 2;
                    } else if (regValid == 1) {
                        joined = 3;
                    } else if (regValid == 2) {
                        joined = 4;
                    } else {
                        joined = 0;
                    }
                } else if (status == 2) {
                    joined = 2;
                } else if (status == 3) {
                    joined = 1;
                }
            }

            // The selected event counts as existing when any loaded session carries its id; then
            // updateState stores the code, otherwise a new Session for that event is inserted, so
            // the code is saved before navigation, the rejected case included.
            for (Session s : sessionArrayList) {
                if (s.getEvent() == PreferencesNorralix.getIdEvent(this)) {
                    exist = true;
                }
            }
            if (exist) {
                sessionsDAOImplem.updateState(eventDatabase, this, joined);
            } else {
                session = new Session(PreferencesNorralix.getIdEvent(this), joined);
                sessionsDAOImplem.insert(session, eventDatabase, getApplicationContext());
            }

            if (joined == 0) {//no joined
                intent = new Intent(this, EventsBoxActivity.class);
            } else if (joined == 1) {//joined
                intent = new Intent(this, SplashScreenMapActivity.class);
            } else if (joined == 2) {//pending
                intent = new Intent(this, EventsBoxActivity.class);
            } else if (joined == 3) {//accepted
                intent = new Intent(this, EventsBoxActivity.class);
            } else if (joined == 4) {//rejected
                // The rejected case shows a non-cancelable dialog whose button finishes the
                // activity; the return skips the shared startActivity below, as intent is not
                // assigned in this branch.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return;
            } else {
                intent = new Intent(this, EventsBoxActivity.class);
            }

            startActivity(intent);
            // Called right after startActivity so the fade pair replaces the default animation for
            // this switch.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }


    public void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.force_update_title));
        builder.setMessage(getString(R.string.force_update_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.force_update_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Completion point for parseJSONgetEvents, parseJSONGetNorralix and parseJSONGetEventBranding,
     * routing through the same delayed startIntentEventsActivity.
     */
    public void startIntent() {
        startIntentEventsActivity();
    }

    /**
     * With a token, asks JoinedAPI about the URLS.EVENT_INT event and waits for parseJsonIsJoined.
     * Without one the meetmap decides: enable_app_no_login 1 opens SplashScreenMapActivity,
     * otherwise access code permission 1 opens AccessPageActivity and anything else
     * ContainerMailActivity; this path reads the meetmap field, so parseJSONGetNorralix must have
     * run.
     */
    public void intentAfterCheckUpdate() {
        if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
            joinedAPI.isJoined(PreferencesNorralix.getToken(getApplicationContext()), URLS.EVENT_INT);
        } else {
            if (meetmap.getEnable_app_no_login() == 1) {
                intent = new Intent(getApplicationContext(), SplashScreenMapActivity.class);
            } else {
                if (meetmap.getPermsAccessCode() == 1) {
                    intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }


    /**
     * Maps prefStatus to a screen: 0 chooses AccessPageActivity or ContainerMailActivity by the
     * meetmap's access code permission, 1 opens MapNorralixActivity, 2 PendingActivity and 3
     * JoinDynamicActivity; the no-internet toast appears whenever the intent field is non-null.
     */
    public void checkStatusOffline() {

        if (prefStatus == 0) {
            if (meetmap.getPermsAccessCode() == 1) {
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
            }
        } else if (prefStatus == 1) {
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        } else if (prefStatus == 2) {
            intent = new Intent(getApplicationContext(), PendingActivity.class);
        } else if (prefStatus == 3) {
            intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
        }

        if (intent != null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        startActivity(intent);
        finish();
    }


    /**
     * Returns at the first hit, in order: build tags containing "test-keys", a Superuser.apk file
     * under /system/app, starting su, and only if that fails a search of fixed directories for an
     * su file. Any exception from the file check is swallowed and counts as no hit.
     */
    public boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception ex) {

        }
        return canExecuteCommand("su") || findBinary("su");
    }

    /**
     * Candidates are built by plain concatenation, so "/system/xbin/" and "su" give
     * "/system/xbin/su"; the loop stops at the first path that exists and returns false when none
     * does.
     */
    public boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Used by isRooted with "su"; true only means a process was started, not that it ran or
     * granted anything.
     */
    private boolean canExecuteCommand(String command) {
        boolean executed = false;
        try {
            // exec throws when the command cannot be found or started, which counts as not rooted.
            // A started process is not waited for; it is destroyed right away.
            Process process = Runtime.getRuntime().exec(command);
            executed = true;
            process.destroy();
        } catch (Exception ex) {

        }

        return executed;
    }

}
