/*
 * Shows a swipeable pager of abstract detail pages that opens at a chosen position, and lets the
 * user mark the shown abstract as a favourite on the server. onCreate picks the list, builds one
 * ProfileAbstractFragment per abstract and passes each viewed abstract's id to AccesPageAPI, once
 * for the starting page and again on every page change. currentAbstract and currentPage track the
 * visible page, and the page listener and reloadAbstract keep them current. A favourite toggle
 * posts to the server; on a success response a background task sets the flag on the list entry and
 * on the captured abstract, writes it to the database, then reloads currentAbstract on the main
 * thread.
 */
package com.norralix.eventsbox.abstracts;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAbstractsActivity extends AppCompatActivity {

    private ViewPager viewPagerDetail;
    /**
     * One fragment per abstract, in the same order as abstractArrayList.
     */
    private List<Fragment> detailContactFragments;
    private FragmentPagerAdapter adapterViewPager;
    private ArrayList<Abstract> abstractArrayList;
    private Abstract currentAbstract;
    /**
     * Starting position from the "indexExhibitor" extra, 0 when the extra is absent.
     */
    private int indexAbstract;
    private AbstractDAOImplem abstractDAOImplem;
    /**
     * Position of the page the user last selected; favourite requests capture it so that their
     * response updates the list entry for the page that was shown when the request started.
     */
    private int currentPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_abstracts);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        abstractDAOImplem = daoFactory.createAbstractDAOImplem();
        abstractArrayList = new ArrayList<>();
        indexAbstract = getIntent().getIntExtra("indexExhibitor", 0);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        GradientDrawable rightSMSDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box);
        rightSMSDrawable.setStroke(2,PreferencesNorralix.getColor(this));

        viewPagerDetail = findViewById(R.id.viewPagerDetailExhibitor);

        // The list comes from the intent extra when present, otherwise from the static list in
        // MapNorralixActivity. indexAbstract must be a valid index into that list, or get()
        // throws.
        if (getIntent().hasExtra("listaExhibitors")) {
            abstractArrayList = (ArrayList<Abstract>) getIntent().getSerializableExtra("listaExhibitors");
        } else {
            abstractArrayList = MapNorralixActivity.abstractArrayList;
        }

        indexAbstract = getIntent().getIntExtra("indexExhibitor", 0);

        // The listener is added after setCurrentItem, so onPageSelected never reports the starting
        // page; currentPage, currentAbstract and the first AccesPageAPI call are set up here
        // instead.
        currentPage = indexAbstract;
        currentAbstract = abstractArrayList.get(indexAbstract);
        // The same call onPageSelected makes for each later page, here with the starting
        // abstract's id.
        new AccesPageAPI(getApplicationContext(), 67).addInteractionContent(currentAbstract.getId());

        detailContactFragments = new ArrayList<>();
        // Page positions index both this fragment list and abstractArrayList, so the two lists
        // must keep the same order and length.
        for(Abstract abstractObject :  abstractArrayList){
            detailContactFragments.add(ProfileAbstractFragment.newInstance(abstractObject.getId()));
        }

        // The adapter gets the complete fragment list up front, and getItem hands back those same
        // instances instead of creating new ones.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setCurrentItem(indexAbstract);
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentAbstract first becomes the list element and is then replaced by the database
                // copy in reloadAbstract.
                currentPage = position;
                Abstract abstractObject = abstractArrayList.get(currentPage);
                currentAbstract = abstractObject;
                new AccesPageAPI(getApplicationContext(), 67).addInteractionContent(abstractObject.getId());
                reloadAbstract(abstractObject);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the activity and consumes the event.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        // A favourite value of 0 sends a set request and any other value sends an unset request;
        // the local flag changes only after the server answers with error 0.
        if (id == R.id.item_favorite_exhibitor) {
            if (currentAbstract.getFavorite() == 0) {
               setFavorite();
            } else {
                unsetFavorite();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Volley calls getParams when it builds the request body. The abstract id is taken from the
     * abstract shown when this method is called.
     */
    private void setFavorite() {
        // target and page are copied into finals, so the listener, getParams and the parse task
        // all act on this abstract even if the user swipes before the response arrives.
        final Abstract target = currentAbstract;
        final int page = currentPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley calls this on the main thread; target and page travel with the
                        // response so the task does not read the activity's current fields.
                        new parseSetFavorite(target, page).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These become the form fields of the POST body: the action name, the event id and
                // token from preferences, and the abstract id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "abstract_set_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("abstract", String.valueOf(target.getId()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Mirrors setFavorite, but with the abstract_unset_favorite action, and its response goes to
     * parseUnsetFavorite.
     */
    private void unsetFavorite() {
        final Abstract target = currentAbstract;
        final int page = currentPage;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseUnsetFavorite(target, page).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "abstract_unset_favorite");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("abstract", String.valueOf(target.getId()));
                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * new JSONObject, getInt and getString throw JSONException when the body is not a JSON object
     * or lacks "error" or "error_name"; the task catches it and nothing is saved.
     */
    private void parseJSONSetFavorite(String response, Abstract target, int page) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        int error = jObject.getInt("error");
        String nombreError = jObject.getString("error_name");

        if(error == 0) {
            // The list entry and target are set separately because target can be a
            // separate instance loaded from the database.
            abstractArrayList.get(page).setFavorite(1);
            target.setFavorite(1);
            // Saves target with its new flag through the DAO; reloadAbstract later reads the row
            // back by id.
            abstractDAOImplem.insert(target, eventDatabase, getApplicationContext());
        }
    }

    /**
     * Same flow as parseJSONSetFavorite, setting the flag to 0.
     */
    private void parseJSONUnsetFavorite(String response, Abstract target, int page) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        int error = jObject.getInt("error");
        String nombreError = jObject.getString("error_name");

        if(error == 0) {
            abstractArrayList.get(page).setFavorite(0);
            target.setFavorite(0);
            abstractDAOImplem.insert(target, eventDatabase, getApplicationContext());
        }
    }

    /**
     * Serves a prebuilt fragment list; getCount and getItem read it directly, so the list must not
     * change while the pager shows it.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
            this.fragments = fragments;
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

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibitors, menu);

        menu.findItem(R.id.item_contact_exhibitor).setVisible(false);
        menu.findItem(R.id.item_favorite_exhibitor).setVisible(false);

        // Called here as well as on page changes, so currentAbstract holds the database copy of
        // the starting abstract once the menu exists.
        reloadAbstract(currentAbstract);

        return true;
    }

    /**
     * Replaces currentAbstract with the database row for the given abstract's id.
     */
    public void reloadAbstract(Abstract abstractObject) {
        // The query runs on the calling thread, which for every caller in this class is the main
        // thread.
        currentAbstract = abstractDAOImplem.selectAbstract(eventDatabase, abstractObject.getId(), getApplicationContext());
    }

    /**
     * Parsing and the database write run off the main thread. onPostExecute then reloads
     * currentAbstract on the main thread to pick up the saved flag.
     */
    private class parseUnsetFavorite extends AsyncTask<String, String, String> {
        private final Abstract target;
        private final int page;

        parseUnsetFavorite(Abstract target, int page) {
            this.target = target;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... r) {
            try {
                // r[0] is the raw response body handed to execute.
                parseJSONUnsetFavorite(r[0], target, page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Reloads currentAbstract rather than target, so if the user swiped during the
            // request, the abstract now shown is read fresh from the database.
            reloadAbstract(currentAbstract);
        }
    }

    /**
     * Same pattern as parseUnsetFavorite, but calls parseJSONSetFavorite.
     */
    private class parseSetFavorite extends AsyncTask<String, String, String> {
        private final Abstract target;
        private final int page;

        parseSetFavorite(Abstract target, int page) {
            this.target = target;
            this.page = page;
        }

        @Override
        protected String doInBackground(String... r) {
            try {
                parseJSONSetFavorite(r[0], target, page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            reloadAbstract(currentAbstract);
        }
    }

}
