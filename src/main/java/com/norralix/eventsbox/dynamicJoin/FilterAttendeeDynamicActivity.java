/*
 * Lets the user pick one sort mode and at most one option per dynamic field, then builds the
 * filtered attendee list. onCreate restores the saved sort mode into the four buttons and loads
 * attendees and filter fields from the local database. It then hands the static subrolesPosition
 * array to FilterAttendeeDynamicAdapter, whose spinners write each field's choice into it.
 * Confirming from the menu runs getSpiners, which reads that array rather than the on-screen rows.
 * getSpiners publishes the matching attendees through MapNorralixActivity.att_filter and the
 * result intent, then posts a log of the filter through addInteraccion before finishing.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.Map;

/**
 * Lets the user pick one sort mode and at most one option per dynamic field. On confirm it writes
 * the non-VIP attendees that hold every chosen option, sorted, into
 * MapNorralixActivity.att_filter. It also returns the chosen options to the caller and logs the
 * filter to the server.
 */
public class FilterAttendeeDynamicActivity extends AppCompatActivity {

    /**
     * Static, so choices survive from one opening of the screen to the next. Entry i is the
     * spinner position for field i: 0 means the title placeholder (no choice), and n means option
     * n-1 of that field.
     */
    public static int[] subrolesPosition;
    private ListView listViewSubrole;
    private FilterAttendeeDynamicAdapter filterAttendeeDynamicAdapter;
    private ArrayList<Join> joinArrayList;
    private ArrayList<Attendee> attendeesFilter;
    private ArrayList<Attendee> allAttendees;
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Attendee> finalAttendees;
    private ArrayList<JoinOption> filterSelectedList;
    private Button buttonLast, buttonSuggest, buttonName, buttonSurname;
    /**
     * Set by the four sort handlers, true only for mode 1. It is copied to suggestedSelectedFinal
     * only on confirm, so leaving through the home button does not publish it.
     */
    public static boolean suggestedSelected;
    public static boolean suggestedSelectedFinal;
    /**
     * filterSelected and filterSelectedStrings are semicolon-separated lists built by getSpiners
     * and read by addInteraccion's getParams when Volley builds the request body.
     */
    private String tokenShared, filterSelected = "", filterSelectedStrings = "";
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private JoinDAOImplem joinDAOImplem;
    private DAOFactory daoFactory;
    private int EVENT_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee_dynamic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        tokenShared = getSharedPreferences("HMPrefs", MODE_PRIVATE).getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);
        buttonSuggest = (Button) findViewById(R.id.buttonSuggest);
        buttonLast = (Button) findViewById(R.id.buttonLast);
        buttonSurname = (Button) findViewById(R.id.buttonSurname);
        buttonName = (Button) findViewById(R.id.buttonName);

        // The stored sort mode is 0 latest, 1 suggested, 2 name or 3 surname; the selected button
        // gets white text. Any other value leaves the buttons as the layout defines them.
        if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {

            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                    0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                    0);

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {

            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,
                    0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                    0);

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2) {

            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.blanco));
            buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                    0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                    0);

        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3) {

            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                    0, 0, 0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                    0);
        }

        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<Attendee>();
        allAttendees = new ArrayList<Attendee>();
        arrayListIdSubroles = new ArrayList<String>();
        finalAttendees = new ArrayList<Attendee>();
        filterSelectedList = new ArrayList<JoinOption>();
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // Includes VIP attendees; getSpiners drops them later.
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase, this);

        joinArrayList = new ArrayList<>();
        joinArrayList.addAll(joinDAOImplem.selectFilters(eventDatabase, getApplicationContext()));

        // The restore runnable uses the visible child index as the field index. Child i is field i
        // only while the list shows from its first row.
        if (subrolesPosition == null || subrolesPosition.length != joinArrayList.size()) {
            // A new array is all zeros, so when the number of fields changes every saved choice
            // resets to the placeholder.
            subrolesPosition = new int[joinArrayList.size()];
        }
        // Kept unfocusable until the delayed restore below has run.
        listViewSubrole.setFocusable(false);
        filterAttendeeDynamicAdapter = new FilterAttendeeDynamicAdapter(FilterAttendeeDynamicActivity.this, joinArrayList, R.layout.item_listview_subroles, subrolesPosition);
        listViewSubrole.setAdapter(filterAttendeeDynamicAdapter);

        // Restore the previously selected spinner positions once the rows are laid out
        final Handler handler = new Handler();
        // The 50 ms delay gives the ListView time to create its child rows; before that
        // getChildCount would be 0 and nothing would be restored.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int position = 0; position < listViewSubrole.getChildCount(); position++) {
                    Spinner spinner = listViewSubrole.getChildAt(position).findViewById(R.id.filterRolItem);
                    // This fires the adapter's item listener, which writes the same value back
                    // into subrolesPosition.
                    spinner.setSelection(subrolesPosition[position]);
                }
                listViewSubrole.setFocusable(true);
            }
        }, 50);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Finishing without setResult returns RESULT_CANCELED to the caller and leaves att_filter
        // as it was.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.filter_attendee) {
            // getSpiners finishes the activity, so the filter is applied and the screen closes in
            // one step.
            getSpiners();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each sort handler takes a View so it can serve as a click handler. It restyles the buttons
     * like the matching branch in onCreate and persists the mode so onCreate and getSpiners read
     * the same value.
     */
    public void suggestes(View view) {


        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,
                0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                0);


        PreferencesNorralix.setFilterAttendees(1, getApplicationContext());
        suggestedSelected = true;
    }

    public void lastest(View view) {

        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                0);

        PreferencesNorralix.setFilterAttendees(0, getApplicationContext());
        suggestedSelected = false;
    }

    public void names(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.blanco));
        buttonSurname.setTextColor(getResources().getColor(R.color.color_text_sort));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                0);

        PreferencesNorralix.setFilterAttendees(2, getApplicationContext());
        suggestedSelected = false;
    }

    public void surnames(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonName.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSurname.setTextColor(getResources().getColor(R.color.blanco));

        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,
                0, 0, 0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time, 0, 0,
                0);

        PreferencesNorralix.setFilterAttendees(3, getApplicationContext());
        suggestedSelected = false;
    }


    /**
     * Applies the current choices. The steps run in this order: build the log strings, collect the
     * chosen option ids, drop VIP attendees, keep those holding every id, sort by the stored mode,
     * then publish and finish.
     */
    public void getSpiners(){

        filterSelected = ""; filterSelectedStrings = "";
        // Only modes 0 and 1 add a prefix ("L;" or "S;"); modes 2 and 3 add nothing to the log
        // strings.
        if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {
            filterSelected += "L" + ";";
            filterSelectedStrings += "L" + ";";
        } else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {
            filterSelected += "S" + ";";
            filterSelectedStrings += "S" + ";";
        }

        // The lists are member fields, so they are cleared to avoid carrying entries from an
        // earlier call.
        attendeesFilter.clear();
        arrayListIdSubroles.clear();
        filterSelectedList.clear();
        finalAttendees.clear();

        List<String> spinnerRead = new ArrayList();
        // Every field's choice, kept by the adapter's spinners, shown on screen or not
        for (int position = 0; position < joinArrayList.size(); position++) {
            if (subrolesPosition[position] != 0) {
                // Subtracting 1 skips the placeholder. For example, subrolesPosition {0, 2} skips
                // field 0 and takes option index 1 of field 1.
                String selected = joinArrayList.get(position).getJoinOptions().get(subrolesPosition[position] - 1).getValue();
                spinnerRead.add(selected);
                filterSelectedStrings += selected + ";";
                // The id of every option whose value equals the chosen text is added, so two
                // options sharing a value both become required ids.
                for (JoinOption joinOption : joinArrayList.get(position).getJoinOptions()) {
                    if (joinOption.getValue().equals(selected)) {
                        arrayListIdSubroles.add(String.valueOf(joinOption.getId()));
                        filterSelectedList.add(joinOption);
                        filterSelected += String.valueOf(joinOption.getId()) + ";";
                    }
                }
            }
        }

        // This strips the trailing semicolon only when some field was chosen. With options 7 "A"
        // and 12 "B" in mode 0, the results are "L;7;12" and "L;A;B". With no field chosen in mode
        // 0, "L;" keeps its semicolon.
        if (spinnerRead.size() != 0 && filterSelected.endsWith(";")) {
            filterSelected = filterSelected.substring(0, filterSelected.length() - 1);
            filterSelectedStrings = filterSelectedStrings.substring(0, filterSelectedStrings.length() - 1);
        }

        for (Attendee attendee : allAttendees) {
            if (attendee.getVip() == 0) {
                attendeesFilter.add(attendee);
            }
        }

        if (arrayListIdSubroles.size() != 0) {
            for (Attendee attendee : attendeesFilter) {

                int ids = arrayListIdSubroles.size();
                int equals = 0;

                ArrayList<String> valuesRoles = new ArrayList();
                // An attendee's join value may hold several option ids separated by commas, so
                // each one becomes its own token.
                for (Join joinAttendee : attendee.getJoinArrayList()) {
                    if (joinAttendee.getValue().contains(",")) {
                        String[] value_split = joinAttendee.getValue().split(",");
                        for (int i = 0; i < value_split.length;i++){
                            valuesRoles.add(value_split[i]);
                        }
                    } else {
                        valuesRoles.add(joinAttendee.getValue());
                    }
                }

                // This counts every (id, token) pair that matches. For ids {7, 12} and tokens
                // {"7", "12", "3"}, equals reaches 2, which equals ids, so the attendee is kept.
                for (String id : arrayListIdSubroles) {
                    for (String role : valuesRoles) {
                        if (id.equals(role)) {
                            equals++;
                        }
                    }
                }

                if (ids == equals) {
                    finalAttendees.add(attendee);
                }
            }
        }else {
            // With no field chosen, every non-VIP attendee passes.
            finalAttendees.addAll(attendeesFilter);
        }

        if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 0) {
            Collections.sort(finalAttendees, new SortOrder());
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 1) {
            // Suggested order keeps the list as it is
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 2) {
            Collections.sort( finalAttendees, new SortName(getApplicationContext()));
        }else if (PreferencesNorralix.getFilterAttendees(getApplicationContext()) == 3) {
            Collections.sort( finalAttendees, new SortSurname(getApplicationContext()));
        }

        // The result carries the chosen JoinOption objects under "fields".
        Intent intento = new Intent();
        intento.putExtra("fields", filterSelectedList);
        setResult(RESULT_OK, intento);

        // The contents of the static list are replaced rather than the list itself, so any holder
        // of that list sees the new attendees.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);

        suggestedSelectedFinal = suggestedSelected;
        // The request is only queued here; it runs after finish, and its response and any error
        // are ignored.
        addInteraccion();
        finish();
    }

    /**
     * Posts form parameters that log the applied filter under action "add_log_filter", with the
     * event id, device type and token from preferences.
     */
    public void addInteraccion() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "add_log_filter");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("device", "android");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put( "filter" ,filterSelected.trim());
                params.put("filter_text", filterSelectedStrings.trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
