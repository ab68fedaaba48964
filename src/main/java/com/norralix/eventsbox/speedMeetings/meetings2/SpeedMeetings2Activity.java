package com.norralix.eventsbox.speedMeetings.meetings2;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicFilter.FilterAttendeeTags;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.speedMeetings.SMBlockSlotsActivity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;

import java.util.ArrayList;

/**
 * One 1-to-1 meeting session (extra "session"), in tabs: the people to request a meeting with,
 * the interests shown and received, the requests to answer and the meeting calendar. The options
 * menu searches and filters the people and meetings of the tabs, and opens the slot blocking of
 * the session.
 */
public class SpeedMeetings2Activity extends AppCompatActivity {

    private SPSession session;
    /**
     * The tabs show their "not activated" notice when false. As ExhibitorSessionActivity does for
     * the same screens, a session opened from its list is activated.
     */
    private final boolean activated = true;

    // Join filter returned by FilterAttendeeTags, handed back when the filter opens again.
    private final ArrayList<Join> joinArrayListFilter = new ArrayList<>();

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meetings2);

        session = (SPSession) getIntent().getSerializableExtra("session");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(session.getName());
        }

        ViewPager viewPager = findViewById(R.id.speed_meetings2_viewpager);
        TabLayout tabLayout = findViewById(R.id.speed_meetings2_tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(this));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speed_meetings2, menu);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Closing the search brings the filter back and shows everyone again.
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.findItem(R.id.menu_sp_user_filter).setVisible(true);
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        // A text search and a tag filter are not combined, so the filter hides while searching.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.findItem(R.id.menu_sp_user_filter).setVisible(false);
                searchAttendees("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchAttendees(EventsBoxItemFragment.removeDiacriticalMarks(newText.toLowerCase()));
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_sp_user_filter) {
            Intent filterAttendees = new Intent(this, FilterAttendeeTags.class);
            filterAttendees.putExtra("sort", true);
            filterAttendees.putExtra("join", joinArrayListFilter);
            startActivityForResult(filterAttendees, 2000);
            return true;
        } else if (id == R.id.menu_sm_block_slots) {
            Intent blockSlots = new Intent(this, SMBlockSlotsActivity.class);
            blockSlots.putExtra("session", session);
            startActivity(blockSlots);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tabs that list people take the normalized query.
     */
    private void searchAttendees(String query) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SMUsersListFragment) {
                ((SMUsersListFragment) fragment).searchAttendees(query);
            } else if (fragment instanceof SMInterestsFragment) {
                ((SMInterestsFragment) fragment).searchAttendees(query);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 3000: SendSPRequestActivity, which moved a meeting to another slot.
        if (requestCode == 3000) {
            reloadMeetings();
        }
        // 100: SMFeedbackActivity, started by the meeting lists through this activity.
        // 2000: FilterAttendeeTags, which leaves the kept attendees in MapNorralixActivity.att_filter.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (requestCode == 100 && fragment instanceof SMListMeetingsFragment) {
                ((SMListMeetingsFragment) fragment).updateFeedback((SpeedMeeting) data.getSerializableExtra("meeting"));
            } else if (requestCode == 2000) {
                if (fragment instanceof SMUsersListFragment) {
                    ((SMUsersListFragment) fragment).filterAttendees();
                } else if (fragment instanceof SMInterestsFragment) {
                    ((SMInterestsFragment) fragment).filterAttendees();
                } else if (fragment instanceof SMInterestsManageFragment) {
                    ((SMInterestsManageFragment) fragment).filterAttendees();
                } else if (fragment instanceof SMListMeetingsFragment) {
                    ((SMListMeetingsFragment) fragment).filterMeetings();
                }
            }
        }
        if (requestCode == 2000) {
            joinArrayListFilter.clear();
            joinArrayListFilter.addAll((ArrayList<Join>) data.getSerializableExtra("join"));
        }
    }

    /**
     * After a meeting is accepted, rejected or moved in one tab, both meeting tabs (the requests and
     * the calendar) load the meetings again.
     */
    public void reloadMeetings() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SMListMeetingsFragment) {
                ((SMListMeetingsFragment) fragment).getSpeedMeetingList();
            }
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SMUsersListFragment.newInstance(session, activated);
                case 1:
                    // 0: no limit on the interests shown.
                    return SMInterestsFragment.newInstance(session, activated, 0);
                case 2:
                    return SMInterestsManageFragment.newInstance(session, activated);
                case 3:
                    // Screen 1: the requests sent and received.
                    return SMListMeetingsFragment.newInstance(session, activated, 1, true);
                default:
                    // Screen 2: the accepted meetings by day.
                    return SMListMeetingsFragment.newInstance(session, activated, 2, true);
            }
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.sm_title_request_meeting);
                case 1:
                    return getString(R.string.sm_title_interests);
                case 2:
                    return getString(R.string.sm_title_interests_received);
                case 3:
                    return getString(R.string.sm_title_my_requests);
                default:
                    return getString(R.string.sm_title_meeting_calendar);
            }
        }
    }
}
