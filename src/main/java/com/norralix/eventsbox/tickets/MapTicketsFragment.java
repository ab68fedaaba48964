/*
 * Lists the current event's support tickets. Each load asks the server for all tickets, clears the
 * local table and the list, then parses the reply on an AsyncTask. That task saves each ticket to
 * SQLite and collects it in a staging list. onPostExecute moves the staged tickets into the list
 * the adapter shares, refreshes it and hides the spinner. Tapping a row opens DetailTicketActivity
 * with request code 456, the button opens SendTicketActivity with 123, and onActivityResult uses
 * those codes to add a new ticket on top or to copy a changed state into the matching row.
 */
package com.norralix.eventsbox.tickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapTicketsFragment extends Fragment {

    private FloatingActionButton fab;
    private SpinKitView spinKitView;
    private TicketsAdapter ticketsAdapter;
    private ArrayList<Ticket> ticketArrayList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EventDatabase eventDatabase;
    private TicketsDAOImplem ticketsDAOImplem;
    private DAOFactory daoFactory ;
    /**
     * Filled on the background thread and emptied in onPostExecute, so parsed tickets reach the
     * adapter's list only on the main thread.
     */
    private final ArrayList<Ticket> parsedTicketArrayList = new ArrayList<Ticket>();

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // setup options menu in fragment
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, including the host activity's, whenever the menu is prepared while
        // this fragment is attached.
        menu.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map_tickets, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        ticketsDAOImplem = daoFactory.createTicketsDAOImplem();

        fab = (FloatingActionButton) rootView.findViewById(R.id.add_ticket_button);
        spinKitView = (SpinKitView) rootView.findViewById(R.id.spin_kit_tickets);
        // Shared by reference with the adapter; each change to it below is followed by
        // notifyDataSetChanged.
        ticketArrayList = new ArrayList<Ticket>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_tickets);
        layoutManager = new LinearLayoutManager(getActivity());
        ticketsAdapter = new TicketsAdapter(getActivity(), ticketArrayList, new TicketsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Ticket ticket) {
                // The ticket is reloaded from the local database by id instead of passing the row
                // object itself.
                Ticket singleTicket = ticketsDAOImplem.singleTicket(eventDatabase, ticket.getId(), getActivity());
                Intent myIntent = new Intent(getActivity(), DetailTicketActivity.class);
                myIntent.putExtra("ticket", singleTicket);
                startActivityForResult(myIntent, 456);
            }
        });
        recyclerView.setAdapter(ticketsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        fab.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), SendTicketActivity.class);
                // The host activity's title is passed on and used as the title of the new-ticket
                // screen.
                intent.putExtra("title", getActivity().getTitle());
                startActivityForResult(intent, 123);
            }
        });

        // Runs on every onCreateView, so each time the view is recreated the tickets reload from
        // the server.
        getTickets();

        return rootView;
    }

    private void getTickets() {

        StringRequest postRequestMapTypes = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The local table and the visible list are cleared before parsing, so a reply
                // whose error is not 0 leaves both empty; the spinner is still hidden in
                // onPostExecute.
                ticketsDAOImplem.delete(eventDatabase, getActivity());
                ticketArrayList.clear();
                ticketsAdapter.notifyDataSetChanged();
                new parseTickets().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the previous list and database rows are kept.
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequestMapTypes);
    }

    /**
     * Runs inside doInBackground. The loop counts to the server's "total", not to the array
     * length. A JSONException, for example an index past the end, stops the loop but keeps the
     * tickets already inserted and staged. With total 3 and two results, two tickets are staged.
     */
    private void parseJSONgetTickets(String string) throws JSONException {

        JSONObject json_data = new JSONObject(string);
        int error = json_data.getInt("error");
        json_data.getString("error_name");

        if (error==0) {

            int total_results = json_data.getInt("total");
            JSONArray all_event_ticket = json_data.getJSONArray("results");

            for (int i = 0; i < total_results; i++) {

                Ticket ticket = new Ticket();

                JSONObject one_event_ticket = all_event_ticket.getJSONObject(i);
                ticket.setId(one_event_ticket.getInt("id"));
                ticket.setSubject(one_event_ticket.getString("subject"));
                ticket.setMessage(one_event_ticket.getString("message"));
                ticket.setDate(one_event_ticket.getString("date"));
                ticket.setState(one_event_ticket.getInt("state"));
                ticket.setRate(one_event_ticket.getInt("rate"));

                // Each ticket is saved as soon as it is parsed, so earlier rows persist even if a
                // later entry fails.
                ticketsDAOImplem.insert(ticket, eventDatabase, getActivity());

                parsedTicketArrayList.add(ticket);

            }

        }

    }

    /**
     * The parsed tickets are added to the list and the adapter notified in onPostExecute.
     */
    private class parseTickets extends AsyncTask<String, String, String> {
        /**
         * params[0] is the raw response; the returned value is always null and is not used.
         */
        @Override
        protected String doInBackground(String... params) {

            try {
                parseJSONgetTickets(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on the main thread after doInBackground finishes. The staged tickets are
            // appended, and the staging list is emptied for the next load.
            ticketArrayList.addAll(parsedTicketArrayList);
            parsedTicketArrayList.clear();
            ticketsAdapter.notifyDataSetChanged();

            spinKitView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Canceled results, such as leaving with back or Up, are ignored.
        if (resultCode == Activity.RESULT_OK) {

            if (reqCode == 123) {

                // A new ticket from SendTicketActivity is inserted locally and placed first, so
                // the newest ticket shows on top.
                Ticket mTicket = (Ticket) data.getSerializableExtra("ticket");
                ticketsDAOImplem.insert(mTicket, eventDatabase, getActivity());
                ticketArrayList.add(0, mTicket);
                ticketsAdapter.notifyDataSetChanged();
            } else if (reqCode == 456) {

                // DetailTicketActivity sets this result only after a cancel. Only the state is
                // copied, matched by id, because the returned object is a separate copy of the
                // row.
                Ticket mTicket = (Ticket) data.getSerializableExtra("ticket");
                for (Ticket ticket: ticketArrayList) {
                    if (ticket.getId()==mTicket.getId()) {
                        ticket.setState(mTicket.getState());
                    }
                }
                ticketsAdapter.notifyDataSetChanged();
            }
        }

    }
}
