/*
 * Keeps the chat list in the field chats, which is also the list the adapter draws, so each
 * refresh clears and refills that same list and then notifies the adapter. onCreateView must run
 * first, because the parser uses the DAO, the database, the adapter and the empty page that it
 * sets up. Between onResume and onPause the fragment registers itself with MapNorralixActivity, so
 * pushed updates reach it only while it is in the foreground. Each refresh posts to the chat
 * endpoint, maps each reply row to a stored attendee with its unread count, and redraws.
 */
package com.norralix.eventsbox.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.AttendeeAdapterRecycler;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.UpdateMessages;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Sort.SortReadedChats;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;
import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The user's chats: one row per attendee the server lists a conversation with, those with unread
 * messages first. They are fetched on resume, and again when MapNorralixActivity calls
 * updateMessages on new messages; a tap opens the chat in MessageActivity.
 */
public class MapMessages2Fragment extends Fragment implements UpdateMessages {

    /**
     * Set in onCreateView and used by parseJSONgetChats to resolve each partner id to a stored
     * attendee.
     */
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    /**
     * Final because the adapter holds this instance, so the list is always changed in place and
     * never replaced.
     */
    private final ArrayList<Attendee> chats = new ArrayList<>();
    private AttendeeAdapterRecycler chatsAdapter;
    /**
     * Shown only when a parsed reply leaves the list empty.
     */
    private EmptyPage noChats;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this flag onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, including those the host activity added, so this screen shows an
        // empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_messages2, container, false);

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        noChats = view.findViewById(R.id.no_chats);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_chats);
        // Both callbacks open the same chat; the tapped image view is not used.
        chatsAdapter = new AttendeeAdapterRecycler(getContext(), chats, new AttendeeAdapterRecycler.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee, CircleImageView imageView) {
                openChat(attendee);
            }

            @Override
            public void openMessageAttendee(Attendee attendee) {
                openChat(attendee);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatsAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so unread counts are current again after the user returns from a
        // chat.
        updateMessages();
        // Registers this fragment as the activity's UpdateMessages target; onPause clears it so no
        // update reaches a paused fragment.
        if (getActivity() instanceof MapNorralixActivity) {
            ((MapNorralixActivity) getActivity()).updateApi(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MapNorralixActivity) {
            ((MapNorralixActivity) getActivity()).updateApi(null);
        }
    }

    /**
     * Asks the server for the user's chats (chat_get_list: one row per partner with the count of
     * unread messages) and rebuilds the list, unread chats first. Partners with no stored attendee
     * are left out, since the chat screen needs the attendee.
     */
    @Override
    public void updateMessages() {
        // getActivity() is needed for the preferences and the request queue, so a detached
        // fragment sends nothing.
        if (!isAdded() || getActivity() == null) return;
        // With no stored token the request is skipped and the list stays as it is.
        if (PreferencesNorralix.getToken(getActivity()).equals("")) return;
        StringRequest request = new StringRequest(Request.Method.POST, "https://apiv1.norralix.com/api/chat.php",
                response -> {
                    // The reply arrives later on the main thread, and the fragment may have been
                    // detached in the meantime.
                    if (!isAdded() || getActivity() == null) return;
                    try {
                        parseJSONgetChats(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {}) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void parseJSONgetChats(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // A nonzero error code returns before chats.clear(), so a refused reply keeps the previous
        // list.
        if (jsonObject.getInt("error") != 0) return;
        JSONArray results = jsonObject.getJSONArray("results");
        chats.clear();
        // Example: rows {chat_to 5, news 2}, {chat_to 9, news 0}, {chat_to 4, news 1} give the
        // order 5, 4, 9 after the sort below.
        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.getJSONObject(i);
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, row.getInt("chat_to"), getActivity());
            // An id of 0 from the lookup counts as no stored attendee for this partner.
            if (attendee.getId() == 0) continue;
            attendee.setNoRead(row.getInt("news"));
            chats.add(attendee);
        }
        // Stable sort: unread chats first, each group in the server's order.
        Collections.sort(chats, new SortReadedChats());
        // Notifies the adapter once, after all rows are added and sorted.
        chatsAdapter.notifyDataSetChanged();
        noChats.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openChat(Attendee attendee) {
        // MessageActivity receives the id, name and image URL as separate extras, and the whole
        // Attendee as a Serializable.
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idUser", attendee.getId());
        bundle.putString("name", attendee.getName(getContext()));
        bundle.putString("urlImage", attendee.getImg(getContext()));
        bundle.putSerializable("attendee", attendee);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
