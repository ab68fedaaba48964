/*
 * Shows attendee profiles in a pager that wraps around at both ends, and sets up one meeting
 * button whose role depends on how the screen was opened. onCreate picks the attendee list from
 * whichever intent extra is present. It then pads the list with a copy of its last entry in front
 * and a copy of its first entry at the end. It builds one ProfileAttendeeNewFragment per entry and
 * jumps to the chosen attendee. The page listener moves from a padding page to the real page it
 * copies, posts an interaction record for real pages and re-checks the button. Button clicks send
 * Volley POST requests through the shared queue, and the response handlers update the button text
 * and the static request lists held by SMInterestsFragment and SMInterestsManageFragment.
 * currentPage indexes the padded arrayListLead, and both are read by the listener,
 * checkOpenMeetingButton and addInteraccion.
 */
package com.norralix.eventsbox.attendees;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.delegates.MapDelegates2Fragment;
import com.norralix.eventsbox.homeTV.MapHomeTVFragment;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.speedMeetings.interests.SpeedMeetingRequest;
import com.norralix.eventsbox.speedMeetings.meetings2.SMInterestsFragment;
import com.norralix.eventsbox.speedMeetings.meetings2.SMInterestsManageFragment;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAttendeeActivity extends AppCompatActivity {

    /**
     * Pager with one profile fragment per entry of arrayListLead, in the same order.
     */
    private ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Attendee id read from the intent in the explore, map and default modes, then searched for in
     * the list to find its position.
     */
    private int idAttendee;
    /**
     * Attendees in pager order. When the list has more than one entry, onCreate adds two padding
     * entries, so positions 1 to size-2 are the real attendees and a pager position indexes this
     * list directly.
     */
    private ArrayList<Attendee> arrayListLead;
    private Attendee attendee;
    private EventDatabase eventDatabase;
    /**
     * Most recently selected pager position, counted in the padded list; checkOpenMeetingButton
     * and addInteraccion read the attendee at this position.
     */
    private int currentPage;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Position of the attendee to open. It first counts in the unpadded list, and onCreate adds
     * one once the padding is in place.
     */
    private int indexAttendee;

    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event settings loaded once in onCreate for the event id stored in preferences; its
     * open-meeting fields decide whether the button can be shown.
     */
    private Meetmap meetmap;

    private Button meetingButton;

    /**
     * Set only by updateButton. In the interests mode it makes a click cancel the matched request
     * instead of sending a new one.
     */
    private boolean exist_request = false;
    /**
     * Last request matched by updateButton; cancelSpeedMeeting sends its id. It is assigned in the
     * same step that sets exist_request to true.
     */
    private SpeedMeetingRequest request;
    /**
     * Attendee from the sm_user extra in the isMeeting mode; updateButton compares request user
     * ids with its id.
     */
    private Attendee smUser;
    /**
     * Set only in the isMeeting and request_meet branches. The open-meeting branch builds its own
     * local session at click time instead.
     */
    private SPSession spSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferencesApp.isTablet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_attendee);

        this.eventDatabase = EventDatabase.getInstance(DetailAttendeeActivity.this);
        this.daoFactory = new DAOFactory();
        ActivityCompat.postponeEnterTransition(DetailAttendeeActivity.this);

        this.attendeeDAOImplem = daoFactory.createAttendeeDAO();
        this.meetmapDAOImplem = daoFactory.createMeetmapDAO();
        int idEvent = PreferencesNorralix.getIdEvent(getApplicationContext());
        // The open-meeting enable flag and session id of this object gate checkOpenMeetingButton
        // and the re-check in onPageSelected.
        this.meetmap = this.meetmapDAOImplem.selectMeetmapById(this.eventDatabase, idEvent, getApplicationContext());


        this.meetingButton = (Button) findViewById(R.id.meetingSpeedProfile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().hide();
        }

        this.arrayListLead = new ArrayList<>();

        // The source list is chosen by the first extra found, checked in this order: homeTV,
        // explore, map, delegates, listaAttendees, isSearch, then the local database. homeTV,
        // delegates, listaAttendees and isSearch pass a position in the list. explore, map and the
        // default case pass an attendee id that is looked up.
        if (getIntent().hasExtra("homeTV")) {
            arrayListLead.clear();
            if (MapHomeTVFragment.attendeesHomeTV != null) {
                arrayListLead.addAll(MapHomeTVFragment.attendeesHomeTV);
            }
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        } else if (getIntent().hasExtra("explore")) {
            arrayListLead.clear();
            if (MapExploreFragment.attendesView != null) {
                arrayListLead.addAll(MapExploreFragment.attendesView);
            }
            idAttendee = getIntent().getIntExtra("idAttendee", 0);

            // Linear search that keeps the last matching position. If no id matches, indexAttendee
            // keeps its field default of 0, so the first attendee is shown.
            for (int i = 0; i < arrayListLead.size(); i++) {
                if (arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        } else if (getIntent().hasExtra("map")) {
            arrayListLead.clear();
            arrayListLead.addAll(MapMapFragment.allAttendees);
            idAttendee = getIntent().getIntExtra("idAttendee", 0);
            for (int i = 0; i < arrayListLead.size(); i++) {
                if (arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        } else if (getIntent().hasExtra("delegates")) {
            arrayListLead.clear();
            if (MapDelegates2Fragment.attendesView != null) {
                arrayListLead.addAll(MapDelegates2Fragment.attendesView);
            } else {
                arrayListLead = new ArrayList<>();
            }
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        } else if (getIntent().hasExtra("listaAttendees")) {
            // A copy of the list from the intent is padded for wrap paging below.
            arrayListLead = new ArrayList<>((ArrayList<Attendee>) getIntent().getSerializableExtra("listaAttendees"));
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        } else  if (getIntent().hasExtra("isSearch")) {
            arrayListLead.clear();
            arrayListLead.addAll(SearchActivity.arrayListSearch);
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        } else {
            // With no recognised extra, the attendees are read from the local event database
            // through the DAO.
            arrayListLead = this.attendeeDAOImplem.onlyAttendees(this.eventDatabase, this);
            idAttendee = getIntent().getIntExtra("idAttendee", 0);

            for (int i = 0; i < arrayListLead.size(); i++) {
                if (arrayListLead.get(i).getId() == idAttendee) {
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }

        // Get ViewPager from layout
        this.viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);

        // Worked example: [A,B,C] becomes [C,A,B,C,A]. After the first insert, get(1) is the
        // original first entry A. A start index of 1 (B) becomes 2. A single attendee is not
        // padded and gives a pager of one page.
        if (arrayListLead.size() > 1) {
            // Copy the last item to the start and the first item to the end for circular paging
            arrayListLead.add(0, arrayListLead.get(arrayListLead.size() - 1));
            arrayListLead.add(arrayListLead.get(1));
            indexAttendee += 1;
        }

        // Each padded entry gets its own fragment, so the padding pages are separate instances
        // showing the same attendee. The second argument is 0 when launched with isMeeting and 1
        // otherwise.
        List<Fragment> fragments = new ArrayList<>();
        for (Attendee atendee: arrayListLead) {
            if(getIntent().hasExtra("isMeeting")) {
                fragments.add(ProfileAttendeeNewFragment.newInstance(atendee.getId(), 0, false));
            } else {
                fragments.add(ProfileAttendeeNewFragment.newInstance(atendee.getId(), 1, false));
            }
        }
        // Three attendees give five pages, because the padding pages are counted as well.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        // Passing true draws the pages in reverse order, so during a swipe the page on the left is
        // drawn over the page that ZoomOutPageTransformer shrinks.
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());
        // The page listener is registered only after this initial jump, so the jump does not reach
        // onPageSelected and posts no interaction for the first attendee.
        viewPagerDetail.setCurrentItem(indexAttendee);
        // Set by hand so that checkOpenMeetingButton, which runs at the end of onCreate, reads the
        // attendee now on screen.
        currentPage = indexAttendee;


        // Setup a callback when the page changes, using OnPageChangeListener
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For the padded list [C,A,B,C,A] (size 5), landing on 0 jumps to 3, the real C,
                // and landing on 4 jumps to 1, the real A. The jump selects the real page, which
                // enters this method again and sets the title and posts the interaction there.
                currentPage = position;

                if (currentPage == 0) {
                    viewPagerDetail.setCurrentItem(arrayListLead.size() - 2);
                } else if (currentPage == arrayListLead.size() - 1) {
                    viewPagerDetail.setCurrentItem(1);
                } else {
                    setTitle(arrayListLead.get(currentPage).getName(getApplicationContext()));
                    addInteraccion();
                }
                // The button is re-checked only when the event has open meetings enabled and a
                // session id. Otherwise the state set in onCreate is left unchanged.
                if (meetmap.getEnable_open_meetings() != 0 && meetmap.getSession_open_meetings() != 0) {
                    checkOpenMeetingButton();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The button role is chosen by extras: isMeeting for a speed-meeting session, request_meet
        // for a received request, and neither for open meetings.
        if(getIntent().hasExtra("isMeeting")) {
            final Attendee smUserAttendee = (Attendee) getIntent().getSerializableExtra("sm_user");
            final int total_meets = getIntent().getIntExtra("total_meets", 0);
            smUser = smUserAttendee;
            // id_att is the user the request is addressed to. meet_sessions and spSession refer to
            // the same session object from the intent.
            final int id_att = getIntent().getIntExtra("meetingAtt", 0);
            final SPSession meet_sessions = (SPSession) getIntent().getSerializableExtra("meetingSession");
            spSession = meet_sessions;
            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
            // Interests mode: the button toggles between sending and cancelling an interest. Its
            // state comes from the shared SMInterestsFragment request list.
            if (getIntent().hasExtra("interests")) {
                updateButton();
                meetingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (exist_request) {
                            cancelSpeedMeeting();
                        } else {
                            requestSpeedMeeting(meet_sessions, id_att);
                        }
                    }
                });
            } else {
                // The checks run in this order: it is the user's own profile (getMe 1), no slots
                // (getAvailable 0), a request already sent, the local user's meeting limit
                // reached, the other user's limit reached. Only the last, open case gets a click
                // listener. Alpha 180 of 255 dims a button that has no action.
                if (smUserAttendee.getMe() == 1) {
                    meetingButton.setText(getResources().getString(R.string.meeting_request_error_2));
                    meetingButton.getBackground().setAlpha(180);
                } else if (smUserAttendee.getAvailable() == 0) {
                    meetingButton.setText(getResources().getString(R.string.empty_slots));
                    meetingButton.getBackground().setAlpha(180);
                } else {
                    boolean already_request = false;

                    // Scans the shared meeting list for one with this session id and target user.
                    // Any match counts as already requested.
                    for (SpeedMeeting sm : MapNorralixActivity.my_meetings) {
                        if (sm.getSession() == meet_sessions.getId() && sm.getUser() == id_att) {
                            already_request = true;
                        }
                    }

                    if (already_request) {
                        if (spSession.getAuto_accept_requests() == 1) {
                            meetingButton.setText(getResources().getString(R.string.schedule_meeting_already_request));
                        } else {
                            meetingButton.setText(getResources().getString(R.string.meeting_already_request));
                        }
                        meetingButton.getBackground().setAlpha(180);
                    } else  if (total_meets >= spSession.getMax_meetings_user()) {
                        meetingButton.setText(getResources().getString(R.string.meeting_request_error_6));
                        meetingButton.getBackground().setAlpha(180);
                    } else if (smUserAttendee.getNum_meetings_used() >= smUserAttendee.getNum_meetings_max()) {
                        meetingButton.setText(getResources().getString(R.string.meeting_request_error_7));
                        meetingButton.getBackground().setAlpha(180);
                    } else {
                        // A session with auto_accept_requests equal to 1 uses the schedule wording
                        // instead of the request wording.
                        if (spSession.getAuto_accept_requests() == 1) {
                            meetingButton.setText(getResources().getString(R.string.schedule_meeting_request));
                        } else {
                            meetingButton.setText(getResources().getString(R.string.sm_request_meeting));
                        }

                        meetingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                                intent.putExtra("session", meet_sessions);
                                intent.putExtra("user", attendee.getId());
                                intent.putExtra("name", attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
                                // Request code 100 is matched in onActivityResult, which marks the
                                // request as sent when the result is RESULT_OK.
                                startActivityForResult(intent, 100);
                            }
                        });

                    }
                }

                // The suggested extra runs after all the checks above and overrides their result.
                // It restores full alpha and installs the request listener, whichever text those
                // checks set.
                if (getIntent().hasExtra("suggested")) {
                    meetingButton.getBackground().setAlpha(255);
                    if (spSession.getAuto_accept_requests() == 1) {
                        meetingButton.setText(getResources().getString(R.string.schedule_meeting_request));
                    } else {
                        meetingButton.setText(getResources().getString(R.string.sm_request_meeting));
                    }

                    meetingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                            intent.putExtra("session", meet_sessions);
                            intent.putExtra("user", attendee.getId());
                            intent.putExtra("name", attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));
                            startActivityForResult(intent, 100);
                        }
                    });

                }
            }
        } else if(getIntent().hasExtra("request_meet")) {
            // Received-request mode: the button text follows the request's is_match value, and
            // each click goes to setAccept with the same request object, which setAccept updates
            // on success.
            final SpeedMeetingRequest request = (SpeedMeetingRequest) getIntent().getSerializableExtra("request_meet");
            spSession = (SPSession) getIntent().getSerializableExtra("meetingSession");

            meetingButton.setVisibility(View.VISIBLE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

            updateButtonRequest(request);

            meetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   setAccept(request);
                }
            });
        } else {

            // Open-meeting mode: the button starts hidden and checkOpenMeetingButton decides
            // whether it is shown. The click uses startActivity, not startActivityForResult, so
            // onActivityResult does not mark the button as sent.
            meetingButton.setVisibility(View.GONE);
            meetingButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
            meetingButton.setText(getResources().getString(R.string.sm_request_meeting));
            meetingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the session id is filled in, taken from the event's open-meeting
                    // session setting; no other session field is set here.
                    SPSession spSession = new SPSession();
                    spSession.setId(meetmap.getSession_open_meetings());

                    Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
                    intent.putExtra("session", spSession);
                    intent.putExtra("user", attendee.getId());
                    intent.putExtra("name", attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext()));


                    startActivity(intent);
                }
            });
            checkOpenMeetingButton();
        }
    }

    /**
     * Hides the button when the attendee on the current page or the local user has networking 2,
     * when open meetings are off or have no session, or when the current attendee is the logged-in
     * user (ids compared as strings). Otherwise it shows the button. currentPage must be a valid
     * index into arrayListLead.
     */
    public void checkOpenMeetingButton() {
        if (arrayListLead.get(currentPage).getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
            meetingButton.setVisibility(View.GONE);
        } else if (meetmap.getEnable_open_meetings() == 0 || meetmap.getSession_open_meetings() == 0) {
            meetingButton.setVisibility(View.GONE);
        } else if (String.valueOf(arrayListLead.get(currentPage).getId()).equals(PreferencesNorralix.getId(getApplicationContext()))) {
            meetingButton.setVisibility(View.GONE);
        } else {
            meetingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves a fragment list built in advance, indexed by pager position. FragmentPagerAdapter
     * calls getItem only when it holds no fragment for a position yet, so the list order must
     * match the padded attendee list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments) {
            super(supportFragmentManager);


            if (supportFragmentManager.getFragments() != null) {
                supportFragmentManager.getFragments().clear();
            }

            this.fragments = fragments;
        }

        // Returns the page to be displayed at the given page position.
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        // Returns the number of pages the ViewPagers should offer.
        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Finds the request to the smUser whose setter or is_match equals 1. The last match becomes
     * request. With a null or empty list, or no match, exist_request stays false and the button
     * offers to send a request. It runs in onCreate and again after each list refresh.
     */
    public void updateButton() {
        exist_request = false;
        if (SMInterestsFragment.speedMeetingRequests != null) {
            for (SpeedMeetingRequest smr : SMInterestsFragment.speedMeetingRequests) {
                if (smr.getUser_id() == smUser.getId() && (smr.getSetter() == 1 || smr.getIs_match() == 1)) {
                    request = smr;
                    exist_request = true;
                }
            }
        }
        if (!exist_request) {
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        } else {
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }
    }

    /**
     * is_match 0 shows the accept text; any other value shows the cancel text.
     */
    public void updateButtonRequest(SpeedMeetingRequest smr) {
        if (smr.getIs_match() == 0) {
            meetingButton.setText(getResources().getString(R.string.sm_request_accept));
        } else {
            meetingButton.setText(getResources().getString(R.string.sm_request_cancel));
        }
    }

    /**
     * Runs when SendSPRequestActivity returns. Only code 100 with RESULT_OK changes the button. It
     * shows the sent text, is dimmed, and gets an empty listener so no second request can be sent
     * from this screen. spSession is set on this path because only the isMeeting branch starts
     * that activity for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (spSession.getAuto_accept_requests() == 1) {
                meetingButton.setText(getResources().getString(R.string.schedule_meeting_request_sent));
            } else {
                meetingButton.setText(getResources().getString(R.string.sm_request_meeting_sent));
            }
            meetingButton.getBackground().setAlpha(180);
            meetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * position is the page's offset from the centred page: 0 is centred, -1 is one page to the
     * left and 1 is one page to the right. Pages on the left keep the normal slide. Pages on the
     * right stay in place, fading and shrinking.
     */
    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // The transform values are reset because the pager reuses page views, and a view
                // may still carry the fade or scale from its time on the right.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // At position 0.5 the page has alpha 0.5, scale 0.75 + 0.25 * 0.5 = 0.875, and
                // translation of minus half its width, which cancels the slide.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared interacted flag of ProfileAttendeeNewFragment each time this screen
        // comes back to the foreground.
        ProfileAttendeeNewFragment.interacted = false;
    }

    /**
     * Posts an add_interaction record for the attendee on the current page, with the event id,
     * token, device and language. Both the response and any error are ignored. onPageSelected
     * calls it for real pages only, never for the padding pages.
     */
    public void addInteraccion() {
        final String interactionUser = String.valueOf(arrayListLead.get(currentPage).getId());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // Volley calls getParams when it builds the request body, not when the request is
                // queued. The attendee id is taken when the request is queued, so a later swipe
                // does not change it.
                params.put("user", interactionUser);
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("text", "attendee");
                // Locale.getLanguage gives the language code of the default locale, such as "en",
                // without the region.
                String language = Locale.getDefault().getLanguage();
                params.put("lang", language);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * The smUser parameter hides the field of the same name; here it is the target user id from
     * the intent. Sends mm_add_request with an empty comment for the given session.
     */
    private void requestSpeedMeeting(final SPSession spSession, final int smUser) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skipped once the activity is finishing, so no dialog or toast is shown
                        // on a closing screen.
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetSpeedMeetingRequest(response);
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
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_add_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("session", String.valueOf(spSession.getId()));
                params.put("user", String.valueOf(smUser));
                params.put("comment", "");
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 refreshes the request list, and that refresh then updates the button. Error 3 shows
     * meeting_request_error_2, errors 4 and 5 show meeting_request_error_3, and any other value
     * shows the connection message. The response must contain both error and error_name; otherwise
     * a JSONException is thrown, which the listener only prints, and the button does not change.
     */
    private void parseJSONgetSpeedMeetingRequest(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {
            getRequestList();
        } else if (error == 3) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_2))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        } else if (error == 4 || error == 5) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_3))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        }
    }


    /**
     * Sends mm_cancel for the request matched by updateButton. This runs only when exist_request
     * is true, and updateButton sets request in that same step.
     */
    private void cancelSpeedMeeting() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            cancelJSONgetSpeedMeetingRequest(response);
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
                        Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_cancel");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(request.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Error 0 refreshes the request list so the button goes back to its request state. Any other
     * error code shows the connection message.
     */
    private void cancelJSONgetSpeedMeetingRequest(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {
            getRequestList();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        }
    }

    /**
     * Fetches every request for the event with mm_get_requests. updateButton runs after parsing,
     * even if parsing threw, so the button reflects whatever the shared list holds by then.
     */
    private void getRequestList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }

                        try {
                            parseJSONgetRequestListt(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        updateButton();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(DetailAttendeeActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "mm_get_requests");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * With error 0, the shared SMInterestsFragment list is cleared and refilled only with requests
     * whose session matches spSession. A null list stores nothing. A JSONException partway through
     * leaves the list holding only the entries parsed before it. Any other error code leaves the
     * list untouched.
     */
    private void parseJSONgetRequestListt(String response) throws JSONException {
        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {
            JSONArray jArray = json.getJSONArray("results");

            if (SMInterestsFragment.speedMeetingRequests != null) {
                SMInterestsFragment.speedMeetingRequests.clear();
            }

            // Extract data from json and store into ArrayList as class objects
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                SpeedMeetingRequest smData = new SpeedMeetingRequest();
                int id = json_data.getInt("id");
                int status = json_data.getInt("status");
                int session = json_data.getInt("session");
                int accepted = json_data.getInt("accepted");
                String comment = json_data.getString("comment");
                int setter = json_data.getInt("setter");
                int is_match = json_data.getInt("is_match");
                String date = json_data.getString("date");
                String time_start = json_data.getString("time_start");
                String time_end = json_data.getString("time_end");

                JSONObject jObject = json_data.getJSONObject("user");
                int id_user = jObject.getInt("id");
                String name = jObject.getString("name");
                String email = jObject.getString("email");
                String company = jObject.getString("company");

                smData.setId(id);
                smData.setStatus(status);
                smData.setSession(session);
                smData.setAccepted(accepted);
                smData.setComment(comment);
                smData.setSetter(setter);
                smData.setIs_match(is_match);
                smData.setDate(date);
                smData.setTime_start(time_start);
                smData.setTime_end(time_end);

                smData.setUser_id(id_user);
                smData.setUser_name(name);
                smData.setUser_email(email);
                smData.setUser_company(company);

                // spSession is set on this path, because these calls start only from the interests
                // click in the isMeeting branch.
                if (smData.getSession() == spSession.getId()) {
                    if (SMInterestsFragment.speedMeetingRequests != null) {
                        SMInterestsFragment.speedMeetingRequests.add(smData);
                    }
                }
            }
        }
    }

    /**
     * A request with is_match 1 is cancelled with mm_cancel by its id, and on success is_match
     * becomes 0. Otherwise mm_add_request is sent to the request's user in spSession, and on
     * success is_match becomes 1. So a click toggles between the two states.
     */
    private void setAccept(final SpeedMeetingRequest smr) {

        if (smr.getIs_match() == 1) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (isFinishing()) {
                                return;
                            }
                            try {
                                parseJSONgetSpeedMeetingAccept(response, smr, 0);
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
                            Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "mm_cancel");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("meeting", String.valueOf(smr.getId()));
                    return params;
                }
            };

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (isFinishing()) {
                                return;
                            }
                            try {
                                parseJSONgetSpeedMeetingAccept(response, smr, 1);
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
                            Toast.makeText(DetailAttendeeActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "mm_add_request");
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                    params.put("session", String.valueOf(spSession.getId()));
                    params.put("user", String.valueOf(smr.getUser_id()));
                    params.put("comment", "");
                    return params;
                }
            };

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        }
    }

    /**
     * can_cancel is the new is_match value. On success it is written to the request, the button
     * text and every entry with the same id in both SMInterestsManageFragment lists, so those
     * lists match the change. Errors 4 and 5 show meeting_request_error_3, and any other error
     * code shows the connection message.
     */
    private void parseJSONgetSpeedMeetingAccept(String response, SpeedMeetingRequest smr, int can_cancel) throws JSONException {
        JSONObject json = new JSONObject(response);

        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {
            smr.setIs_match(can_cancel);

            updateButtonRequest(smr);

            if (SMInterestsManageFragment.meetingRequests != null) {
                for (SpeedMeetingRequest ref_smr : SMInterestsManageFragment.meetingRequests) {
                    if (ref_smr.getId() == smr.getId()) {
                        ref_smr.setIs_match(can_cancel);
                    }
                }
            }

            if (SMInterestsManageFragment.allRequests != null) {
                for (SpeedMeetingRequest ref_smr : SMInterestsManageFragment.allRequests) {
                    if (ref_smr.getId() == smr.getId()) {
                        ref_smr.setIs_match(can_cancel);
                    }
                }
            }

        } else if (error == 4 || error == 5) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.meeting_request_error_3))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_internet))
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .show();
        }
    }

}
