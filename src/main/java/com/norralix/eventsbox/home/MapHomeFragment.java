/*
 * Builds the default home. It applies the app language, loads the current event from the local
 * database to show its background, then filters the menu rows into DynamicMenu tiles in a grid of
 * two columns, or three on tablets. A tile click stores the module and sends a page-access
 * interaction before the host activity, which must implement MenuHomeClicked, opens the entry.
 */
package com.norralix.eventsbox.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The default home of an event (neither the TV home nor layout 2): the event background above a
 * grid of the menu entries marked for the home. A tile opens its module through the host, as the
 * layout-2 home does.
 */
public class MapHomeFragment extends Fragment {

    private final ArrayList<DynamicMenu> dynamicMenuArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_home, container, false);

        PreferencesApp.setLocale(getActivity(), PreferencesNorralix.getAppLang(getActivity()));

        // The cast throws ClassCastException when the host activity does not implement
        // MenuHomeClicked; it is done once here, and the click listener captures the result.
        final MenuHomeClicked menuClick = (MenuHomeClicked) getActivity();

        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        ImageView imageView = view.findViewById(R.id.background_home);
        // An empty background loads nothing and leaves the image view as the layout defines it.
        if (!meetmap.getBackground().equals("")) {
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        // The list is a field that outlives the view, so it is emptied before it is filled;
        // without this, recreating the view would add every tile again.
        dynamicMenuArrayList.clear();
        for (Menu menu : daoFactory.createMenuDAOImplem().selectMenu(eventDatabase, getActivity(), 1)) {
            // The same entries the drawer leaves out are left out here.
            if (!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                // These five networking entries are skipped only when the networking module is off
                // and the networking setting equals 2.
                if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1) {
                    continue;
                }
            }
            // Rows with no navigation id, and rows whose atHome is anything other than 1, never
            // become tiles.
            if (menu.getId_nav() == 0 || menu.getAtHome() != 1) continue;
            // The permission picks which test drops a row. With the social-network permission,
            // rows with social 1 are dropped; without it, only the network entry is dropped. With
            // the permission, for example, nav_network with social 0 is kept.
            if (PreferencesNorralix.getPermsSocialNetworks(getActivity()) ? menu.getSocial() == 1 : menu.getId_nav() == R.id.nav_network) continue;

            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setIcon(menu.getIcon());
            // id and id_page both take the page id.
            dynamicMenu.setId(menu.getId_page());
            dynamicMenu.setName(menu.getTitle());
            dynamicMenu.setId_nav(menu.getId_nav());
            dynamicMenu.setId_page(menu.getId_page());
            dynamicMenu.setContent(menu.getContent());
            dynamicMenuArrayList.add(dynamicMenu);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_home);
        // The column count is set when the view is created: 3 on a tablet, otherwise 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), PreferencesApp.isTablet(getActivity()) ? 3 : 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new HomeLayoutAdapter(getActivity(), dynamicMenuArrayList, new HomeLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu item) {
                // The module is stored and the interaction sent before the host opens the entry.
                PreferencesNorralix.setCurrModule(getActivity(), item.getContent());
                new AccesPageAPI(getActivity(), item.getId_page()).addInteraction();

                menuClick.clickMenuItem(item);
            }
        }));

        return view;
    }
}
