/*
 * Builds the home screen for the current event: it reads the event record, its menu rows and, for
 * the hub event, the category list from the local databases, then shows either a background image
 * or an embedded streaming player above a grid of tiles. Tiles are gathered into
 * dynamicMenuArrayList through addMenu, which keeps only entries marked for the home screen, and
 * are bound to HomeLayoutAdapter in a two- or three-column grid. A tile tap stores the current
 * module and records a page interaction before passing the item to the hosting activity. The inner
 * ChromeClient lets the player go fullscreen by swapping views on the window's decor view and
 * later restoring the saved UI state.
 */
package com.norralix.eventsbox.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MECategoriesDAOImplem;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.MECategory;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeLayoutFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private Meetmap meetmap;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HomeLayoutAdapter homeAdapter;
    private ArrayList<DynamicMenu> dynamicMenuArrayList;

    /**
     * Holds the hosting activity cast in onCreateView, so that activity must implement
     * MenuHomeClicked or the cast throws ClassCastException.
     */
    private MenuHomeClicked menuClick;

    /**
     * Both lists start empty but are replaced by the database results in onCreateView before any
     * tile is built.
     */
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<MECategory> meCategoryArrayList = new ArrayList<>();

    private ImageView imageView;
    private WebView streaming_youtube;

    private MECategoriesDAOImplem meCategoriesDAOImplem;

    /**
     * Enabling the options menu is what makes onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Clearing the menu removes every action bar item while this screen is showing.
     */
    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_home_layout, container, false);

        // Applies the stored app language to the activity so strings resolved later in this method
        // follow it.
        PreferencesApp.setLocale(getActivity(), PreferencesNorralix.getAppLang(getActivity()));

        dynamicMenuArrayList = new ArrayList<>();
        menuClick = (MenuHomeClicked) getActivity();

        this.eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meCategoriesDAOImplem = daoFactory.createMECategoriesDAOImplem();

        // The event row is looked up by the stored event id, and the steps below call its getters
        // directly, so the lookup has to return an object.
        this.meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getActivity()),getActivity());
        menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(),1);
        // Categories come from the app-level database (getInstanceApp), not from the per-event
        // database used for the event and menu rows.
        meCategoryArrayList = meCategoriesDAOImplem.select(EventDatabase.getInstanceApp(getActivity()),getActivity());

        imageView = view.findViewById(R.id.background_home_layout);
        streaming_youtube = (WebView) view.findViewById(R.id.streaming_home_layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home_layout);

        // An empty background string means no image is loaded and the image view keeps its layout
        // default.
        if(!meetmap.getBackground().equals("")){
            Picasso.get().load(meetmap.getBackground()).into(imageView);
        }

        // The player starts hidden and is shown only by a streaming branch below whose content is
        // non-empty; that branch also hides the background image, so at most one of the two stays
        // visible.
        streaming_youtube.setVisibility(View.GONE);
        // Without this client the embedded player has no handler for entering or leaving
        // fullscreen.
        streaming_youtube.setWebChromeClient(new MapHomeLayoutFragment.ChromeClient());
        WebSettings webSetting = streaming_youtube.getSettings();
        // Embedded players run as scripted pages, so JavaScript and DOM storage are switched on.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);

        if(meetmap.getStreaming_activated() == 1) {
            if (meetmap.getStreaming_platform().equals("youtube")) {
                if (!meetmap.getStreaming_content().equals("")) {
                    String videotag = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";

                    String summary = "<!DOCTYPE html><html><head><title>" + meetmap.getTitle() + "</title></head><body>" + videotag + "</body></html>";
                    // What gets loaded is the iframe fragment after PreferencesApp.sanitizeHtml,
                    // with no base URL and no history URL.
                    streaming_youtube.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(videotag), "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if (meetmap.getStreaming_platform().equals("vimeo")) {
                if (!meetmap.getStreaming_content().equals("")) {
                    String videotag = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";

                    String summary = "<!DOCTYPE html><html><head><title>" + meetmap.getTitle() + "</title></head><body>" + videotag + "</body></html>";
                    streaming_youtube.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(videotag), "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            } else if (meetmap.getStreaming_platform().equals("custom")) {

                if (!meetmap.getStreaming_content().equals("")) {
                    String videotag = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";

                    String summary = "<!DOCTYPE html><html><head><title>" + meetmap.getTitle() + "</title></head><body>" + videotag + "</body></html>";
                    streaming_youtube.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(videotag), "text/html", "utf-8", null);

                    imageView.setVisibility(View.GONE);
                    streaming_youtube.setVisibility(View.VISIBLE);
                }
            }
        }


        // Category tiles are added only when the current event is the hub event; each one uses the
        // category id as both id and id_nav, passes atHome 1 so addMenu always keeps it, and is
        // added before the menu rows, so categories lead the grid.
        if(PreferencesNorralix.getIdEvent(getActivity()) == PreferencesNorralix.getHubEvent(getActivity())){
            for(MECategory category : meCategoryArrayList){
                addMenu(R.drawable.ic_events,category.getId(),category.getId(),1,category.getName(),0,"");
            }
        }

        for(Menu menu : menuArrayList){
            // When the networking module is off and the networking setting equals 2, message,
            // board, meeting, slot and one-to-one entries are skipped.
            if (!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                if (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1) {
                    continue;
                }
            }

            // Rows with no navigation id have nothing to open and are dropped.
            if (menu.getId_nav() == 0) {
                continue;
            }

            // Without social network permission only the network entry is hidden; with it, rows
            // flagged social == 1 are hidden instead.
            if (!PreferencesNorralix.getPermsSocialNetworks(getActivity())) {
                if (menu.getId_nav() == R.id.nav_network) {
                    continue;
                }
            }else{
                if(menu.getSocial() == 1){
                    continue;
                }
            }
            // The menu's page id is passed as both id and id_page, and its content as the type;
            // addMenu then drops rows whose atHome is not 1.
            addMenu(menu.getIcon(),menu.getId_page(),menu.getId_nav(),menu.getAtHome(),menu.getTitle(),menu.getId_page(),menu.getContent());
        }

        // Tablets get three columns, other devices two.
        if (PreferencesApp.isTablet(getActivity())) {
            layoutManager = new GridLayoutManager(getActivity(),3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(),2);
        }

        homeAdapter = new HomeLayoutAdapter(getActivity(),dynamicMenuArrayList, new HomeLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu item) {
                // The order is: store the module content, log an interaction for the tapped page,
                // then let the activity navigate.
                PreferencesNorralix.setCurrModule(getActivity(),item.getContent());
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), item.getId_page());
                accesPageAPI.addInteraction();

                menuClick.clickMenuItem(item);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        // With nested scrolling off, the grid scrolling is left to an enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);

        return view;
    }

    /**
     * Appends a tile only when atHome equals 1, copying every argument into a new DynamicMenu; any
     * other value leaves the list unchanged.
     */
    public void addMenu(int icono, int id, int id_nav, int atHome, String title, int id_page, String type){
        if(atHome == 1) {//si es 1 mostramos a inicio.
            DynamicMenu menu = new DynamicMenu();
            menu.setIcon(icono);
            menu.setId(id);
            menu.setName(title);
            menu.setId_nav(id_nav);
            menu.setId_page(id_page);
            menu.setContent(type);
            dynamicMenuArrayList.add(menu);
        }
    }


    /**
     * Saves the window's system UI visibility and requested orientation when fullscreen starts,
     * and puts both back when it ends.
     */
    private class ChromeClient extends WebChromeClient{
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        public Bitmap getDefaultVideoPoster()
        {
            // No poster is supplied unless a fullscreen view is currently attached.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Removes the fullscreen view, restores the saved UI flags and orientation, then tells the
         * WebView through its callback; it depends on onShowCustomView having stored that callback
         * first.
         */
        public void onHideCustomView()
        {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while a view is already attached closes the current fullscreen
            // view instead of replacing it.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current UI flags and orientation are saved before being changed, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
