/*
 * Runs one timed quiz: it shows an intro dialog, plays a 3-2-1-GO countdown overlay, then starts a
 * CountDownTimer while the user pages through one fragment per question. Answers reach this class
 * through the public static lists, which are reset in onCreate and read by nextQuestion. When the
 * last answer is in, nextQuestion scores the answers and finishQuiz posts them. On success,
 * parseJSONfinishQuiz marks the chosen answers and calls getQuizzes, which refreshes the stored
 * quizzes on a worker thread before quizDone shows the score. If the timer runs out first,
 * gameOver ends the activity instead.
 */
package com.norralix.eventsbox.quiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.quiz.model.Quiz;
import com.norralix.eventsbox.quiz.model.QuizAnswer;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.quiz.model.QuizQuestion;
import com.norralix.eventsbox.quiz.model.QuizToSend;
import com.norralix.eventsbox.quiz.model.QuizToSendList;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "type" intent extra picks where questions come from: 1 reads the quiz's Gson question list;
 * any other value reads the regular question list and also updates the shared list in
 * MapGameQuizFragment.
 */
public class DetailQuizActivity extends AppCompatActivity {

    /**
     * Public and static so other classes can add answers. Each entry counts as one answered
     * question: its size is compared with the current page index and with the question count, and
     * getCorrect() == 1 marks a correct answer.
     */
    public static ArrayList<QuizToSend> quizToSendArrayList;
    /**
     * Question/answer pairs sent as the "answers_list" JSON array and used after a successful send
     * to flag the user's chosen answers.
     */
    public static ArrayList<QuizToSendList> quizToSendListArrayList;
    public static final char[] alphabet = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private TextView time,detailQuizText;
    private NonSwipeableViewPager viewPager;
    private CircleIndicator circleIndicator;
    private FragmentPagerAdapter fragmentPagerAdapter;

    private ConstraintLayout mConstraintLayout;
    private TextView countdownQuiz;

    private CountDownTimer countDownTimer;

    private EventDatabase eventDatabase;

    private QuizDAOImplem quizDAOImplem;

    private DAOFactory daoFactory;

    private Quiz quiz;

    /**
     * Becomes true when the last page is selected or when every question has an answer; the next
     * tap of the button then submits instead of paging.
     */
    private boolean timeToFinish = false;
    /**
     * Seconds elapsed, counted as one per timer tick; sent as "time" and shown in the final
     * dialog.
     */
    private int finalTime=0;
    /**
     * Recomputed from zero on each submit attempt, so a retry after a failed send does not
     * double-count.
     */
    private int correctAnswers = 0;
    /**
     * Comma-separated "position:answer" pairs built in nextQuestion, for example "1:7,2:9".
     */
    private String finalAnswers="";

    /**
     * Blocking progress dialog. It is shown before the answers are sent and dismissed on each way
     * the send or refresh can end.
     */
    private ProgressDialog PD;

    private int type= 0;

    /**
     * The action-bar up arrow closes the activity without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            DetailQuizActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The launching intent must carry a Serializable "quiz" extra, because its title, questions
     * and time limit are read with no null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_quiz);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailQuizActivity.this)));
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        quizDAOImplem = daoFactory.createQuizDAOImplem();

        // A fresh activity starts with empty answer lists, so answers left over from an earlier
        // quiz are not counted.
        quizToSendArrayList = new ArrayList<>();
        quizToSendListArrayList = new ArrayList<>();

        time = findViewById(R.id.detail_quiz_time);
        detailQuizText = findViewById(R.id.detail_quiz_next);
        circleIndicator = findViewById(R.id.indicatorQuiz);

        ConstraintLayout constraintLayoutQuizTime = findViewById(R.id.backTimeQuiz);
        constraintLayoutQuizTime.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        LinearLayout linearLayout = findViewById(R.id.linearBtnQuiz);
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        linearLayout.setAlpha(0.8f);

        mConstraintLayout = findViewById(R.id.circle_background_quiz);
        mConstraintLayout.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        countdownQuiz = findViewById(R.id.countdownQuiz);

        quiz = (Quiz) getIntent().getSerializableExtra("quiz");
        type = getIntent().getIntExtra("type",0);

        setTitle(quiz.getTitle());

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPagerQuiz);

        final List<Fragment> fragments = new ArrayList<>();

        // Builds one fragment per question in list order; page index i matches question i, which
        // nextQuestion relies on when it compares answer counts with page positions.
        if (type == 1){
            for (QuizQuestion quizQuestionObject :quiz.getGsonQuestionArrayList()){
                fragments.add(QuizQuestionFragment.newInstance(quiz,quizQuestionObject,1));
            }
        }else{
            for (QuizQuestion quizQuestionObject :quiz.getQuizQuestionArrayList()){
                fragments.add(QuizQuestionFragment.newInstance(quiz,quizQuestionObject,0));
            }

        }

        // Kept for the "$total" placeholder in quizDone.
        total_questions = fragments.size();

        // onPageSelected does not fire for the first page, so a one-question quiz labels the
        // button as finish right away.
        if (type == 1){
            if (quiz.getGsonQuestionArrayList().size() == 1){
                detailQuizText.setText(getString(R.string.quiz_finish));
            }
        }else{
            if (quiz.getQuizQuestionArrayList().size() == 1){
                detailQuizText.setText(getString(R.string.quiz_finish));
            }
        }

        // The adapter holds the ready-made fragment list; the indicator observes the adapter so
        // its dots follow the page count.
        fragmentPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        circleIndicator.setViewPager(viewPager);
        fragmentPagerAdapter.registerDataSetObserver(circleIndicator.getDataSetObserver());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Reaching the last page arms submission and relabels the button; for example,
                // with 4 pages this happens at index 3.
                if (i+1 == fragments.size()){
                    timeToFinish= true;
                    detailQuizText.setText(getString(R.string.quiz_finish));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Shows the full limit before the countdown animation starts the timer.
        parseSeconds(quiz.getLimit_time());

        // Ticks every second for getLimit_time() seconds; nothing starts it here, because the last
        // animation stage in startAnimation does.
        countDownTimer = new CountDownTimer(quiz.getLimit_time() * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                finalTime+=1;
                // Remaining whole seconds; for example, 59500 ms left shows as 59.
                int tiempo = (int) (millisUntilFinished/1000);
                parseSeconds(tiempo);
            }

            // Time ran out before submission; gameOver offers only a close button.
            public void onFinish() {
                gameOver();
            }

        };
        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending");
        PD.setCancelable(false);

        // Non-cancellable intro dialog: the start button runs the countdown, and the exit button
        // leaves through onBackPressed.
        AlertDialog.Builder alertDialogQuiz = new AlertDialog.Builder(this);
        final LayoutInflater inflaterQuiz = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayoutQuiz = inflaterQuiz.inflate(R.layout.dialog_quiz_start, null);
        alertDialogQuiz.setView(dialogLayoutQuiz);
        alertDialogQuiz.setCancelable(false);

        TextView titleQuiz = dialogLayoutQuiz.findViewById(R.id.quiz_start_title_text);
        titleQuiz.setText(quiz.getTitle());

        TextView descQuiz = dialogLayoutQuiz.findViewById(R.id.quiz_start_text);
        descQuiz.setText(quiz.getDesc());

        final AlertDialog alertDialog = alertDialogQuiz.create();

        Button buttonPollStart = dialogLayoutQuiz.findViewById(R.id.quiz_start_button);
        buttonPollStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnimation();
                alertDialog.dismiss();
            }
        });

        Button buttonPollClose = dialogLayoutQuiz.findViewById(R.id.quiz_start_exit);
        buttonPollClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
                DetailQuizActivity.this.onBackPressed();
            }
        });

        // Both buttons are tinted with the event color; the exit button then gets an outlined
        // background and colored text, which replaces the tinted one.
        buttonPollStart.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        buttonPollClose.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        buttonPollClose.setBackground(gd);
        buttonPollClose.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

        alertDialog.show();

    }

    /**
     * Chains four stages through animation listeners: "3", "2" and "1" each fade in and then out,
     * "GO!" only fades in, and then the whole overlay fades out. Only after the overlay ends is it
     * hidden and the quiz timer started, so counting never overlaps the countdown.
     */
    private void startAnimation(){
        mConstraintLayout.setVisibility(View.VISIBLE);

        final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeIn);
        // The fade-out is delayed by the fade-in length so the two run one after the other inside
        // a single set; the same two Animation objects are reused at every stage.
        fadeOut.setStartOffset(fadeIn.getDuration());
        animationSet.addAnimation(fadeOut);
        // Keeps the first stage's final state until the next stage restarts the view's animation.
        animationSet.setFillAfter(true);
        countdownQuiz.setText("3");
        countdownQuiz.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mConstraintLayout.clearAnimation();
                countdownQuiz.setText("2");
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(fadeIn);
                fadeOut.setStartOffset(fadeIn.getDuration());
                animationSet.addAnimation(fadeOut);
                countdownQuiz.startAnimation(animationSet);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        countdownQuiz.setText("1");
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(fadeIn);
                        fadeOut.setStartOffset(fadeIn.getDuration());
                        animationSet.addAnimation(fadeOut);
                        countdownQuiz.startAnimation(animationSet);

                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // This stage has no fade-out, so "GO!" stays visible while the
                                // surrounding overlay itself fades out.
                                countdownQuiz.setText("GO!");
                                AnimationSet animationSet = new AnimationSet(false);
                                animationSet.addAnimation(fadeIn);
                                countdownQuiz.startAnimation(animationSet);

                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        AnimationSet animationSet = new AnimationSet(false);
                                        animationSet.addAnimation(fadeOut);
                                        mConstraintLayout.startAnimation(animationSet);

                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The overlay is hidden only after its fade-out
                                                // ends, so it no longer sits over the question
                                                // pages.
                                                mConstraintLayout.setVisibility(View.GONE);
                                                // Timing begins here, so finalTime counts only time
                                                // spent answering.
                                                countDownTimer.start();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancelling stops further ticks and keeps onFinish from opening gameOver for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Serves a fixed, prebuilt fragment list; page count and order equal the question list given
     * by onCreate.
     */
    public static class QuizPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        public QuizPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);

            // Clears the manager's fragment list before this adapter takes over.
            if (fm.getFragments() !=null){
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

    /**
     * Button handler for both "next" and "finish". A tap on page index p is accepted only when at
     * least p+1 answers exist; for example, on page 2 with 2 answers it shows a toast and stays
     * put, and with 3 answers it moves on or submits.
     */
    public void nextQuestion(View view) {

        int i = 1;
        if (type == 1){
            if (quizToSendArrayList.size() <= viewPager.getCurrentItem()){
                Toast.makeText(DetailQuizActivity.this, getResources().getString(R.string.poll_select_answer), Toast.LENGTH_SHORT).show();
                return;
            }else{
                // All questions answered also arms submission, even if the last page was never
                // selected.
                if (quizToSendArrayList.size() == quiz.getGsonQuestionArrayList().size()){
                    timeToFinish = true;
                }

            }
        }else{
            if (quizToSendArrayList.size() <= viewPager.getCurrentItem()){
                Toast.makeText(DetailQuizActivity.this, getResources().getString(R.string.poll_select_answer), Toast.LENGTH_SHORT).show();
                return;
            }else{
                if (quizToSendArrayList.size() == quiz.getQuizQuestionArrayList().size()){
                    timeToFinish = true;
                }
            }
        }

        // Past the guard above, at least one answer exists, so finalAnswers is never empty when
        // its trailing comma is removed.
        if (timeToFinish){
           correctAnswers =0;
           finalAnswers = "";
           for (QuizToSend quizToSend : quizToSendArrayList){
               if (quizToSend.getCorrect() == 1){
                   correctAnswers = correctAnswers +1;
               }
               // Positions start at 1 and follow list order; for answers 7 and 9 this builds
               // "1:7,2:9," before trimming.
               finalAnswers = finalAnswers + i + ":" +  quizToSend.getAnswers() + ",";
               i = i+1;
           }
           finalAnswers = removeLastChar(finalAnswers);

           List<Map<String, Object>> QuizList = new ArrayList<>();

            // Only the regular quiz type marks the matching entry in the shared quiz list as done,
            // and it does so before the server replies.
            if (type != 1){
                int posQuiz = MapGameQuizFragment.quizArrayList.indexOf(quiz);
                MapGameQuizFragment.quizArrayList.get(posQuiz).setMaked(1);
            }

            // Each pair becomes a map that JSONArray wraps as an object, for example
            // [{"question":12,"answer":40}].
            for (QuizToSendList questionQuiz :quizToSendListArrayList){
                Map<String, Object> answersHashMap = new HashMap<>();
                answersHashMap.put("question",questionQuiz.getQuestion());
                answersHashMap.put("answer",questionQuiz.getAnswers());

                QuizList.add(answersHashMap);
            }

            JSONArray jArrayQuiz = new JSONArray(QuizList);

            // Shown before the request is queued so no further input is taken while it runs.
            PD.show();
            finishQuiz(String.valueOf(jArrayQuiz));
        }else{
            // Another answer is still due, so the pager moves one page forward.
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
    }

    /**
     * Number of question pages, set in onCreate.
     */
    private int total_questions = 0;

    /**
     * Callers must pass a non-empty string; the result drops exactly one trailing character.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    /**
     * Formats a count of seconds for the timer label: the first field is whole minutes within the
     * hour and the second is leftover seconds. For example, 125 gives 125 % 3600 / 60 = 2 and 125
     * % 60 = 5, so "02:05".
     */
    public void parseSeconds(int seconds){
        int hours = seconds % 3600 / 60;
        int minutes = seconds % 60 ;

        String time_str = String.format("%02d:%02d", hours, minutes);
        time.setText(time_str);
    }

    /**
     * Posts the scored attempt. A server reply goes to parseJSONfinishQuiz; a network failure only
     * dismisses the progress dialog and shows a toast, leaving the timer running so the user can
     * tap the button again.
     */
    private void finishQuiz(final String quiz_list){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONfinishQuiz(response);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        Toast.makeText(DetailQuizActivity.this,""+getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            // Volley calls this when the request is sent, so the time, score and answer values are
            // read then, not when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_answer");
                params.put("token", PreferencesNorralix.getToken(DetailQuizActivity.this.getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(DetailQuizActivity.this.getApplicationContext())));
                params.put("quiz", String.valueOf(quiz.getId()));
                params.put("time", String.valueOf(finalTime));
                params.put("correct", String.valueOf(correctAnswers));
                params.put("answers", String.valueOf(finalAnswers));
                params.put("answers_list", quiz_list);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());


                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads the server's result code. A missing "error" or "error_name" key throws a
     * JSONException, which onResponse catches to dismiss the progress dialog.
     */
    private void parseJSONfinishQuiz(String rd) throws JSONException {

        JSONObject result = new JSONObject(rd);

        final int error = result.getInt("error");
        result.getString("error_name");

        // 0 is success, 4 means this quiz was already answered, and any other code shows a generic
        // error dialog.
        if (error ==0){
            // ready to next
            if (type != 1){
                // Flags each submitted answer in the shared quiz list by matching the question id
                // first and then the answer id.
                int posQuiz = MapGameQuizFragment.quizArrayList.indexOf(quiz);
                for (QuizToSendList questionQuiz :quizToSendListArrayList){
                    for (QuizQuestion quiz1Question : MapGameQuizFragment.quizArrayList.get(posQuiz).getQuizQuestionArrayList()){
                        if (quiz1Question.getId() == questionQuiz.getQuestion()){
                            for (QuizAnswer quizAnswer : quiz1Question.getQuizAnswerArrayList()){
                                if (quizAnswer.getId() == questionQuiz.getAnswers()){
                                    quizAnswer.setMy(1);
                                }
                            }
                        }
                    }
                }
            }

            // The timer is cancelled before the refresh so gameOver cannot fire while quizzes
            // reload.
            countDownTimer.cancel();
            getQuizzes();
        }else if (error ==4){
            countDownTimer.cancel();
            PD.dismiss();
            alreadyDone();
        }else{
            PD.dismiss();
            sendError();
        }

    }

    /**
     * Reloads this event's quizzes after a successful submit. Both success and failure end in
     * quizDone, so the score is shown even if the refresh fails.
     */
    private void getQuizzes(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventsapp.example/api/index.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // The response may arrive after the user has left; nothing is parsed or
                        // shown then.
                        if (isFinishing()) {
                            return;
                        }

                        // Parsing and database writes run on a one-off worker thread to keep them
                        // off the main thread. shutdown() lets the submitted task finish and stops
                        // the executor afterwards.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() ->{
                            try {
                                parseJSONgetQuizzes(response);
                            } catch (JSONException | ParseException e) {
                                e.printStackTrace();

                            }

                            // Dialogs must be touched on the main thread, so the result is posted
                            // back to its looper; a parse error still reaches quizDone.
                            new Handler(Looper.getMainLooper()).post(() -> {

                                if (isFinishing()) {
                                    return;
                                }

                                PD.dismiss();
                                quizDone();

                            });
                        });
                        executor.shutdown();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isFinishing()) {
                            return;
                        }

                        // The failure path also ends in the score dialog; stored quizzes are left
                        // as they were.
                        PD.dismiss();
                        quizDone();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "quiz_get_event");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(DetailQuizActivity.this.getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(DetailQuizActivity.this.getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());


                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Runs on the worker thread started in getQuizzes and touches no views.
     */
    private void parseJSONgetQuizzes(String rd) throws JSONException, ParseException {

        new Gson();
        JSONObject result = new JSONObject(rd);

        final int error = result.getInt("error");
        result.getString("error_name");

        if (error ==0){
            // Stored quizzes are replaced only after the server reports success and the whole
            // reply parsed. A JSON error partway through the loop keeps the stored quizzes.
            JSONArray arrayQuizzes = result.getJSONArray("results");
            ArrayList<Quiz> quizzes = new ArrayList<>();


            for(int i=0; i < arrayQuizzes.length(); i++) {
                JSONObject quizObject = arrayQuizzes.getJSONObject(i);
                quizzes.add(new Quiz(quizObject,i));
            }
            quizDAOImplem.delete(eventDatabase,getApplicationContext());
            for (Quiz quiz : quizzes) {
                quizDAOImplem.insert(quiz,eventDatabase,getApplicationContext());
            }

        }
    }

    /**
     * Shown when the timer runs out; the close icon is hidden, so the only way out is the button
     * that finishes without setting a result.
     */
    public void gameOver() {

        // Guards against showing a dialog for an activity that is already closing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialogQuiz = new AlertDialog.Builder(this);
        final LayoutInflater inflaterQuiz = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayoutQuiz = inflaterQuiz.inflate(R.layout.dialog_quiz_time, null);
        alertDialogQuiz.setView(dialogLayoutQuiz);
        alertDialogQuiz.setCancelable(false);

        TextView titleQuiz = dialogLayoutQuiz.findViewById(R.id.quiz_time_title_text);
        titleQuiz.setText(quiz.getTitle());

        final AlertDialog alertDialog2 = alertDialogQuiz.create();

        ImageButton imageButton = dialogLayoutQuiz.findViewById(R.id.quiz_time_close);
        imageButton.setVisibility(View.GONE);

        Button buttonQuizClose = dialogLayoutQuiz.findViewById(R.id.quiz_time_button);

        buttonQuizClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DetailQuizActivity.this.finish();

            }
        });

        buttonQuizClose.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog2.show();

    }

    /**
     * Non-cancellable notice for result code 4, dismissed only through OK.
     */
    public void alreadyDone(){

        if (isFinishing()) {
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailQuizActivity.this);
        builder.setCancelable(false);
        builder.setTitle(quiz.getTitle()).setMessage("Ya has respondido este quiz").setPositiveButton("OK", listener).show();

    }

    /**
     * Non-cancellable notice for result codes other than 0 and 4.
     */
    public void sendError(){

        if (isFinishing()) {
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailQuizActivity.this);
        builder.setCancelable(false);
        builder.setTitle(quiz.getTitle()).setMessage("Some error has ocurred").setPositiveButton("OK", listener).show();

    }

    /**
     * Final score dialog. The time uses the same minutes:seconds split as parseSeconds, applied to
     * finalTime; for example, 75 ticks show "01:15".
     */
    public void quizDone(){

        if (isFinishing()) {
            return;
        }

        int hours = finalTime % 3600 / 60;
        int minutes = finalTime % 60 ;
        String time_str = String.format("%02d:%02d", hours, minutes);

        AlertDialog.Builder alertDialogQuiz = new AlertDialog.Builder(this);
        final LayoutInflater inflaterQuiz = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayoutQuiz = inflaterQuiz.inflate(R.layout.dialog_quiz_final, null);
        alertDialogQuiz.setView(dialogLayoutQuiz);
        alertDialogQuiz.setCancelable(false);

        TextView correctQuizTimeText = dialogLayoutQuiz.findViewById(R.id.quiz_final_text);

        // Both branches fill "$correct" and "$total" the same way; for example, 3 of 5 replaces
        // the placeholders with 3 and 5.
        if (type == 1){
            correctQuizTimeText.setText(getString(R.string.quiz_correct).replace("$correct",String.valueOf(correctAnswers)).replace("$total",String.valueOf(total_questions)));
        }else{
            correctQuizTimeText.setText(getString(R.string.quiz_correct).replace("$correct",String.valueOf(correctAnswers)).replace("$total",String.valueOf(total_questions)));
        }


        TextView timeQuizTimeText = dialogLayoutQuiz.findViewById(R.id.quiz_final_text2);
        timeQuizTimeText.setText(getResources().getString(R.string.quiz_time) +" "+ time_str);

        final AlertDialog alertDialog2 = alertDialogQuiz.create();

        // Hiding the close icon forces the user to choose one of the two buttons.
        ImageButton imageButton = dialogLayoutQuiz.findViewById(R.id.quiz_final_close);
        imageButton.setVisibility(View.GONE);

        // OK returns RESULT_OK with no extras.
        Button buttonQuizTimeOk = dialogLayoutQuiz.findViewById(R.id.quiz_final_button_ok);

        buttonQuizTimeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog2.dismiss();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                DetailQuizActivity.this.finish();
            }
        });


        // The results button returns RESULT_OK with the quiz, type 1 and a results flag, so the
        // caller can reopen the quiz to show answers.
        Button buttonQuizTimeResults = dialogLayoutQuiz.findViewById(R.id.quiz_final_button_answer);
        buttonQuizTimeResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog2.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("quiz",quiz);
                returnIntent.putExtra("type",1);
                returnIntent.putExtra("results",1);
                setResult(Activity.RESULT_OK,returnIntent);
                DetailQuizActivity.this.finish();


            }
        });

        // Quizzes whose answers are not meant to be shown hide the results button.
        if (quiz.getShow_answers() == 0){
            buttonQuizTimeResults.setVisibility(View.GONE);
        }

        buttonQuizTimeOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        buttonQuizTimeResults.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(5);
        buttonQuizTimeResults.setBackground(gd);
        buttonQuizTimeResults.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        // The outlined background replaces the tinted one set just above, so the border, text and
        // icon tint carry the event color.
        buttonQuizTimeResults.setCompoundDrawableTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));

        alertDialog2.show();



    }


}
