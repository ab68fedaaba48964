/*
 * Loads the event's delegates and its filter joins from the local database. The user picks at most
 * one option per join through list spinners and a sort order through four buttons. Spinner choices
 * live in the static subrolesPosition array, which the adapter shares and getSpiners reads back.
 * The sort choice is saved at once through PreferencesNorralix as a code from 0 to 3 and read
 * again wherever it matters. On the menu's filter action, getSpiners keeps the attendees whose
 * getVip() is 0 and who hold every chosen option id, then sorts them and publishes the result. It
 * then queues a log request through Volley and closes the screen.
 */
package com.norralix.eventsbox.dynamicFilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dynamicJoin.FilterAttendeeDynamicAdapter;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Sort.SortName;
import com.norralix.eventsbox.model.Sort.SortOrder;
import com.norralix.eventsbox.model.Sort.SortSurname;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen that narrows the event's delegates by the chosen join options and sort order. Results
 * leave two ways: the filtered list replaces MapNorralixActivity.att_filter, and the chosen
 * JoinOption list is returned under "fields".
 */
public class FilterDelegatesDynamicActivity extends AppCompatActivity {

    /**
     * Read from PreferencesNorralix in onCreate; addInteraccion reads the event id from
     * preferences again instead of using this field.
     */
    private int EVENT_INT;

    private ListView listViewSubrole;
    /**
     * The filter joins from selectFilters; their order defines the index shared by the adapter
     * rows and subrolesPosition.
     */
    private ArrayList<Join> joinArrayList;
    private Button buttonSuggest;
    private Button buttonLast;
    private Button buttonName;
    private Button buttonSurname;
    /**
     * Built by getSpiners as a ';'-separated string of an optional sort letter followed by the
     * chosen option ids, and sent as "filter".
     */
    private String filterSelected = "";
    /**
     * Same layout as filterSelected, but with the chosen option values instead of ids, and sent as
     * "filter_text".
     */
    private String filterSelectedStrings = "";
    private String tokenShared;

    /**
     * Set only by the sort buttons, and true only for Suggested. suggestedSelectedFinal is set
     * from the saved sort only when the filter is applied, so leaving through home leaves
     * suggestedSelectedFinal unchanged.
     */
    public static boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;
    /**
     * All delegates from getDelegates; their order is the one the Suggested sort keeps.
     */
    private ArrayList<Attendee> allAttendees;
    /**
     * The matching, sorted attendees that are copied into MapNorralixActivity.att_filter.
     */
    private ArrayList<Attendee> finalAttendees;
    /**
     * Candidates for matching: only the delegates whose getVip() is 0.
     */
    private ArrayList<Attendee> attendeesFilter;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    /**
     * Ids, as strings, of every chosen option; they are compared against the values in each
     * attendee's joins.
     */
    private ArrayList<String> arrayListIdSubroles;

    private FilterAttendeeDynamicAdapter filterAttendeeDynamicAdapter;
    /**
     * One saved spinner position per filter join, indexed like joinArrayList. It is static, so
     * code outside this screen can read it, and onCreate reallocates it only when the number of
     * joins changes.
     */
    public static int[] subrolesPosition;
    /**
     * The chosen JoinOption objects, returned to the caller under "fields".
     */
    private ArrayList<JoinOption> filterSelectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));

        }
        tokenShared = getSharedPreferences("HMPrefs", MODE_PRIVATE).getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest =(Button)findViewById(R.id.buttonSuggest);
        buttonLast =(Button)findViewById(R.id.buttonLast);
        buttonSurname =(Button)findViewById(R.id.buttonSurname);
        buttonName =(Button)findViewById(R.id.buttonName);

        // Highlights the button for the saved sort code in R.color.blanco and greys the other
        // three. Code 0 matches lastest, 1 suggestes, 2 names and 3 surnames. Only code 1 switches
        // the suggest icon to its white variant. Any other code leaves the layout's own styling.
        if ((PreferencesNorralix.getFilterDelegates(getApplicationContext())) == 0) {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        } else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext())) == 1) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        } else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext())) == 2) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        } else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext())) == 3) {
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }




        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        filterSelectedList = new ArrayList<>();
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        allAttendees = attendeeDAOImplem.getDelegates(eventDatabase,getApplicationContext());

        joinArrayList = new ArrayList<>();
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase,getApplicationContext()));
        // Keeping the array when the join count is unchanged lets earlier choices survive
        // reopening the screen. A new array starts every entry at 0, which means no choice.
        if (subrolesPosition == null || subrolesPosition.length != joinArrayList.size()) {
            subrolesPosition = new int[joinArrayList.size()];
        }

        // The adapter receives the same array object, so the positions its spinners store are
        // exactly what getSpiners reads.
        filterAttendeeDynamicAdapter = new FilterAttendeeDynamicAdapter(this, joinArrayList, R.layout.item_listview_subroles, subrolesPosition);
        listViewSubrole.setAdapter(filterAttendeeDynamicAdapter);


        // Restore the previously chosen spinner positions once the list rows exist
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Child index i is offset by the first visible position to give the join index.
                // Only rows already attached are counted; the 50 ms delay
                // gives the list time to create them.
                for(int i = 0; i < listViewSubrole.getChildCount(); i++){
                    Spinner s = listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    s.setSelection(subrolesPosition[listViewSubrole.getFirstVisiblePosition() + i]);

                }
            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes without calling setResult, so the caller gets RESULT_CANCELED and att_filter
        // is left untouched. A sort code saved by a sort button stays saved.
        if(id == android.R.id.home){
            finish();
            return true;
        }

        if(id == R.id.filter_attendee){
            getSpiners();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves code 1 at once, so the choice persists even if the filter is never applied. It is the
     * only sort button that sets suggestedSelected to true. v is not read.
     */
    public void suggestes(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        PreferencesNorralix.setFilterDelegates(1,getApplicationContext());
        suggestedSelected = true;
    }

    /**
     * Saves code 0, which getSpiners sorts with SortOrder and prefixes with "L".
     */
    public void lastest(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);

        PreferencesNorralix.setFilterDelegates(0,getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Saves code 2, which getSpiners sorts with SortName and which adds no prefix letter.
     */
    public void names(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        PreferencesNorralix.setFilterDelegates(2,getApplicationContext());
        suggestedSelected = false;
    }

    /**
     * Saves code 3, which getSpiners sorts with SortSurname and which adds no prefix letter.
     */
    public void surnames(View v) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        PreferencesNorralix.setFilterDelegates(3,getApplicationContext());
        suggestedSelected = false;
    }


    /**
     * Builds the log strings and the filtered list from the saved spinner positions and the saved
     * sort code. It then sets the result, refills att_filter, queues the log request and finishes
     * the activity.
     */
    public void getSpiners(){

        // Both strings restart empty so that each call begins with only the sort prefix.
        filterSelected = "";
        filterSelectedStrings = "";

        // Only codes 0 and 1 add a letter ("L" or "S"); Name and Surname sorts leave both strings
        // without a prefix.
        if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==0){
            filterSelected = filterSelected + "L" + ";";
            filterSelectedStrings = filterSelectedStrings + "L" + ";";
        }else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==1){
            filterSelected = filterSelected + "S" + ";";
            filterSelectedStrings = filterSelectedStrings + "S" + ";";
        }

        attendeesFilter.clear();
        List<String> filterList = new ArrayList<>();
        // Every join's choice, kept by the adapter's spinners, shown on screen or not
        for(int j = 0; j < joinArrayList.size(); j++){
            // Position 0 means no choice for this join. Position p picks option p-1, so position 2
            // selects the join's second option.
            if(subrolesPosition[j] != 0) {
                String role = joinArrayList.get(j).getJoinOptions().get(subrolesPosition[j] - 1).getValue();
                filterList.add(role);
                filterSelectedStrings = filterSelectedStrings + role + ";";

                // Every option of this join whose value equals the chosen value adds its id. Two
                // options sharing a value therefore both add ids, and an attendee must then match
                // both.
                for(JoinOption option : joinArrayList.get(j).getJoinOptions()){
                    if(option.getValue().equals(role)){
                        arrayListIdSubroles.add(String.valueOf(option.getId()));
                        filterSelectedList.add(option);
                        filterSelected = filterSelected + option.getId() + ";";
                    }
                }
            }
        }

        // Example: sort code 1 with ids 4 and 9 chosen builds "S;4;9;", which is trimmed to
        // "S;4;9", and the text becomes "S;Red;Blue". With no option chosen nothing is trimmed, so
        // "S;" keeps its semicolon.
        if(filterList.size() != 0) {
            if(filterSelected.endsWith(";")){
                filterSelected = filterSelected.substring(0, filterSelected.length()-1);
                filterSelectedStrings = filterSelectedStrings.substring(0, filterSelectedStrings.length()-1);
            }
        }

        for(Attendee attendee: allAttendees){
            if(attendee.getVip() == 0){
                attendeesFilter.add(attendee);
            }
        }

        if(arrayListIdSubroles.size() != 0) {
            // An attendee is kept only if every selected option id appears among its join values
            for (Attendee attendee : attendeesFilter) {
                // The count of chosen ids must be matched exactly. Example: chosen ids ["4","9"]
                // and join values "4,9" and "2" split into [4,9,2], giving 2 matches, so the
                // attendee is kept; with only "4" there is 1 match and the attendee is dropped.
                int conditionsForPerson = arrayListIdSubroles.size();
                int conditionsForPersonFulfilled = 0;

                ArrayList<String> joinAttendeeArray = new ArrayList<>();
                for(Join join : attendee.getJoinArrayList()){
                    // Comma-separated values are split so that each id is compared on its own;
                    // single values are added whole.
                    if(join.getValue().contains(",")){
                        String[] split = join.getValue().split(",");
                        for(int i = 0; i < split.length; i++){
                            joinAttendeeArray.add(split[i]);
                        }
                    }else {
                        joinAttendeeArray.add(join.getValue());
                    }
                }

                for (String idSubrole : arrayListIdSubroles) {
                    for (String idSubroleAttendee : joinAttendeeArray) {
                        if (idSubrole.equals(idSubroleAttendee)) {
                            conditionsForPersonFulfilled++;
                        }
                    }
                }

                if (conditionsForPerson == conditionsForPersonFulfilled) {
                    finalAttendees.add(attendee);
                }

            }
        }else{
            // With no option chosen, every candidate passes.
            finalAttendees.addAll(attendeesFilter);
        }



        // Code 0 sorts with SortOrder, 2 with SortName and 3 with SortSurname. Code 1 and any
        // other code leave the getDelegates order.
        if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==0){
            Collections.sort(finalAttendees, new SortOrder());
        }else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==1){
            // Suggested order keeps the list as it is
        }else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==2){
            Collections.sort(finalAttendees, new SortName(getApplicationContext()));
        }else if ((PreferencesNorralix.getFilterDelegates(getApplicationContext()))==3){
            Collections.sort(finalAttendees, new SortSurname(getApplicationContext()));
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("fields", filterSelectedList);
        // The result must be set before finish() so that the caller receives "fields".
        setResult(Activity.RESULT_OK,returnIntent);

        // The static list is cleared and refilled in place, so anything holding that list object
        // sees the new contents.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        // True only when the saved code is 1, whichever button was tapped last.
        suggestedSelectedFinal = (PreferencesNorralix.getFilterDelegates(getApplicationContext()) == 1);
        // The request is only queued here; it runs on its own after finish().
        addInteraccion();
        finish();

    }

    /**
     * Sends a form POST that logs the applied filter for this event. Both listeners ignore the
     * outcome, so a failed request has no effect on the screen or the result.
     */
    public void addInteraccion() {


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
                }){

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action","add_log_filter");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("device","android");
                // The token comes from PreferencesNorralix, not from tokenShared read in onCreate.
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // trim() removes only surrounding whitespace; the inner and trailing semicolons
                // stay.
                params.put("filter", filterSelected.trim());
                params.put("filter_text", filterSelectedStrings.trim());
                // Sends the device's default language code.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;

            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }



}
