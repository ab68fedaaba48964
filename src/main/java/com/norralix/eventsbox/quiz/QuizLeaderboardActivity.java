/*
 * Shows a quiz's leaderboard, fetched from the events API and matched against attendees in the
 * local database. onCreate reads the Quiz from the intent, builds the adapter over
 * leaderBoardArrayList and calls getLeaderBoards2, which posts a Volley request. An AsyncTask
 * parses the reply off the main thread into parsedLeaderBoards. On the main thread it then moves
 * those rows into the adapter's list and refreshes the list. Rows whose user has no local attendee
 * are dropped. Tapping a row opens that attendee's detail screen unless the networking preference
 * is 2.
 */
package com.norralix.eventsbox.quiz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.quiz.model.LeaderBoard;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.SortQuizLeaderboard;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizLeaderboardActivity extends AppCompatActivity {

    /**
     * Used together with eventDatabase to turn leaderboard user ids into local Attendee records,
     * both while parsing and when a row is tapped.
     */
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    private TextView title;
    private ImageView closeBtn;

    private Quiz quiz;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private LeaderboardAdapter leaderboardAdapter;
    private ArrayList<LeaderBoard> leaderBoardArrayList;
    /**
     * Staging list that parseJSONgetLeaderBoards2 fills in the background. onPostExecute moves its
     * rows into leaderBoardArrayList and clears it, so the list the adapter shows changes only on
     * the main thread.
     */
    private final ArrayList<LeaderBoard> parsedLeaderBoards = new ArrayList<>();

    private ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow closes the screen, the same as the close button.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_leaderboard);

        if (getSupportActionBar() != null) {
            // The action bar, both background layouts and the close area all take the event colour
            // stored in preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Leaderboard");

        //Receive quiz intent object
        quiz = (Quiz) getIntent().getSerializableExtra("quiz");

        //Database instance
        this.eventDatabase = EventDatabase.getInstance(this);

        //DAO instance
        this.daoFactory = new DAOFactory();
        this.attendeeDAOImplem = daoFactory.createAttendeeDAO();

        ConstraintLayout backLayout = findViewById(R.id.leader_background);
        backLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        ConstraintLayout backLayoutParent = findViewById(R.id.leader_background_parent);
        backLayoutParent.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        closeBtn = findViewById(R.id.leader_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.progressBar = findViewById(R.id.progress_bar_quiz_leaderboards);

        //Linear layout manager
        this.linearLayoutManager = new LinearLayoutManager(this);

        //Init
        leaderBoardArrayList = new ArrayList<>();

        LeaderboardAdapter.OnItemClickListener onItemClickListener = new LeaderboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeaderBoard item) {

                // When the networking preference equals 2, tapping a leaderboard row does nothing.
                if(PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2){
                    return;
                }

                // Looks the user up again in the local database. An attendee with id 0 is treated
                // as not found, and the tap then does nothing.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser(), getApplicationContext());

                if(attendee.getId() != 0){

                    ArrayList<Attendee> attendees = new ArrayList<>();
                    attendees.add(attendee);

                    Intent intent;
                    intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);

                    Bundle extras = new Bundle();
                    // DetailAttendeeActivity receives a one-item list, index 0 and single set to
                    // 1, so it shows just this attendee.
                    intent.putExtra("indexAttendee",0);
                    intent.putExtra("listaAttendees",attendees);
                    intent.putExtra("single",1);
                    intent.putExtras(extras);
                    startActivity(intent);

                }

            }
        };

        recyclerView = findViewById(R.id.recycler_view_quiz_leaderboard);
        // The adapter keeps leaderBoardArrayList itself. Later addAll plus notifyDataSetChanged
        // fill the list without creating a new adapter.
        leaderboardAdapter = new LeaderboardAdapter(leaderBoardArrayList,this,onItemClickListener);

        recyclerView.setAdapter(leaderboardAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        leaderboardAdapter.notifyDataSetChanged();

        // Starts the network load. The progress bar is hidden only when the request fails or
        // parsing finishes.
        getLeaderBoards2();

    }

    /**
     * Posts the quiz_get_leaderboard action and parses the reply with parseLeaderBoards. Its rows
     * carry a correct count rather than points. onCreate calls getLeaderBoards2 instead.
     */
    private void getLeaderBoards() {

        String URLSTRING = "https://apiv1.eventsapi.example/api/index.php";
        StringRequest eventRequest = new StringRequest(Request.Method.POST, URLSTRING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Skips parsing once the screen is closing, so no background work or view
                        // updates start for an activity that is going away.
                        if (QuizLeaderboardActivity.this.isFinishing()) {
                            return;
                        }

                        new parseLeaderBoards().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (QuizLeaderboardActivity.this.isFinishing()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "Error internet", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: the event id and token from preferences, this quiz's
                // id (quiz must already be read from the intent), a fixed os value and the device
                // language code, such as en.
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_leaderboard");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(eventRequest);

    }

    /**
     * Expects an object with error, error_name and a results array of {user, correct, time}. Any
     * error value other than 0 adds nothing. A missing key throws JSONException, which
     * parseLeaderBoards catches, so rows added before the failure stay in the list.
     */
    private void parseJSONgetLeaderBoards(String result) throws JSONException {

        JSONObject jsonResponse;
        jsonResponse = new JSONObject(result);

        int error = jsonResponse.getInt("error");
        String errortxt = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONArray leaderboardArray = jsonResponse.getJSONArray("results");
            for (int i = 0; i < leaderboardArray.length(); ++i) {

                JSONObject leaderboardObject = leaderboardArray.getJSONObject(i);

                LeaderBoard leaderBoard = new LeaderBoard();

                int user = leaderboardObject.getInt("user");
                int correct = leaderboardObject.getInt("correct");
                int time = leaderboardObject.getInt("time");

                leaderBoard.setUser(user);
                leaderBoard.setCorrect(correct);
                leaderBoard.setTime(time);

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, user, getApplicationContext());
                // A row is kept only if the local lookup returns an attendee with a nonzero id.
                // Otherwise the user is skipped and never shown.
                if(attendee.getId() != 0){
                    leaderBoard.setAttendee(attendee);
                    leaderBoardArrayList.add(leaderBoard);
                }

            }

        }

    }

    /**
     * doInBackground runs the JSON parse and the database lookups off the main thread.
     * onPostExecute runs on the main thread to hide the progress bar and redraw the list.
     */
    private class parseLeaderBoards extends AsyncTask<String, String, String> {

        public parseLeaderBoards() {
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                parseJSONgetLeaderBoards(args[0]);

            } catch (JSONException e) {
                // The exception is only printed. onPostExecute still runs, so a bad reply ends
                // with the progress bar hidden and whatever rows were parsed.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (QuizLeaderboardActivity.this.isFinishing()) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            leaderboardAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Same request as getLeaderBoards but with action quiz_get_leaderboard_opt. Its reply groups
     * rows by quiz id and gives points instead of a correct count.
     */
    private void getLeaderBoards2() {

        String URLSTRING_LEADER = "https://apiv1.eventsapi.example/api/index.php";
        StringRequest eventRequest = new StringRequest(Request.Method.POST, URLSTRING_LEADER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (QuizLeaderboardActivity.this.isFinishing()) {
                            return;
                        }

                        new parseLeaderBoards2().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (QuizLeaderboardActivity.this.isFinishing()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "Error internet", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_leaderboard_opt");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        // Volley sends the request asynchronously through the shared queue. This method returns
        // right away, and the result arrives in one of the listeners above.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(eventRequest);

    }

    /**
     * Expects results to be an object keyed by quiz id as text. With quiz id 12 it reads
     * results["12"]. When that key is absent, nothing is added and the leaderboard stays empty
     * without any message.
     */
    private void parseJSONgetLeaderBoards2(String result) throws JSONException {

        JSONObject jsonResponse;
        jsonResponse = new JSONObject(result);

        int error = jsonResponse.getInt("error");
        String errortxt = jsonResponse.getString("error_name");

        if (error == 0) {

            JSONObject respArray = jsonResponse.getJSONObject("results");
            if(respArray.has(String.valueOf(quiz.getId()))){

                JSONArray leaderboardArray = respArray.getJSONArray(String.valueOf(quiz.getId()));
                for (int i = 0; i < leaderboardArray.length(); ++i) {

                    JSONObject leaderboardObject = leaderboardArray.getJSONObject(i);

                    LeaderBoard leaderBoard = new LeaderBoard();

                    int user = leaderboardObject.getInt("user");
                    int points = leaderboardObject.getInt("points");
                    int time = leaderboardObject.getInt("time");

                    leaderBoard.setUser(user);
                    // The row's points are stored through setCorrect, the same field the other
                    // request fills with a correct count.
                    leaderBoard.setCorrect(points);
                    leaderBoard.setTime(time);

                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, user, getApplicationContext());
                    // Same rule as the first parser: only users found locally with a nonzero
                    // attendee id are kept.
                    if(attendee.getId() != 0){
                        leaderBoard.setAttendee(attendee);
                        parsedLeaderBoards.add(leaderBoard);
                    }

                }

                // Sorted with SortQuizLeaderboard once all rows are in, before onPostExecute
                // copies them into the displayed list.
                Collections.sort(parsedLeaderBoards, new SortQuizLeaderboard());

            }

        }

    }

    private class parseLeaderBoards2 extends AsyncTask<String, String, String> {

        public parseLeaderBoards2() {
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                parseJSONgetLeaderBoards2(args[0]);

            } catch (JSONException e) {
                // The exception is only printed. onPostExecute still appends whatever was staged
                // and hides the progress bar.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (QuizLeaderboardActivity.this.isFinishing()) {
                return;
            }

            // Appends rather than replaces. Clearing the staging list afterwards means a later
            // parse starts from empty.
            leaderBoardArrayList.addAll(parsedLeaderBoards);
            parsedLeaderBoards.clear();
            progressBar.setVisibility(View.GONE);
            leaderboardAdapter.notifyDataSetChanged();

        }

    }

}
