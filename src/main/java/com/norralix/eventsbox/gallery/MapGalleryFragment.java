/*
 * Lists the event's galleries in a vertical RecyclerView, using Gallery2Adapter over the galleries
 * list. onCreateView first fills the list from the Gallery table through loadGalleries and then
 * calls getGalleries, which posts a Volley request. ParseGalleries parses the reply in the
 * background, clearing the Gallery and Photo tables and storing each result, then reloads the list
 * on the main thread. Swipe-to-refresh repeats the fetch. Each callback checks isAdded and
 * getActivity, so a reply that arrives after the fragment has left its activity does not touch the
 * views.
 */
package com.norralix.eventsbox.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The event's photo galleries, each a row with its first photos. The stored galleries show at
 * once; a fetch (on open and on swipe) replaces them. A tap opens the gallery in GalleryActivity.
 */
public class MapGalleryFragment extends Fragment {

    /**
     * These three are set in onCreateView, and both loadGalleries and the parsing code use them.
     */
    private EventDatabase eventDatabase;
    private GalleryDAOImplem galleryDAOImplem;
    private PhotoDAOImplem photoDAOImplem;

    /**
     * The adapter holds this list by reference, so loadGalleries refills it in place and then
     * notifies the adapter.
     */
    private final ArrayList<Gallery> galleries = new ArrayList<>();
    private Gallery2Adapter galleryAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitView;
    private EmptyPage noGalleries;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes the fragment take part in menu callbacks, so onPrepareOptionsMenu runs and clears
        // every item the host had added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_gallery, container, false);

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();
        photoDAOImplem = daoFactory.createPhotoDAOImplem();

        spinKitView = view.findViewById(R.id.spin_kit_gallery);
        noGalleries = view.findViewById(R.id.no_galleries);
        refreshLayout = view.findViewById(R.id.swipeRefreshGallery);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_galleries);

        // The listener passes id and name, the extras GalleryActivity reads.
        galleryAdapter = new Gallery2Adapter(getActivity(), galleries, new Gallery2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gallery gallery, View view) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                Bundle params = new Bundle();
                params.putInt("idGallery", gallery.getId());
                params.putString("name", gallery.getName());
                intent.putExtras(params);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(galleryAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGalleries();
            }
        });

        // Stored rows show at once; the network reply replaces them later.
        loadGalleries();
        getGalleries();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh indicator when the fragment pauses; a reply that arrives later also
        // clears it if the fragment is still added.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on the main thread, from onCreateView and from onPostExecute, since it touches the
     * adapter and views.
     */
    private void loadGalleries() {
        galleries.clear();
        galleries.addAll(galleryDAOImplem.select(eventDatabase, getActivity()));
        galleryAdapter.notifyDataSetChanged();
        noGalleries.setVisibility(galleries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Volley calls getParams to build the POST form body and delivers both the success and error
     * callbacks on the main thread. The spinner is hidden on either outcome.
     */
    private void getGalleries() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            new ParseGalleries().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    spinKitView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form carries the action name, the event id and token from
                // PreferencesNorralix, and the device's language code, such as "en".
                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Parsing and the database writes run in doInBackground, off the main thread; onPostExecute
     * runs on the main thread, where the views can be updated.
     */
    private class ParseGalleries extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // A JSONException is caught here, so onPostExecute still runs and reloads the list
                // from whatever the tables hold.
                parseJSONgetGalleries(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have detached while the background work ran.
            if (!isAdded() || getActivity() == null) return;
            refreshLayout.setRefreshing(false);
            spinKitView.setVisibility(View.GONE);
            loadGalleries();
        }
    }

    /**
     * A successful reply replaces the stored galleries and photos. The loop runs to "total", which
     * must equal the number of results.
     */
    private void parseJSONgetGalleries(String response) throws JSONException {
        // The reply must be an object with an integer "error" and a string "error_name", and, when
        // error is 0, an integer "total" and an array "results". A missing key throws a
        // JSONException.
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        // A nonzero error leaves the stored galleries as they were, and the reload shows them
        // again.
        if (error == 0) {
            int total = jsonObject.getInt("total");
            JSONArray results = jsonObject.getJSONArray("results");
            Gson gson = new Gson();
            // Both tables are emptied before the loop, so galleries and photos missing from the
            // reply do not remain, while rows written during the loop are kept.
            galleryDAOImplem.delete(eventDatabase, getActivity());
            photoDAOImplem.delete(eventDatabase, getActivity());
            for (int i = 0; i < total; i++) {
                Gallery gallery = new Gallery(results.getJSONObject(i), eventDatabase, getActivity(), photoDAOImplem, i, gson);
                galleryDAOImplem.insert(gallery, eventDatabase, getActivity());
            }
        }
    }
}
