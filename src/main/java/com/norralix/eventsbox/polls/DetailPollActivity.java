/*
 * Shows one poll, loaded from the local database by the id in the launching intent, lets the user
 * pick an answer and posts the vote to the events API. While the activity is resumed, a handler
 * loop fetches the poll from the server again every 10 seconds, and local broadcasts can also push
 * updated results. Both paths refill the shared answer list in place and then refresh the adapter.
 * A vote is stored locally as unsent and then posted. A check 2 seconds after the response either
 * confirms the vote and applies it locally or moves the waiting dialog to its retry state, with
 * automatic resends on network errors.
 */
package com.norralix.eventsbox.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.model.PollAnswer;
import com.norralix.eventsbox.model.PollNotSend;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPollActivity extends AppCompatActivity {

    private PollAnswersAdapter pollAnswersAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private Button sendPoll;
    private TextView title_poll;

    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;
    private PollsDAOImplem pollsDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;

    /**
     * Current poll. It is loaded from the database in onCreate, replaced by each successful server
     * fetch, and patched field by field by the broadcast receiver.
     */
    private Poll poll;
    /**
     * Answers shown by the adapter. The field is assigned once in onCreate and afterwards only
     * cleared and refilled, so the instance handed to the adapter's constructor stays the one
     * being updated.
     */
    private ArrayList<PollAnswer> pollAnswerArrayList;

    /**
     * Read from the intent only when the extra is present, otherwise it stays false.
     */
    private boolean from_agenda = false;

    /**
     * Id of the answer the user last tapped, 0 until a tap; votePoll sends whatever this field
     * holds when the request is built.
     */
    private int answer_selected = 0;
    /**
     * Id of the answer already voted, where 0 means no vote yet; seeded from poll.getMy_vote and
     * updated after a confirmed vote or a fetch.
     */
    private int id_poll_voted = 0;
    /**
     * Session value from the intent, stamped on each poll rebuilt from a server response.
     */
    int pollSession = 0;
    private int id_poll = 0;
    /**
     * Most recent vote record, kept so the retry button can post the same record again.
     */
    private PollNotSend mPollNotSend;

    /**
     * Drives the refresh loop; onPause clears every pending callback on it, while the delayed
     * checks in votePoll use their own Handler instances and are not cleared.
     */
    private final Handler handler = new Handler();

    /**
     * Stops the refresh loop by dropping its pending runnable; onResume starts a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the refresh loop 5 s after resuming; each run calls getPoll and reposts itself 10 s
     * later, so fetches happen at 5 s, 15 s, 25 s and so on until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!from_agenda && !PreferencesNorralix.getNodePolls(getApplicationContext())){
                    getPoll();
                    handler.postDelayed(this, 10000);
                }else if(from_agenda && poll.getMy_vote()!=0 && poll.getResults()!=0){
                    getPoll();
                    handler.postDelayed(this, 10000);
                }else{
                    getPoll();
                    handler.postDelayed(this, 10000);
                }
            }
        }, 5000);
    }

    /**
     * Counts automatic resends after network errors; reset to 0 when a server response is handled
     * and after the third consecutive error.
     */
    private int waitingTime = 0;
    /**
     * Dialogs are kept in fields so button listeners and delayed callbacks can dismiss them later.
     */
    private AlertDialog alertWaiting,alertConfirmation,alertTime;
    private AlertDialog.Builder builderWaiting,builderConfirmation,builderTime;
    /**
     * Views of the waiting dialog, filled by waitingLayout, so waitingChange can switch the dialog
     * between its waiting and retry states.
     */
    private SpinKitView spin;
    private ImageView icon;
    private ImageButton close;
    private TextView title,text;
    private Button retryBtn;


    /**
     * Handles poll updates sent as local broadcasts. Results, answers, the one-vote flag and the
     * closed flag are copied into the current poll instead of replacing it, so the locally known
     * my_vote is kept.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Poll pollUpdate = (Poll) intent.getSerializableExtra("poll");
            // Only the presence of a force extra matters, not its value; a missing poll extra
            // makes the whole broadcast a no-op.
            boolean force = intent.hasExtra("force");
            // Ignores broadcasts that arrive while the activity is finishing.
            if (isFinishing()) {
                return;
            }

            if(pollUpdate!=null){
                poll.setResults(pollUpdate.getResults());
                poll.setAnswers(pollUpdate.getAnswers());
                poll.setOne_vote(pollUpdate.getOne_vote());
                poll.setClosed(pollUpdate.getClosed());
                 pollAnswerArrayList.clear();
                 pollAnswerArrayList.addAll(poll.getAnswersArrayList());

                // Resets the button to the same state onCreate sets: visible and disabled, with
                // text depending on whether a vote exists, which drops any enabled state left by a
                // pending selection.
                if(id_poll_voted !=0){
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.confirmation_title);
                }else{
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.poll_select_answer);
                }
                if(poll.getClosed()==1){
                    sendPoll.setText(getString(R.string.poll_closed));
                }else if(poll.getOne_vote()==1 && poll.getMy_vote()!=0){
                    sendPoll.setText(getString(R.string.already_voted));
                    sendPoll.setClickable(false);
                }
                // With force, the list is redrawn when the fetch response arrives; otherwise the
                // adapter is told at once about the patched list.
                if(force){
                    getPoll();
                }else{
                    pollAnswersAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager.getInstance resolves to the application context, so this reaches
        // the same manager used for registration, and one call removes both filters added in
        // onCreate.
        LocalBroadcastManager.getInstance(DetailPollActivity.this).unregisterReceiver(mReceiver);
        super.onDestroy();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poll);

        // Listens for generic refresh broadcasts; a second filter for this poll's id is added at
        // the end of onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("GetData"));

        eventDatabase = EventDatabase.getInstance(DetailPollActivity.this);
        daoFactory = new DAOFactory();
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();

        pollAnswerArrayList = new ArrayList<>();

        pollSession = getIntent().getIntExtra("pollSession", 0);

        id_poll = getIntent().getIntExtra("id",0);
        // Loaded synchronously from the local database; the id extra defaults to 0 when it is
        // missing.
        poll = pollsDAOImplem.selectPoll(eventDatabase,id_poll,getApplicationContext());
        if(getIntent().hasExtra("from_agenda"))
            from_agenda = getIntent().getBooleanExtra("from_agenda",false);
        pollAnswerArrayList.addAll(poll.getAnswersArrayList());

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(PreferencesNorralix.getColor(this)));
            setTitle("");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sendPoll = findViewById(R.id.send_poll_answer);
        // Starts unclickable; a tap on an answer of an open poll makes it clickable.
        sendPoll.setClickable(false);
        sendPoll.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        sendPoll.setAlpha(0.8f);
        // Initial button state: visible and disabled, showing the confirmation text if a vote
        // exists, otherwise asking for a selection.
        id_poll_voted = poll.getMy_vote();
        if(id_poll_voted !=0){
            sendPoll.setVisibility(View.VISIBLE);
            sendPoll.setEnabled(false);
            sendPoll.setText(R.string.confirmation_title);
        }else{
            sendPoll.setVisibility(View.VISIBLE);
            sendPoll.setEnabled(false);
            sendPoll.setText(R.string.poll_select_answer);
        }
        // A closed poll, or a single-vote poll already voted, overrides the text; the same two
        // checks recur in the receiver, the answer taps and sendPoll.
        if(poll.getClosed()==1){
            sendPoll.setText(getString(R.string.poll_closed));
        }else if(poll.getOne_vote()==1 && poll.getMy_vote()!=0){
            sendPoll.setText(getString(R.string.already_voted));
            sendPoll.setClickable(false);
        }
        title_poll = findViewById(R.id.send_poll_title);
        recyclerView = findViewById(R.id.recycler_poll_answers);
        linearLayoutManager = new LinearLayoutManager(this);

        // Handles answer taps. Taps are ignored on closed polls and on single-vote polls already
        // voted; otherwise the tap becomes the selection and sets the button. Example: with a vote
        // on answer 4, tapping 4 gives a disabled confirmation, tapping 6 enables change-answer,
        // and with no vote tapping 6 enables vote.
        pollAnswersAdapter = new PollAnswersAdapter(this,poll,id_poll_voted,pollAnswerArrayList, new PollAnswersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollAnswer pollAnswer) {
                if(poll.getClosed()==1){
                    return ;
                }else if(poll.getOne_vote()==1 && poll.getMy_vote()!=0){
                    sendPoll.setClickable(false);
                    return ;
                }else{
                    sendPoll.setClickable(true);
                }
                answer_selected = pollAnswer.getId();
                pollAnswersAdapter.updateOptionSelected(answer_selected);
                pollAnswersAdapter.notifyDataSetChanged();

                if(pollAnswer.getId()==id_poll_voted){
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(false);
                    sendPoll.setText(R.string.confirmation_title);
                }else if(id_poll_voted !=0){
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(true);
                    sendPoll.setText(R.string.poll_change_answer);
                }else{
                    sendPoll.setVisibility(View.VISIBLE);
                    sendPoll.setEnabled(true);
                    sendPoll.setText(R.string.vote);
                }

            }
        });

        recyclerView.setAdapter(pollAnswersAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        pollAnswersAdapter.notifyDataSetChanged();

        title_poll.setText(poll.getQuestion());

        // The action name embeds the poll id, so only updates for this poll arrive through this
        // filter.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("update_poll_"+poll.getId()));
    }

    /**
     * Inflates the menu only when the poll is closed at the moment the menu is created.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if(poll.getClosed()==1){
            getMenuInflater().inflate(R.menu.menu_poll, menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) { finish(); }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Submits the selected answer. Closed polls and spent single votes only update the button
     * text. Otherwise the vote is written locally with send 0 before posting, so a record exists
     * even if the request fails, and the waiting dialog is shown.
     */
    public void sendPoll(View view) {
        if(poll.getClosed()==1){
            sendPoll.setText(getString(R.string.poll_closed));
            return;
        }else if(poll.getOne_vote()==1 && poll.getMy_vote()!=0){
            sendPoll.setText(getString(R.string.already_voted));
            sendPoll.setClickable(false);
            return;
        }else{
            PollNotSend pollNotSend = new PollNotSend();
            pollNotSend.setPoll(id_poll);
            pollNotSend.setAnswer(answer_selected);
            pollNotSend.setSend(0);
            pollsNotSendDAOImplem.insert(pollNotSend,eventDatabase,getApplicationContext());
            votePoll(pollNotSend);
            mPollNotSend = pollNotSend;
            waitingLayout();
        }
    }

    /**
     * Builds and shows the non-cancelable waiting dialog in its waiting state, with spinner and
     * alarm icon visible and the close and retry buttons hidden.
     */
    private void waitingLayout() {

        builderWaiting =  new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewWaitingLayout = inflater.inflate(R.layout.custom_waiting_dialog, null);
        builderWaiting.setView(viewWaitingLayout);
        builderWaiting.setCancelable(false);
        spin = viewWaitingLayout.findViewById(R.id.spinkit_dots_waiting);
        icon = viewWaitingLayout.findViewById(R.id.waiting_dialog_icon);
        close = viewWaitingLayout.findViewById(R.id.waiting_dialog_close);
        title = viewWaitingLayout.findViewById(R.id.waiting_dialog_title_text);
        text = viewWaitingLayout.findViewById(R.id.waiting_dialog_text);
        retryBtn = viewWaitingLayout.findViewById(R.id.waiting_dialog_button_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the waiting state before resending; in the retry state the spinner is
                // hidden, so waitingChange switches back.
                waitingChange();
                votePoll(mPollNotSend);
            }
        });
        retryBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertWaiting.dismiss();
            }
        });
        spin.setVisibility(View.VISIBLE);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
        title.setText(R.string.waiting_title);
        text.setText(R.string.waiting_text);
        close.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        alertWaiting = builderWaiting.create();
        alertWaiting.show();

    }

    /**
     * Toggles the waiting dialog, using the spinner's visibility as the state flag. When the
     * spinner is visible it switches to retry (alert icon, no-internet text, close and retry
     * shown); otherwise it switches back. Two calls in a row restore the starting state.
     */
    private void waitingChange() {

        if(spin.getVisibility()==View.VISIBLE){
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_alert));
            spin.setVisibility(View.INVISIBLE);
            title.setText(R.string.waiting_title_retry);
            text.setText(R.string.no_internet);
            close.setVisibility(View.VISIBLE);
            retryBtn.setVisibility(View.VISIBLE);
        }else{
            spin.setVisibility(View.VISIBLE);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_access_alarm_black_24dp));
            title.setText(R.string.waiting_title);
            text.setText(R.string.waiting_text);
            close.setVisibility(View.GONE);
            retryBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the non-cancelable confirmation dialog; its close and OK buttons both just dismiss it.
     */
    private void confirmationLayout() {
        builderConfirmation =  new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewWaitingLayout = inflater.inflate(R.layout.custom_confirmation_dialog, null);
        builderConfirmation.setView(viewWaitingLayout);
        builderConfirmation.setCancelable(false);
        ImageButton close = viewWaitingLayout.findViewById(R.id.confirmation_dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertConfirmation.dismiss();
            }
        });

        Button btnOk = viewWaitingLayout.findViewById(R.id.confirmation_dialog_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertConfirmation.dismiss();
            }
        });
        btnOk.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        alertConfirmation = builderConfirmation.create();
        alertConfirmation.show();
    }

    /**
     * Builds a non-cancelable dialog with the no-internet message, whose single button dismisses
     * it.
     */
    private void timeExceeded() {
        builderTime =  new androidx.appcompat.app.AlertDialog.Builder(this);
        builderTime.setTitle("No se ha podido enviar la votaci\u00f3n");
        builderTime.setMessage(R.string.no_internet);
        builderTime.setCancelable(false);
        builderTime.setNegativeButton("Ok", new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int which) {
                alertTime.dismiss();
            }
        });
        alertTime = builderTime.create();
        alertTime.show();
    }

    /**
     * Posts the vote as form parameters. getParams runs when the request is sent, so the answer
     * comes from answer_selected at that moment, not from the pollNotSend record. The record is
     * only marked as sent on success.
     */
    private void votePoll(final PollNotSend pollNotSend) {
        StringRequest sr = new StringRequest(Request.Method.POST,"https://api.events.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                // Any parse failure, including a missing error or error_name key, leaves accepted
                // false, which leads to the retry state.
                boolean accepted = false;
                try {
                    parseJSONvotePoll(response,pollNotSend);
                    accepted = new JSONObject(response).getInt("error") == 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final boolean voteAccepted = accepted;

                final Handler handler = new Handler();
                    // The response is parsed at once, above. After 2 s, if the server accepted the
                    // vote, the waiting dialog is dismissed, the confirmation is shown and the vote
                    // is applied locally; otherwise the dialog switches to its retry state.
                    handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                // The error counter restarts on any handled response, accepted or not.
                waitingTime = 0;
                    if(voteAccepted){
                        alertWaiting.dismiss ();
                        confirmationLayout();
                        updatePoll();
                    }else{
                        waitingChange();
                    }
                }
            }, 2000);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry twice automatically, then offer a manual retry
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Counter trace: the first error resends and sets 1, the second resends
                        // and sets 2, the third resets to 0 and shows the retry state, so three
                        // failed posts in a row reach the retry screen.
                        if(waitingTime ==2){
                            waitingTime = 0;
                            waitingChange();
                        }else{
                            // Queues a resend of the same record before raising the counter;
                            // Volley delivers its callbacks later on the main thread, after the
                            // increment.
                            votePoll(pollNotSend);
                            waitingTime +=1;
                        }
                    }
                }, 2000);
            }


        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Event id and token come from stored preferences; the poll id is read from the
                // current poll object.
                Map<String, String>  params = new HashMap<>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll",  String.valueOf(poll.getId()));
                params.put("answer", String.valueOf(answer_selected));
                params.put("os", "android");

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }
    /**
     * Error code 0 marks the record as sent and writes it again through insert. Throws if either
     * the error or the error_name key is missing.
     */
    private void parseJSONvotePoll(String response, PollNotSend pollNotSend) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        int error = jsonobject.getInt("error");
        jsonobject.getString("error_name");
        if (error == 0) {
            pollNotSend.setSend(1);
            pollsNotSendDAOImplem.insert(pollNotSend,eventDatabase,getApplicationContext());
        }
    }

    /**
     * Applies a confirmed vote locally without a server fetch. The old answer loses one vote,
     * clamped at 0, and the new one gains one; the total rises only for a first vote. Example: an
     * old vote on answer 3 with 5 votes and a new vote on 7 with 2 give 4 and 3 with the total
     * unchanged; voting 3 again leaves it at 5.
     */
    public void updatePoll(){
        Gson gson = new Gson();

        for (PollAnswer pollAnswer : pollAnswerArrayList){
            if(pollAnswer.getId()==id_poll_voted){
                pollAnswer.setVotes(pollAnswer.getVotes()-1);
                if(pollAnswer.getVotes()<0){
                    pollAnswer.setVotes(0);
                }
            }
            if(pollAnswer.getId()==answer_selected){
                pollAnswer.setVotes(pollAnswer.getVotes()+1);
            }
        }
        if(id_poll_voted ==0){
            poll.setTotal_votes(poll.getTotal_votes()+1);
        }
        poll.setMy_vote(answer_selected);
        id_poll_voted = answer_selected;
        // Answers are stored as a JSON string, so the edited list is serialized back into the poll
        // before it is saved.
        poll.setAnswers(gson.toJson(pollAnswerArrayList));
        pollsDAOImplem.insert(poll,eventDatabase,getApplicationContext());
        pollAnswersAdapter.updatePoll(poll,1);
        pollAnswersAdapter.updateOptionVoted(answer_selected);
        pollAnswersAdapter.updateOptionSelected(answer_selected);
        sendPoll.setVisibility(View.VISIBLE);
        sendPoll.setEnabled(false);
        sendPoll.setText(R.string.confirmation_title);
        // A single-vote poll locks the button once the vote is in.
        if(poll.getOne_vote()==1)
            sendPoll.setClickable(false);
        pollAnswersAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the current poll with the device language. Errors are ignored; the refresh loop
     * reposts itself whatever the result, so the next tick tries again.
     */
    private void getPoll() {
        StringRequest sr = new StringRequest(Request.Method.POST,"https://api.events.example/api/index.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetPoll(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}

        }){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "poll_get");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll",  String.valueOf(id_poll));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }


    /**
     * On error 0, rebuilds the poll from the result object with Gson, refills the shared answer
     * list and replaces the poll field; a non-zero error code changes nothing.
     */
    private void parseJSONgetPoll(String response) throws JSONException {
        Gson gson = new Gson();
        JSONObject jsonobject = new JSONObject(response);
        int error = jsonobject.getInt("error");
        jsonobject.getString("error_name");
        if (error == 0) {
            JSONObject aPoll = jsonobject.getJSONObject("result");
            Poll poll_update = new Poll(aPoll,gson);
            poll_update.setSession(pollSession);
            pollAnswerArrayList.clear();
            pollAnswerArrayList.addAll(poll_update.getAnswersArrayList());
            poll = poll_update;
            // id_poll_voted follows my_vote only when an answer id matches it; if none matches,
            // the previous value is kept.
            for (PollAnswer pollAnswer : pollAnswerArrayList){
                if(pollAnswer.getId()==poll.getMy_vote()){
                    id_poll_voted = pollAnswer.getId();
                }
            }
            pollAnswersAdapter.updatePoll(poll_update,0);
            pollAnswersAdapter.updateOptionVoted(id_poll_voted);
            pollAnswersAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Runs parseJSONgetPoll on a background thread, then, on the main thread, pushes the current
     * poll and voted answer into the adapter unless the activity is finishing.
     */
    private class parsePoll extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                parseJSONgetPoll(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String mess) {
            super.onPostExecute(mess);
            if (isFinishing()) {
                return;
            }
            pollAnswersAdapter.updatePoll(poll,0);
            pollAnswersAdapter.updateOptionVoted(id_poll_voted);
            pollAnswersAdapter.notifyDataSetChanged();
        }
    }

}
