/*
 * Shows the full detail of one agenda session inside a fragment: its title, hours, dates, location
 * and HTML description, plus category tags, speakers, moderators, sponsors, documents and a rating
 * bar. The Agenda and a session flag travel in the arguments bundle built by newInstance and are
 * read in onCreate, so onCreateView can rely on agendaSelected being set. onCreateView inflates
 * the layout, creates the DAOs against the shared EventDatabase, then fills each section and hides
 * those whose source string or list is empty. Speakers, moderators and sponsors come from
 * comma-separated id strings resolved one at a time through DAOs, while documents arrive through
 * LiveData tied to the view lifecycle. A rating change passes through a confirmation dialog, then
 * a Volley POST whose JSON reply updates the stored session row.
 */
package com.norralix.eventsbox.agendaStream;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaDocumentsAdapter;
import com.norralix.eventsbox.agendaRooms.AgendaRoom;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.CatAgendaDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.SpeakersDAOImplem;
import com.norralix.eventsbox.dao.SponsorDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.documents.doc.DocumentViewModel;
import com.norralix.eventsbox.model.CatAgenda;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Speaker;
import com.norralix.eventsbox.model.Sponsor;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speakers.DetailSpeakerActivity;
import com.norralix.eventsbox.sponsors.DetailSponsorActivity;
import com.norralix.eventsbox.sponsors.Sponsor2Adapter;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaInfoFragment extends Fragment {

    /**
     * The session on screen. It is set once in onCreate and read by every section builder and by
     * the rating callbacks, and parseJSONrateDetailagenda changes its rate fields in place before
     * writing it back to the database.
     */
    private Agenda agendaSelected;
    private WebView desc_webview;
    private RatingBar rate;

    private TextView location, time, multiDate;

    private TagsAgendaAdapter tagsAdapter;
    /**
     * allCategories holds every category loaded from the database; catAgendas keeps only those
     * whose id appears in the session's categories string, in database order.
     */
    private ArrayList<CatAgenda> allCategories, catAgendas;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private SpeakersDAOImplem speakersDAOImplem;
    private SponsorDAOImplem sponsorDAOImplem;
    private AgendaRoomDAOImplem agendaRoomDAOImplem;
    /**
     * Event-level settings row; its agenda rating permission decides whether the rating bar is
     * shown, so it must be loaded before that check in onCreateView.
     */
    private Meetmap meetmap;

    //Flexbox layout
    private FlexboxLayoutManager lManager;

    //VIEW
    private RecyclerView recyclerTags,recyclerDocs,recyclerSpeakers,recyclerSponsors;

    private LinearLayout layoutHeader;

    private TextView titulo;
    private TextView titleModerators,titleSpeakers,titleSponsors,titleDocuments;
    private TextView open_room;

    //Layouts
    private ConstraintLayout layoutDocs,layoutSpeakers,layoutSponsors,layoutModerators;
    private LinearLayout layoutLocation,layoutMultiDate,layoutHour;
    private DetailBoardSpeakersAdapter speakers2Adapter;
    /**
     * Filled only by showSpeakers; ids whose lookup comes back with id 0 are left out.
     */
    private ArrayList<Speaker> speakers2ArrayList;
    private ArrayList<Sponsor> sponsorArrayList;
    /**
     * Cleared and refilled on each LiveData emission so the document list always mirrors the
     * latest list received.
     */
    private ArrayList<Document> documentArrayList;
    private AgendaDocumentsAdapter documentsAdapter;
    private DocumentViewModel documentViewModel;
    /**
     * When true and the session has a room, openRoom offers a button that opens the stream screen
     * for this session.
     */
    private boolean only_session;
    private CardView agenda_open_url;
    private TextView agenda_open_url_text;


    /**
     * Puts the agenda and the flag in the arguments bundle, where they survive fragment
     * recreation; onCreate reads both back, so this factory is the way to build the fragment.
     */
    public static AgendaInfoFragment newInstance(Agenda agenda, boolean only_sessions) {

        AgendaInfoFragment fragment = new AgendaInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agenda",agenda);
        bundle.putSerializable("only_session",only_sessions);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was built through newInstance, so
        // creating it any other way fails here.
        agendaSelected = (Agenda) getArguments().getSerializable("agenda");
        only_session = getArguments().getBoolean("only_session");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vistaInfo = inflater.inflate(R.layout.fragment_agenda_info, container, false);
        // The ViewModel is scoped to this fragment, so the documents LiveData lives as long as the
        // fragment, not just the current view.
        documentViewModel  = ViewModelProviders.of(this).get(DocumentViewModel.class);
        agenda_open_url_text = vistaInfo.findViewById(R.id.agenda_open_url_text);
        // An empty preference keeps the label defined in the layout; any other value replaces it.
        // The speaker title below follows the same rule.
        if (!PreferencesNorralix.getAgendaButton(getActivity()).equals("")){
            agenda_open_url_text.setText(PreferencesNorralix.getAgendaButton(getActivity()));
        }
        agenda_open_url = vistaInfo.findViewById(R.id.agenda_open_url);
        agenda_open_url.setCardBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        agenda_open_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesApp.openUrl(agendaSelected.getUrl_out(),getActivity());
            }
        });

        // The external link button stays visible only when the session has a non-empty URL and a
        // non-zero activation flag; a URL of "" or a flag of 0 hides it.
        if (agendaSelected.getUrl_out().equals("") || agendaSelected.getUrl_out_activated() == 0) {
            agenda_open_url.setVisibility(View.GONE);
        }
        open_room = vistaInfo.findViewById(R.id.detail_agenda_open_room);
        titleModerators = vistaInfo.findViewById(R.id.agenda_title_moderators);
        titleSpeakers = vistaInfo.findViewById(R.id.agenda_title_speakers);
        titleSponsors = vistaInfo.findViewById(R.id.agenda_title_sponsors);
        titleDocuments = vistaInfo.findViewById(R.id.agenda_title_documents);
        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleSpeakers.setTextColor(PreferencesNorralix.getColor(getActivity()));
        if (!PreferencesNorralix.getSpeakerTitle(getActivity()).equals("")) {
            titleSpeakers.setText(PreferencesNorralix.getSpeakerTitle(getActivity()));
        }
        titleModerators.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleDocuments.setTextColor(PreferencesNorralix.getColor(getActivity()));
        titleSponsors.setTextColor(PreferencesNorralix.getColor(getActivity()));
        allCategories = new ArrayList<>();
        catAgendas = new ArrayList<>();
        documentArrayList = new ArrayList<>();
        speakers2ArrayList = new ArrayList<>();
        sponsorArrayList = new ArrayList<>();

        //DATABASE
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        speakersDAOImplem = daoFactory.createSpeakerDAOImplem();
        sponsorDAOImplem = daoFactory.createSponsorDAOImplem();
        agendaRoomDAOImplem = daoFactory.createAgendaRoomDAOImplem();
        // Loaded before the rating bar check further down, which reads its rating permission.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()),getActivity());

        //Recycler de Tags
        recyclerTags = vistaInfo.findViewById(R.id.detail_agenda_recycler_tags);
        // A row-direction flexbox starting at the left lays the tags out as chips that wrap onto
        // new lines instead of scrolling.
        lManager = new FlexboxLayoutManager(getActivity());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);
        recyclerDocs = vistaInfo.findViewById(R.id.recycler_detail_agenda_documents);
        recyclerDocs.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerSpeakers = vistaInfo.findViewById(R.id.recycler_detail_agenda_speakers);
        recyclerSpeakers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so these lists move with the enclosing page rather than
        // scrolling on their own.
        recyclerSpeakers.setNestedScrollingEnabled(false);
        recyclerSponsors = vistaInfo.findViewById(R.id.recycler_detail_agenda_sponsors);
        // The sponsor list gets its layout manager later in showSponsors, as a three-column grid.
        recyclerSponsors.setNestedScrollingEnabled(false);


        titulo = vistaInfo.findViewById(R.id.detail_agenda_titulo);
        location = vistaInfo.findViewById(R.id.detail_agenda_location);
        time  = vistaInfo.findViewById(R.id.detail_agenda_time);
        desc_webview = vistaInfo.findViewById(R.id.detail_agenda_desc_webview);
        rate = vistaInfo.findViewById(R.id.detail_agenda_rate);
        multiDate = vistaInfo.findViewById(R.id.detail_agenda_multi_date);
        layoutLocation = vistaInfo.findViewById(R.id.layoutLocationAgenda);
        layoutDocs = vistaInfo.findViewById(R.id.layoutDocumentsDetail);
        layoutSpeakers = vistaInfo.findViewById(R.id.layoutSpeakersListDetail);
        layoutSponsors = vistaInfo.findViewById(R.id.layoutSponsorsListDetail);
        layoutModerators = vistaInfo.findViewById(R.id.layoutModeratorsListDetail);
        layoutHeader = vistaInfo.findViewById(R.id.header_agenda_detail2);
        layoutMultiDate = vistaInfo.findViewById(R.id.layoutMultiDateAgenda);
        layoutHour = vistaInfo.findViewById(R.id.layoutHourAgenda);

        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        //CAMBIAR A COLOR BLANCO POR DEFECTO

        layoutHeader.setBackgroundColor(Color.parseColor("#ffffff"));

        // The stars are tinted with the event colour by tinting the bar's progress drawable.
        Drawable progress = rate.getProgressDrawable();
        DrawableCompat.setTint(progress, PreferencesNorralix.getColor(getActivity()));

        // With a permission of 0 the bar is hidden, though its listener is still attached below.
        if (meetmap.getPermsAgendaRating()==0) {
            rate.setVisibility(View.GONE);
        }


        titulo.setText(agendaSelected.getName());
        if (!agendaSelected.getLocation().equals(""))
            location.setText(agendaSelected.getLocation());
        // A preference value of 1 hides the hours entirely. Otherwise a session with no end time,
        // or with equal start and end, shows only the start: "10:30:00" gives "10:30". Different
        // times give a range such as "10:30 - 11:45".
        if (PreferencesNorralix.getHideAgendaHours(getActivity())==1){
            layoutHour.setVisibility(View.GONE);
        } else {
            if (agendaSelected.getNo_end_time()==1) {
                time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())));
            } else{
                if (agendaSelected.getTimeStartLocal(getActivity()).equals(agendaSelected.getTimeEndLocal(getActivity()))){
                    time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())));
                } else {
                    time.setText(parseFecha(agendaSelected.getTimeStartLocal(getActivity())) + " - " + parseFecha(agendaSelected.getTimeEndLocal(getActivity())));
                }
            }
        }
        // The raw date strings decide whether the session spans several days, while the row shows
        // the local-time versions, e.g. "12 Mar - 14 Mar".
        if (agendaSelected.getDate().equals(agendaSelected.getDate_end())) {
            layoutMultiDate.setVisibility(View.GONE);
        } else {
            layoutMultiDate.setVisibility(View.VISIBLE);
            multiDate.setText(ParseLocalTime.getStyleDayMonth(agendaSelected.getDateLocal(getActivity())) + " - " + ParseLocalTime.getStyleDayMonth(agendaSelected.getDateEndLocal(getActivity())));
        }


        if (agendaSelected.getLocation().equals("")) {
            layoutLocation.setVisibility(View.GONE);
        }

        if (agendaSelected.getList_moderators().equals("")) {
            layoutModerators.setVisibility(View.GONE);
        }

        if (agendaSelected.getList_sponsors().equals("")) {
            layoutSponsors.setVisibility(View.GONE);
        }

        // A non-empty description is wrapped in a minimal HTML page with a white background and no
        // margins, then passed through sanitizeHtml before the WebView loads it.
        if (agendaSelected.getDesc().equals("")){
            desc_webview.setVisibility(View.GONE);
        } else {
            desc_webview.setScrollbarFadingEnabled(true);
            desc_webview.setVerticalScrollBarEnabled(false);
            desc_webview.setHorizontalScrollBarEnabled(false);
            WebSettings webSettings = desc_webview.getSettings();
            webSettings.setLoadsImagesAutomatically(true);

            webSettings.setAllowFileAccess(true);
            final String mimeType = "text/html";
            final String encoding = "utf-8";
            String html = "<!DOCTYPE html><html><head><title>"+ agendaSelected.getName() +"</title></head><body style=\"background-color:white; margin: 0; padding: 0\" >" +  agendaSelected.getDesc() + "</body></html>";

            desc_webview.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(html), mimeType, encoding, null);

        }

        // Each builder uses the DAOs and lists created above, so these calls must stay after that
        // setup; showModerators gets the root view because it looks up its own widgets.
        cargarCategorias();
        showSpeakers();
        showSponsors();
        showModerators(vistaInfo);

        // The stored rating is set before the listener is attached, so this initial value does not
        // open the confirmation dialog.
        rate.setRating(agendaSelected.getMy_rate());
        RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, final float rating, boolean b) {

                // Confirming sends the new rating to the server; cancelling puts the stored rating
                // back on the bar.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The cast truncates, so a half-star value such as 3.5 is sent as
                                // 3.
                                rateDetailagenda((int)rating);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked

                                //Truco para evitar la inflamación de :OnRatingChanged
                                RatingBar.OnRatingBarChangeListener listenerActual = rate.getOnRatingBarChangeListener();
                                // The same listener instance is put back after the reset, so later
                                // taps by the user still open the dialog.
                                rate.setOnRatingBarChangeListener(null);
                                rate.setRating(agendaSelected.getMy_rate());
                                rate.setOnRatingBarChangeListener(listenerActual);

                                break;
                        }
                    }
                };
                // The dialog appears on every change the listener receives, each one asking for
                // confirmation before anything is sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.confirm_rate_agenda)).setPositiveButton("OK", dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.cancel), dialogClickListener).show();
            }
        };
        rate.setOnRatingBarChangeListener(listener);



        // The documents section stays hidden until the observer receives a non-empty list.
        layoutDocs.setVisibility(View.GONE);

        // Observing with the view's lifecycle owner stops updates once this view is destroyed, and
        // a recreated view registers a fresh observer.
        documentViewModel.getAllAgenda(PreferencesNorralix.getIdEvent(getActivity()),agendaSelected.getId()).observe(getViewLifecycleOwner(), new Observer<List<Document>>() {
            @Override
            public void onChanged(List<Document> list) {
                documentArrayList.clear();
                documentArrayList.addAll(list);
                if (documentArrayList.size() == 0) {
                    layoutDocs.setVisibility(View.GONE);
                } else {
                    layoutDocs.setVisibility(View.VISIBLE);
                    // A new adapter is built on each non-empty emission over the shared list, and
                    // tapping a document opens the viewer with its file URL.
                    documentsAdapter = new AgendaDocumentsAdapter(getActivity(), documentArrayList, new AgendaDocumentsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Document document) {
                            Intent intent2 = new Intent(getActivity(), DocumentViewerActivity.class);
                            intent2.putExtra("url",document.getFile());
                            startActivity(intent2);
                            // The document click is reported to the API after the viewer activity
                            // has been started.
                            new AccesPageAPI(getActivity(),document.getId()).addClickDoc();
                        }
                    });
                    recyclerDocs.setAdapter(documentsAdapter);
                }

            }
        });

        // Runs last, once the DAOs and the open-room view have been set up above.
        openRoom();

        return vistaInfo;
    }

    /**
     * The room button is shown only when only_session is true, the session's room id is non-zero
     * and the room lookup returns a non-zero id_room. Its label becomes the existing text plus the
     * room name, e.g. "Open room" and "Hall A" give "Open room Hall A".
     */
    public void openRoom() {
        if (only_session &&  agendaSelected.getRoom() != 0) {
            AgendaRoom agendaRoom = agendaRoomDAOImplem.selectRoom(eventDatabase,agendaSelected.getRoom(),getActivity());
            if (agendaRoom.getId_room() == 0) {
                open_room.setVisibility(View.GONE);
            } else {
                open_room.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stream screen receives the whole session under the "agenda" key.
                        Intent intentA = new Intent(getActivity(), AgendaDetailStreamActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("agenda",agendaSelected);
                        intentA.putExtras(bundle);
                        startActivity(intentA);
                    }
                });
                open_room.setText(open_room.getText().toString() + " " + agendaRoom.getName());
            }

        } else {
            open_room.setVisibility(View.GONE);
        }
    }

    /**
     * Splits an id string such as "12,7,30" on commas and resolves each id through the speakers
     * DAO. Every piece must parse as an integer, otherwise Integer.parseInt throws. The section is
     * visible only when the string is non-empty.
     */
    public void showSpeakers(){
        String list_speakers = agendaSelected.getList_speakers();
        if (!list_speakers.equals("")){
            layoutSpeakers.setVisibility(View.VISIBLE);
            String[] speakersId = list_speakers.split(",");
            for (String id : speakersId){
                int idSpeaker = Integer.parseInt(id);
                Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,idSpeaker,getActivity());
                // A speaker with id 0 from the lookup means the id was not found, so it is left
                // out of the list.
                if (speaker.getId() != 0) {
                    speakers2ArrayList.add(speaker);
                }
            }

            speakers2Adapter = new DetailBoardSpeakersAdapter(getActivity(), speakers2ArrayList, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    // The detail screen gets a one-item list, index 0 and single set to 1, so it
                    // shows only the tapped speaker.
                    if (speaker.getId() != 0) {
                        ArrayList<Speaker> auxSpeak;
                        auxSpeak = new ArrayList<>();
                        auxSpeak.add(speaker);
                        Intent intent = new Intent(getActivity(),DetailSpeakerActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("indexSpeaker",0);
                        intent.putExtra("listaSpeakers",auxSpeak);
                        intent.putExtra("single",1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });
            recyclerSpeakers.setAdapter(speakers2Adapter);

        } else {
            layoutSpeakers.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the moderators section from its own views found under the given root. Empty pieces
     * from the split are skipped, so "4,,9" resolves ids 4 and 9.
     */
    public void showModerators(View view){
        ConstraintLayout layoutModeratorsList = view.findViewById(R.id.layoutModeratorsListDetail);
        ArrayList<Speaker> speakers = new ArrayList<>();
        RecyclerView recyclerModerators = view.findViewById(R.id.recycler_detail_agenda_moderators);
        recyclerModerators.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerModerators.setNestedScrollingEnabled(false);
        String list_moderators = agendaSelected.getList_moderators();
        if (!list_moderators.equals("")) {
            layoutModeratorsList.setVisibility(View.VISIBLE);
            String[] idModerators = list_moderators.split(",");
            for (String id : idModerators){
                if (!id.equals("")){
                    int idSpeaker = Integer.parseInt(id);
                    Speaker speaker = speakersDAOImplem.selectSpeaker(eventDatabase,idSpeaker,getActivity());
                    // Unlike showSpeakers, unresolved moderators with id 0 stay in the list; the
                    // click handler's id check is what keeps them from opening a detail screen.
                    speakers.add(speaker);
                }

            }
            DetailBoardSpeakersAdapter speakersAdapter = new DetailBoardSpeakersAdapter(getActivity(), speakers, new DetailBoardSpeakersAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Speaker speaker) {
                    if (speaker.getId() != 0) {
                        ArrayList<Speaker> auxSpeak;
                        auxSpeak = new ArrayList<>();
                        auxSpeak.add(speaker);
                        Intent intent = new Intent(getActivity(),DetailSpeakerActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("indexSpeaker",0);
                        intent.putExtra("listaSpeakers",auxSpeak);
                        intent.putExtra("single",1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });
            recyclerModerators.setAdapter(speakersAdapter);
            speakersAdapter.notifyDataSetChanged();
        } else {
            layoutModeratorsList.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves sponsor ids from the comma-separated string the same way as speakers, keeping only
     * sponsors whose lookup gives a non-zero id.
     */
    public void showSponsors(){
        String list_sponsors = agendaSelected.getList_sponsors();
        if (!list_sponsors.equals("")){
            layoutSponsors.setVisibility(View.VISIBLE);
            String[] sponsItems = list_sponsors.split(",");
            for (String id : sponsItems) {
                int idSpeaker = Integer.parseInt(id);
                Sponsor sponsor = sponsorDAOImplem.selectSponsor(eventDatabase,idSpeaker,getActivity());
                if (sponsor.getId() != 0) {
                    sponsorArrayList.add(sponsor);
                }

            }
            Sponsor2Adapter sponsorAdapter = new Sponsor2Adapter(getActivity(), sponsorArrayList, new Sponsor2Adapter.OnItemClickListener() {
                @Override
                public void onItemClick(Sponsor sponsor) {
                    // Each tap is reported to the API with the sponsor id before the event check
                    // decides whether the detail screen opens.
                    new AccesPageAPI(getActivity(),53).addInteractionContent(sponsor.getId());
                    // Sponsor detail is not opened for this event
                    if (PreferencesNorralix.getIdEvent(getContext()) != 5143) {
                        ArrayList<Sponsor> spons;
                        spons = new ArrayList<>();
                        spons.add(sponsor);
                        Intent intent = new Intent(getActivity(),DetailSponsorActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("listaSponsors",spons);
                        intent.putExtra("indexSponsor",0);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }

                }
            });
            // Sponsors are laid out in a grid three columns wide.
            recyclerSponsors.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            recyclerSponsors.setAdapter(sponsorAdapter);
            // A non-empty string whose ids all fail to resolve, such as "4,9" with neither stored,
            // leaves an empty list, so the section is hidden again.
            if (sponsorArrayList.size() == 0) {
                layoutSponsors.setVisibility(View.GONE);
            }

        } else {
            layoutSponsors.setVisibility(View.GONE);
        }


    }

    /**
     * Strips brackets from a categories string such as "[3, 8]", splits it on commas and trims
     * each piece before parsing, giving 3 and 8. The outer loop runs over allCategories, so tags
     * follow database order, and an id listed twice adds its category twice. With no categories in
     * the database the tag list is hidden whatever the session holds.
     */
    public void cargarCategorias() {
        allCategories.addAll(catAgendaDAOImplem.select(eventDatabase,getActivity()));

        if (allCategories.size() > 0) {
            String [] idContent = agendaSelected.getCategories().replace("[","").replace("]","").trim().split(",");
            for (CatAgenda catAgenda1 : allCategories) {
                for (String aux : idContent) {
                    if (!aux.equals("")){
                        int idCategorie = Integer.parseInt(aux.trim());
                        if (idCategorie == catAgenda1.getId()) {
                            catAgendas.add(catAgenda1);
                        }
                    }

                }
            }
            tagsAdapter = new TagsAgendaAdapter(catAgendas, getActivity());
            recyclerTags.setAdapter(tagsAdapter);
        } else {
            recyclerTags.setVisibility(View.GONE);
        }

    }



    /**
     * Keeps the first two colon-separated fields of a time string, so "09:05:00" becomes "09:05".
     * The input must contain at least one colon, or the second index is out of range.
     */
    public String parseFecha(String day){

        String fechaCortada[] = day.split(":");
        return fechaCortada[0] +":"+ fechaCortada[1];

    }


    /**
     * Sends the confirmed rating as POST form parameters. Only a successful response updates the
     * local session, and network errors put the stored rating back on the bar.
     */
    private void rateDetailagenda(final int rate1){


        // The request is queued on the shared Volley queue, and its callbacks arrive on the main
        // thread, so they can touch the rating bar directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,

                "https://apiv1.eventapp.example/api/index.php",

                new Response.Listener<String>() {

                    @Override

                    public void onResponse(String response) {

                        try {

                            // A reply that is not valid JSON is only logged; the bar keeps the
                            // user's new value and nothing is stored.
                            parseJSONrateDetailagenda(response,rate1);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }

                },

                new Response.ErrorListener() {

                    @Override

                    public void onErrorResponse(VolleyError error) {
                        // On a network error the stored rating is restored with the listener
                        // detached, so the reset does not open the dialog again.
                        RatingBar.OnRatingBarChangeListener listenerActual = rate.getOnRatingBarChangeListener();
                        rate.setOnRatingBarChangeListener(null);
                        rate.setRating(agendaSelected.getMy_rate());
                        rate.setOnRatingBarChangeListener(listenerActual);



                    }
                })


        {


            @Override
            protected Map<String,String> getParams() {
                Map<String,String> parameters = new HashMap<>();
                parameters.put("action","session_set_rate");
                parameters.put("session",String.valueOf(agendaSelected.getId()));
                parameters.put("os", "android");
                parameters.put("rate",String.valueOf(rate1));
                parameters.put("token", PreferencesNorralix.getToken(getActivity()));
                parameters.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return parameters;
            }
        };

        //Para cola de peticiones


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Reads "error" and "error_name" from the reply; if either is missing, getInt or getString
     * throws, and onResponse catches it. Only an error code of 0 changes the session. Any other
     * code leaves it and the database untouched, while the bar keeps the new value.
     */
    private void parseJSONrateDetailagenda(String result, int rated) throws JSONException {

        JSONObject object = new JSONObject(result);
        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error==0) {
            //Error 0 establecido correctamente
            if (agendaSelected.getRated() == 0.0) {
                //Si es el primer voto incrementar
                agendaSelected.setTimes_rated(agendaSelected.getTimes_rated()+1);

            }
            // The new rating is set on the session object and then the whole session row is
            // written back through updateRate, so the rating persists after the screen closes.
            agendaSelected.setMy_rate(rated);
            agendaDAOImplem.updateRate(eventDatabase,agendaSelected, getActivity());


        }
    }

}
