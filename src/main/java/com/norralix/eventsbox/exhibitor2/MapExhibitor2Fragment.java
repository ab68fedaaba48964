/*
 * Shows the current event's exhibitors in a grid read from the local database, with a search box
 * and a category filter screen on top. menu_type and menu_content can restrict the grid to a set
 * of category ids or exhibitor ids. While PreferencesApp.getExhibitorsOpen is false, opening the
 * screen first runs a chain of POST requests that refreshes boards, speakers, sponsors, documents,
 * agenda and agenda categories; each step starts the next from a Volley listener, an AgendaAPI
 * callback or an AsyncTask's onPostExecute, and the chain ends in getExhibitors. getExhibitors
 * stores its reply through parseExhibitors, then loadExhibitors reads the database off the main
 * thread, fills auxArrayList and catExhibitorArrayList, and hands over to filterExhibitors.
 * filterExhibitors is the one place that rebuilds the shown list, from auxArrayList, the category
 * selection flags, the search text and the sort field.
 */
package com.norralix.eventsbox.exhibitor2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.lifecycle.ViewModelProviders;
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
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorAdapter;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.FilterExhibitor2Activity;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Sort.SortAlphabeticalExhibitors;
import com.norralix.eventsbox.model.Sort.SortExhibitors;
import com.norralix.eventsbox.model.Sort.SortStandExhibitors;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.model.SubCatExhibitor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate reads the menu restriction from the arguments, onAttach turns
 * on the options menu, and onCreateView builds the views and DAOs and starts loading. After that,
 * the menu, the filter screen result and the async tasks all end by calling filterExhibitors.
 */
public class MapExhibitor2Fragment extends Fragment {

    /**
     * Every exhibitor loaded for this screen's menu restriction, in database order. It is the
     * source that filterExhibitors selects from, and it is refilled in place only by
     * loadExhibitors.
     */
    private ArrayList<Exhibitor> auxArrayList;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private ExhibitorAdapter exhibitorAdapter;
    /**
     * The exhibitors currently shown, after search, category filters and sorting. This same list
     * object is passed to the adapter, and it is later only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<Exhibitor> exhibitors;
    private RecyclerView recyclerView;
    private LinearLayout noExhibitors;

    /**
     * Position in exhibitors of the last clicked item, sent to the detail screen. If no id
     * matches, it keeps its previous value, which starts at 0.
     */
    private int indexExhibitor;

    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;

    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;

    /**
     * The categories that apply to the loaded exhibitors. The selected and hidden flags on each
     * category and its subcategories are the filter state that filterExhibitors reads. The list is
     * sent to the filter screen and replaced by the list that screen returns.
     */
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    private DocumentViewModel documentViewModel;
    private AgendaAPI agendaAPI;

    private SearchView searchView;
    /**
     * Null until initVolleyCallback runs; onCreateView then hands it to the AgendaAPI it creates.
     */
    private IResult mResultCallback = null;

    /**
     * Order of the shown list: -1 uses SortExhibitors, 0 alphabetical, and any other value stand
     * order. It is reset to -1 in onCreateView and set from the filter screen's result.
     */
    private int sort = -1;
    /**
     * Recomputed on every filterExhibitors call and passed to the adapter.
     */
    private boolean any_stand = false;

    private TextView results_filter;
    private RelativeLayout linearLayoutFilter;
    private ImageButton imageButton;

    /**
     * 0 applies no restriction; 1 means menu_content lists category ids, 2 that it lists exhibitor
     * ids, in both cases comma-separated.
     */
    private int menu_type = 0;
    private String menu_content = "";

    /**
     * Both values are stored boxed through putSerializable. onCreate reads them back with getInt
     * and getString, which works because the stored objects are an Integer and a String.
     */
    public static MapExhibitor2Fragment newInstance(int type, String content) {
        MapExhibitor2Fragment fragment = new MapExhibitor2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("menu_type", type);
        args.putSerializable("menu_content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or keys keep the defaults 0 and "", which loadExhibitors treats as no
        // restriction.
        if (getArguments() != null) {
            if(getArguments().containsKey("menu_type")) {
                menu_type = getArguments().getInt("menu_type");
            }
            if(getArguments().containsKey("menu_content")) {
                menu_content = getArguments().getString("menu_content");
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this call the fragment gets no onPrepareOptionsMenu or onOptionsItemSelected
        // callbacks, so neither search nor the filter action would appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and re-inflated on every prepare, so the listeners below are
        // attached to fresh items each time. Inflating without the clear would add the items a
        // second time.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_videos, menu);

        searchView =  (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The close icon shows the filter action again, empties the query and collapses the search
        // view.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.findItem(R.id.action_filter).setVisible(true);
                searchView.setQuery("",false);
                searchView.setIconified(true);
            }
        });

        // Opening search hides the filter action and drops all category selections, so the search
        // text is then matched against every loaded exhibitor with no category filter on top.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.findItem(R.id.action_filter).setVisible(false);
                resetFilters();
                filterExhibitors("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard; the list was already filtered as the text
                // changed.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each change clears category selections, lowercases the text and strips
                // diacritical marks, then keeps exhibitors whose name_search contains it. For
                // example, typing "Café" searches for "cafe".
                resetFilters();
                String filter_text_edit = EventsBoxItemFragment.removeDiacriticalMarks(query.toLowerCase());
                filterExhibitors(filter_text_edit);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the filter screen with the current sort, the category list with its selection
        // flags, and the menu restriction, so that screen can offer only the categories loaded
        // here. Request code 5 is read back in onActivityResult.
        if (item.getItemId() == R.id.action_filter) {
            Intent intent = new Intent(getActivity(), FilterExhibitor2Activity.class);
            intent.putExtra("sort",sort);
            intent.putExtra("cats",catExhibitorArrayList);
            intent.putExtra("menu_type",menu_type);
            intent.putExtra("menu_content",menu_content);
            startActivityForResult(intent, 5);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_exhibitor2, container, false);

        // The callback must exist before AgendaAPI is built, because the constructor is given the
        // field's current value; swapping these two lines would pass null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        results_filter = (TextView) view.findViewById(R.id.filter_results);
        linearLayoutFilter = (RelativeLayout) view.findViewById(R.id.layoutFilterExhibitor);

        imageButton = (ImageButton) view.findViewById(R.id.hideFilterExhibitor);

        // The filter results bar stays hidden until a category or subcategory filter is applied.
        linearLayoutFilter.setVisibility(View.GONE);

        // The sort choice is dropped whenever the view is recreated, even though the fragment
        // instance and its other fields survive.
        sort = -1;

        // Background for the results count badge: corner radius 4 px, a 1 px stroke in color -1
        // (0xFFFFFFFF, opaque white), and a fill in the event color from preferences.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius( 4 );
        shape.setStroke(1, -1);
        shape.setColor(PreferencesNorralix.getColor(getActivity()));
        results_filter.setBackground(shape);
        results_filter.setText("0 "+getResources().getString(R.string.filter_results_title));

        recyclerView = (RecyclerView) view.findViewById(R.id.listMapExhibitors);
        noExhibitors = (LinearLayout) view.findViewById(R.id.no_exhibitors);

        // All DAOs come from the factory and take the same EventDatabase instance and activity on
        // every call.
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();
        // This ViewModel is scoped to this fragment; parseJSONgetDocuments writes documents
        // through it.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();
        eventDatabase = EventDatabase.getInstance(getActivity());

        // The hide button on the filter bar clears all selections and shows the whole list again;
        // filterExhibitors hides the bar.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
                filterExhibitors("");
            }
        });

        // These lists are created once here. Later steps refill the same objects, except
        // catExhibitorArrayList, which onActivityResult replaces.
        exhibitors = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_exhibitors);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshExhibitor);
        // Pull to refresh fetches only exhibitors, never the whole chain. Its indicator is stopped
        // in loadExhibitors.onPostExecute or on the error paths.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExhibitors();
            }
        });
        // Three columns on tablets, two otherwise.
        if(PreferencesApp.isTablet(getActivity())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        }

        exhibitorAdapter = new ExhibitorAdapter(getContext(), exhibitors, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor exhibitor) {

                // Finds the clicked exhibitor's position in the current filtered and sorted list.
                // The detail screen gets that index and the same list object through a static
                // field, so the two must stay in step. For shown ids [8, 3, 5], clicking id 3
                // gives index 1.
                int id = exhibitor.getId();

                for (int x = 0; x < exhibitors.size(); x++) {
                    if(exhibitors.get(x).getId() == id) {
                        indexExhibitor = x;
                        break;
                    }
                }

                // Shares the shown list object itself through a static field on
                // MapNorralixActivity, which is where the detail screen can find it by the index
                // passed below.
                MapNorralixActivity.exhibitorArrayList = exhibitors;

                Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);
                // This uses the same request code 5 as the filter screen. A RESULT_OK from the
                // detail screen with no extras just reruns filterExhibitors("") with the current
                // state.
                startActivityForResult(intent, 5);
            }
        });

        recyclerView.setAdapter(exhibitorAdapter);

        // The spinner stays up until loadExhibitors finishes or getExhibitors fails.
        spinKitView.setVisibility(View.VISIBLE);

        // On first opening, sync boards, speakers, sponsors, documents and agenda before exhibitors
        if(PreferencesApp.getExhibitorsOpen(getActivity())) {
            // Once the flag is set, opening the screen reads only the database and sends no
            // request; within this fragment, only pull to refresh fetches exhibitors again.
            new loadExhibitors().execute();
        } else {
            getNewBoards();
        }

        return view;
    }

    /**
     * Handles replies from AgendaAPI. Only the "agenda_get" and "cat_agenda_get" success types are
     * acted on; any other type is ignored.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {
                switch(requestType) {
                    case "cat_agenda_get":
                        // Network replies can arrive after the fragment has left its activity. The
                        // guard stops the chain there, so later steps never call getActivity or
                        // getString on a detached fragment.
                        if(isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                    case "agenda_get":
                        if(isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any error on an agenda request skips the rest of the chain and goes straight to
                // exhibitors. The exhibitors-open flag stays unset, so the next open runs the
                // whole chain again.
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        };
    }

    /**
     * Requests every exhibitor, exhibitor category and product category of the current event. On
     * success, they are stored and then reloaded from the database. On failure, the cached rows
     * decide what the user sees.
     */
    private void getExhibitors() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() != null && isAdded()) {
                    // Parsing and database writes run off the main thread; the reload into the UI
                    // follows in parseExhibitors.onPostExecute.
                    new parseExhibitors().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() != null && isAdded()) {
                    spinKitView.setVisibility(View.GONE);
                    // No cached exhibitors: show the empty view and a blocking dialog. Otherwise
                    // the cached rows are shown through loadExhibitors, as if the request had
                    // succeeded.
                    if (exhibitorDAOImplem.select(eventDatabase,getActivity()).size() == 0) {
                        noExhibitors.setVisibility(View.VISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.no_internet_popup_title));
                        builder.setMessage(getString(R.string.no_internet_popup_text));
                        // The dialog cannot be dismissed with Back or by touching outside; its
                        // only exit is Ok, which asks the host activity to return to the main
                        // menu.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MenuHomeClicked callback;
                                // The host activity is expected to implement MenuHomeClicked; the
                                // null check only covers a fragment that has already left its
                                // activity.
                                callback = (MenuHomeClicked) getActivity();
                                if(callback != null) {
                                    callback.clickMenuMain();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        if(isAdded() && getActivity() != null) {
                            new loadExhibitors().execute();
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","exhibitor_get_all");
                params.put("api_key","YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os","android");
                // Only the language part of the default locale is sent, for example "fr" on a
                // device set to French.
                params.put("lang",Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Replaces the exhibitor, exhibitor category, product and product category tables with the
     * contents of one reply. Nothing changes unless the error code is 0.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        // getInt and getString throw JSONException when a key is missing, so a reply without error
        // or error_name fails before any table is cleared. The error_name value itself is not
        // kept.
        int code = reader.getInt("error");
        reader.getString("error_name");

        if (code == 0) {

            // All three arrays are read before anything is deleted, so a reply that lacks any one
            // of them throws and leaves every table as it was.
            JSONArray jsonArray = reader.getJSONArray("results");
            JSONArray jsonCatsArray = reader.getJSONArray("categories");
            JSONArray catsProductArray = reader.getJSONArray("categories_product");

            // The four tables are cleared together and then refilled, so they always come from the
            // same reply.
            exhibitorDAOImplem.delete(eventDatabase,getActivity());
            catExhibitorDAOImplem.delete(eventDatabase,getActivity());
            productDAOImplem.delete(eventDatabase,getActivity());
            productCatDAOImplem.delete(eventDatabase,getActivity());

            // Product categories are inserted first, then exhibitors, then exhibitor categories.
            // The index i passed to each model constructor is the item's position in its array.
            for (int i = 0; i < catsProductArray.length(); i++) {
                JSONObject exhibitorObj = catsProductArray.getJSONObject(i);
                ExhibitorProductCat exhibitorProductCat = new ExhibitorProductCat(exhibitorObj,i);
                productCatDAOImplem.insert(exhibitorProductCat,eventDatabase,getActivity());
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject exhibitorObj = jsonArray.getJSONObject(i);
                // Each Exhibitor is built with the whole reply, the product and attendee DAOs, and
                // the database, as well as its own JSON object.
                Exhibitor exhibitor = new Exhibitor(reader, exhibitorObj,i, productDAOImplem, attendeeDAOImplem,eventDatabase, getActivity());
                exhibitorDAOImplem.insert(exhibitor,eventDatabase,getActivity());
            }
            for (int i = 0; i < jsonCatsArray.length(); i++) {
                JSONObject catsObj = jsonCatsArray.getJSONObject(i);
                CatExhibitor catExhibitor = new CatExhibitor(catsObj,i);
                catExhibitorDAOImplem.insert(catExhibitor,eventDatabase,getActivity());
            }
        }
    }
    /**
     * Stores an exhibitors reply off the main thread. onPostExecute then always starts
     * loadExhibitors, even when parsing threw, so the screen shows whatever the database now
     * holds.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Tables are emptied inside parseJSONgetExhibitors once the error code and arrays
                // are read. A response with a nonzero error code or unreadable JSON leaves them as
                // they were; one that throws later while parsing leaves them partly filled, and
                // loadExhibitors then shows exactly that.
                parseJSONgetExhibitors(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                new loadExhibitors().execute();
            }
        }
    }
    /**
     * The three fields below shadow the fragment's fields of the same names. Inside this task,
     * unqualified names mean the task's own lists, and the fragment's lists are reached only
     * through MapExhibitor2Fragment.this.
     */
    private class loadExhibitors extends AsyncTask<String, String, String> {
        // Filled off the main thread and copied into the fragment's lists in onPostExecute.
        private final ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        private final ArrayList<Exhibitor> auxArrayList = new ArrayList<>();
        private final ArrayList<CatExhibitor> catExhibitorArrayList = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {

            exhibitors.clear();
            auxArrayList.clear();
            catExhibitorArrayList.clear();

            // menu_type 1: menu_content lists category ids; 2: it lists exhibitor ids
            if(menu_type == 1) {
                // The split does not trim, so ids must be written without spaces: "3,7" matches
                // category 7, while "3, 7" yields " 7", which never matches.
                String[] array = menu_content.split(",");
                ArrayList<String> list_id_cats = new ArrayList<String>(Arrays.asList(array));

                ArrayList<Exhibitor> exhibitors_aux = exhibitorDAOImplem.select(eventDatabase,getActivity());
                Iterator exhibitorListIterator = exhibitors_aux.iterator();
                while (exhibitorListIterator.hasNext()) {
                    Exhibitor exhibitor = (Exhibitor) exhibitorListIterator.next();
                    // An exhibitor is kept when any id in its comma-separated categories is
                    // listed. The break adds each exhibitor at most once. With menu_content "3,7",
                    // categories "2,7" is kept and "2,5" is dropped.
                    String[] string = exhibitor.getCategories().split(",");
                    for(String text: string) {
                        if(list_id_cats.contains(text)) {
                            exhibitors.add(exhibitor);
                            break;
                        }
                    }
                }
                auxArrayList.addAll(exhibitors);

                // A category is kept only if at least one kept exhibitor carries its id, so the
                // filter screen offers only categories that can match. If the kept exhibitors
                // carry "2,7" and "7,9", categories 2, 7 and 9 stay, and category 3 is dropped
                // even though menu_content lists it.
                List<CatExhibitor> catExhibitors = catExhibitorDAOImplem.select(eventDatabase,getActivity());
                exhibitorListIterator = catExhibitors.iterator();
                while (exhibitorListIterator.hasNext()) {
                    CatExhibitor catExhibitor = (CatExhibitor) exhibitorListIterator.next();
                    Iterator auxArrayExhibitorIterator = auxArrayList.iterator();
                    // The inner loop goes on after a match; this changes nothing, since good only
                    // ever turns true.
                    boolean good = false;
                    while (auxArrayExhibitorIterator.hasNext()) {
                        Exhibitor exhibitor = (Exhibitor) auxArrayExhibitorIterator.next();
                        if(Arrays.asList(exhibitor.getCategories().split(",")).contains(String.valueOf(catExhibitor.getId()))){
                            good = true;
                        }
                    }
                    if(good) {
                        catExhibitorArrayList.add(catExhibitor);
                    }
                }
            } else if(menu_type == 2) {
                // Keeps exhibitors whose id is listed. With "12,15", exhibitors 12 and 15 are
                // kept, in the order the database returns them.
                String[] array = menu_content.split(",");
                ArrayList<String> list_id_exhibitors = new ArrayList<String>(Arrays.asList(array));

                ArrayList<Exhibitor> exhibitors_aux = exhibitorDAOImplem.select(eventDatabase,getActivity());
                Iterator exhibitorListIterator = exhibitors_aux.iterator();
                while (exhibitorListIterator.hasNext()) {
                    Exhibitor exhibitor = (Exhibitor) exhibitorListIterator.next();
                    if(list_id_exhibitors.contains(String.valueOf(exhibitor.getId()))) {
                        exhibitors.add(exhibitor);
                    }
                }
                auxArrayList.addAll(exhibitors);

                // Prunes categories exactly as the category-restricted branch above does.
                List<CatExhibitor> catExhibitors = catExhibitorDAOImplem.select(eventDatabase,getActivity());
                exhibitorListIterator = catExhibitors.iterator();
                while (exhibitorListIterator.hasNext()) {
                    CatExhibitor catExhibitor = (CatExhibitor) exhibitorListIterator.next();
                    Iterator auxArrayExhibitorIterator = auxArrayList.iterator();
                    boolean good = false;
                    while (auxArrayExhibitorIterator.hasNext()) {
                        Exhibitor exhibitor = (Exhibitor) auxArrayExhibitorIterator.next();
                        if(Arrays.asList(exhibitor.getCategories().split(",")).contains(String.valueOf(catExhibitor.getId()))){
                            good = true;
                        }
                    }
                    if(good) {
                        catExhibitorArrayList.add(catExhibitor);
                    }
                }
            } else {
                // Without a restriction, every stored exhibitor and category is used.
                exhibitors.addAll(exhibitorDAOImplem.select(eventDatabase,getActivity()));
                auxArrayList.addAll(exhibitors);
                catExhibitorArrayList.addAll(catExhibitorDAOImplem.select(eventDatabase,getActivity()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {

                // The lists are copied on the main thread and in place, so the adapter's list
                // object and any other holder of these references keep seeing current data.
                MapExhibitor2Fragment.this.exhibitors.clear();
                MapExhibitor2Fragment.this.exhibitors.addAll(exhibitors);
                MapExhibitor2Fragment.this.auxArrayList.clear();
                MapExhibitor2Fragment.this.auxArrayList.addAll(auxArrayList);
                MapExhibitor2Fragment.this.catExhibitorArrayList.clear();
                MapExhibitor2Fragment.this.catExhibitorArrayList.addAll(catExhibitorArrayList);

                // ArrayList.addAll copies references, so initSubCats here prepares the same
                // category objects that are now in the fragment's list.
                Iterator<CatExhibitor> catExhibitorIterator = catExhibitorArrayList.iterator();
                while (catExhibitorIterator.hasNext()) {
                    CatExhibitor catExhibitor = catExhibitorIterator.next();
                    catExhibitor.initSubCats();
                }

                // Stops both progress indicators, then rebuilds the shown list with the current
                // selection flags and sort.
                if(refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                spinKitView.setVisibility(View.GONE);
                filterExhibitors("");
            }
        }
    }

    /**
     * First step of the first-open chain. On success, the boards reply is parsed and the chain
     * moves on to speakers; on a network error it jumps to exhibitors.
     */
    private void getNewBoards() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {
                    // The boards table is emptied here on the main thread, before parsing, so a
                    // reply that fails to parse leaves no boards stored.
                    boardsDAOImplem.delete(eventDatabase,getActivity());
                    new parseBoardsTask().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_get_channels");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }
    /**
     * Moves on to speakers whether or not the boards reply parsed.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetNewBoards(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                getSpeakers();
            }
        }
    }
    private void parseJSONgetNewBoards(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        // error, error_name and total must all be present, or the parse stops here; only error is
        // used.
        int code = reader.getInt("error");
        reader.getString("error_name");
        reader.getInt("total");

        if (code == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            // When the code is 0, "last" must also be present. It is passed to every Board
            // together with two nulls and the board's position in the array.
            JSONObject jsonLastPost = reader.getJSONObject("last");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject boardObj = jsonArray.getJSONObject(i);
                Board board = new Board(boardObj, jsonLastPost, null, null, getActivity(), i);
                boardsDAOImplem.insert(board,eventDatabase,getActivity());
            }
        }
    }

    /**
     * Second step: fetches the event's speakers; on a network error it jumps to exhibitors.
     */
    private void getSpeakers() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {
                    new parseSpeakers().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key","YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }
    private class parseSpeakers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Stored speakers are replaced once the reply parses. If it fails to parse, they
                // are kept and the chain stops with the exhibitors request.
                parseJSONgetSpeakers(params[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                if(result == null) {
                    getExhibitors();
                } else {
                    getSponsors();
                }
            }
        }
    }
    /**
     * Builds the complete speaker list before touching the table, then replaces the stored rows. A
     * reply with a nonzero error code still empties the table: with error 1, no speakers remain.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        int code = reader.getInt("error");

        ArrayList<Speaker> speakers = new ArrayList<>();
        if (code == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Speaker speaker = new Speaker(obj, i);
                speakers.add(speaker);
            }
        }
        speakersDAOImplem.delete(eventDatabase,getActivity());
        for (Speaker speaker : speakers) {
            speakersDAOImplem.insert(speaker,eventDatabase,getActivity());
        }
    }

    /**
     * Third step: fetches sponsors and sponsor categories; on a network error it jumps to
     * exhibitors.
     */
    private void getSponsors() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(isAdded() && getActivity() != null) {
                    new parseSponsors().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "sponsor_get_all_static");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key","YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }
    /**
     * Moves on to documents whether or not the sponsors reply parsed.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetSponsors(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                getDocuments();
            }
        }
    }
    private void parseJSONgetSponsors(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        int code = reader.getInt("error");
        reader.getString("error_name");
        reader.getInt("total");

        // Both arrays are read before either table is cleared. A nonzero code, or a reply missing
        // either array, leaves sponsors and their categories unchanged.
        if (code == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            JSONArray jsonArrayCat = reader.getJSONArray("categories");

            sponsorDAOImplem.delete(eventDatabase,getActivity());
            catSponsor2DAOImplem.delete(eventDatabase,getActivity());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Sponsor sponsor = new Sponsor(obj,i);
                sponsorDAOImplem.insert(sponsor,eventDatabase,getActivity());
            }

            for (int i = 0; i < jsonArrayCat.length(); i++) {
                JSONObject obj = jsonArrayCat.getJSONObject(i);
                CatSponsor2 catSponsor2 = new CatSponsor2(obj,i);
                catSponsor2DAOImplem.insert(catSponsor2,eventDatabase,getActivity());
            }
        }
    }

    /**
     * Fourth step: fetches documents. A parsed reply leads on to the agenda request through
     * AgendaAPI, whose replies come back to mResultCallback.
     */
    private void getDocuments() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if(isAdded() && getActivity() != null) {
                    try {
                        // This runs on the main thread. Documents for the event are replaced once
                        // the reply parses, and only then is the agenda requested. A reply that
                        // fails to parse ends the chain with the exhibitors request.
                        parseJSONgetDocuments(response);
                        agendaAPI.getAgenda();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getExhibitors();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    getExhibitors();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }
    /**
     * Documents whose getMy() is 2 are skipped. The deletion is scoped to the current event and
     * runs even for a nonzero code, so such a reply removes the event's documents and adds none.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        int code = reader.getInt("error");
        reader.getString("error_name");

        ArrayList<Document> documentArrayList = new ArrayList<>();
        if (code == 0) {
            JSONArray jsonArray = reader.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Document document = new Document(obj,i, getActivity());
                if(document.getMy() != 2) {
                    documentArrayList.add(document);
                }
            }
        }
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if (code == 0) {
            documentViewModel.insertAll(documentArrayList);
        }
    }

    /**
     * Fills the agenda table, which parseAgenda has already cleared along with the slots. Each
     * Agenda is built with the slot DAO and the database. ParseException is declared here but can
     * only come from the Agenda constructor.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {

        JSONObject reader = new JSONObject(response);

        int code = reader.getInt("error");
        reader.getString("error_name");

        if (code == 0) {

            JSONArray jsonArray = reader.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject agendaobj = jsonArray.getJSONObject(i);
                Agenda agenda = new Agenda(agendaobj, i,eventDatabase,agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda,eventDatabase,getActivity());
            }
            // Tracks are optional. Only when present do they replace the agenda categories, and
            // the categories request that follows replaces them again once its reply parses. These
            // rows therefore last only when that request errors or its reply cannot be read.
            if (reader.has("tracks")) {
                catAgendaDAOImplem.delete(eventDatabase,getActivity());
                JSONArray trackArray = reader.getJSONArray("tracks");
                for (int i = 0; i < trackArray.length(); i++) {
                    JSONObject jsonCatAgenda = trackArray.getJSONObject(i);
                    CatAgenda catAgenda = new CatAgenda(jsonCatAgenda, i);
                    catAgendaDAOImplem.insert(catAgenda,eventDatabase,getActivity());
                }
            }
        }
    }

    /**
     * Builds the full category list first, then replaces the stored rows. A nonzero error code
     * empties the table, while a reply that throws before the delete leaves it as it was.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {

        JSONObject reader = new JSONObject(response);

        int code = reader.getInt("error");
        reader.getString("error_name");

        ArrayList<CatAgenda> categories = new ArrayList<>();
        if (code == 0) {

            JSONArray jsonArray = reader.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCatAgenda = jsonArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda(jsonCatAgenda, i);
                categories.add(catAgenda);
            }
        }
        catAgendaDAOImplem.delete(eventDatabase,getActivity());
        for (CatAgenda catAgenda : categories) {
            catAgendaDAOImplem.insert(catAgenda,eventDatabase,getActivity());
        }
    }
    /**
     * Unlike the other steps, this one deletes agenda entries and slots before parsing, so a reply
     * that fails to parse leaves them empty or partly filled.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                agendaDAOImplem.delete(eventDatabase, getActivity());
                agendaSlotDAOImplem.delete(eventDatabase, getActivity());
                parseJsongetAgenda(params[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                // A reply that fails to parse ends the chain with the exhibitors request.
                if(result == null) {
                    getExhibitors();
                } else {
                    agendaAPI.getCategoriesAgenda();
                }
            }
        }
    }
    private class parseCatAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJsongetCategoriesAgenda(params[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                // The flag is set only here, after the last agenda step, and only when its reply
                // parsed. If any earlier step fails, the next open restarts the whole chain.
                if(result != null) {
                    PreferencesApp.setExhibitorsOpen(getActivity(),true);
                }
                getExhibitors();
            }
        }
    }

    /**
     * Both the filter screen and the detail screen use request code 5; only RESULT_OK results are
     * applied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:

                    if (data.hasExtra("orderExhibitors")) {
                        // With no orderExhibitors extra, sort keeps its value; an extra that
                        // cannot be read as an int yields -1.
                        sort = data.getIntExtra("orderExhibitors",-1);
                    }

                    if (data.hasExtra("cats")) {
                        // The fragment now holds the list the filter screen returned. Its
                        // categories carry the selection flags that the filterExhibitors call
                        // below applies.
                        catExhibitorArrayList = (ArrayList<CatExhibitor>) data.getSerializableExtra("cats");
                    }

                    filterExhibitors("");
                    break;
            }
        }
    }

    /**
     * Clears selection and hidden flags on every category and its subcategories and hides the
     * results bar. Sort is kept and the list is not rebuilt, so callers follow with
     * filterExhibitors.
     */
    public void resetFilters() {
        Iterator<CatExhibitor> catExhibitorIterator = catExhibitorArrayList.iterator();
        while (catExhibitorIterator.hasNext()) {
            CatExhibitor catExhibitor = catExhibitorIterator.next();
            catExhibitor.setSelected(false);
            catExhibitor.setHidden(false);
            Iterator<SubCatExhibitor> subCatExhibitorIterator = catExhibitor.getSubCategoriesFilter().iterator();
            while (subCatExhibitorIterator.hasNext()) {
                SubCatExhibitor subCatExhibitor = subCatExhibitorIterator.next();
                subCatExhibitor.setSelected(false);
            }
        }

        linearLayoutFilter.setVisibility(View.GONE);
    }
    /**
     * Rebuilds the shown list from auxArrayList, sorts it, updates the adapter's stand flag and
     * toggles the empty view. The caller passes the search text already lowercased and stripped of
     * marks; an empty filter means category filtering instead.
     */
    public void filterExhibitors(String filter) {

        exhibitors.clear();

        any_stand = false;

        // An empty filter applies the selected categories and subcategories instead of the search text
        if(filter.equals("")) {

            ArrayList<String> catsSelected = new ArrayList<>();
            ArrayList<String> subcatsSelected = new ArrayList<>();

            Iterator<CatExhibitor> catExhibitorIterator = catExhibitorArrayList.iterator();
            while (catExhibitorIterator.hasNext()) {
                CatExhibitor catExhibitor = catExhibitorIterator.next();
                if (catExhibitor.isSelected()){
                    catsSelected.add(String.valueOf(catExhibitor.getId()));
                }
                Iterator<SubCatExhibitor> subCatExhibitorIterator = catExhibitor.getSubCategoriesFilter().iterator();
                while (subCatExhibitorIterator.hasNext()) {
                    SubCatExhibitor subCatExhibitor = subCatExhibitorIterator.next();
                    if (subCatExhibitor.isSelected()){
                        subcatsSelected.add(String.valueOf(subCatExhibitor.getId()));
                    }
                }
            }

            // With nothing selected, every loaded exhibitor is shown and the bar is hidden; the
            // count text is not updated in this case.
            if (catsSelected.isEmpty() && subcatsSelected.isEmpty()) {
                exhibitors.addAll(auxArrayList);
                linearLayoutFilter.setVisibility(View.GONE);
            } else {
                // Categories and subcategories combine with OR. With category 7 and subcategory 40
                // selected, categories "2,7" is kept, categories "2" with subcategories "40,41" is
                // kept, and categories "2" with "41" is dropped.
                Iterator<Exhibitor> exhibitorIterator = auxArrayList.iterator();
                while (exhibitorIterator.hasNext()) {
                    Exhibitor exhibitor = exhibitorIterator.next();
                    boolean good = false;

                    Iterator<String> catsSelectedIterator = catsSelected.iterator();
                    while (catsSelectedIterator.hasNext()) {
                        String cats = catsSelectedIterator.next();
                        if (Arrays.asList(exhibitor.getCategories().split(",")).contains(cats)) {
                            good = true;
                            break;
                        }
                    }
                    Iterator<String> subcatsSelectedIterator = subcatsSelected.iterator();
                    while (subcatsSelectedIterator.hasNext()) {
                        String subcats = subcatsSelectedIterator.next();
                        if (Arrays.asList(exhibitor.getSubcategories().split(",")).contains(subcats)) {
                            good = true;
                            break;
                        }
                    }

                    if (good) {
                        exhibitors.add(exhibitor);
                    }
                }
                linearLayoutFilter.setVisibility(View.VISIBLE);
                // Shows the number of matches ahead of the title text, for example "2 " plus the
                // title when two exhibitors match.
                results_filter.setText(exhibitors.size()+" "+getResources().getString(R.string.filter_results_title));
            }
        } else {
            // A non-empty search ignores category selections and keeps exhibitors whose
            // name_search contains the text anywhere.
            Iterator<Exhibitor> exhibitorIterator = auxArrayList.iterator();
            while (exhibitorIterator.hasNext()) {
                Exhibitor exhibitor = exhibitorIterator.next();
                if(exhibitor.getName_search().contains(filter)) {
                    exhibitors.add(exhibitor);
                }
            }
        }

        // Sorting always runs, in both branches, so the shown order follows the current sort even
        // for search results.
        if (sort == -1) {
            Collections.sort(exhibitors, new SortExhibitors());
        } else if (sort == 0) {
            Collections.sort(exhibitors, new SortAlphabeticalExhibitors());
        } else {
            Collections.sort(exhibitors, new SortStandExhibitors());
        }

        // any_stand is true when at least one shown exhibitor has a non-empty stand; the loop
        // stops at the first one. An empty list leaves it false.
        Iterator<Exhibitor> exhibitorIterator = exhibitors.iterator();
        while (exhibitorIterator.hasNext()) {
            Exhibitor exhibitor = exhibitorIterator.next();
            if(!exhibitor.getStand().equals("")){
                any_stand = true;
                break;
            }
        }

        exhibitorAdapter.setAnyStand(any_stand);
        exhibitorAdapter.notifyDataSetChanged();

        // The empty view shows whenever the result is empty, whether from a filter, a search or no
        // loaded data.
        if(exhibitors.size() == 0) {
            noExhibitors.setVisibility(View.VISIBLE);
        } else {
            noExhibitors.setVisibility(View.GONE);
        }
    }
}
