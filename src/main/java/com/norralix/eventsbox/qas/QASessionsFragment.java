/*
 * Shows the event's Q&A sessions and lets the user open one. onCreateView builds the list, then
 * posts a qa_get_sessions request. A reply is parsed on a background thread, where a successful
 * one also replaces the stored qa_session rows. The list, spinner and empty page are updated on
 * the main thread, and only while the fragment is still attached. The adapter is the poll session
 * adapter, so QASession must be a subtype of PollSession for parsed sessions to join the shared
 * list.
 */
package com.norralix.eventsbox.qas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.PollSession;
import com.norralix.eventsbox.model.QASession;
import com.norralix.eventsbox.polls.PollSessionsAdapter;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The sessions that hold Q&A. They are fetched, stored in the qa_session table (which the
 * notification links read) and listed with the session-list rows shared with polls. A tap hands
 * the session over with registerSala and opens QASessionDetailActivity.
 */
public class QASessionsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private QASessionDAOImplem qaSessionDAOImplem;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged, never swapped for a new list.
     */
    private final ArrayList<PollSession> qaSessions = new ArrayList<>();
    private PollSessionsAdapter sessionsAdapter;
    private SpinKitView spinKitView;
    private EmptyPage noSessions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    /**
     * Clears whatever items the host activity added, so this screen shows no menu actions.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qa_sessions, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        qaSessionDAOImplem = new DAOFactory().createQASessionDAOImplem();

        spinKitView = view.findViewById(R.id.spin_kit_qa_sessions);
        noSessions = view.findViewById(R.id.no_qa_sessions);
        // The empty page stays hidden while the first request is pending and is shown only once an
        // answer or a failure leaves the list empty.
        noSessions.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_qa_sessions);
        sessionsAdapter = new PollSessionsAdapter(getActivity(), qaSessions, new PollSessionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollSession qaSession) {
                // The session must be registered before the activity starts, because the detail
                // screen's fragment reads the id and name from preferences when it is created.
                PreferencesNorralix.registerSala(qaSession.getId(), qaSession.getName(), getActivity());
                startActivity(new Intent(getActivity(), QASessionDetailActivity.class));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(sessionsAdapter);

        getQASessions();

        return view;
    }

    private void getQASessions() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers on the main thread even after the user has left this
                        // screen; without this check the views and resources used later would
                        // belong to a detached fragment.
                        if (isAdded() && getActivity() != null) {
                            // Parsing and the database writes it triggers run off the main thread.
                            new ParseQASessions().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure keeps whatever sessions are already listed and shows the empty
                // page only if there are none.
                if (isAdded() && getActivity() != null) {
                    spinKitView.setVisibility(View.GONE);
                    noSessions.setVisibility(qaSessions.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qa_get_sessions");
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
     * Hands its result to onPostExecute, where null means the reply could not be read.
     */
    private class ParseQASessions extends AsyncTask<String, Void, ArrayList<QASession>> {
        @Override
        protected ArrayList<QASession> doInBackground(String... strings) {
            ArrayList<QASession> parsed = new ArrayList<>();
            try {
                parseJSONgetQASessions(strings[0], parsed);
            } catch (JSONException e) {
                e.printStackTrace();
                // Null, not an empty list, so that a malformed reply keeps the shown sessions and
                // gives the no-internet toast instead of clearing the screen.
                return null;
            }
            return parsed;
        }

        @Override
        protected void onPostExecute(ArrayList<QASession> parsed) {
            // The fragment may have been detached while parsing ran.
            if (!isAdded() || getActivity() == null) return;
            if (parsed == null) {
                spinKitView.setVisibility(View.GONE);
                noSessions.setVisibility(qaSessions.isEmpty() ? View.VISIBLE : View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // An error code other than zero arrives here as an empty list, so the screen clears
            // and shows the empty page while the stored table is left as it was.
            qaSessions.clear();
            qaSessions.addAll(parsed);
            sessionsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
            noSessions.setVisibility(qaSessions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A successful reply replaces the stored Q&A sessions; order is the 1-based position.
     */
    private void parseJSONgetQASessions(String response, ArrayList<QASession> parsed) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The value is not used, but a reply without error_name throws here and is treated as
        // unreadable.
        jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Each record must have every key read below, or the whole reply fails. For example, a
            // broken third record aborts parsing before anything is deleted.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rec = jsonArray.getJSONObject(i);
                QASession qaSession = new QASession();
                qaSession.setId(rec.getInt("id"));
                qaSession.setName(rec.getString("name"));
                qaSession.setDate(rec.getString("date"));
                qaSession.setLocation(rec.getString("location"));
                qaSession.setStreaming_content(rec.getString("streaming_content"));
                qaSession.setStreaming_platform(rec.getString("streaming_platform"));
                qaSession.setTime_end(rec.getString("time_end"));
                qaSession.setTime_start(rec.getString("time_start"));
                // Keeps the reply's position, so the first session gets order 1 and the fourth
                // gets order 4.
                qaSession.setOrder(i + 1);
                parsed.add(qaSession);
            }
            // Deletion comes only after every record has been parsed, so a failing reply cannot
            // leave the table empty. Delete and then insert replaces the stored set, dropping
            // sessions the server no longer sends. getActivity() is read on the background thread,
            // and if it is null the DAO writes nothing.
            qaSessionDAOImplem.delete(eventDatabase, getActivity());
            for (QASession qaSession : parsed) {
                qaSessionDAOImplem.insert(qaSession, eventDatabase, getActivity());
            }
        }
    }
}
