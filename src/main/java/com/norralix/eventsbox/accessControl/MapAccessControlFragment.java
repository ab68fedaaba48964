/*
 * onCreateView builds the adapter over accessList and starts one POST request; onResume then fills
 * the list from the stored records, so the last saved data shows before the network answers. When
 * the response arrives while the fragment is still attached, parseJSONgetAccess rewrites the table
 * and loadAccess redraws from it. The list therefore reflects only the table, never the response
 * directly. onCreateView must run before onResume, because loadAccess uses the adapter and the
 * empty page it sets up.
 */
package com.norralix.eventsbox.accessControl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.api.URLS;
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

/**
 * The access control module of the menu: the event's access records (URLS.ACCESS_URL), kept in the
 * table of accesses (user, date) and listed by attendee name and date; the empty page when there
 * are none.
 */
public class MapAccessControlFragment extends Fragment {

    private EventDatabase eventDatabase;
    private AccessControlDAOImplem accessControlDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private ArrayList<String> accessList;
    private ArrayAdapter<String> adapter;
    private View emptyPage;

    public MapAccessControlFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Needed so that this fragment's onPrepareOptionsMenu is called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item the host activity added, so this screen shows no menu entries.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_access_control, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        accessControlDAOImplem = daoFactory.createAccessControlDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        emptyPage = view.findViewById(R.id.no_access_control);
        accessList = new ArrayList<>();
        // The adapter keeps a reference to accessList, so loadAccess changes that same list in
        // place and then notifies. Replacing the list object would leave the adapter showing the
        // old one.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, accessList);
        ((ListView) view.findViewById(R.id.list_access_control)).setAdapter(adapter);

        // Sent for every new view, so returning to this screen after its view was destroyed
        // fetches again.
        getAccess();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadAccess();
    }

    /** Lists the stored records whose attendee the attendees table holds. */
    private void loadAccess() {
        accessList.clear();
        for (Pair<Integer, String> access : accessControlDAOImplem.select(eventDatabase, getActivity())) {
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, access.first, getActivity());
            // Records whose attendee lookup gives id 0 are left out, so the empty page can show
            // even when the table has rows.
            if (attendee.getId() != 0) {
                // Each entry is two lines: the trimmed first and last name joined by a space, then
                // the date text exactly as stored.
                accessList.add(attendee.getName(getActivity()).trim() + " " + attendee.getLastName(getActivity()).trim()
                        + "\n" + access.second);
            }
        }
        adapter.notifyDataSetChanged();
        emptyPage.setVisibility(accessList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void getAccess() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLS.ACCESS_URL,
                response -> {
                    // The response can arrive after the fragment was detached. getActivity would
                    // then be null and the DAO calls would skip their work, so the whole update is
                    // dropped instead.
                    if (getActivity() != null && isAdded()) {
                        try {
                            parseJSONgetAccess(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadAccess();
                    }
                },
                // On network failure the stored records stay shown.
                error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /** The stored records are replaced only when error is 0. */
    private void parseJSONgetAccess(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        // getInt throws when error is missing, which the response handler catches; any non-zero
        // value leaves the table untouched.
        if (object.getInt("error") == 0) {
            // Clearing before the inserts makes the table hold exactly the records of this
            // response, not a union with older ones.
            accessControlDAOImplem.delete(eventDatabase, getActivity());
            JSONArray results = object.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                accessControlDAOImplem.insert(result.getInt("user"), result.getString("date"), eventDatabase, getActivity());
            }
        }
    }
}
