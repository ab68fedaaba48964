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

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.AttendeeAdapterRecycler;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.UpdateMessages;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Sort.SortReadedChats;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import de.hdodenhof.circleimageview.CircleImageView;
import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The user's chats: one row per attendee with stored messages, those with unread messages first,
 * then the most recent. MapNorralixActivity fetches the messages and calls updateMessages while
 * this screen is shown; a tap opens the chat in MessageActivity.
 */
public class MapMessages2Fragment extends Fragment implements UpdateMessages {

    private EventDatabase eventDatabase;
    private MessagesDAOImplem messagesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private final ArrayList<Attendee> chats = new ArrayList<>();
    private AttendeeAdapterRecycler chatsAdapter;
    private EmptyPage noChats;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_messages2, container, false);

        DAOFactory daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        noChats = view.findViewById(R.id.no_chats);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_chats);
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
        updateMessages();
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
     * Rebuilds the chat list from the stored messages, newest first. Partners with no stored
     * attendee are left out, since the chat screen needs the attendee.
     */
    @Override
    public void updateMessages() {
        if (!isAdded() || getActivity() == null) return;
        if (PreferencesNorralix.getId(getActivity()).equals("")) return;
        int myUser = Integer.parseInt(PreferencesNorralix.getId(getActivity()));

        chats.clear();
        Set<Integer> partners = new HashSet<>();
        for (Message message : messagesDAOImplem.selectAll(eventDatabase, myUser, getActivity())) {
            if (!partners.add(message.getChat_to())) continue;
            Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, message.getChat_to(), getActivity());
            if (attendee.getId() == 0) continue;
            attendee.setNoRead(messagesDAOImplem.selectNotReaded(eventDatabase, myUser, message.getChat_to(), getActivity()).size());
            chats.add(attendee);
        }
        // Stable sort: unread chats first, each group still newest first.
        Collections.sort(chats, new SortReadedChats());
        chatsAdapter.notifyDataSetChanged();
        noChats.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openChat(Attendee attendee) {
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
