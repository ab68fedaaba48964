/*
 * Displays the current event's abstracts in a list that can be searched by name, filtered by one
 * category and sorted two ways. Creating the view sends a POST request. A successful reply is
 * parsed on a background task that replaces the cached abstracts and categories in the database.
 * loadExhibitors then reads the database back and fills the lists, and filterAbstracts rebuilds
 * what is shown. If the request fails, the cached rows are loaded instead; with an empty cache, a
 * dialog sends the user back to the main menu. The filter screen is opened with request code 4,
 * and its result sets cat and sort.
 */
package com.norralix.eventsbox.abstracts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.model.Sort.SortAlphabeticalAbstracts;
import com.norralix.eventsbox.model.Sort.SortStandAbstracts;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the event's abstracts. They are fetched from the server and cached in the database. If the
 * request fails, the list falls back to that cache. auxArrayList holds every loaded abstract, and
 * abstractArrayList holds the filtered, sorted subset the adapter displays.
 */
public class MapAbstractsFragment extends Fragment {
    /**
     * Ordering chosen on the filter screen: 0 sorts with SortAlphabeticalAbstracts, and any other
     * value sorts with SortStandAbstracts.
     */
    private int sort = 0;
    /**
     * Selected category id, where 0 means no category filter; a non-zero value keeps only
     * abstracts whose comma-separated categories contain this id as an exact string.
     */
    private int cat = 0;

    private RecyclerView recyclerView;
    private AbstractAdapter abstractAdapter;
    private ArrayList<Abstract> abstractArrayList;
    private ArrayList<Abstract> auxArrayList;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<CatAbstract> catAbstractArrayList;
    private DAOFactory daoFactory;
    private CatAbstractDAOImplem catAbstractDAOImplem;
    private AbstractDAOImplem abstractDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Position of the clicked abstract within abstractArrayList, sent to the detail screen as
     * "indexExhibitor".
     */
    private int indexAbstract;
    /**
     * Bar showing how many abstracts the category filter matched; filterAbstracts makes it visible
     * only while a category is selected.
     */
    private RelativeLayout linearLayoutFilter;
    private TextView results_filter;
    private SearchView searchView;
    private SpinKitView spinKitView;
    private LinearLayout noAbstracts;
    private ImageButton imageButton;
    private SwipeRefreshLayout refreshLayout;


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this, onPrepareOptionsMenu is not called and the search and filter actions never
        // appear.
        setHasOptionsMenu(true);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Passes the current choices to the filter screen; the request code 4 is what
        // onActivityResult checks for.
        if (item.getItemId() == R.id.action_filter) {
            Intent intent = new Intent(getActivity(), FilterAbstractActivity.class);
            intent.putExtra("sort", sort);
            intent.putExtra("cat", cat);
            startActivityForResult(intent, 4);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first removes whatever the menu already holds, so preparing it again does not
        // add the items twice.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_videos, menu);

        MenuItem itemSearch = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        ImageView closeButton = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {            //CLOSE BUTTON CLICKED
                // Restores the filter action that was hidden when the search opened, then empties
                // the query without submitting it.
                menu.findItem(R.id.action_filter).setVisible(true);
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() { //SEARCH BAR CLICKED
            @Override
            public void onClick(View v) {
                // Searching and category filtering are exclusive: the filter action is hidden and
                // cat is reset, so the search starts from the full list.
                menu.findItem(R.id.action_filter).setVisible(false);
                cat = 0;
                filterAbstracts("");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus from the field, because filtering already happens on
                // every text change.
                searchView.clearFocus();
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lower-cased and passed through removeDiacriticalMarks before
                // filterAbstracts compares it with getName_search.
                newText=newText.toLowerCase();
                newText= EventsBoxItemFragment.removeDiacriticalMarks(newText);

                filterAbstracts(newText);

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_abstracts, container, false);
        results_filter = (TextView)rootView.findViewById(R.id.filter_results);
        linearLayoutFilter = (RelativeLayout)rootView.findViewById(R.id.layoutFilterExhibitor);
        imageButton = (ImageButton)rootView.findViewById(R.id.hideFilterExhibitor);
        // The filter bar starts hidden and stays hidden until a category is selected.
        linearLayoutFilter.setVisibility(View.GONE);
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(4);
        shape.setStroke(1, Color.WHITE);
        // Badge background: a rounded shape with a white border, filled with the event colour from
        // preferences.
        shape.setColor(PreferencesNorralix.getColor(getActivity()));

        results_filter.setBackground(shape);
        results_filter.setText("0 "+getResources().getString(R.string.filter_results_title));
        // Starts each new view unfiltered and alphabetically sorted.
        sort = 0; cat = 0;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listMapExhibitors);
        noAbstracts = (LinearLayout)rootView.findViewById(R.id.no_exhibitors);

        daoFactory = new DAOFactory();
        abstractDAOImplem = daoFactory.createAbstractDAOImplem();
        catAbstractDAOImplem = daoFactory.createCatAbstractDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        eventDatabase = EventDatabase.getInstance(getActivity());

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide button drops the category filter and shows the full list again.
                cat = 0;
                filterAbstracts("");
            }
        });
        // These must remain the same instances for the fragment's life, because the adapter holds
        // abstractArrayList and catAbstractArrayList and later code only clears and refills them.
        abstractArrayList = new ArrayList<>();
        catAbstractArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();
        spinKitView = (SpinKitView)rootView.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshExhibitor);

        //Swipe to update
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull re-sends the whole request; loadExhibitors turns the refresh indicator
                // off after reloading.
                getAbstracts();
            }
        });


        if(PreferencesApp.isTablet(getActivity())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        }
        // The list ends up with a single column, replacing the manager set just above.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));

        abstractAdapter = new AbstractAdapter(getContext(), abstractArrayList, catAbstractArrayList,new AbstractAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(Abstract itemClick) {

                int id = itemClick.getId();

                // The index is taken from the filtered list, because the detail screen receives
                // that same list. If no id matches, indexAbstract keeps its previous value.
                for(int i = 0;i < abstractArrayList.size() ; i++) {
                    if(abstractArrayList.get(i).getId() == id) {
                        indexAbstract = i;
                        break;
                    }
                }
                // The filtered list is passed through a static field on MapNorralixActivity as the
                // same live instance, not a copy; only the index travels in the intent.
                MapNorralixActivity.abstractArrayList = abstractArrayList;

                Intent intent = new Intent(getActivity(), DetailAbstractsActivity.class);
                Bundle bundle = new Bundle();

                intent.putExtra("indexExhibitor", indexAbstract);
                intent.putExtras(bundle);

                startActivity(intent);
            }


        });
        recyclerView.setAdapter(abstractAdapter);

        // The spinner stays visible until loadExhibitors or the error path hides it.
        spinKitView.setVisibility(View.VISIBLE);
        getAbstracts();



        return rootView;
    }

    /**
     * Rebuilds abstractArrayList in place from auxArrayList. Reassigning it instead would detach it from
     * the adapter. A non-empty query ignores cat and hides the filter bar.
     */
    void filterAbstracts(String query) {

        abstractArrayList.clear();

        // With an empty query, cat decides the result. For example, cat 5 with categories "3,5,12"
        // splits into "3", "5" and "12" and matches, while "15" does not match.
        if(query.equals("")) {

            if(cat != 0) {

                for(Abstract abstractObject:auxArrayList) {
                    String [] splitValues = abstractObject.getCategories().split(",");
                    for(String catId:splitValues) {
                        if(catId.equals(cat+"")) {
                            // The inner loop keeps going after a match, so an id repeated in one
                            // categories string adds the abstract once per repeat.
                            abstractArrayList.add(abstractObject);
                        }
                    }
                }
                linearLayoutFilter.setVisibility(View.VISIBLE);
                // The count shows only for a category filter, e.g. "4 " followed by the results
                // title.
                results_filter.setText(abstractArrayList.size()+" "+getResources().getString(R.string.filter_results_title));
            } else {
                abstractArrayList.addAll(auxArrayList);
                linearLayoutFilter.setVisibility(View.GONE);
            }

        } else {
            linearLayoutFilter.setVisibility(View.GONE);
            for(Abstract abstractObject:auxArrayList) {
                // A substring match anywhere in getName_search; contains is case-sensitive, so
                // matching depends on the query having been normalised in onQueryTextChange.
                if(abstractObject.getName_search().contains(query)) {
                    abstractArrayList.add(abstractObject);
                }
            }
        }

        // Sorting runs after every rebuild, so the chosen order holds for search, category and
        // full-list views alike.
        if(sort == 0) {
            Collections.sort(abstractArrayList, new SortAlphabeticalAbstracts());
        } else {
            Collections.sort(abstractArrayList, new SortStandAbstracts());
        }


        // Shows the empty-state view whenever nothing matches, including when nothing has loaded
        // yet.
        if(abstractArrayList.size() == 0) {
            noAbstracts.setVisibility(View.VISIBLE);
        } else {
            noAbstracts.setVisibility(View.GONE);

        }

        // A full refresh, because the list contents may change entirely.
        abstractAdapter.notifyDataSetChanged();

    }

    private void getAbstracts() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley delivers on the main thread, possibly after the fragment has left
                        // its activity. Parsing and database writes are moved to parseExhibitors
                        // off the main thread.
                        if (getActivity() != null && isAdded()) {

                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(getActivity() != null && isAdded()){
                            spinKitView.setVisibility(View.GONE);
                            // Any cached abstract means the list can still be shown from the
                            // database; this count query runs on the main thread.
                            if(abstractDAOImplem.select(eventDatabase,getActivity()).size() != 0) {
                                if(isAdded() && getActivity() != null ) {

                                    new loadExhibitors().execute();
                                }
                            } else {
                                // With nothing cached there is nothing to show, so the user must
                                // confirm and is sent to the main menu.
                                noAbstracts.setVisibility(View.VISIBLE);
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The host activity must implement MenuHomeClicked,
                                                // or this cast throws ClassCastException.
                                                MenuHomeClicked activity = (MenuHomeClicked) getActivity();
                                                if (activity != null)
                                                    activity.clickMenuMain();
                                            }
                                        })
                                        .show();
                            }
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: action, key, the stored token, the event id from
                // preferences, the platform and the language.
                Map<String, String> params = new HashMap<>();
                params.put("action", "abstract_get_event");
                params.put("api_key", "YOUR_API_KEY");
                final String token = PreferencesNorralix.getToken(getContext());
                params.put("token", token);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                // Two-letter language of the device's default locale, for example "en".
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        // The request runs asynchronously, and one of the two listeners above handles the outcome.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAbstracts(String string) throws JSONException {

        // A JSONException thrown before the deletes leaves the cache as it was; one thrown later
        // leaves it emptied or only partly filled.
        JSONObject json = new JSONObject(string);

        int error = json.getInt("error");
        json.getString("error_name");

        // Any non-zero error leaves the cache untouched, so the reload that follows shows the
        // previous rows.
        if(error == 0) {

            // Old rows are removed first so the cache mirrors only the latest reply.
            abstractDAOImplem.delete(eventDatabase, getActivity());
            catAbstractDAOImplem.delete(eventDatabase, getActivity());

            JSONArray jsonArrayResults = json.getJSONArray("results");
            JSONArray jsonArrayCat = json.getJSONArray("categories");

            for (int i = 0; i < jsonArrayResults.length(); i++) {
                JSONObject jsonObject = jsonArrayResults.getJSONObject(i);
                Abstract abstractObject = new Abstract(jsonObject, i);
                // Only visible, validated abstracts are cached: for example, hidden 0 with
                // validated 1 is stored, while hidden 1 or validated 0 is dropped.
                if (abstractObject.getHidden() != 1 && abstractObject.getValidated() == 1) {
                    abstractDAOImplem.insert(abstractObject, eventDatabase, getActivity());
                }
            }

            for (int i = 0; i < jsonArrayCat.length(); i++) {
                JSONObject jsonObject = jsonArrayCat.getJSONObject(i);
                CatAbstract catAbstract = new CatAbstract(jsonObject, i);
                catAbstractDAOImplem.insert(catAbstract, eventDatabase, getActivity());
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(resultCode == Activity.RESULT_OK && requestCode == 4){

            // A missing "cat" extra clears the category filter, while a missing "orderExhibitors"
            // extra keeps the current sort.
            cat = intent.getIntExtra("cat", 0);
            sort = intent.getIntExtra("orderExhibitors", sort);

            filterAbstracts("");
        }
    }

    /**
     * Reads the database in the background and attaches each abstract's attendee, looked up by
     * getUser. All three lists are then refilled on the main thread.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read in onPostExecute, which runs afterwards on the main
         * thread.
         */
        private ArrayList<Abstract> abstractsAux;
        private final ArrayList<CatAbstract> catsAux = new ArrayList<>();

        @Override
        protected   String doInBackground(String... params) {

            abstractsAux = abstractDAOImplem.select(eventDatabase, getActivity());
            for(Abstract abstractObject:abstractsAux) {
                // One attendee lookup per abstract, keyed by getUser.
                abstractObject.setAttendee(attendeeDAOImplem.selectAttendee(eventDatabase, abstractObject.getUser(), getActivity()));
            }

            catsAux.addAll(catAbstractDAOImplem.select(eventDatabase, getActivity()));


            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // The fragment may have been detached while the database was being read.
            if(isAdded() && getActivity() != null) {

                abstractArrayList.clear();
                catAbstractArrayList.clear();
                auxArrayList.clear();

                auxArrayList.addAll(abstractsAux);
                abstractArrayList.addAll(abstractsAux);

                catAbstractArrayList.addAll(catsAux);

                if(refreshLayout != null) refreshLayout.setRefreshing(false);
                spinKitView.setVisibility(View.GONE);
                // Reapplies the current category and sort with an empty query, so any search text
                // left in the search view is not reapplied.
                filterAbstracts("");
            }
        }
    }

    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetAbstracts(params[0]);
            } catch (JSONException e) {
                // The error is only logged, and onPostExecute still reloads whatever the database
                // now holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                // The UI is always rebuilt from the database.
                new loadExhibitors().execute();
            }
        }
    }
}
