/*
 * Shows the sponsors returned by getSponsorFavorites grouped under sponsor categories in a
 * vertical list, with a spinner and an empty-state layout. onCreateView creates the lists the
 * SponsorCategory2Adapter reads (sponsors and catSponsorArrayListAux) and starts load_sponsors.
 * The task fetches sponsors in the background. On the main thread it loads the categories, adds an
 * "others" bucket, distributes the sponsors into categories, and rebuilds both adapter lists in
 * place before notifying. Taps on categories or sponsors do nothing.
 */
package com.norralix.eventsbox.favorites;

import android.app.Activity;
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
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.sponsors.SponsorCategory2Adapter;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSponsorFavorite extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private RecyclerView recyclerView;
    private LinearLayout emptyPage;
    private SpinKitView spinKit;
    private SponsorCategory2Adapter sponsorCategory2Adapter;
    /**
     * Flat list of sponsors in category order; shared with the adapter, so it is cleared and
     * refilled, never replaced.
     */
    private ArrayList<Sponsor> sponsors;
    /**
     * catSponsorArrayList holds every category plus the fallback; catSponsorArrayListAux holds
     * only the categories that received sponsors and is the list the adapter displays.
     */
    private ArrayList<CatSponsor2> catSponsorArrayList, catSponsorArrayListAux;

    private final ArrayList<Sponsor> sponsorArrayList = new ArrayList<>();

    public MapSponsorFavorite() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Enables onPrepareOptionsMenu, which clears the host's menu items while this page is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    /**
     * Page and title are stored under "someInt" and "someTitle" but never read by this class.
     */
    public static MapSponsorFavorite newInstance(int page, String title) {

        MapSponsorFavorite fragmentFirst = new MapSponsorFavorite();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_sponsor_favorite, container, false);
        // These lists are created before the adapter because the adapter receives them directly,
        // and every later load must reuse these instances.
        catSponsorArrayListAux = new ArrayList<>();
        sponsors = new ArrayList<>();
        catSponsorArrayList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();

        recyclerView = view.findViewById(R.id.recyclerSponsorFavorite);
        emptyPage = view.findViewById(R.id.no_sponsor_favorite);
        spinKit = view.findViewById(R.id.spin_kit_sponsor_favorite);
        spinKit.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sponsorCategory2Adapter = new SponsorCategory2Adapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategory2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(CatSponsor2 Item) {

            }

            @Override
            public void onSponsorClick(Sponsor Item) {

            }
        });
        recyclerView.setAdapter(sponsorCategory2Adapter);

        new load_sponsors().execute();

        return view;
    }

    private class load_sponsors extends AsyncTask<String, String, ArrayList<Sponsor>> {

        @Override
        protected ArrayList<Sponsor> doInBackground(String... args) {
            // Only the sponsor query runs off the main thread; the category query runs later in
            // onPostExecute.
            return sponsorDAOImplem.getSponsorFavorites(eventDatabase, getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<Sponsor> listSpo) {

            super.onPostExecute(listSpo);

            // If the fragment detached during the query, nothing is rebuilt and the spinner state
            // is left as is.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            sponsors.clear();
            catSponsorArrayListAux.clear();
            catSponsorArrayList.clear();

            // Categories come from catSponsor2DAOImplem.select on the main thread, in the order
            // that method returns them.
            catSponsorArrayList.addAll(catSponsor2DAOImplem.select(eventDatabase, getActivity()));

            // Fallback category for sponsors without a known category
            CatSponsor2 cat = new CatSponsor2();
            cat.setId(0);
            cat.setName(getResources().getString(R.string.others));
            // Appended last, so the unmatched-sponsor step below can always reach it as the final
            // element.
            catSponsorArrayList.add(cat);

            boolean matched;
            // Each sponsor is added to every category with an equal id, and goes to the fallback
            // only when none matched. With categories Gold(1), Silver(2) and Others(0): sponsor A
            // (category 2) goes to Silver, B (category 5) goes to Others as unmatched, and C
            // (category 0) matches Others by id.
            for (Sponsor sponsor : listSpo) {
                matched = false;
                for (CatSponsor2 catSponsor2 : catSponsorArrayList) {
                    if (sponsor.getCategory() == catSponsor2.getId()) {
                        catSponsor2.getSponsors().add(sponsor);
                        matched = true;
                    }
                }
                if (!matched) {
                    catSponsorArrayList.get(catSponsorArrayList.size() - 1).getSponsors().add(sponsor);
                }
            }

            // Continuing that example, the displayed categories are Silver and Others, and
            // sponsors becomes [A, B, C], following category order rather than query order.
            for (CatSponsor2 catSponsor2 : catSponsorArrayList) {
                if(catSponsor2.getSponsors().size() > 0) {
                    catSponsorArrayListAux.add(catSponsor2);
                }
                sponsors.addAll(catSponsor2.getSponsors());
            }

            // A single notify after both adapter lists are rebuilt keeps headers and rows
            // consistent.
            sponsorCategory2Adapter.notifyDataSetChanged();

            spinKit.setVisibility(View.GONE);

            // The empty page depends on the flattened sponsor list, not on the category count.
            if(sponsors.size() == 0){
                emptyPage.setVisibility(View.VISIBLE);
            }else{
                emptyPage.setVisibility(View.GONE);
            }

        }
    }

}
