/*
 * Shows the current event's gamification groups and their tasks in a RecyclerView, and sends a
 * tapped task to the quiz, survey or QR-scan flow it belongs to. On creation it sends four Volley
 * POSTs to the same endpoint, for gamifications, quizzes, QR objects and surveys. Each response is
 * parsed in its own AsyncTask that rewrites the matching SQLite table through a DAO. Only the
 * gamification parse feeds the adapter. The other three tables are read back by the task's source
 * id when a task is tapped, to choose between opening a detail screen and showing a done or closed
 * dialog. Screens opened for a result come back through onActivityResult, whose request code
 * decides which lists are fetched again.
 */
package com.norralix.eventsbox.gamification;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.ESurveysDAOImplem;
import com.norralix.eventsbox.dao.GamificationDAOImplem;
import com.norralix.eventsbox.dao.TaskDAOImplem;
import com.norralix.eventsbox.gameQR.GameQR;
import com.norralix.eventsbox.gameQR.GameQRDAOImplem;
import com.norralix.eventsbox.gameQR.GameQRScanActivity;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.ESurvey;
import com.norralix.eventsbox.model.Task;
import com.norralix.eventsbox.quiz.DetailQuizActivity;
import com.norralix.eventsbox.quiz.QuizLeaderboardActivity;
import com.norralix.eventsbox.quiz.QuizResultsActivity;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizAnswer;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.quiz.model.QuizQuestion;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.surveys.DetailESurveyActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement MenuHomeClicked for the offline dialog's OK button. Request
 * codes 97, 98 and 99 link the survey, QR scan and quiz screens started here back to
 * onActivityResult.
 */
public class MapGamificationFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Handed to the adapter in onCreateView, so it is cleared and refilled in place and never
     * reassigned. Each change is followed by notifyDataSetChanged on the main thread.
     */
    private final ArrayList<Gamification> gamificationArrayList = new ArrayList<>();
    /**
     * Scratch list holding the tasks of one gamification while a response is parsed. It is cleared
     * for each gamification, so each serialized task_array holds only that group's tasks.
     */
    private final ArrayList<Task> taskArrayList = new ArrayList<>();
    private GamificationAdapter gamificationAdapter;
    private DAOFactory daoFactory;
    private TaskDAOImplem taskDAOImplem;
    private GamificationDAOImplem gamificationDAOImplem;
    private QuizDAOImplem quizDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Shown when there is no gamification to list: after a parse that yields none, or when the
     * request fails and the cache is empty.
     */
    private LinearLayout emptyPage;
    private ESurveysDAOImplem eSurveysDAOImplem;
    private GameQRDAOImplem gameQRDAOImplem;
    /**
     * Loading indicator made visible in onCreateView and hidden only by the gamification parse or
     * by its error path.
     */
    private SpinKitView spinKit;

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        // Opts the fragment into options-menu callbacks so that onPrepareOptionsMenu below runs;
        // that override clears every item of the menu it is given.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Stores the page number and title in the arguments bundle under "someInt" and "someTitle". A
     * fragment is recreated with its arguments, so values kept there survive recreation.
     */
    public static MapGamificationFragment newInstance(int page, String title) {
        MapGamificationFragment MapGamificationFragment = new MapGamificationFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        MapGamificationFragment.setArguments(args);
        return MapGamificationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_gamification, container, false);

        // The DAOs and the database must exist before the four fetches below start, because their
        // callbacks and parse tasks write through them.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        taskDAOImplem = daoFactory.createTaskDAOImplem();
        gamificationDAOImplem = daoFactory.createGamificationDAOImplem();
        quizDAOImplem = daoFactory.createQuizDAOImplem();
        eSurveysDAOImplem = daoFactory.createESurveysDAOImplem();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();

        recyclerView = view.findViewById(R.id.recyclerGamification);
        emptyPage = view.findViewById(R.id.no_gamification);
        spinKit = view.findViewById(R.id.spin_kit_gamification);
        spinKit.setVisibility(View.VISIBLE);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The adapter receives the same gamificationArrayList instance. The click listener
        // captures layoutManager, which is why layoutManager is created first.
        gamificationAdapter = new GamificationAdapter(getContext(), gamificationArrayList, new GamificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Gamification item, int pos) {
                // Scrolls so that the tapped group at pos comes into view.
                layoutManager.scrollToPosition(pos);
            }

            @Override
            public void onTaskClick(Gamification item, Task task) {

                // Dispatches on the group's module: 1 is the QR flow, 2 quizzes and 3 surveys, and
                // any other value does nothing. The task's source is the id looked up in the
                // matching local table, so the lookup finds the item only if that table has
                // already been fetched.
                if (item.getModule() == 2)
                    new goToQuiz().execute(task.getSource());
                else if (item.getModule() == 1)
                    new goToQR().execute(task.getSource());
                else if (item.getModule() == 3)
                    new goToESurvey().execute(task.getSource());
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gamificationAdapter);

        // The four requests run in parallel and may finish in any order. The "-1" passed to
        // quizzes and surveys is only carried through to their parse tasks.
        getGamifications();
        getQuizzes("-1");
        getMetamorfosis();
        getSurveys("-1");

        return view;
    }

    private void getGamifications() {
        // Fetches the event's gamifications. A response is parsed only while the fragment is still
        // added, because the parse task touches its views and its Activity.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded())
                            new parseGamification().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {

                            // Without a network response the list falls back to the cached
                            // gamifications. If none are cached, a non-cancelable dialog sends the
                            // user back to the main menu and the empty page shows behind it.
                            spinKit.setVisibility(View.GONE);

                            ArrayList<Gamification> gamificationsArrayList =
                                    gamificationDAOImplem.select(eventDatabase, getActivity());

                            if (gamificationsArrayList.size() == 0) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.no_internet_popup_title))
                                        .setMessage(getString(R.string.no_internet_popup_text))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Works only if the host activity implements
                                                // MenuHomeClicked; with any other host this cast
                                                // throws ClassCastException.
                                                MenuHomeClicked activity = (MenuHomeClicked) getActivity();
                                                if (activity != null) activity.clickMenuMain();
                                            }
                                        })
                                        .show();
                                emptyPage.setVisibility(View.VISIBLE);
                            } else {
                                gamificationArrayList.clear();
                                gamificationArrayList.addAll(gamificationDAOImplem.select(eventDatabase, getActivity()));
                                gamificationAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }) {
            // Sent as form fields: action selects the gamification list, plus the stored event id,
            // the session token and the device's language code, such as "en".
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "gamification_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        // Queued on the shared Volley queue. Volley delivers both listeners on the main thread.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses a gamification response into parsed and writes each group and its tasks to the cache
     * as it goes. A missing error, error_name or total key throws JSONException before anything is
     * written. When error is non-zero, nothing is parsed or written.
     */
    private void parseJSONgetGamifications(String response, ArrayList<Gamification> parsed) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");

        if (error == 0) {

            Gson gson = new Gson();
            JSONArray gamifications = obj.getJSONArray("results");

            // The loop runs up to the server's total, not results.length(). If total is larger
            // than the array, getJSONObject throws JSONException, and only the groups already
            // inserted are kept.
            for (int i = 0; i < total; i++) {
                JSONObject item = gamifications.getJSONObject(i);
                Gamification gamification = new Gamification();

                int id = item.getInt("id");
                String title = item.getString("title");
                String desc = item.getString("desc");
                // module selects the flow a task of this group opens, as dispatched in
                // onTaskClick.
                int module = item.getInt("module");

                JSONArray tasks = item.getJSONArray("tasks");
                int number_tasks = tasks.length();

                gamification.setId(id);
                gamification.setTitle(title);
                gamification.setDesc(desc);
                // Only the number of tasks is stored here; the task objects themselves go into
                // task_array below.
                gamification.setTasks(number_tasks);
                gamification.setModule(module);
                // Order is the 1-based position in the response, so the first group gets 1.
                gamification.setOrder(i + 1);

                taskArrayList.clear();

                for (int j = 0; j < tasks.length(); j++) {

                    JSONObject item_task = tasks.getJSONObject(j);
                    Task task = new Task();

                    int task_id = item_task.getInt("id");
                    // source is later passed as the lookup id into the quiz, survey or QR cache.
                    int task_source = item_task.getInt("source");
                    String task_title = item_task.getString("title");
                    int task_points = item_task.getInt("points");
                    int points_user = item_task.getInt("points_user");
                    int task_done = item_task.getInt("done");

                    // The top-level title is the fallback. The entry at index 0 replaces it if
                    // that entry's title is non-empty, and any later entry whose lang equals the
                    // device language replaces it again. An empty title never replaces anything.
                    if (item_task.has("content")) {
                        JSONArray tasks_content = item_task.getJSONArray("content");

                        for (int k = 0; k < tasks_content.length(); k++) {
                            JSONObject item_content = tasks_content.getJSONObject(k);

                            String lang = item_content.getString("lang");
                            String title_content = item_content.getString("title");

                            // With entries es:"Hola" then en:"Hello", an English device passes
                            // index 0 ("Hola") and then index 1 ("Hello"), so it ends with
                            // "Hello". A French device matches only index 0 and keeps "Hola".
                            if ((k == 0 || lang.equals(Locale.getDefault().getLanguage())) && !title_content.equals(""))
                                task_title = title_content;
                        }
                    }

                    task.setId(task_id);
                    task.setGamification(id);
                    task.setTitle(task_title);
                    task.setPoints(task_points);
                    task.setDone(task_done);
                    task.setSource(task_source);
                    task.setPoints_user(points_user);

                    taskArrayList.add(task);
                    // Each task is written to the task table as its own row, and the same tasks
                    // are also serialized onto the group row below.
                    taskDAOImplem.insert(task, eventDatabase, getActivity());
                }
                // Gson turns the current taskArrayList into a JSON string stored on the
                // gamification row, so the group row carries its own copy of its tasks.
                gamification.setTask_array(gson.toJson(taskArrayList));
                gamificationDAOImplem.insert(gamification, eventDatabase, getActivity());
                // parsed is what onPostExecute shows, so only groups that parsed completely reach
                // the adapter.
                parsed.add(gamification);
            }
        }
    }

    /**
     * Rebuilds the gamification cache off the main thread, then swaps the adapter's list and
     * refreshes the empty state on the main thread.
     */
    private class parseGamification extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs on the main
         * thread after the background work ends. The adapter's list is therefore only changed on
         * the main thread.
         */
        private final ArrayList<Gamification> parsed = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {

                // The cached gamifications and tasks are wiped before
                // parsing, so the cache only ever reflects the latest response. If parsing throws
                // part-way, only the rows inserted before the exception remain and the older cache
                // is already gone.
                gamificationDAOImplem.delete(eventDatabase, getActivity());
                taskDAOImplem.delete(eventDatabase, getActivity());
                taskArrayList.clear();

                // With a non-zero error, both tables stay empty and parsed stays empty, so the
                // empty page is shown.
                parseJSONgetGamifications(params[0], parsed);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have been detached while parsing. In that case the parsed rows stay
            // in the cache but no view is touched.
            if (isAdded() && getActivity() != null) {
                gamificationArrayList.clear();
                gamificationArrayList.addAll(parsed);
                gamificationAdapter.notifyDataSetChanged();
                spinKit.setVisibility(View.GONE);
                // After a JSON failure, parsed can hold fewer groups or none; an empty result
                // shows the empty page instead of the list.
                if (gamificationArrayList.size() == 0)
                    emptyPage.setVisibility(View.VISIBLE);
                else
                    emptyPage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Opens the QR scanner with type 1 under request code 98. A RESULT_OK answer to that code
     * refetches gamifications and QR objects.
     */
    public void openCamera() {
        Intent intent = new Intent(getActivity(), GameQRScanActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 98);
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches the CREATED state. A granted camera permission goes straight on
     * to the scanner; a denial only shows a dialog titled with camera_permission.
     */
    final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    openCamera();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.camera_permission))
                            .setCancelable(true)
                            .setPositiveButton("OK", null)
                            .show();
                }
            });

    private class goToQuiz extends AsyncTask<Integer, String, Quiz> {
        @Override
        protected Quiz doInBackground(Integer... params) {
            // The quiz is read from the local cache on the background thread, by the task's source
            // id.
            return quizDAOImplem.selectQuiz(eventDatabase, params[0], getActivity());
        }

        protected void onPostExecute(Quiz quiz) {
            super.onPostExecute(quiz);
            // An id of 0 refetches quizzes with "0" as idToGo, and -1 does nothing. Otherwise a
            // quiz already answered (maked 1) shows the done dialog, and a closed one shows the
            // closed dialog with quiz wording. Any other quiz opens the quiz screen under request
            // code 99. maked is checked first, so a quiz that is both answered and closed shows
            // the done dialog.
            if (quiz.getId() == 0 || quiz.getId() == -1) {
                if (quiz.getId() != -1)
                    getQuizzes(String.valueOf(quiz.getId()));
            } else if (quiz.getMaked() == 1)
                alreadyDone(quiz);
            else if (quiz.getClosed() == 1)
                gamificationClosed(quiz.getTitle(), 0);
            else if (quiz.getClosed() != 1 && quiz.getMaked() != 1) {
                Intent i = new Intent(getContext(), DetailQuizActivity.class);
                i.putExtra("quiz", quiz);
                i.putExtra("type", 1);
                startActivityForResult(i, 99);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are handled. Codes 99, 98 and 97 come from the quiz screen, the
        // QR scanner and the survey screen; each refetches gamifications plus the matching list.
        // Any other code refetches only the QR objects.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99) {
                getGamifications();
                getQuizzes("0");
                // A returned quiz extra opens its results screen right away. Without one, only the
                // two refetches happen.
                Quiz quiz = (Quiz) data.getSerializableExtra("quiz");
                if (quiz != null) {
                    Intent i = new Intent(getActivity(), QuizResultsActivity.class);
                    i.putExtra("quiz", quiz);
                    i.putExtra("type", 1);
                    startActivity(i);
                }
            } else if (requestCode == 98) {
                getGamifications();
                getMetamorfosis();
            } else if (requestCode == 97) {
                getGamifications();
                getSurveys("0");
            } else {
                getMetamorfosis();
            }
        }
    }

    private class goToESurvey extends AsyncTask<Integer, String, ESurvey> {
        @Override
        protected ESurvey doInBackground(Integer... params) {
            // The survey is read from the local cache on the background thread, by the task's
            // source id.
            return eSurveysDAOImplem.selectESurvey(eventDatabase, params[0], getActivity());
        }

        protected void onPostExecute(ESurvey eSurvey) {
            super.onPostExecute(eSurvey);
            // Follows the same steps as goToQuiz. Id 0 refetches surveys with "0", and -1 does
            // nothing. A done survey shows the done dialog with survey text (type 1). An open
            // survey starts the survey screen under code 97, and a closed one shows the closed
            // dialog with survey wording. done is checked before closed, so a finished survey that
            // is also closed shows the done dialog.
            if (eSurvey.getId() == 0 || eSurvey.getId() == -1) {
                if (eSurvey.getId() != -1)
                    getSurveys(String.valueOf(eSurvey.getId()));
            } else if (eSurvey.getDone() == 1)
                alreadyDoneAll(eSurvey.getName(), 1);
            else if (eSurvey.getClosed() != 1) {
                Intent i = new Intent(getActivity(), DetailESurveyActivity.class);
                i.putExtra("esurvey", eSurvey);
                i.putExtra("type", 1);
                startActivityForResult(i, 97);
            } else if (eSurvey.getClosed() == 1)
                gamificationClosed(eSurvey.getName(), 1);
        }
    }

    private class goToQR extends AsyncTask<Integer, String, GameQR> {
        @Override
        protected GameQR doInBackground(Integer... params) {
            // The QR object is read from the local cache on the background thread, by the task's
            // source id.
            return gameQRDAOImplem.selectIdGameQR(eventDatabase, params[0], getActivity());
        }

        protected void onPostExecute(GameQR gameQR) {
            super.onPostExecute(gameQR);
            {
                // A QR object already scanned (scanned 1) shows the done dialog with QR wording.
                // Otherwise the camera permission is checked first, so the scanner opens at once
                // when permission is already granted, and the launcher asks for it when it is not.
                if (gameQR.getScanned() == 1)
                    alreadyDoneAll(gameQR.getTitle(), 0);
                else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                }
            }
        }
    }

    /**
     * Fetches the event's quizzes. idToGo is handed to parseQuiz together with the response.
     */
    private void getQuizzes(String idToGo) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new parseQuiz().execute(response, idToGo);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure only a toast appears; the quiz cache keeps its previous rows.
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), getContext().getResources().getString(
                                    R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            // Same fields as the gamification request plus os="android", with action selecting the
            // quiz list.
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
     * Builds every quiz together with its questions and their answers, which arrive nested as
     * quiz, question and answer arrays. Any missing key throws JSONException before the cache is
     * touched.
     */
    private void parseJSONgetQuizzes(String response) throws JSONException, ParseException {

        Gson gson = new Gson();
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {

            // The quiz cache is replaced only on error == 0 and once every quiz parsed, so a failed
            // or error response leaves the previous quizzes in place. Gamifications and QR
            // objects, by contrast, are deleted before their parse.
            JSONArray quizs = obj.getJSONArray("results");
            ArrayList<Quiz> quizzes = new ArrayList<>();

            for (int i = 0; i < quizs.length(); i++) {

                JSONObject item = quizs.getJSONObject(i);

                Quiz quiz = new Quiz();

                int id = item.getInt("id");
                String title = item.getString("title");
                int limit_time = item.getInt("limit_time");
                int maked = item.getInt("maked");
                String launch_time = item.getString("launch_time");
                String desc = item.getString("desc");
                int closed = item.getInt("closed");
                int show_answers = item.getInt("show_answers");

                ArrayList<QuizQuestion> quizQuestionArrayList = new ArrayList<>();

                JSONArray questions = item.getJSONArray("questions");

                for (int j = 0; j < questions.length(); j++) {

                    JSONObject item_question = questions.getJSONObject(j);

                    QuizQuestion quizQuestion = new QuizQuestion();

                    int q_id = item_question.getInt("id");
                    int q_type = item_question.getInt("type");
                    String question = item_question.getString("question");

                    quizQuestion.setId(q_id);
                    quizQuestion.setType(q_type);
                    quizQuestion.setQuestion(question);

                    ArrayList<QuizAnswer> quizAnswerArrayList = new ArrayList<>();
                    JSONArray answers = item_question.getJSONArray("answers");

                    for (int k = 0; k < answers.length(); k++) {

                        JSONObject item_answer = answers.getJSONObject(k);
                        QuizAnswer quizAnswer = new QuizAnswer();

                        int a_id = item_answer.getInt("id");
                        String a_answer = item_answer.getString("answer");
                        int correct = item_answer.getInt("correct");
                        int my = item_answer.getInt("my");

                        quizAnswer.setId(a_id);
                        quizAnswer.setAnswer(a_answer);
                        quizAnswer.setCorrect(correct);
                        quizAnswer.setMy(my);

                        quizAnswerArrayList.add(quizAnswer);
                    }
                    quizQuestion.setQuizAnswerArrayList(quizAnswerArrayList);
                    quizQuestionArrayList.add(quizQuestion);
                }

                quiz.setQuizQuestionArrayList(quizQuestionArrayList);
                // The questions are set on the quiz twice: as the object list and as a Gson JSON
                // string in strArrayQuiz.
                quiz.setStrArrayQuiz(gson.toJson(quizQuestionArrayList));

                quiz.setId(id);
                quiz.setTitle(title);
                quiz.setLimit_time(limit_time);
                quiz.setMaked(maked);
                quiz.setLaunch_time(launch_time);
                quiz.setDesc(desc);
                quiz.setClosed(closed);
                quiz.setShow_answers(show_answers);

                quizzes.add(quiz);
            }
            quizDAOImplem.delete(eventDatabase, getActivity());
            for (Quiz quiz : quizzes) {
                quizDAOImplem.insert(quiz, eventDatabase, getActivity());
            }
        }
    }

    private class parseQuiz extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                // Both exceptions are caught and logged, so the task hands idToGo on to
                // onPostExecute even when nothing was cached.
                parseJSONgetQuizzes(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return params[1];
        }

        protected void onPostExecute(String idToGo) {
            super.onPostExecute(idToGo);
            if (isAdded()) {
                getActivity();
            }
        }
    }

    /**
     * Fetches the event's surveys into the cache in the same way as getQuizzes, with action
     * survey_get_event.
     */
    private void getSurveys(String idToGo) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        new parseSurveys().execute(response, idToGo);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(
                                    R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "survey_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseSurveys extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJSONgetSurveys(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return params[1];
        }

        protected void onPostExecute(String idToGo) {
            super.onPostExecute(idToGo);
            if (isAdded()) {
                getActivity();
            }
        }
    }

    /**
     * Builds each ESurvey from its JSON object and its position i. The table is emptied and
     * refilled only after every survey is built and only when error is 0, so a failed parse keeps
     * the previous surveys. total must be present in the response, but the loop follows the array
     * length.
     */
    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        int total = obj.getInt("total");

        if (error == 0) {

            JSONArray esurveys = obj.getJSONArray("results");
            ArrayList<ESurvey> parsed = new ArrayList<>();

            for (int i = 0; i < esurveys.length(); i++) {
                JSONObject item = esurveys.getJSONObject(i);
                ESurvey eSurvey = new ESurvey(item, i);
                parsed.add(eSurvey);
            }
            eSurveysDAOImplem.delete(eventDatabase, getActivity());
            for (ESurvey eSurvey : parsed) {
                eSurveysDAOImplem.insert(eSurvey, eventDatabase, getActivity());
            }
        }
    }

    /**
     * Fetches the event's QR objects. Like getGamifications, it parses only while the fragment is
     * added, but on failure it only shows a toast and leaves the cache as it is.
     */
    private void getMetamorfosis() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiv1.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded())
                            new parseMetamorfosis().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded())
                            Toast.makeText(getActivity(), getContext().getResources().getString(
                                    R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_get_list");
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
     * Inserts each QR object as soon as it is read, so a JSONException part-way leaves the objects
     * read before it in the table.
     */
    private void parseJSONgetMetamorfosis(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");

        if (error == 0) {

            JSONArray results = obj.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {

                JSONObject object = results.getJSONObject(i);

                GameQR gameQR = new GameQR();

                int id = object.getInt("id");
                String name = object.getString("name");
                int scan = object.getInt("scan");
                String code = object.getString("code");
                String url = object.getString("url");

                gameQR.setId(id);
                gameQR.setTitle(name);
                gameQR.setScanned(scan);
                gameQR.setCode(code);
                gameQR.setUrl(url);

                gameQRDAOImplem.insert(gameQR, eventDatabase, getActivity());
            }
        }
    }

    private class parseMetamorfosis extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            try {
                // The table is cleared before parsing, so a response with a non-zero error leaves
                // it empty until the next successful fetch.
                gameQRDAOImplem.delete(eventDatabase, getActivity());
                parseJSONgetMetamorfosis(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                isAdded();
            }
        }
    }

    /**
     * Dialog for a quiz the user already answered. The close icon and the leaderboard button are
     * hidden and OK dismisses. The answers button appears only when show_answers is 1, and it
     * opens the results screen and closes the dialog.
     */
    public void alreadyDone(final Quiz quiz) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        dialogBuilder.setView(dialogView);

        TextView quiz_done_title_text = dialogView.findViewById(R.id.quiz_done_title_text);
        quiz_done_title_text.setText(quiz.getTitle());

        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton btnClose = dialogView.findViewById(R.id.quiz_done_close);
        btnClose.setVisibility(View.GONE);
        Button btnOk = dialogView.findViewById(R.id.quiz_done_button_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        final Button btnAnswer = dialogView.findViewById(R.id.quiz_done_button_answer);
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), QuizResultsActivity.class);
                i.putExtra("quiz", quiz);
                i.putExtra("type", 1);
                startActivity(i);
                alertDialog.dismiss();
            }
        });

        if (quiz.getShow_answers() == 1)
            btnAnswer.setVisibility(View.VISIBLE);
        else
            btnAnswer.setVisibility(View.GONE);

        Button btnLeaderboard = dialogView.findViewById(R.id.quiz_done_button_leaderboard);
        btnLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent leaderboard = new Intent(getActivity(), QuizLeaderboardActivity.class);
                leaderboard.putExtra("quiz", quiz);
                startActivity(leaderboard);
                alertDialog.dismiss();
            }
        });
        btnLeaderboard.setVisibility(View.GONE);

        //Colors
        btnOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        // OK above is filled with the event color through SRC_ATOP, which tints its existing
        // background. The answer and leaderboard buttons get the same filter here, but
        // setBackground below replaces both drawables, so they end up outlined rather than filled.
        btnAnswer.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        btnLeaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        // Outline drawable with a 2-pixel stroke in the event color and 5-pixel corners. One
        // instance is shared by both buttons, and their text and icon tint use the same color.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getContext()));
        gd.setCornerRadius(5);

        btnAnswer.setBackground(gd);
        btnAnswer.setTextColor(PreferencesNorralix.getColor(getContext()));
        btnAnswer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        btnLeaderboard.setBackground(gd);
        btnLeaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        btnLeaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        alertDialog.show();
    }

    /**
     * Dialog for a quiz or survey that no longer accepts answers. gamification 0 selects the quiz
     * text and 1 the survey text; any other value keeps the text set in the layout. Both the close
     * icon and OK dismiss it.
     */
    public void gamificationClosed(String title, int gamification) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_quiz_closed, null);
        dialogBuilder.setView(dialogView);

        TextView quiz_closed_title_text = dialogView.findViewById(R.id.quiz_closed_title_text);
        TextView quiz_closed_text = dialogView.findViewById(R.id.quiz_closed_text);

        quiz_closed_title_text.setText(title);
        if (gamification == 0)
            quiz_closed_text.setText(getContext().getResources().getString(R.string.quiz_closed));
        else if (gamification == 1)
            quiz_closed_text.setText(getContext().getResources().getString(R.string.survey_closed));

        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton btnClose = dialogView.findViewById(R.id.quiz_closed_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnOk = dialogView.findViewById(R.id.quiz_closed_button);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        //Colors
        btnOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();
    }

    /**
     * Done dialog for a scanned QR object (gamification 0) or a finished survey (any other value).
     * It reuses the quiz layout with the close icon, answer and leaderboard buttons hidden, so
     * only OK shows.
     */
    public void alreadyDoneAll(String title, int gamification) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_quiz_already_done, null);
        dialogBuilder.setView(dialogView);

        TextView quiz_done_title_text = dialogView.findViewById(R.id.quiz_done_title_text);
        TextView quiz_done_text = dialogView.findViewById(R.id.quiz_done_text);
        quiz_done_title_text.setText(title);
        if (gamification == 0)
            quiz_done_text.setText(getContext().getResources().getString(R.string.qr_already_scanned));
        else
            quiz_done_text.setText(getContext().getResources().getString(R.string.survey_done));
        final AlertDialog alertDialog = dialogBuilder.create();

        ImageButton btnClose = dialogView.findViewById(R.id.quiz_done_close);
        btnClose.setVisibility(View.GONE);
        Button btnOk = dialogView.findViewById(R.id.quiz_done_button_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        final Button btnAnswer = dialogView.findViewById(R.id.quiz_done_button_answer);
        btnAnswer.setVisibility(View.GONE);

        Button btnLeaderboard = dialogView.findViewById(R.id.quiz_done_button_leaderboard);
        btnLeaderboard.setVisibility(View.GONE);

        //Colors
        btnOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        // The styling repeats alreadyDone's. Only OK shows it, since the two other buttons are
        // already gone.
        btnAnswer.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        btnLeaderboard.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getContext()));
        gd.setCornerRadius(5);

        btnAnswer.setBackground(gd);
        btnAnswer.setTextColor(PreferencesNorralix.getColor(getContext()));
        btnAnswer.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        btnLeaderboard.setBackground(gd);
        btnLeaderboard.setTextColor(PreferencesNorralix.getColor(getContext()));
        btnLeaderboard.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getContext())));

        alertDialog.show();
    }
}
