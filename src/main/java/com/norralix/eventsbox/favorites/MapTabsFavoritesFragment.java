/*
 * Builds the favorites screen as a ViewPager with tabs, one page per section named in the rows
 * from selectFavTabs. onCreateView reads those rows and flags which of five content types
 * (explore, agenda, sponsors, exhibitors, speakers) are present, keeping each row for its title.
 * It then adds the matching child fragments to MyPagerAdapter in a fixed order and attaches the
 * adapter last. The tab strip takes its background color from PreferencesNorralix.
 */
package com.norralix.eventsbox.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.List;

public class MapTabsFavoritesFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MenuDAOImplem menuDAOImplem;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Each field holds the menu row for one content type and is dereferenced only when the
     * matching flag below is true.
     */
    private Menu menu_explore, menu_agenda, menu_sponsors, menu_exhibitors, menu_speakers;

    /**
     * Set to true when a row of that content type is found; they decide which pages are created.
     */
    private boolean explore = false, agenda = false, sponsors = false, exhibitors = false, speakers = false;

    private final ArrayList<Menu> menuArrayList = new ArrayList<>();

    public MapTabsFavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Required for onPrepareOptionsMenu to run, which empties the host's menu while the tabs
        // are shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_tabs_favorites, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        menuDAOImplem = daoFactory.createMenuDAOImplem();

        // Cleared before refilling so a recreated view does not duplicate rows.
        menuArrayList.clear();
        menuArrayList.addAll(menuDAOImplem.selectFavTabs(eventDatabase, getActivity()));

        // Matching is by exact content string; unknown values are ignored, and if two rows share a
        // content type the later row's title is used.
        for(Menu menu : menuArrayList){
            switch (menu.getContent()){
                case "agenda":
                    agenda = true;
                    menu_agenda = menu;
                    break;
                case "speakers":
                    speakers = true;
                    menu_speakers = menu;
                    break;
                case "sponsors":
                    sponsors = true;
                    menu_sponsors = menu;
                    break;
                case "exhibitors":
                    exhibitors = true;
                    menu_exhibitors = menu;
                    break;
                case "explore":
                    explore = true;
                    menu_explore = menu;
                    break;
                default:
                    break;
            }
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpagerFavorite);
        tabLayout = view.findViewById(R.id.tabs_Favorites);
        // Linked before the adapter exists; TabLayout picks up the adapter and creates the tabs
        // once setAdapter is called at the end.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        MyPagerAdapter matchPagerAdapter = new MyPagerAdapter(getChildFragmentManager());

        // Page order is fixed here, not taken from the query: rows for speakers then agenda still
        // give the tabs agenda, speakers.
        if(explore){
            matchPagerAdapter.addFragment(MapAttendeeFavorite.newInstance(0, menu_explore.getTitle()), menu_explore.getTitle());
        }

        if(agenda){
            matchPagerAdapter.addFragment(MapAgendaFavorite.newInstance(0, menu_agenda.getTitle()), menu_agenda.getTitle());
        }

        if(sponsors){
            matchPagerAdapter.addFragment(MapSponsorFavorite.newInstance(0, menu_sponsors.getTitle()), menu_sponsors.getTitle());
        }

        if(exhibitors){
            matchPagerAdapter.addFragment(MapExhibitorFavorite.newInstance(0, menu_exhibitors.getTitle()), menu_exhibitors.getTitle());
        }

        if(speakers){
            matchPagerAdapter.addFragment(MapSpeakerFavorite.newInstance(0, menu_speakers.getTitle()), menu_speakers.getTitle());
        }

        // All pages are added before the adapter is attached, so no notifyDataSetChanged is
        // needed; adding pages afterwards would require one.
        viewPager.setAdapter(matchPagerAdapter);

        return view;
    }

    /**
     * Keeps fragments and titles in two parallel lists kept aligned by addFragment, so a position
     * indexes both.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance; FragmentPagerAdapter asks for it only when the child
            // manager has no fragment for that position yet.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
