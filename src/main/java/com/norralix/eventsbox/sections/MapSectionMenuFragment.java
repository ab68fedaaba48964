/*
 * Shows one section page as a title plus an HTML body in a WebView. The page arrives serialized in
 * the fragment arguments and is read back in onCreate.
 */
package com.norralix.eventsbox.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;

/**
 * One section page of type 0: its title and its HTML body.
 */
public class MapSectionMenuFragment extends Fragment {

    private SectionPage sectionPage;

    public MapSectionMenuFragment() {
        // Required empty public constructor
    }

    /**
     * The page is stored as a Serializable in the arguments, so the fragment works on a copy and
     * keeps it across recreation.
     */
    public static MapSectionMenuFragment newInstance(SectionPage sectionPage) {
        MapSectionMenuFragment fragment = new MapSectionMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", sectionPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionPage = (SectionPage) getArguments().getSerializable("page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_section_menu, container, false);

        TextView title = rootView.findViewById(R.id.section_page_title);
        WebView body = rootView.findViewById(R.id.section_page_body);

        // sectionPage is null unless the fragment came from newInstance, and this line would then
        // throw.
        title.setText(sectionPage.getTitle());
        // With a null base URL the body has no page address, so its relative links and images have
        // nothing to resolve against. The body is passed through sanitizeHtml before loading.
        body.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(sectionPage.getBody()), "text/html", "utf-8", null);

        return rootView;
    }
}
