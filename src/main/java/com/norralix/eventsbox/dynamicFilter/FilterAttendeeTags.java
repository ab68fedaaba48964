/*
 * Lets the user pick attendee filter options and a sort type, then computes the matching
 * attendees. onCreate loads all attendees, the event's Meetmap, whose filter condition picks
 * all-match or any-match, and the filter joins from the intent or the database. It wires a
 * FilterAttendeeTagAdapter whose taps call getRoles2(false) to refresh the show button label. The
 * show button calls getRoles2(true), which also sorts by the stored sort type and closes the
 * screen with the result.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.model.Sort.SortOrder;
import com.norralix.eventsbox.model.Sort.SortSurname;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.VideoFilter;
import com.norralix.eventsbox.videos.VideosFilterAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for choosing attendee filter options and sort order. The filtered, sorted attendees are
 * handed back through MapNorralixActivity.att_filter, and the selection goes back in the result
 * intent.
 */
public class FilterAttendeeTags extends AppCompatActivity {

    private RecyclerView listViewSubrole;

    /**
     * Loaded once in onCreate and not changed afterwards; each getRoles2 call filters from it.
     */
    private ArrayList<Attendee> allAttendees;
    /**
     * Cleared and rebuilt by every getRoles2 call, as is filterSelectedList, so both hold only the
     * result of the latest call.
     */
    private ArrayList<Attendee> finalAttendees;
    private ArrayList<JoinOption> filterSelectedList;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private LinearLayout layout_sort;
    private FilterAttendeeTagAdapter filterAttendeeTagAdapter;
    private JoinDAOImplem joinDAOImplem;
    private RecyclerView recyclerViewSort;
    private VideosFilterAdapter videosFilterAdapter;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Replaced in onCreate by the event's Meetmap; its filter_attendees_cond decides how getRoles2
     * combines the selected options.
     */
    private Meetmap meetmap = new Meetmap();
    private ArrayList<Join> joinArrayList;
    /**
     * Set when the intent has a sort extra; it hides the sort section and the first row's
     * separator.
     */
    private boolean from_meetings = false;
    /**
     * When true, the show button label includes the number of matching attendees once any option
     * is selected.
     */
    private boolean show_total = false;
    private TextView showButton;
    private TextView deleteButton;
    private LinearLayout buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_tags);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.sort_filter));

        if (getIntent().hasExtra("show_total")){
            show_total = getIntent().getBooleanExtra("show_total", false);
        }

        // These views must be found before the first getRoles2 call below, since that call writes
        // the show button's label.
        showButton = findViewById(R.id.agenda_filter_show);
        deleteButton = findViewById(R.id.agenda_filter_delete);
        buttons = findViewById(R.id.agenda_filter_buttons);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setStroke(4,PreferencesNorralix.getColor(this));
        gd.setColor(PreferencesNorralix.getColor(this));
        showButton.setBackground(gd);
        showButton.setTextColor(Color.WHITE);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setCornerRadius(10);
        gd2.setStroke(4,PreferencesNorralix.getColor(this));
        gd2.setColor(Color.WHITE);
        deleteButton.setBackground(gd2);
        deleteButton.setTextColor(PreferencesNorralix.getColor(this));

        GradientDrawable gd_buttons = new GradientDrawable();
        gd_buttons.setStroke(4,Color.parseColor("#e8e7e7"));
        gd_buttons.setColor(Color.WHITE);
        buttons.setBackground(gd_buttons);

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRoles2(true);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset replaces the joins with a fresh list from selectFilters, redraws the rows
                // and recomputes the label without closing the screen.
                joinArrayList.clear();
                joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase, getApplicationContext()));
                filterAttendeeTagAdapter.notifyDataSetChanged();
                getRoles2(false);
            }
        });

        // Only types 0, 2 and 3 are offered here; getRoles2 maps 0 to SortOrder, 2 to SortName and
        // 3 to SortSurname, while type 1 keeps the filtered order.
        ArrayList<VideoFilter> elemFilter = new ArrayList<>();
        elemFilter.add(new VideoFilter(getString(R.string.text_lattest),0));
        elemFilter.add(new VideoFilter(getString(R.string.name_title),2));
        elemFilter.add(new VideoFilter(getString(R.string.last_name_title),3));

        recyclerViewSort =  findViewById(R.id.attendee_sort_recycler_view);
        videosFilterAdapter = new VideosFilterAdapter(this, elemFilter, new VideosFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoFilter elem) {
                // The choice is saved to preferences at once, so it persists even if the screen is
                // left without pressing show; getRoles2 reads it back when closing.
                PreferencesNorralix.setFilterAttendees(elem.getType(), getApplicationContext());
                videosFilterAdapter.setType(elem.getType());
            }
        });
        recyclerViewSort.setAdapter(videosFilterAdapter);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(FilterAttendeeTags.this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewSort.setLayoutManager(flexboxLayoutManager);
        videosFilterAdapter.setType(PreferencesNorralix.getFilterAttendees(this));

        layout_sort = findViewById(R.id.filter_sort);
        // Only the presence of the sort extra matters, not its value; a stored sort type is still
        // applied on close.
        if (getIntent().hasExtra("sort")){
            layout_sort.setVisibility(View.GONE);
            from_meetings = true;
        }

        listViewSubrole = findViewById(R.id.filterSubroles);

        allAttendees = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // meetmap and allAttendees must be loaded before the first getRoles2 call, which reads
        // both.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()), getApplicationContext());
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase, this);
        joinArrayList = new ArrayList<>();

        // A non-empty join list from the caller is used as it is, selected options included, and
        // evaluated at once. An empty list loads the filters from the database without evaluating
        // them, and a missing extra loads them and evaluates.
        if (getIntent().hasExtra("join")) {
            ArrayList<Join> joins = (ArrayList<Join>) getIntent().getSerializableExtra("join");
            if (joins.size() == 0) {
                joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase, getApplicationContext()));
            } else {
                joinArrayList.addAll(joins);
                getRoles2(false);
            }
        } else {
            joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase, getApplicationContext()));
            getRoles2(false);
        }

        // getRoles2 does not use this adapter, so the earlier calls may run before it exists.
        filterAttendeeTagAdapter = new FilterAttendeeTagAdapter(joinArrayList, from_meetings, getApplicationContext(), new FilterAttendeeTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join join) {
                getRoles2(false);
            }
        });

        listViewSubrole.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listViewSubrole.setAdapter(filterAttendeeTagAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setResult, so the caller gets RESULT_CANCELED and att_filter keeps
        // its previous contents.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getRoles2(boolean close) {
        finalAttendees.clear();
        filterSelectedList.clear();
        ArrayList<String> roles = new ArrayList<>();
        int count;
        // Each selected option's id is collected as a string, because attendee join values are
        // compared as text.
        for (Join join : joinArrayList) {
            for (JoinOption tag : join.getJoinOptions()) {
                if (tag.getSelected() == 1) {
                    roles.add(String.valueOf(tag.getId()));
                    filterSelectedList.add(tag);
                }
            }
        }

        // With nothing selected every attendee matches, and the label shows no count even when
        // show_total is set.
        if (roles.size() == 0) {
            finalAttendees.addAll(allAttendees);
            showButton.setText("Mostrar");
        } else {
            for (Attendee attendee : allAttendees) {
                count = 0;
                // An attendee's join value may be one id or a comma-separated list; count tallies
                // each listed id found among the selected ones. Example: with selected ids 4 and
                // 7, an attendee with values "4,9" and "7" scores 2, while one with only "4"
                // scores 1.
                for (Join join : attendee.getJoinArrayList()) {
                    if (join.getValue().contains(",")){
                        String[] textSplit = join.getValue().split(",");
                        for (String item : textSplit){
                            if (roles.contains(item)){
                                count++;
                            }
                        }
                    }else {
                        if (roles.contains(join.getValue())) {
                            count++;
                        }
                    }

                }

                // Condition 0 keeps attendees whose count equals the number of selected ids (the
                // score 2 case above), condition 1 keeps those with at least one match (both
                // cases), and any other value keeps none.
                if (meetmap.getFilter_attendees_cond() == 0) {
                    if (count == roles.size()) {
                        finalAttendees.add(attendee);
                    }
                }else if (meetmap.getFilter_attendees_cond() == 1) {
                    if (count > 0) {
                        finalAttendees.add(attendee);
                    }
                }
            }
            if (show_total){
                showButton.setText("Mostrar (" + finalAttendees.size() + ")");
            }else {
                showButton.setText("Mostrar");
            }

        }

        if (close){
            // The sort type is read from preferences on each close; a value outside 0 to 3 leaves
            // the order unchanged, as type 1 does.
            if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {
                Collections.sort(finalAttendees, new SortOrder());
            } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {
                // Type 1 keeps the current order
            } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2) {
                Collections.sort(finalAttendees, new SortName(getApplicationContext()));
            } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3) {
                Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
            }

            // The result carries only the selected options under fields and the full join list,
            // selection included, under join.
            Intent intent = new Intent();
            intent.putExtra("fields", filterSelectedList);
            intent.putExtra("join", joinArrayList);
            setResult(RESULT_OK, intent);
            // The shared list is cleared and refilled with the sorted matches before finishing, so
            // its readers see only this result.
            MapNorralixActivity.att_filter.clear();
            MapNorralixActivity.att_filter.addAll(finalAttendees);
            finish();
        }
    }
}
