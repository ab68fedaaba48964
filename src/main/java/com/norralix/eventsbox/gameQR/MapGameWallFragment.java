/*
 * Shows a wall of attendees whose ids the server returns, keeping the ids in a local table and
 * taking each attendee's details from the locally stored attendee rows. getWall posts the request,
 * parseWall replaces the stored ids in the background, and loadWall resolves each id to an
 * attendee and refills the adapter. A failed request falls back to loadWall, which onResume also
 * runs. Tapping a row opens the attendee's detail screen unless the networking setting blocks it.
 */
package com.norralix.eventsbox.gameQR;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.AttendeeAdapter;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGameWallFragment extends Fragment {

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private GameWallDAOImplem gameWallDAOImplem;

    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * The adapter shares this list, which loadWall clears and refills in place before notifying
     * the adapter.
     */
    private ArrayList<Attendee> attendeeArrayList;

    private AttendeeAdapter attendeeAdapter;
    private LinearLayout linearLayout;

    private ListView listView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_game_wall, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        gameWallDAOImplem = daoFactory.createGameWallDAOImplem();

        attendeeArrayList = new ArrayList<Attendee>();

        linearLayout = (LinearLayout)view.findViewById(R.id.no_game_qr_ranking);
        listView = (ListView) view.findViewById(R.id.list_view_wall);

        attendeeAdapter = new AttendeeAdapter(getActivity(), attendeeArrayList, R.layout.item_listview_contacts, getActivity());
        listView.setAdapter(attendeeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored whenever the stored networking value equals 2.
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) return;
                Attendee attendee = (Attendee) parent.getItemAtPosition(position);

                // The detail activity receives a one-element list, index 0 and single set to 1, so
                // it shows only the tapped attendee.
                ArrayList<Attendee> attendeeArrayList1 = new ArrayList<Attendee>();
                attendeeArrayList1.add(attendee);

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);

                Bundle extras = new Bundle();
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("listaAttendees", attendeeArrayList1);
                intent.putExtra("single", 1);

                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // Fetches from the network once per view creation; onResume fills the list from the cache
        // in the meantime.
        getWall();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        new loadWall().execute();
    }

    private class loadWall extends AsyncTask<String, String, String> {
        /**
         * A new list for each task run, filled on the worker thread and copied into the shared
         * list only on the main thread.
         */
        private final ArrayList<Attendee> wall = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            // The wall keeps the order the stored ids are selected in. Any lookup that returns an
            // attendee with id 0 is left out; for example, stored ids 5 and 9 with only 5 found
            // locally give a one-row wall.
            for (GameWall gameWall : gameWallDAOImplem.select(eventDatabase, getActivity())){
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, gameWall.getId(), getActivity());
                if (attendee.getId() != 0){
                    wall.add(attendee);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() != null && isAdded()) {
                attendeeArrayList.clear();
                attendeeArrayList.addAll(wall);
                attendeeAdapter.notifyDataSetChanged();

                // The empty-state layout is shown only when no id resolved to a stored attendee.
                if (attendeeArrayList.size() > 0){
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posts without the os parameter the QR requests send. An error reloads the cached wall so the
     * screen still fills.
     */
    private void getWall(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && isAdded()) {
                            new parseWall().execute(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            new loadWall().execute();
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_ranking_completeds");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private class parseWall extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Clears the stored ids before parsing. A JSONException is only logged, and
                // loadWall then shows whatever ids were inserted before the failure.
                gameWallDAOImplem.delete(eventDatabase, getActivity());
                parseJSONgetWall(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (getActivity() != null && isAdded()) {
                new loadWall().execute();
            }
        }
    }

    private void parseJSONgetWall(String response) throws JSONException{
        JSONObject object = new JSONObject(response);
        int error = object.getInt("error");
        String errorName = object.getString("error_name");

        // Only error 0 inserts ids, one row per result taken from uid alone. Any other value
        // leaves the table emptied by parseWall, so the wall shows as empty.
        if(error == 0){
            JSONArray results = object.getJSONArray("results");
            for (int i=0;i<results.length();i++)
            {
                JSONObject result = results.getJSONObject(i);
                GameWall gameWall = new GameWall();
                int idAttendee = result.getInt("uid");
                gameWall.setId(idAttendee);

                gameWallDAOImplem.insert(gameWall, eventDatabase, getActivity());
            }
        }
    }
}
