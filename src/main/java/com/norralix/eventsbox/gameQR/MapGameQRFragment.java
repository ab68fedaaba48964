/*
 * Shows one list of the current event's QR objects and quizzes, kept in two local database tables
 * and refreshed from the server. Each network refresh runs as a chain: getMetamorfosis posts the
 * QR request, parseMetamorfosis rewrites the stored QR rows in the background, getQuizzes then
 * fetches and stores the quizzes, and loadMetamorfosis finally reads both tables and fills the
 * adapter. Every request failure skips straight to loadMetamorfosis, so rows already in the
 * database still appear. onResume also runs loadMetamorfosis on its own, and the scan button
 * checks camera permission before opening the scanner activity.
 */
package com.norralix.eventsbox.gameQR;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapGameQRFragment extends Fragment {
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private TextView qr_description;
    private SwipeRefreshLayout refreshLayout;

    private GameQRAdapter gameQRAdapter;
    private ArrayList<GameQR> gameQRArrayList;

    private ArrayList<Quiz> quizArrayList;

    private RecyclerView recyclerView;

    private EmptyPage emptyPage;

    private GameQRDAOImplem gameQRDAOImplem;
    private QuizDAOImplem quizDAOImplem;

    /**
     * A field initializer registers the launcher when the fragment is constructed, which meets the
     * rule that result launchers be registered before the fragment starts. If permission is
     * granted the scanner opens; if refused, only a dismissable dialog is shown and nothing is
     * retried.
     */
    final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        openCamera();
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.camera_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
            });

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_game_qr, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();
        quizDAOImplem = daoFactory.createQuizDAOImplem();

        qr_description = (TextView) view.findViewById(R.id.game_qr_description);
        // When the stored QR text is empty, the description view is removed from the layout
        // instead of showing an empty line.
        if (!PreferencesNorralix.getQRText(getContext()).equals("")){
            qr_description.setText(PreferencesNorralix.getQRText(getContext()));
        } else {
            qr_description.setVisibility(View.GONE);
        }

        emptyPage = view.findViewById(R.id.no_game_qr);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshGameQR);

        // The adapter and the async tasks share these two lists, which are only ever cleared and
        // refilled in place. Assigning new lists later would leave the adapter pointing at the old
        // ones.
        gameQRArrayList = new ArrayList<GameQR>();
        quizArrayList = new ArrayList<Quiz>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_metamorfosis);

        gameQRAdapter = new GameQRAdapter(getActivity(), gameQRArrayList, new GameQRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameQR item) {

            }
        });

        recyclerView.setAdapter(gameQRAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        // Starts the network chain once each time the view is created. onResume shows the cached
        // rows meanwhile, so the list can fill before the server replies.
        getMetamorfosis();

        LinearLayout ll = (LinearLayout)view.findViewById(R.id.scan_metamorfosis);
        ll.setAlpha((float) 0.8);
        ll.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launcher is used only when permission is not yet held, so a user who already
                // granted it goes straight to the scanner.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                }
            }
        });

        // Pull-to-refresh reruns the whole chain. While the fragment stays attached, every branch
        // of the chain ends in loadMetamorfosis, and that is where the spinner is stopped.
        refreshLayout.setOnRefreshListener(this::getMetamorfosis);

        return view;
    }

    public void openCamera(){
        Intent intent = new Intent(getActivity(), GameQRScanActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads only the local tables, with no network call, so returning from the scanner shows
        // whatever the database now holds.
        new loadMetamorfosis().execute();
    }

    /**
     * Reads both cached tables off the main thread. Both lists are cleared first, so repeated runs
     * replace rows rather than accumulate them; both lists change on the main thread only.
     */
    private class loadMetamorfosis extends AsyncTask<String, String, ArrayList<GameQR>> {

        /**
         * Set in doInBackground and read in onPostExecute, because doInBackground can return only
         * the QR list.
         */
        private ArrayList<Quiz> quizzes;

        @Override
        protected ArrayList<GameQR> doInBackground(String... strings) {

            // The quiz rows are copied into a new list on the worker thread, so onPostExecute
            // reads a list the DAO no longer controls.
            quizzes = new ArrayList<Quiz>(quizDAOImplem.select(eventDatabase, getActivity()));

            return gameQRDAOImplem.select(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<GameQR> result) {
            super.onPostExecute(result);

            // The task may finish after the fragment has been detached; without this check,
            // getString-style calls and view updates would run on a fragment with no activity.
            if (getActivity() != null && isAdded()) {

                gameQRArrayList.clear();
                gameQRArrayList.addAll(result);

                quizArrayList.clear();
                quizArrayList.addAll(quizzes);

                // Each quiz becomes a GameQR with type 1, only a title, and its maked value as the
                // scanned flag, appended after the QR rows. For example, 3 stored QR objects and 2
                // quizzes give 5 items, and the last two are type 1.
                for (Quiz quiz : quizArrayList){
                    GameQR gameQR = new GameQR();
                    gameQR.setTitle(quiz.getTitle());
                    gameQR.setScanned(quiz.getMaked());
                    gameQR.setType(1);
                    gameQRArrayList.add(gameQR);
                }

                gameQRAdapter.notifyDataSetChanged();

                // The empty page shows only when both tables are empty.
                if (gameQRArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                } else {
                    emptyPage.setVisibility(View.GONE);
                }

                if(refreshLayout!=null)
                    refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Volley calls the response listener on the main thread, so parsing is handed to
     * parseMetamorfosis to keep database writes off the UI thread. An error skips the quiz request
     * and just reloads the cache.
     */
    private void getMetamorfosis(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseMetamorfosis().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            new loadMetamorfosis().execute();
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_get_list");
                // getParams runs when the request is sent, so the event id and token are read from
                // preferences at that moment, not when the request was built.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                // Sends only the language code of the device locale, for example "es" for a
                // Spanish locale.
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Deletes the stored QR rows, then parses and inserts the new ones. A JSONException stops
     * insertion at the failing entry and is only logged, so onPostExecute still goes on to request
     * the quizzes.
     */
    private class parseMetamorfosis extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                gameQRDAOImplem.delete(eventDatabase, getActivity());
                parseJSONgetMetamorfosis(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() != null && isAdded()) {
                // The quizzes are requested only after the QR rows are written, so the final
                // loadMetamorfosis sees both tables updated.
                getQuizzes();
            }
        }
    }

    private void parseJSONgetMetamorfosis(String response) throws JSONException{
        JSONObject object = new JSONObject(response);
        int error = object.getInt("error");
        String errorName = object.getString("error_name");

        // Rows are inserted only when error is 0. Any other value leaves the QR table empty,
        // because parseMetamorfosis already deleted it.
        if(error == 0){
            JSONArray results = object.getJSONArray("results");
            for (int i=0;i<results.length();i++)
            {
                JSONObject result = results.getJSONObject(i);
                GameQR gameQR = new GameQR();
                int id = result.getInt("id");
                String title = result.getString("name");
                int scan = result.getInt("scan");
                String url = result.getString("url");

                gameQR.setId(id);
                gameQR.setTitle(title);
                gameQR.setScanned(scan);
                gameQR.setUrl(url);
                // code is optional. id, name, scan and url are read with getInt or getString,
                // which throw a JSONException when the key is absent.
                if (result.has("code")){
                    gameQR.setCode(result.getString("code"));
                }

                gameQRDAOImplem.insert(gameQR, eventDatabase, getActivity());
            }
        }
    }

    private void getQuizzes(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            // A single-thread executor is created for each reply and shut down
                            // right after the task is submitted. Shutdown refuses new tasks but
                            // lets the queued parse run to completion.
                            ExecutorService executorService = Executors.newSingleThreadExecutor();
                            executorService.execute(() -> {
                                try {
                                    parseJSONgetQuizzes(response);
                                } catch (JSONException | ParseException e) {
                                    e.printStackTrace();
                                }
                                // AsyncTask.execute has to be called on the main thread, so the
                                // reload is posted to the main looper. Attachment is checked again
                                // there because the fragment may have been detached while parsing.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    if (getActivity() != null && isAdded()) {
                                        new loadMetamorfosis().execute();
                                    }
                                });
                            });
                            executorService.shutdown();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            new loadMetamorfosis().execute();
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Every quiz is built in memory, each from its JSON object and its position in the array,
     * before the table is touched. A non-zero error or a parse failure therefore leaves the stored
     * quizzes as they were.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {
        Gson gson = new Gson();

        JSONObject object = new JSONObject(response);
        int error = object.getInt("error");
        String errorName = object.getString("error_name");

        if(error == 0){
            JSONArray results = object.getJSONArray("results");
            ArrayList<Quiz> quizzes = new ArrayList<>();
            for (int i=0;i<results.length();i++)
            {
                JSONObject result = results.getJSONObject(i);
                quizzes.add(new Quiz(result, i));
            }
            // Replaced only once the whole reply parsed.
            quizDAOImplem.delete(eventDatabase, getActivity());
            for (Quiz quiz : quizzes) {
                quizDAOImplem.insert(quiz, eventDatabase, getActivity());
            }
        }
    }
}
