/*
 * Builds the action-points game screen as two pages on a pager, with the same layout and tab setup
 * as the QR game host: page 0 lists the actions and page 1 shows the ranking created with type 0.
 * Like that host, it clears the options menu each time the menu is prepared, so no host action
 * shows on this screen.
 */
package com.norralix.eventsbox.gamification;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

/**
 * Hosts two tabs for the action-points game: the user's actions and points, and its ranking.
 */
public class MapTabsGamificationActionsFragment extends Fragment {

    public MapTabsGamificationActionsFragment() {
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        // Needed for onPrepareOptionsMenu to be called, which is where the menu gets cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_tabs_gamification, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpagerGamification);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabs_Gamification);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        // The pages are nested fragments, so they belong to the child fragment manager; the tabs
        // were already linked, and they take their titles from the adapter once it is set.
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        return v;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the actions list. Every other position is the ranking, and with
            // getCount at 2 that is only position 1.
            if (position == 0) {
                return new MapGamificationActions2Fragment();
            }
            // Any type other than 1 makes the ranking ask for "gamaction_get_ranking".
            return MapRankingGamificationFragment.newInstance(0);
        }

        @Override
        public int getCount() {
            // Must match the two branches of getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.gamaction_tab_actions);
            }
            // The ranking title is a fixed string, not a resource, so it reads the same in every
            // app language.
            return "Ranking";
        }
    }
}
