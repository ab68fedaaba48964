/*
 * Fragment listing the agenda entries marked as favourites. onCreateView sets up the DAOs, reads
 * the event's Meetmap to choose divider styling, binds AgendaAdapter3 to agendaArrayList and
 * starts LoadFavorites. The task queries favourites off the main thread; onPostExecute then
 * refills the shared list, hides the spinner, parses each entry's local date and start time into
 * date_time, sorts, and shows the empty page when nothing came back. Tapping a non-group entry
 * opens AgendaPopupActivity with that entry.
 */
package com.norralix.eventsbox.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaAdapter3;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Sort.SortAgendaDateTime;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class MapAgendaFavorite extends Fragment {

    /**
     * Final and shared with the adapter: its contents are replaced, never the reference, so the
     * adapter keeps reading the same list.
     */
    private final ArrayList<Agenda> agendaArrayList = new ArrayList<>();
    private AgendaAdapter3 adapter;
    private EventDatabase eventDatabase;

    private RecyclerView recyclerView;
    private LinearLayout emptyPage;
    private SpinKitView spinKit;

    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    private Meetmap meetmap;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Enables onPrepareOptionsMenu, which clears the whole menu while this fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Page and title go into the arguments bundle so they survive fragment recreation.
     */
    public static MapAgendaFavorite newInstance(int page, String title) {
        MapAgendaFavorite myFragment = new MapAgendaFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_agenda_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerAgendaFavorite);
        emptyPage = (LinearLayout) view.findViewById(R.id.no_agenda_favorite);
        spinKit = (SpinKitView) view.findViewById(R.id.spin_kit_agenda_favorite);
        spinKit.setVisibility(View.VISIBLE);

        // Read synchronously before the adapter is set up, because the layout check below needs
        // it.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,  PreferencesNorralix.getIdEvent(getActivity()),getActivity());

        adapter = new AgendaAdapter3(agendaArrayList, getActivity(), true, false,true,new AgendaAdapter3.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda agendaSelected) {
                // Group entries do nothing on tap.
                if (agendaSelected.isIs_group()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AgendaPopupActivity.class);
                intent.putExtra("agenda", agendaSelected);
                startActivity(intent);
            }

            @Override
            public void onBookmarkClick(Agenda agenda) {

            }

            @Override
            public void onLimitedClick(Agenda agenda) {

            }

        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Only when the layout setting equals 77 do rows get dividers and the list loses its
        // padding.
        if (meetmap.getLayout_agenda_app() == 77) {
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                    getActivity()
            ));
            recyclerView.setPadding(0, 0, 0, 0);
        }

        // Loads once per view creation; this fragment does not reload on resume.
        new LoadFavorites().execute();

        return view;
    }

    /**
     * Loads the favourites in the background; onPostExecute then fills the shared agendaArrayList,
     * which the adapter also holds.
     */
    private class LoadFavorites extends AsyncTask<String, String, ArrayList<Agenda>> {

        @Override
        protected ArrayList<Agenda> doInBackground(String... strings) {
            // Copied into a new list that onPostExecute merges into the shared one.
            return new ArrayList<>(agendaDAOImplem.selectFavorites(eventDatabase, getActivity()));
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> agendas) {
            super.onPostExecute(agendas);

            // The fragment may be detached before the query finishes; getActivity would then be
            // null and the views unusable.
            if (!isAdded() || getActivity() == null)
                return;

            agendaArrayList.clear();
            agendaArrayList.addAll(agendas);
            adapter.notifyDataSetChanged();

            spinKit.setVisibility(View.GONE);

            // Date and time are joined with a space and must match the pattern below; on a
            // ParseException the entry keeps its previous date_time and the trace is printed.
            for (Agenda agenda : agendaArrayList) {
                String dataAt = agenda.getDateLocal(getActivity()) + " " + agenda.getTimeStartLocal(getActivity());

                try {
                    agenda.setDate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataAt));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Sorted with SortAgendaDateTime after every parsable date_time has been set.
            Collections.sort(agendaArrayList, new SortAgendaDateTime());

            if (agendaArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
        }
    }
}
