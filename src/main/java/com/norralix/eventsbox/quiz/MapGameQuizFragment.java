/*
 * Lists the quizzes of the current event. getQuizzes posts a Volley request, and a parseQuiz
 * AsyncTask parses the reply on a background thread and rewrites the local quiz cache through
 * quizDAOImplem. Its onPostExecute then puts the result into quizArrayList, which Quiz2Adapter
 * shares by reference. When the request fails or parsing throws, the cached quizzes are shown
 * instead, if the cache holds any. Tapping a quiz opens DetailQuizActivity for a result, or shows
 * a dialog when the quiz is already made or closed, and a finished quiz can lead on to its results
 * screen.
 */
package com.norralix.eventsbox.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameQuizFragment extends Fragment {

    private RecyclerView recyclerView;
    private Quiz2Adapter quizAdapter;
    /**
     * Static, so it is shared by every instance of this fragment and outlives each one.
     * onCreateView replaces it with a new list and hands that same list to the adapter, so later
     * updates go through this field plus notifyDataSetChanged.
     */
    public static ArrayList<Quiz> quizArrayList;
    /**
     * Filled by parseJSONgetQuizzes on the background thread. Only the UI thread changes
     * quizArrayList.
     */
    private ArrayList<Quiz> parsedQuizArrayList;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private LinearLayout noQuizLayout;
    private EventDatabase eventDatabase;
    private QuizDAOImplem quizDAOImplem;
    private DAOFactory daoFactory;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Makes the fragment take part in menu callbacks, so onPrepareOptionsMenu below runs.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so no options menu entry shows while this fragment is up.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null before onCreateView has run; otherwise rebinds all rows.
        if(quizAdapter != null) {
            quizAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewQuiz = inflater.inflate(R.layout.fragment_map_game_quiz, container, false);

        progressBar = viewQuiz.findViewById(R.id.progress_bar_quiz);
        recyclerView = viewQuiz.findViewById(R.id.recycler_view_quiz);
        // Must be created before the adapter, which keeps this exact list instance.
        quizArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        noQuizLayout = viewQuiz.findViewById(R.id.no_quiz);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        quizDAOImplem = daoFactory.createQuizDAOImplem();

        quizAdapter = new Quiz2Adapter(getActivity(), quizArrayList, new Quiz2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Quiz quiz) {

                // Quizzes without a question list ignore taps. The made check comes before the
                // closed check, so a quiz that is both shows the already-done dialog.
                if(quiz.getQuizQuestionArrayList() == null) { return; }

                if(quiz.getMaked() == 1) {
                    alreadyDone(quiz);
                    return;
                }
                if(quiz.getClosed() == 1) {
                    quizClosed(quiz);
                    return;
                }

                Intent intent = new Intent(getActivity(), DetailQuizActivity.class);
                intent.putExtra("quiz", quiz);
                // Request code 1 is the one onActivityResult matches to open the results screen.
                startActivityForResult(intent, 1);
            }
        });

        recyclerView.setAdapter(quizAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        quizAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);

        refreshLayout = viewQuiz.findViewById(R.id.swipeRefreshQuiz);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                   @Override
                                                   public void onRefresh() {
                                                       getQuizzes();
                                                   }
                                               }
        );

        // First load; progressBar is hidden again by onPostExecute or by the error listener.
        getQuizzes();

        return viewQuiz;
    }

    private void getQuizzes() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Parsing and cache writes run off the UI thread; the task's onPostExecute
                        // does the UI update.
                        new parseQuiz().execute(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The reply can arrive after the fragment is detached, when getString,
                        // getContext and the views can no longer be used, so nothing is done then.
                        if(getActivity() != null && isAdded()) {

                            if(refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                            progressBar.setVisibility(View.GONE);

                            // Cached quizzes replace the list only when there are some; otherwise
                            // the list keeps what it held, such as quizzes from an earlier
                            // successful load.
                            if(quizDAOImplem.select(eventDatabase, getActivity()).size() > 0) {
                                quizArrayList.clear();
                                quizArrayList.addAll(quizDAOImplem.select(eventDatabase, getActivity()));
                            }

                            // Only when nothing at all can be shown does a non-cancelable dialog
                            // appear. Its OK button asks the host activity, cast to
                            // MenuHomeClicked, to go back to the main menu, so the host must
                            // implement that interface or the cast throws.
                            if(quizArrayList.size() == 0) {

                                AlertDialog alertdialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                MenuHomeClicked menuHomeClicked = (MenuHomeClicked) getActivity();
                                                if(menuHomeClicked != null) {
                                                    menuHomeClicked.clickMenuMain();
                                                }
                                            }
                                        }).show();

                                noQuizLayout.setVisibility(View.VISIBLE);
                            } else {
                                noQuizLayout.setVisibility(View.GONE);
                            }
                            // The no-internet toast appears on every failure, even when cached
                            // quizzes are shown.
                            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Form fields of the POST: action name, event id and token from
                // PreferencesNorralix, the platform, and the device language code from Locale,
                // e.g. "en".
                Map<String, String> params = new HashMap<>();
                params.put("action","quiz_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os","android");
                String language = Locale.getDefault().getLanguage();
                params.put("lang",language);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs on the parseQuiz background thread and appends to parsedQuizArrayList, which must first
     * be set to a new list. Both "error" and "error_name" must be present, or JSONException is
     * thrown; any exception ends parsing before the cache is touched. With a non-zero error
     * nothing is added and the cache stays as it was.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {

        Gson gson = new Gson();
        JSONObject jObject = new JSONObject(response);
        int error = jObject.getInt("error");
        String error_name = jObject.getString("error_name");

        if (error == 0) {
            JSONArray jArray = jObject.getJSONArray("results");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjectActivity = jArray.getJSONObject(i);
                // Each quiz is built from its JSON object together with its index within results.
                Quiz quiz = new Quiz(jObjectActivity, i);

                parsedQuizArrayList.add(quiz);
            }
            // The cache is emptied only once the whole response parsed, so it holds exactly the
            // quizzes of the latest successful response.
            quizDAOImplem.delete(eventDatabase, getActivity());
            for (Quiz quiz : parsedQuizArrayList) {
                quizDAOImplem.insert(quiz, eventDatabase, getActivity());
            }
        }
    }

    /**
     * Shows the dialog for a quiz already made: its title, an OK button that only dismisses, a
     * leaderboard button and, only when getShow_answers is 1, an answers button. Each navigation
     * button starts its activity with the quiz and then dismisses the dialog. Must run while
     * attached, since getActivity is used without a null check.
     */
    public void alreadyDone(final Quiz quiz) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = li.inflate(R.layout.dialog_quiz_already_done, null);

        alertDialogBuilder.setView(dialogview);

        TextView title = (TextView) dialogview.findViewById(R.id.quiz_done_title_text);
        title.setText(quiz.getTitle());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageButton close_quiz_done = dialogview.findViewById(R.id.quiz_done_close);
        // No close icon in this dialog; it is left through one of its buttons.
        close_quiz_done.setVisibility(View.GONE);

        Button done_button = (Button) dialogview.findViewById(R.id.quiz_done_button_ok);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        Button done_button_answer = (Button) dialogview.findViewById(R.id.quiz_done_button_answer);
        done_button_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });

        if(quiz.getShow_answers() == 1) {
            done_button_answer.setVisibility(View.VISIBLE);
        } else {
            done_button_answer.setVisibility(View.GONE);
        }

        Button done_button_leaderboard = (Button) dialogview.findViewById(R.id.quiz_done_button_leaderboard);
        done_button_leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), QuizLeaderboardActivity.class);
                intent.putExtra("quiz", quiz);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });


        // All three button backgrounds are tinted with the event color; for the answers and
        // leaderboard buttons this background is then replaced below.
        done_button.getBackground().setColorFilter((PreferencesNorralix.getColor(getContext())), PorterDuff.Mode.SRC_ATOP);
        done_button_answer.getBackground().setColorFilter((PreferencesNorralix.getColor(getContext())), PorterDuff.Mode.SRC_ATOP);
        done_button_leaderboard.getBackground().setColorFilter((PreferencesNorralix.getColor(getContext())), PorterDuff.Mode.SRC_ATOP);

        // One outline drawable, a 2 px border in the event color with 5 px corners, becomes the
        // background of both buttons below, replacing their tinted backgrounds. Their text and
        // icons take the same color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
        gradientDrawable.setCornerRadius(5);

        done_button_answer.setBackground(gradientDrawable);
        done_button_answer.setTextColor(PreferencesNorralix.getColor(getContext()));
        done_button_answer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        done_button_leaderboard.setBackground(gradientDrawable);
        done_button_leaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        done_button_leaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        alertDialog.show();
    }

    /**
     * Shows the dialog for a closed quiz with its title; the close icon and the button both only
     * dismiss it.
     */
    public void quizClosed(final Quiz quiz) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = li.inflate(R.layout.dialog_quiz_closed, null);

        alertDialogBuilder.setView(dialogview);

        TextView title = (TextView) dialogview.findViewById(R.id.quiz_closed_title_text);
        title.setText(quiz.getTitle());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        ImageButton close_quiz_done = dialogview.findViewById(R.id.quiz_closed_close);
        close_quiz_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        Button done_button = (Button) dialogview.findViewById(R.id.quiz_closed_button);
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });

        done_button.getBackground().setColorFilter((PreferencesNorralix.getColor(getContext())), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the DetailQuizActivity result started with request code 1, and only when it
        // returns RESULT_OK with extra "results" equal to 1; a missing extra counts as 0.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){

                if(data.getIntExtra("results", 0) == 1) {

                    // The returned quiz is matched by id against quizArrayList, and the results
                    // screen gets the list's entry with that id. One activity starts per matching
                    // entry.
                    Quiz quiz = (Quiz) data.getSerializableExtra("quiz");

                    for (Quiz q: quizArrayList) {
                        if(q.getId() == quiz.getId()) {
                            Intent intent = new Intent(getActivity(), QuizResultsActivity.class);
                            intent.putExtra("quiz", q);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses one response string, aurl[0]. doInBackground returns nothing and passes its outcome
     * to onPostExecute through parsedQuizzes.
     */
    private class parseQuiz extends AsyncTask<String, String, String> {

        /**
         * Stays null when parsing threw, which onPostExecute reads as failure. A reply with a
         * non-zero error leaves it as an empty list, so the shown list is emptied and the no-quiz
         * layout appears.
         */
        private ArrayList<Quiz> parsedQuizzes;

        protected String doInBackground(String... aurl) {

            try {

                // Quizzes are collected into a new list; onPostExecute replaces the shown list
                // with it, so a refresh replaces entries instead of appending.
                parsedQuizArrayList = new ArrayList<>();
                parseJSONgetQuizzes(aurl[0]);
                // Reached only when parsing did not throw.
                parsedQuizzes = parsedQuizArrayList;

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            // Skips all UI work once the fragment is no longer attached; the parsed quizzes are
            // then dropped, though the cache was already written.
            if (isAdded() && getActivity() != null) {

                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                progressBar.setVisibility(View.GONE);

                // If parsing failed, the cached quizzes are shown when the cache holds any.
                if (parsedQuizzes != null) {
                    quizArrayList.clear();
                    quizArrayList.addAll(parsedQuizzes);
                } else if (quizDAOImplem.select(eventDatabase, getActivity()).size() > 0) {
                    quizArrayList.clear();
                    quizArrayList.addAll(quizDAOImplem.select(eventDatabase, getActivity()));
                }
                // Rebinds every row after the list was replaced; the empty-state layout below
                // follows the final list size.
                quizAdapter.notifyDataSetChanged();

                if (quizArrayList.size() == 0) {
                    noQuizLayout.setVisibility(View.VISIBLE);
                } else {
                    noQuizLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
