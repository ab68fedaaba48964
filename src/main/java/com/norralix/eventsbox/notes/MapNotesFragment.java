/*
 * Shows the attendees that have notes, reloading them from the local database on each resume, and
 * opens the tapped attendee's detail screen. onCreateView builds the adapter around the fragment's
 * notes list. The background task started in onResume fills that same list in place and notifies
 * the adapter, so the adapter and the click handler read the same entries. The empty-state layout
 * is shown only when a load returns no rows, and the options menu is cleared so this screen shows
 * no menu items.
 */
package com.norralix.eventsbox.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapNotesFragment extends Fragment {

    private ListView listViewNotes;
    private NotesAdapter notesAdapter;
    /**
     * Backing list shared with notesAdapter; the load task refills it rather than replacing it, so
     * the adapter keeps seeing current data.
     */
    private ArrayList<Attendee> notes;
    AttendeeDAOImplem attendeeDAO;
    DAOFactory daoFactory;
    /**
     * Index of the tapped attendee in notes, sent to the detail screen; it is only overwritten
     * when an id matches.
     */
    private int indexAttendee;
    private LinearLayout noNotes;

    private EventDatabase eventDatabase;

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);
        // Without this flag onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_notes, container, false);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();

        eventDatabase = EventDatabase.getInstance(getActivity());

        noNotes = (LinearLayout) view.findViewById(R.id.no_notes);
        // Hidden until the first load reports its result, so it does not show while data is still
        // loading.
        noNotes.setVisibility(View.GONE);

        listViewNotes = (ListView) view.findViewById(R.id.listMapNotes);
        notes = new ArrayList<>();
        notesAdapter = new NotesAdapter(getActivity(), notes, R.layout.item_listview_notes, getActivity());
        listViewNotes.setAdapter(notesAdapter);
        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                // When this preference equals 2, taps do nothing.
                if(PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }

                int idAtttendee = ((Attendee)parent.getItemAtPosition(position)).getId();

                // getItem reads this same list, so the match is normally the tapped position; with
                // duplicate ids the last match wins.
                for (int i = 0; i < notes.size(); i++) {
                    if(notes.get(i).getId() == idAtttendee) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();

                // The whole list goes to the detail screen with the index, which requires Attendee
                // to be serializable for this putExtra.
                intent.putExtra("listaAttendees", notes);
                intent.putExtra("indexAttendee", indexAttendee);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task each time, because an AsyncTask instance can run only once.
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>>
    {

        @Override
        protected ArrayList<Attendee> doInBackground(String... aurl) {

            // Runs off the main thread, so the database read does not block the UI.
            ArrayList<Attendee> notesArray = attendeeDAO.notes(eventDatabase,getActivity());

            return notesArray;
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> notesArray) {
            super.onPostExecute(notesArray);

            // The fragment may be detached before the load finishes; touching its views then would
            // act on a view that is gone.
            if (!isAdded() || getActivity() == null)
                return;

            // Clearing and refilling keeps the adapter's reference to this list valid.
            notes.clear();
            notes.addAll(notesArray);

            notesAdapter.notifyDataSetChanged();

            if(notes.size() == 0) {
                noNotes.setVisibility(View.VISIBLE);
            }
            else {
                noNotes.setVisibility(View.GONE);
            }

        }
    }
}
