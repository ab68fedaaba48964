/*
 * Hosts the gamification screen as two swipeable tabs whose strip takes the event color: page 0 is
 * MapGamificationFragment under the stored gamification title, page 1 is
 * MapRankingGamificationFragment with type 1 under "Ranking". On every page selection the adapter
 * is told its data changed, and because getItemPosition answers POSITION_NONE the pager detaches
 * and reattaches the existing page fragments, rebuilding their views, so the ranking page's
 * onCreateView runs again and reloads from the server. The options menu is cleared while this
 * fragment is shown.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

public class MapTabsGamificationFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    // Instance Constructor
    public MapTabsGamificationFragment() {
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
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
        viewPager = (ViewPager) v.findViewById(R.id.viewpagerGamification);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs_Gamification);
        // The tab strip is linked before the adapter exists; it picks up the tabs and titles from
        // getPageTitle when setupViewPager sets the adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Combined with POSITION_NONE this rebuilds the page views on each tab change,
                // which refreshes the ranking.
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(viewPager);

        return v;
    }


    private void setupViewPager(ViewPager viewPager) {

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        myPagerAdapter.getItem(0);
        myPagerAdapter.getItem(1);
        viewPager.setAdapter(myPagerAdapter);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:

                    // Page 0 gets 0 and the stored gamification title, the same text used for its
                    // tab label.
                    return MapGamificationFragment.newInstance(0, PreferencesNorralix.getGamificationTitle(getContext()));
                case 1:
                    // Type 1 selects the gamification ranking request in the ranking fragment.
                    return MapRankingGamificationFragment.newInstance(1);
                default:
                    return null;
            }
        }


        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return PreferencesNorralix.getGamificationTitle(getContext());
                case 1:
                    return "Ranking";
                default:
                    return null;
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged detach and reattach each
            // page, recreating its view.
            return PagerAdapter.POSITION_NONE;
        }

    }
}
