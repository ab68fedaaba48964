/*
 * Fetches the event's poll sessions, with their polls, through a Volley POST, then parses the
 * reply on an AsyncTask. The parse clears and refills the poll_session and polls tables, and
 * collects the sessions to show. onCreateView wires the DAOs, views and adapter before sending the
 * request, so the callbacks find them ready. The pollSessions list is shared with the adapter and
 * is changed only in onPostExecute, on the main thread. The spinner hides, and the empty page is
 * decided, when either a parsed reply or a network error arrives.
 */
package com.norralix.eventsbox.polls;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Poll;
import com.norralix.eventsbox.model.PollSession;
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
 * The sessions that have polls. They are fetched with their polls and stored, then listed; a tap
 * opens that session's polls (MapNativePollsFragment, which reads them from the database) in
 * place of this screen, with Back returning here.
 */
public class MapPollSessionsFragment extends Fragment {

    /**
     * Set in onCreateView before the request goes out; the background parse uses them to write
     * both tables.
     */
    private EventDatabase eventDatabase;
    private PollsDAOImplem pollsDAOImplem;
    private PollSessionDAOImplem pollSessionDAOImplem;

    private final ArrayList<PollSession> pollSessions = new ArrayList<>();
    private PollSessionsAdapter pollSessionsAdapter;
    private SpinKitView spinKitView;
    private EmptyPage noSessions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Empties the menu, so no items from the hosting activity show on this screen.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_poll_sessions, container, false);

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        pollsDAOImplem = daoFactory.createPollsDAOImplem();
        pollSessionDAOImplem = daoFactory.createPollSessionDAOImplem();

        spinKitView = view.findViewById(R.id.spin_kit_poll_sessions);
        noSessions = view.findViewById(R.id.no_poll_sessions);
        // Stays hidden until a reply or an error shows whether the list is empty.
        noSessions.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_poll_sessions);
        pollSessionsAdapter = new PollSessionsAdapter(getActivity(), pollSessions, new PollSessionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PollSession pollSession) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever fills content_map. When Back pops this transaction, the view
                // here is recreated, so onCreateView runs again and fetches the sessions once
                // more.
                transaction.replace(R.id.content_map, MapNativePollsFragment.newInstance(pollSession, false));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(pollSessionsAdapter);

        // Sent last, so the adapter and views already exist when a callback updates them.
        getPollSessions();

        return view;
    }

    private void getPollSessions() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.polls-backend.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers on the main thread, possibly after this fragment has
                        // left its activity; the reply is dropped then, because the parse needs
                        // getActivity().
                        if (isAdded() && getActivity() != null) {
                            new ParsePollSessions().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    spinKitView.setVisibility(View.GONE);
                    // Sessions from an earlier successful load stay listed; the empty page shows
                    // only when none were loaded.
                    noSessions.setVisibility(pollSessions.isEmpty() ? View.VISIBLE : View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "poll_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // The two-letter language code of the device's default locale, for example "es".
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Both the parsing and the database writes run off the main thread; only onPostExecute touches
     * views and the shared list.
     */
    private class ParsePollSessions extends AsyncTask<String, Void, ArrayList<PollSession>> {
        @Override
        protected ArrayList<PollSession> doInBackground(String... strings) {
            ArrayList<PollSession> parsed = new ArrayList<>();
            try {
                parseJSONgetPollSessions(strings[0], parsed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return parsed;
        }

        @Override
        protected void onPostExecute(ArrayList<PollSession> parsed) {
            // The fragment may have left its activity while the task ran.
            if (!isAdded() || getActivity() == null) return;
            // The list is refilled in place because the adapter holds this same list object.
            pollSessions.clear();
            pollSessions.addAll(parsed);
            pollSessionsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
            noSessions.setVisibility(pollSessions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores sessions and polls the way MapNativePollsFragment does: both tables are replaced by a
     * successful reply, each poll tied to its session and taking the session's 1-based order.
     */
    private void parseJSONgetPollSessions(String response, ArrayList<PollSession> parsed) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Both keys must be present; otherwise the JSONException ends the parse before either
        // table is cleared.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        // A non-zero error leaves both tables untouched and parsed empty, so onPostExecute shows
        // the empty page.
        if (error == 0) {
            Gson gson = new Gson();
            // Both tables are cleared before any insert, so a successful reply with an empty
            // results array leaves both empty.
            pollSessionDAOImplem.delete(eventDatabase, getActivity());
            pollsDAOImplem.delete(eventDatabase, getActivity());

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rec = jsonArray.getJSONObject(i);
                PollSession pollSession = new PollSession();
                // Every key is read with a get method, so one missing key throws and stops the
                // parse at this session.
                pollSession.setId(rec.getInt("id"));
                pollSession.setName(rec.getString("name"));
                pollSession.setDate(rec.getString("date"));
                pollSession.setLocation(rec.getString("location"));
                pollSession.setStreaming_content(rec.getString("streaming_content"));
                pollSession.setStreaming_platform(rec.getString("streaming_platform"));
                pollSession.setTime_end(rec.getString("time_end"));
                pollSession.setTime_start(rec.getString("time_start"));
                // 1-based position in the reply; the third session gets order 3.
                pollSession.setOrder(i + 1);
                // The session is stored and listed before its polls are read, so if a poll fails
                // to parse, the session still appears.
                pollSessionDAOImplem.insert(pollSession, eventDatabase, getActivity());
                parsed.add(pollSession);

                JSONArray jsonArrayPoll = rec.getJSONArray("polls");
                for (int m = 0; m < jsonArrayPoll.length(); m++) {
                    Poll poll = new Poll(jsonArrayPoll.getJSONObject(m), gson);
                    // Each poll takes its session's order, so every poll of the second session
                    // gets order 2. The session id links the poll to its poll_session row, where
                    // MapNativePollsFragment finds it.
                    poll.setOrder(i + 1);
                    poll.setSession(pollSession.getId());
                    pollsDAOImplem.insert(poll, eventDatabase, getActivity());
                }
            }
        }
    }
}
