/*
 * Shows the current event's news list from a local database cache and refreshes that cache from a
 * web API. onCreateView builds the list, shows any cached rows at once, then calls getNews to post
 * a request. A successful response goes to the parseNews task, which parses it off the UI thread
 * and rewrites the news and image tables through the DAOs, then reloads the list on the UI thread
 * through loadNews. On a network error, loadNews shows whatever the cache already holds.
 * newsArrayList is shared with NewsAdapter, so it is refilled in place rather than replaced.
 */
package com.norralix.eventsbox.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.ImageNewsDAOImplem;
import com.norralix.eventsbox.dao.NewsDAOImplem;
import com.norralix.eventsbox.model.ImageNews;
import com.norralix.eventsbox.model.News;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private SpinKitView spinKitView;
    private SwipeRefreshLayout refreshLayout;

    private NewsAdapter newsAdapter;
    /**
     * Same instance that NewsAdapter holds, so it must be cleared and refilled, not reassigned, or
     * the adapter would keep showing the old list.
     */
    private ArrayList<News> newsArrayList;

    /**
     * Reused for every parsed item: it is cleared before each item's images are collected, then
     * serialized onto that item.
     */
    private final ArrayList<ImageNews> imageArrayList = new ArrayList<>();

    private DAOFactory daoFactory;
    private NewsDAOImplem newsDAOImplem;
    private ImageNewsDAOImplem imageNewsDAOImplem;

    private EventDatabase eventDatabase;

    private EmptyPage noNews;

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu is called, where the menu is emptied while this fragment
        // is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map_news, container, false);

        // The database and DAOs are set up before the first loadNews or getNews call, since both
        // depend on them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();

        newsDAOImplem = daoFactory.createNewsDAOImplem();
        imageNewsDAOImplem = daoFactory.createImageNewsDAOImplem();

        newsArrayList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_view_news);
        spinKitView = view.findViewById(R.id.spin_kit_news);
        noNews = view.findViewById(R.id.no_news);

        refreshLayout = view.findViewById(R.id.refreshNews);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });

        newsAdapter = new NewsAdapter(getActivity(), newsArrayList, new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(News item) {
                //Statistiques
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 57);
                // Reports the opened item's id through AccesPageAPI before the detail screen
                // starts.
                accesPageAPI.addInteractionContent(item.getId());


                Intent detailNews = new Intent(getActivity(), DetailNewsActivity.class);
                Bundle bundle = new Bundle();
                // The whole News object travels as a Serializable extra under the key "news".
                bundle.putSerializable("news",item);
                detailNews.putExtras(bundle);
                startActivity(detailNews);
            }
        });

        recyclerView.setAdapter(newsAdapter);

        // Default layout; loadNews may swap it for a two-column grid on tablets.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With cached rows, the spinner is hidden and they are shown immediately; otherwise the
        // spinner stays until the request ends. In both cases getNews then runs to refresh the
        // cache.
        if (newsDAOImplem.select(eventDatabase,getActivity()).size() > 0){

            spinKitView.setVisibility(View.GONE);

            loadNews();

        }

        getNews();

        return view;
    }

    private void getNews(){

        StringRequest getNews = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; this check avoids
                // touching views or a null activity then.
                if (isAdded() && getActivity() != null) {

                    new parseNews().execute(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // Falls back to the cache, possibly empty; loadNews also hides the spinner,
                    // and the empty page appears when nothing is cached.
                    loadNews();
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (newsArrayList.isEmpty()) {
                        noNews.setVisibility(View.VISIBLE);
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("action", "news_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(getNews);
    }

    /**
     * Runs on the background thread. Any missing or mistyped required key throws JSONException;
     * because both tables are emptied first, a throw midway leaves only the items inserted before
     * it.
     */
    private void parseJSONgetNewNews(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        final String error_name = jsonObject.getString("error_name");
        // The value is unused, but getInt still throws if "total" is absent.
        jsonObject.getInt("total");

        // On a nonzero error code the cache is left untouched and the server's error_name is shown
        // instead.
        if (error == 0) {

            // Both tables are emptied before the items are inserted, so items and images removed
            // on the server do not stay in the cache.
            newsDAOImplem.delete(eventDatabase,getActivity());
            imageNewsDAOImplem.delete(eventDatabase,getActivity());

            Gson gsonImages = new Gson();

            JSONArray listNews = jsonObject.getJSONArray("results");
            for (int i = 0; i < listNews.length(); i++) {
                JSONObject newsObject = listNews.getJSONObject(i);

                // optJSONObject yields null when "content" is absent or not an object, so such
                // items keep their top-level title, body and images.
                JSONObject content = newsObject.optJSONObject("content");

                News news = new News();

                int id = newsObject.getInt("id");
                String title = newsObject.getString("title");
                String body = newsObject.getString("body");
                int hidden = newsObject.getInt("hidden");
                String date = newsObject.getString("date");
                JSONArray images = newsObject.getJSONArray("images");

                if(content != null){

                    // The first translation is the fallback; the device language overrides it
                    int lang = 0;

                    // Example: keys "en" then "fr" on a French device: "en" is taken first, then
                    // "fr" overrides it; on a German device only "en" is used. A match on the
                    // first key is not overridden by later keys.
                    Iterator iterator = content.keys();
                    while(iterator.hasNext()){
                        String current_key = (String) iterator.next();
                        JSONObject object = content.getJSONObject(current_key);
                        if(lang == 0 || current_key.equals(Locale.getDefault().getLanguage())){
                            title = object.getString("title");
                            body = object.getString("body");
                            images = object.getJSONArray("images");
                        }
                        lang ++;
                    }

                }

                news.setId(id);
                news.setTitle(title);
                news.setBody(body);
                news.setDate(date);
                news.setHidden(hidden);
                // Order is the item's 1-based position in the response array.
                news.setOrder(i+1);

                imageArrayList.clear();
                for (int j = 0; j < images.length(); j++) {

                    JSONObject imageObject = images.getJSONObject(j);

                    ImageNews imageNews = new ImageNews();

                    int idImage = imageObject.getInt("id");
                    String description = imageObject.getString("description");
                    String image = imageObject.getString("image");

                    imageNews.setId(idImage);
                    imageNews.setDescription(description);
                    imageNews.setImage(image);

                    imageArrayList.add(imageNews);

                    // Each image is also written as its own row in the image table.
                    imageNewsDAOImplem.insert(imageNews,eventDatabase,getActivity());

                }

                // The item's images are stored on its row as one Gson JSON string.
                news.setImage_array(gsonImages.toJson(imageArrayList));

                newsDAOImplem.insert(news, eventDatabase, getActivity());

            }
        }else{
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
     * doInBackground only parses and writes the database; onPostExecute runs on the UI thread. A
     * JSONException is just printed, so the list is still reloaded with whatever the cache then
     * holds. The String result is always null and unused.
     */
    public class parseNews extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetNewNews(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isAdded() && getActivity() != null) {
                // The activity may have gone while parsing ran, so views are only touched when
                // still attached.
                loadNews();

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

        }
    }

    /**
     * Rebuilds the visible list from the database: clears and refills newsArrayList, toggles the
     * empty page and picks a layout. On tablets more than three items use a two-column grid, e.g.
     * 4 items give a grid and 3 a single column; phones always get one column. A new layout
     * manager is set on every call. notifyDataSetChanged is required because the shared list was
     * changed in place.
     */
    public void loadNews(){
        if (getActivity() != null) {

            spinKitView.setVisibility(View.GONE);

            newsArrayList.clear();

            newsArrayList.addAll(newsDAOImplem.select(eventDatabase, getActivity()));

            if (newsArrayList.size() == 0) {
                noNews.setVisibility(View.VISIBLE);
            } else if (newsArrayList.size() > 0) {
                noNews.setVisibility(View.GONE);
            }

            if (PreferencesApp.isTablet(getActivity())) {
                if (newsArrayList.size() <= 3) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                }
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            newsAdapter.notifyDataSetChanged();
        }
    }

}
