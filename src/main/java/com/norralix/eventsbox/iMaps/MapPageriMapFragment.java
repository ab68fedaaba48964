/*
 * Loads the interactive maps of the current event and shows them as swipeable pages with a dot
 * indicator. When its view is created it posts a Volley request carrying the event id and token
 * from stored preferences. A valid response replaces the maps cached in the local database and
 * builds one child map fragment per selected map. On a network error the cached maps are read back
 * instead. curr_imap selects the maps: 0 keeps every map, while any other value keeps only the map
 * with that id and hides the indicator bar.
 */
package com.norralix.eventsbox.iMaps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.eventsbox.CustomView.ExtendedViewPager;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.InteractiveMap;
import com.norralix.eventsbox.model.PointMap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapPageriMapFragment extends Fragment {

    /**
     * Page fragments for the pager. MyPagerAdapter keeps this same list instance, so its size is
     * the page count.
     */
    private List<Fragment> mapFragments;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Static, so it holds the pager from whichever instance of this fragment most recently created
     * its view.
     */
    public static ExtendedViewPager viewPagerDetail;
    private CircleIndicator indicator;
    private EmptyPage noExhibitors, noInternet;
    /**
     * Id of the only map to show, or 0 to show all maps.
     */
    private int curr_imap = 0;
    private RelativeLayout background_indicator;
    private SpinKitView spinKitView;
    private EventDatabase eventDatabase;
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private DAOFactory daoFactory;

    public MapPageriMapFragment() { }

    /**
     * The int is autoboxed to an Integer and stored under "iMap". onCreate reads it back with
     * getInt.
     */
    public static MapPageriMapFragment newInstance(int interactive_map) {
        MapPageriMapFragment fragment = new MapPageriMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("iMap", interactive_map);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments curr_imap stays 0, so every map is shown.
            curr_imap = getArguments().getInt("iMap");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Opts this fragment into the options menu so that onPrepareOptionsMenu below is called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every menu item, so no toolbar actions appear while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_pageri_map, container, false);
        indicator = (CircleIndicator) v.findViewById(R.id.indicatoriMap);
        background_indicator = (RelativeLayout) v.findViewById(R.id.background_indicator_imap_exhibitors);
        noExhibitors = (EmptyPage) v.findViewById(R.id.no_exhibitor_imap);
        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_exhibitor_imap);
        noInternet = (EmptyPage) v.findViewById(R.id.no_internet_exhibitor_imap);
        viewPagerDetail = (ExtendedViewPager) v.findViewById(R.id.viewPageriExhibitionMap);
        // The database and DAO must be ready before getExhibitionMap runs, because both of its
        // callbacks use them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        // A new empty list on each view creation, so pages from an earlier view are not carried
        // over.
        mapFragments = new ArrayList<>();

        // Asynchronous: the view is returned at once, and the pages are filled in later by one of
        // the request callbacks.
        getExhibitionMap();

        // Tints the indicator bar with the color read from stored preferences.
        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        return v;
    }

    private void getExhibitionMap() {
        // The body is form-encoded from the parameters returned by getParams below.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been detached. Returning early
                // keeps the code from touching views or a null activity.
                if(!isAdded() || getActivity() == null){
                    return;
                }

                spinKitView.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                try {
                    parseJSONgetExhibitionMap(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    noExhibitors.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded() || getActivity() == null){
                    return;
                }

                // Offline fallback that uses whatever maps the last successful response left in
                // the database.
                ArrayList<InteractiveMap> interactiveMaps = new ArrayList<>();
                interactiveMaps.addAll(interactiveMapsDAOImplem.select(eventDatabase, getActivity()));

                if(interactiveMaps.size() > 0){
                    for (InteractiveMap interactiveMap: interactiveMaps
                    ) {

                        // Example: with curr_imap 5, cached maps with ids 3 and 7 are skipped and
                        // only the map with id 5 becomes a page.
                        if(curr_imap != 0 && interactiveMap.getId() != curr_imap){
                            continue;
                        }

                        // Each kept map adds a page, and then the adapter is rebuilt and set on
                        // the pager again. After the loop, the pager therefore shows every kept
                        // map.
                        mapFragments.add(MapInteractiveMapFragment.newInstance(interactiveMap));
                        noInternet.setVisibility(View.GONE);
                        spinKitView.setVisibility(View.GONE);

                        // Construct our Adapter
                        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), mapFragments);

                        // Set the Adapters onto the ViewPagers
                        viewPagerDetail.setAdapter(adapterViewPager);

                        if(mapFragments.size() == 0){
                            noExhibitors.setVisibility(View.VISIBLE);
                        }else{
                            noExhibitors.setVisibility(View.GONE);
                        }

                        indicator.setViewPager(viewPagerDetail);
                        background_indicator.setVisibility(View.VISIBLE);

                        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());

                        // In single-map mode the indicator bar shown just above is hidden again.
                        if (curr_imap != 0) {
                            background_indicator.setVisibility(View.GONE);
                        }
                    }
                    // Cached maps exist but none has the requested id, so the no-internet page is
                    // shown.
                    if(mapFragments.size() == 0){
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Nothing is cached at all: the spinner is replaced by the no-internet page
                    // and a short toast.
                    spinKitView.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the action name, event id, session token and platform. getContext supplies
                // the preferences.
                Map<String,String> params = new HashMap<>();
                params.put("action", "imap_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(sr);
    }

    /**
     * This method parses JSON string and displays it in the ViewPager
     */
    private void parseJSONgetExhibitionMap(String json) throws JSONException {
        // Expects keys error, error_name, total and results. A missing key makes getInt or
        // getString throw JSONException, which onResponse catches.
        JSONObject jsonObject = new JSONObject(json);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        // Any nonzero error code skips parsing and leaves mapFragments as it was. The adapter is
        // still rebuilt below, so an empty list shows the empty-state page.
        if (error == 0) {
            Gson gson = new Gson();

            JSONArray dataArray = jsonObject.getJSONArray("results");
            // Clears the cached maps once the response is valid, so the insert calls below
            // leave only this response's maps in the database.
            interactiveMapsDAOImplem.delete(eventDatabase, getActivity());
            // Emptied so that a repeated response does not append duplicate pages to the shared
            // list.
            mapFragments.clear();

            // Loops up to the server's "total", bounded by dataArray.length().
            for (int i = 0; i < total && i < dataArray.length(); i++) {
                // read object inside the array
                JSONObject objects = dataArray.getJSONObject(i);
                InteractiveMap interactiveMap = new InteractiveMap();

                int id = objects.getInt("id");
                String image = objects.getString("image");
                JSONArray points_json = objects.getJSONArray("points");
                JSONArray areas_json = objects.getJSONArray("areas");

                interactiveMap.setId(id);
                interactiveMap.setImage(image);
                // Order is the 1-based position in the results array, e.g. the third result gets
                // order 3.
                interactiveMap.setOrder(i+1);

                ArrayList<PointMap> pointsMap = new ArrayList<>();
                // Points carry pixel x/y coordinates. They get is_coords 0 and an empty coords
                // string.
                for (int j = 0; j < points_json.length(); j++) {
                    PointMap pointMap = new PointMap();
                    JSONObject point_json = points_json.getJSONObject(j);
                    int id_point = point_json.getInt("id");
                    String name = point_json.getString("name");
                    String desc = point_json.getString("desc");
                    String number = point_json.getString("number");
                    int type = point_json.getInt("type");
                    int x = point_json.getInt("x");
                    int y = point_json.getInt("y");
                    String image_point = point_json.getString("image");
                    String url = point_json.getString("url");
                    String filters = point_json.getString("filters");

                    pointMap.setIdPoint(id_point);
                    pointMap.setName(name);
                    pointMap.setDesc(desc);
                    pointMap.setNumber(number);
                    pointMap.setType(type);
                    pointMap.setX(x);
                    pointMap.setY(y);
                    pointMap.setImagePoint(image_point);
                    pointMap.setUrl(url);
                    pointMap.setIs_coords(0);
                    pointMap.setCoords("");
                    pointMap.setFilters(filters);
                    pointsMap.add(pointMap);
                }

                // Areas carry a coords string instead of x/y. They get x = y = 0 and is_coords 1,
                // which tells them apart from points in the same combined list.
                for (int j = 0; j < areas_json.length(); j++) {
                    PointMap pointMap = new PointMap();
                    JSONObject point_json = areas_json.getJSONObject(j);
                    int id_point = point_json.getInt("id");
                    String name = point_json.getString("name");
                    String desc = point_json.getString("desc");
                    String number = point_json.getString("number");
                    int type = point_json.getInt("type");
                    String image_point = point_json.getString("image");
                    String url = point_json.getString("url");
                    String coords = point_json.getString("coords");
                    String filters = point_json.getString("filters");

                    pointMap.setIdPoint(id_point);
                    pointMap.setName(name);
                    pointMap.setDesc(desc);
                    pointMap.setNumber(number);
                    pointMap.setType(type);
                    pointMap.setX(0);
                    pointMap.setY(0);
                    pointMap.setImagePoint(image_point);
                    pointMap.setUrl(url);
                    pointMap.setIs_coords(1);
                    pointMap.setCoords(coords);
                    pointMap.setFilters(filters);
                    pointsMap.add(pointMap);
                }

                // Points and areas are stored together as one JSON string. For example, two points
                // and one area give a three-element array.
                interactiveMap.setPointsArray(gson.toJson(pointsMap));

                // Every parsed map is cached, including those the filter below leaves out, so
                // offline use with any curr_imap still finds its map.
                interactiveMapsDAOImplem.insert(interactiveMap, eventDatabase, getActivity());
                // Same filter as the offline path: 0 accepts every map, otherwise only the
                // matching id is kept.
                if(curr_imap == 0 || interactiveMap.getId() == curr_imap){
                    mapFragments.add(MapInteractiveMapFragment.newInstance(interactiveMap));
                }

            }

        }

        // Construct our Adapter
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), mapFragments);

        // Set the Adapters onto the ViewPagers
        viewPagerDetail.setAdapter(adapterViewPager);

        // Shows the empty-state page when no map passed the filter or the response reported an
        // error.
        if(mapFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        }else{
            noExhibitors.setVisibility(View.GONE);
        }

        // Binds the dots to the pager and registers the indicator's observer, so the dot count
        // follows changes to the adapter's data.
        indicator.setViewPager(viewPagerDetail);
        background_indicator.setVisibility(View.VISIBLE);

        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());

        // A single requested map needs no page dots, so the bar is hidden.
        if (curr_imap != 0) {
            background_indicator.setVisibility(View.GONE);
        }

    }

    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list instance the fragment fills, not a copy, so getCount reflects the current
         * number of pages.
         */
        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // Empties whatever list the manager returns for getFragments, when it is not null,
            // before the adapter keeps the page list.
            if(fragmentManager.getFragments() != null){
                fragmentManager.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the position. FragmentPagerAdapter calls getItem
            // only when it has no fragment yet for that page.
            return fragments.get(position);
        }
    }
    
}
