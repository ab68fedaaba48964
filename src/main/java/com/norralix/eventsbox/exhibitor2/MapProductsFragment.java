/*
 * Shows the event's exhibitor products as a two-column grid or a divided list, chosen by the
 * event's meetmap record, and filters them by product category or by name search. When the
 * agenda-open preference is unset, onCreateView starts a chain of POST downloads where each parsed
 * reply starts the next step: exhibitors, boards, speakers, sponsors, documents, then agenda and
 * agenda categories through agendaAPI and the callback from initVolleyCallback. Each reply
 * replaces the matching local tables. Every network error listener ends the chain with
 * loadProducts, which reads products and categories from the local database and fills the shared
 * lists. When the preference is set, only loadProducts runs. auxArrayList holds every loaded
 * product, productArrayList holds what the adapter shows, and catExhibitorArrayList carries the
 * category selection flags that filterProducts reads.
 */
package com.norralix.eventsbox.exhibitor2;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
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
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Every network and task callback checks isAdded and getActivity before touching views or starting
 * the next step, so a reply that arrives after the fragment has left is dropped.
 */
public class MapProductsFragment extends Fragment {
    private TextView results_filter;
    private RecyclerView recyclerView;
    /**
     * onCreateView creates only one of these two adapters, chosen by marketplace_descriptive, and
     * the other stays null, so any use must repeat the same check.
     */
    private ExhibitorProductsListAdapter productsListAdapter;
    private ExhibitorProductsGridAdapter productsGridAdapter;
    /**
     * Rows the adapter displays; outside onCreateView it is only cleared and refilled in place,
     * followed by a notify on the adapter.
     */
    private ArrayList<ExhibitorProduct> productArrayList;
    /**
     * Every product from the last database load, unfiltered; name search scans it, and the filter
     * menu opens only while it holds at least one product.
     */
    private ArrayList<ExhibitorProduct> auxArrayList;
    /**
     * Exhibitor categories, each carrying its product categories and selection flags;
     * onActivityResult may replace this list with the one read back from the filter screen.
     */
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    /**
     * Flat list of product categories from the last load, used in loadProducts to attach each one
     * to its main category.
     */
    private ArrayList<ExhibitorProductCat> productCatArrayList;
    private DAOFactory daoFactory;
    private ProductDAOImplem productDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Event settings record read in onCreateView; its marketplace_descriptive value picks grid or
     * list, both there and in filterProducts.
     */
    private Meetmap meetmap;
    private SearchView searchView;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;
    private RelativeLayout linearLayoutFilter;
    private ImageButton imageButton;
    private AgendaAPI agendaAPI;
    private IResult mResultCallback = null;
    private DocumentViewModel documentViewModel;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Both overloads enable the options menu so onPrepareOptionsMenu and onOptionsItemSelected are
     * called for this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is cleared and inflated afresh on each prepare, so the search view is looked up
        // and its listeners attached again every time.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_videos, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        // The close icon inside the support SearchView gets its own listener, so closing also
        // brings back the filter item.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.findItem(R.id.action_filter).setVisible(true);
                // Remove query
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While searching, the filter item is hidden and category selections are cleared,
                // so the full product list shows before any text is typed.
                menu.findItem(R.id.action_filter).setVisible(false);
                resetFilters();
                filterProducts("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, because filtering already happens on each text
                // change; returning true marks the event handled.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Category selections are cleared first so text search never runs on a
                // category-filtered list; marks are stripped here because filterProducts only
                // lowercases the query.
                resetFilters();
                String query = EventsBoxItemFragment.removeDiacriticalMarks(newText);
                filterProducts(query);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            // The filter screen opens only when products were loaded; request code 4 is the one
            // onActivityResult matches.
            if (auxArrayList.size() > 0) {
                Intent i = new Intent(getActivity(), FilterProductsActivity.class);
                // The categories travel with their product categories and selection flags, and
                // onActivityResult reads the edited list back from the same key.
                i.putExtra("cats", catExhibitorArrayList);
                startActivityForResult(i, 4);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_products, container, false);
        // Builds the callback first, because AgendaAPI below receives the field's value at
        // construction time and would otherwise get null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());
        emptyPage = (EmptyPage) view.findViewById(R.id.no_products);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_products);
        results_filter = (TextView) view.findViewById(R.id.filter_results);
        linearLayoutFilter = (RelativeLayout) view.findViewById(R.id.layoutFilterList);
        imageButton = view.findViewById(R.id.hideFilters);
        // Badge behind the result count: 4 px corners, a 1 px white stroke and the event's colour
        // as fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius( 4 );
        shape.setStroke(1, Color.WHITE);
        shape.setColor(PreferencesNorralix.getColor(getActivity()));
        results_filter.setBackground(shape);
        // Starts at zero; filterProducts rewrites the count only while a category filter is
        // active.
        results_filter.setText("0 " + getResources().getString(R.string.filter_results_title));
        recyclerView = (RecyclerView) view.findViewById(R.id.listMapExhibitors);
        daoFactory = new DAOFactory();
        productDAOImplem = daoFactory.createProductDAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Scoped to this fragment; parseJSONgetDocuments uses it to replace the current event's
        // documents.
        documentViewModel = ViewModelProviders.of(MapProductsFragment.this).get(DocumentViewModel.class);
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();

        // The meetmap is read synchronously on the main thread because its layout flag is needed
        // just below.
        eventDatabase = EventDatabase.getInstance(getActivity());
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hide-filters button clears every category and product-category selection,
                // hides the filter bar and shows all products again.
                resetFilters();
                filterProducts("");
            }
        });

        // The adapter is built with these empty lists before any data exists; loadProducts fills
        // them later.
        productArrayList = new ArrayList<>();
        auxArrayList = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        productCatArrayList = new ArrayList<>();
        // marketplace_descriptive 0 gives a two-column grid; any other value gives a single-column
        // list with divider lines.
        if(meetmap.getMarketplace_descriptive()==0){
            //tipo griglia
            productsGridAdapter = new ExhibitorProductsGridAdapter(getActivity(), productArrayList,
                    new ExhibitorProductsGridAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ExhibitorProduct item) {
                            openProduct(item);
                        }
                    });
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setAdapter(productsGridAdapter);
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            productsListAdapter = new ExhibitorProductsListAdapter(getContext(), productArrayList,
                    new ExhibitorProductsListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(ExhibitorProduct item) {
                            openProduct(item);
                        }
                    });
            recyclerView.setAdapter(productsListAdapter);
        }
        // With the flag set, data comes only from the local database. Otherwise the spinner stays
        // visible while the download chain runs, and loadProducts hides it once the chain ends.
        if(PreferencesApp.getAgendaOpen(getActivity())){
            new loadProducts().execute();
        }else{
            spinKitView.setVisibility(View.VISIBLE);
            getExhibitors();
        }

        return view;
    }

    /**
     * Looks up the owning exhibitor by the product's id_exhibitor on the main thread and passes
     * both objects to the detail screen as extras.
     */
    private void openProduct(ExhibitorProduct product){
        Exhibitor exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase, product.getId_exhibitor(), getActivity());
        Intent i = new Intent(getActivity(), DetailExhibitorProductActivity.class);
        i.putExtra("product", product);
        i.putExtra("exhibitor", exhibitor);
        startActivity(i);
    }

    /**
     * An agenda_get success starts parseAgenda and a cat_agenda_get success starts parseCatAgenda;
     * other request types are ignored. Any error reported through this callback ends the chain by
     * loading from the database.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {
                switch (requestType) {
                    case "agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;
                    case "cat_agenda_get":
                        if (isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    new loadProducts().execute();
                }
            }
        };
    }

    /**
     * First download of the chain. On success parseExhibitors parses the reply off the main thread
     * and then calls getNewBoards; on a network error the fragment falls back to the stored data.
     */
    private void getExhibitors() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseExhibitors().execute(response);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            new loadProducts().execute();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // POST form fields: action name, API key, session token, event id, platform and
                // the device's default language code.
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Runs on a background thread inside parseExhibitors and replaces the exhibitor, exhibitor
     * category, product and product category tables from one response.
     */
    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        // A nonzero error leaves the four tables as they were. getJSONArray throws when any of
        // the three keys is missing, so the parse stops before the tables are emptied.
        if (error == 0) {
            //LOAD ARRAY RESULTS
            JSONArray arrayResults = obj.getJSONArray("results");
            //LOAD ARRAY CATEGORIE
            JSONArray arrayCategories = obj.getJSONArray("categories");
            //LOAD ARRAY CATEGORIE PRODUCT
            JSONArray arrayCatProducts = obj.getJSONArray("categories_product");

            exhibitorDAOImplem.delete(eventDatabase, getActivity());
            catExhibitorDAOImplem.delete(eventDatabase, getActivity());
            productDAOImplem.delete(eventDatabase, getActivity());
            productCatDAOImplem.delete(eventDatabase, getActivity());

            // Product categories are inserted first; each constructor receives the item's position
            // i in its response array.
            for (int i = 0; i < arrayCatProducts.length(); i++) {
                JSONObject jsonObject = arrayCatProducts.getJSONObject(i);
                ExhibitorProductCat exhibitorProductCat = new ExhibitorProductCat(jsonObject, i);
                productCatDAOImplem.insert(exhibitorProductCat, eventDatabase, getActivity());
            }

            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);
                // The products table was cleared above, and this method inserts no
                // products itself. productDAOImplem and attendeeDAOImplem are handed to each
                // Exhibitor together with the whole response object.
                Exhibitor exhibitor = new Exhibitor(obj, jsonObject, i, productDAOImplem, attendeeDAOImplem, eventDatabase, getActivity());
                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());
            }

            // Exhibitor categories go in last. A JSONException partway through any of the three
            // loops leaves the tables holding only the rows inserted before it, since all of them
            // were emptied first.
            for (int i = 0; i < arrayCategories.length(); i++) {
                JSONObject jsonObject = arrayCategories.getJSONObject(i);
                CatExhibitor catExhibitor = new CatExhibitor(jsonObject, i);
                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase, getActivity());
            }
        }
    }

    /**
     * Second download. The board table is emptied on the main thread as soon as a reply arrives,
     * before parseBoardsTask parses it, so a reply that fails to parse leaves no boards stored.
     */
    private void getNewBoards(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            boardsDAOImplem.delete(eventDatabase, getActivity());
                            new parseBoardsTask().execute(response);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            new loadProducts().execute();
                        }
                    }
                }
        ) {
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
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Called from parseBoardsTask in the background; it only inserts, because deletion already
     * happened in the response listener. error, error_name and total must all be present or the
     * parse throws before any insert.
     */
    private void parseJSONgetNewBoards(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        int total = obj.getInt("total");

        if (error == 0) {
            JSONArray arrayResults = obj.getJSONArray("results");
            // The same last object is handed to every Board, along with the board's index in
            // results.
            JSONObject objectLast = obj.getJSONObject("last");

            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);
                Board board = new Board(jsonObject, objectLast, null, null, getActivity(), i);
                boardsDAOImplem.insert(board, eventDatabase, getActivity());
            }
        } else {
            // Parsing runs on a background thread; the toast must be shown on the UI thread
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, error_name, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Third download, reached from parseBoardsTask whether or not the boards parsed.
     */
    private void getSpeakers() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSpeakers().execute(response);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            new loadProducts().execute();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Every Speaker is built before the table is touched, so a JSONException inside the loop keeps
     * the stored speakers. A reply with a nonzero error still empties the table and inserts
     * nothing.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");

        ArrayList<Speaker> speakers = new ArrayList<>();
        if (error == 0) {
            JSONArray arrayResults = obj.getJSONArray("results");

            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);
                Speaker speaker = new Speaker(jsonObject, i);
                speakers.add(speaker);
            }
        }
        speakersDAOImplem.delete(eventDatabase, getActivity());
        for (Speaker speaker : speakers) {
            speakersDAOImplem.insert(speaker, eventDatabase, getActivity());
        }
    }

    /**
     * Fourth download; while the fragment is attached, parseSponsors continues with getDocuments
     * whatever the parse outcome.
     */
    private void getSponsors() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new parseSponsors().execute(response);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            new loadProducts().execute();
                        }


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "sponsor_get_all_static");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Sponsors and sponsor categories are replaced only when error is 0 and both arrays are
     * present; a nonzero error keeps both tables. Rows are inserted one by one after the delete,
     * so a failure mid-loop leaves a partial table. total must also be present or the parse
     * throws.
     */
    private void parseJSONgetSponsors(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        int total = obj.getInt("total");

        if (error == 0) {
            //LOAD ARRAY RESULTS
            JSONArray arrayResults = obj.getJSONArray("results");
            //LOAD ARRAY CATEGORIE
            JSONArray arrayCategories = obj.getJSONArray("categories");

            sponsorDAOImplem.delete(eventDatabase, getActivity());
            catSponsor2DAOImplem.delete(eventDatabase, getActivity());

            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);
                Sponsor sponsor = new Sponsor(jsonObject, i);
                sponsorDAOImplem.insert(sponsor, eventDatabase, getActivity());

            }

            for (int i = 0; i < arrayCategories.length(); i++) {
                JSONObject jsonObject = arrayCategories.getJSONObject(i);
                CatSponsor2 catSponsor2 = new CatSponsor2(jsonObject, i);
                catSponsor2DAOImplem.insert(catSponsor2, eventDatabase, getActivity());

            }
        }
    }

    /**
     * Fifth download, started by parseSponsors; it is the last request this fragment builds
     * itself, since the agenda and its categories are requested through agendaAPI.
     */
    private void getDocuments() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (isAdded() && getActivity() != null) {
                            try {

                                // The current event's documents are replaced on the main thread
                                // once the reply parses, and only then does getAgenda continue the
                                // chain. A reply that fails to parse ends it with loadProducts.
                                parseJSONgetDocuments(response);
                                agendaAPI.getAgenda();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                new loadProducts().execute();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            new loadProducts().execute();
                        }


                    }
                }
        ) {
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
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);

    }

    /**
     * Keeps documents whose getMy() value is not 2. A JSONException in the loop throws before the
     * delete, keeping the old documents, while a reply with a nonzero error deletes the event's
     * documents and inserts none.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        ArrayList<Document> documentArrayList = new ArrayList<>();
        if (error == 0) {
            //LOAD ARRAY RESULTS
            JSONArray arrayResults = obj.getJSONArray("results");
            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);
                Document document = new Document(jsonObject, i, getActivity());
                if (document.getMy() != 2) {
                    documentArrayList.add(document);
                }
            }
        }
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if (error == 0) {
            documentViewModel.insertAll(documentArrayList);
        }
    }

    /**
     * Called by parseAgenda after it has emptied the agenda and slot tables, so this method only
     * inserts. Each Agenda receives the database, the slot DAO and its array index i.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {
            //LOAD ARRAY RESULTS
            JSONArray arrayResults = obj.getJSONArray("results");
            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);

                Agenda agenda = new Agenda(jsonObject, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                agendaDAOImplem.insert(agenda, eventDatabase, getActivity());

            }
            // Rows written from "tracks" here are removed again when parseCatAgenda clears the
            // category table once it has parsed the categories response.
            if (obj.has("tracks")) {
                catAgendaDAOImplem.delete(eventDatabase, getActivity());
                JSONArray arrayCats = obj.getJSONArray("tracks");
                for (int i = 0; i < arrayCats.length(); i++) {
                    JSONObject cats = arrayCats.getJSONObject(i);
                    CatAgenda catAgenda = new CatAgenda(cats, i);
                    catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());

                }
            }
        }
    }

    /**
     * Builds the whole category list first, then empties the table and inserts it, so a parse
     * failure keeps the previous categories while a nonzero error leaves the table empty.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        ArrayList<CatAgenda> categories = new ArrayList<>();
        if (error == 0) {
            //LOAD ARRAY RESULTS
            JSONArray arrayResults = obj.getJSONArray("results");
            for (int i = 0; i < arrayResults.length(); i++) {
                JSONObject jsonObject = arrayResults.getJSONObject(i);

                CatAgenda catAgenda = new CatAgenda(jsonObject, i);
                categories.add(catAgenda);

            }
        }
        catAgendaDAOImplem.delete(eventDatabase, getActivity());
        for (CatAgenda catAgenda : categories) {
            catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
        }

    }

    /**
     * Only request code 4 with RESULT_OK is handled. The returned categories, when present,
     * replace the current list, and the empty-query filter then applies their selections to a
     * fresh product read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            if (data.hasExtra("cats")) {
                catExhibitorArrayList = (ArrayList<CatExhibitor>) data.getSerializableExtra("cats");
            }

            filterProducts("");

        }

    }

    /**
     * Clears the selected, hidden and indeterminate flags on each exhibitor category and the
     * selected flag on each of its product categories, then hides the filter bar. The result count
     * text is left as it was.
     */
    public void resetFilters() {

        for (CatExhibitor catExhibitor : catExhibitorArrayList) {
            catExhibitor.setSelected(false);
            catExhibitor.setHidden(false);
            catExhibitor.setIndeterminate(false);
            for (ExhibitorProductCat productCat : catExhibitor.productCatArrayList) {
                productCat.setSelected(false);
            }
        }

        linearLayoutFilter.setVisibility(View.GONE);
    }

    /**
     * An empty query applies the category filter to a fresh read of the products table. A
     * non-empty query matches product names in auxArrayList by substring, ignoring case and
     * diacritical marks. Category
     * selections and a text query are never combined, because every search path calls resetFilters
     * first.
     */
    public void filterProducts(String query) {
        // Cleared first on both paths, so rows from an earlier filter never linger.
        productArrayList.clear();
        if (query.equals("")) {
            // Ids of selected product categories, kept as strings to compare against each
            // product's comma-separated category field.
            ArrayList<String> catStrings = new ArrayList<>();
            for (CatExhibitor catExhibitor : catExhibitorArrayList) {
                for (ExhibitorProductCat productCat : catExhibitor.productCatArrayList) {
                    if (productCat.isSelected()) {
                        catStrings.add(String.valueOf(productCat.getId()));
                    }
                }
            }
            // This path reads the products table again instead of using auxArrayList, so it
            // reflects whatever is stored at that moment.
            ArrayList<ExhibitorProduct> products = productDAOImplem.select(eventDatabase, getActivity());
            if (catStrings.isEmpty()) {
                productArrayList.addAll(products);
                linearLayoutFilter.setVisibility(View.GONE);
            } else {
                // A product is kept when any one of its categories is selected, so several
                // selections combine as OR.
                for (ExhibitorProduct product : products) {
                    boolean found = false;

                    for (String s : catStrings) {
                        // Tokens are compared whole and untrimmed: categories "3,12,7" split into
                        // 3, 12 and 7, so a selected id 12 matches but 1 does not, and a token
                        // written as " 12" would not equal 12.
                        if (Arrays.asList(product.getCategories().split(",")).contains(s)) {
                            found = true;
                            break;
                        }
                    }

                    if (found) { // Pass only relevant products
                        productArrayList.add(product);
                    }
                }
                linearLayoutFilter.setVisibility(View.VISIBLE);
                // With two of five products matching, for example, the badge reads "2 " followed
                // by the results title.
                results_filter.setText(productArrayList.size() + " " + getResources().getString(R.string.filter_results_title));
            }

        } else {
            // Name search example: a product named "Blue Lamp" with query "LAMP" compares "blue
            // lamp" with "lamp" and matches. Here marks are stripped from the name only; callers
            // strip the query.
            for (ExhibitorProduct c : auxArrayList) {
                if (EventsBoxItemFragment.removeDiacriticalMarks(c.getName()).toLowerCase().contains(query.toLowerCase())) {
                    productArrayList.add(c);
                }
            }
        }
        // Notifies whichever adapter onCreateView created, using the same meetmap check.
        if(meetmap.getMarketplace_descriptive()==0){
            productsGridAdapter.notifyDataSetChanged();
        }else{
            productsListAdapter.notifyDataSetChanged();
        }
        // The empty page shows whenever nothing passes, whether from an empty table, no category
        // match or no name match.
        if (productArrayList.size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }
    }

    /**
     * Final step of every path: reads products, exhibitor categories and product categories in the
     * background, then rebuilds the fragment's lists on the main thread.
     */
    private class loadProducts extends AsyncTask<String, String, String> {
        // Read off the main thread and copied into the fragment's lists in onPostExecute.
        private final ArrayList<ExhibitorProduct> products = new ArrayList<>();
        private final ArrayList<CatExhibitor> cats = new ArrayList<>();
        private final ArrayList<ExhibitorProductCat> productCats = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            products.addAll(productDAOImplem.select(eventDatabase, getActivity()));
            cats.addAll(catExhibitorDAOImplem.select(eventDatabase, getActivity()));
            productCats.addAll(productCatDAOImplem.select(eventDatabase, getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                // Reloads all four lists. productArrayList starts as a full copy of auxArrayList,
                // which stays the unfiltered source for name search.
                auxArrayList.clear();
                productArrayList.clear();
                catExhibitorArrayList.clear();
                productCatArrayList.clear();
                auxArrayList.addAll(products);
                productArrayList.addAll(auxArrayList);
                catExhibitorArrayList.addAll(cats);
                productCatArrayList.addAll(productCats);
                spinKitView.setVisibility(View.GONE);
                // Each category's product list is emptied before attaching, so attachment always
                // starts from empty lists.
                for (CatExhibitor catExhibitor : catExhibitorArrayList) {
                    catExhibitor.productCatArrayList.clear();
                }
                // Attach each product category to its main exhibitor category
                for (ExhibitorProductCat productCat : productCatArrayList) {
                    for (CatExhibitor catExhibitor : catExhibitorArrayList) {
                        // Each product category goes under the first category whose id equals its
                        // id_main_cat, so id_main_cat 5 lands under category 5; one with no match
                        // is attached nowhere.
                        if (catExhibitor.getId() == productCat.getId_main_cat()) {
                            catExhibitor.productCatArrayList.add(productCat);
                            break;
                        }
                    }
                }

                // Shows all products, or applies any selection flags the loaded categories already
                // carry.
                filterProducts("");
            }
        }
    }

    /**
     * Parses the exhibitor reply off the main thread; a result of "ok" continues to getNewBoards,
     * while null falls back to loadProducts.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // All four tables are emptied inside parseJSONgetExhibitors once the error code
                // and arrays are read, so afterwards they hold only what this response contained.
                // A JSONException is caught here and the chain stops with loadProducts, so the
                // download runs again on the next open.
                parseJSONgetExhibitors(strings[0]);
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                if (s == null) {
                    new loadProducts().execute();
                } else {
                    getNewBoards();
                }
            }
        }
    }

    /**
     * While the fragment is attached it continues with getSpeakers: a JSONException is only
     * logged, and doInBackground returns null on both outcomes, so onPostExecute cannot tell them
     * apart.
     */
    public class parseBoardsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                parseJSONgetNewBoards(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded() && getActivity() != null) {
                getSpeakers();
            }
        }
    }

    private class parseSpeakers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Stored speakers are replaced once the reply parses. If it fails to parse, they
                // are kept and the chain stops.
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
            if (isAdded() && getActivity() != null) {
                // null means the speaker reply failed to parse; the remaining downloads are
                // skipped and stored data is shown.
                if (result == null) {
                    new loadProducts().execute();
                } else {
                    getSponsors();
                }
            }
        }
    }

    /**
     * doInBackground returns null in every case, so the chain moves on to getDocuments whatever
     * the outcome.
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
            if (isAdded() && getActivity() != null) {
                getDocuments();
            }
        }
    }

    private class parseAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The agenda and slot tables are emptied before parsing. A JSONException or
                // ParseException is caught, and the chain stops with loadProducts.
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
            if (isAdded() && getActivity() != null) {
                if (result == null) {
                    new loadProducts().execute();
                } else {
                    // Next step of the chain; parseCatAgenda runs when the callback receives a
                    // cat_agenda_get success.
                    agendaAPI.getCategoriesAgenda();
                }
            }
        }
    }

    private class parseCatAgenda extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The category table is emptied once the reply parses, after parseAgenda, so only
                // the categories response decides its final contents.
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
            if (isAdded() && getActivity() != null) {
                // Marks the download as complete so the next onCreateView takes the database-only
                // path. It is set only once the categories response has parsed, so a failure at
                // this or any earlier step leaves it unset and the chain runs again on the next open.
                if (result != null) {
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                }
                // Runs whether or not the categories parsed, ending the chain and hiding the
                // spinner.
                new loadProducts().execute();
            }
        }
    }

}
