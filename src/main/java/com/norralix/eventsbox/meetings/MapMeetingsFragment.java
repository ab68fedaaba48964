package com.norralix.eventsbox.meetings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meeting;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * The meetings module: the user's meetings with other attendees (requested from a profile with
 * SendMeetingActivity), shown by MeetingsAdapter. A meeting opens the other attendee's profile or
 * the chat with them. No server action of the app lists these meetings or answers them, and
 * nothing stores them, so the list starts empty and accepting or declining does nothing.
 */
public class MapMeetingsFragment extends Fragment {

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;

    public MapMeetingsFragment() {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_meetings, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        ArrayList<Meeting> meetingArrayList = new ArrayList<>();
        MeetingsAdapter adapter = new MeetingsAdapter(meetingArrayList, getActivity(), attendeeDAOImplem, eventDatabase, new MeetingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Meeting item) {
                openProfile(item.getUser());
            }

            @Override
            public void acceptClick(Meeting item) {
            }

            @Override
            public void declineClick(Meeting item) {
            }

            @Override
            public void messagesClick(Meeting item) {
                openChat(item.getUser());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_meetings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        EmptyPage emptyPage = view.findViewById(R.id.no_meetings);
        emptyPage.setVisibility(meetingArrayList.isEmpty() ? View.VISIBLE : View.GONE);

        return view;
    }

    private void openProfile(int idUser) {
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idUser, getActivity());
        if (attendee.getId() == 0) {
            return;
        }
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(attendee);
        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("indexAttendee", 0);
        startActivity(intent);
    }

    private void openChat(int idUser) {
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idUser, getActivity());
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        Bundle b = new Bundle();
        b.putInt("idUser", attendee.getId());
        b.putString("name", attendee.getName(getActivity()));
        b.putString("urlImage", attendee.getImg(getActivity()));
        b.putSerializable("attendee", attendee);
        b.putString("detail", "detailActivity");
        intent.putExtras(b);
        startActivity(intent);
    }
}
