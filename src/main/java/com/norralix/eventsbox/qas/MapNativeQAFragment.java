/*
 * Shows a room's Q&A questions in two tabs, "Live" and "My", and keeps them refreshed from a
 * remote API through a local database. onCreateView posts a live request whose background parse
 * replaces this room's live rows in the database and then chains to the "my" request. Each "my"
 * result, and each later timer-driven live result, reloads the static qasArrayList from the
 * database and either builds the pager with loadQA or refreshes it with updateAdapter. Two
 * Handlers poll again, live every 15 seconds and "my" every 55 seconds, and stop in onPause. State
 * is shared through static fields, so the pager, adapter, list and selected tab index outlive one
 * instance.
 */
package com.norralix.eventsbox.qas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.QANative;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request and parse steps run in a fixed order: Volley callback on the main thread, then an
 * AsyncTask that writes the database off the main thread, then onPostExecute back on the main
 * thread to touch views.
 */
public class MapNativeQAFragment extends Fragment {


    /**
     * Shared list handed to both page fragments. It is cleared and refilled in place from the
     * database, so the fragments keep holding the same list object.
     */
    public static final ArrayList<QANative> qasArrayList = new ArrayList<>();
    private QANativeDAOImplem qaNativeDAOImplem;
    private TabLayout tabLayout;
    private SpinKitView spinKitView;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * Static so the poll runnables and loadQA can reach the pager; onDestroyView clears it only if
     * it still belongs to this instance.
     */
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;
    /**
     * Index of the tab to restore. The poll runnables save it before each request because loadQA
     * attaches a fresh adapter, which would otherwise reset the visible page.
     */
    public static int currItem;
    /**
     * Set only by loadQA; updateAdapter dereferences both, so it must not run before loadQA has
     * built them.
     */
    private NativeQAItemFragment myFrag, liveFrag;
    /**
     * handler drives the 15-second live poll and handler2 the 55-second "my" poll; onPause cancels
     * both.
     */
    private final Handler handler = new Handler();
    private final Handler handler2 = new Handler();
    /**
     * Chooses the path after a successful parse. While true, the pager is built with loadQA; after
     * that, only updateAdapter runs. The error listeners call loadQA without clearing it.
     */
    private boolean firstTimeAdapter = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item, so no options menu items show while this screen is active.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes all pending runnables, which ends both self-reposting poll
            // chains until onResume starts them again.
            handler.removeCallbacksAndMessages(null);
            handler2.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startHandler();
    }

    @Override
    public void onDestroyView() {
        // A newer instance may already have put its own pager and adapter here.
        if (viewPager == getView().findViewById(R.id.viewpagerQA)) {
            viewPager = null;
            adapter = null;
        }
        super.onDestroyView();
    }

    private void startHandler() {
        // Each runnable reposts itself after its work, giving a repeating poll until its handler
        // is cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the static viewPager, so the runnable assumes the pager is still attached
                // when it fires.
                currItem = viewPager.getCurrentItem();
                // load_my 0 makes the live result refresh the list directly instead of chaining to
                // the "my" request.
                getQASessionsLive(0);
                handler.postDelayed(this, 15000);
            }
        }, 15000);
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                currItem = viewPager.getCurrentItem();
                getQASessionsMy();
                handler2.postDelayed(this, 55000);

            }
        }, 55000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_native_qa, container, false);

        tabLayout = view.findViewById(R.id.tabs_QA);
        spinKitView = view.findViewById(R.id.spin_kit_QA);
        viewPager = view.findViewById(R.id.viewpagerQA);
        // Tab labels come from the adapter's getPageTitle once loadQA attaches an adapter.
        tabLayout.setupWithViewPager(viewPager);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        qaNativeDAOImplem = daoFactory.createQANativeDAOImplem();

        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        // Starts each new view on the first tab, "Live".
        MapNativeQAFragment.currItem = 0;
        // load_my 1 makes the first load fetch live, then "my", before the pager is first built.
        getQASessionsLive(1);
        getActivity().setTitle(PreferencesNorralix.getSalaName(getContext()));
        return view;
    }

    public void loadQA() {

        if (viewPager == null) {
            return;
        }
        // Detaches the previous adapter before a new one is built and attached.
        viewPager.setAdapter(null);
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Adding Fragments
        liveFrag = NativeQAItemFragment.newInstance(qasArrayList, 0);
        myFrag = NativeQAItemFragment.newInstance(qasArrayList, 1);

        // Order sets the page index: position 0 is "Live", position 1 is "My", matching the index
        // passed to newInstance.
        adapter.addFragment(liveFrag, "Live");
        adapter.addFragment(myFrag, "My");
        viewPager.setAdapter(adapter);
        // Puts back the tab saved by a poll runnable, or 0 on the first load.
        viewPager.setCurrentItem(currItem);
        adapter.notifyDataSetChanged();

        // Pushes the just-reloaded list into both new fragments and hides the spinner.
        updateAdapter();
        // Each call posts another pair of poll runnables on the same handlers.
        startHandler();
    }

    public void updateAdapter() {
        if (viewPager == null) {
            return;
        }
        // Both fragments are asked to refresh from the shared qasArrayList, which was already
        // refilled before this call.
        liveFrag.updateData();
        myFrag.updateData();
        viewPager.setCurrentItem(currItem);
        // Hides the loading spinner once data is shown.
        spinKitView.setVisibility(View.GONE);

    }

    /**
     * Parses a "my" response off the main thread, then reloads the list on the main thread.
     */
    private class parseQASessionsMy extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {

                // Rows of the current session are replaced only after the whole response has been
                // parsed, so the table mirrors the latest response. If parsing throws, the stored
                // rows are kept, the exception is only logged, and the list is reloaded from them.
                parseJSONgetQASessionsMy(args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the task ran; getActivity would then be
            // null, so UI and database reads are skipped.
            if (isAdded() && getActivity() != null) {
                qasArrayList.clear();
                qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase, getActivity()));
                // The database, not the parsed response, is the source for the list, so a failed
                // parse still shows the stored rows.
                if (firstTimeAdapter) {
                    loadQA();
                    spinKitView.setVisibility(View.GONE);
                    firstTimeAdapter = false;
                } else {
                    spinKitView.setVisibility(View.GONE);
                    updateAdapter();
                }
            }
        }
    }

    /**
     * Parses a live response off the main thread; load_my picks what happens next.
     */
    private class parseQASessionsLive extends AsyncTask<String, String, String> {
        /**
         * 1 chains a "my" request, so the list is rebuilt only after both tables are updated; any
         * other value refreshes the list immediately.
         */
        final int load_my;

        public parseQASessionsLive(int load_my) {
            this.load_my = load_my;
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                parseJSONgetQASessionsLive(args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isAdded() && getActivity() != null) {
                if (load_my == 1) {
                    getQASessionsMy();
                } else {
                    qasArrayList.clear();
                    qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase, getActivity()));
                    if (firstTimeAdapter) {
                        loadQA();
                        spinKitView.setVisibility(View.GONE);
                        firstTimeAdapter = false;
                    } else {
                        spinKitView.setVisibility(View.GONE);
                        updateAdapter();
                    }
                }
            }
        }
    }

    private void getQASessionsLive(final int load_my) {
        // POSTs form parameters from getParams; the response body is handed on as a raw string.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Ignores responses that arrive after the fragment was detached.
                        if (isAdded() && getActivity() != null) {
                            new parseQASessionsLive(load_my).execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            // On a network error, the list falls back to the rows already in the
                            // database and the pager is rebuilt.
                            qasArrayList.clear();
                            qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase, getActivity()));
                            loadQA();
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_session_live");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    private void parseJSONgetQASessionsLive(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        // On a non-zero error nothing is inserted. Because the delete still runs, this session's
        // rows stay empty. A missing "error_name" key throws JSONException.
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        // Rows are collected first and written only after the whole array parses. A JSONException
        // part-way through therefore leaves the database untouched.
        List<QANative> parsed = new ArrayList<>();
        if (error == 0) {
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJA = jsonArray.getJSONObject(i);
                QANative qa = new QANative();
                int id = objJA.getInt("id");
                String question = objJA.getString("question");
                int user = objJA.getInt("user");
                int play = objJA.getInt("play");
                int anonymous = objJA.getInt("anonymous");

                qa.setId(id);
                qa.setQuestion(question);
                qa.setUser(user);
                qa.setPlay(play);
                // Every row is tagged with the current room id, which is the same id passed to
                // deleteLive below.
                qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
                qa.setAnonymous(anonymous);

                if (objJA.has("state")) {
                    qa.setState(objJA.getInt("state"));
                }
                qa.setState(1);
                if (objJA.has("name")) {
                    qa.setName(objJA.getString("name"));
                }
                // If both "name" and "user_name" are present, "user_name" wins because it is set
                // second.
                if (objJA.has("user_name")) {
                    qa.setName(objJA.getString("user_name"));
                }
                // Optional fields are set only when present, so an absent key leaves whatever
                // value QANative starts with.
                if (objJA.has("my_like")) {
                    qa.setMy_like(objJA.getInt("my_like"));
                }
                if (objJA.has("likes")) {
                    qa.setLikes(objJA.getInt("likes"));
                }

                parsed.add(qa);
            }
        }
        // Removes this room's live rows before inserting the new ones. An empty "results" array
        // therefore clears the live tab.
        qaNativeDAOImplem.deleteLive(eventDatabase, PreferencesNorralix.getSalaId(getActivity()), getActivity());
        for (QANative qa : parsed) {
            qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
        }
    }

    /**
     * Same request shape as the live fetch; only the action differs, and the result goes to
     * parseQASessionsMy.
     */
    private void getQASessionsMy() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        if (isAdded() && getActivity() != null) {

                            new parseQASessionsMy().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null) {
                            qasArrayList.clear();
                            qasArrayList.addAll(qaNativeDAOImplem.select(eventDatabase, getActivity()));
                            loadQA();

                        }


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_session_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("session", String.valueOf(PreferencesNorralix.getSalaId(getContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Mirrors the live parser but deletes with deleteMy, so only this room's "my" rows are
     * replaced.
     */
    private void parseJSONgetQASessionsMy(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        List<QANative> parsed = new ArrayList<>();
        // On a non-zero error, parsed stays empty. deleteMy still runs, leaving no "my" rows for
        // this room.
        if (error == 0) {
            JSONArray jsonArray = obj.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJA = jsonArray.getJSONObject(i);
                QANative qa = new QANative();
                int id = objJA.getInt("id");
                String question = objJA.getString("question");
                int user = objJA.getInt("user");

                int play = objJA.getInt("play");
                int anonymous = objJA.getInt("anonymous");

                qa.setId(id);
                qa.setQuestion(question);
                qa.setUser(user);
                qa.setPlay(play);
                qa.setScreen(PreferencesNorralix.getSalaId(getContext()));
                qa.setAnonymous(anonymous);

                if (objJA.has("state")) {
                    qa.setState(objJA.getInt("state"));
                }
                if (objJA.has("name")) {
                    qa.setName(objJA.getString("name"));
                }
                if (objJA.has("user_name")) {
                    qa.setName(objJA.getString("user_name"));
                }
                if (objJA.has("my_like")) {
                    qa.setMy_like(objJA.getInt("my_like"));
                }
                if (objJA.has("likes")) {
                    qa.setLikes(objJA.getInt("likes"));
                }

                parsed.add(qa);

            }
        }
        // Runs only if every row parsed, because any JSONException above propagates before this
        // line.
        qaNativeDAOImplem.deleteMy(eventDatabase, PreferencesNorralix.getSalaId(getActivity()), getActivity());
        for (QANative qa : parsed) {
            qaNativeDAOImplem.insert(qa, eventDatabase, getActivity());
        }
    }


    /**
     * Holds a fixed list of pages built once per loadQA call.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept in step with mFragmentTitleList by addFragment, so position i gives both the page
         * and its tab title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final FragmentManager mFragmentManager;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            mFragmentManager = manager;
        }

        @Override
        public int getCount() {
            // 2 after loadQA, and 0 for an adapter with no pages added.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
