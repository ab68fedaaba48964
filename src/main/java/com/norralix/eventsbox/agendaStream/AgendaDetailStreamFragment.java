/*
 * Plays the live stream of a session or room in a WebView and shows a tabbed pager of info, chat
 * board, Q&A and polls below it, with floating reaction bubbles over the player. newInstance packs
 * the session and room into arguments and onCreate unpacks them. onCreateView then builds the
 * tabs, configures the WebView, registers socket listeners and calls updateStreamingAgenda, which
 * runs checkEmptyPages and then getSession; getSession may replace the player with a notice when
 * the server assigns a custom streaming URL. When a room is set, a live-change socket event for
 * that room calls updateLive, which re-checks access, moves the badge listeners to the new session
 * and rebuilds both stream and pager. The badge counters, tab indices, agendaSelected and curr_url
 * are shared by the socket handlers, the tab listener and the adapter's tab views, while onResume,
 * onPause and onDestroy post access logs and remove the listeners.
 */
package com.norralix.eventsbox.agendaStream;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaInteractiveMap;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.PollSession;
import com.norralix.eventsbox.model.QANative;
import com.norralix.eventsbox.polls.MapNativePollsFragment;
import com.norralix.eventsbox.qas.NativeQAItemFragment;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Implements the board fragment's reaction callback so that a reaction the user sends from the
 * chat tab is animated over this player in the same way as reactions received over the socket.
 */
public class AgendaDetailStreamFragment extends Fragment implements AgendaBoardFragment.onReactionSentListener{

    private ImageView agenda_image;
    private RelativeLayout reactions;
    private WebView streaming;
    private ConstraintLayout streaming_not_available;
    private ConstraintLayout streaming_layout;
    private LinearLayout streaming_header;
    private ViewPager viewPager;
    private EmptyPage emptyPage;
    private TabLayout tabLayout;
    /**
     * Session currently shown; updateLive can replace it with another session or with a blank
     * Agenda whose id is 0, and the socket event names are built from its ids.
     */
    private Agenda agendaSelected;
    /**
     * Room the session is broadcast from; an id of 0 means a standalone session, which turns off
     * the live-change socket listener and the room access logs.
     */
    private AgendaRoom agendaRoom;
    private Menu menu;
    /**
     * Passed unchanged to each AgendaInfoFragment this fragment creates.
     */
    private boolean only_session;
    /**
     * True only while the pager holds a chat board tab; the keyboard listener reads it before
     * hiding the stream header.
     */
    private boolean chat_exists;
    private EventDatabase eventDatabase;
    private BoardsDAOImplem boardsDAOImplem;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    /**
     * Set by parseGetSession when the logged-in user appears in the session's registered users
     * with a host or guest status; getSession and updateLive clear both values before a new
     * lookup.
     */
    private boolean custom_streaming;
    private String custom_streaming_url;
    /**
     * Records that the keyboard listener hid the header, so that the closed-keyboard branch
     * restores it only once rather than on every layout pass.
     */
    private boolean keyboard_open;

    /**
     * Replaced by a new adapter each time updateViewPager rebuilds the tabs; setupTabLayout always
     * reads the current one.
     */
    private ViewPagerAdapter adapter;

    /**
     * Unread counters for the chat, Q&A and poll tabs; socket events increment them while the tab
     * is not showing, and selecting the tab sets its counter back to 0.
     */
    int badge_chat = 0;
    int badge_qa = 0;
    int badge_poll = 0;

    /**
     * Pager positions of the chat, Q&A and poll tabs, or -1 when that tab is absent; badge
     * handlers and getTabView compare these against positions.
     */
    int index_chat = -1;
    int index_qa = -1;
    int index_poll = -1;

    /**
     * URL or video id that is currently embedded, or empty when nothing plays; the empty and
     * no-access paths clear it.
     */
    private String curr_url = "";
    private String curr_platform = "";

    /**
     * Lets onRequestPermissionsResult pick out results of its own request and hand every other
     * request code to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 1234;
    private final String roomParameters = "&?skipMediaPermissionPrompt";
    private final String[] requiredDangerousPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
    };

    public AgendaDetailStreamFragment() {
        // Required empty public constructor
    }

    /**
     * Only supported way to build this fragment: onCreate reads back the same three keys, and the
     * lifecycle methods dereference agendaRoom and agendaSelected without null checks, so both
     * must be non-null.
     */
    public static AgendaDetailStreamFragment newInstance(Agenda s, AgendaRoom ag, boolean onlySession) {
        AgendaDetailStreamFragment f = new AgendaDetailStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda", s);
        bundle.putSerializable("agenda_room", ag);
        bundle.putSerializable("only_session", onlySession);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was not built through newInstance; the fields
        // then stay null and later lifecycle calls would fail.
        if (getArguments() != null) {
            agendaSelected = (Agenda) getArguments().getSerializable("agenda");
            agendaRoom = (AgendaRoom) getArguments().getSerializable("agenda_room");
            only_session = getArguments().getBoolean("only_session");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a type "0" log each time the fragment resumes: page "68" with the room id, and
        // page "5" with the session id when one is set; a standalone session sends only the page
        // "5" log. The same page codes go to AccesPageAPI in onCreateView.
        if(agendaRoom.getId_room() != 0){ //la sesion esta siendo emitida desde una sala
            addInteraccion("0",agendaRoom.getId_room(),"68");
            if(agendaSelected.getId() != 0){
                addInteraccion("0",agendaSelected.getId(),"5");
            }
        }else{
            addInteraccion("0",agendaSelected.getId(),"5");
        }
    }

    /**
     * Mirrors onResume with type "1", so every resume log has a matching pause log for the same
     * page and content ids.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(agendaRoom.getId_room() != 0){ //la sesion esta siendo emitida desde una sala
            addInteraccion("1",agendaRoom.getId_room(),"68");
            if(agendaSelected.getId() != 0){
                addInteraccion("1",agendaSelected.getId(),"5");
            }
        }else{
            addInteraccion("1",agendaSelected.getId(),"5");
        }
    }

    private void loadEmbeddedRoomUrl() {
        String roomUri = custom_streaming_url + roomParameters;
    }

    /**
     * When the results belong to this fragment's request, the next step runs only if no entry was
     * denied; an empty results array contains no denial and so also passes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!grantResultsContainsDenials(grantResults)) {
                loadEmbeddedRoomUrl();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestCameraAndAudioPermissions() {
        String[] permissions = getPendingPermissions();
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    private String[] getPendingPermissions() {
        List<String> pendingPermissions = new ArrayList<String>();
        for (String requiredPermission : requiredDangerousPermissions) {
            if (getActivity().checkSelfPermission(requiredPermission) == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(requiredPermission);
            }
        }

        String[] array = new String[pendingPermissions.size()];
        return pendingPermissions.toArray(array);
    }

    private boolean isPendingPermissions() {
        return (getPendingPermissions().length > 0);
    }

    /**
     * Returns true on the first PERMISSION_DENIED entry, for example {GRANTED, DENIED, GRANTED}
     * gives true; an empty array returns false.
     */
    private boolean grantResultsContainsDenials(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a JSON object built from the event id, the user token and the given type, page and
     * content to the logging endpoint; the response body is ignored and failures are only printed,
     * so a lost log never affects the screen.
     */
    public void addInteraccion(String type,  int content, String page){

        Map<String, String> params = new HashMap<>();
        params.put("action","io_access_set");
        params.put("event" ,String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
        params.put("token" ,PreferencesNorralix.getToken(getActivity()));
        params.put("type", type);
        params.put("device", "android");
        params.put("os", "android");
        params.put("page", page);
        params.put("content", String.valueOf(content));

        JSONObject jsonObject = new JSONObject(params);

        // The map is turned into the JSON request body, so every value goes as a string, for
        // example content 42 is sent as "42".
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://apilog.eventhost.example/index.php", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                    public void onResponse(JSONObject response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                    public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonRequest);
        }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Logs the page access once per view creation: code 5 with the session id for a standalone
        // session, or code 68 with the room id when a room is set.
        View view = inflater.inflate(R.layout.fragment_agenda_detail_stream, container, false);
        if (agendaRoom.getId_room() == 0){
            AccesPageAPI a = new AccesPageAPI(getActivity(), 5);
            a.addInteractionContent(agendaSelected.getId());
        }else{
            AccesPageAPI a = new AccesPageAPI(getActivity(), 68);
            a.addInteractionContent(agendaRoom.getId_room());
        }

        // Clears custom streaming state before getSession runs again for this view.
        custom_streaming = false;
        custom_streaming_url = "";

        //color app
        GradientDrawable d = (GradientDrawable)getResources().getDrawable(R.drawable.background_profile_box);
        // Changes the stroke colour on the drawable returned by getResources, using the event's
        // configured colour.
        d.setStroke(2, PreferencesNorralix.getColor(getActivity()));

        //Getting DAOFactory and EventDatabase instances
        daoFactory = new DAOFactory();
        // The database and the DAOs are needed before the tabs are built, because the chat tab
        // exists only when selectBoard finds a board in the local database.
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        chat_exists = false;

        agenda_image = (ImageView) view.findViewById(R.id.detail_agenda_image);
        streaming_header = (LinearLayout) view.findViewById(R.id.detail_agenda_streaming_header);
        streaming_not_available = (ConstraintLayout) view.findViewById(R.id.streaming_not_available);
        reactions = (RelativeLayout) view.findViewById(R.id.detail_agenda_streaming_reactions);
        emptyPage = (EmptyPage) view.findViewById(R.id.empty_rooms);
        streaming = (WebView) view.findViewById(R.id.detail_agenda_streaming_youtube);
        streaming_layout = (ConstraintLayout) view.findViewById(R.id.detail_agenda_streaming_layout);
        viewPager = (ViewPager) view.findViewById(R.id.agenda_detail_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.agenda_detail_tabs);

        // The child fragment manager scopes the tab fragments to this fragment.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());

        // The Info tab is added only for a real session; a blank Agenda (id 0) gets no Info page.
        if(agendaSelected.getId() != 0){
            adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected, only_session), "Info");
        }

        // Stores 0 first so that, when this session has no Q&A, no earlier value is left behind;
        // the Q&A branch below replaces it with the session's Q&A id.
        PreferencesNorralix.registerSala(0,"", getActivity());

        // Counts the tabs added after Info; with Info at position 0 it is also the position of the
        // latest tab, for example chat and Q&A present give index_chat 1 and index_qa 2, while Q&A
        // alone gives index_qa 1.
        int i = 0;

        // The chat tab needs the channel switched on, a non-zero channel id and a matching board
        // in the local database; a board with id 0 counts as not found.
        if(agendaSelected.getChannel_activated() == 1 && agendaSelected.getChannel() != 0) {

            Board board = boardsDAOImplem.selectBoard(eventDatabase, agendaSelected.getChannel(), getActivity());
            if(board.getId() != 0){
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(board, agendaRoom.getId_room(), agendaSelected),
                        getResources().getString(R.string.detail_agenda_board));
                i = 1;
                index_chat = i;
            }
        }

        // The Q&A tab opens with an empty list; its items are not loaded here.
        if(agendaSelected.getQa_activated() == 1 && agendaSelected.getQa_session() != 0){
            PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getActivity());
            ArrayList<QANative> qas = new ArrayList();
            adapter.addFragment(NativeQAItemFragment.newInstance(qas, 2),
                    getResources().getString(R.string.detail_agenda_questions));
            i++;
            index_qa = i;
        }

        // Only the poll session id is set on the PollSession passed to the poll tab.
        if(agendaSelected.getPoll_activated() == 1 && agendaSelected.getPoll_session() != 0){
            PollSession pollSession  = new PollSession();
            pollSession.setId(agendaSelected.getPoll_session());
            adapter.addFragment(MapNativePollsFragment.newInstance(pollSession, true),
                    getResources().getString(R.string.detail_agenda_polls));
            i++;
            index_poll = i;
        }

        // i is 0 when only the Info page (or nothing) exists, so the tab strip is hidden while the
        // pager stays visible.
        if (i == 0){
            tabLayout.setVisibility(View.GONE);
        }

        // The adapter must be set before setupWithViewPager creates the tabs, and setupTabLayout
        // needs those tabs before it can attach the badge views.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();


        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        // Selecting a tab clears that tab's badge and rebuilds the tab views so the red dot
        // disappears, then hides the soft keyboard, which may still be open from the chat or Q&A
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == index_chat){
                    badge_chat = 0;
                    setupTabLayout();
                }
                if(tab.getPosition() == index_qa){
                    badge_qa = 0;
                    setupTabLayout();
                }
                if(tab.getPosition() == index_poll){
                    badge_poll = 0;
                    setupTabLayout();
                }

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tabLayout.getApplicationWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Clears the cache and loads a blank page so that nothing from an earlier page remains
        // before the stream HTML is loaded.
        streaming.clearCache(true);
        streaming.loadUrl("about:blank");
        streaming.reload();
        streaming.setWebChromeClient(new ChromeClient());

        // JavaScript and DOM storage are turned on because the embedded iframe players run scripts
        // inside the WebView.
        WebSettings webSettings = streaming.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // The stored colour may come without a leading '#', so one is added; for example "3366CC"
        // becomes "#3366CC".
        String color_app = PreferencesNorralix.getColorString(getActivity());
        if(!color_app.contains("#")){
            color_app = "#"+color_app;
        }

        // Unselected tab text is the same colour with the ARGB alpha prefix 80 (about half
        // opacity): "3366CC" gives "#803366CC". This assumes a six-digit RGB colour, because an
        // eight-digit value would make parseColor throw. The background set earlier is replaced by
        // white here.
        String color_app_without_hash = color_app.replace("#", "");

        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setSelectedTabIndicatorColor(PreferencesNorralix.getColor(getActivity()));
        tabLayout.setTabTextColors(Color.parseColor("#80"+ color_app_without_hash),Color.parseColor( "#"+color_app_without_hash));

        // Watches layout changes of the root view to detect the soft keyboard from how much of the
        // window is still visible.
        final RelativeLayout activityRootView = view.findViewById(R.id.rootAgendaDetailStreaming);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The visible frame shrinks while the keyboard is up; for example a 2000
                        // px root and a 1200 px visible frame give 800 px, which is above the 500
                        // px threshold and is treated as open.
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = activityRootView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - (r.bottom - r.top);

                        // The header is hidden only when a chat tab exists and tab position 1 is
                        // selected, which is where the chat tab sits when Info is at position 0;
                        // this leaves more room for the chat input.
                        if (keypadHeight > 500) {
                            // keyboard is opened
                            if(chat_exists && tabLayout.getSelectedTabPosition() == 1){
                                keyboard_open = true;
                                streaming_header.setVisibility(View.GONE);
                            }
                        } else {
                            // Layout passes happen often; without this check every closed-keyboard
                            // pass would reset the header even when the listener never hid it.
                            if (!keyboard_open) {
                                return;
                            }
                            // keyboard is closed
                            keyboard_open = false;
                            streaming_header.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // initSocket returns at once when no room is set; initSocketBadges always binds the
        // reaction and badge events for the current session ids.
        initSocket();
        initSocketBadges();

        // Starts with the player and reactions shown; updateStreamingAgenda and checkEmptyPages
        // then hide them where there is no stream or no access.
        streaming_not_available.setVisibility(View.GONE);
        agenda_image.setVisibility(View.GONE);
        reactions.setVisibility(View.VISIBLE);
        streaming.setVisibility(View.VISIBLE);
        streaming_layout.setVisibility(View.VISIBLE);

        updateStreamingAgenda();

        return view;
    }

    /**
     * Chooses what to play for the initial session and then applies the access checks, which may
     * hide everything again and, if access is allowed, start the custom streaming lookup.
     */
    private void updateStreamingAgenda() {

        agenda_image.setVisibility(View.GONE);
        curr_url = "";
        curr_platform = "";

        // The room's stream is the fallback, and the session's own stream replaces it when
        // streaming is activated with non-empty content; only the session supplies a platform, so
        // a room URL always reaches the default branch.
        if(agendaRoom.getId_room() != 0) {
            curr_url = agendaRoom.getStreaming_content();
        }

        if(agendaSelected.getStreaming_activated() == 1 && !agendaSelected.getStreaming_content().equals("")) {
            curr_url = agendaSelected.getStreaming_content();
            curr_platform = agendaSelected.getStreaming_platform();
        }

        if(!curr_url.equals("")){

            reactions.setVisibility(View.VISIBLE);
            streaming.setVisibility(View.VISIBLE);
            streaming_layout.setVisibility(View.VISIBLE);

            switch (curr_platform) {
                case "youtube":
                    String htmlVideo = "<iframe style=\"margin:0;width:100%\" " +
                            "width=100% height=100% src=\"https://www.youtube.com/embed/"+curr_url+"\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; " +
                            "gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    // The HTML goes through PreferencesApp.sanitizeHtml and is loaded with a null
                    // base URL.
                    streaming.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(htmlVideo), "text/html", "utf-8", null);
                    break;
                case "vimeo":
                    htmlVideo = "<iframe style=\"margin:0;width:100%\" " +
                            "width=100% height=100% src=\"https://player.vimeo.com/video/"+curr_url+"\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; " +
                            "gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                    streaming.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(htmlVideo), "text/html", "utf-8", null);
                    break;
                default:
                    String iframe =  "<iframe style=\"margin:0;width:100%\" " +
                            "width=100% height=100% src=\"" + curr_url + "\" frameborder=\"0\" " +
                            "allow=\"accelerometer; autoplay; encrypted-media; gyroscope; " +
                            "picture-in-picture\" allowfullscreen></iframe>";
                    streaming.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(iframe), "text/html", "utf-8", null);
                    break;
            }
        }else{
            // With no stream, the session's streaming image takes the player's place if one is
            // set; otherwise the whole player area stays hidden.
            if(!agendaSelected.getImage_streaming().equals("")) {
                reactions.setVisibility(View.GONE);
                streaming.setVisibility(View.GONE);
                streaming_layout.setVisibility(View.GONE);
                Picasso.get()
                        .load(agendaSelected.getImage_streaming())
                        .into(agenda_image);
                agenda_image.setVisibility(View.VISIBLE);
            }else{
                reactions.setVisibility(View.GONE);
                streaming.setVisibility(View.GONE);
                streaming_layout.setVisibility(View.GONE);
            }

        }

        // Runs after the player setup so that its hiding of the player and the tabs takes
        // precedence over the visibility set above.
        checkEmptyPages();

    }

    /**
     * Decides between an empty page and the custom streaming lookup: a blank session shows the
     * empty-rooms text, a session that is limited or priced and not in the user's list shows the
     * no-access text, and only an accessible session calls getSession.
     */
    private void checkEmptyPages() {
        if(agendaSelected.getId() == 0){
            curr_url = "";
            reactions.setVisibility(View.GONE);
            streaming.setVisibility(View.GONE);
            streaming_layout.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            String message = getActivity().getResources().getString(R.string.empty_rooms);
            emptyPage.setTextView1(message);
        }else{
            // For example price 10 with getMy 0 blocks access; price 0, limited 0 passes; limited
            // 1 passes only when getMy returns something other than 0.
            if ((agendaSelected.getLimited() == 1 || agendaSelected.getPrice() > 0) && agendaSelected.getMy(getActivity()) == 0) {
                curr_url = "";
                reactions.setVisibility(View.GONE);
                streaming.setVisibility(View.GONE);
                streaming_layout.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                String message = getActivity().getResources().getString(R.string.agenda_no_access);
                emptyPage.setTextView1(message);
            }else{
                getSession();
            }
        }
    }

    /**
     * Asks the server for this session's details with a form POST; only the custom streaming
     * fields of the reply are used, and network errors are ignored, so the standard player stays
     * as it was.
     */
    public void getSession(){
        custom_streaming = false;
        custom_streaming_url = "";

        String url = "https://apiv1.eventhost.example/api/index.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The reply may arrive after the fragment has left its activity; touching
                        // views or preferences then would fail, so it is dropped.
                        if(!isAdded() || getActivity() == null) return;
                        try {
                            parseGetSession(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // Volley calls this when it builds the body, so the token, event and session id are
            // read at send time rather than when the request is created.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("action" ,"session_get");
                params.put("os" ,"android");
                params.put("token" ,PreferencesNorralix.getToken(getActivity()));
                params.put("event" ,String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("session",String.valueOf(agendaSelected.getId()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

        /**
         * A missing "error", "error_name" or "result" key throws JSONException, which the caller
         * prints, leaving the custom streaming state cleared.
         */
        private void parseGetSession(String response) throws JSONException, IOException {
        JSONObject jsonResponse = new JSONObject(response);
        String id = PreferencesNorralix.getId(getActivity());

        int error50 =  jsonResponse.getInt("error");
        String error50_name =  jsonResponse.getString("error_name");

        // Anything other than error 0 leaves the standard player unchanged.
        if(error50 == 0) {

            JSONObject result = jsonResponse.getJSONObject("result");

            // custom_streaming is compared as the string "1".
            if(result.getString("custom_streaming").equals("1")){
                String url_host = result.getString("url_host");
                String url_guest = result.getString("url_guest");

                JSONArray users_registered = result.getJSONArray("users_registered");
                // Looks for the logged-in user by comparing the stored id string with each entry's
                // numeric "user"; status 1 picks the host URL and status 0 the guest URL, other
                // statuses change nothing, and when the user appears twice the later entry wins.
                for(int t=0; t<users_registered.length(); t++) {
                    JSONObject user = users_registered.getJSONObject(t);
                    if(id.equals(String.valueOf(user.getInt("user")))){
                        int status = user.getInt("status");

                        if(status == 1){
                            custom_streaming_url = url_host;
                        }else if(status == 0){
                            custom_streaming_url = url_guest;
                        }
                    }
                }

                // A matching user replaces the player and reactions with the not-available panel;
                // custom_streaming_url is only stored here and is not loaded into the WebView.
                if(!custom_streaming_url.equals("")){
                    custom_streaming = true;
                    reactions.setVisibility(View.GONE);
                    streaming.setVisibility(View.GONE);
                    streaming_layout.setVisibility(View.GONE);
                    streaming_not_available.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void dialogAgendaStreamingRequest() {
        final Socket socket = SocketInstance.getInstance();

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_agenda_speaker_request, null);

        builder1.setView(dialogLayout);
        final AlertDialog alertDialog = builder1.create();

        TextView accept = (TextView) dialogLayout.findViewById(R.id.accept_streaming_request);
        TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel_streaming_request);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", PreferencesNorralix.getIdEvent(getActivity()));
            jsonObject.put("session", agendaSelected.getId());
            jsonObject.put("user", PreferencesNorralix.getId(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    jsonObject.put("status", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(socket != null)socket.emit("dash_status_streaming", jsonObject);

                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    jsonObject.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(socket != null)socket.emit("dash_status_streaming", jsonObject);

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void dialogAgendaStreamingCancel() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_agenda_speaker_cancel, null);

        builder1.setView(dialogLayout);
        final AlertDialog alertDialog = builder1.create();

        TextView close = (TextView) dialogLayout.findViewById(R.id.close_streaming_request);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Removes this fragment's socket listeners so that handlers do not run after destruction; the
     * socket instance is shared and stays connected.
     */
    public void onDestroy(){
        super.onDestroy();
        disconnectSocket();
        disconnectSocketBadges();
    }

    /**
     * Sets all indices back to -1 so that updateViewPager, which assigns indices only to tabs that
     * exist, leaves absent tabs at -1 rather than at an old position.
     */
    public void resetBadges(){
        badge_chat = 0;
        badge_qa = 0;
        badge_poll = 0;

        index_chat = -1;
        index_qa = -1;
        index_poll = -1;
    }

    /**
     * Binds four events whose names end in the event id and, in order, the session id, channel id,
     * Q&A session id and poll session id; disconnectSocketBadges must build the same names from
     * the same agendaSelected to remove them.
     */
    public void initSocketBadges(){

        Socket socket = SocketInstance.getInstance();

        if(socket != null) {
            // For example event 7 and session 42 give "room_reaction_received_7_42".
            String event_reaction = "room_reaction_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getId();
            // off before on removes any handler already registered under that name, so calling
            // this again does not stack duplicate handlers.
            socket.off(event_reaction);
            // Socket callbacks arrive off the main thread and are posted to the UI thread before
            // any view is touched; the isAdded check inside drops events that come after the
            // fragment has left its activity.
            socket.on(event_reaction, objects -> getActivity().runOnUiThread(() -> {

                if(!isAdded() || getActivity() == null) return;

                String res = String.valueOf(objects[0]);

                JSONObject obj = null;

                try {
                    obj = new JSONObject(res);
                    if(obj.has("type")) {
                        addReaction(obj.getString("type"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }));

            String event_badge = "stage_board_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getChannel();
            socket.off(event_badge);
            socket.on(event_badge, objects -> getActivity().runOnUiThread(() -> {

                if(!isAdded() || getActivity() == null) return;

                // A badge is counted only when the tab exists and is not the page being viewed,
                // for example a chat message while the Q&A page is open raises badge_chat from 0
                // to 1 and shows the red dot.
                if(index_chat != -1 && index_chat != viewPager.getCurrentItem()) {
                    badge_chat++;
                    setupTabLayout();
                }

            }));

            String event_qa_badge = "stage_qa_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getQa_session();

            socket.off(event_qa_badge);
            socket.on(event_qa_badge, objects -> getActivity().runOnUiThread(() -> {

                if(!isAdded() || getActivity() == null) return;

                if(index_qa != -1 && index_qa != viewPager.getCurrentItem()) {
                    badge_qa++;
                    setupTabLayout();
                }

            }));

            String event_poll_badge = "stage_poll_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getPoll_session();

            socket.off(event_poll_badge);
            socket.on(event_poll_badge, objects -> getActivity().runOnUiThread(() -> {

                if(!isAdded() || getActivity() == null) return;

                if(index_poll != -1 && index_poll != viewPager.getCurrentItem()) {
                    badge_poll++;
                    setupTabLayout();
                }

            }));

        }
    }

    /**
     * Rebuilds the names from the current agendaSelected, so it must run before agendaSelected
     * changes to remove the listeners that were registered for it.
     */
    public void disconnectSocketBadges(){

        Socket socket = SocketInstance.getInstance();

        if(socket != null) {

            String event_reaction = "room_reaction_received_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getId();
            socket.off(event_reaction);

            String event_badge = "stage_board_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getChannel();
            socket.off(event_badge);

            String event_qa_badge = "stage_qa_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getQa_session();
            socket.off(event_qa_badge);

            String event_poll_badge = "stage_poll_badge_updated_"+PreferencesNorralix.getIdEvent(getActivity())+"_"+agendaSelected.getPoll_session();
            socket.off(event_poll_badge);

        }
    }

    /**
     * Mirrors the initSocket guard, since no live-change listener is registered without a room.
     */
    public void disconnectSocket(){
        if(agendaRoom.getId_room() == 0) return;
        Socket socket = SocketInstance.getInstance();

        if(socket != null) {
            String event_live = "session_live_received_"+PreferencesNorralix.getIdEvent(getActivity());
            socket.off(event_live);
        }
    }

    /**
     * For a room, listens for live-change events; the event name carries only the event id, so the
     * handler filters by room_id and ignores other rooms.
     */
    public void initSocket(){
        if(agendaRoom.getId_room() == 0) return;
        Socket socket = SocketInstance.getInstance();

        if(socket != null) {
            String event_live = "session_live_received_"+PreferencesNorralix.getIdEvent(getActivity());
            socket.off(event_live);
            socket.on(event_live, objects -> getActivity().runOnUiThread(() -> {

                if(!isAdded() || getActivity() == null) return;

                String res = String.valueOf(objects[0]);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(res);
                    // A missing session, live or room_id key throws JSONException, which is
                    // printed and the event is skipped.
                    int session = obj.getInt("session");
                    int live = obj.getInt("live");
                    int room = obj.getInt("room_id");
                    // The new session is loaded from the local database by id, so a session that
                    // is not stored locally comes back as whatever selectAgenda returns for a
                    // missing row.
                    if(room != agendaRoom.getId_room()) return;
                    Agenda a = agendaDAOImplem.selectAgenda(eventDatabase, session, getActivity());

                    updateLive(live, room, a);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }));
        }
    }

    /**
     * Called by the board fragment when the user sends a reaction, so the bubble appears at once
     * without waiting for the socket echo.
     */
    @Override
    public void reactionSent(String type) {
        addReaction(type);
    }

    /**
     * Inflates a reaction bubble, colours it by type and floats it up the reactions area for two
     * seconds before removing it; an unknown type returns before the view is added.
     */
    void addReaction(String reaction_type){

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A random right margin of 0 to 179 px spreads bubbles horizontally so that simultaneous
        // reactions do not overlap exactly.
        layoutParams.rightMargin = new Random().nextInt(180);

        LayoutInflater layoutInflater
                = LayoutInflater.from(getActivity());
        // Inflated with the parent only for layout parameters and not attached, so returning for
        // an unknown type leaves nothing behind.
        final View reactionView
                = layoutInflater
                .inflate(R.layout.reaction_layout,
                        reactions,
                        false);

        reactionView.setLayoutParams(layoutParams);

        // A random id from 0 to 9999 is set on each bubble.
        reactionView.setId(new Random().nextInt(10000));
        ImageView reactionImage = (ImageView) reactionView.findViewById(R.id.reaction_image);
        LinearLayout reactionBackground = (LinearLayout) reactionView.findViewById(R.id.reaction_background);

        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(200);

        // Each known type sets its own icon and background colour on a rounded drawable; the type
        // strings must match those sent by the server and the board fragment.
        switch(reaction_type) {
            case "thumbs":
                reactionImage.setImageResource(R.drawable.ic_reaction_thumbs);
                d.setColor(Color.parseColor("#2d86dd"));
                break;
            case "smile":
                reactionImage.setImageResource(R.drawable.ic_reaction_smile);
                d.setColor(Color.parseColor("#feca57"));
                break;
            case "heart":
                reactionImage.setImageResource(R.drawable.ic_reaction_heart);
                d.setColor(Color.parseColor("#ee5253"));
                break;
            case "hands":
                reactionImage.setImageResource(R.drawable.ic_reaction_hands);
                d.setColor(Color.parseColor("#41c36e"));
                break;
            case "lightbulb":
                reactionImage.setImageResource(R.drawable.ic_reaction_light);
                d.setColor(Color.parseColor("#deb8dc"));
                break;
            default:
                return;
        }

        reactionBackground.setBackground(d);

        // Starts invisible and fades in over 200 ms while the translate animation runs.
        reactionView.setAlpha(0f);

        reactions.addView(reactionView);

        // The bubble rises from the bottom to 74 dp below the top of the reactions area; for
        // example a 900 px area at density 2 gives 148 px, so it moves up by 752 px. A zero height
        // before layout gives a downward move.
        float height = convertDpToPx(getActivity(), 74);
        Animation anim = new TranslateAnimation(0, 0, 0, -reactions.getHeight()+height);
        anim.setDuration(2000);
        anim.setFillAfter( true );
        reactionView.startAnimation (anim);

        // The fade-out begins at 1500 ms and lasts 500 ms, finishing as the 2000 ms translate
        // ends, which is when the view is removed.
        reactionView.animate().alpha(1f).setDuration(200);

        // Handler() binds to the looper of the calling thread, so these runnables run on the UI
        // thread when addReaction is called from the UI thread as it is here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded() || getActivity() == null) return;
                reactionView.animate().alpha(0f).setDuration(500);
            }
        },1500);

        // Removing the view at 2000 ms keeps bubbles from building up in the reactions layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reactionView.setVisibility(View.GONE);
                reactions.removeView(reactionView);
            }
        },2000);
    }

    /**
     * Multiplies by the display density, for example 74 dp at density 2.75 gives 203.5 px.
     */
    public float convertDpToPx(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Switches the screen to the session that just went live or offline in this room, logging the
     * change, moving the badge listeners and either showing an empty page or rebuilding the stream
     * and tabs.
     */
    void updateLive(int live, int room, Agenda s){

        //hide custom streaming information, non available
        streaming_not_available.setVisibility(View.GONE);

        // The socket handler already filters by room; this check keeps direct calls for other
        // rooms from changing the screen.
        if(room != agendaRoom.getId_room()) return;

        // Logs type "0" for the new session only when it is real, accessible and has just gone
        // live.
        if(s.getId() != 0 && !((s.getLimited() == 1 || s.getPrice() > 0) && s.getMy(getActivity()) == 0)){
            if(live == 1){ //el evento acaba de pasar a online
                addInteraccion("0",s.getId(),"5");
            }
        }

        // Logs type "1" for the session being left; after an empty-page branch agendaSelected has
        // id 0, so the next update skips this log.
        if(agendaSelected.getId() != 0){
            addInteraccion("1",agendaSelected.getId(),"5");
        }

        // Badges are cleared and the old listeners removed while agendaSelected still holds the
        // previous ids, because disconnectSocketBadges builds the names from it.
        resetBadges();
        disconnectSocketBadges();

        // A blank or locked session hides the player and tabs and shows the no-access text, or the
        // empty-rooms text when live is 0; agendaSelected becomes a blank Agenda so later code
        // treats the screen as having no session.
        if(s.getId() == 0 || ((s.getLimited() == 1 || s.getPrice() > 0) && s.getMy(getActivity()) == 0)) {
            curr_url = "";
            agenda_image.setVisibility(View.GONE);
            reactions.setVisibility(View.GONE);
            streaming.setVisibility(View.GONE);
            streaming_layout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);

            emptyPage.setTextView1(getActivity().getResources().getString(R.string.agenda_no_access));

            if(live == 0){
                emptyPage.setTextView1(getActivity().getResources().getString(R.string.empty_rooms));
            }

            agendaSelected = new Agenda();

            return;
        }

        // An accessible session that went offline shows the empty-rooms page and also resets
        // agendaSelected to a blank Agenda.
        if(live == 0){
            curr_url = "";
            agenda_image.setVisibility(View.GONE);
            reactions.setVisibility(View.GONE);
            streaming.setVisibility(View.GONE);
            streaming_layout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            emptyPage.setVisibility(View.VISIBLE);
            emptyPage.setTextView1(getActivity().getResources().getString(R.string.empty_rooms));

            agendaSelected = new Agenda();

            return;
        }

        // Only a live, accessible session reaches here; it becomes the current session before its
        // badge listeners are bound, so the event names use its ids.
        emptyPage.setVisibility(View.GONE);
        agendaSelected = s;

        initSocketBadges();

        updateStream();
        updateViewPager();

    }

    /**
     * Rebuilds the player for the new session, starting from the room's stream and letting the
     * session's activated, non-empty stream replace it, then repeats the custom streaming lookup.
     */
    void updateStream() {

        agenda_image.setVisibility(View.GONE);

        String src_url = agendaRoom.getStreaming_content();

        String htmlVideo = "";
        // The content check comes before the activation flag here; the platform switch matches the
        // one in updateStreamingAgenda, and the room fallback is always embedded as a plain src.
        if(!agendaSelected.getStreaming_content().equals("") && agendaSelected.getStreaming_activated() == 1){
            src_url = agendaSelected.getStreaming_content();
            String platform = agendaSelected.getStreaming_platform();
            switch (platform) {
                case "youtube":
                    htmlVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+src_url+"\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; " +
                            "picture-in-picture\" allowfullscreen></iframe>";
                    break;
                case "vimeo":
                    htmlVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+src_url+"\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope;" +
                            " picture-in-picture\" allowfullscreen></iframe>";
                    break;
                default:
                    htmlVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + src_url + "\" " +
                            "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope;" +
                            " picture-in-picture\" allowfullscreen></iframe>";
                    break;
            }
        }else{
            htmlVideo = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + src_url + "\" " +
                    "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope;" +
                    " picture-in-picture\" allowfullscreen></iframe>";
        }

        // curr_url holds the chosen source even when it is empty.
        curr_url = src_url;

        if(!src_url.equals("")){

            reactions.setVisibility(View.VISIBLE);
            streaming.setVisibility(View.VISIBLE);
            streaming_layout.setVisibility(View.VISIBLE);
            streaming.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(htmlVideo), "text/html", "utf-8", null);

        }else{

            if(!agendaSelected.getImage_streaming().equals("")) {
                reactions.setVisibility(View.GONE);
                streaming.setVisibility(View.GONE);
                streaming_layout.setVisibility(View.GONE);
                Picasso.get()
                        .load(agendaSelected.getImage_streaming())
                        .into(agenda_image);
                agenda_image.setVisibility(View.VISIBLE);
            }else{
                reactions.setVisibility(View.GONE);
                streaming.setVisibility(View.GONE);
                streaming_layout.setVisibility(View.GONE);
            }

        }

        // Always runs, even when no stream or image is shown, so the custom streaming panel can
        // still appear for a host or guest.
        getSession();
    }

    /**
     * Builds a fresh adapter for agendaSelected; unlike onCreateView, i here counts every page
     * including Info, so tab positions come straight from i before it is incremented.
     */
    void updateViewPager(){
        chat_exists = false;
        // Also clears chat_exists first, so the keyboard listener stops hiding the header if the
        // new session has no chat board.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity());

        // Same reset as in onCreateView: 0 unless the new session has a Q&A session, which
        // replaces it below.
        PreferencesNorralix.registerSala(0,"", getActivity());

        int i = 0;

        // For example Info, chat and poll give index_chat 1 and index_poll 2, and i ends at 3,
        // which shows the tab strip.
        if(agendaSelected.getId() != 0){
            adapter.addFragment(AgendaInfoFragment.newInstance(agendaSelected, only_session), "Info");
            i = 1;
        }

        if(agendaSelected.getChannel_activated() == 1 && agendaSelected.getChannel() != 0) {

            Board board = boardsDAOImplem.selectBoard(eventDatabase, agendaSelected.getChannel(), getActivity());
            if(board.getId() != 0){
                index_chat = i;
                chat_exists = true;
                adapter.addFragment(AgendaBoardFragment.newInstance(board, agendaRoom.getId_room(), agendaSelected),
                        getResources().getString(R.string.detail_agenda_board));
                i++;
            }
        }

        if(agendaSelected.getQa_activated() == 1 && agendaSelected.getQa_session() != 0){

            index_qa = i;
            PreferencesNorralix.registerSala(agendaSelected.getQa_session(), "", getActivity());
            ArrayList<QANative> qas = new ArrayList();
            adapter.addFragment(NativeQAItemFragment.newInstance(qas, 2), getResources().getString(R.string.detail_agenda_questions));
            i++;
        }

        if(agendaSelected.getPoll_activated() == 1 && agendaSelected.getPoll_session() != 0){
            index_poll = i;
            PollSession pollSession  = new PollSession();
            pollSession.setId(agendaSelected.getPoll_session());
            adapter.addFragment(MapNativePollsFragment.newInstance(pollSession, true),
                    getResources().getString(R.string.detail_agenda_polls));
            i++;
        }

        // No pages hide both views; a single page shows the pager without a tab strip; two or more
        // show both.
        if(i == 0){
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }else if( i== 1){
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        }else{
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Setting the new adapter and re-linking the tabs drops the previous tabs; setupTabLayout
        // then attaches badge views that use the new indices.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();
    }

    /**
     * Both bookmark items toggle the favourite from the current getMy value, the location item
     * opens the interactive map for the session's map id, and the calendar item opens the calendar
     * editor; bookmark and calendar do nothing for a blank session.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.item_agenda_bookmark_activated) {

            if(agendaSelected.getId() == 0) return super.onOptionsItemSelected(item);

            // getMy 1 means the session is already a favourite, so 0 is sent to remove it; any
            // other value sends 1.
            if(agendaSelected.getMy(getActivity()) == 1){
                changeFav(0);
            }else{
                changeFav(1);
            }

        } else if (itemId == R.id.item_agenda_bookmark) {

            if(agendaSelected.getId() == 0) return super.onOptionsItemSelected(item);

            if(agendaSelected.getMy(getActivity()) == 1){
                changeFav(0);
            }else{
                changeFav(1);
            }

        } else if (itemId == R.id.item_agenda_location) {

            Intent intent = new Intent(getActivity(), AgendaInteractiveMap.class);
            intent.putExtra("imap", agendaSelected.getImap());
            startActivity(intent);

        } else if (itemId == R.id.item_agenda_add_calendar) {

            if(agendaSelected.getId() == 0) return super.onOptionsItemSelected(item);

            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();

            // Start and end strings are parsed in the pattern yyyy-MM-dd HH:mm:ss; if parsing
            // fails both times stay at the current time, and if only the end fails the start also
            // stays at the current time, since it is assigned after the end.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datesSelLocal = agendaSelected.getDateStartLocal(getActivity());

            String datesFinLocal = agendaSelected.getDateEndLocal(getActivity());

            Date date = null;
            try {
                date = formatter.parse(datesSelLocal);
                endTime = toCalendar(formatter.parse(datesFinLocal));
                beginTime = toCalendar(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Sends title, plain-text description with HTML stripped by Html.fromHtml, start and
            // end in milliseconds, and location to the system calendar's insert or edit screen.
            Intent intentEvent = new Intent(Intent.ACTION_EDIT);
            intentEvent.setType("vnd.android.cursor.item/event");
            intentEvent.putExtra("title", agendaSelected.getName());
            intentEvent.putExtra("description", Html.fromHtml(agendaSelected.getDesc()).toString());
            intentEvent.putExtra("beginTime", beginTime.getTimeInMillis());
            intentEvent.putExtra("endTime", endTime.getTimeInMillis());
            intentEvent.putExtra("allDay", false);
            intentEvent.putExtra("eventLocation", agendaSelected.getLocation());
            startActivity(intentEvent);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps a Date in a Calendar in the default time zone; a null date throws.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Registers for options menu callbacks so that onPrepareOptionsMenu builds this fragment's
     * menu.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    /**
     * Clears the menu and inflates the bookmark menu each time, storing it for parseChangeFav;
     * both bookmark items and the calendar item are hidden, and the location item is shown only
     * for a non-zero map id and no room.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_agenda_bookmark, menu);

        this.menu = menu;
        menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
        menu.findItem(R.id.item_agenda_bookmark).setVisible(false);
        menu.findItem(R.id.item_agenda_location).setVisible(agendaSelected.getImap() == 0 ? false :  true);

        if(agendaRoom.getId_room() != 0) menu.findItem(R.id.item_agenda_location).setVisible(false);

        menu.findItem(R.id.item_agenda_add_calendar).setVisible(false);
    }

    /**
     * Sends the favourite change as a form POST; the reply updates the menu and local favourites,
     * and a network error shows the no-internet toast if the fragment is still attached.
     */
    public void changeFav(final int fav){
        String url = "https://apiv1.eventhost.example/api/favorites.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Replies that arrive after detach are ignored, since parseChangeFav uses
                        // the activity and the menu.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseChangeFav(response, fav);
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            // fav is captured when the request is made, and the session id is read when the body
            // is built.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action" ,"set");
                params.put("os" ,"android");
                params.put("token" ,PreferencesNorralix.getToken(getActivity()));
                params.put("event" ,String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));

                params.put("type" ,"session");
                params.put("set" ,String.valueOf(fav));
                params.put("content",String.valueOf(agendaSelected.getId()));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Unlike session_get, this reply nests the result under an "error" object with "code" and
     * "message"; code 0 applies the change, and any other code shows the message as a toast.
     */
    public void parseChangeFav(String response, int fav) throws JSONException, IOException {
        JSONObject jsonResponse = new JSONObject(response);

        JSONObject error = jsonResponse.getJSONObject("error");
        int error50 =  error.getInt("code");
        String error50_name =  error.getString("message");

        if(error50 == 0) {

            // The visible bookmark icon is swapped to match the new state and the local favourites
            // store is updated with the same session id; this uses the menu stored by
            // onPrepareOptionsMenu, which must already have run.
            if(fav == 0){
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(false);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(true);

                PreferencesFavs.deleteFavoriteSession(getActivity(), agendaSelected.getId());
            }else{
                menu.findItem(R.id.item_agenda_bookmark_activated).setVisible(true);
                menu.findItem(R.id.item_agenda_bookmark).setVisible(false);

                PreferencesFavs.addFavoriteSession(getActivity(), agendaSelected.getId());
            }

        }else{
            Toast.makeText(getActivity(), error50_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds every tab's custom view so that each red dot matches the current counters and
     * indices; it is called after any badge change or adapter rebuild.
     */
    public void setupTabLayout(){
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Clearing the old custom view first lets the new one be attached in its place.
            tabLayout.getTabAt(i).setCustomView(null);
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so the same
     * index gives a page's fragment and its title.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        final Context context;

        ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
            mFragmentList.clear();
            mFragmentTitleList.clear();
            if(fragmentManager.getFragments() != null)fragmentManager.getFragments().clear();
        }

        /**
         * Inflates a tab label in the event colour with a red rounded badge that is visible only
         * when this position is the chat, Q&A or poll index and that counter is above 0.
         */
        public View getTabView(final int position) {
            View view =  LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_stage_tab, null);
            TextView label_tab = (TextView) view.findViewById(R.id.agenda_stage_tab);
            LinearLayout badge = (LinearLayout) view.findViewById(R.id.agenda_stage_badge);
            label_tab.setText(mFragmentTitleList.get(position));
            label_tab.setTextColor(PreferencesNorralix.getColor(context));

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.RED);
            gd.setCornerRadius(100);
            badge.setBackground(gd);

            // Hidden by default so that tabs without a counter, such as Info, never show a badge.
            badge.setVisibility(View.GONE);

            if(index_chat == position && badge_chat > 0)   badge.setVisibility(View.VISIBLE);
            if(index_qa == position && badge_qa > 0)       badge.setVisibility(View.VISIBLE);
            if(index_poll == position && badge_poll > 0)   badge.setVisibility(View.VISIBLE);

            return view;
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
         * Order of calls decides the tab order, which is why the callers assign index_chat,
         * index_qa and index_poll from their position count.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Handles fullscreen video from the embedded players by adding the player's view over the
     * activity's decor view and restoring the window state when it closes.
     */
    private class ChromeClient extends WebChromeClient {
        protected FrameLayout mFullscreenContainer;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        /**
         * Returns null while no fullscreen view is shown; otherwise it decodes a resource by its
         * numeric id.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Removes the fullscreen view, restores the saved system UI flags and orientation, then
         * tells the WebView the custom view is hidden and drops the callback; it relies on
         * onShowCustomView having stored both.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while a view is already fullscreen closes the current one
            // instead of stacking a second.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current system UI flags and requested orientation are saved before any change so
            // that onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Replaces the system UI visibility flags with a fixed value; onHideCustomView undoes
            // this by restoring the saved flags.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
