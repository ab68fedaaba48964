/*
 * Shows the event's exhibition map images as swipeable pages with a dot indicator. When its view
 * is created it posts a Volley request for the event's maps. A successful reply is parsed, each
 * image is stored in the local database and wrapped in a MapPhotoExhibitorFragment. A network
 * error falls back to the maps stored earlier or, if there are none, to a no-internet page. Both
 * reply paths put the pages into detailContactFragments, hand that list to a new MyPagerAdapter
 * and link the indicator, while the pager itself is also published through the static
 * viewPagerDetail field.
 */
package com.norralix.eventsbox.exhibitor;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.ExtendedViewPager;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MapExhibitorDAOImplem;
import com.norralix.eventsbox.model.MapExhibitor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapExhibitionMapFragment extends Fragment {

    /**
     * Static, so it is shared by all instances; onCreateView points it at the current pager.
     */
    public static ExtendedViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;

    @Override
    public void onDestroyView() {
        // A newer instance may already have put its own pager here.
        if (viewPagerDetail == getView().findViewById(R.id.viewPagerExhibitionMap)) viewPagerDetail = null;
        super.onDestroyView();
    }
    /**
     * Pages for the pager; a new empty list is made on each onCreateView, and the adapter shares
     * it by reference.
     */
    private List<Fragment> detailContactFragments;
    private RelativeLayout background_indicator;
    private CircleIndicator indicator;
    private EmptyPage noExhibitors;
    private EmptyPage noInternet;
    private SpinKitView spinKitView;
    private String tokenShared;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private MapExhibitorDAOImplem mapExhibitorDAOImplem;

    /**
     * Event id from preferences, sent as the "event" request parameter.
     */
    private int EVENT_INT;





    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    public MapExhibitionMapFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_exhibition_map, container, false);
        indicator = v.findViewById(R.id.indicator);
        background_indicator = v.findViewById(R.id.background_indicator_map_exhibitors);
        noExhibitors = v.findViewById(R.id.no_exhibitor_map);
        spinKitView = v.findViewById(R.id.spin_kit_exhibitor_map);
        noInternet = v.findViewById(R.id.no_internet_exhibitor_map);
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        mapExhibitorDAOImplem = daoFactory.createMapExhibitorDAOImplem();

        // Published before the request is sent, so it is already set by the time either reply
        // handler uses it.
        viewPagerDetail = (ExtendedViewPager) v.findViewById(R.id.viewPagerExhibitionMap);

        detailContactFragments = new ArrayList<>();
        tokenShared = PreferencesNorralix.getToken(getActivity());
        // The request runs asynchronously, and its handlers run later on the main thread, after
        // this method has returned the view.
        getExhibitionMap();
        background_indicator.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        return v;

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the host put in the menu while this fragment is shown.
        menu.clear();
    }



    /**
     * Posts form parameters to the API and routes the reply either to parseJSONgetExhibitionMap or
     * to the offline fallback.
     */
    private void getExhibitionMap(){
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://api.eventhost.example/api/index.php", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The view may be destroyed before the reply arrives; returning early keeps the
                // handler from touching views that no longer exist.
                if (getView() == null) return;

                // The spinner is hidden before parsing. If parsing throws, no adapter is set and
                // the empty view is shown.
                spinKitView.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                try{
                    parseJSONgetExhibitionMap(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    noExhibitors.setVisibility(View.VISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard for the error path.
                if (getView() == null) return;
                // Offline: fall back to the maps stored locally
                ArrayList<MapExhibitor> mapExhibitors = new ArrayList<>();
                mapExhibitors.addAll(mapExhibitorDAOImplem.select(eventDatabase, getActivity()));
                // Builds the pages the same way as the success path, but from the stored rows
                // instead of the JSON.
                if(mapExhibitors.size() > 0){
                    noInternet.setVisibility(View.GONE);
                    spinKitView.setVisibility(View.GONE);

                    for (MapExhibitor mapExhibitor :
                            mapExhibitors) {
                        detailContactFragments.add(
                                MapPhotoExhibitorFragment.newInstance(mapExhibitor)
                        );
                    }
                    adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
                    viewPagerDetail.setAdapter(adapterViewPager);
                    if(detailContactFragments.size() == 0){
                        noExhibitors.setVisibility(View.VISIBLE);
                    }else{
                        noExhibitors.setVisibility(View.GONE);
                    }
                    indicator.setViewPager(viewPagerDetail);
                    background_indicator.setVisibility(View.VISIBLE);
                    adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());
                }else {
                    // With no stored maps, the spinner is replaced by the no-internet page and a
                    // toast.
                    spinKitView.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action","meetmap_get_map_exhibitors");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Expects "error", "error_name" and "total" in every reply, even on success; a missing key
     * throws a JSONException, which onResponse catches and turns into the empty view.
     */
    private void parseJSONgetExhibitionMap(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt(("error"));
        String error_name = jsonObject.getString(("error_name"));
        int total = jsonObject.getInt("total");

        if(error == 0){

            JSONArray results = jsonObject.getJSONArray("results");

            detailContactFragments.clear();

            // The bound comes from "total", not from the array length; if total is larger,
            // getJSONObject throws a JSONException and no adapter is set.
            for (int i = 0; i<total;i++){
                JSONObject object = results.getJSONObject(i);
                String url_photo = object.getString(("image"));

                MapExhibitor mapExhibitor = new MapExhibitor();
                // Ids and orders follow the array position: the first image gets id 0 and order 1,
                // and the third gets id 2 and order 3.
                mapExhibitor.setId(i);
                mapExhibitor.setImage(url_photo);
                mapExhibitor.setOrder(i+1);
                // Each map is written to the database so that the error path can show it later
                // when offline.
                mapExhibitorDAOImplem.insert(mapExhibitor, eventDatabase, getActivity());
                detailContactFragments.add(
                        MapPhotoExhibitorFragment.newInstance(mapExhibitor)
                );
            }

        }else{
            // The server's error_name is shown and the list is left as it was, empty on a fresh
            // view, so the empty page appears below.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }

        // A new adapter is made on every reply, wrapping the same fragment list.
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        if(detailContactFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        }else{
            noExhibitors.setVisibility(View.GONE);
        }
        indicator.setViewPager(viewPagerDetail);
        background_indicator.setVisibility(View.VISIBLE);
        // Lets the indicator follow later changes to the adapter's page count.
        adapterViewPager.registerDataSetObserver(indicator.getDataSetObserver());


    }



    /**
     * Serves the given fragment list as pages; the count and the pages are read from that list on
     * each call, so they follow its current contents.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentParams) {
            super(fm);
            if(fm.getFragments() != null){
                fm.getFragments().clear();
            }
            fragments = fragmentParams;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


    }
}
