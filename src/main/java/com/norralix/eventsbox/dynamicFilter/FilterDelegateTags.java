/*
 * Screen for filtering and sorting delegates by tag before handing them back to the screen that
 * opened it. onCreate loads the delegates and the tag groups from the database once and shows the
 * groups in a list. The four sort buttons store a mode from 0 to 3 through PreferencesNorralix.
 * The filter menu action runs getRoles, which keeps the non-VIP delegates carrying every selected
 * tag and then starts sort_attendees. When sorting finishes, the result goes into
 * MapNorralixActivity.att_filter, the selected options are returned in the result intent and the
 * screen closes.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.model.Sort.SortOrder;
import com.norralix.eventsbox.model.Sort.SortSurname;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The sort mode lives in preferences rather than in a field, so this class and sort_attendees read
 * it again at each step instead of caching it.
 */
public class FilterDelegateTags extends AppCompatActivity {

    private RecyclerView listViewSubrole;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Non-VIP subset of allAttendees, rebuilt on every getRoles call.
     */
    private ArrayList<Attendee> attendeesFilter;
    /**
     * Filter result; sort_attendees sorts it in place on a background thread before it is copied
     * into MapNorralixActivity.att_filter.
     */
    private ArrayList<Attendee> finalAttendees;
    private ArrayList<Attendee> allAttendees;
    /**
     * Selected option ids as strings, so they compare directly with the comma-split join values of
     * each attendee.
     */
    private ArrayList<String> arrayListIdSubroles;
    private EventDatabase eventDatabase;
    private JoinDAOImplem joinDAOImplem;

    /**
     * Selected ids joined by semicolons, plus an order marker for modes 0 and 1; for example ids 4
     * and 9 in mode 0 give "4;9;L;".
     */
    private String filterSelected = "";
    /**
     * Gets only the order marker ("L;" or "S;"), never any ids.
     */
    private String filterSelectedStrings = "";
    /**
     * True from the moment getRoles starts a sort until onPostExecute runs; getRoles returns early
     * while it is set.
     */
    private boolean sorting = false;

    private Button buttonSuggest;
    private Button buttonLast;
    private Button buttonName;
    private Button buttonSurname;


    private FilterAttendeeTagAdapter filterAttendeeTagAdapter;
    private ArrayList<Join> joinArrayList;
    /**
     * Selected JoinOption objects, returned to the caller under the "fields" extra.
     */
    private ArrayList<JoinOption> filterSelectedList;

    /**
     * Sized in onCreate to one slot per tag group.
     */
    public static int[] subrolesPosition;
    /**
     * Set true only by suggestes and false by the other three sort buttons; onCreate does not set
     * it, so it reflects the last button press.
     */
    public static boolean suggestedSelected;
    /**
     * Set once a sort finishes: true when the stored mode is 1 at that moment.
     */
    public static boolean suggestedSelectedFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_delegate_tags);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(FilterDelegateTags.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        buttonSuggest = findViewById(R.id.buttonSuggest);
        buttonLast = findViewById(R.id.buttonLast);
        buttonSurname = findViewById(R.id.buttonSurname);
        buttonName = findViewById(R.id.buttonName);

        //Highlight the current sort option
        if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);

        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);

        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        }

        listViewSubrole = findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);

        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();


        //Get delegates from database
        allAttendees = attendeeDAOImplem.getDelegates(eventDatabase, getApplicationContext());

        //Recycle view with all roles
        joinArrayList = new ArrayList<>();
        // getRoles reads the selected flags from these same Join objects, which are also passed to
        // the adapter, so selection state lives in them.
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase, getApplicationContext()));

        // One slot per tag group, matching the size of joinArrayList.
        subrolesPosition = new int[joinArrayList.size()];
        filterAttendeeTagAdapter = new FilterAttendeeTagAdapter(joinArrayList, false, getApplicationContext(), new FilterAttendeeTagAdapter.OnItemClickListener() {
            @Override
            public void onClick(Join item) {

            }
        });
        listViewSubrole.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listViewSubrole.setAdapter(filterAttendeeTagAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Closes without calling setResult, so the caller gets the default cancelled
                // result and att_filter is left unchanged.
                finish();

                return true;

            case R.id.filter_attendee:
                // Starts the filter; the break then falls through to the superclass handler.
                getRoles();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    public void getRoles() {
        // Skipping while a sort runs stops a second pass from clearing finalAttendees while the
        // background task is sorting it.
        if (sorting) {
            return;
        }
        // Clears everything built on the previous call, so repeated taps do not keep adding ids or
        // attendees.
        filterSelected = "";
        filterSelectedStrings = "";
        arrayListIdSubroles.clear();
        filterSelectedList.clear();
        finalAttendees.clear();
        for( Join join : joinArrayList){
            for( JoinOption option : join.getJoinOptions()){
                if(option.getSelected() == 1){
                    arrayListIdSubroles.add(String.valueOf(option.getId()));
                    filterSelectedList.add(option);

                    filterSelected += option.getId() + ";"; // ids
                }
            }

        }

        //order
        if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
            filterSelected += "L;";
            filterSelectedStrings += "L;";
        } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
            filterSelected += "S;";
            filterSelectedStrings += "S;";
        }

        attendeesFilter.clear();
        // Attendees whose getVip() is not 0 are dropped here and never reach the result.
        for (Attendee attendee : allAttendees) {
            if (attendee.getVip() == 0) {
                attendeesFilter.add(attendee);
            }
        }

        int count = 0;

        // Gathers each attendee's join values into one list, splitting comma lists, so "3,7" and
        // "9" become 3, 7 and 9. Values are compared exactly, so " 7" with a leading space would
        // not match "7".
        if (arrayListIdSubroles.size() != 0) {
            for (Attendee attendee : attendeesFilter) {
                int sizeTags = arrayListIdSubroles.size();
                count = 0;
                ArrayList<String> subroles = new ArrayList<>();
                String[] subster;
                for( Join join : attendee.getJoinArrayList()){
                    if(join.getValue().contains(",")){
                        subster = join.getValue().split(",");
                        for (int ii = 0; ii < subster.length; ii++) {
                            subroles.add(subster[ii]);
                        }
                    }
                    else{
                        subroles.add(join.getValue());
                    }

                }
                // Counts matches between selected ids and the attendee's values; the attendee is
                // kept when the count equals the number of selected ids. With 3 and 7 selected,
                // values [3, 7, 9] give 2 of 2 and are kept, while [3, 9] gives 1 and is dropped.
                for (String s2 : arrayListIdSubroles) {
                    for (String s1 : subroles) {
                        if (s2.equals(s1)) count++;
                    }
                }

                if (sizeTags == count) finalAttendees.add(attendee);
            }
        }
        else{ //no tags selected: keep all
            // With no tag selected, every non-VIP delegate is kept.
            finalAttendees.addAll(attendeesFilter);
        }

        // The flag is raised before the task starts and lowered in onPostExecute.
        sorting = true;
        new sort_attendees().execute();
    }

    /**
     * Sorts finalAttendees in place off the main thread; the returned value is always null, so
     * onPostExecute works from the field.
     */
    private class sort_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {


        @Override
        protected ArrayList<Attendee> doInBackground(String... params) {

            // The mode is read again here, at sort time. In mode 1 the list keeps the order it had
            // after filtering, which follows getDelegates.
            if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 0) {
                Collections.sort(finalAttendees, new SortOrder());
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1) {
                // suggested: keep the current order
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 2) {
                Collections.sort(finalAttendees, new SortName(getApplicationContext()));
            } else if (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 3) {
                Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendees) {
            super.onPostExecute(attendees);
            // Cleared before the isFinishing check, so the flag is reset even when the screen is
            // already closing.
            sorting = false;

            // If the screen is already closing, neither the result nor att_filter is written.
            if (isFinishing()) {
                return;
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("fields", filterSelectedList);
            setResult(RESULT_OK, returnIntent);

            // The shared list's contents are replaced rather than the list being reassigned, so
            // anything holding a reference to att_filter sees the new delegates.
            MapNorralixActivity.att_filter.clear();
            MapNorralixActivity.att_filter.addAll(finalAttendees);
            suggestedSelectedFinal = PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1;

            finish();

        }
    }

    /**
     * Stores mode 1 at once, so the choice persists even if the screen is then left through the
     * home button without filtering.
     */
    public void suggestes(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(1, getApplicationContext());
        suggestedSelected = true;

    }

    /**
     * Stores mode 0, which sort_attendees handles with SortOrder.
     */
    public void lastest(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(0, getApplicationContext());
        suggestedSelected = false;

    }

    /**
     * Stores mode 2, which sort_attendees handles with SortName.
     */
    public void names(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(2, getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Stores mode 3, which sort_attendees handles with SortSurname.
     */
    public void surnames(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray, 0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0, 0);
        PreferencesNorralix.setFilterDelegates(3, getApplicationContext());
        suggestedSelected = false;
    }
}
