/*
 * Builds a three-column grid of social network links from the menu entries that
 * MenuDAOImplem.selectSocial returns for the event database. Each entry's content string picks a
 * built-in network icon by substring, or falls back to the entry's own icon, and entries left with
 * icon 0 are dropped. The content string becomes the item's URL, which PreferencesApp.openUrl
 * opens on tap. When no entry survives, the EmptyPage view is shown instead of the list, and the
 * options menu is emptied while this fragment is attached.
 */
package com.norralix.eventsbox.socialNetworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.model.SocialNetwork;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSocialNetworksFragment extends Fragment {
    private ArrayList<SocialNetwork> socialNetworkArrayList;

    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EmptyPage noSocialNetworks;

    private final ArrayList<Menu> menuArrayList = new ArrayList<>();
    private MenuDAOImplem menuDAOImplem;

    private RecyclerView recyclerNetwork;
    private RecyclerView.LayoutManager lManager;
    private SocialNetowrkAdapter socialNetowrkAdapter;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Turning this on makes the framework call onPrepareOptionsMenu here, which is what lets
        // the fragment empty the menu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item already in the options menu, so no action items appear with this
        // screen.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_social_networks, container, false);
        noSocialNetworks = v.findViewById(R.id.no_social_networks);

        // A new list on each view creation means a recreated view starts with no leftover items.
        socialNetworkArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();

        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());
        // menuArrayList is a final field that outlives the view, so it is emptied before
        // refilling; without this, every onCreateView would append another copy of the social
        // entries.
        menuArrayList.clear();
        menuArrayList.addAll(menuDAOImplem.selectSocial(eventDatabase, getActivity()));

        recyclerNetwork = v.findViewById(R.id.listNetworks);
        lManager = new GridLayoutManager(getActivity(), 3);
        recyclerNetwork.setLayoutManager(lManager);

        for(Menu menu: menuArrayList){

            String title = menu.getTitle();
            int icon;

            if(menu.getContent().contains("twitter")){
                icon = R.drawable.ic_network_twitter;
            } else if(menu.getContent().contains("instagram")){
                icon = R.drawable.ic_network_instagram;
            } else if(menu.getContent().contains("facebook")){
                icon = R.drawable.ic_network_facebook;
            } else if(menu.getContent().contains("youtube")){
                icon = R.drawable.ic_network_youtube;
            } else if(menu.getContent().contains("linkedin")){
                icon  = R.drawable.ic_network_linkedin;
            }  else{
                icon  = menu.getIcon();
            }

            // Entries without any icon are not shown
            if(icon == 0){continue;}

            // The content string is stored as the item's URL and the menu title as its label.
            socialNetworkArrayList.add(new SocialNetwork(menu.getContent(), icon, title));
        }

        socialNetowrkAdapter = new SocialNetowrkAdapter(getActivity(),socialNetworkArrayList, new SocialNetowrkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SocialNetwork item) {
                // Opens the tapped item's URL, which is the content string of its menu entry.
                PreferencesApp.openUrl(item.getUrl(), getActivity());
            }
        });
        recyclerNetwork.setAdapter(socialNetowrkAdapter);

        // With an empty list only the empty page is made visible, and the recycler keeps the
        // visibility its layout gives it.
        if(socialNetworkArrayList.size() == 0){
            noSocialNetworks.setVisibility(View.VISIBLE);
        }else{
            noSocialNetworks.setVisibility(View.GONE);
            recyclerNetwork.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
