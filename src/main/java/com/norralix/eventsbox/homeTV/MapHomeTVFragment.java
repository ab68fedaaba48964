package com.norralix.eventsbox.homeTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.AgendaAPI;
import com.norralix.eventsbox.api.IResult;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.CatSponsor2DAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.DetailExhibitor2Activity;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.gallery.DetailPhotoActivity;
import com.norralix.eventsbox.gallery.GalleryDAOImplem;
import com.norralix.eventsbox.gallery.PhotoDAOImplem;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.CatSponsor2;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.DynamicMenu;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorProductCat;
import com.norralix.eventsbox.model.Gallery;
import com.norralix.eventsbox.model.HomeTV;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sponsors.DetailSponsorActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.videos.DetailVideoActivity;
import com.norralix.eventsbox.videos.Video;
import com.norralix.eventsbox.videos.VideoViewModel;
import com.norralix.eventsbox.videos.tags.VideoTag;
import com.norralix.eventsbox.videos.tags.VideoTagViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one list per content type and one adapter. The loaders and the chained parsers clear and
 * refill the same list instances rather than replacing them, and then pass them to the adapter
 * again.
 */
public class MapHomeTVFragment extends Fragment {
    private RecyclerView recyclerView;
    private HomeTVAdapter homeTVAdapter;
    private ArrayList<Speaker> speakerArrayList;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ArrayList<Attendee> attendeeArrayList;
    private ArrayList<Sponsor> sponsorArrayList;
    private ArrayList<Exhibitor> exhibitorArrayList;
    private ArrayList<CatExhibitor> catExhibitorArrayList;
    /**
     * Row models in display order: an optional HEADER row first, then each configured module that
     * passes the visibility and filter checks, in the order the event configuration lists them.
     */
    private ArrayList<HomeTV> homeTVArrayList;
    /**
     * Holds Gallery records read from the gallery table, which are what addPhotos receives.
     */
    private ArrayList<Gallery> photoArrayList;
    private ArrayList<Video> videoArrayList;
    private ArrayList<VideoTag> videoTagArrayList;
    private ArrayList<Agenda> agendaArrayList;
    private ArrayList<DynamicMenu> dynamicMenuArrayList;

    /**
     * Built with mResultCallback, so its agenda and category responses come back through the
     * switch in initVolleyCallback.
     */
    private AgendaAPI agendaAPI;

    private MenuDAOImplem menuDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private GalleryDAOImplem galleryDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private CatSponsor2DAOImplem catSponsor2DAOImplem;
    private AgendaSlotDAOImplem agendaSlotDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private ProductDAOImplem productDAOImplem;
    private ProductCatDAOImplem productCatDAOImplem;
    private PhotoDAOImplem photoDAOImplem;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * Event configuration loaded once in onCreateView. It decides the header row, the module rows,
     * the cover video source and whether speed meetings load after the gallery.
     */
    private Meetmap meetmap;

    private DocumentViewModel documentViewModel;
    private VideoViewModel videoViewModel;
    private VideoTagViewModel videoTagViewModel;

    /**
     * The attendee click handler copies the tapped row's list here and starts the detail screen
     * with only an index and the "homeTV" flag. The list that index points into therefore travels
     * through this public static field, not through the intent.
     */
    public static ArrayList<Attendee> attendeesHomeTV;

    /**
     * Stays null until initVolleyCallback runs. onCreateView calls that before constructing
     * AgendaAPI, which receives the value at construction, so moving the call after it would hand
     * AgendaAPI null.
     */
    private IResult mResultCallback = null;
    private MenuHomeClicked menuClick;

    /**
     * Created only when a token is stored. Both are observed with the view's lifecycle owner, so
     * LiveData drops them when the fragment's view is destroyed.
     */
    private Observer<List<Video>> observerVideos;
    private Observer<List<VideoTag>> observerVideoTags;

    /**
     * Declaring an options menu makes the system call onPrepareOptionsMenu below for this
     * fragment.
     */
    @Override
    public void onAttach(@NonNull final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing after the superclass call removes every item, the host activity's included,
        // each time the menu is prepared.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map_home_tv, container, false);
        // Applies the stored app language to the activity's locale on every view creation.
        PreferencesApp.setLocale(getActivity(), PreferencesNorralix.getAppLang(getActivity()));

        // These ViewModels are scoped to the fragment, so they outlive a configuration change of
        // this fragment but not its removal.
        documentViewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel.class);
        videoTagViewModel = ViewModelProviders.of(this).get(VideoTagViewModel.class);

        // Must run before the AgendaAPI constructor, which takes the callback as it stands at that
        // moment.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());
        eventDatabase = EventDatabase.getInstance(getActivity());

        // Every DAO works against the single EventDatabase instance obtained above, which is
        // passed on each call.
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catSponsor2DAOImplem = daoFactory.createCatSponsor2DAOImplem();
        agendaSlotDAOImplem = daoFactory.createAgendaSlotDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        productDAOImplem = daoFactory.createProductDAOImplem();
        productCatDAOImplem = daoFactory.createProductCatDAOImplem();
        photoDAOImplem = daoFactory.createPhotoDAOImplem();

        // Read synchronously on the main thread for the current event id. Everything below that
        // builds rows or dialogs reads from this object.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());
        // The host activity must implement MenuHomeClicked. Any other host makes this cast throw
        // ClassCastException when the view is created.
        menuClick = (MenuHomeClicked) getActivity();

        dynamicMenuArrayList = new ArrayList<>();
        ArrayList<com.norralix.eventsbox.model.Menu> menuArrayList = menuDAOImplem.selectMenu(eventDatabase, getActivity(), 1);
        for (com.norralix.eventsbox.model.Menu menu : menuArrayList) {
            // An entry is kept when its at-home flag is 1 and none of three exclusions hold. The
            // first is a messages, board, meetings, slots or one-to-one entry while the networking
            // module is off and networking-activated equals 2. The second is a nav id of 0. The
            // third, with social-network permission off, is the network entry, and with permission
            // on, any entry whose social flag is 1. Example: at-home 1, the board's nav id, module
            // off and activated 2 makes the negated part true, so the entry is dropped.
            if(menu.getAtHome() == 1 && !((!PreferencesNorralix.getNetworkingModule(getActivity()) && PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) && (menu.getId_nav() == R.id.nav_messages || menu.getId_nav() == R.id.nav_board || menu.getId_nav() == R.id.nav_meetings || menu.getId_nav() == R.id.nav_meetings_slots || menu.getId_nav() == R.id.nav_1to1) || menu.getId_nav() == 0 || (!PreferencesNorralix.getPermsSocialNetworks(getActivity()) ? menu.getId_nav() == R.id.nav_network : menu.getSocial() == 1))) {
                DynamicMenu newMenu = new DynamicMenu();
                newMenu.setIcon(menu.getIcon());
                // Both id and id_page take the menu's page id here, whereas showAllClick copies
                // the menu's own id. onMenuClick later sends id_page to AccesPageAPI.
                newMenu.setId(menu.getId_page());
                newMenu.setName(menu.getTitle());
                newMenu.setId_nav(menu.getId_nav());
                newMenu.setId_page(menu.getId_page());
                newMenu.setContent(menu.getContent());
                dynamicMenuArrayList.add(newMenu);
            }
        }

        // Allocated before the loader starts and never reassigned, so the lambda below and the
        // later parsers fill the same instances.
        speakerArrayList = new ArrayList<>();
        sponsorArrayList = new ArrayList<>();
        agendaArrayList = new ArrayList<>();

        // A one-thread executor per load. Calling shutdown right after execute still lets the
        // queued task run, and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            speakerArrayList.addAll(speakersDAOImplem.speakersSorted(eventDatabase, getActivity()));
            sponsorArrayList.addAll(sponsorDAOImplem.select(eventDatabase, getActivity()));
            agendaArrayList.addAll(agendaDAOImplem.select(eventDatabase, getActivity()));
            Handler handler = new Handler(Looper.getMainLooper());
            // The post reaches the main thread only after onCreateView has returned, because the
            // main looper cannot take it while this method runs. homeTVAdapter, assigned further
            // down, is therefore set when addSpeakers is called.
            handler.post(() -> {
                homeTVAdapter.addSpeakers(speakerArrayList);
                homeTVAdapter.addSponsors(sponsorArrayList);
                homeTVAdapter.addAgenda(agendaArrayList);
                homeTVAdapter.notifyDataSetChanged();
            });
        });
        executor.shutdown();

        exhibitorArrayList = new ArrayList<>();
        catExhibitorArrayList = new ArrayList<>();
        attendeesHomeTV = new ArrayList<>();
        attendeeArrayList = new ArrayList<>();
        photoArrayList = new ArrayList<>();
        videoArrayList = new ArrayList<>();
        videoTagArrayList = new ArrayList<>();

        // With no stored token, exhibitors, exhibitor categories, attendees, photos, videos and
        // tags are never loaded here, and both observers stay null. The later chain steps that
        // check the token return early as well.
        if (!PreferencesNorralix.getToken(getActivity()).equals("")) {

            ExecutorService executor1 = Executors.newSingleThreadExecutor();
            executor1.execute(() -> {
                exhibitorArrayList.addAll(exhibitorDAOImplem.select(eventDatabase, getActivity()));
                catExhibitorArrayList.addAll(catExhibitorDAOImplem.select(eventDatabase, getActivity()));
                attendeeArrayList.addAll(attendeeDAOImplem.onlyAttendees(eventDatabase, getActivity()));
                // Shuffled once per load, so the attendee row order changes each time the view is
                // created.
                Collections.shuffle(attendeeArrayList);
                photoArrayList.addAll(galleryDAOImplem.select(eventDatabase, getActivity()));
                // Same timing as the first loader: the adapter is assigned by the time this runs
                // on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    homeTVAdapter.addExhibitors(exhibitorArrayList, catExhibitorArrayList);
                    homeTVAdapter.addAttendees(attendeeArrayList);
                    homeTVAdapter.addPhotos(photoArrayList);
                    homeTVAdapter.notifyDataSetChanged();
                });
            });
            executor1.shutdown();

            // Each emission replaces the whole video list. addvideos takes videos and tags
            // together, so this observer also passes the current tag list, which is still empty if
            // tags have not arrived.
            observerVideos = new Observer<List<Video>>() {
                @Override
                public void onChanged(List<Video> videos) {
                    videoArrayList.clear();
                    videoArrayList.addAll(videos);

                    if(homeTVAdapter != null){
                        homeTVAdapter.addvideos(videoArrayList, videoTagArrayList);
                        homeTVAdapter.notifyDataSetChanged();
                    }
                }
            };

            // Mirrors the video observer. Tags are replaced and sent again with the current video
            // list, so whichever of the two arrives last leaves the adapter holding both.
            observerVideoTags = new Observer<List<VideoTag>>() {
                @Override
                public void onChanged(List<VideoTag> videoTags) {
                    videoTagArrayList.clear();
                    videoTagArrayList.addAll(videoTags);

                    if(homeTVAdapter != null){
                        homeTVAdapter.addvideos(videoArrayList, videoTagArrayList);
                        homeTVAdapter.notifyDataSetChanged();
                    }
                }
            };

            videoViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(getActivity()));
            videoViewModel.getAllEvent().observe(getViewLifecycleOwner(), observerVideos);

            videoTagViewModel.setVideoFilter(PreferencesNorralix.getIdEvent(getActivity()));
            videoTagViewModel.getAllEvent().observe(getViewLifecycleOwner(), observerVideoTags);
        }

        homeTVArrayList = new ArrayList<>();

        recyclerView = root.findViewById(R.id.recycler_view_home_tv);

        // With the cover page enabled, the header row is added first, ahead of every module row.
        if (meetmap.getEnable_coverpage() == 1) {
            HomeTV home = new HomeTV();
            home.setType(HomeTVType.HEADER);
            homeTVArrayList.add(home);
        }

        // Collects the user's selected filter values: dynamic fields of type 2 with a non-empty
        // value. A module with a filter list is shown only if one of its ids is among these.
        ArrayList<String> filterselected = new ArrayList<>();
        for (Join join : DynamicFieldsSingleton.getInstance(getActivity())) {
            if (join.getType() == 2 && !join.getValue().equals("")) {
                filterselected.add(join.getValue());
            }
        }

        for (HomeTV home : meetmap.getHomeModuleArrayList()) {
            if (home.getApp_visible() == 0)
                continue;

            // An empty filter string means no restriction. Otherwise the comma-separated ids are
            // compared as exact strings against the selected values. Example: filters "4,7" with
            // selected values ["7"] keeps the module, while "4, 7" splits into "4" and " 7", and
            // neither matches "7".
            if (!home.getFilters().equals("")) {
                boolean moduleOk = false;
                for (String filter_id : home.getFilters().split(",")) {
                    if (filterselected.contains(filter_id)) {
                        moduleOk = true;
                        break;
                    }
                }

                if (!moduleOk)
                    continue;
            }

            // A module name outside these eight cases still reaches the add below, with no type
            // set by this switch.
            switch (home.getModule()) {
                case "shortcuts":
                    home.setType(HomeTVType.EXPLORE);
                    break;
                case "speakers":
                    home.setType(HomeTVType.SPEAKERS);
                    break;
                case "sponsors":
                    home.setType(HomeTVType.SPONSORS);
                    break;
                case "exhibitors":
                    home.setType(HomeTVType.EXHIBITORS);
                    break;
                case "attendees":
                    home.setType(HomeTVType.ATTENDEES);
                    break;
                case "videos_gallery":
                    home.setType(HomeTVType.VIDEOS);
                    break;
                case "images_gallery":
                    home.setType(HomeTVType.PHOTOS);
                    break;
                case "agenda":
                    home.setType(HomeTVType.AGENDA);
                    break;
            }

            homeTVArrayList.add(home);
        }

        // The listener passed here routes every tap on a row or shortcut back into this fragment.
        homeTVAdapter = new HomeTVAdapter(getActivity(), meetmap, homeTVArrayList, new HomeTVAdapter.OnItemClickListener() {
            @Override
            public void openVideoCoverPage() {
                showCoverPageVideo();
            }

            @Override
            public void showAllClick(HomeTV home) {
                // Maps a row's type to a menu content key and a fallback nav id. HEADER, EXPLORE
                // or any unmapped type leaves the content empty, so the return below makes the tap
                // do nothing.
                int id_nav = 0;
                String content = "";
                switch (home.getType()) {
                    case PHOTOS      : content = "gallery"; id_nav = R.id.nav_gallery; break;
                    case SPEAKERS    : content = "speakers"; id_nav = R.id.nav_speakers; break;
                    case SPONSORS    : content = "sponsors"; id_nav = R.id.nav_sponsors; break;
                    case EXHIBITORS  : content = "exhibitors"; id_nav = R.id.nav_exhibition_list; break;
                    case ATTENDEES   : content = "explore"; id_nav = R.id.nav_explorar; break;
                    case VIDEOS      : content = "videos"; id_nav = R.id.nav_videos; break;
                    case AGENDA      : content = "agenda"; id_nav = R.id.nav_agenda; break;
                }

                if(content.equals("")) return;

                // Looks the menu entry up by its content key, then copies it into a DynamicMenu
                // for the host activity.
                com.norralix.eventsbox.model.Menu menu = menuDAOImplem.selectMenu(eventDatabase, content, getActivity());
                DynamicMenu newMenu = new DynamicMenu();
                newMenu.setIcon(menu.getIcon());
                newMenu.setId(menu.getId());
                newMenu.setName(menu.getTitle());
                newMenu.setId_nav(menu.getId_nav());
                newMenu.setId_page(menu.getId_page());
                newMenu.setContent(menu.getContent());

                // When the looked-up entry's id is 0, the row's own title and the nav id chosen in
                // the switch replace the looked-up title and nav id.
                if (menu.getId() == 0) {
                    newMenu.setName(home.getTitle());
                    newMenu.setId_nav(id_nav);
                }

                // An agenda row that names specific content becomes a custom module: its
                // id_content becomes the menu content and its title the name, overriding the
                // values set above.
                if (home.getType() == HomeTVType.AGENDA && !home.getId_content().equals("")) {
                    newMenu.setContent(home.getId_content());
                    newMenu.setName(home.getTitle());
                    newMenu.setCustom_module(true);
                }

                PreferencesNorralix.setCurrModule(getActivity(), newMenu.getContent());

                menuClick.clickMenuItem(newMenu);
            }

            @Override
            public void onMenuClick(DynamicMenu menu) {
                // Records a page access for the entry's page id, then hands the entry to the host
                // unchanged. No lookup is needed because shortcuts were built from the menu table
                // in onCreateView.
                PreferencesNorralix.setCurrModule(getActivity(), menu.getContent());
                AccesPageAPI api = new AccesPageAPI(getActivity(), menu.getId_page());
                api.addInteraction();

                menuClick.clickMenuItem(menu);
            }

            @Override
            public void onExhibitorClick(Exhibitor exhibitor, ArrayList<Exhibitor> arrayList, int position) {
                // The exhibitor list is not put in the intent. The detail screen gets it through
                // the activity's public static field, and only the index travels as an extra.
                MapNorralixActivity.exhibitorArrayList = arrayList;

                Intent detail = new Intent(getActivity(), DetailExhibitor2Activity.class);
                Bundle bundle = new Bundle();
                detail.putExtra("indexExhibitor", position);
                detail.putExtras(bundle);
                startActivity(detail);
            }

            @Override
            public void onSpeakerClick(Speaker speaker, ArrayList<Speaker> arrayList, int position) {
                Intent detail = new Intent(getActivity(), DetailSpeakerActivity.class);
                Bundle bundle = new Bundle();
                // The speaker list goes into the intent as a Serializable ArrayList, so each
                // element is serialized with it. Sponsors below are passed the same way.
                detail.putExtra("listaSpeakers", arrayList);
                detail.putExtra("indexSpeaker", position);
                detail.putExtras(bundle);
                startActivity(detail);
            }

            @Override
            public void onSponsorClick(Sponsor sponsor, ArrayList<Sponsor> arrayList, int position) {
                Intent detail = new Intent(getActivity(), DetailSponsorActivity.class);
                Bundle bundle = new Bundle();
                detail.putExtra("listaSponsors", arrayList);
                detail.putExtra("indexSponsor", position);
                detail.putExtras(bundle);
                startActivity(detail);
            }

            @Override
            public void onAttendeeClick(Attendee attendee, ArrayList<Attendee> arrayList, int position) {
                // Clearing before adding leaves only the tapped row's list in the static field, so
                // the index sent with the intent refers to it.
                attendeesHomeTV.clear();
                attendeesHomeTV.addAll(arrayList);

                Intent detail = new Intent(getActivity(), DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                detail.putExtra("homeTV", 1);
                detail.putExtra("indexAttendee", position);
                detail.putExtras(bundle);
                startActivity(detail);
            }

            @Override
            public void onVideoClick(Video video, ArrayList<Video> arrayList, int position) {
                // Plays the video in a dialog over this screen instead of opening a detail
                // activity.
                showVideo(video);
            }

            @Override
            public void onVideoDetailClick(Video video, ArrayList<Video> arrayList, int position) {
                Intent detail = new Intent(getActivity(), DetailVideoActivity.class);
                detail.putExtra("video", video);
                // The detail screen receives the whole tag list loaded for the event, not only
                // this video's tags.
                detail.putExtra("tags", videoTagArrayList);
                startActivity(detail);
            }

            @Override
            public void onPhotoClick(Photo photo, ArrayList<Photo> arrayList, int position) {
                Intent detail = new Intent(getActivity(), DetailPhotoActivity.class);
                Bundle bundle = new Bundle();
                // Photo rows reuse the "listaAttendees" and "indexAttendee" keys for the photo
                // list and position, and pass an empty gallery name.
                detail.putExtra("listaAttendees", arrayList);
                detail.putExtra("indexAttendee", position);
                detail.putExtra("nameGallery", "");
                detail.putExtras(bundle);
                startActivity(detail);
            }

            @Override
            public void onAgendaClick(Agenda agenda, ArrayList<Agenda> arrayList, int position) {
                // An item backed by a speed meeting opens the meeting popup with the other
                // participant, found by the meeting's user. If that lookup returns an attendee
                // with id 0, the tap opens nothing. Every other item opens the plain agenda popup.
                if(agenda.getSpeedMeeting() != null) {
                    Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, agenda.getSpeedMeeting().getUser(), getActivity());
                    if (attendee.getId() != 0) {
                        Intent detail = new Intent(getActivity(), AgendaPopupMeetingActivity.class);
                        detail.putExtra("meeting", agenda.getSpeedMeeting());
                        detail.putExtra("user", attendee);
                        startActivity(detail);
                    }
                } else {
                    Intent detail = new Intent(getActivity(), AgendaPopupActivity.class);
                    detail.putExtra("agenda", agenda);
                    startActivity(detail);
                }
            }
        });

        // Shortcut entries are given to the adapter before it is attached. Content lists reach it
        // later, from the loaders and the request chain.
        homeTVAdapter.addMenu(dynamicMenuArrayList);

        recyclerView.setAdapter(homeTVAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts the network refresh chain. Each step's success starts the next, so only this
        // first call is made here.
        getSponsors();

        return root;
    }

    /**
     * Reacts to two request types and ignores any other. Both branches check that the fragment is
     * still attached. notifyError does nothing, so a failed agenda or category request ends the
     * refresh chain there.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // "agenda_get" parses on an executor inside parseAgenda, and "cat_agenda_get"
                // parses in an AsyncTask. Each continues the chain when it finishes.
                switch (requestType){
                    case "agenda_get":
                        if(isAdded() && getActivity() != null)
                            parseAgenda(response);
                        break;

                    case "cat_agenda_get":
                        if(isAdded() && getActivity() != null)
                            new MapHomeTVFragment.parseCatAgenda().execute(response);
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {}
        };
    }

    /**
     * Builds a dialog holding a WebView and loads an iframe for the event's cover stream. The
     * dialog is created before the ChromeClient so the client can dismiss it when the video goes
     * fullscreen and show it again afterwards.
     */
    void showCoverPageVideo(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_coverpage_video, null, false);
        alertDialogBuilder.setView(layout);

        WebView coverpage_video = (WebView) layout.findViewById(R.id.coverpage_video);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        coverpage_video.setWebChromeClient(new MapHomeTVFragment.ChromeClient(alertDialog));
        // JavaScript and DOM storage are turned on for the embedded player page.
        coverpage_video.getSettings().setJavaScriptEnabled(true);
        coverpage_video.getSettings().setDomStorageEnabled(true);
        coverpage_video.getSettings().setLoadsImagesAutomatically(true);
        coverpage_video.getSettings().setAllowFileAccess(true);

        // For "youtube" and "vimeo", the streaming content is the video id, appended to that
        // platform's embed path. For "custom" it is the whole iframe source. Any other platform
        // value loads nothing, and the dialog still opens, empty.
        switch (meetmap.getStreaming_platform()){
            case "youtube":
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
            case "vimeo":
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
            case "custom":
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + meetmap.getStreaming_content() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
        }

        alertDialog.show();
    }

    /**
     * Uses the same dialog and WebView setup as the cover video, but takes its source from a Video
     * instead of the event configuration.
     */
    void showVideo(Video video){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View layout = inflater.inflate(R.layout.dialog_coverpage_video, null, false);
        alertDialogBuilder.setView(layout);

        WebView coverpage_video = (WebView) layout.findViewById(R.id.coverpage_video);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        coverpage_video.setWebChromeClient(new MapHomeTVFragment.ChromeClient(alertDialog));
        coverpage_video.getSettings().setJavaScriptEnabled(true);
        coverpage_video.getSettings().setDomStorageEnabled(true);
        coverpage_video.getSettings().setLoadsImagesAutomatically(true);
        coverpage_video.getSettings().setAllowFileAccess(true);

        // Unlike the cover page, any platform other than "youtube" or "vimeo" falls to the default
        // branch and uses the video's url as the full iframe source.
        switch (video.getPlatform()){
            case "youtube":
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/" + video.getUrl() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
            case "vimeo":
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/" + video.getUrl() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
            default:
                coverpage_video.loadDataWithBaseURL(null,  PreferencesApp.sanitizeHtml("<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"" + video.getUrl() + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>"), "text/html", "utf-8", null);
                break;
        }

        alertDialog.show();
    }

    /**
     * Handles the WebView's fullscreen requests. The player view moves onto the activity window's
     * decor view and the dialog is hidden, and both steps are undone when fullscreen ends. The
     * saved fields hold values only between a show and the matching hide.
     */
    private class ChromeClient extends WebChromeClient {

        protected FrameLayout mFullscreenContainer;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        /**
         * Orientation and system UI flags as they were before fullscreen, restored in
         * onHideCustomView.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;
        private View mCustomView;
        private final AlertDialog alertDialog;

        ChromeClient(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        /**
         * Returns no poster while no fullscreen view is active. Otherwise it decodes a bundled
         * drawable.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }

            // drawable resource id used as the video poster
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView. The view is removed, flags and orientation are restored, the
         * WebView is told the custom view is gone, the callback is dropped, and the dialog is
         * shown again.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
            alertDialog.show();
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while a view is already fullscreen is treated as a request to
            // leave fullscreen.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current flags and orientation are captured before they change, so
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
            // The dialog stays dismissed while fullscreen and is shown again by onHideCustomView.
            alertDialog.dismiss();
        }
    }

    //region DOCUMENT LIST
    private void getDocuments() {
        // Requires a token. Reached after the speakers when the agenda is open, otherwise after
        // the agenda categories. Any success response, parsed or not, moves on to exhibitors,
        // while a network error stops the chain.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        // Volley sends the map from getParams as form fields. The lang value is read from
        // Locale.getDefault() at the time Volley asks for the params.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if(isAdded() && getActivity() != null) {
                            try {
                                // Stored documents are replaced once the response parses, so a
                                // response that fails to parse leaves them as they were.
                                parseJSONgetDocuments(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getExhibitors();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "document_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Documents whose "my" value is 2 are left out. The event's stored documents are deleted even
     * when "error" is nonzero, and then nothing is inserted, so the event ends up with no
     * documents. A response missing "error", "error_name" or, on success, "results" throws before
     * anything is deleted.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        ArrayList<Document> documentArrayList = new ArrayList<>();
        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Document document = new Document(jsonObject, i, getActivity());
                if(document.getMy() != 2) {
                    documentArrayList.add(document);
                }
            }
        }
        documentViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
        if(error == 0){
            documentViewModel.insertAll(documentArrayList);
        }
    }
    //endregion

    //region SPONSORS LIST
    private void getSponsors() {
        // First request of the chain, sent without a token check, so it goes out even when the
        // stored token is empty. Success runs parseSponsors, which continues with the speakers.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity() != null && isAdded())
                            parseSponsors(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "sponsor_get_all_static");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    public void parseSponsors(String response) {
        // Runs the parse and the reload on a thread of its own. Whether or not parsing succeeds,
        // the post still hands the list to the adapter and starts getSpeakers, provided the
        // fragment is attached.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // The table is cleared inside parseJSONgetSponsors once the error code and both
                // arrays are read. If parsing throws, the in-memory list is not reloaded, so the
                // adapter gets the list loaded earlier.
                parseJSONgetSponsors(response);
                sponsorArrayList.clear();
                sponsorArrayList.addAll(sponsorDAOImplem.select(eventDatabase, getActivity()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if(getActivity() != null && isAdded()) {
                    homeTVAdapter.addSponsors(sponsorArrayList);
                    homeTVAdapter.notifyDataSetChanged();
                    getSpeakers();
                }
            });
        });
        executor.shutdown();
    }

    /**
     * When "error" is nonzero, nothing is deleted or inserted, so the sponsors stored earlier
     * stay. Sponsors and categories take their position in the response as their index argument.
     */
    private void parseJSONgetSponsors(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int total = jsonResponse.getInt("total");

        if(error == 0){
            // Both arrays, like "total" above, are read before the table is cleared. A missing
            // key aborts the parse with the stored sponsors kept.
            JSONArray jsonArray = jsonResponse.getJSONArray("results");
            JSONArray jsonArrayCat = jsonResponse.getJSONArray("categories");
            sponsorDAOImplem.delete(eventDatabase, getActivity());
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Sponsor sponsor = new Sponsor(jsonObject, i);
                sponsorDAOImplem.insert(sponsor, eventDatabase, getActivity());

            }
            for(int i = 0; i < jsonArrayCat.length(); i++){
                JSONObject jsonObject = jsonArrayCat.getJSONObject(i);

                CatSponsor2 catSponsor2 = new CatSponsor2(jsonObject, i);
                catSponsor2DAOImplem.insert(catSponsor2, eventDatabase, getActivity());

            }
        }
    }
    //endregion

    //region SPEAKERS LIST
    private void getSpeakers() {
        // Second link, also sent without a token check. Its success runs parseSpeakers, which
        // chooses the agenda path or documents next.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null)
                            parseSpeakers(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "speaker_get_all_static");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("api_key", "YOUR_API_KEY");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    private void parseSpeakers(String response) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                parseJSONgetSpeakers(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This reload sits outside the try, so even after a failed parse the list matches the
            // table, which a failed parse leaves as it was.
            speakerArrayList.clear();
            speakerArrayList.addAll(speakersDAOImplem.speakersSorted(eventDatabase, getActivity()));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if(isAdded() && getActivity() != null) {
                    homeTVAdapter.addSpeakers(speakerArrayList);
                    homeTVAdapter.notifyDataSetChanged();

                    // With the agenda flagged open, the agenda and category steps are skipped and
                    // the chain goes to documents. Otherwise AgendaAPI requests the agenda, and
                    // the chain resumes in initVolleyCallback.
                    if(PreferencesApp.getAgendaOpen(getActivity())){
                        getDocuments();
                    } else {
                        agendaAPI.getAgenda();
                    }
                }
            });
        });
        executor.shutdown();
    }

    /**
     * The new list is built completely before the table is touched, so a malformed entry throws
     * with the old rows intact. A nonzero "error" still reaches the delete with an empty list.
     * Example: error 1 with ten stored speakers leaves zero.
     */
    private void parseJSONgetSpeakers(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");

        ArrayList<Speaker> speakers = new ArrayList<>();
        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Speaker speaker = new Speaker(jsonObject, i);
                speakers.add(speaker);
            }
        }
        speakersDAOImplem.delete(eventDatabase, getActivity());
        for (Speaker speaker : speakers) {
            speakersDAOImplem.insert(speaker, eventDatabase, getActivity());
        }
    }
    //endregion

    //region EXHIBITORS LIST
    private void getExhibitors() {
        // Requires a token. Success parses in parseExhibitors, which continues with videos. A
        // network error ends the chain.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity() != null && isAdded())
                            parseExhibitors(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "exhibitor_get_all");
                params.put("api_key", "YOUR_API_KEY");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    private void parseExhibitors(String response) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // All four tables are cleared inside parseJSONgetExhibitors once the error code and
                // the three arrays are read.
                parseJSONgetExhibitors(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both lists are reloaded from their tables after either outcome of the parse, so they
            // match what the database holds at this point.
            exhibitorArrayList.clear();
            exhibitorArrayList.addAll(exhibitorDAOImplem.select(eventDatabase, getActivity()));

            catExhibitorArrayList.clear();
            catExhibitorArrayList.addAll(catExhibitorDAOImplem.select(eventDatabase, getActivity()));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if(isAdded() && getActivity() != null) {
                    homeTVAdapter.addExhibitors(exhibitorArrayList, catExhibitorArrayList);
                    homeTVAdapter.notifyDataSetChanged();
                    getVideos();
                }
            });
        });
        executor.shutdown();
    }

    private void parseJSONgetExhibitors(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        // A nonzero "error" skips every step below, leaving all four tables as they were.
        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");
            JSONArray jsonArrayCat = jsonResponse.getJSONArray("categories");
            // All three arrays are read before the tables are cleared, so a missing key leaves
            // them as they were. Product categories go in before exhibitors. The exhibitor
            // constructor receives the whole response plus the product and attendee DAOs.
            JSONArray jsonArrayCatProduct = jsonResponse.getJSONArray("categories_product");

            exhibitorDAOImplem.delete(eventDatabase, getActivity());
            catExhibitorDAOImplem.delete(eventDatabase, getActivity());
            productDAOImplem.delete(eventDatabase, getActivity());
            productCatDAOImplem.delete(eventDatabase, getActivity());

            for(int i = 0; i < jsonArrayCatProduct.length(); i++){
                JSONObject jsonObject = jsonArrayCatProduct.getJSONObject(i);

                ExhibitorProductCat cat = new ExhibitorProductCat(jsonObject, i);
                productCatDAOImplem.insert(cat, eventDatabase, getActivity());

            }

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Exhibitor exhibitor = new Exhibitor(jsonResponse, jsonObject, i, productDAOImplem, attendeeDAOImplem, eventDatabase, getActivity());
                exhibitorDAOImplem.insert(exhibitor, eventDatabase, getActivity());
            }
            for(int i = 0; i < jsonArrayCat.length(); i++){
                JSONObject jsonObject = jsonArrayCat.getJSONObject(i);

                CatExhibitor catExhibitor = new CatExhibitor(jsonObject, i);
                catExhibitorDAOImplem.insert(catExhibitor, eventDatabase, getActivity());
            }
        }
    }
    //endregion

    //region VIDEOS

    private void getVideos() {
        // Requires a token. On a success response, the event's videos are deleted before parsing.
        // A response that fails to parse or has a nonzero "error" therefore leaves the event
        // without videos. The chain then moves on to tags either way.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if(isAdded() && getActivity() != null) {
                            try {
                                videoViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetVideos(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getVideoTags();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                // The multi-video preference chooses between the two actions; every other
                // parameter is the same.
                if(PreferencesNorralix.getMultiVideo(getActivity()))
                    params.put("action", "videos_get_event_multi");
                else
                    params.put("action", "videos_get_event");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * One SimpleDateFormat in the default locale is shared by every Video built from this
     * response. All entries are built before the single insertAll, so a malformed entry throws
     * before anything is inserted. A nonzero "error" inserts nothing.
     */
    private void parseJSONgetVideos(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            ArrayList<Video> videoArrayList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Video video = new Video(jsonObject, i, getActivity(), simpleDateFormat);
                videoArrayList.add(video);
            }

            videoViewModel.insertAll(videoArrayList);
        }
    }

    private void getVideoTags() {
        // Follows the getVideos pattern: a token is required, the event's tags are deleted before
        // parsing, and getGallery follows whether or not the parse succeeds.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if(isAdded() && getActivity() != null) {
                            try {
                                videoTagViewModel.deleteAllEvent(PreferencesNorralix.getIdEvent(getActivity()));
                                parseJSONgetVideoTags(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getGallery();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "tags_get_lang");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds every tag before the single insertAll. A nonzero "error" inserts nothing, which after
     * the caller's delete leaves the event without tags.
     */
    private void parseJSONgetVideoTags(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            ArrayList<VideoTag> videoTagArrayList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                VideoTag videoTag = new VideoTag(jsonObject, i, getActivity());
                videoTagArrayList.add(videoTag);
            }

            videoTagViewModel.insertAll(videoTagArrayList);
        }
    }
    //endregion

    //region GALLERY

    private void getGallery() {
        // Requires a token. The response goes to the parseGallery AsyncTask, whose main-thread
        // step may start the speed-meeting requests.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null)
                            new MapHomeTVFragment.parseGallery().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "gallery_get_list");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Runs "total" iterations, taking entry i from "results". For total 3 it inserts galleries
     * built from entries 0, 1 and 2. Each Gallery receives the shared Gson instance and the photo
     * DAO.
     */
    private void parseJSONgetGallery(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        int total = jsonResponse.getInt("total");

        if(error == 0){

            final Gson gson = new Gson();
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < total; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Gallery gallery = new Gallery(jsonObject, eventDatabase, getActivity(), photoDAOImplem, i, gson);
                galleryDAOImplem.insert(gallery, eventDatabase, getActivity());
            }
        }
    }


    /**
     * Clears the gallery and photo tables, then parses on a background thread. A parse failure
     * leaves both tables empty or only partly filled. onPostExecute reloads the list from the
     * table on the main thread.
     */
    private class parseGallery extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                galleryDAOImplem.delete(eventDatabase, getActivity());
                photoDAOImplem.delete(eventDatabase, getActivity());
                parseJSONgetGallery(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(getActivity() != null && isAdded()) {
                photoArrayList.clear();
                photoArrayList.addAll(galleryDAOImplem.select(eventDatabase, getActivity()));
                homeTVAdapter.addPhotos(photoArrayList);
                homeTVAdapter.notifyDataSetChanged();

                // Sessions and meetings load only when the event configuration's
                // show_meetings_agenda is 1. Otherwise the chain ends with the gallery.
                if(meetmap.getShow_meetings_agenda() == 1){
                    getSpeedMeetingSessions();
                }
            }
        }
    }
    //endregion

    //region AGENDA LIST
    public void parseAgenda(String response) {
        // Agenda and slot tables are cleared first. If parsing throws, a date ParseException
        // included, the list loaded earlier is kept on screen and the chain moves on to documents.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            agendaDAOImplem.delete(eventDatabase, getActivity());
            agendaSlotDAOImplem.delete(eventDatabase, getActivity());

            try {
                parseJsongetAgenda(response);
            } catch (Exception e){
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(isAdded() && getActivity() != null)
                        getDocuments();
                });
                return;
            }

            // Reached only after a clean parse. The list is refilled from the table before the
            // main-thread step below.
            agendaArrayList.clear();
            agendaArrayList.addAll(agendaDAOImplem.select(eventDatabase, getActivity()));

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if(isAdded() && getActivity() != null) {
                    // Without a token, the agenda is shown now and the chain stops, because
                    // documents and the later steps need a token. With a token, the category
                    // request runs first, and parseCatAgenda shows the agenda and continues to
                    // documents.
                    if(PreferencesNorralix.getToken(getActivity()).equals("")){
                        homeTVAdapter.addAgenda(agendaArrayList);
                        homeTVAdapter.notifyDataSetChanged();
                    } else {
                        agendaAPI.getCategoriesAgenda();
                    }
                }
            });
        });
        executor.shutdown();
    }

    /**
     * An entry whose date is blank after trimming is not inserted; for example, a date of "  "
     * trims to empty and is skipped. Track categories are replaced only when the response has a
     * "tracks" key. A nonzero "error" inserts nothing into the agenda tables that parseAgenda has
     * already cleared, so they stay empty.
     */
    public void parseJsongetAgenda(String response) throws JSONException, ParseException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Agenda agenda = new Agenda(jsonObject, i, eventDatabase, agendaSlotDAOImplem, getActivity());
                if(!agenda.getDate().trim().equals(""))
                    agendaDAOImplem.insert(agenda, eventDatabase, getActivity());
            }

            if(jsonResponse.has("tracks")) {
                catAgendaDAOImplem.delete(eventDatabase, getActivity());
                JSONArray jsonArraycat = jsonResponse.getJSONArray("tracks");
                for (int i = 0; i < jsonArraycat.length(); i++) {
                    JSONObject jsonObjectCat = jsonArraycat.getJSONObject(i);
                    CatAgenda catAgenda = new CatAgenda(jsonObjectCat, i);
                    catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
                }
            }
        }
    }

    /**
     * Parses categories on a background thread. Then, on the main thread, it reloads the agenda
     * list, pushes it to the adapter and starts getDocuments. A parse failure still reaches
     * onPostExecute, so the chain continues.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                parseJsongetCategoriesAgenda(params[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isAdded() && getActivity() != null) {
                agendaArrayList.clear();
                agendaArrayList.addAll(agendaDAOImplem.select(eventDatabase, getActivity()));
                homeTVAdapter.addAgenda(agendaArrayList);
                homeTVAdapter.notifyDataSetChanged();
                getDocuments();
            }
        }
    }

    /**
     * Categories are collected before the table is cleared, so a malformed entry throws with the
     * stored categories kept. A nonzero "error" clears the table and inserts none. Either way,
     * this replaces any categories stored from the agenda response's "tracks".
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");
        ArrayList<CatAgenda> categories = new ArrayList<>();
        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CatAgenda catAgenda = new CatAgenda(jsonObject, i);
                categories.add(catAgenda);
            }
        }
        catAgendaDAOImplem.delete(eventDatabase, getActivity());
        for (CatAgenda catAgenda : categories) {
            catAgendaDAOImplem.insert(catAgenda, eventDatabase, getActivity());
        }
    }
    //endregion

    //region SPEED MEETINGS
    private void getSpeedMeetingSessions() {
        // Requires a token. The response goes to parseSpeedMeetingSessions, which then requests
        // the meeting list.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null)
                            new MapHomeTVFragment.parseSpeedMeetingSessions().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {}
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "mm_get_sessions_multi");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Appends each session to the activity's shared static list. Clearing is left to the caller,
     * so this must run only after that clear, or earlier sessions stay in the list alongside the
     * new ones.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SPSession session = new SPSession(jsonObject, getActivity());
                MapNorralixActivity.meeting_sessions.add(session);
            }
        }
    }

    /**
     * The background step only passes the response through, and parsing happens in onPostExecute.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The shared list is cleared and refilled on the main thread, where the other screens
            // read it.
            MapNorralixActivity.meeting_sessions.clear();
            try {
                parseJSONgetSpeedMeetingSessions(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sessions are parsed even if the fragment has been detached. Only the follow-up
            // request is guarded.
            if(isAdded() && getActivity() != null)
                getSpeedMeetingList();
        }
    }

    private void getSpeedMeetingList() {
        // Requires a token; this is the last link of the chain. my_meetings is cleared right
        // before parsing into it. On success the adapter is not notified, and only the error
        // listener calls notifyDataSetChanged.
        if(PreferencesNorralix.getToken(getActivity()).equals(""))
            return;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.events-platform.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {

                            try {
                                MapNorralixActivity.my_meetings.clear();
                                parseJSONgetSpeedMeetingList(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null)
                            homeTVAdapter.notifyDataSetChanged();
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Appends to my_meetings, which the caller has just cleared. A nonzero "error" leaves it
     * empty. A malformed entry stops the loop, keeping the meetings added before it.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        int error = jsonResponse.getInt("error");
        String error_name = jsonResponse.getString("error_name");

        if(error == 0){
            JSONArray jsonArray = jsonResponse.getJSONArray("results");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                SpeedMeeting meeting = new SpeedMeeting(jsonObject);
                MapNorralixActivity.my_meetings.add(meeting);
            }
        }
    }
    //endregion
}
