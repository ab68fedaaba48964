/*
 * Shows the current event's videos in a list that follows locally stored data and is refreshed
 * from a remote API. On view creation the fragment observes video and tag LiveData from two view
 * models. It then requests tags and, once that request ends either way, videos; each reply
 * replaces the rows stored for the event. The video observer copies each delivered list into
 * allVideoList and rebuilds the shown videoList from it with the current category and sort. The
 * search box and the filter screen's reply also rebuild videoList from allVideoList, and tapping a
 * video opens a detail screen with the current tags.
 */
package com.norralix.eventsbox.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.SearchActivity;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.norralix.eventsbox.videos.tags.VideoTagViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapVideosFragment extends Fragment {

    private RecyclerView recyclerViewVideos;
    private SwipeRefreshLayout refreshLayout;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;
    private VideosAdapter videosAdapter;
    /**
     * Assigned in onPrepareOptionsMenu each time the menu is rebuilt; the swipe-refresh listener
     * also uses it to clear and collapse the search.
     */
    SearchView searchView;
    boolean first_load = true;

    private VideoViewModel videoViewModel;
    private VideoTagViewModel videoTagViewModel;
    private Observer<List<Video>> observerVideos;
    private Observer<List<VideoTag>> observerVideoTags;

    private List<Video> videoList;
    /**
     * Kept as a separate copy because videoList is cleared on each rebuild.
     */
    private List<Video> allVideoList;
    /**
     * Final and filled in place by the tag observer, so the click listener created once in
     * onCreateView sends the tags held at the moment of the tap.
     */
    private final ArrayList<VideoTag> videoTagList = new ArrayList<>();

    /**
     * Sort mode 0 to 4, matched in the switches below: 0 by getOrder ascending, 1 by getDate_mili
     * descending, 2 by getDate_mili ascending, 3 by name A to Z ignoring case, 4 by name Z to A.
     */
    private int sort = 0;
    /**
     * Category id to filter by; 0 keeps every video, and any other value keeps videos whose
     * comma-separated getCategories text contains that id.
     */
    private int cat = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one onOptionsItemSelected passes to the filter screen; results are
        // applied only on RESULT_OK, so a cancelled filter screen keeps the current sort and
        // category.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing sort extra falls back to 1, whereas onCreateView starts from 0.
                sort = data.getIntExtra("sort", 1);
                cat = data.getIntExtra("cat", 0);
                videoList.clear();
                if (cat == 0) {
                    videoList.addAll(allVideoList);
                } else {
                    for (Video object : allVideoList) {
                        // Wrapping both sides in commas matches whole ids only: with categories
                        // "3,12" the text is ",3,12,", which contains ",12," for cat 12 but not
                        // ",2," for cat 2.
                        if (("," + object.getCategories() + ",").contains("," + cat + ",")) {
                            videoList.add(object);
                        }
                    }
                }
                // A value outside 0 to 4 leaves the filtered list in allVideoList order.
                switch (sort) {
                    case 0:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoDefault());
                        break;
                    case 1:
                        Collections.sort(videoList, new MapVideosFragment.SortVideo19());
                        break;
                    case 2:
                        Collections.sort(videoList, new MapVideosFragment.SortVideo91());
                        break;
                    case 3:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoAZ());
                        break;
                    case 4:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoZA());
                        break;
                }
                videosAdapter.setVideos(videoList);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running refresh indicator here because a reply that arrives once the fragment
        // is no longer added skips its own setRefreshing(false).
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // Both attach overloads turn on the options menu so that onPrepareOptionsMenu and
        // onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is cleared and inflated again on every prepare, so the search view and its
        // listeners are replaced each time and searchView refers to the newest one.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_videos, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        final ImageView closeBtn = searchView.findViewById(R.id.search_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search shows the filter item again; clearing the query also fires
                // onQueryTextChange with empty text, which puts every video back in the list.
                menu.findItem(R.id.action_filter).setVisible(true);
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter item stays hidden while the search is open.
                menu.findItem(R.id.action_filter).setVisible(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; the list already follows each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Results are built from allVideoList in its stored order, without the category
                // filter or sort, so each keystroke starts again from the full list.
                videoList.clear();
                // Diacritical marks are removed from both the query and the names before the
                // lowercase comparison.
                newText = SearchActivity.removeDiacriticalMarks(newText);
                if (newText.equals("")) {
                    videoList.addAll(allVideoList);
                } else {
                    for (Video object : allVideoList) {
                        // For example, the query "Café" becomes "cafe" after both steps and
                        // matches a video named "CAFE tour".
                        if (SearchActivity.removeDiacriticalMarks(object.getName()).toLowerCase().contains(newText.toLowerCase())) {
                            videoList.add(object);
                        }
                    }
                }
                videosAdapter.setVideos(videoList);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            Intent i = new Intent(getActivity(), VideosFilterActivity.class);
            // The current sort and category go to the filter screen as extras; its reply comes
            // back to onActivityResult under request code 1.
            i.putExtra("sort", sort);
            i.putExtra("cat", cat);
            startActivityForResult(i, 1);
        }

        return super.onOptionsItemSelected(item);
    }

    public MapVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_videos, container, false);

        // State is reset on every view creation, so a recreated view starts with no category
        // filter and the default order.
        sort = 0;
        cat = 0;
        first_load = true;
        // The view models are scoped to this fragment and outlive a recreated view, while the
        // observers below are created anew each time.
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel.class);
        videoTagViewModel = ViewModelProviders.of(this).get(VideoTagViewModel.class);

        allVideoList = new ArrayList<>();

        observerVideos = new Observer<List<Video>>() {
            @Override
            public void onChanged(List<Video> videos) {
                // videoList is a copy of the delivered list, so the delivered list itself is
                // never modified by the clear below.
                videoList = new ArrayList<>(videos);
                // allVideoList is refilled in place rather than replaced.
                allVideoList.clear();
                allVideoList.addAll(videos);
                videoList.clear();
                // Same category filter and sort as in onActivityResult, so newly delivered data
                // keeps the user's current choice.
                if (cat == 0) {
                    videoList.addAll(allVideoList);
                } else {
                    for (Video object : allVideoList) {
                        if (("," + object.getCategories() + ",").contains("," + cat + ",")) {
                            videoList.add(object);
                        }
                    }
                }
                switch (sort) {
                    case 0:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoDefault());
                        break;
                    case 1:
                        Collections.sort(videoList, new MapVideosFragment.SortVideo19());
                        break;
                    case 2:
                        Collections.sort(videoList, new MapVideosFragment.SortVideo91());
                        break;
                    case 3:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoAZ());
                        break;
                    case 4:
                        Collections.sort(videoList, new MapVideosFragment.SortVideoZA());
                        break;
                }
                // Passing videoList here matters because the field refers to a new list object
                // after every delivery.
                videosAdapter.setVideos(videoList);

                // videoList may be filtered, so check the full copy
                if (allVideoList.size() == 0) {
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }
            }
        };

        observerVideoTags = new Observer<List<VideoTag>>() {
            @Override
            public void onChanged(List<VideoTag> videoTags) {
                // Kept in the field for the detail screen's extras and also handed to the adapter.
                videoTagList.clear();
                videoTagList.addAll(videoTags);
                videosAdapter.setVideoTags(videoTags);
            }
        };

        // Starts empty so the adapter has a list before any data arrives; the video observer later
        // replaces this reference.
        videoList = new ArrayList<>();

        emptyPage = view.findViewById(R.id.empty_page_videos);
        spinKitView = view.findViewById(R.id.spin_kit_videos);
        refreshLayout = view.findViewById(R.id.swipeRefreshVideos);
        recyclerViewVideos = view.findViewById(R.id.recycler_view_videos);
        // Each tap sends the tapped video and the current tag list as extras.
        videosAdapter = new VideosAdapter(getActivity(), videoList, video -> {
            Intent intent = new Intent(getActivity(), DetailVideoActivity.class);
            intent.putExtra("video", video);
            intent.putExtra("tags", videoTagList);
            startActivity(intent);
        });

        recyclerViewVideos.setAdapter(videosAdapter);
        recyclerViewVideos.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                getVideos();
            }
        });

        spinKitView.setVisibility(View.VISIBLE);
        createViewModels();
        getVideoTags();

        return view;
    }

    public void createViewModels() {
        first_load = false;
        spinKitView.setVisibility(View.GONE);

        // Both view models get the stored event id before their LiveData is observed; observing
        // with getViewLifecycleOwner stops delivery when this view is destroyed.
        videoViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(getActivity()));
        videoViewModel.getAllEvent().observe(getViewLifecycleOwner(), observerVideos);

        videoTagViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(getActivity()));
        videoTagViewModel.getAllEvent().observe(getViewLifecycleOwner(), observerVideoTags);
    }

    private void getVideoTags() {

        // Tags are requested before videos: both the success and the error listener call
        // getVideos, so videos are requested whether or not tags arrive.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // Stored tags for the event are deleted before parsing, so a reply
                                // that is not valid JSON, lacks a required key or carries a
                                // nonzero error leaves no tags stored for the event.
                                videoTagViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetVideoTags(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getVideos();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            getVideos();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Sent as form fields of the POST; the event id and token come from stored
                // preferences, and lang is the device language code, for example "en".
                params.put("action", "tags_get_lang");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetVideoTags(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        // Both error and error_name must be present, or JSONException is thrown and the caller
        // skips the insert; only error 0 counts as success.
        int error = obj.getInt("error");
        obj.getString("error_name");

        if (error == 0) {
            JSONArray results = obj.getJSONArray("results");

            ArrayList<VideoTag> videoTagListAux = new ArrayList<>();

            for (int i = 0; i < results.length(); i++) {
                JSONObject objRes = results.getJSONObject(i);
                // Each tag receives its index i in the results array, and the whole batch is
                // inserted in one call.
                VideoTag item = new VideoTag(objRes, i, getActivity());
                videoTagListAux.add(item);
            }

            videoTagViewModel.insertAll(videoTagListAux);
        }
    }

    private void getVideos() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && getActivity() != null) {
                            try {
                                // As with tags, the event's stored videos are deleted first; this
                                // reply never updates the screen directly, since the list reaches
                                // it only through observerVideos.
                                videoViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetVideos(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The refresh indicator stops whether parsing succeeded or threw.
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the indicator stops, and stored videos are left
                        // as they are.
                        if (isAdded() && getActivity() != null && refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The action name depends on the stored multi-video preference; the other fields
                // match the tag request.
                if (PreferencesNorralix.getMultiVideo(getActivity())) {
                    params.put("action", "videos_get_event_multi");
                } else {
                    params.put("action", "videos_get_event");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetVideos(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        obj.getString("error_name");
        // One date format using the default locale is shared by every Video built from this reply.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (error == 0) {
            JSONArray results = obj.getJSONArray("results");

            ArrayList<Video> videoListAux = new ArrayList<>();

            for (int i = 0; i < results.length(); i++) {
                JSONObject objRes = results.getJSONObject(i);
                // Each video receives its index i in the results array.
                Video item = new Video(objRes, i, getActivity(), df);
                videoListAux.add(item);
            }

            videoViewModel.insertAll(videoListAux);
        }
    }

    static class SortVideo19 implements Comparator<Video> {

        @Override
        public int compare(Video object1, Video object2) {
            // Largest getDate_mili first: with object1 at 200 and object2 at 500 it returns 300,
            // so the video with 500 comes first.
            return object2.getDate_mili() - object1.getDate_mili();
        }
    }

    static class SortVideo91 implements Comparator<Video> {

        @Override
        public int compare(Video object1, Video object2) {
            // Reverse of SortVideo19, so the smallest getDate_mili comes first.
            return object1.getDate_mili() - object2.getDate_mili();
        }
    }

    static class SortVideoAZ implements Comparator<Video> {

        @Override
        public int compare(Video object1, Video object2) {
            // Name order A to Z, ignoring case.
            return object1.getName().compareToIgnoreCase(object2.getName());
        }
    }

    static class SortVideoZA implements Comparator<Video> {

        @Override
        public int compare(Video object1, Video object2) {
            // Swapped arguments give name order Z to A, ignoring case.
            return object2.getName().compareToIgnoreCase(object1.getName());
        }
    }

    static class SortVideoDefault implements Comparator<Video> {

        @Override
        public int compare(Video object1, Video object2) {
            // Ascending by getOrder; used by the default sort mode 0.
            return object1.getOrder() - object2.getOrder();
        }
    }
}
