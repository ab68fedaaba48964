/*
 * Builds an event details screen from one Meetmap record loaded in onCreateView; the menu, map
 * callback and click handlers all read that record, so they assume onCreateView has already run.
 * Each map point becomes an InfoCell row for a chooser dialog and a marker drawn in onMapReady.
 * infoCellAux holds the chosen point, and moveGoogleMaps moves the camera and redraws markerList
 * so the chosen marker is red and the rest azure. The options menu adds the event to a calendar
 * app or joins the event's Wi-Fi. Android 10 and newer use a network suggestion; older releases
 * use a WifiConfiguration and a broadcast receiver that reports the Wi-Fi radio state.
 */
package com.norralix.eventsbox.eventInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norralix.eventsbox.CustomView.WorkaroundMapFragment;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.BlankPageDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.EventsDAOImplem;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.model.BlankPage;
import com.norralix.eventsbox.model.InfoCell;
import com.norralix.eventsbox.model.MapPoint;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Event info screen for the event whose id is stored in PreferencesNorralix. It shows dates, logo,
 * description, map points, blank pages and social links. The empty page stays visible only when no
 * section has content, because every section that has something hides it.
 */
public class MapEventInfoFragment2 extends Fragment implements OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    private ArrayList<BlankPage> blankPageArrayList;
    private RecyclerView recyclerViewBlankPage;
    private BlankPageAdapter blankPageAdapter;
    private TextView day, date, title_location, street_location;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    private EventsDAOImplem eventsDAOImplem;
    private GoogleMap map;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    private ImageView facebook, twitter, logo_event, linkedin, instagram, web, image_zoom, youtube, arrowLocation;
    /**
     * Currently chosen map point. setAddress sets it to the first point, and a row click in the
     * chooser dialog replaces it; the zoom button and the dialog's select button both read it.
     */
    private InfoCell infoCellAux;
    /**
     * One row per map point, in map-point order, with ids starting at 1. Each row's selected flag
     * is kept between openings of the chooser dialog.
     */
    private ArrayList<InfoCell> infoCellArrayList;
    private EventInfoAdapter eventInfoAdapter;

    private WorkaroundMapFragment mapFragment;
    /**
     * Markers in map-point order. onMapReady fills it, and moveGoogleMaps replaces every entry
     * with a redrawn marker, so entries never point at markers that were removed from the map.
     */
    private final List<Marker> markerList = new ArrayList<>();
    private LinearLayoutManager layoutManagerBlankPage;
    private View separatorSocial, separatorLocation;
    private HorizontalScrollView event_info_networks;
    private LinearLayout mapLayout;
    private LinearLayout pointsLayout;
    private LinearLayout info_date_layout;
    private EmptyPage emptyPage;


    /**
     * Turning on the options menu here makes the fragment receive onPrepareOptionsMenu and
     * onOptionsItemSelected.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.setHasOptionsMenu(true);
    }


    /**
     * Rebuilds the menu each time it is shown. The Wi-Fi item appears only when both the network
     * name and the password are non-empty, and the calendar item is hidden when hidden_dates is 1.
     * Because it reads meetmap, it depends on onCreateView having loaded the record.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing first keeps repeated preparations from stacking a second copy of the inflated
        // items.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_event_info, menu);
        if(meetmap.getWifi_name().equals("") || meetmap.getWifi_pass().equals("")){
            menu.findItem(R.id.item_info_wifi).setVisible(false);
        } else {
            menu.findItem(R.id.item_info_wifi).setVisible(true);
        }

        if (meetmap.getHidden_dates() == 1) {
            menu.findItem(R.id.item_info_add_calendar).setVisible(false);
        }
    }


    /**
     * Wraps a Date in a Calendar in the default time zone, so the calendar intent can read epoch
     * milliseconds from it.
     */
    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Handles the two menu actions. For every item, handled or not, it returns the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_info_add_calendar) {
            Calendar beginTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            // The pattern has to match the local date strings exactly. A string in any other shape
            // throws ParseException.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String firstDate = meetmap.getDateStartLocal(getActivity());
            String secondDate = meetmap.getDateEndLocal(getActivity());
            // Both Calendars are assigned only after both parses succeed. If either string fails
            // to parse, begin and end both keep the instant the Calendars were created.
            try {
                Date date1 = dateFormat.parse(firstDate);
                Date date2 = dateFormat.parse(secondDate);
                beginTime = toCalendar(date1);
                endTime = toCalendar(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Asks a calendar app to open a pre-filled new event. The extras use the event-insert
            // keys that calendar apps read.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", meetmap.getTitle());
            // Html.fromHtml turns the HTML description into plain text, so the calendar entry gets
            // no markup.
            intent.putExtra("description", Html.fromHtml(this.meetmap.getDescription()).toString());
            intent.putExtra("beginTime", beginTime.getTimeInMillis());
            intent.putExtra("endTime", endTime.getTimeInMillis());
            intent.putExtra("allDay", false);
            // Only the first map point's address is used as the location. With no points, the
            // location extra is left out.
            if (this.meetmap.mapPointArrayList().size() != 0) {
                MapPoint mapPoint = this.meetmap.mapPointArrayList().get(0);
                intent.putExtra("eventLocation", mapPoint.getAddress());
            }
            startActivity(intent);
        } else if (id == R.id.item_info_wifi) {

            // Confirmation dialog titled with the network name. The positive button picks the
            // connection path by API level, and the negative button only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(meetmap.getWifi_name())
                    .setMessage(getResources().getString(R.string.event_info_wifi))
                    .setCancelable(true)
                    .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // VERSION_CODES.Q is API 29. From that level on, apps can only offer
                            // network suggestions rather than add networks themselves.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                connectToWifi2();
                            } else {
                                connectToWifi();
                            }
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the event network to the system as a WPA2 suggestion. The toast reports only whether
     * the system accepted the suggestion list, not whether a connection was made.
     */
    public void connectToWifi2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String ssid = meetmap.getWifi_name();
            String password = meetmap.getWifi_pass();

            // setWpa2Passphrase ties the suggestion to WPA2-Personal networks with this SSID.
            WifiNetworkSuggestion networkSuggestion =
                    new WifiNetworkSuggestion.Builder()
                            .setSsid(ssid)
                            .setWpa2Passphrase(password)
                            .build();

            List<WifiNetworkSuggestion> list = new ArrayList<WifiNetworkSuggestion>();
            list.add(networkSuggestion);

            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // addNetworkSuggestions returns STATUS_NETWORK_SUGGESTIONS_SUCCESS only when the list
            // was accepted. Any other status code shows the failure toast.
            int status = wifiManager.addNetworkSuggestions(list);
            if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getContext().getResources().getString(R.string.conntected_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Connection path for releases below Android 10. It does nothing when the device is already on
     * Wi-Fi, and otherwise adds and selects the event network and listens for Wi-Fi state changes.
     */
    public void connectToWifi() {
        if (!isConnectedViaWifi()) {
            String networkSSID = meetmap.getWifi_name();
            String networkPass = meetmap.getWifi_pass();

            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Turns the radio on first, because adding and enabling a network has no effect while
            // Wi-Fi is off.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects ASCII SSIDs and pre-shared keys wrapped in double quotes;
            // without quotes, the values are read as hex.
            conf.SSID = String.format("\"%s\"", networkSSID);
            conf.preSharedKey = String.format("\"%s\"", networkPass);
            // addNetwork returns the new network id, or -1 when the configuration is refused.
            int netId = wifiManager.addNetwork(conf);
            // Dropping the current link, enabling the new id with disableOthers set to true, and
            // then reconnecting makes the device move to the event network and not to a network it
            // saved earlier.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The flag keeps the receiver registered at most once, however many times the user
            // confirms, and tells onDestroy whether there is anything to unregister.
            if (!receiverRegistered) {
                getActivity().registerReceiver(mReceiver, filter);
                receiverRegistered = true;
            }
        }
    }

    /**
     * True while mReceiver is registered on the host activity. It is set only by connectToWifi and
     * cleared only by onDestroy.
     */
    private boolean receiverRegistered = false;

    /**
     * Unregisters the receiver from the same activity it was registered on, before the superclass
     * tears the fragment down.
     */
    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(mReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    private final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Reports the Wi-Fi radio state after connectToWifi has run. It shows success when the radio
     * is enabled and failure when it is disabled, and it ignores the enabling, disabling and
     * unknown states.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // The default of 0 equals WIFI_STATE_DISABLING, so a broadcast without the extra
                // shows no toast.
                int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiStateExtra) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Toast.makeText(context, getContext().getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Toast.makeText(context, getContext().getResources().getString(R.string.conntected_fail), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    };

    /**
     * Reads the Wi-Fi network info through ConnectivityManager. It is true only when that network
     * is currently connected, not just available.
     */
    private boolean isConnectedViaWifi() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Loads the event, fills each section and hides the empty page whenever a section has content.
     * Sections come in this order: dates or logo, description, map points, blank pages, then
     * social links. setAddress runs last so that infoCellAux is set before any click handler
     * attached here can fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_event_info2, container, false);
        emptyPage = view.findViewById(R.id.empty_page_info);
        logo_event = view.findViewById(R.id.info_logo);
        info_date_layout = view.findViewById(R.id.info_date_layout);
        day = view.findViewById(R.id.info_day);
        date = view.findViewById(R.id.info_date);
        title_location = view.findViewById(R.id.event_info_title_location);
        street_location = view.findViewById(R.id.event_info_desc_location);
        arrowLocation = view.findViewById(R.id.info_arrow_location);
        pointsLayout = view.findViewById(R.id.event_info_points_layout);
        image_zoom = view.findViewById(R.id.info_image_zoom);
        web = view.findViewById(R.id.event_info_web);
        youtube = view.findViewById(R.id.event_info_youtube);
        twitter = view.findViewById(R.id.event_info_twitter);
        facebook = view.findViewById(R.id.event_info_facebook);
        instagram = view.findViewById(R.id.event_info_instagram);
        linkedin = view.findViewById(R.id.event_info_linkedin);
        separatorSocial = view.findViewById(R.id.separator_socialmedia);
        separatorLocation = view.findViewById(R.id.separator_location);
        mapLayout = view.findViewById(R.id.layout_info_map);
        event_info_networks = view.findViewById(R.id.event_info_networks);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        eventsDAOImplem = daoFactory.createEventsDAOImplem();

        // The event id comes from PreferencesNorralix. Every later step, and the menu and map
        // callbacks, read this meetmap instance.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()),getActivity());
        getActivity().setTitle(meetmap.getTitle());
        // Local dates have the form yyyy-MM-dd HH:mm:ss, so the first space-separated token is the
        // day. Matching day tokens mean a single-day event, which gets one date instead of a
        // range.
        String date1[] = meetmap.getDateStartLocal(getActivity()).split(" ");
        String date2[] = meetmap.getDateEndLocal(getActivity()).split(" ");
        if(date1[0].equals(date2[0])){
            day.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(getActivity())));
        } else {
            day.setText( ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(getActivity())) + " - " + ParseLocalTime.getStyleDateYear(meetmap.getDateEndLocal(getActivity())));
        }
        // The full strings are compared, so only an identical start and end show a single time.
        // Different times on the same day show a start–end hour range.
        if(meetmap.getDateStartLocal(getActivity()).equals(meetmap.getDateEndLocal(getActivity()))){
            date.setText( ParseLocalTime.parseHour(meetmap.getDateStartLocal(getActivity())));
        } else {
            date.setText( ParseLocalTime.parseHour(meetmap.getDateStartLocal(getActivity())) + " - " + ParseLocalTime.parseHour(meetmap.getDateEndLocal(getActivity())));
        }


        // The hub event shows no date row. It shows its logo only when logo_color holds an image
        // URL, and a shown logo counts as content for the empty page.
        if (meetmap.getId() == PreferencesNorralix.getHubEvent(getActivity())) {
            info_date_layout.setVisibility(View.GONE);
            if(meetmap.getLogo_color().equals("")){
                logo_event.setVisibility(View.GONE);
            } else {
                emptyPage.setVisibility(View.GONE);
                logo_event.setVisibility(View.VISIBLE);
                Picasso.get().load(meetmap.getLogo_color()).into(logo_event);
            }
        } else {
            info_date_layout.setVisibility(View.VISIBLE);
            logo_event.setVisibility(View.GONE);
        }
        // This check runs after the hub branch, so hidden_dates = 1 hides the date row in either
        // case. Any other value treats the dates as content and hides the empty page, even for a
        // hub event whose date row is already hidden.
        if (meetmap.getHidden_dates() == 1) {
            info_date_layout.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }


        NestedScrollView scroll = view.findViewById(R.id.layoutDetailInfomap);
        ImageView img = view.findViewById(R.id.imagetrans);
        // A transparent image lies over the map. While a finger is down or moving, it stops the
        // NestedScrollView from stealing the gesture and returns false so the map below still gets
        // the events, which lets the map pan without scrolling the page.
        img.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow NestedScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    // On release, the scroll view may intercept again. Returning true consumes the
                    // up event at the overlay.
                    case MotionEvent.ACTION_UP:
                        // Allow NestedScrollView to intercept touch events.
                        scroll.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scroll.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Any other action, such as a cancel, is consumed at the overlay and leaves
                    // the intercept flag as it was.
                    default:
                        return true;
                }
            }
        });


        WebView descriptionWebView = view.findViewById(R.id.event_info_desc_webview);
        CardView cardViewDescription = view.findViewById(R.id.event_info_desc_cardview);

        // An empty description hides the whole card. A non-empty one is shown in a WebView so that
        // its HTML formatting is kept.
        if(meetmap.getDescription().equals("")){
            cardViewDescription.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
            cardViewDescription.setVisibility(View.VISIBLE);

            descriptionWebView.setScrollbarFadingEnabled(true);
            descriptionWebView.setVerticalScrollBarEnabled(false);

            WebSettings settings = descriptionWebView.getSettings();
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowFileAccess(true);

            // Wraps the title and description in a minimal document with a white background. The
            // whole string goes through PreferencesApp.sanitizeHtml before it is loaded with a
            // null base URL.
            String descriptionHtml="<!DOCTYPE html><html><head><title>" + meetmap.getTitle() + "</title></head><body style=\"background-color:white;\" >"
                    + meetmap.getDescription() + "</body></html>";
            descriptionWebView.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(descriptionHtml), "text/html", "utf-8", null);
        }

        // The map loads asynchronously. onMapReady sets map later, so code that runs before then
        // finds map still null.
        this.mapFragment = (WorkaroundMapFragment) this.getChildFragmentManager().findFragmentById(R.id.info_map);
        mapFragment.getMapAsync(this);
        ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                    }
                });

        // Ids start at 1 so that the InfoCell default id of 0 can mean no point was picked. For
        // example, three points produce rows with ids 1, 2 and 3.
        infoCellArrayList = new ArrayList<>();
        for (int i = 0; i < meetmap.mapPointArrayList().size(); i++) {
            MapPoint mapPoint = meetmap.mapPointArrayList().get(i);
            InfoCell infoCell = new InfoCell();
            infoCell.setId(i + 1);
            infoCell.setTitle(mapPoint.getName());
            infoCell.setValue(mapPoint.getAddress());
            infoCell.setLat(mapPoint.getLat());
            infoCell.setLng(mapPoint.getLng());
            infoCellArrayList.add(infoCell);
        }
        // With no points, the points row, its separator and the map are all hidden, and no click
        // listeners are attached, so the handlers below that read infoCellAux never run in that
        // case.
        if(infoCellArrayList.size() == 0){
            pointsLayout.setVisibility(View.GONE);
            separatorLocation.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
            // The arrow suggests a choice, so it only shows when there are at least two points.
            if(infoCellArrayList.size() == 1){
                arrowLocation.setVisibility(View.GONE);
            } else {
                arrowLocation.setVisibility(View.VISIBLE);
            }

            // With one point, a tap just restores that point's name and address. With more points,
            // it opens the chooser dialog.
            pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoCellArrayList.size() == 1) {
                        MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
                        title_location.setText(mapPoint.getName());
                        street_location.setText(mapPoint.getAddress());
                    } else {
                        selectPoint();
                    }
                }
            });

            // Tints the zoom button with the event colour. The button centres the map on the
            // chosen point at zoom 15, and it does nothing until onMapReady has set map.
            image_zoom.setColorFilter(PreferencesNorralix.getColor(getContext()));
            image_zoom.setAlpha(0.8f);
            image_zoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map != null) {
                        moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 1);
                    }
                }
            });
        }

        blankPageArrayList = new ArrayList<>();
        // The page list is passed to the adapter, and a tapped page opens in
        // BlankPageEmbedActivity with the BlankPage under the extra "page".
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase, 1, getActivity()));
        recyclerViewBlankPage = view.findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());
        blankPageAdapter = new BlankPageAdapter(getActivity(), blankPageArrayList, new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlankPage item) {
                Intent intent = new Intent(getActivity(), BlankPageEmbedActivity.class);
                intent.putExtra("page", item);
                startActivity(intent);
            }
        });
        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);
        // Nested scrolling is turned off so that the outer NestedScrollView scrolls the list
        // together with the rest of the page.
        recyclerViewBlankPage.setNestedScrollingEnabled(false);
        blankPageAdapter.notifyDataSetChanged();
        // With no pages, the separator above the social links is hidden. Any page counts as
        // content for the empty page.
        if(blankPageArrayList.size() == 0){
            separatorSocial.setVisibility(View.GONE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }

        loadSocialNetworks();
        setAddress();

        return view;
    }


    /**
     * The network row starts hidden, and each non-empty link shows it, shows its own icon and
     * hides the empty page. The row stays hidden only when all six links are empty.
     */
    public void loadSocialNetworks(){
        event_info_networks.setVisibility(View.GONE);
        if(meetmap.getWeb().equals("")){
            web.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);

            // The website link opens through PreferencesApp.openUrl directly, while the social
            // icons below go through openLink.
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = meetmap.getWeb();
                    PreferencesApp.openUrl(url, getActivity());
                }
            });
        }

        if(meetmap.getUrlFacebook().equals("")){
            facebook.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            facebook.setVisibility(View.VISIBLE);

            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(meetmap.getUrlFacebook(), "facebook");
                }
            });
        }

        if(meetmap.getUrlLinkedin().equals("")){
            linkedin.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            linkedin.setVisibility(View.VISIBLE);

            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(meetmap.getUrlLinkedin(), "linkedin");
                }
            });
        }

        if(meetmap.getUrlTwitter().equals("")){
            twitter.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            twitter.setVisibility(View.VISIBLE);

            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(meetmap.getUrlTwitter(), "twitter");
                }
            });
        }

        if(meetmap.getUrlInstagram().equals("")){
            instagram.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            instagram.setVisibility(View.VISIBLE);

            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(meetmap.getUrlInstagram(), "instagram");
                }
            });
        }

        if(meetmap.getUrlYoutube().equals("")){
            youtube.setVisibility(View.GONE);
        } else {
            event_info_networks.setVisibility(View.VISIBLE);
            emptyPage.setVisibility(View.GONE);
            youtube.setVisibility(View.VISIBLE);

            youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(meetmap.getUrlYoutube(), "youtube");
                }
            });
        }
    }


    /**
     * When there is at least one point, it shows the first point and makes it the chosen point. It
     * builds a new InfoCell with id 1, so the chosen point does not share the selected flag with
     * the first list row.
     */
    public void setAddress() {
        if (infoCellArrayList.size() > 0) {
            MapPoint mapPoint = meetmap.mapPointArrayList().get(0);

            title_location.setText(mapPoint.getName());
            street_location.setText(mapPoint.getAddress());

            InfoCell infoCell = new InfoCell();
            infoCell.setId(1);
            infoCell.setTitle(mapPoint.getName());
            infoCell.setValue(mapPoint.getAddress());
            infoCell.setLat(mapPoint.getLat());
            infoCell.setLng(mapPoint.getLng());
            infoCellAux = infoCell;
        }
    }


    /**
     * Shows a location chooser built from the meeting slot dialog layout, with the time, progress
     * and no-slots views hidden. A row tap only marks the row; the map and address change only
     * when Select is pressed.
     */
    public void selectPoint() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = inflater.inflate(R.layout.dialog_meeting_choose_date_slots, null);
        alertDialogBuilder.setView(promptView);
        // Tapping outside the dialog or pressing back does not close it, so only the Cancel and
        // Select buttons do.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        RecyclerView recyclerViewSlots = promptView.findViewById(R.id.dialog_meeting_recycler_slots);
        recyclerViewSlots.setVisibility(View.VISIBLE);
        TextView titleChooseSlots = promptView.findViewById(R.id.title_choose_slots);
        TextView timeSlot = promptView.findViewById(R.id.dialog_meeting_time);
        TextView selectBt = promptView.findViewById(R.id.dialog_meeting_select_button);
        TextView cancelBt = promptView.findViewById(R.id.dialog_meeting_cancel_button);
        TextView textViewNoSlots = promptView.findViewById(R.id.no_slots);
        ProgressBar progressBar = promptView.findViewById(R.id.progress_bar_meetings);
        progressBar.setVisibility(View.GONE);
        textViewNoSlots.setVisibility(View.GONE);
        timeSlot.setVisibility(View.GONE);
        titleChooseSlots.setText(getString(R.string.locations));


        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        selectBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 would mean no point was ever set. When map is still null, the camera,
                // markers and labels are left unchanged, but the dialog still closes.
                if (infoCellAux.getId() != 0) {
                    if (map != null) {
                        // maxZoom 0 fits all markers instead of zooming in, and it redraws the
                        // chosen marker in red and the rest in azure.
                        moveGoogleMaps(infoCellAux.getValue(), infoCellAux.getLat(), infoCellAux.getLng(), map, true, 0);
                        title_location.setText(infoCellAux.getTitle());
                        street_location.setText(infoCellAux.getValue());
                    }
                }
                alertDialog.dismiss();
            }
        });

        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell item) {
                // Marks only the row whose id matches the tapped item and clears the flag on every
                // other row. The full refresh redraws the highlight.
                infoCellAux = item;

                for (InfoCell cell : infoCellArrayList) {
                    if (cell.getId() == infoCellAux.getId()) {
                        cell.setSelected(1);
                    } else {
                        cell.setSelected(0);
                    }
                }
                eventInfoAdapter.notifyDataSetChanged();
            }
        });
        recyclerViewSlots.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSlots.setAdapter(eventInfoAdapter);
        recyclerViewSlots.setNestedScrollingEnabled(false);
        alertDialog.show();
    }


    /**
     * Stores the map and places one marker per point. Hue 0 (red) is for the first point and hue
     * 210 (azure) for the rest. Every marker uses the event's address as title and its location as
     * snippet. The camera then fits every marker when there are two or more points, or zooms to 15
     * on a single point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        //get localization
        if (Geocoder.isPresent() && meetmap.mapPointArrayList().size() > 0) {
            Marker marker;
            for (int i = 0; i < meetmap.mapPointArrayList().size(); i++) {
                MapPoint mapPoint = meetmap.mapPointArrayList().get(i);
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latlng = new LatLng(mapPoint.getLat(), mapPoint.getLng());
                if (i == 0) {
                    markerOptions.position(latlng).snippet(meetmap.getLocation()).icon(BitmapDescriptorFactory.defaultMarker(0.0f)).title(meetmap.getAddress());
                    marker = googleMap.addMarker(markerOptions);
                    marker.showInfoWindow();
                } else {
                    markerOptions.position(latlng).snippet(meetmap.getLocation()).icon(BitmapDescriptorFactory.defaultMarker(210.0f)).title(meetmap.getAddress());
                    marker = googleMap.addMarker(markerOptions);
                    marker.showInfoWindow();
                }
                // Marker order matches the point order, which moveGoogleMaps relies on when it
                // redraws markers.
                markerList.add(marker);
            }
            if (meetmap.mapPointArrayList().size() > 1) {


                // Create LatLngBounds and include all your markers inside it
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markerList) {

                    builder.include(m.getPosition());
                }
                LatLngBounds bounds = builder.build();

                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;

                int padding = 250;

                // This overload takes bounds, width, height and padding, so the markers are fitted
                // into a box as wide as the screen, 250 px high, with no padding.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, padding, 0);

                googleMap.animateCamera(cameraUpdate);
            } else if (meetmap.mapPointArrayList().size() == 1) {
                MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
                LatLng latlng = new LatLng(mapPoint.getLat(), mapPoint.getLng());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
            }
        }
    }

    /**
     * Moves the camera, then redraws markerList. Any marker whose position equals the given lat
     * and lng exactly becomes red, and every other marker becomes azure. For example, with markers
     * A, B and C and B's coordinates, A and C come back azure and B red, in the same order.
     */
    public void moveGoogleMaps(String name, double lat, double lng, GoogleMap googleMapView, boolean hasAnimation, int maxZoom) {
        LatLng latLng = new LatLng(lat, lng);
        // maxZoom 1 centres on the point at zoom 15, animated or not. Any other value fits every
        // marker into a box as wide as the screen and 200 px high.
        if (maxZoom == 1) {    // ZOOM NORMAL
            if (hasAnimation) {
                googleMapView.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                googleMapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        } else {
            // Create LatLngBounds and include all your markers inside it
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : markerList) {
                builder.include(m.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = 200;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, padding, 0);

            googleMapView.animateCamera(cameraUpdate);
        }


        LatLng latlngBlue = new LatLng(infoCellAux.getLat(), infoCellAux.getLng());
        List<Marker> listMarkerMap = new ArrayList<Marker>();
        for (Marker myMarker : markerList) {
            // Exact double comparison works because the coordinates come from the same MapPoint
            // values that were used to build the markers.
            if (myMarker.getPosition().latitude == latLng.latitude && myMarker.getPosition().longitude == latLng.longitude) {
                // Markers cannot change colour in place, so each one is removed and a new one is
                // added. A fresh list collects them so that markerList is not changed while it is
                // being iterated.
                myMarker.remove();
                LatLng latLngMarker = new LatLng(latLng.latitude, latLng.longitude);
                Marker marker = googleMapView.addMarker(new MarkerOptions().position(latLngMarker).snippet(meetmap.getLocation()).icon(BitmapDescriptorFactory.defaultMarker(0.0f)).title(meetmap.getAddress()));
                marker.showInfoWindow();
                listMarkerMap.add(marker);
            } else {
                myMarker.remove();
                myMarker = googleMapView.addMarker(new MarkerOptions().position(myMarker.getPosition()).snippet(meetmap.getLocation()).icon(BitmapDescriptorFactory.defaultMarker(210.0f)).title(meetmap.getAddress()));
                myMarker.showInfoWindow();
                listMarkerMap.add(myMarker);
            }
        }
        // Swaps in the new markers so that later calls and bounds fits use markers that are still
        // on the map.
        markerList.clear();
        markerList.addAll(listMarkerMap);
    }


    /**
     * Attaches the fall-down layout animation, refreshes the adapter and schedules the animation
     * so it plays on the next layout pass. It expects the RecyclerView to already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }


    /**
     * Every social icon opens its URL the same way, through PreferencesApp.openUrl with the
     * fragment's context.
     */
    public void openLink(String link, String inter) {
        PreferencesApp.openUrl(link, getContext());
    }
}
