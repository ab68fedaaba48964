/*
 * Shows the exhibitors returned by getExhibitorFavorites in a two-column grid, with a spinner
 * while loading and an empty-state layout when nothing comes back. onCreateView wires the views
 * and an ExhibitorAdapter over exhibitorArrayList, then starts LoadFavorites. That task reads the
 * data on a background thread and copies it into the shared list on the main thread. When an
 * exhibitor is tapped, the list is published through a static field on MapNorralixActivity and
 * DetailExhibitor2Activity opens at the tapped position.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.exhibitor.ExhibitorAdapter;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.DetailExhibitor2Activity;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorFavorite extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private RecyclerView recyclerView;
    private LinearLayout emptyPage;
    private ExhibitorAdapter adapterRecycler;
    private SpinKitView spinKit;
    /**
     * Position of the last tapped exhibitor in exhibitorArrayList; it keeps its previous value (0
     * at first) if the tapped id is not found.
     */
    private int indexExhibitor;
    /**
     * The adapter holds this exact list, so it is only ever cleared and refilled in place, never
     * reassigned.
     */
    private final ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();
    /**
     * True when at least one loaded exhibitor has a non-empty stand; recomputed from false on
     * every load and handed to the adapter.
     */
    private boolean any_stand = false;

    public MapExhibitorFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Opting in to the options menu is what makes onPrepareOptionsMenu run, and that method
        // empties the host's menu while this page is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * The page number and title go into the arguments under "someInt" and "someTitle"; nothing in
     * this class reads them back.
     */
    public static MapExhibitorFavorite newInstance(int page, String title) {

        MapExhibitorFavorite fragmentFirst = new MapExhibitorFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_exhibitor_favorite, container, false);

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        recyclerView = view.findViewById(R.id.recyclerExhibitorFavorite);
        emptyPage = view.findViewById(R.id.no_exhibitor_favorite);
        spinKit = view.findViewById(R.id.spin_kit_exhibitor_favorite);
        spinKit.setVisibility(View.VISIBLE);
        adapterRecycler = new ExhibitorAdapter(getContext(), exhibitorArrayList, new ExhibitorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Exhibitor exhibitor) {
                int id = exhibitor.getId();

                // Linear search by id: for ids [7, 3, 9], tapping id 9 sets indexExhibitor to 2.
                for(int i = 0; i < exhibitorArrayList.size(); i++){
                    if(exhibitorArrayList.get(i).getId() == id){
                        indexExhibitor = i;
                        break;
                    }
                }

                // The detail screen gets the list through this static field and only the index
                // through the intent, so the field must be set before the activity starts.
                MapNorralixActivity.exhibitorArrayList = exhibitorArrayList;
                Intent intent = new Intent(getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("indexExhibitor", indexExhibitor);
                intent.putExtras(bundle);

                // Request code 5 identifies this launch when a result comes back to the fragment.
                startActivityForResult(intent, 5);

            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Loading starts each time the view is created, so a recreated view shows fresh data.
        new LoadFavorites().execute();

        return view;
    }

    private class LoadFavorites extends AsyncTask<String, String, String> {

        /**
         * Filled off the main thread so that the adapter's list is touched only on the main
         * thread.
         */
        private final ArrayList<Exhibitor> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            loaded.addAll(exhibitorDAOImplem.getExhibitorFavorites(eventDatabase, getActivity()));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The fragment may have been detached while the query ran; in that case neither the
            // list nor the views are updated.
            if (isAdded()) {
                if (getActivity() == null) {
                    return;
                }

                exhibitorArrayList.clear();
                exhibitorArrayList.addAll(loaded);

                any_stand = false;

                for(Exhibitor ex: exhibitorArrayList){
                    // Stops at the first non-empty stand: for stands "", "A12", "" the flag turns
                    // true at the second exhibitor.
                    if(!ex.getStand().equals("")){
                        any_stand = true;
                        break;
                    }
                }

                adapterRecycler.setAnyStand(any_stand);
                // Notified after setAnyStand so the rebind sees both the new rows and the new
                // flag.
                adapterRecycler.notifyDataSetChanged();

                spinKit.setVisibility(View.GONE);

                // The empty page is shown only when the query returned no exhibitors; the spinner
                // is hidden in both cases.
                if(exhibitorArrayList.size() == 0){
                    emptyPage.setVisibility(View.VISIBLE);
                }else{
                    emptyPage.setVisibility(View.GONE);
                }
            }
        }
    }

}
