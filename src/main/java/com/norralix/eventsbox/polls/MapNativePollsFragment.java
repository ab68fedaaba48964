/*
 * Shows the polls of one poll session from the local database and keeps that store current in one
 * of two modes. In socket mode (opened from the agenda with node polls enabled in preferences), it
 * listens on a socket event named after the event and session, applies each pushed action to the
 * stored polls and re-renders. Otherwise onResume schedules repeated HTTP fetches of every session
 * and poll, and each fetch replaces both local tables before re-rendering. loadPolls is the single
 * render path: it reads the database, refills the list shown by the adapter and updates the empty
 * page and the pending counter. Pushed changes to one poll are also sent as local broadcasts keyed
 * by that poll's id.
 */
package com.norralix.eventsbox.polls;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.model.PollSession;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Every database read and write here goes through the DAO objects and the EventDatabase singleton
 * created in onCreateView, so those must exist before loadPolls or any socket handler runs.
 */
public class MapNativePollsFragment extends Fragment{

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private PollsDAOImplem pollsDAOImplem;

    private PollSessionDAOImplem pollSessionDAOImplem;
    /**
     * Session whose polls are listed; its id filters every selectBySession call and forms part of
     * the socket event name.
     */
    private PollSession pollSession;

    private TextView pollsPending;
    private EmptyPage emptyPage;
    private SpinKitView spinKitView;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private PollsAdapter pollsAdapter;
    /**
     * Backing list for the adapter, holding only polls with hidden 0 and state 0. loadPolls clears
     * and refills it, then calls notifyDataSetChanged on the adapter that was given it.
     */
    private ArrayList<Poll> pollArrayList;
    /**
     * Set to true at the start of each loadPolls call and reset to false when the view is
     * recreated.
     */
    private Boolean polls_loaded = false;
    /**
     * Combined with the node-polls preference, this chooses between socket updates and HTTP
     * polling.
     */
    private Boolean from_agenda = false;

    /**
     * Drives the periodic fetch scheduled in onResume; onPause removes all its pending runnables.
     */
    private final Handler handler = new Handler();

    /**
     * Creating the fragment through this factory guarantees the "session" and "agenda" arguments
     * that onCreate reads without a null check.
     */
    public static MapNativePollsFragment newInstance(PollSession pollSession, Boolean from_Agenda){
        MapNativePollsFragment mapNativePollsFragment = new MapNativePollsFragment();
        Bundle args = new Bundle();
        args.putSerializable("session",pollSession);
        args.putBoolean("agenda",from_Agenda);
        mapNativePollsFragment.setArguments(args);
        return  mapNativePollsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so a fragment built without newInstance fails
        // here.
        pollSession = (PollSession) getArguments().getSerializable("session");
        from_agenda = (Boolean) getArguments().getBoolean("agenda");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler != null) {
            // A null token removes every callback and message on this handler, which stops the
            // repeating runnable posted in onResume until the next resume.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Renders from the database first, so the list shows stored data before any network reply
        // arrives.
        loadPolls();
        // loadPolls has just set polls_loaded, so this branch runs on each resume; a fetch is made
        // immediately unless the fragment is in socket mode.
        if(polls_loaded){
            if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())) {
                getPollSessions();
            }
        }
        // First run comes 5000 ms after resume, then every 10000 ms. In socket mode the condition
        // fails, the runnable is not reposted, and polling stops after that single check.
        handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if(!from_agenda || !PreferencesNorralix.getNodePolls(getActivity())) {
                                                getPollSessions();
                                                handler.postDelayed(this, 10000);
                                            }
                                        }
                                        }, 5000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAOs and database are created here, before any call that reads them, and
        // polls_loaded is reset because a recreated view has not rendered yet.
        View view = inflater.inflate(R.layout.fragment_map_native_polls, container, false);
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();
        polls_loaded = false;

        pollsPending = (TextView) view.findViewById(R.id.polls_pending);
        emptyPage = (EmptyPage) view.findViewById(R.id.no_polls);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_polls);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_polls);
        pollArrayList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The listener records an access with page code 56 and the poll id, then opens
        // DetailPollActivity with the poll, its id and this session's id.
        pollsAdapter = new PollsAdapter(getActivity(), pollArrayList, new PollsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Poll poll) {
                final int ACTIVITY_MAP_NATIVE_POLLS = 56;
                AccesPageAPI accesPageAPI = new AccesPageAPI(getContext(),ACTIVITY_MAP_NATIVE_POLLS);
                accesPageAPI.addInteractionContent(poll.getId());

                Intent intent = new Intent(getActivity(), DetailPollActivity.class);
                intent.putExtra("poll",poll);
                intent.putExtra("id",poll.getId());
                intent.putExtra("pollSession",pollSession.getId());
                intent.putExtra("from_agenda",true);
                startActivity(intent);
            }
        });


        recyclerView.setAdapter(pollsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        pollsAdapter.notifyDataSetChanged();
        // From the agenda, the first render waits for a fresh server fetch, whose completion calls
        // loadPolls. Otherwise stored polls are shown at once.
        if(from_agenda){
            getPollSessions();
        }else{
            loadPolls();
        }

        // Registered after the adapter and DAOs exist, because socket callbacks call loadPolls and
        // the DAOs.
        initSocket();

        return view;}


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with initSocket in onCreateView, so each view lifetime adds and removes its
        // listener once.
        disconnectSocket();
    }

    /**
     * Uses the same condition and event name as initSocket so that off targets the name on
     * registered. For event 12 and session 3 the name is "polls_received_12_3".
     */
    public void disconnectSocket(){
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())) {
            Socket socket = SocketInstance.getInstance();
            if (socket != null) {
                String Create_token = "polls_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                socket.off(Create_token);
            }
        }
    }

    /**
     * Does nothing unless both from_agenda and the node-polls preference are true, or when
     * SocketInstance has no socket.
     */
    public void initSocket(){
        if(from_agenda && PreferencesNorralix.getNodePolls(getActivity())) {
            Socket socket = SocketInstance.getInstance();
            if (socket != null) {
                String Create_token = "polls_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + pollSession.getId();
                // Socket callbacks arrive off the main thread. Each payload is moved onto the UI
                // thread because the handlers update views through loadPolls.
                socket.on(Create_token, args1 -> getActivity().runOnUiThread(() -> {
                    // The first argument is read as a JSON object with an "action" key. An action
                    // not listed below changes nothing, and a malformed payload is caught below
                    // and only logged.
                    String data = String.valueOf(args1[0]);

                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        switch (jsonObject.getString("action")) {

                            // The pushed poll replaces the stored one, but the local my_vote and
                            // hidden values are carried over. A state change therefore keeps the
                            // user's vote and visibility.
                            case "change_state": {//changement de state
                                int e = jsonObject.getInt("value");
                                String t = jsonObject.getString("poll");
                                Gson object = new Gson();
                                Poll poll = new Poll(new JSONObject(t), object);
                                poll.setSession(pollSession.getId());
                                poll.setState(e);
                                //recupere le vote dans la table polls et ajout
                                for (Poll poll_in_polls : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity())) {
                                    if (poll_in_polls.getId() == poll.getId()) {
                                        poll.setMy_vote(poll_in_polls.getMy_vote());
                                        poll.setHidden(poll_in_polls.getHidden());
                                        break;
                                    }
                                }
                                //ajout du Poll en table Polls
                                pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                                loadPolls();
                                break;
                            }
                            case "delete": {//suppression d'un poll
                                int e = jsonObject.getInt("poll_id");
                                // Only polls in the displayed list (hidden 0, state 0) are
                                // searched. A match is stored with state 4 instead of being
                                // removed, which keeps it out of loadPolls' filter.
                                for (Poll poll : pollArrayList) {
                                    if (poll.getId() == e) {
                                        poll.setState(4);
                                        pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                                        break;
                                    }
                                }
                                loadPolls();
                                break;
                            }
                            case "play": {//mis en play ou stop
                                int id_poll = jsonObject.getInt("poll_id");
                                int value = jsonObject.getInt("value");
                                ArrayList<Poll> polls_disp = pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity());
                                for (Poll p : polls_disp) {
                                    if (p.getId() == id_poll) {
                                        p.setPlay(value);
                                        // Playing a poll (value 1) also unhides it, so a poll that
                                        // was hidden becomes visible if its state is 0. Stopping
                                        // it leaves hidden unchanged.
                                        if (value == 1) {
                                            p.setHidden(0);
                                        }
                                        pollsDAOImplem.insert(p, eventDatabase, getActivity());
                                        break;
                                    }

                                }
                                loadPolls();
                                break;
                            }
                            case "show": {//afficher / masquer
                                // Runs 100 ms later on a new Handler that onPause does not cancel.
                                // The isAdded and activity check prevents database and view work
                                // after the fragment has left its activity.
                                new Handler().postDelayed(() -> {
                                    if (!isAdded() || getActivity() == null) {
                                        return;
                                    }
                                    try {
                                        int value = jsonObject.getInt("value");
                                        String t = jsonObject.getString("poll");
                                        Gson object = new Gson();
                                        boolean exist = false;
                                        Poll poll = new Poll(new JSONObject(t), object);
                                        poll.setSession(pollSession.getId());
                                        poll.setHidden(value);

                                        // When the poll is already stored, only the stored copy's
                                        // hidden flag changes and that copy is saved. The pushed
                                        // poll is saved only for a poll not yet stored, with
                                        // hidden set to the pushed value.
                                        for (Poll poll_in_polls : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity())) {
                                            if (poll_in_polls.getId() == poll.getId()) {
                                                poll.setMy_vote(poll_in_polls.getMy_vote());
                                                poll.setState(poll_in_polls.getState());
                                                poll_in_polls.setHidden(value);
                                                pollsDAOImplem.insert(poll_in_polls, eventDatabase, getActivity());
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                                        }
                                        loadPolls();
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                },100);
                                break;
                            }
                            // Stores the results flag and sends the updated poll on
                            // "update_poll_<id>". A value of 1 adds "force" = true so a listening
                            // detail screen can display the results.
                            case "show_results": {//affiche les résultats -> envoyer un update au fragment
                                int id_poll = jsonObject.getInt("poll_id");
                                int value = jsonObject.getInt("value");
                                ArrayList<Poll> polls_disp = pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity());
                                for (Poll p : polls_disp) {
                                    if (p.getId() == id_poll) {
                                        p.setResults(value);
                                        pollsDAOImplem.insert(p, eventDatabase, getActivity());

                                        //envoyer un broadcast a la classe DetailPollActivity
                                        Intent intent = new Intent("update_poll_" + p.getId());
                                        // Data you need to pass to activity
                                        intent.putExtra("poll", p);
                                        //DISPLAY RESULT
                                        if (value == 1) {
                                            intent.putExtra("force",true);
                                        }
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        break;
                                    }

                                }
                                loadPolls();
                                break;
                            }
                            // Stores the closed flag and broadcasts the updated poll. A poll id
                            // not in the stored session changes nothing and sends nothing.
                            case "close": {//passage du vote en state closed
                                int id_poll = jsonObject.getInt("poll_id");
                                int value = jsonObject.getInt("value");
                                ArrayList<Poll> polls_disp = pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity());
                                for (Poll p : polls_disp) {
                                    if (p.getId() == id_poll) {
                                        p.setClosed(value);
                                        pollsDAOImplem.insert(p, eventDatabase, getActivity());

                                        //envoyer un broadcast a la classe DetailPollActivity
                                        Intent intent = new Intent("update_poll_" + p.getId());
                                        // Data you need to pass to activity
                                        intent.putExtra("poll", p);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                        break;
                                    }

                                }
                                loadPolls();
                                break;

                            }
                            case "add": {//ajout d'un poll
                                String t = jsonObject.getString("poll");
                                Gson object = new Gson();
                                Poll poll = new Poll(new JSONObject(t), object);
                                poll.setSession(pollSession.getId());
                                // A newly added poll is stored hidden, so it stays out of the list
                                // until a "show" or "play" event unhides it.
                                poll.setHidden(1); //On hide directement le poll qui vient d'être créé
                                pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                                loadPolls();
                                break;
                            }
                            // An edit keeps only the local my_vote. State and hidden come from the
                            // pushed poll, and the broadcast is sent even when the poll was not
                            // stored before.
                            case "edit": {//modification d'un poll
                                String t = jsonObject.getString("poll");
                                Gson object = new Gson();
                                Poll poll = new Poll(new JSONObject(t), object);
                                poll.setSession(pollSession.getId());
                                for (Poll poll_in_polls : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity())) {
                                    if (poll_in_polls.getId() == poll.getId()) {
                                        poll.setMy_vote(poll_in_polls.getMy_vote());
                                        break;
                                    }
                                }
                                pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                                loadPolls();

                                //envoyer un broadcast a la classe DetailPollActivity
                                Intent intent = new Intent("update_poll_" + poll.getId());
                                // Data you need to pass to activity
                                intent.putExtra("poll", poll);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }));
            }
        }
    }

    /**
     * Renders from the database alone. Example: stored polls with (hidden, state) of (0,0), (1,0)
     * and (0,4) give a one-item list.
     */
    private void loadPolls(){
        polls_loaded = true;
        spinKitView.setVisibility(View.GONE);
        pollArrayList.clear();

        // The empty page covers two cases: no stored polls for the session, or stored polls of
        // which none pass the visibility filter.
        if (pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity()).size() == 0) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
            pollArrayList.clear();
            for (Poll poll : pollsDAOImplem.selectBySession(eventDatabase, pollSession.getId(), getActivity())) {
                // A poll is shown only when hidden is 0 and state is 0, so hidden, added, and
                // deleted polls (state 4) all drop out here.
                if(poll.getHidden() == 0 && poll.getState() == 0) {
                    pollArrayList.add(poll);
                }
            }
            pollsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);

            if (pollArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
            // The pending counter is refreshed only in this branch, so with no stored polls the
            // label keeps its previous text.
            getPollsPending();
        }
    }

    /**
     * Sends the form fields action, event, token, lang and os, and fetches every session of the
     * event, not only this one. Each call queues a new request on the shared Volley queue.
     */
    private void getPollSessions(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.polls-backend.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // The response is parsed on an AsyncTask so the JSON work and database
                        // writes run off the main thread.
                        new parsePollSessions().execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the toast and the re-render from stored data run only while
                // the fragment is attached.
                if(isAdded() && getActivity()!=null) {
                    Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadPolls();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * onPostExecute re-renders only while the fragment is still attached, since loadPolls touches
     * its views and activity.
     */
    private class parsePollSessions extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... strings) {
            // Both tables are emptied only once the whole response has parsed; if the JSON fails,
            // they keep their previous content. Any locally stored vote is replaced by the server
            // data.
            try {
                parseJSONgetPollSessions(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(isAdded() && getActivity()!=null) {
                loadPolls();
            }
        }
    }

    /**
     * Both "error" and "error_name" must be present. If either is missing, a JSONException is
     * thrown before any table is touched.
     */
    private void parseJSONgetPollSessions(String strings) throws JSONException {
            JSONObject jsonObject = new JSONObject(strings);

            Gson object = new Gson();

            int errorCode = jsonObject.getInt("error");
            String errorMessage = jsonObject.getString("error_name");

            // A non-zero error code inserts nothing, leaving the tables empty after the delete
            // below.
            ArrayList<PollSession> sessionsToInsert = new ArrayList<>();
            ArrayList<Poll> pollsToInsert = new ArrayList<>();
            if (errorCode == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // Any missing field in any session or poll record throws, which aborts the whole
                // parse before the delete.
                for(int i=0;i<jsonArray.length();i++){
                    // This local variable shadows the field of the same name, so each poll below
                    // gets the id of its own session, not the displayed one.
                    PollSession pollSession = new PollSession();
                    JSONObject rec = jsonArray.getJSONObject(i);

                    int id = rec.getInt("id");
                    String name = rec.getString("name");
                    String date = rec.getString("date");
                    String location = rec.getString("location");
                    String streaming_content = rec.getString("streaming_content");
                    String streaming_platform = rec.getString("streaming_platform");
                    String time_end = rec.getString("time_end");
                    String time_start = rec.getString("time_start");

                    pollSession.setId(id);
                    pollSession.setName(name);
                    pollSession.setDate(date);
                    pollSession.setLocation(location);
                    pollSession.setStreaming_content(streaming_content);
                    pollSession.setStreaming_platform(streaming_platform);
                    pollSession.setTime_end(time_end);
                    pollSession.setTime_start(time_start);
                    // Order is the 1-based position in "results". For example, the second session
                    // and every one of its polls get order 2.
                    pollSession.setOrder(i+1);

                    sessionsToInsert.add(pollSession);

                    JSONArray jsonArrayPoll = rec.getJSONArray("polls");

                    //insertion des polls
                    for(int m=0;m<jsonArrayPoll.length();m++){
                        JSONObject recPoll = jsonArrayPoll.getJSONObject(m);
                        Poll poll = new Poll(recPoll,object);
                        poll.setOrder(i+1);
                        poll.setSession(pollSession.getId());
                        pollsToInsert.add(poll);
                    }
                }
            }

            //suppression des données
            pollSessionDAOImplem.delete(eventDatabase,getActivity());
            pollsDAOImplem.delete(eventDatabase, getActivity());
            for (PollSession session : sessionsToInsert) {
                pollSessionDAOImplem.insert(session,eventDatabase,getActivity());
            }
            for (Poll poll : pollsToInsert) {
                pollsDAOImplem.insert(poll,eventDatabase,getActivity());
            }
    }


    /**
     * Counts displayed polls whose my_vote is 0. Example: three visible polls with one vote cast
     * give "2 " followed by the pending label string.
     */
    public void getPollsPending(){
        int nb_pending = 0;
        for(Poll poll: pollArrayList){
            if(poll.getMy_vote() == 0){
                nb_pending++;
            }
        }
        // Requires the fragment to be attached, since getActivity() is dereferenced to read the
        // string resource.
        pollsPending.setText(nb_pending + " "+getActivity().getResources().getString(R.string.polls_pending));
    }
}
