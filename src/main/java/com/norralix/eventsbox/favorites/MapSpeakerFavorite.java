/*
 * Shows the speakers returned by getSpeakerFavorites in a vertical list, with a spinner during
 * loading and an empty-state layout for no results. onCreateView wires the views and a
 * SpeakerAdapter over speakerArrayList, then starts LoadFavorites. That task queries on a
 * background thread and copies the rows into the shared list on the main thread. A tap sends the
 * whole list and the tapped position to DetailSpeakerActivity inside the intent.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.speakers.SpeakerAdapter;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSpeakerFavorite extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SpeakersDAOImplem speakerDAOImplem;
    private RecyclerView recyclerView;
    private LinearLayout emptyPage;
    private SpinKitView spinKit;
    private SpeakerAdapter adapterRecycler;
    /**
     * The adapter keeps a reference to this list, so loads mutate it rather than replacing it.
     */
    private final ArrayList<Speaker> speakerArrayList = new ArrayList<>();
    /**
     * Index of the last tapped speaker; it stays unchanged if the tapped id is not found, starting
     * at 0.
     */
    private int indexSpeaker;

    public MapSpeakerFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu is called, where the host's menu items are cleared while
        // this page is visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }


    /**
     * Stores page and title under "someInt" and "someTitle"; this class never reads them back.
     */
    public static MapSpeakerFavorite newInstance(int page, String title) {

        MapSpeakerFavorite fragmentFirst = new MapSpeakerFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_speaker_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        speakerDAOImplem = daoFactory.createSpeakerDAOImplem();
        recyclerView = view.findViewById(R.id.recyclerSpeakerFavorite);
        emptyPage = view.findViewById(R.id.no_speaker_favorite);
        spinKit = view.findViewById(R.id.spin_kit_speaker_favorite);
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler = new SpeakerAdapter(getContext(), speakerArrayList, new SpeakerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Speaker speaker) {
                int id = speaker.getId();
                // Finds the tapped speaker by id: with ids [4, 8], tapping id 8 gives index 2nd
                // slot, i.e. 1.
                for(int i = 0; i < speakerArrayList.size(); i++){
                    if(speakerArrayList.get(i).getId() == id){
                        indexSpeaker = i;
                        break;
                    }
                }

                Intent intent = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle bundle = new Bundle();
                // The list travels in the intent itself, unlike the exhibitor page, which shares
                // it through a static field; the detail screen needs both extras to open at the
                // right speaker.
                intent.putExtra("listaSpeakers", speakerArrayList);
                intent.putExtra("indexSpeaker", indexSpeaker);
                intent.putExtras(bundle);
                // Started without a request code, so no result comes back to this fragment.
                startActivity(intent);

            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        new LoadFavorites().execute();

        return view;
    }

    private class LoadFavorites extends AsyncTask<String, String, String> {

        /**
         * Background results collect here first so the adapter's list is only changed on the main
         * thread.
         */
        private final ArrayList<Speaker> loadedSpeakers = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // getActivity() is read on the worker thread and may be null if the fragment detached
            // mid-query.
            loadedSpeakers.addAll(speakerDAOImplem.getSpeakerFavorites(eventDatabase, getActivity()));
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Clear and refill in place on the main thread, keeping the adapter's reference to this list.
            speakerArrayList.clear();
            speakerArrayList.addAll(loadedSpeakers);

            // The list is refilled even when detached, but views are touched only while the
            // fragment is attached to a live activity.
            if (isAdded()) {
                if (getActivity() == null) {
                    return;
                }
                adapterRecycler.notifyDataSetChanged();

                spinKit.setVisibility(View.GONE);

                // An empty result swaps the list for the empty-state layout once the spinner is
                // gone.
                if(speakerArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }
}
