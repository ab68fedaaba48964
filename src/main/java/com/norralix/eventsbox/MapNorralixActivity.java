package com.norralix.eventsbox;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.abstracts.Abstract;
import com.norralix.eventsbox.abstracts.MapAbstractsFragment;
import com.norralix.eventsbox.accessControl.MapAccessControlFragment;
import com.norralix.eventsbox.agenda.MapAgendaFragment;
import com.norralix.eventsbox.agendaRooms.MapAgendaRoomFragment;
import com.norralix.eventsbox.agendaStream.MapAgendaStageFragment;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.LocaleHelper;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.attendees.MapExploreFragment;
import com.norralix.eventsbox.attendees.MeetmapFragment;
import com.norralix.eventsbox.attendees.ProfileAttendeeNewFragment;
import com.norralix.eventsbox.blankPages.MapBlankPageFragment;
import com.norralix.eventsbox.boards.MapBoardFragment;
import com.norralix.eventsbox.companies.MapCompaniesFragment;
import com.norralix.eventsbox.contact.MapContactFragment;
import com.norralix.eventsbox.container.ContainerMailActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MECategoriesDAOImplem;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.dao.SessionsDAOImplem;
import com.norralix.eventsbox.delegates.MapDelegates2Fragment;
import com.norralix.eventsbox.documents.MapDocumentsFragment;
import com.norralix.eventsbox.documents.MapMyDocumentsFragment;
import com.norralix.eventsbox.dynamicJoin.MapProfileDynamicFragment;
import com.norralix.eventsbox.emotionometer.MapEmotionometerFragment;
import com.norralix.eventsbox.eventInfo.MapEventInfoFragment2;
import com.norralix.eventsbox.exhibitor.MapExhibitionMapFragment;
import com.norralix.eventsbox.exhibitor2.MapExhibitor2Fragment;
import com.norralix.eventsbox.exhibitor2.MapProductsFragment;
import com.norralix.eventsbox.favorites.MapTabsFavoritesFragment;
import com.norralix.eventsbox.gallery.MapGalleryFragment;
import com.norralix.eventsbox.gameQR.MapGameFragment;
import com.norralix.eventsbox.gamification.MapTabsGamificationActionsFragment;
import com.norralix.eventsbox.gamification.MapTabsGamificationFragment;
import com.norralix.eventsbox.home.MapHomeFragment;
import com.norralix.eventsbox.home.MapHomeLayoutFragment;
import com.norralix.eventsbox.homeTV.MapHomeTVFragment;
import com.norralix.eventsbox.iMaps.MapPageriMapFragment;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.interfaces.UpdateMessages;
import com.norralix.eventsbox.leads.MapLeadsFragment;
import com.norralix.eventsbox.loginEventsbox.EventsActivity;
import com.norralix.eventsbox.loginEventsbox.EventsBoxActivity;
import com.norralix.eventsbox.loginEventsbox.EventsItemFragment;
import com.norralix.eventsbox.meetingSlots.MapMeetingsSlotsFragment;
import com.norralix.eventsbox.meetings.MapMeetingsFragment;
import com.norralix.eventsbox.messages.MapMessages2Fragment;
import com.norralix.eventsbox.messages.Message;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.messages.MessagesDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.MECategory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.model.PollNotSend;
import com.norralix.eventsbox.model.QANotSend;
import com.norralix.eventsbox.myBadge.MapMyBadgeFragment;
import com.norralix.eventsbox.news.MapNewsFragment;
import com.norralix.eventsbox.notes.MapNotesFragment;
import com.norralix.eventsbox.notifications.MapNotificationsFragment;
import com.norralix.eventsbox.polls.MapPollSessionsFragment;
import com.norralix.eventsbox.polls.PollsNotSendDAOImplem;
import com.norralix.eventsbox.qas.QANativeNotSendDAOImplem;
import com.norralix.eventsbox.qas.QASessionsFragment;
import com.norralix.eventsbox.quiz.MapGameQuizFragment;
import com.norralix.eventsbox.sections.MapSectionFragment;
import com.norralix.eventsbox.sections.MapSectionMenuFragment;
import com.norralix.eventsbox.sections.SectionPage;
import com.norralix.eventsbox.sections.SectionPageDAOImplem;
import com.norralix.eventsbox.settings.SettingsActivity;
import com.norralix.eventsbox.sharedList.MapSharedListsFragment;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.socialNetworks.MapSocialNetworksFragment;
import com.norralix.eventsbox.speakers.MapSpeakers2Fragment;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.speedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.eventsbox.sponsors.MapSponsors2Fragment;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;
import com.norralix.eventsbox.surveys.MapESurveysFragment;
import com.norralix.eventsbox.surveys.MapSurveysFragment;
import com.norralix.eventsbox.tickets.MapTicketsFragment;
import com.norralix.eventsbox.travelInfo.MapTravelInfoFragment;
import com.norralix.eventsbox.videos.MapVideosFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNorralixActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MeetmapFragment.OnBubbleClickedListener, MenuHomeClicked {

    private FragmentTransaction ft;
    private FragmentManager fm;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private MECategoriesDAOImplem meCategoriesDAOImplem;
    private Meetmap meetmap;
    private EventDatabase eventDatabase, eventDatabase0;
    private int color;
    private DAOFactory daoFactory;
    private SessionsDAOImplem sessionsDAOImplem;

    public static ActionBarDrawerToggle toggle;
    public static AHBottomNavigation bottomNavigation;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;
    private QANativeNotSendDAOImplem qaNativeNotSendDAOImplem;
    private SectionPageDAOImplem sectionPageDAOImplem;



    final String ip_url = "https://api.ipify.org/";
    private UpdateMessages updatfrag;



    public void updateApi(UpdateMessages update){
        updatfrag = update;
    }



    public static ArrayList<Abstract> abstractArrayList = new ArrayList<>();
    public static ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();
    public static final ArrayList<Attendee> att_filter = new ArrayList<>();
    private final ArrayList<Menu> bottomMenuArrayList = new ArrayList<>();



    public static int notificationPosition = -1;
    public static TextView textViewNotis;

    //MESSAGES
    public static int messagesPosition = -1;
    public static TextView textViewMessages;

    //1 to 1
    public static int meetings1to1Position = -1;
    public static TextView textViewMeetings1to1;
    public static final ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();
    public static final ArrayList<SPSession> meeting_sessions = new ArrayList<>();
    public static final ArrayList<SPSession> meeting_sessions_notis = new ArrayList<>();
    public static final ArrayList<Integer> curr_attendees = new ArrayList<>();

    //board
    public static int boardPosition = -1;
    public static TextView textViewBoard;




    public static int MIGA_MESSAGE = 0;
    public static int MIGA_BOARDS = 0;
    public static int MIGA_NOTIS = 0;
    public static int MIGA_MEETINGS_1TO1 = 0;

    private String curr_title = "";
    private boolean moduleHomeActive = false;
    private boolean moduleHomeSelected = false;
    private final String[] modules_att_api = new String[]{"channels", "delegates", "explore", "home", "favorites",
            "gallery", "gamification", "leads", "meetings_slots", "meetings1to1", "meetings", "messages", "notes", "quiz", "esurveys" };




    private final int position_menu_home = 0;
    private final ArrayList<Menu> menuArrayList = new ArrayList<>();
    private final ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();

    private LinearLayout menu_settings, menu_change_event;

    //HEADER

    private ConstraintLayout layoutHeader;
    private ImageView imageHeader;
    private TextView noImageHeader, nameHeader, openMyProfileHeader;
    private LinearLayout chatBotHeader;

    //FIRST TIME
    private boolean firstTimeApp = true;

    private String tokenShared = "";


    private final Handler handlerNewAttendees = new Handler();
    private final int millisNewAttendees = 1000 * 60 * 2;

    private final Handler handlerPolls = new Handler();

    private final Handler handlerNotis = new Handler();
    private final int millisNotis = 1000 * 60 * 2;

    private final Handler handlerHeader = new Handler();

    // The screen whose listeners the shared socket holds; a newer screen replaces it in initSockets.
    private static MapNorralixActivity socketOwner = null;

    private Fragment fragment = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    final ActivityResultLauncher<String> requestNotisPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) { requestNotisPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS); }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferencesApp.setLocale(getApplicationContext(), PreferencesNorralix.getAppLang(getApplicationContext()));

        setContentView(R.layout.activity_map_norralix);

        menu_settings = findViewById(R.id.meetmap_settings);
        menu_change_event = findViewById(R.id.meetmap_change_event);

        PreferencesApp.setLocale(getApplicationContext(), PreferencesNorralix.getAppLang(getApplicationContext()));

        //NOTIFICATIONS
        askNotificationPermission();

        PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, 0);
        PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, 0);
        PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this, 0);

        messagesPosition = -1;
        notificationPosition = -1;
        meetings1to1Position = -1;
        boardPosition = -1;

        MIGA_MESSAGE = 0;
        MIGA_BOARDS = 0;
        MIGA_NOTIS = 0;
        MIGA_MEETINGS_1TO1 = 0;

        PreferencesNorralix.setCurrModule(MapNorralixActivity.this, "");
        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());
        PreferencesNorralix.registerSala(0, "", getApplicationContext());

        GradientDrawable gd = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        gd.setStroke(2, PreferencesNorralix.getColor(this));

        DynamicFieldsSingleton.mInstance = null;

        PreferencesApp.resetOpen(MapNorralixActivity.this);

        tokenShared = PreferencesNorralix.getToken(MapNorralixActivity.this);

        color = PreferencesNorralix.getColor(MapNorralixActivity.this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        eventDatabase = EventDatabase.getInstance(MapNorralixActivity.this);
        eventDatabase0 = EventDatabase.getInstanceApp(MapNorralixActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        sessionsDAOImplem = daoFactory.createSessionsDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();
        qaNativeNotSendDAOImplem = daoFactory.createQANativeNotSendDAOImplem();
        sectionPageDAOImplem = daoFactory.createSectionPageDAOImplem();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();




        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MapNorralixActivity.this);



        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(MapNorralixActivity.this), getApplicationContext());

        menuArrayList.clear();
        menuArrayList.addAll(meetmap.getAppMenuArrayList(getApplicationContext()));

        //LOAD MENU GUARDADO
        if (menuArrayList.isEmpty()) menuArrayList.addAll(menuDAOImplem.selectMenu(eventDatabase, getApplicationContext(), 0));

        meCategoryArrayList.clear();

        PreferencesNorralix.setAttendeeStatusActive(getApplicationContext(), meetmap.getAttendee_status_active());
        PreferencesNorralix.setLayout(meetmap.getLayout(), MapNorralixActivity.this);
        PreferencesNorralix.setAppLayout(meetmap.getApp_layout(), MapNorralixActivity.this);
        PreferencesNorralix.setMeetingsFeedbackActivated(meetmap.getMeetings_feedback_activated(), MapNorralixActivity.this);
        PreferencesNorralix.setUse_datezone(meetmap.getUse_datezone(), MapNorralixActivity.this);
        PreferencesNorralix.setUTCActivated(MapNorralixActivity.this, meetmap.getUtc_notice_activated());
        PreferencesNorralix.setHideAgendaHours(MapNorralixActivity.this, meetmap.getHide_agenda_hours());

        loadMenu();
        dynamicBottomBar();
        checkIntent();

        initSockets();

        getAttendeesIDs();

        getIP();
        changeHeader();

        //set first option
        navigationView.getMenu().getItem(0).setChecked(true);

        if ((PreferencesNorralix.getIdEvent(getApplicationContext()) == URLS.BMW_EVENT) && PreferencesNorralix.getFirstTimeBMW(getApplicationContext())) {
            PreferencesNorralix.setFirstTimeBMW(getApplicationContext(), false);

            showCoverPageVideo();
        }

        //BADGES
        textViewBoard = (TextView) navigationView.getMenu().findItem(R.id.nav_board).getActionView();
        textViewBoard.setGravity(Gravity.CENTER_VERTICAL);
        textViewBoard.setTypeface(null, Typeface.BOLD);
        textViewBoard.setTextColor(getResources().getColor(R.color.rojo));

        textViewNotis = (TextView) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();
        textViewNotis.setGravity(Gravity.CENTER_VERTICAL);
        textViewNotis.setTypeface(null, Typeface.BOLD);
        textViewNotis.setTextColor(getResources().getColor(R.color.rojo));

        textViewMessages = (TextView) navigationView.getMenu().findItem(R.id.nav_messages).getActionView();
        textViewMessages.setGravity(Gravity.CENTER_VERTICAL);
        textViewMessages.setTypeface(null, Typeface.BOLD);
        textViewMessages.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings1to1 = (TextView) navigationView.getMenu().findItem(R.id.nav_1to1).getActionView();
        textViewMeetings1to1.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings1to1.setTypeface(null, Typeface.BOLD);
        textViewMeetings1to1.setTextColor(getResources().getColor(R.color.rojo));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        toggle.setToolbarNavigationClickListener(view -> {
            DrawerLayout dl = findViewById(R.id.drawer_layout);
            if (dl.isDrawerOpen(GravityCompat.START)) {
                dl.closeDrawer(GravityCompat.START);
            } else {
                dl.openDrawer(GravityCompat.START);
            }
        });

        if (firstTimeApp) {
            new AccesPageAPI(MapNorralixActivity.this, 21).addInteraction();

            firstTimeApp = false;
        }

        initHandlers();

        menu_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        menu_change_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesNorralix.setIdEvent(0, getApplicationContext());

                EventDatabase.mInstance = null;

                SocketInstance.disconnect();

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                    startActivity(intent);
                    finish();
                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    public void loadMenu()
    {
        android.view.Menu m = navigationView.getMenu();

        //hide old menu
        for (int i = 0; i < m.size(); i++) m.getItem(i).setVisible(false);

        //ADD NEW MAIN MENU
        boolean first_option = false;

        this.bottomMenuArrayList.clear();

        for (Menu menu : menuArrayList) {
            //no netwok module
            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1 )
                    continue;
            }

            if (menu.getId_nav() == R.id.nav_home) moduleHomeActive = true;

            //if is social module
            switch (menu.getId_nav()) {
                case R.id.nav_messages:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_notifications:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_explorar:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_board:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_meetings:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_meetings_slots:
                    navigationView.getMenu().removeItem(menu.getId_nav());
                case R.id.nav_1to1:
                    navigationView.getMenu().removeItem(menu.getId_nav());
            }

            if (PreferencesNorralix.getPermsSocialNetworks(getApplicationContext())) {
                if (menu.getSocial() == 1) continue;
            } else {
                if (menu.getId_nav() == R.id.nav_network) continue;
            }

            if (menu.getId_nav() != 0) {
                TextView view = new TextView(this);

                Intent i = new Intent();
                i.putExtra("id_page", menu.getId_page());
                i.putExtra("content", menu.getContent());
                if (menu.getLocation() == 0 || menu.getLocation() == 2) {
                    switch (menu.getContent()) {
                        case "messages":
                            MIGA_MESSAGE = 1;
                            break;
                        case "notifications":
                            MIGA_NOTIS = 1;
                            break;
                        case "channels":
                            MIGA_BOARDS = 1;
                            break;
                        case "meetings1to1":
                            MIGA_MEETINGS_1TO1 = 1;
                            break;
                    }
                }

                if (menu.getLocation() == 1) {
                    if (!first_option) m.add(R.id.group2, menu.getId_nav(), 0, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setVisible(false).setActionView(view);
                    else m.add(R.id.group2, menu.getId_nav(), 1, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setVisible(false).setActionView(view);
                } else {
                    if (!first_option) m.add(R.id.group2, menu.getId_nav(), 0, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setActionView(view);
                    else m.add(R.id.group2, menu.getId_nav(), 1, menu.getTitle()).setIcon(getResources().getDrawable(menu.getIcon())).setCheckable(true).setIntent(i).setActionView(view);
                }
                first_option = true;
            }
        }

        //CATEGORIES EVENTS
        if (PreferencesNorralix.getIdEvent(MapNorralixActivity.this) == PreferencesNorralix.getHubEvent(MapNorralixActivity.this)) {
            for (MECategory meCategory : meCategoryArrayList) {
                TextView view = new TextView(this);

                Intent i = new Intent();
                i.putExtra("id_page", 0);

                m.add(R.id.group2, meCategory.getId(), 0, meCategory.getName()).setIcon(getResources().getDrawable(R.drawable.ic_events)).setCheckable(true).setIntent(i).setActionView(view);

            }
        }

        m.add(R.id.group2, 1, 1000, "").setIcon(null).setEnabled(false).setCheckable(false).setCheckable(true);
        m.add(R.id.group2, 2, 1000, "").setIcon(null).setEnabled(false).setCheckable(false).setCheckable(true);
    }

    public void checkIntent() {
        if (getIntent().hasExtra("type")) {
            String type = getIntent().getStringExtra("type");
            switch (type) {
                case "meet":
                    if (PreferencesNorralix.getPermsMeetings(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_meetings).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings));
                    } else if (PreferencesNorralix.getPermsMeetingSlots(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_meetings_slots).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings_slots));
                    } else {
                        navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    }
                    break;
                case "1to1":
                    navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    break;
                case "agenda":
                    navigationView.getMenu().findItem(R.id.nav_agenda).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_agenda));
                    break;
                case "message":
                    navigationView.getMenu().findItem(R.id.nav_messages).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_messages));
                    break;
                case "exhibitor":
                    navigationView.getMenu().findItem(R.id.nav_exhibition_list).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_exhibition_list));
                    break;
                case "board":
                    navigationView.getMenu().findItem(R.id.nav_board).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_board));
                    break;
                case "noti":
                    navigationView.getMenu().findItem(R.id.nav_notifications).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_notifications));
                    break;
                case "feedback":
                    navigationView.getMenu().findItem(R.id.nav_1to1).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_1to1));
                    break;
            }
        }
    }

    public void initSockets() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            mSocket.off();
            socketOwner = this;

            curr_attendees.clear();

            mSocket.on("users_list_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                String jsonString = String.valueOf(args[0]);
                JSONObject obj;

                try {
                    curr_attendees.clear();

                    JSONArray jsonArray = new JSONArray(jsonString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        obj = jsonArray.getJSONObject(i);

                        if (obj.has("user_id")) {
                            final int user_id = obj.getInt("user_id");

                            curr_attendees.add(user_id);
                        }
                    }

                    Intent broadcast = new Intent("users_connected_changed");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));

            mSocket.on("user_connected_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                String jsonString = String.valueOf(args[0]);
                JSONObject obj;

                try {
                    obj = new JSONObject(jsonString);

                    if (obj.has("user_id")) {
                        final int user_id = obj.getInt("user_id");

                        curr_attendees.add(user_id);

                        Intent broadcast = new Intent("users_connected_changed");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));

            mSocket.on("user_disconnected_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                String jsonString = String.valueOf(args[0]);
                JSONObject obj;

                try {
                    obj = new JSONObject(jsonString);

                    if (obj.has("user_id")) {
                        final int user_id = obj.getInt("user_id");

                        int index_user = curr_attendees.indexOf(user_id);

                        if (index_user >= 0) curr_attendees.remove(index_user);

                        Intent broadcast = new Intent("users_connected_changed");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));

            mSocket.on(Socket.EVENT_CONNECT, args -> runOnUiThread(() -> {
                //CHATS
                PreferencesNorralix.setNodeChats(getApplicationContext(),meetmap.getUse_node_chat() == 1);

                //CHANNEL
                PreferencesNorralix.setNodeChannels(getApplicationContext(),meetmap.getUse_node_stage_channel() == 1);

                //POLLS
                PreferencesNorralix.setNodePolls(getApplicationContext(),meetmap.getUse_node_stage_polls() == 1);

                //QA
                PreferencesNorralix.setNodeQA(getApplicationContext(),meetmap.getUse_node_stage_qa() == 1);

                if (PreferencesNorralix.getNodeChats(getApplicationContext())) getMessagesUser();

                getIPOnline(mSocket);
            }));

            mSocket.on(Socket.EVENT_RECONNECT,args -> runOnUiThread(() -> {
            }));

            mSocket.on(Socket.EVENT_RECONNECT_ATTEMPT, args -> runOnUiThread(() -> {
            }));

            mSocket.on(Socket.EVENT_DISCONNECT, args -> runOnUiThread(() -> {
                //CHATS
                PreferencesNorralix.setNodeChats(getApplicationContext(),false);

                //CHANNEL
                PreferencesNorralix.setNodeChannels(getApplicationContext(),false);

                //POLLS
                PreferencesNorralix.setNodePolls(getApplicationContext(),false);

                //QA
                PreferencesNorralix.setNodeQA(getApplicationContext(),false);
            }));

            mSocket.on(Socket.EVENT_CONNECT_ERROR, args -> runOnUiThread(() -> {}));

            //CHATS
            mSocket.on("message_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this) + "_" + PreferencesNorralix.getId(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                if (PreferencesNorralix.getNodeChats(getApplicationContext()))
                    getMessagesUser();
            }));

            //CHANNEL
            mSocket.on("node_channels_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                int result = Integer.parseInt(String.valueOf(args[0]));
            }));

            mSocket.on("node_chat_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                int result = Integer.parseInt(String.valueOf(args[0]));

                PreferencesNorralix.setNodeChats(getApplicationContext(),result == 1);
            }));

            mSocket.on("node_stage_channel_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                int result = Integer.parseInt(String.valueOf(args[0]));

                PreferencesNorralix.setNodeChannels(getApplicationContext(),result == 1);
            }));

            mSocket.on("node_stage_polls_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                int result = Integer.parseInt(String.valueOf(args[0]));

                PreferencesNorralix.setNodePolls(getApplicationContext(),result == 1);
            }));

            mSocket.on("node_stage_qa_received_" + PreferencesNorralix.getIdEvent(MapNorralixActivity.this), args -> runOnUiThread(() -> {
                int result = Integer.parseInt(String.valueOf(args[0]));

                PreferencesNorralix.setNodeQA(getApplicationContext(),result == 1);
            }));

            mSocket.disconnect();
            mSocket.connect();
        }
    }

    public void updateToggleIcon() {
        if (PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0) {
            toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        } else {
            toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }
    }

    void showCoverPageVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapNorralixActivity.this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_coverpage_video_fullscreen, null);
        builder.setView(dialogView);

        WebView coverPage = dialogView.findViewById(R.id.coverpage_video);
        ImageView close = dialogView.findViewById(R.id.coverpage_close);

        coverPage.setWebChromeClient(new ChromeClient());

        WebSettings webSettings = coverPage.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        coverPage.loadUrl("https://player.vimeo.com/video/764092536?h=01c2ef774a&transparent=0");

        AlertDialog alertDialog = builder.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (moduleHomeActive) {
                    if (!moduleHomeSelected) {
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
                        bottomNavigation.setCurrentItem(0);
                        return true;
                    } else {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                } else {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!item.getTitle().toString().equals("")) {
            curr_title = item.getTitle().toString();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //have diferents fragments
        fragment = null;

        // modules that ask for login when the app is used without one
        boolean needLogin = true;

        moduleHomeSelected = false;

        Intent i = item.getIntent();
        if (i != null) {
            if (i.hasExtra("id_page")) {
                final int page = i.getIntExtra("id_page", 0);

                if (page != 0) new AccesPageAPI(MapNorralixActivity.this, page).addInteraction();
            }

            if (i.hasExtra("content")) {
                String content = i.getStringExtra("content");

                PreferencesNorralix.setCurrModule(getApplicationContext(), content);
            }
            else {
                PreferencesNorralix.setCurrModule(getApplicationContext(), "");
            }
        }

        switch (item.getItemId()) {
            case R.id.event_log_out:
                logOut();

                return true;
            case R.id.nav_exhibition_list:
                fragment = new MapExhibitor2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_exhibition_map:
                fragment = new MapExhibitionMapFragment();
                ChangeColor(color);
                break;
            case R.id.nav_favorites:
                fragment = new MapTabsFavoritesFragment();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_home:
                moduleHomeSelected = true;

                if (PreferencesNorralix.getAppLayout(getApplicationContext()) == 1) { //HOME TV
                    fragment = new MapHomeTVFragment();
                } else {
                    if (PreferencesNorralix.getLayout(getApplicationContext()) == 2) {
                        fragment = new MapHomeLayoutFragment();
                    } else
                        fragment = new MapHomeFragment();
                }

                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_qa:
                fragment = new QASessionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_speakers:
                fragment = new MapSpeakers2Fragment();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_delegates:
                fragment = new MapDelegates2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_companies:
                fragment = new MapCompaniesFragment();
                ChangeColor(color);
                break;
            case R.id.nav_sponsors:
                fragment = new MapSponsors2Fragment();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_surveys:
                fragment = new MapSurveysFragment();
                ChangeColor(color);
                break;
            case R.id.nav_esurveys:
                fragment = new MapESurveysFragment();
                ChangeColor(color);
                break;
            case R.id.nav_explorar:
                fragment = new MapExploreFragment();
                ChangeColor(color);
                break;
            case R.id.nav_meetings:
                fragment = new MapMeetingsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_1to1:
                fragment = new SpeedMeetingSessionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_meetings_slots:
                fragment = new MapMeetingsSlotsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_imaps:
                fragment = new MapPageriMapFragment();
                ChangeColor(color);
                break;
            case R.id.nav_agenda:
                if (meetmap.getLayout_agenda() == 25) {
                    fragment = new MapAgendaRoomFragment();
                } else {
                    fragment = new MapAgendaFragment();
                }

                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_news:
                fragment = new MapNewsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_my_doc:
                fragment = new MapMyDocumentsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_my_badge:
                fragment = new MapMyBadgeFragment();

                if (meetmap.getId() == URLS.BMW_EVENT) {
                    Attendee me = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(
                            PreferencesNorralix.getId(getApplicationContext())), getApplicationContext());

                    if (me.getId() != 0) fragment = ProfileAttendeeNewFragment.newInstance(me.getId(), 0, true);
                }

                ChangeColor(color);
                break;
            //GAMIFICATION
            case R.id.nav_gamification:
                fragment = new MapTabsGamificationFragment();
                ChangeColor(color);
                break;
            case R.id.nav_profile:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                fragment = new MapProfileDynamicFragment();
                ChangeColor(color);
                break;
            case R.id.nav_notifications:
                fragment = new MapNotificationsFragment();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_board:
                fragment = new MapBoardFragment();
                ChangeColor(color);
                break;
            case R.id.nav_gallery:
                fragment = new MapGalleryFragment();
                ChangeColor(color);
                break;
            case R.id.nav_messages:
                fragment = new MapMessages2Fragment();
                ChangeColor(color);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(MapNorralixActivity.this, SettingsActivity.class));
                return true;
            case R.id.nav_change:
                PreferencesNorralix.setIdEvent(0, MapNorralixActivity.this);

                EventDatabase.mInstance = null;

                SocketInstance.disconnect();

                if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                    startActivity(new Intent(getApplicationContext(), EventsActivity.class));
                    finish();
                } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                    startActivity(new Intent(getApplicationContext(), EventsBoxActivity.class));
                    finish();
                }

                needLogin = false;
                break;
            case R.id.nav_update_content:
                PreferencesFavs.resetFavs(MapNorralixActivity.this);

                SocketInstance.disconnect();

                startActivity(new Intent(MapNorralixActivity.this, SplashScreenMapActivity.class));

                finish();

                return true;
            case R.id.nav_info:
                fragment = new MapEventInfoFragment2();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_videos:
                fragment = new MapVideosFragment();
                ChangeColor(color);
                break;
            case R.id.nav_shared_list:
                fragment = new MapSharedListsFragment();
                ChangeColor(color);
                needLogin = false;
                break;
            case R.id.nav_tickets:
                fragment = new MapTicketsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_trafel_info:
                fragment = new MapTravelInfoFragment();
                ChangeColor(color);
                break;
            case R.id.nav_contact:
                fragment = new MapContactFragment();
                ChangeColor(color);
                break;
            case R.id.nav_doc:
                fragment = new MapDocumentsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_notes:
                fragment = new MapNotesFragment();
                ChangeColor(color);
                break;
            case R.id.nav_polls:
                fragment = new MapPollSessionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_access_control:
                fragment = new MapAccessControlFragment();
                ChangeColor(color);
                break;
            case R.id.nav_game_qr:
                fragment = new MapGameFragment();
                ChangeColor(color);
                break;
            case R.id.nav_game_quizz:
                fragment = new MapGameQuizFragment();
                ChangeColor(color);
                break;
            case R.id.nav_leads:
                fragment = new MapLeadsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_abstracts:
                fragment = new MapAbstractsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_products:
                fragment = new MapProductsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_gamaction:
                fragment = new MapTabsGamificationActionsFragment();
                ChangeColor(color);
                break;
            case R.id.nav_network:
                fragment = new MapSocialNetworksFragment();
                ChangeColor(color);
                break;
            default:
                PreferencesNorralix.setCurrModule(getApplicationContext(), "");

                needLogin = true;


                for (Menu menu : menuArrayList) {
                    if (item.getItemId() == menu.getId_nav()) {
                        switch (menu.getType()) {
                            case 1:
                                curr_title = menu.getTitle();
                                new AccesPageAPI(getApplicationContext(), 58).addInteractionContent(menu.getId());
                                fragment = MapWebViewFragment.newInstance(menu.getContent(), menu.getTitle());
                                ChangeColor(color);

                                needLogin = false;

                                break;
                            case 2:
                                moduleHomeSelected = true;
                                new AccesPageAPI(getApplicationContext(), 58).addInteractionContent(menu.getId());
                                PreferencesApp.openUrl(menu.getContent(), MapNorralixActivity.this);

                                needLogin = false;

                                break;
                            case 3:
                                curr_title = menu.getTitle();
                                new AccesPageAPI(getApplicationContext(), 52).addInteractionContent(Integer.parseInt(menu.getContent()));
                                fragment = MapBlankPageFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 4:
                                curr_title = menu.getTitle();
                                fragment = MapSectionFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 5:
                                setTitle(menu.getTitle());
                                fragment = MapEmotionometerFragment.newInstance(Integer.parseInt(menu.getContent()), 0);
                                ChangeColor(color);
                                break;
                            case 6:
                                final int section = Integer.parseInt(menu.getContent());
                                curr_title = menu.getTitle();

                                SectionPage sectionPage = sectionPageDAOImplem.selectSectionPage(eventDatabase, section, getApplicationContext());

                                if (sectionPage.getId() != 0) {
                                    switch (sectionPage.getType()) {
                                        case 0:
                                            curr_title = menu.getTitle();
                                            fragment = MapSectionMenuFragment.newInstance(sectionPage);
                                            ChangeColor(color);
                                            break;
                                        case 1:
                                            if (!sectionPage.getUrl().equals("")) {
                                                String url = sectionPage.getUrl();
                                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                                    url = "http://" + url;
                                                Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(go);
                                            }
                                            break;
                                        case 2:
                                            if (!sectionPage.getFile().equals("")) {
                                                Intent go = new Intent(Intent.ACTION_VIEW);
                                                go.setData(Uri.parse(sectionPage.getFile()));
                                                startActivity(go);
                                            }
                                            break;
                                    }
                                }

                                needLogin = false;

                                break;
                            case 7:
                                curr_title = menu.getTitle();
                                fragment = MapAgendaStageFragment.newInstance(Integer.parseInt(menu.getContent()), 0);
                                ChangeColor(color);
                                break;
                            case 8:
                                curr_title = menu.getTitle();
                                fragment = MapPageriMapFragment.newInstance(Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 9:
                                curr_title = menu.getTitle();
                                fragment = MapAgendaStageFragment.newInstance(0, Integer.parseInt(menu.getContent()));
                                ChangeColor(color);
                                break;
                            case 10:
                                curr_title = menu.getTitle();
                                fragment = MapExhibitor2Fragment.newInstance(menu.getContent_type(), menu.getContent());
                                ChangeColor(color);
                                break;
                            case 11:
                                curr_title = menu.getTitle();
                                fragment = MapAgendaFragment.newInstance(menu.getContent());
                                ChangeColor(color);

                                needLogin = false;
                        }
                    }
                }

                for (MECategory meCategory : meCategoryArrayList) {
                    if (item.getItemId() == meCategory.getId()) {
                        curr_title = meCategory.getName();

                        fragment = EventsItemFragment.newInstance(new ArrayList<>(), meCategory.getId());

                        ChangeColor(color);

                        break;
                    }
                }
        }
        //LOGIN
        if (needLogin) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if (meetmap.getEnable_app_no_login() == 1 && PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                drawer.closeDrawer(GravityCompat.START);

                MapNorralixActivity.this.showBottomSheetDialog();

                return true;
            }
        }

        setTitle(curr_title);

        if (fragment != null) {
            if (item.getItemId() != R.id.event_log_out) {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.content_map, fragment);
                ft.commit();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    void logOut(){
        runInBackground(() -> {
            sessionsDAOImplem.delete(eventDatabase0, getApplicationContext());

            PreferencesNorralix.setToken(MapNorralixActivity.this, "");
            PreferencesNorralix.setId(0, MapNorralixActivity.this);

            if (PreferencesNorralix.getEventType(getApplicationContext()) != 0) PreferencesNorralix.setIdEvent(0, getApplicationContext());
            PreferencesFavs.resetFavs(MapNorralixActivity.this);

            new Handler(Looper.getMainLooper()).post(() -> {
                EventDatabase.mInstance = null;

                SocketInstance.disconnect();

                Intent go2 = new Intent(MapNorralixActivity.this, SplashScreenActivity.class);

                startActivity(go2);

                finish();
            });
        });
    }

    private void getSectionPage(final int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;

                        runInBackground(() -> {
                            try {
                                parseJSONgetSectionPage(response);
                            } catch (JSONException ignored) {}

                            SectionPage sectionPage = sectionPageDAOImplem.selectSectionPage(eventDatabase, page, getApplicationContext());

                            new Handler(Looper.getMainLooper()).post(() -> openSectionPage(sectionPage));
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) return;

                        runInBackground(() -> {
                            SectionPage sectionPage = sectionPageDAOImplem.selectSectionPage(eventDatabase, page, getApplicationContext());

                            new Handler(Looper.getMainLooper()).post(() -> openSectionPage(sectionPage));
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "section_get_page");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("page", String.valueOf(page));
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSectionPage(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject result = jsonObject.getJSONObject("result");
            SectionPage sectionPage = new SectionPage();

            final int id = result.getInt("id");
            final String title = result.optString("title", "");
            final String body = result.optString("body", "");
            final int type = result.optInt("type", 0);
            final String url = result.optString("url", "");
            final String file = result.optString("file", "");

            sectionPage.setId(id);
            sectionPage.setTitle(title);
            sectionPage.setBody(body);
            sectionPage.setType(type);
            sectionPage.setUrl(url);
            sectionPage.setFile(file);

            if (result.has("content")) {
                JSONArray content = result.getJSONArray("content");

                for (int n = 0; n < content.length(); n++) {
                    JSONObject row = content.getJSONObject(n);

                    if (row.has("title") && row.has("lang") && row.has("value")) {
                        final String ctitle = row.getString("title");
                        final String clang = row.getString("lang");
                        final String cvalue = row.getString("value");

                        if (n == 0 || clang.equals(Locale.getDefault().getLanguage())) {
                            sectionPage.setTitle(ctitle);
                            sectionPage.setBody(cvalue);
                        }
                    }
                }
            }

            sectionPageDAOImplem.insert(sectionPage, eventDatabase, getApplicationContext());
        }
    }

    public void openSectionPage(SectionPage sectionPage) {
        if (sectionPage.getId() != 0) {
            switch (sectionPage.getType()) {
                case 0:
                    fragment = MapSectionMenuFragment.newInstance(sectionPage);
                    ChangeColor(color);
                    break;
                case 1:
                    if (!sectionPage.getUrl().equals("")) {
                        String url = sectionPage.getUrl();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(go);
                    }
                    break;
                case 2:
                    if (!sectionPage.getFile().equals("")) {
                        Intent go = new Intent(Intent.ACTION_VIEW);
                        go.setData(Uri.parse(sectionPage.getFile()));
                        startActivity(go);
                    }
                    break;
            }
        }

        setTitle(curr_title);

        if (fragment != null) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, fragment);
            ft.commit();
        }
    }

    @Override
    public void clickMenuItem(DynamicMenu dynamicMenu) {
        if (navigationView.getMenu().findItem(dynamicMenu.getId_nav()) != null && !dynamicMenu.isCustom_module()) {
            if (!dynamicMenu.getName().equals("")) curr_title = dynamicMenu.getName();

            navigationView.getMenu().findItem(dynamicMenu.getId_nav()).setChecked(true);
            onNavigationItemSelected(navigationView.getMenu().findItem(dynamicMenu.getId_nav()));
        } else {
            setTitle(dynamicMenu.getName());

            fragment = null;

            switch (dynamicMenu.getId_nav()) {
                //CUSTOM MODULES
                case R.id.nav_agenda:
                    if (meetmap.getLayout_agenda() == 25) {
                        fragment = new MapAgendaRoomFragment();
                    } else {
                        if (dynamicMenu.getContent().equals("")) fragment = new MapAgendaFragment();
                        else fragment = MapAgendaFragment.newInstance(dynamicMenu.getContent());
                    }

                    ChangeColor(color);
                    break;
                case R.id.nav_exhibition_list:
                    fragment = new MapExhibitor2Fragment();
                    ChangeColor(color);
                    break;
                case R.id.nav_explorar:
                    fragment = new MapExploreFragment();
                    ChangeColor(color);
                    break;
                case R.id.nav_gallery:
                    fragment = new MapGalleryFragment();
                    ChangeColor(color);
                    break;
                case R.id.nav_products:
                    fragment = new MapProductsFragment();
                    ChangeColor(color);
                    break;
                case R.id.nav_sponsors:
                    fragment = new MapSponsors2Fragment();
                    ChangeColor(color);
                    break;
                case R.id.nav_videos:
                    fragment = new MapVideosFragment();
                    ChangeColor(color);
                    break;
            }

            if (fragment != null) {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                ft.replace(R.id.content_map, fragment);
                ft.commit();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void clickMenuMain() {
        bottomNavigation.setCurrentItem(0);
    }

    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null)
            {
                return null;
            }
            return BitmapFactory.decodeResource(MapNorralixActivity.this.getResources(), 2130837573);
        }

        public void onHideCustomView()
        {
            ((FrameLayout)MapNorralixActivity.this.getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            MapNorralixActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            MapNorralixActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = MapNorralixActivity.this.getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)MapNorralixActivity.this.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            MapNorralixActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    private void showBottomSheetDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MapNorralixActivity.this);
        bottomSheetDialog.setContentView(R.layout.layout_no_login);

        final TextView openLogin = bottomSheetDialog.findViewById(R.id.no_login_open_login);
        final TextView close = bottomSheetDialog.findViewById(R.id.no_login_close);

        ImageView logo = bottomSheetDialog.findViewById(R.id.no_login_logo);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(10f);

        openLogin.setBackground(gd);
        close.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        openLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                startActivity(mainIntent);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        if (!meetmap.getLogo_color().equals("")) Picasso.get().load(meetmap.getLogo_color()).into(logo);

        bottomSheetDialog.show();
    }

    private void dynamicBottomBar() {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        Menu menuHome = new Menu(), menuExplore = new Menu(), menuMain = new Menu();

        boolean have_home = false, have_explore = false, have_main = false;

        for (Menu menu : menuArrayList) {
            //no netwok module
            if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1 )
                    continue;
            }

            if (menu.getContent().equals("explore")) {
                menuExplore = menu;

                have_explore = true;
            }

            if (menu.getContent().equals("home")) {
                menuHome = menu;

                have_home = true;
            }

            if (menu.getMain() == 1) {
                menuMain = menu;

                have_main = true;
            }
        }

        if (have_main) {
            for (Menu menu : menuArrayList) {
                //no netwok module
                if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                    if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1 )
                        continue;
                }

                if ((menu.getLocation() == 1 || menu.getLocation() == 2)) {
                    if (menu.getMain() == 1) continue;

                    bottomMenuArrayList.add(menu);
                }
            }

            bottomMenuArrayList.add(0, menuMain);
        } else {
            if (have_home) {
                for (Menu menu : menuArrayList) {
                    //no netwok module
                    if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                        if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1 )
                            continue;
                    }

                    if ((menu.getLocation() == 1 || menu.getLocation() == 2)) {
                        if (menu.getContent().equals("home")) continue;

                        bottomMenuArrayList.add(menu);
                    }
                }

                bottomMenuArrayList.add(0, menuHome);
            } else if (have_explore) {
                for (Menu menu : menuArrayList) {
                    //no netwok module
                    if (!PreferencesNorralix.getNetworkingModule(getApplicationContext()) && PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                        if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1 )
                            continue;
                    }

                    if ((menu.getLocation() == 1 || menu.getLocation() == 2)) {
                        if (menu.getContent().equals("explore")) continue;

                        bottomMenuArrayList.add(menu);
                    }
                }

                bottomMenuArrayList.add(0, menuExplore);
            }
        }

        int index = 0;

        for (Menu menu : bottomMenuArrayList) {
            if (menu.getId_nav() == R.id.nav_messages) messagesPosition = index;
            if (menu.getId_nav() == R.id.nav_notifications) notificationPosition = index;
            if (menu.getId_nav() == R.id.nav_board) boardPosition = index;
            if (menu.getId_nav() == R.id.nav_1to1) meetings1to1Position = index;

            AHBottomNavigationItem item1 = new AHBottomNavigationItem(menu.getTitle(), menu.getIcon());

            bottomNavigation.addItem(item1);

            index++;

            if (index == 5) break;
        }

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                //set menu selected
                Menu menuSelected = bottomMenuArrayList.get(position);

                MenuItem navItem = navigationView.getMenu().findItem(menuSelected.getId_nav());
                if (navItem == null) return false;

                curr_title = menuSelected.getTitle();

                onNavigationItemSelected(navItem);

                PreferencesNorralix.setCurrModule(getApplicationContext(), menuSelected.getContent());

                new AccesPageAPI(getApplicationContext(), menuSelected.getId_page()).addInteraction();

                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {}
        });

        // Set current item programmatically
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));

        bottomNavigation.setAccentColor(PreferencesNorralix.getColor(getApplicationContext()));
        bottomNavigation.setInactiveColor(Color.parseColor("#70000000"));
    }


    //HEADER
    public void changeHeader() {
        View hView =  navigationView.getHeaderView(0);

        layoutHeader = hView.findViewById(R.id.layoutHeader);
        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(this));

        imageHeader = hView.findViewById(R.id.imageHeader);
        noImageHeader = hView.findViewById(R.id.noImageHeader);
        nameHeader = hView.findViewById(R.id.nameHeader);
        openMyProfileHeader = hView.findViewById(R.id.myProfileHeader);
        chatBotHeader = hView.findViewById(R.id.chatBotHeader);

        openMyProfileHeader.setVisibility(View.GONE);
        nameHeader.setVisibility(View.GONE);

        chatBotHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChatBotDialog();
            }
        });

        Handler handler = handlerHeader;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                Attendee att_me = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(
                        PreferencesNorralix.getId(getApplicationContext())), getApplicationContext());

                if (att_me.getId() != 0) {
                    openMyProfileHeader.setText(getResources().getString(R.string.my_profile));
                    openMyProfileHeader.setVisibility(View.VISIBLE);
                    openMyProfileHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMyProfile(att_me);
                        }
                    });

                    nameHeader.setVisibility(View.VISIBLE);
                    nameHeader.setText(att_me.getName(getApplicationContext()) + " " + att_me.getLastName(getApplicationContext()));

                    if (!att_me.getImg(getApplicationContext()).equals("")) {
                        Picasso.get().load(att_me.getImg(getApplicationContext())).transform(new RoundedBitmap.BitmapTransform()).into(imageHeader);

                        imageHeader.setVisibility(View.VISIBLE);
                        noImageHeader.setVisibility(View.GONE);
                    } else {
                        imageHeader.setVisibility(View.GONE);
                        noImageHeader.setVisibility(View.VISIBLE);

                        if (!att_me.getName(getApplicationContext()).equals("")) {
                            final String upper_name = String.valueOf(att_me.getName(getApplicationContext()).charAt(0));

                            noImageHeader.setText(upper_name);
                        } else {
                            noImageHeader.setText("-");
                        }

                        noImageHeader.setAlpha((float) 0.7);

                        GradientDrawable gd = (GradientDrawable) noImageHeader.getBackground();
                        gd.setStroke(1, Color.WHITE);
                        gd.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                        noImageHeader.setBackground(gd);
                    }
                } else {
                    handler.postDelayed(this, 4000);
                }

                if (PreferencesNorralix.getIdEvent(getApplicationContext()) == URLS.BMW_EVENT) {
                    chatBotHeader.setVisibility(View.VISIBLE);
                } else {
                    chatBotHeader.setVisibility(View.GONE);
                }

            }
        }, 100);
    }

    private void openMyProfile(Attendee attendee) {
        ArrayList<Attendee> helpAttendeeArrayList = new ArrayList<>();
        helpAttendeeArrayList.add(attendee);

        Intent i = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
        Bundle bundle = new Bundle();

        i.putExtra("indexAttendee", 0);
        i.putExtra("listaAttendees", helpAttendeeArrayList);
        i.putExtra("single", 1);

        i.putExtras(bundle);
        startActivity(i);
    }

    void showChatBotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MapNorralixActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_chat_bot, null);
        builder.setView(dialogView);

        Button chat_bot_button = dialogView.findViewById(R.id.chat_bot_send_message);

        AlertDialog alertDialog = builder.create();

        chat_bot_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                Attendee att_me = attendeeDAOImplem.selectAttendee(eventDatabase, 1272789, getApplicationContext());

                if (att_me.getId() != 0) {
                    Intent go = new Intent(getApplicationContext(), MessageActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("idUser", att_me.getId());
                    bundle.putString("name", att_me.getName(getApplicationContext()));
                    bundle.putString("urlImage", att_me.getImg(getApplicationContext()));
                    bundle.putSerializable("attendee", att_me);
                    go.putExtras(bundle);

                    startActivity(go);
                }
            }
        });

        alertDialog.show();
    }

    @Override
    public void onBubbleClicked(int indexAttendee, ArrayList<Attendee> listaAttendees) {
        if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
            return;
        }

        Intent i = new Intent(MapNorralixActivity.this, DetailAttendeeActivity.class);

        Bundle bundle = new Bundle();

        i.putExtra("listaAttendees", listaAttendees);
        i.putExtra("indexAttendee", indexAttendee);

        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onMidBubbleClicked(String url) {
        try {
            PreferencesApp.openUrl(url, getApplicationContext());
        } catch (Exception e) {
            Toast.makeText(this, "Wrong URL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handlerNewAttendees.removeCallbacksAndMessages(null);
        handlerNotis.removeCallbacksAndMessages(null);
        handlerPolls.removeCallbacksAndMessages(null);
        handlerHeader.removeCallbacksAndMessages(null);

        if (socketOwner == this) {
            socketOwner = null;
            Socket mSocket = SocketInstance.getInstance();
            if (mSocket != null) mSocket.off();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancelAll();
    }

    private void initHandlers() {
        // resend pending QAs - runs every 30 seconds
        handlerPolls.removeCallbacksAndMessages(null);
        handlerPolls.postDelayed(new Runnable() {
            public void run() {
                final boolean isBack = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;

                if (MapNorralixActivity.this.isFinishing()) return;

                if (isBack) handlerPolls.postDelayed(this, 1000 * 30);
                else {
                    getQAsNotSend();

                    handlerPolls.postDelayed(this, 1000 * 30);
                }
            }
        }, 1000 * 30);

        // new attendees - runs every 2 minutes
        handlerNewAttendees.postDelayed(new Runnable() {
            public void run() {
                if (!PreferencesNorralix.getToken(getApplicationContext()).equals("")) {
                    final boolean isBack = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;

                    if (MapNorralixActivity.this.isFinishing()) return;

                    getIP();

                    if (isBack) {
                        handlerNewAttendees.postDelayed(this, millisNewAttendees);

                        return;
                    }

                    getNewAttendees();
                }

                handlerNewAttendees.postDelayed(this, millisNewAttendees);
            }
        }, millisNewAttendees);


        // unread counters - runs every 2 minutes
        handlerNotis.postDelayed(new Runnable() {
            public void run() {
                if (!tokenShared.equals("")) {
                    final boolean isBack = ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED;

                    if (MapNorralixActivity.this.isFinishing()) return;

                    if (isBack) {
                        handlerNotis.postDelayed(this, 1000 * 10);

                        return;
                    }

                    if (PreferencesNorralix.getPermsNotis(getApplicationContext())) geUnreadNotis();
                    if (PreferencesNorralix.getPermsBoards(getApplicationContext())) geUnreadMessageBoard();

                    if (PreferencesNorralix.getPermsMessages(getApplicationContext()) && !PreferencesNorralix.getNodeChats(getApplicationContext())) getAttendeesChats();

                    if (PreferencesNorralix.getPermsMeetings1to1(getApplicationContext())) getSpeedMeetingSessions();
                }

                handlerNotis.postDelayed(this, millisNotis);
            }
        }, 500);
    }

    //REMOVE ATTENDEES MISSING FROM THE SERVER ID LIST
    private void getAttendeesIDs(){
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        new parseAttendeeIDs().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_ids");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("all", "1");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public class parseAttendeeIDs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... jsonData) {
            try {
                parseJSONgetAttendeesIDs(jsonData[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);
        }
    }


    private void parseJSONgetAttendeesIDs(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        ArrayList<Attendee> allAttendees = new ArrayList<>(attendeeDAOImplem.select(eventDatabase, getApplicationContext()));
        ArrayList<Integer> attendee_ids = new ArrayList<>();
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                int id = jsonArray.getInt(i);

                attendee_ids.add(id);
            }

            for (Attendee attendee : allAttendees) {
                if (!attendee_ids.contains(attendee.getId())) attendeeDAOImplem.deleteAttendee(eventDatabase, attendee.getId(), getApplicationContext());
            }
        }
    }

    public void profileUpated( ) {
        changeHeader();
    }


    //CHATS
    private void getAttendeesChats() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(MapNorralixActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAttendeesChats(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error"), noReadMessages = 0;
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                int news = row.getInt("news");  // number of messages to read
                int chat_to = row.getInt("chat_to");

                Attendee att;

                //CHECK THAT USER EXISTS!
                att = attendeeDAOImplem.selectAttendee(eventDatabase, chat_to, getApplicationContext());

                if (att.getId() != 0) noReadMessages = noReadMessages + news;
            }

            updateBadgeMessages(noReadMessages);
        }
    }

    //BADGE
    public void updateBadgeMessages(final int noReadMessages) {
        PreferencesNorralix.setMessagesNoRead(MapNorralixActivity.this, noReadMessages);

        if (noReadMessages == 0) {
            textViewMessages.setText("");

            if (messagesPosition != -1) bottomNavigation.setNotification(new AHNotification(), messagesPosition);
        } else {
            textViewMessages.setText("" + noReadMessages);

            if (messagesPosition != -1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        AHNotification notification = new AHNotification.Builder()
                                .setText("" + noReadMessages)
                                .setBackgroundColor(Color.RED)
                                .setTextColor(Color.WHITE)
                                .build();

                        bottomNavigation.setNotification(notification, messagesPosition);
                    }
                }, 200);
            }
        }

        updateToggleIcon();
    }

    private void geUnreadMessageBoard() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        try {
                            parseJSONgeUnreadtMessageBoard(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgeUnreadtMessageBoard(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONObject last = jsonObject.getJSONObject("last");
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            int noReadBoards = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);

                Board board = new Board(row, last, attendeeDAOImplem, eventDatabase, getApplicationContext(), i);

                if (board.getIn_session() == 0) {
                    noReadBoards = noReadBoards + board.getReaded();
                }
            }

            PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, noReadBoards);

            if (noReadBoards == 0) {
                textViewBoard.setText("");

                if (boardPosition != -1) bottomNavigation.setNotification(new AHNotification(), boardPosition);
            } else {
                textViewBoard.setText("" + noReadBoards);

                if (boardPosition != -1) {
                    Handler handler = new Handler();

                    final int finalNoReadBoards = noReadBoards;

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + finalNoReadBoards)
                                    .setBackgroundColor(Color.RED )
                                    .setTextColor(Color.WHITE)
                                    .build();

                            bottomNavigation.setNotification(notification, boardPosition);
                        }
                    }, 200);
                }
            }

            updateToggleIcon();
        }
    }

    //GET MESSAGES
    private void getMessagesUser() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        if (!PreferencesNorralix.getPermsMessages(getApplicationContext())) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/chat.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        new AsyncLoadMessages().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_get_my_messages");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("last", (PreferencesNorralix.getMessagesLastID(getApplicationContext()) + ""));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... jsonData) {
            try {
                parseJSONgetMessagesUser(jsonData[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);

            if (MapNorralixActivity.this.isFinishing()) return;

            if (MapNorralixActivity.this.updatfrag != null) updatfrag.updateMessages();

            Intent broadcast = new Intent("GetData");
            broadcast.putExtra("messages", messagesBroadcast);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);

            //UNREAD MESSAGES COUNT
            ArrayList<Message> notReadedMessages = messagesDAOImplem.selectAllNotReaded(eventDatabase, Integer.parseInt(
                    PreferencesNorralix.getId(getApplicationContext())), getApplicationContext());

            int noReadMessages = notReadedMessages.size();

            updateBadgeMessages(noReadMessages);
        }
    }

    private final ArrayList<Message> messagesBroadcast = new ArrayList<>();

    private void parseJSONgetMessagesUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        int utc = jsonObject.getInt("utc");

        messagesBroadcast.clear();

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                Message message = new Message();

                final int id = row.getInt("id");
                final int chat_to = row.getInt("chat_to");
                final String sender = row.getString("sender");
                final String message_t = row.getString("message");
                final String date = row.getString("date_server");
                final int readed = row.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(message_t);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                final int type = row.getInt("type");
                final String file = row.getString("file");

                message.setType(type);
                message.setFile(file);

                if (message.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())) {
                    PreferencesNorralix.setMessagesLastID(getApplicationContext(), message.getId());
                }

                messagesDAOImplem.insert(message, eventDatabase, getApplicationContext());

                messagesBroadcast.add(message);
            }
        }
    }

    //NOTIFICATIONS
    public void geUnreadNotis() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        try {
                            parseJSONgeUnreadNotis(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "noti_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgeUnreadNotis(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int news = jsonObject.getInt("news");

        if (error == 0) {
            PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, news);

            if (news == 0) {
                textViewNotis.setText("");

                if (notificationPosition != -1) bottomNavigation.setNotification(new AHNotification(), notificationPosition);
            } else {
                textViewNotis.setText("" + news);

                if (notificationPosition != -1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + news)
                                    .setBackgroundColor(Color.RED )
                                    .setTextColor(Color.WHITE)
                                    .build();

                            bottomNavigation.setNotification(notification, notificationPosition);
                        }
                    }, 200);
                }
            }

            updateToggleIcon();
        }
    }

    //GET INFO
    public void getNewAttendees() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        try {
                            parseJSONgetAllAttendees(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("date", PreferencesNorralix.getAttendeeLastUpdate(getApplicationContext()));
                params.put("os", "android");
                params.put("all", "1");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAllAttendees(String response) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        String lastUpdate = jsonObject.getString("date_host");

        int idName = 0, idLastName = 0, idPosition = 0, idCompany = 0;


        if (error == 0) {
            ArrayList<Join> dynamicFields = PreferencesNorralix.getDynamicFields(getApplicationContext());

            for (Join dynamicField : dynamicFields) {
                switch (dynamicField.getRef()) {
                    case "name":
                        idName = dynamicField.getId();
                        break;
                    case "last_name":
                        idLastName = dynamicField.getId();
                        break;
                    case "position":
                        idPosition = dynamicField.getId();
                        break;
                    case "company":
                        idCompany = dynamicField.getId();
                        break;
                }

            }

            JSONArray jsonArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);

                Attendee att = new Attendee(row, gson, idName, idLastName, idPosition, idCompany);

                if (!attendeeDAOImplem.attendeeExists(eventDatabase, att.getId(), getApplicationContext())) {
                    if (att.getStatus() == 3) attendeeDAOImplem.dynamicInsert(att, eventDatabase, getApplicationContext());
                } else {
                    attendeeDAOImplem.dynamicInsert(att, eventDatabase, getApplicationContext());
                }
            }
        } else if (error == 1) {
            logOut();
        }
    }

    //SPEED MEETINGS
    private void getSpeedMeetingSessions() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        meeting_sessions_notis.clear();

                        try {
                            parseJSONgetSpeedMeetingSessions(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        getPendingMeetings1to1();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (PreferencesNorralix.getMultiRol(getApplicationContext())) params.put("action", "mm_get_sessions_multi");
                else params.put("action", "mm_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray jsonArray  = jsonObject.getJSONArray("results");

            for (int i = 0; i < jsonArray.length(); i++) {
                //CREATE SESSION
                JSONObject row = jsonArray.getJSONObject(i);
                SPSession session = new SPSession(row, getApplicationContext());

                meeting_sessions_notis.add(session);
            }
        }
    }

    private void getPendingMeetings1to1() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (MapNorralixActivity.this.isFinishing()) return;

                        try {
                            parseJSONgetPendingMeetings1to1(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPendingMeetings1to1(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");

        for (SPSession session : meeting_sessions_notis) {
            session.setNotisManage(0);
            session.setNotisFeedback(0);
        }

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            int total_notis_manage = 0;
            int total_notis_feedback = 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);

                //SPEED MEETINGS NOTIS
                int status = row.getInt("status");
                String sender = row.getString("sender");
                final int session_id = row.getInt("session");

                if (status >= 4) status = 1;

                if (status == 0 && sender.equals("he")) { // if not manage
                    for (SPSession session : meeting_sessions_notis) {
                        if (session.getType() == 0 && (session.getId() == session_id)) {
                            session.setNotisManage(session.getNotisManage() + 1);

                            total_notis_manage++;
                        }
                    }
                }

                if (status == 1) { // if accepted
                    final String date = row.getString("date");
                    final String time_end = row.getString("time_end");

                    final int feedback = row.getInt("feedback");

                    String date_des = date + " " + time_end;

                    Date des_time;

                    try {
                        date_des = ParseLocalTime.changeDateToLocal(getApplicationContext(), date_des);

                        des_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_des);

                        if (PreferencesApp.getServerDateDate(getApplicationContext()).after(des_time) && feedback == 0) { //NEED FEEDBACK
                            for (SPSession session : meeting_sessions_notis) {
                                if (session.getId() == session_id) {
                                    session.setNotisFeedback(session.getNotisFeedback(getApplicationContext()) + 1);

                                    total_notis_feedback++;
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            final int total_notis = total_notis_manage + total_notis_feedback;

            if (total_notis == 0) {
                textViewMeetings1to1.setText("");

                if (meetings1to1Position != -1) bottomNavigation.setNotification(new AHNotification(), meetings1to1Position);
            } else {
                textViewMeetings1to1.setText("" + total_notis);

                if (meetings1to1Position != -1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AHNotification notification = new AHNotification.Builder()
                                    .setText("" + total_notis)
                                    .setBackgroundColor(Color.RED )
                                    .setTextColor(Color.WHITE)
                                    .build();

                            bottomNavigation.setNotification(notification, meetings1to1Position);
                        }
                    }, 200);
                }
            }

            updateToggleIcon();
        }
    }

    //POLLS
    public void getPollsNotSend() {
        if (eventDatabase == null) return;

        if (pollsNotSendDAOImplem == null) return;

        ArrayList<PollNotSend> pollsNotSend = pollsNotSendDAOImplem.selectPollsNotSend(eventDatabase, getApplicationContext());

        for (PollNotSend pollNotSend : pollsNotSend) votePoll(pollNotSend);
    }

    private void votePoll(final PollNotSend pollNotSend) {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;

                        try {
                            parseJSONvotePoll(response, pollNotSend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll", String.valueOf(pollNotSend.getPoll()));
                params.put("answer", String.valueOf(pollNotSend.getAnswer()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONvotePoll(String response, PollNotSend pollNotSend) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0) {
            pollNotSend.setSend(1);

            pollsNotSendDAOImplem.insert(pollNotSend, eventDatabase, getApplicationContext());
        }
    }

    //QA NATIVE
    public void getQAsNotSend() {
        if (eventDatabase == null) return;

        if (qaNativeNotSendDAOImplem == null) return;

        ArrayList<QANotSend> qasNotSend = qaNativeNotSendDAOImplem.selectQasNotSend(eventDatabase, getApplicationContext());

        for (QANotSend qaNotSend : qasNotSend) sendQA(qaNotSend);
    }

    private void sendQA(final QANotSend qaNotSend) {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;

                        try {
                            parseJSONsendQA(response, qaNotSend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_add");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                params.put("question", qaNotSend.getQuestion());
                params.put("name", qaNotSend.getName());
                params.put("anonymous", String.valueOf(qaNotSend.getAnonymous()));
                params.put("screen", String.valueOf(qaNotSend.getScreen()));
                params.put("session", String.valueOf(qaNotSend.getScreen()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendQA(String response, QANotSend qaNotSend) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error == 0 || error == 5) {
            qaNotSend.setSend(1);

            qaNativeNotSendDAOImplem.insert(qaNotSend, eventDatabase, getApplicationContext());
        }
    }

    private void getIPOnline(final Socket socket) {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ip_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ip) {
                        if (isFinishing()) return;

                        socket.emit("user_connection",
                                Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())),
                                PreferencesNorralix.getToken(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()), "android", ip);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }
        ) {};
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void getIP() {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        if (meetmap.getUnique_login() != 1) return;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ip_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ip) {
                        if (isFinishing()) return;

                        setUserOnline(ip);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }
        ) {};
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void setUserOnline(final String ip) {
        if (PreferencesNorralix.getToken(getApplicationContext()).equals("")) return;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "set_online");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("ip", ip);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }




    private void ChangeColor( int color) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

    }

    private void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        executor.shutdown();
    }
}
