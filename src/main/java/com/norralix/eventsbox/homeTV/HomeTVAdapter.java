/*
 * Builds a scrolling home screen in which each HomeTV entry becomes one row: either a cover header
 * or a sideways carousel of menus, exhibitors, speakers, sponsors, attendees, videos, photos or
 * agenda sessions. The entry's type is turned into a view type number from 0 to 8, and that number
 * picks both the inflated layout and the ViewHolder subclass. onBindViewHolder then filters the
 * content lists held by the adapter, using the entry's layout id, content type and comma-separated
 * id_content string, and gives the result to a new child adapter for that row. The add methods
 * must supply those lists before a row binds, because binding reads whatever list is held at that
 * moment. Every click, from the header, a "show all" button or a child adapter, goes to the one
 * OnItemClickListener given to the constructor.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.model.HomeTV;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.model.Sort.SortAgendaDateTime;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.videos.Video;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Outer adapter for the home screen. Rows are built from homeTVArrayList, while the other lists
 * are only read when a row of the matching kind is bound.
 */
public class HomeTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating child adapters, reading the stored color and token, and converting agenda
     * dates to local time.
     */
    private final Context mContext;
    /**
     * Event settings that drive the header's visibility flags and whether confirmed meetings are
     * mixed into agenda rows.
     */
    private final Meetmap meetmap;
    /**
     * Sets the row order and count. The constructor keeps this reference as given.
     */
    private final ArrayList<HomeTV> homeTVArrayList;
    /**
     * Each content list starts empty, so a row bound before its add method is called gets an empty
     * filtered list and shows its empty view instead of throwing.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList = new ArrayList<>();
    private ArrayList<Exhibitor> exhibitorArrayList = new ArrayList<>();
    /**
     * Exhibitor categories are not used for filtering here. They are only passed through to the
     * exhibitor carousel adapter.
     */
    private ArrayList<CatExhibitor> catExhibitorArrayList = new ArrayList<>();
    private ArrayList<Speaker> speakerArrayList = new ArrayList<>();
    private ArrayList<Sponsor> sponsorArrayList = new ArrayList<>();
    private ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
    private ArrayList<Video> videoArrayList = new ArrayList<>();
    /**
     * Video tags are only passed through to the video carousel adapter.
     */
    private ArrayList<VideoTag> videoTagArrayList = new ArrayList<>();
    /**
     * Despite its name, this holds Gallery objects. The photo row flattens the selected galleries
     * into one list of Photo.
     */
    private ArrayList<Gallery> photoArrayList = new ArrayList<>();
    /**
     * Source for agenda rows. Confirmed meetings are added separately at bind time and are never
     * stored here.
     */
    private ArrayList<Agenda> agendaArrayList = new ArrayList<>();

    /**
     * Single receiver for all clicks in every row, including the clicks that child adapters
     * forward.
     */
    private final OnItemClickListener listener;

    /**
     * Maps the entry's type to the view type number that onCreateViewHolder and onBindViewHolder
     * switch on. The three switches must use the same numbers. Any type not listed, including the
     * header type, falls to 0 and is drawn as the header.
     */
    @Override
    public int getItemViewType(int position) {

        HomeTV homeTV = homeTVArrayList.get(position);

        switch (homeTV.getType()){
            case EXPLORE:
                return 1;
            case EXHIBITORS:
                return 2;
            case SPEAKERS:
                return 3;
            case SPONSORS:
                return 4;
            case ATTENDEES:
                return 5;
            case VIDEOS:
                return 6;
            case PHOTOS:
                return 7;
            case AGENDA:
                return 8;
            default:
                return 0;
        }

    }

    /**
     * Only stores references. The content lists stay empty until the add methods are called.
     */
    public HomeTVAdapter(Context mContext, Meetmap meetmap, ArrayList<HomeTV> homeTVArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.meetmap = meetmap;
        this.homeTVArrayList = homeTVArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the held reference rather than copying the list. Nothing is notified from here, so
     * rows that are already bound keep their old content until they are bound again.
     */
    public void addMenu(ArrayList<DynamicMenu> dynamicMenuArrayList){
        this.dynamicMenuArrayList = dynamicMenuArrayList;
    }

    /**
     * Both lists are swapped together. The exhibitor list is filtered per row, and the category
     * list is handed unchanged to each exhibitor carousel.
     */
    public void addExhibitors(ArrayList<Exhibitor> exhibitorArrayList, ArrayList<CatExhibitor> catExhibitorArrayList){
        this.exhibitorArrayList = exhibitorArrayList;
        this.catExhibitorArrayList = catExhibitorArrayList;
    }

    /**
     * Swaps the speaker source list. It is read the next time a speaker row binds.
     */
    public void addSpeakers(ArrayList<Speaker> speakerArrayList){
        this.speakerArrayList = speakerArrayList;
    }

    /**
     * Swaps the sponsor source list. It is read the next time a sponsor row binds.
     */
    public void addSponsors(ArrayList<Sponsor> sponsorArrayList){
        this.sponsorArrayList = sponsorArrayList;
    }

    /**
     * Swaps the attendee source list. Each attendee row reorders its own copy, so this list is
     * left untouched.
     */
    public void addAttendees(ArrayList<Attendee> attendeeArrayList){
        this.attendeeArrayList = attendeeArrayList;
    }

    /**
     * Stores the videos to filter and the tags that the video carousel receives alongside them.
     */
    public void addvideos(ArrayList<Video> videoArrayList, ArrayList<VideoTag> videoTagArrayList){
        this.videoArrayList = videoArrayList;
        this.videoTagArrayList = videoTagArrayList;
    }

    /**
     * Stores the galleries whose photos the photo rows collect.
     */
    public void addPhotos(ArrayList<Gallery> photoArrayList){
        this.photoArrayList = photoArrayList;
    }

    /**
     * Stores the sessions that agenda rows filter. Confirmed meetings are added on top of these at
     * bind time.
     */
    public void addAgenda(ArrayList<Agenda> agendaArrayList){
        this.agendaArrayList = agendaArrayList;
    }

    /**
     * Creates a holder for one of the nine view types.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_header, parent, false);
        View viewExplore = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_explore, parent, false);
        View viewExhibitors = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_exhibitors, parent, false);
        View viewSpeakers = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_speakers, parent, false);
        View viewSponsors = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_sponsors, parent, false);
        View viewAttendees = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_attendees, parent, false);
        View viewVideos = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_videos, parent, false);
        View viewPhotos = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_photos, parent, false);
        View viewAgenda = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_home_tv_agendas, parent, false);

        // The cases must match the numbers returned by getItemViewType. Otherwise a holder of the
        // wrong class reaches onBindViewHolder and its cast fails.
        switch (viewType) {
            case 0:
                return new HomeTVAdapter.ViewHolderHeader(viewHeader);
            case 1:
                return new HomeTVAdapter.ViewHolderExplore(viewExplore);
            case 2:
                return new HomeTVAdapter.ViewHolderExhibitors(viewExhibitors);
            case 3:
                return new HomeTVAdapter.ViewHolderSpeakers(viewSpeakers);
            case 4:
                return new HomeTVAdapter.ViewHolderSponsors(viewSponsors);
            case 5:
                return new HomeTVAdapter.ViewHolderAttendees(viewAttendees);
            case 6:
                return new HomeTVAdapter.ViewHolderVideos(viewVideos);
            case 7:
                return new HomeTVAdapter.ViewHolderPhotos(viewPhotos);
            case 8:
                return new HomeTVAdapter.ViewHolderAgenda(viewAgenda);
        }

        // Reached only for a viewType outside 0 to 8, which falls back to the header holder.
        return new HomeTVAdapter.ViewHolderHeader(viewHeader);
    }

    /**
     * Fills a holder for its row. Every bind builds a fresh filtered list and a new child adapter,
     * so a row scrolled back into view is rebuilt from the current content lists.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Read for every row, although the header case uses meetmap rather than this entry.
        HomeTV homeTV = homeTVArrayList.get(position);

        // Switches on the holder's own type. That type came from getItemViewType for this
        // position, so the cast in each case matches.
        switch (holder.getItemViewType()) {
            case 0:
                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;

                // A fixed picture is loaded first so the header has an image when the event has no
                // cover page image. The later load below targets the same ImageView and replaces
                // this one.
                String url = "https://s39023.pcdn.co/wp-content/uploads/2021/03/Brooklyn-Bridge-at-Night-Sunrise-from-Manhattan.jpg.optimal.jpg";

                Picasso.get().load(url).into(viewHolderHeader.imageView);

                // White rounded background for the open-video button, with its text in the color
                // returned by the stored preference.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(10);
                gradientDrawable.setColor(Color.WHITE);

                viewHolderHeader.open_video.setBackground(gradientDrawable);
                viewHolderHeader.open_video.setTextColor(PreferencesNorralix.getColor(mContext));

                // Every header flag counts as on only when it equals 1. Any other value hides the
                // matching view.
                if(meetmap.getEnable_video_coverpage() == 1){
                    viewHolderHeader.open_video.setVisibility(View.VISIBLE);
                }else{
                    viewHolderHeader.open_video.setVisibility(View.GONE);
                }

                if(meetmap.getShow_home_title() == 1){
                    viewHolderHeader.title.setVisibility(View.VISIBLE);
                    viewHolderHeader.title.setText(meetmap.getTitle());
                }else{
                    viewHolderHeader.title.setVisibility(View.GONE);
                }

                // When the description is enabled, the plain TextView is still hidden and only
                // receives the text. The text is actually shown through the WebView below.
                if(meetmap.getShow_home_desc() == 1){
                    viewHolderHeader.desc.setVisibility(View.GONE);
                    viewHolderHeader.desc.setText(meetmap.getDescription_coverpage());
                    // The WebView gets a transparent background, so the description draws over the
                    // cover image rather than over a white page.
                    viewHolderHeader.desc_webview.setScrollbarFadingEnabled(true);
                    viewHolderHeader.desc_webview.setVerticalScrollBarEnabled(false);
                    WebSettings settings = viewHolderHeader.desc_webview.getSettings();
                    settings.setLoadsImagesAutomatically(true);
                    settings.setAllowFileAccess(true);
                    viewHolderHeader.desc_webview.setBackgroundColor(Color.TRANSPARENT);

                    // Wraps the cover page description in a minimal page with white, centered,
                    // 16px text. The whole page goes through PreferencesApp.sanitizeHtml before
                    // loading, with no base URL and no history URL.
                    String html_webview = "<!DOCTYPE html><html><head><title></title></head><body style=\"color:white; font-size: 16px; text-align: center;\" >" + meetmap.getDescription_coverpage() + "</body></html>";

                    viewHolderHeader.desc_webview.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(html_webview), "text/html", "utf-8", null);
                }else{
                    viewHolderHeader.desc.setVisibility(View.GONE);
                    viewHolderHeader.desc_webview.setVisibility(View.GONE);
                }

                // Shows the start date, converted to local time, in the styled date-with-year
                // format.
                if(meetmap.getShow_home_dates() == 1){
                    viewHolderHeader.date.setVisibility(View.VISIBLE);
                    viewHolderHeader.date.setText(ParseLocalTime.getStyleDateYear(meetmap.getDateStartLocal(mContext)));
                }else{
                    viewHolderHeader.date.setVisibility(View.GONE);
                }

                // Checked after the show-dates flag so that it wins. With both flags equal to 1,
                // the date ends up hidden.
                if(meetmap.getHidden_dates() == 1){
                    viewHolderHeader.date.setVisibility(View.GONE);
                }

                // The shading layer is a separate view over the image, toggled purely by its flag.
                if(meetmap.getEnable_shading_layer() == 1){
                    viewHolderHeader.gradient.setVisibility(View.VISIBLE);
                }else{
                    viewHolderHeader.gradient.setVisibility(View.GONE);
                }

                // Only a non-empty cover page image replaces the fixed picture. The value is
                // compared with equals, so it must not be null.
                if(!meetmap.getImage_coverpage().equals("")){
                    Picasso.get().load(meetmap.getImage_coverpage()).into(viewHolderHeader.imageView);
                }

                // Attaches the open-video click for this header. The button can only be used when
                // its visibility above is VISIBLE.
                viewHolderHeader.bind(listener);

                break;
            case 1:
                ViewHolderExplore viewHolderExplore = (ViewHolderExplore) holder;
                // Explore rows hide their title with GONE, which drops its space. The other
                // carousel rows use INVISIBLE and keep it.
                viewHolderExplore.title.setText(homeTV.getTitle());

                if(homeTV.getHidden_title() == 1){
                    viewHolderExplore.title.setVisibility(View.GONE);
                }else{
                    viewHolderExplore.title.setVisibility(View.VISIBLE);
                }

                // With 0 to 4 menu entries, fixed buttons are used and the grid is hidden. With
                // more than 4, the grid is used and the buttons are hidden. For example, with 2
                // entries only title1 and title2 show, filled with the names at index 0 and 1.
                if(dynamicMenuArrayList.size() == 0){
                    viewHolderExplore.recyclerView.setVisibility(View.GONE);
                    viewHolderExplore.titleParent.setVisibility(View.GONE);
                    viewHolderExplore.title1.setVisibility(View.GONE);
                    viewHolderExplore.title2.setVisibility(View.GONE);
                    viewHolderExplore.title3.setVisibility(View.GONE);
                    viewHolderExplore.title4.setVisibility(View.GONE);
                }else if(dynamicMenuArrayList.size() == 1){
                    viewHolderExplore.recyclerView.setVisibility(View.GONE);
                    viewHolderExplore.titleParent.setVisibility(View.VISIBLE);
                    viewHolderExplore.title1.setVisibility(View.VISIBLE);
                    viewHolderExplore.title2.setVisibility(View.GONE);
                    viewHolderExplore.title3.setVisibility(View.GONE);
                    viewHolderExplore.title4.setVisibility(View.GONE);
                    viewHolderExplore.title1.setText(dynamicMenuArrayList.get(0).getName());
                }else if(dynamicMenuArrayList.size() == 2){
                    viewHolderExplore.recyclerView.setVisibility(View.GONE);
                    viewHolderExplore.titleParent.setVisibility(View.VISIBLE);
                    viewHolderExplore.title1.setVisibility(View.VISIBLE);
                    viewHolderExplore.title2.setVisibility(View.VISIBLE);
                    viewHolderExplore.title3.setVisibility(View.GONE);
                    viewHolderExplore.title4.setVisibility(View.GONE);
                    viewHolderExplore.title1.setText(dynamicMenuArrayList.get(0).getName());
                    viewHolderExplore.title2.setText(dynamicMenuArrayList.get(1).getName());
                }else if(dynamicMenuArrayList.size() == 3){
                    viewHolderExplore.recyclerView.setVisibility(View.GONE);
                    viewHolderExplore.titleParent.setVisibility(View.VISIBLE);
                    viewHolderExplore.title1.setVisibility(View.VISIBLE);
                    viewHolderExplore.title2.setVisibility(View.VISIBLE);
                    viewHolderExplore.title3.setVisibility(View.VISIBLE);
                    // With exactly three entries, the fourth button is INVISIBLE rather than GONE,
                    // so it still takes its space in the button row.
                    viewHolderExplore.title4.setVisibility(View.INVISIBLE);
                    viewHolderExplore.title1.setText(dynamicMenuArrayList.get(0).getName());
                    viewHolderExplore.title2.setText(dynamicMenuArrayList.get(1).getName());
                    viewHolderExplore.title3.setText(dynamicMenuArrayList.get(2).getName());
                }else if(dynamicMenuArrayList.size() == 4){
                    viewHolderExplore.recyclerView.setVisibility(View.GONE);
                    viewHolderExplore.titleParent.setVisibility(View.VISIBLE);
                    viewHolderExplore.title1.setVisibility(View.VISIBLE);
                    viewHolderExplore.title2.setVisibility(View.VISIBLE);
                    viewHolderExplore.title3.setVisibility(View.VISIBLE);
                    viewHolderExplore.title4.setVisibility(View.VISIBLE);
                    viewHolderExplore.title1.setText(dynamicMenuArrayList.get(0).getName());
                    viewHolderExplore.title2.setText(dynamicMenuArrayList.get(1).getName());
                    viewHolderExplore.title3.setText(dynamicMenuArrayList.get(2).getName());
                    viewHolderExplore.title4.setText(dynamicMenuArrayList.get(3).getName());
                }else if(dynamicMenuArrayList.size() > 4){
                    viewHolderExplore.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderExplore.titleParent.setVisibility(View.GONE);
                    viewHolderExplore.title1.setVisibility(View.GONE);
                    viewHolderExplore.title2.setVisibility(View.GONE);
                    viewHolderExplore.title3.setVisibility(View.GONE);
                    viewHolderExplore.title4.setVisibility(View.GONE);
                }

                // One drawable instance is shared as the background of all four buttons. It is
                // filled with the stored color and has rounded corners.
                GradientDrawable gradientDrawable1 = new GradientDrawable();
                gradientDrawable1.setCornerRadius(10);
                gradientDrawable1.setColor(PreferencesNorralix.getColor(mContext));

                viewHolderExplore.title1.setBackground(gradientDrawable1);
                viewHolderExplore.title2.setBackground(gradientDrawable1);
                viewHolderExplore.title3.setBackground(gradientDrawable1);
                viewHolderExplore.title4.setBackground(gradientDrawable1);

                // All four click listeners are set whatever the entry count, each bound to a fixed
                // index from 0 to 3. They read dynamicMenuArrayList when clicked, not when bound.
                viewHolderExplore.title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(dynamicMenuArrayList.get(0));
                    }
                });

                viewHolderExplore.title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(dynamicMenuArrayList.get(1));
                    }
                });

                viewHolderExplore.title3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(dynamicMenuArrayList.get(2));
                    }
                });

                viewHolderExplore.title4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick(dynamicMenuArrayList.get(3));
                    }
                });

                // The grid adapter is built and attached even when the grid is hidden. Its item
                // clicks are forwarded unchanged to onMenuClick.
                HomeTVExploreAdapter homeTVExploreAdapter = new HomeTVExploreAdapter(mContext, dynamicMenuArrayList, new HomeTVExploreAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(DynamicMenu dynamicMenu) {
                        listener.onMenuClick(dynamicMenu);
                    }
                });

                viewHolderExplore.recyclerView.setAdapter(homeTVExploreAdapter);
                // Span count 2 with horizontal orientation lays the menu entries out in two rows
                // that scroll sideways.
                viewHolderExplore.recyclerView.setLayoutManager(new GridLayoutManager(mContext,2,GridLayoutManager.HORIZONTAL,false));

                break;
            case 2:
                // Attaches the "show all" click for this row's entry before the content is filled.
                ViewHolderExhibitors viewHolderExhibitors = (ViewHolderExhibitors) holder;
                viewHolderExhibitors.bind(homeTV,listener);

                viewHolderExhibitors.title.setText(homeTV.getTitle());
                // Hidden titles use INVISIBLE, so the title keeps its height and the carousel does
                // not move up.
                if(homeTV.getHidden_title() == 1){
                    viewHolderExhibitors.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderExhibitors.title.setVisibility(View.VISIBLE);
                }

                // Built fresh on each bind. Layout 57 takes every exhibitor, 58 filters by
                // category and 59 takes exhibitors by id. Any other layout id leaves the list
                // empty, so the empty view shows.
                ArrayList<Exhibitor> arrayList = new ArrayList<>();

                // Select all
                if(homeTV.getId_layout() == 57){
                    arrayList.addAll(exhibitorArrayList);
                }else if(homeTV.getId_layout() == 58){
                    // Select categories
                    String[] ids = homeTV.getId_content().split(",");

                    ArrayList<String> arrayListCategories = new ArrayList<>(Arrays.asList(ids));

                    // Results keep the order of exhibitorArrayList, not the order of ids in
                    // id_content.
                    for (Exhibitor exhibitor : exhibitorArrayList){

                        // Each exhibitor's categories are split the same way, without trimming.
                        // For example, selected "3,7" and exhibitor "7,9" match on "7".
                        String[] categoryStr = exhibitor.getCategories().split(",");

                        // Add the exhibitor if any of its categories is selected
                        for (String cat : categoryStr){
                            // The break adds an exhibitor once even when several of its categories
                            // are selected.
                            if(arrayListCategories.contains(cat)){
                                arrayList.add(exhibitor);
                                break;
                            }
                        }

                    }

                }else if(homeTV.getId_layout() == 59){
                    // Select manually
                    String[] ids = homeTV.getId_content().split(",");

                    // Ids in id_content with no matching exhibitor are ignored. Each exhibitor is
                    // added at most once, because the loop runs over exhibitors, not over ids.
                    ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids));

                    for (Exhibitor exhibitor : exhibitorArrayList){

                        // The numeric id is turned into a string so it can be compared with the
                        // split text.
                        if(arrayListIds.contains(String.valueOf(exhibitor.getId()))){
                            arrayList.add(exhibitor);
                        }

                    }

                }

                // The click hands the listener the filtered list and the position within it, so
                // the receiver can page through exactly what this row shows.
                HomeTVExhibitorsAdapter homeTVExhibitorsAdapter = new HomeTVExhibitorsAdapter(mContext,arrayList,catExhibitorArrayList,new HomeTVExhibitorsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Exhibitor exhibitor, int position) {
                        listener.onExhibitorClick(exhibitor,arrayList,position);
                    }
                });

                viewHolderExhibitors.recyclerView.setAdapter(homeTVExhibitorsAdapter);
                // A horizontal linear carousel, unlike the two-row grid used by the explore row.
                viewHolderExhibitors.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                // The "show all" text uses the same stored color as the explore buttons.
                viewHolderExhibitors.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                // Rounded border with a light grey 2px stroke and no fill, drawn around the
                // empty-state view.
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setCornerRadius(10);
                gradientDrawable2.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderExhibitors.empty.setBackground(gradientDrawable2);

                // An empty result swaps the carousel and "show all" for the empty view. A
                // non-empty result does the reverse, so a recycled holder is always reset.
                if(arrayList.size() == 0){
                    viewHolderExhibitors.recyclerView.setVisibility(View.GONE);
                    viewHolderExhibitors.empty.setVisibility(View.VISIBLE);
                    viewHolderExhibitors.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderExhibitors.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderExhibitors.empty.setVisibility(View.GONE);
                    viewHolderExhibitors.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                // Same bind pattern as the exhibitor row.
                ViewHolderSpeakers viewHolderSpeakers = (ViewHolderSpeakers) holder;
                viewHolderSpeakers.bind(homeTV,listener);

                viewHolderSpeakers.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderSpeakers.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderSpeakers.title.setVisibility(View.VISIBLE);
                }

                // Layout 62 takes all speakers and 63 takes speakers by id. Speakers have no
                // category filter, and any other layout id gives an empty row.
                ArrayList<Speaker> arrayList2 = new ArrayList<>();

                // Select all
                if(homeTV.getId_layout() == 62){
                    arrayList2.addAll(speakerArrayList);
                }else if(homeTV.getId_layout() == 63){
                    // Select manually
                    String[] ids = homeTV.getId_content().split(",");

                    // Manual selection works like the exhibitor one: plain string equals, no
                    // trimming, and the order of speakerArrayList is kept.
                    ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids));

                    for (Speaker speaker : speakerArrayList){

                        if(arrayListIds.contains(String.valueOf(speaker.getId()))){
                            arrayList2.add(speaker);
                        }

                    }
                }

                // The speaker click carries this row's filtered list and the position within it.
                HomeTVSpeakersAdapter homeTVSpeakersAdapter = new HomeTVSpeakersAdapter(mContext,arrayList2,new HomeTVSpeakersAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Speaker speaker, int position) {
                        listener.onSpeakerClick(speaker,arrayList2,position);
                    }
                });

                viewHolderSpeakers.recyclerView.setAdapter(homeTVSpeakersAdapter);
                viewHolderSpeakers.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                viewHolderSpeakers.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable3 = new GradientDrawable();
                gradientDrawable3.setCornerRadius(10);
                gradientDrawable3.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderSpeakers.empty.setBackground(gradientDrawable3);

                // Same empty-state switch as the other carousel rows, driven by the filtered
                // speaker count.
                if(arrayList2.size() == 0){
                    viewHolderSpeakers.recyclerView.setVisibility(View.GONE);
                    viewHolderSpeakers.empty.setVisibility(View.VISIBLE);
                    viewHolderSpeakers.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderSpeakers.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderSpeakers.empty.setVisibility(View.GONE);
                    viewHolderSpeakers.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 4:
                // Same bind pattern as the exhibitor row.
                ViewHolderSponsors viewHolderSponsors = (ViewHolderSponsors) holder;
                viewHolderSponsors.bind(homeTV,listener);

                viewHolderSponsors.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderSponsors.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderSponsors.title.setVisibility(View.VISIBLE);
                }

                // Layout 65 takes all sponsors, 66 filters by category and 67 takes sponsors by
                // id. Any other layout id gives an empty row.
                ArrayList<Sponsor> arrayList3 = new ArrayList<>();

                // Select all
                if(homeTV.getId_layout() == 65){
                    arrayList3.addAll(sponsorArrayList);
                }else if(homeTV.getId_layout() == 66){
                    // Select categories
                    String[] ids = homeTV.getId_content().split(",");

                    ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids));

                    for (Sponsor sponsor : sponsorArrayList){

                        // A sponsor has a single category value rather than a comma list, so it is
                        // matched as one string. For example, selected "2,5" keeps sponsors in
                        // category 2 or 5.
                        if(arrayListIds.contains(String.valueOf(sponsor.getCategory()))){
                            arrayList3.add(sponsor);
                        }

                    }
                }else if(homeTV.getId_layout() == 67){
                    // Select manually
                    String[] ids = homeTV.getId_content().split(",");

                    ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids));

                    for (Sponsor sponsor : sponsorArrayList){

                        // Manual selection compares the sponsor id as text against the split list.
                        if(arrayListIds.contains(String.valueOf(sponsor.getId()))){
                            arrayList3.add(sponsor);
                        }

                    }

                }

                // The entry's banner setting is passed to the sponsor adapter along with the
                // filtered list.
                HomeTVSponsorsAdapter homeTVSponsorsAdapter = new HomeTVSponsorsAdapter(mContext,arrayList3,homeTV.getEnable_banner(),new HomeTVSponsorsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Sponsor sponsor, int position) {
                        listener.onSponsorClick(sponsor,arrayList3,position);
                    }
                });

                viewHolderSponsors.recyclerView.setAdapter(homeTVSponsorsAdapter);
                viewHolderSponsors.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                viewHolderSponsors.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable4 = new GradientDrawable();
                gradientDrawable4.setCornerRadius(10);
                gradientDrawable4.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderSponsors.empty.setBackground(gradientDrawable4);

                // Same empty-state switch as the other carousel rows, driven by the filtered
                // sponsor count.
                if(arrayList3.size() == 0){
                    viewHolderSponsors.recyclerView.setVisibility(View.GONE);
                    viewHolderSponsors.empty.setVisibility(View.VISIBLE);
                    viewHolderSponsors.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderSponsors.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderSponsors.empty.setVisibility(View.GONE);
                    viewHolderSponsors.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 5:
                // Same bind pattern as the exhibitor row.
                ViewHolderAttendees viewHolderAttendees = (ViewHolderAttendees) holder;
                viewHolderAttendees.bind(homeTV,listener);

                viewHolderAttendees.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderAttendees.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderAttendees.title.setVisibility(View.VISIBLE);
                }

                // Attendee rows ignore layout id and id_content and show every attendee. The only
                // change is that attendees with a picture are moved ahead of those without.
                ArrayList<Attendee> arrayList4 = new ArrayList<>();
                ArrayList<Attendee> arrayList4_bp = new ArrayList<>();
                ArrayList<Attendee> arrayList4_def = new ArrayList<>();

                // Attendees with a picture go first
                for (Attendee attendee : attendeeArrayList){
                    // An empty image string sends the attendee to the second group. Order inside
                    // each group is kept: A(no image), B(image), C(no image), D(image) becomes B,
                    // D, A, C.
                    if(attendee.getImg(mContext).equals("")){
                        arrayList4_def.add(attendee);
                    }else{
                        arrayList4_bp.add(attendee);
                    }
                }

                // The two groups are joined into a new list, so attendeeArrayList itself is never
                // reordered.
                arrayList4.addAll(arrayList4_bp);
                arrayList4.addAll(arrayList4_def);

                // The click position refers to the reordered list, which is also the list passed
                // to the listener.
                HomeTVAttendeesAdapter homeTVAttendeesAdapter = new HomeTVAttendeesAdapter(mContext,arrayList4,new HomeTVAttendeesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee attendee, int position) {
                        listener.onAttendeeClick(attendee,arrayList4,position);
                    }
                });

                viewHolderAttendees.recyclerView.setAdapter(homeTVAttendeesAdapter);
                viewHolderAttendees.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                viewHolderAttendees.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable5 = new GradientDrawable();
                gradientDrawable5.setCornerRadius(10);
                gradientDrawable5.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderAttendees.empty.setBackground(gradientDrawable5);

                // Empty only when attendeeArrayList itself is empty, because no attendee is
                // filtered out.
                if(arrayList4.size() == 0){
                    viewHolderAttendees.recyclerView.setVisibility(View.GONE);
                    viewHolderAttendees.empty.setVisibility(View.VISIBLE);
                    viewHolderAttendees.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderAttendees.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderAttendees.empty.setVisibility(View.GONE);
                    viewHolderAttendees.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 6:
                // Same bind pattern as the exhibitor row.
                ViewHolderVideos viewHolderVideos = (ViewHolderVideos) holder;
                viewHolderVideos.bind(homeTV,listener);

                viewHolderVideos.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderVideos.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderVideos.title.setVisibility(View.VISIBLE);
                }

                // Layout 68 takes all videos and 70 takes videos by id. Any other layout id gives
                // an empty row.
                ArrayList<Video> arrayList5 = new ArrayList<>();

                // Select all
                if(homeTV.getId_layout() == 68){
                    arrayList5.addAll(videoArrayList);
                }else if(homeTV.getId_layout() == 70){
                    // Select manually
                    String[] ids = homeTV.getId_content().split(",");

                    // Manual selection compares each video id as text and keeps the order of
                    // videoArrayList.
                    ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids));

                    for (Video video : videoArrayList){

                        if(arrayListIds.contains(String.valueOf(video.getId()))){
                            arrayList5.add(video);
                        }

                    }

                }

                // The child adapter reports two kinds of click: onItemClick is forwarded as
                // onVideoDetailClick and onItemVideoClick as onVideoClick. Both pass the filtered
                // list and the position within it.
                HomeTVVideosAdapter homeTVVideosAdapter = new HomeTVVideosAdapter(mContext,arrayList5,videoTagArrayList,new HomeTVVideosAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Video video, int position) {
                        listener.onVideoDetailClick(video,arrayList5,position);
                    }

                    @Override
                    public void onItemVideoClick(Video video, int position) {
                        listener.onVideoClick(video,arrayList5,position);
                    }

                });

                viewHolderVideos.recyclerView.setAdapter(homeTVVideosAdapter);
                viewHolderVideos.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                viewHolderVideos.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable6 = new GradientDrawable();
                gradientDrawable6.setCornerRadius(10);
                gradientDrawable6.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderVideos.empty.setBackground(gradientDrawable6);

                // Same empty-state switch as the other carousel rows, driven by the filtered video
                // count.
                if(arrayList5.size() == 0){
                    viewHolderVideos.recyclerView.setVisibility(View.GONE);
                    viewHolderVideos.empty.setVisibility(View.VISIBLE);
                    viewHolderVideos.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderVideos.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderVideos.empty.setVisibility(View.GONE);
                    viewHolderVideos.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 7:
                // Same bind pattern as the exhibitor row.
                ViewHolderPhotos viewHolderPhotos = (ViewHolderPhotos) holder;
                viewHolderPhotos.bind(homeTV,listener);

                viewHolderPhotos.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderPhotos.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderPhotos.title.setVisibility(View.VISIBLE);
                }

                // Photo rows ignore layout id. id_content lists gallery ids, and every photo of
                // each matching gallery is appended.
                ArrayList<Photo> arrayList6 = new ArrayList<>();

                String[] ids = homeTV.getId_content().split(",");

                ArrayList<String> arrayListGalleryIds = new ArrayList<>(Arrays.asList(ids));

                for (Gallery gallery : photoArrayList){

                    // A gallery whose id is not listed adds nothing. Photos from several selected
                    // galleries are merged into one list before sorting.
                    if(arrayListGalleryIds.contains(String.valueOf(gallery.getId()))){
                        arrayList6.addAll(gallery.getPhotosArraylist());
                    }

                }

                // Sorting the merged list means photos from different galleries are interleaved by
                // id rather than grouped by gallery.
                Collections.sort(arrayList6, new SortPhotos());

                // The click position refers to the sorted list that is also passed to the
                // listener.
                HomeTVPhotosAdapter homeTVPhotosAdapter = new HomeTVPhotosAdapter(mContext,arrayList6,new HomeTVPhotosAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo photo, int position) {
                        listener.onPhotoClick(photo,arrayList6,position);
                    }
                });

                viewHolderPhotos.recyclerView.setAdapter(homeTVPhotosAdapter);
                viewHolderPhotos.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));

                viewHolderPhotos.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable7 = new GradientDrawable();
                gradientDrawable7.setCornerRadius(10);
                gradientDrawable7.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderPhotos.empty.setBackground(gradientDrawable7);

                // Same empty-state switch as the other carousel rows, driven by the merged photo
                // count.
                if(arrayList6.size() == 0){
                    viewHolderPhotos.recyclerView.setVisibility(View.GONE);
                    viewHolderPhotos.empty.setVisibility(View.VISIBLE);
                    viewHolderPhotos.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderPhotos.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderPhotos.empty.setVisibility(View.GONE);
                    viewHolderPhotos.show_all.setVisibility(View.VISIBLE);
                }

                break;
            case 8:
                // Same bind pattern as the exhibitor row.
                ViewHolderAgenda viewHolderAgenda = (ViewHolderAgenda) holder;
                viewHolderAgenda.bind(homeTV,listener);

                viewHolderAgenda.title.setText(homeTV.getTitle());
                if(homeTV.getHidden_title() == 1){
                    viewHolderAgenda.title.setVisibility(View.INVISIBLE);
                }else{
                    viewHolderAgenda.title.setVisibility(View.VISIBLE);
                }

                // Sessions are chosen by content type rather than by layout id: 0 takes all, 1
                // filters by category and 2 takes sessions by id. Layout id only decides the
                // meeting mix-in and which adapter is used.
                ArrayList<Agenda> arrayList7 = new ArrayList<>();

                // Captured once so every session and meeting in this bind is compared against the
                // same instant.
                Date dateNow = new Date();
                for (Agenda agenda : agendaArrayList){

                    Date dateEnd = agenda.dateEnd(mContext);

                    // Sessions that have already ended are skipped. The check is strict, so a
                    // session ending exactly at dateNow is kept.
                    if(dateEnd.before(dateNow)){
                        continue;
                    }

                    // A content type other than 0, 1 or 2 adds nothing, and the fallback below
                    // adds nothing either.
                    if(homeTV.getContent_type() == 0) {
                        arrayList7.add(agenda);
                    }else if(homeTV.getContent_type() == 1) {
                        // Select categories
                        String[] ids_category = homeTV.getId_content().split(",");

                        ArrayList<String> arrayListIdsCategory = new ArrayList<>(Arrays.asList(ids_category));

                        String[] categoryStr = agenda.getCategories().split(",");

                        // Add the session if any of its categories is selected
                        for (String cat : categoryStr){
                            // Only the session's own category is trimmed. Selected "4,9" with
                            // session categories "2, 9" matches, because " 9" trims to "9".
                            if(arrayListIdsCategory.contains(cat.trim())){
                                arrayList7.add(agenda);
                                break;
                            }
                        }

                    }else if(homeTV.getContent_type() == 2){
                        // Select manually
                        String[] ids_manually = homeTV.getId_content().split(",");

                        // Manual selection compares the session id as text against the untrimmed
                        // split list.
                        ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids_manually));

                        if(arrayListIds.contains(String.valueOf(agenda.getId()))){
                            arrayList7.add(agenda);
                        }

                    }

                }

                // Don't show the agenda empty, show the past sessions too
                if(arrayList7.isEmpty()){
                    for (Agenda agenda : agendaArrayList){

                        if(homeTV.getContent_type() == 0) {
                            arrayList7.add(agenda);
                        }else if(homeTV.getContent_type() == 1) {
                            // Select categories
                            String[] ids_category = homeTV.getId_content().split(",");

                            ArrayList<String> arrayListIdsCategory = new ArrayList<>(Arrays.asList(ids_category));

                            String[] categoryStr = agenda.getCategories().split(",");

                            // Add the session if any of its categories is selected
                            for (String cat : categoryStr){
                                if(arrayListIdsCategory.contains(cat.trim())){
                                    arrayList7.add(agenda);
                                    break;
                                }
                            }

                        }else if(homeTV.getContent_type() == 2){
                            // Select manually
                            String[] ids_manually = homeTV.getId_content().split(",");

                            ArrayList<String> arrayListIds = new ArrayList<>(Arrays.asList(ids_manually));

                            if(arrayListIds.contains(String.valueOf(agenda.getId()))){
                                arrayList7.add(agenda);
                            }

                        }

                    }
                }

                // Layout 64 also adds the user's confirmed meetings. This happens after the
                // fallback decision, so meetings never stop past sessions from being shown.
                if(homeTV.getId_layout() == 64){

                    // Meetings are added only when the event enables them and a non-empty token is
                    // stored.
                    if(meetmap.getShow_meetings_agenda() == 1) {

                        if(!PreferencesNorralix.getToken(mContext).equals("")) {

                            // Reads the meetings held in MapNorralixActivity at bind time. Changes
                            // made to that list later show up only when this row is bound again.
                            for (SpeedMeeting speedMeeting : MapNorralixActivity.my_meetings) {

                                // Only meetings with status 1 are added. Each is wrapped in a new
                                // Agenda that carries its date, start and end times and the
                                // meeting itself, with no id or categories.
                                if (speedMeeting.getStatus() == 1) {
                                    Agenda agenda = new Agenda();
                                    agenda.setDate(speedMeeting.getDate());
                                    agenda.setTime_start(speedMeeting.getTime_start());
                                    agenda.setTime_end(speedMeeting.getTime_end());
                                    agenda.setSpeedMeeting(speedMeeting);

                                    Date dateEnd = agenda.dateEnd(mContext);

                                    // Ended meetings are always skipped. Unlike sessions, they
                                    // have no fallback to past entries.
                                    if(dateEnd.before(dateNow)){
                                        continue;
                                    }

                                    arrayList7.add(agenda);
                                }
                            }

                        }
                    }
                }

                // date_time is filled for every entry, meetings included, from the local date and
                // local start time joined by a space.
                for(Agenda agenda : arrayList7) {


                    String datetime = agenda.getDateLocal(mContext) + " " + agenda.getTimeStartLocal(mContext);

                    try {
                        // The joined text must follow the year-month-day, hour:minute:second
                        // pattern. If parsing fails, only the stack trace is printed and that
                        // entry's date_time is left as it was.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
                        agenda.setDate_time(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                // Must run after date_time is filled. The comparator in SortAgendaDateTime orders
                // entries using values set by the loop above.
                Collections.sort(arrayList7, new SortAgendaDateTime());

                // Layout 77 uses the image-card agenda adapter and any other layout uses the plain
                // one. Both are horizontal and report clicks with the sorted list and the position
                // within it.
                if(homeTV.getId_layout() == 77) {

                    HomeTVAgendaImagesAdapter homeTVAgendaImagesAdapter = new HomeTVAgendaImagesAdapter(mContext, arrayList7, new HomeTVAgendaImagesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Agenda agenda, int position) {
                            listener.onAgendaClick(agenda, arrayList7, position);
                        }
                    });

                    viewHolderAgenda.recyclerView.setAdapter(homeTVAgendaImagesAdapter);
                    viewHolderAgenda.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                }else{
                    HomeTVAgendaAdapter homeTVAgendaAdapter = new HomeTVAgendaAdapter(mContext, arrayList7, new HomeTVAgendaAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Agenda agenda, int position) {
                            listener.onAgendaClick(agenda, arrayList7, position);
                        }
                    });

                    viewHolderAgenda.recyclerView.setAdapter(homeTVAgendaAdapter);
                    viewHolderAgenda.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
                }

                viewHolderAgenda.show_all.setTextColor(PreferencesNorralix.getColor(mContext));

                GradientDrawable gradientDrawable8 = new GradientDrawable();
                gradientDrawable8.setCornerRadius(10);
                gradientDrawable8.setStroke(2, Color.parseColor("#e8e7e7"));

                viewHolderAgenda.empty.setBackground(gradientDrawable8);

                // Empty only when no session and no meeting was selected, even after the fallback
                // to past sessions.
                if(arrayList7.size() == 0){
                    viewHolderAgenda.recyclerView.setVisibility(View.GONE);
                    viewHolderAgenda.empty.setVisibility(View.VISIBLE);
                    viewHolderAgenda.show_all.setVisibility(View.GONE);
                }else{
                    viewHolderAgenda.recyclerView.setVisibility(View.VISIBLE);
                    viewHolderAgenda.empty.setVisibility(View.GONE);
                    viewHolderAgenda.show_all.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * One row per HomeTV entry, the header included.
     */
    @Override
    public int getItemCount() {
        return homeTVArrayList.size();
    }

    /**
     * Holder for the cover header. Its views are looked up once when the holder is created and
     * then reused on every bind.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {

        /**
         * Receives the fixed picture first and then the cover page image when one is set.
         */
        public final ImageView imageView;
        public final TextView title;
        public final TextView desc;
        /**
         * Shows the description HTML. The plain desc TextView beside it is always hidden by the
         * bind code.
         */
        public final WebView desc_webview;
        public final TextView date;
        public final TextView open_video;
        /**
         * Shading layer over the image, shown only when its event flag equals 1.
         */
        public final LinearLayout gradient;

        public ViewHolderHeader(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.home_tv_header_image);
            title = itemView.findViewById(R.id.home_tv_header_title);
            desc = itemView.findViewById(R.id.home_tv_header_desc);
            open_video = itemView.findViewById(R.id.home_tv_header_open_video);
            gradient = itemView.findViewById(R.id.home_tv_header_gradient);
            desc_webview = itemView.findViewById(R.id.home_tv_header_desc_webview);
            date = itemView.findViewById(R.id.home_tv_header_date);

        }

        /**
         * Called on every header bind, so the button always reports to the listener passed in
         * last.
         */
        public void bind(final OnItemClickListener listener) {

            open_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.openVideoCoverPage();
                }
            });

        }

    }

    /**
     * Holder for the menu row. It has no bind method, because its button and grid clicks are wired
     * directly in onBindViewHolder.
     */
    class ViewHolderExplore extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView title1;
        public final TextView title2;
        public final TextView title3;
        public final TextView title4;
        /**
         * Container for the four fixed buttons. It is hidden when there are no entries or more
         * than four.
         */
        public final LinearLayout titleParent;
        /**
         * Grid used only when there are more than four menu entries.
         */
        public final RecyclerView recyclerView;

        public ViewHolderExplore(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_explore_title);

            title1 = itemView.findViewById(R.id.home_tv_explore_item_title1);
            title2 = itemView.findViewById(R.id.home_tv_explore_item_title2);
            title3 = itemView.findViewById(R.id.home_tv_explore_item_title3);
            title4 = itemView.findViewById(R.id.home_tv_explore_item_title4);
            titleParent = itemView.findViewById(R.id.home_tv_explore_item_title_parent);

            recyclerView = itemView.findViewById(R.id.home_tv_explore_recyclerview);

        }

    }

    /**
     * Holder for the exhibitor carousel. Apart from ids, the carousel holder classes share the
     * same five views.
     */
    class ViewHolderExhibitors extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        /**
         * Looked up but never changed by this adapter, so its text comes from the layout.
         */
        public final TextView empty_text;

        public ViewHolderExhibitors(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_exhibitors_title);
            recyclerView = itemView.findViewById(R.id.home_tv_exhibitors_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_exhibitors_show_all);
            empty = itemView.findViewById(R.id.home_tv_exhibitors_empty);
            empty_text = itemView.findViewById(R.id.home_tv_exhibitors_empty_text);

        }

        /**
         * homeTV is captured in the listener. Because bind runs on every onBindViewHolder, a
         * recycled holder reports the entry it now shows, not the one it showed before.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the speaker carousel, with the same five views as the exhibitor holder.
     */
    class ViewHolderSpeakers extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderSpeakers(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_speakers_title);
            recyclerView = itemView.findViewById(R.id.home_tv_speakers_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_speakers_show_all);
            empty = itemView.findViewById(R.id.home_tv_speakers_empty);
            empty_text = itemView.findViewById(R.id.home_tv_speakers_empty_text);

        }

        /**
         * Rebinding replaces the previous "show all" listener, so only the current entry is
         * reported.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the sponsor carousel, with the same five views as the exhibitor holder.
     */
    class ViewHolderSponsors extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderSponsors(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_sponsors_title);
            recyclerView = itemView.findViewById(R.id.home_tv_sponsors_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_sponsors_show_all);
            empty = itemView.findViewById(R.id.home_tv_sponsors_empty);
            empty_text = itemView.findViewById(R.id.home_tv_sponsors_empty_text);

        }

        /**
         * Passes this row's own HomeTV, so the receiver can apply the same layout id and
         * id_content selection.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the attendee carousel, with the same five views as the exhibitor holder.
     */
    class ViewHolderAttendees extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderAttendees(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_attendees_title);
            recyclerView = itemView.findViewById(R.id.home_tv_attendees_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_attendees_show_all);
            empty = itemView.findViewById(R.id.home_tv_attendees_empty);
            empty_text = itemView.findViewById(R.id.home_tv_attendees_empty_text);

        }

        /**
         * The "show all" click reports the entry, even though the attendee row itself ignores the
         * entry's selection fields.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the video carousel, with the same five views as the exhibitor holder.
     */
    class ViewHolderVideos extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderVideos(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_videos_title);
            recyclerView = itemView.findViewById(R.id.home_tv_videos_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_videos_show_all);
            empty = itemView.findViewById(R.id.home_tv_videos_empty);
            empty_text = itemView.findViewById(R.id.home_tv_videos_empty_text);

        }

        /**
         * Replaced on every bind, like the other carousel holders.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the photo carousel, with the same five views as the exhibitor holder.
     */
    class ViewHolderPhotos extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderPhotos(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_photos_title);
            recyclerView = itemView.findViewById(R.id.home_tv_photos_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_photos_show_all);
            empty = itemView.findViewById(R.id.home_tv_photos_empty);
            empty_text = itemView.findViewById(R.id.home_tv_photos_empty_text);

        }

        /**
         * Reports the entry whose id_content lists the galleries shown in this row.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }

    /**
     * Holder for the agenda carousel. Its recycler receives either of the two agenda adapters,
     * depending on layout id.
     */
    class ViewHolderAgenda extends RecyclerView.ViewHolder {

        public final TextView title;
        public final RecyclerView recyclerView;
        public final TextView show_all;
        public final RelativeLayout empty;
        public final TextView empty_text;

        public ViewHolderAgenda(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.home_tv_agendas_title);
            recyclerView = itemView.findViewById(R.id.home_tv_agendas_recyclerview);
            show_all = itemView.findViewById(R.id.home_tv_agendas_show_all);
            empty = itemView.findViewById(R.id.home_tv_agendas_empty);
            empty_text = itemView.findViewById(R.id.home_tv_agendas_empty_text);

        }

        /**
         * The "show all" click reports only the entry, not the meetings that were mixed into this
         * row.
         */
        public void bind(HomeTV homeTV, final OnItemClickListener listener) {

            show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.showAllClick(homeTV);
                }
            });

        }

    }


    // Sorts photos by id, newest first
    public class SortPhotos implements Comparator<Photo> {

        /**
         * Orders by id from larger to smaller. For ids 5 and 9, compare(5, 9) returns 9 - 5 = 4,
         * which is positive, so the photo with id 9 comes first.
         */
        @Override
        public int compare(Photo obj1, Photo obj2) {

            return obj2.getId() - obj1.getId();

        }

    }


    /**
     * Every item callback receives the clicked object, the exact filtered and ordered list the row
     * showed, and the position within that list.
     */
    public interface OnItemClickListener {
        /**
         * Fired by the header's open-video button, which is only visible when the event enables
         * it.
         */
        void openVideoCoverPage();
        /**
         * Fired by a carousel row's "show all" button with that row's entry.
         */
        void showAllClick(HomeTV homeTV);
        /**
         * Fired by the fixed explore buttons and by the explore grid alike.
         */
        void onMenuClick(DynamicMenu dynamicMenu);
        void onExhibitorClick(Exhibitor exhibitor, ArrayList<Exhibitor> arrayList, int position);
        void onSpeakerClick(Speaker speaker, ArrayList<Speaker> arrayList, int position);
        void onSponsorClick(Sponsor sponsor, ArrayList<Sponsor> arrayList, int position);
        void onAttendeeClick(Attendee attendee, ArrayList<Attendee> arrayList, int position);
        /**
         * Comes from the video adapter's onItemVideoClick.
         */
        void onVideoClick(Video video, ArrayList<Video> arrayList, int position);
        /**
         * Comes from the video adapter's onItemClick.
         */
        void onVideoDetailClick(Video video, ArrayList<Video> arrayList, int position);
        void onPhotoClick(Photo photo, ArrayList<Photo> arrayList, int position);
        /**
         * The list may include Agenda objects built from confirmed meetings, which carry a
         * SpeedMeeting and no session id.
         */
        void onAgendaClick(Agenda agenda, ArrayList<Agenda> arrayList, int position);
    }

}
