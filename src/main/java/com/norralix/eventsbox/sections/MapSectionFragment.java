/*
 * Lists the pages of one section, read from the local database, and passes a tapped page to the
 * host activity. The section id travels in the fragment arguments, so it survives recreation. The
 * page list and the title list are built in the same order, which lets a list position index both.
 */
package com.norralix.eventsbox.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * A custom menu entry of type 4: the pages of one section (stored by section_get_all), listed by
 * title. A tapped page opens the way a page entry of type 6 does: its text, its link or its file.
 */
public class MapSectionFragment extends Fragment {

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int section = 0;

    public MapSectionFragment() {
        // Required empty public constructor
    }

    /**
     * Create the fragment through this method; the no-argument constructor leaves the section at
     * 0.
     */
    public static MapSectionFragment newInstance(int section) {
        MapSectionFragment fragment = new MapSectionFragment();
        Bundle args = new Bundle();
        args.putInt("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = getArguments().getInt("section");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_section, container, false);

        // Read synchronously on the main thread. The list is final because the click listener
        // below indexes into it.
        final ArrayList<SectionPage> pages = new DAOFactory().createSectionPageDAOImplem().selectSectionPages(EventDatabase.getInstance(getActivity()), section, getActivity());

        ArrayList<String> titles = new ArrayList<>();
        for (SectionPage page : pages) titles.add(page.getTitle());

        ListView listView = rootView.findViewById(R.id.list_section_pages);
        // Titles are added in the same order as pages, so a row's position is also its index in
        // pages.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Casts the host to MapNorralixActivity, so this fragment only works inside that
            // activity; any other host throws ClassCastException on a tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MapNorralixActivity) getActivity()).openSectionPage(pages.get(position));
            }
        });

        return rootView;
    }
}
