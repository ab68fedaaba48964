/*
 * Shows an event's sponsors grouped by category in a searchable list, backed by local database
 * tables that are refreshed from a web API. On creation, it reads the stored sponsors directly
 * once the sponsors-open preference is set. Otherwise it starts a network chain: with a token,
 * exhibitors are fetched and stored before sponsors; without one, only sponsors are fetched. Each
 * parse task writes to the database off the main thread, then load_sponsors reads the sponsor
 * tables back into the Aux lists. filterSponsors then rebuilds the display lists that the adapter
 * shares, on load and on each search keystroke.
 */
package com.norralix.eventsbox.sponsors;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.loginEventsbox.EventsBoxItemFragment;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSponsors2Fragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * This list and catSponsorArrayList are the same objects handed to the adapter, so they are
     * only ever cleared and refilled in place; assigning new lists would leave the adapter showing
     * the old ones.
     */
    private ArrayList<Sponsor> sponsorArrayList;
    /**
     * The Aux lists hold the full set last read from the database. filterSponsors never adds to or
     * removes from them; it only rewrites the sponsor list inside each category.
     */
    private ArrayList<Sponsor> sponsorArrayListAux;
    private ArrayList<CatSponsor2> catSponsorArrayList;
    private ArrayList<CatSponsor2> catSponsorArrayListAux;
  
    private RecyclerView.LayoutManager lManager;
    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout ;
    
    private SpinKitView spinKitView;
    
    private SponsorCategory2Adapter sponsorCategory2Adapter;
  
    private EventDatabase eventDatabase;

    private LinearLayout noSponsors;

    private SponsorDAOImplem sponsorDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private ProductDAOImplem productDAOImplem ;
    private AttendeeDAOImplem attendeeDAOImplem ;
    private ProductCatDAOImplem productCatDAOImplem ;

    private DAOFactory daoFactory;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the search box
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared before inflating so items left by the activity or by an earlier call
        // are not duplicated. The filter item of the shared menu is hidden because this screen
        // only searches.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_videos, menu);
        menu.findItem(R.id.action_filter).setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is emptied without submitting, and the view collapses back to its
                // icon.
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the search box shows the full, unfiltered list.
                filterSponsors("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; filtering already happened on each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // filterSponsors compares with a case-sensitive contains, so the query is
                // lowercased and normalised here before every filter pass.
                String text = newText.toLowerCase();
                text = EventsBoxItemFragment.removeDiacriticalMarks(text);

                filterSponsors(text);

                return true;
            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_sponsors2, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listMapSponsors2);

        noSponsors = (LinearLayout) view.findViewById(R.id.no_sponsors2);
          
        // All DAOs are created before any load starts, because the loaders and parse tasks use
        // these fields.
        daoFactory = new DAOFactory();

        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();

        // The empty-state view stays hidden until a filter pass or a failed request finds no
        // sponsors.
        noSponsors.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        sponsorArrayList = new ArrayList<>();
        sponsorArrayListAux  = new ArrayList<>();

        catSponsorArrayList = new ArrayList<>();
        catSponsorArrayListAux = new ArrayList<>();

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_sponsor2);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshSponsors2);

        // A pull-to-refresh always runs the full exhibitor-then-sponsor chain, whatever the token,
        // unlike the initial choice below.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                    getExhibitors();
            }
        });

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        // The adapter receives the shared display lists; both click callbacks are empty, so taps
        // do nothing here.
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsorArrayList, catSponsorArrayList, new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor2 item) {
            }

            @Override
            public void onSponsorClick(Sponsor sponsor) {
            }
        });

        recyclerView.setAdapter(sponsorCategory2Adapter);
              
        // The spinner stays up until filterSponsors hides it or a request fails.
        spinKitView.setVisibility(View.VISIBLE);

        // When the flag is set, only the database is read and no request is made. The flag is set
        // by parseSponsors after a sponsor response, so later openings use stored rows until the
        // user refreshes. Otherwise an empty token requests sponsors alone, and any other token
        // fetches exhibitors first.
        if (PreferencesApp.getSponsorsOpen(getActivity())) {
            new load_sponsors().execute();
        }else{
            if (PreferencesNorralix.getToken(getActivity()).equals("")){
                getSponsors();
            }else{
                getExhibitors();
            }
        }

        return  view;
    }

    // Groups matching sponsors by category; sponsors without a known category go into an "others" group.
    private void filterSponsors(String search ){

        sponsorArrayList.clear();
        catSponsorArrayList.clear();

        boolean resultCat = false;

        // The catch-all category is built fresh on each call with id 0 and is always appended
        // last, after every known category.
        CatSponsor2 catSponsor = new CatSponsor2();
        catSponsor.setId(0);
        catSponsor.setName(getResources().getString(R.string.others));

        // Category objects are reused across calls, so their sponsor lists must be emptied first;
        // otherwise each keystroke would append the same sponsors again.
        for (CatSponsor2 catSponsor2 : catSponsorArrayListAux){
            catSponsor2.getSponsors().clear();
        }

        for (Sponsor sponsor : sponsorArrayListAux){

            resultCat = false;

            // An empty search matches every sponsor. For example, with search "ab": "abc" in
            // category 2 goes to category 2, "xab" with a category id that no category has goes to
            // others, and "zz" is left out.
            if (search.equals("") || sponsor.getName_search().contains(search)){

                for (CatSponsor2 catSponsor2 : catSponsorArrayListAux){

                    // A sponsor is added to every category whose id equals its category, so
                    // duplicate category ids list it more than once.
                    if (sponsor.getCategory() == catSponsor2.getId()){
                        catSponsor2.getSponsors().add(sponsor);
                        resultCat = true;
                    }
                }

                if (!resultCat){
                    catSponsor.getSponsors().add(sponsor);
                }

            }

        }

        // Categories keep their stored order and are shown only if they have matches.
        // sponsorArrayList is flattened in the same order, so both lists describe the same
        // grouping.
        for (CatSponsor2 catSponsor2 : catSponsorArrayListAux){
            if (catSponsor2.getSponsors().size()>0){
                catSponsorArrayList.add(catSponsor2);
            }
            sponsorArrayList.addAll(catSponsor2.getSponsors());
        }

        if (catSponsor.getSponsors().size()>0){
            catSponsorArrayList.add(catSponsor);
            sponsorArrayList.addAll(catSponsor.getSponsors());
        }

        // The empty state appears when nothing matches, which includes an empty database.
        if (sponsorArrayList.size()==0){
            noSponsors.setVisibility(View.VISIBLE);
        }else{
            noSponsors.setVisibility(View.GONE);
        }

        // The spinner is hidden here because every successful load ends in this method.
        spinKitView.setVisibility(View.GONE);

        // The adapter is notified once, after both lists are complete.
        sponsorCategory2Adapter.notifyDataSetChanged();

    }
    
    /**
     * Reads the stored sponsors and categories in the background. The Aux and display lists are
     * then replaced on the main thread and refilled by filterSponsors.
     */
    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        /**
         * The categories are read in the background together with the sponsors and kept here for
         * onPostExecute, since doInBackground returns only the sponsors.
         */
        private ArrayList<CatSponsor2> listCat;

        @Override
        protected ArrayList<Sponsor> doInBackground(String... strings) {

            // Both database reads happen off the main thread and are copied into new lists.
            ArrayList<Sponsor> listSpo = new ArrayList<>(sponsorDAOImplem.select(eventDatabase, getActivity()));
            listCat = new ArrayList<>(catSponsor2DAOImplem.select(eventDatabase, getActivity()));

            return listSpo;
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> listSpo) {
            super.onPostExecute(listSpo);
            // The task can finish after the fragment has been removed. In that case,
            // filterSponsors would call getResources on a detached fragment, so the update is
            // skipped.
            if (isAdded() && getActivity() != null) {
                sponsorArrayList.clear();
                sponsorArrayListAux.clear();
                sponsorArrayListAux.addAll(listSpo);

                catSponsorArrayList.clear();
                catSponsorArrayListAux.clear();
                // The Aux lists are replaced completely, then filtered with an empty query so the
                // full list is shown; any text still in the search box is not reapplied.
                catSponsorArrayListAux.addAll(listCat);

                filterSponsors("");
            }
        }
    }

    private void getSponsors() {
        final String urlread_sponsor ="https://events-api.example/api/index.php";

        // The response is handed to parseSponsors so the JSON parsing and database writes run off
        // the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlread_sponsor, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                    // Volley can call back after the fragment has left its activity; nothing is
                    // started then.
                    if (getActivity() != null && isAdded()) {
                        new parseSponsors().execute(response);
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null && isAdded()) {
                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        // Stored rows decide the outcome. With none, the empty state and a
                        // non-cancelable dialog appear, and its OK button sends the user home.
                        // With stored rows, only a toast appears and the list keeps what it
                        // already shows. This database read runs on the main thread.
                        if (sponsorDAOImplem.select(eventDatabase, getActivity()).size() == 0) {
                            noSponsors.setVisibility(View.VISIBLE);

                            AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
                            alertadd.setTitle(getString(R.string.no_internet_popup_title));
                            alertadd.setMessage(getString(R.string.no_internet_popup_text));
                            alertadd.setCancelable(false);
                            alertadd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The cast requires the hosting activity to implement
                                    // MenuHomeClicked. The null check only covers a fragment that
                                    // has since been detached.
                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                    if (menuHomeClicked != null){
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            });

                            alertadd.show();
                          
                        }else{
                            noSponsors.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }
                    }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these form parameters when it builds the POST body. The token and
                // event id are taken from preferences at that moment, not when the request was
                // created.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action", "sponsor_get_all_static");
                parametros.put("token", PreferencesNorralix.getToken(getContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parametros.put("os", "android");
                parametros.put("lang", Locale.getDefault().getLanguage());
                parametros.put("api_key", "YOUR_API_KEY");
                return parametros;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetSponsors(String data) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(data);
        // getInt and getString throw JSONException when a key is missing. A response without
        // error, error_name or total therefore stops here, before anything is stored.
        int code = jsonRootObject.getInt("error");
        String errorName = jsonRootObject.getString("error_name");
        int total = jsonRootObject.getInt("total");

        // Only error code 0 touches the database; any other code returns with the tables
        // unchanged.
        if (code == 0) {

            JSONArray spoArray = jsonRootObject.getJSONArray("results");
            JSONArray catSpoArray = jsonRootObject.getJSONArray("categories");

            ArrayList<Sponsor> sponsors = new ArrayList<>();
            for (int i = 0; i < spoArray.length(); i++) {
                JSONObject jsonObject = spoArray.getJSONObject(i);
                // Each sponsor is built from its JSON item and also receives its position i in the
                // results array.
                sponsors.add(new Sponsor(jsonObject,i));
            }

            ArrayList<CatSponsor2> catSponsors = new ArrayList<>();
            for (int i = 0; i < catSpoArray.length(); i++) {
                JSONObject jsonObject = catSpoArray.getJSONObject(i);
                catSponsors.add(new CatSponsor2(jsonObject,i));
            }

            // The stored rows are replaced only once every item has been read.
            sponsorDAOImplem.delete(eventDatabase, getActivity());
            catSponsor2DAOImplem.delete(eventDatabase, getActivity());

            // Rows are inserted in response order, which is the order load_sponsors later reads
            // back.
            for (Sponsor sponsor : sponsors) {
                sponsorDAOImplem.insert(sponsor,eventDatabase, getActivity());
            }

            for (CatSponsor2 catSponsor2 : catSponsors) {
                catSponsor2DAOImplem.insert(catSponsor2,eventDatabase, getActivity());
            }


        }
    }

    /**
     * Stores the new response in the sponsor tables, replacing their rows only once the whole
     * response has been read. A non-zero error code or malformed JSON leaves the stored rows as
     * they were.
     */
    private class parseSponsors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                // A JSONException is only printed. onPostExecute still runs, whatever the outcome.
                parseJSONgetSponsors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String listSpo) {
            super.onPostExecute(listSpo);
            if (isAdded() && getActivity() != null) {
                // On success the refresh indicator is cleared here, at the end of the chain, even
                // when the refresh began with the exhibitor request.
                if (refreshLayout != null) {
                    // The refresh indicator is cleared, and the flag is set below, for any parse
                    // outcome.
                    refreshLayout.setRefreshing(false);
                }

                // Setting this flag makes later openings read the database instead of calling the
                // network.
                PreferencesApp.setSponsorsOpen(getActivity(),true);

                // The list is reloaded from the tables, not from the parsed data, so it shows
                // exactly what is stored, including older rows when nothing new was written.
                new load_sponsors().execute();

            }
        }
    }

    private void getExhibitors() {
        final String urlread_exhibitor ="https://events-api.example/api/index.php";

        // Same request shape as getSponsors but with the exhibitor action. On success,
        // parseExhibitors continues the chain into getSponsors. On error, the chain stops here, so
        // no sponsor request is made, and the empty-state check looks at the sponsor table.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlread_exhibitor, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                    if (getActivity() != null && isAdded()) {
                        new parseExhibitors().execute(response);
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // This uses the same fallback as the sponsor request: the dialog appears only
                    // when no sponsors are stored, and a toast appears otherwise.
                    if (getActivity() != null && isAdded()) {
                        spinKitView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        if (sponsorDAOImplem.select(eventDatabase, getActivity()).size() == 0) {
                            noSponsors.setVisibility(View.VISIBLE);

                            AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
                            alertadd.setTitle(getString(R.string.no_internet_popup_title));
                            alertadd.setMessage(getString(R.string.no_internet_popup_text));
                            alertadd.setCancelable(false);
                            alertadd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                    if (menuHomeClicked != null){
                                        menuHomeClicked.clickMenuMain();
                                    }
                                }
                            });

                            alertadd.show();
                          
                        }else{
                            noSponsors.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }
                    }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // These form parameters match the sponsor request except for the action name.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("action", "exhibitor_get_all");
                parametros.put("api_key", "YOUR_API_KEY");
                parametros.put("token", PreferencesNorralix.getToken(getContext()));
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                parametros.put("os", "android");
                parametros.put("lang", Locale.getDefault().getLanguage());
                return parametros;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetExhibitors(String data) throws JSONException {

        JSONObject jsonRootObject = new JSONObject(data);

        // Here, too, a missing error or error_name key throws before any table is emptied.
        int code = jsonRootObject.getInt("error");
        String errorName = jsonRootObject.getString("error_name");

        if (code == 0) {

            JSONArray exhArray = jsonRootObject.getJSONArray("results");
            JSONArray catExhArray = jsonRootObject.getJSONArray("categories");

            JSONArray catProdArray = jsonRootObject.getJSONArray("categories_product");

            exhibitorDAOImplem.delete(eventDatabase, getActivity());
            catExhibitorDAOImplem.delete(eventDatabase, getActivity());
            productDAOImplem.delete(eventDatabase, getActivity());
            productCatDAOImplem.delete(eventDatabase, getActivity());

            // Product categories are stored first, then exhibitors, then exhibitor categories; the
            // four tables are already empty at this point.
            for (int j = 0; j < catProdArray.length(); j++) {
                JSONObject jsonObject = catProdArray.getJSONObject(j);

                ExhibitorProductCat exhibitorProductCat = new ExhibitorProductCat(jsonObject, j);
                productCatDAOImplem.insert(exhibitorProductCat, eventDatabase, getActivity());
            }

            for (int i = 0; i < exhArray.length(); i++) {
                JSONObject jsonObject = exhArray.getJSONObject(i);

                  // Each exhibitor is built from both the root object and its own item, and is
                  // handed the product and attendee DAOs and the database.
                  Exhibitor exhibitor = new Exhibitor(jsonRootObject, jsonObject, i, productDAOImplem, attendeeDAOImplem, eventDatabase, getActivity());
                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());
            }

            for (int i = 0; i < catExhArray.length(); i++) {
                JSONObject jsonObject = catExhArray.getJSONObject(i);
                CatExhibitor catExhibitor = new CatExhibitor(jsonObject, i);
                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase, getActivity());
            }


        }
    }

    /**
     * Empties the exhibitor, exhibitor category, product and product category tables once the
     * error code and arrays of the response have been read. Attendee data is not deleted here.
     */
    private class parseExhibitors extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {

                // As in parseSponsors, a JSONException is only printed, and onPostExecute runs
                // regardless.
                parseJSONgetExhibitors(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String listSpo) {
            super.onPostExecute(listSpo);
            if (isAdded() && getActivity() != null) {
                // The sponsor request always follows, even when the exhibitor response failed to
                // parse. The refresh indicator stays on until parseSponsors or the sponsor error
                // handler clears it.
                getSponsors();
            }
        }
    }

}
