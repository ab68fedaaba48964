/*
 * Builds a detail screen for one abstract record, read from the local event database by the id
 * passed in the arguments, and fills its contact, chat, link, video, document and tag views from
 * that record's fields. onCreateView loads the record and the event's Meetmap synchronously, then
 * hides each optional section whose text is empty or whose activation flag is not 1. When the
 * networking level is not 2 and both the record and the Meetmap enable stand meetings, it starts a
 * chain of Volley POST requests. The first fills e_sessions; then the record's owner fetches
 * admin_meetings and any other viewer fetches my_meetings. Those three lists are the state that
 * the click handlers read, and onActivityResult refreshes or patches them when the session picker
 * (request 300) or the feedback screen (request 100) returns.
 */
package com.norralix.eventsbox.abstracts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.eventsbox.exhibitor2.ExhibitorSessionActivity;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SMFeedbackActivity;
import com.norralix.eventsbox.speedMeetings.SPCallHelp2Activity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one abstract record, held in the field abstractObject and loaded from the local database
 * by id. It covers the description, stand, links, video, documents, tags and owner contact.
 * Meeting state (sessions, the viewer's booked meeting or the owner's meeting list) is fetched
 * from the server after the view is built.
 */
public class ProfileAbstractFragment extends Fragment {

    private AbstractDAOImplem abstractDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Set once in onCreateView before any listener or request is built. Every click handler and
     * every getParams reads its fields when it runs, so they see this object and not a copy.
     */
    private Abstract abstractObject;
    private DAOFactory daoFactory;
    /**
     * Event-wide settings row, looked up by the stored event id. Its getMeetings_stand_activated
     * value must be 1, together with the record's own meetings flag, before any meeting request is
     * sent.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;

    private FlexboxLayoutManager lManager;
    private TagsAbstractAdapter tagsAdapter;
    /**
     * The subset of allCategories whose ids appear in the record's category string.
     * cargarCategorias fills it and hands it to the tag adapter.
     */
    private ArrayList<CatAbstract> catAbstracts;
    /**
     * Every category from the database. cargarCategorias appends to it, and its size decides
     * whether the tag list is shown at all.
     */
    private ArrayList<CatAbstract> allCategories;
    private CatAbstractDAOImplem catAbstractDAOImplem;

    /**
     * This record's documents, copied from the record each time onCreateView runs and given to the
     * documents adapter.
     */
    private ArrayList<Document> documentArrayList;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ImageView user_image;
    private TextView user_name, user_position, user_company;
    private TextView user_mail;
    private TextView name;
    private TextView desc;
    private TextView titleDesc;
    private TextView stand;
    private ImageView logo;
    private RelativeLayout phone;
    private ImageView mail;
    private RelativeLayout web;
    private ImageView linkedin;
    private ImageView twitter;
    private ImageView instagram;
    private ImageView facebook;
    private WebView exhibitor_video;
    private ConstraintLayout documents_layout;
    private ConstraintLayout contact_layout;
    private CardView video_layout;
    private TextView titleContact;
    private TextView titleDocs;
    private RecyclerView recyclerTags;
    private RecyclerView recyclerViewDocs;
    /**
     * Filled in onCreate from the argument key "idExhibitor" and used once in onCreateView as the
     * database key of the record to show.
     */
    private int idAbstract;
    /**
     * Built in onCreateView. Both callbacks of responseMeetings dismiss it. setCancelable(false)
     * means back presses do not close it while it is showing.
     */
    private ProgressDialog progressDialog;
    private Button open_chat_button;
    private Button ask_meeting_button;
    private CardView ask_meeting_card;

    private CardView show_meetings_card;
    private Button show_meetings_button;
    /**
     * The owner's meeting sessions returned by the server. The list is serialized into the intent
     * for ExhibitorSessionActivity at click time, and whether it is empty decides if the
     * ask-meeting and show-meetings cards appear. It is final and is cleared and refilled in
     * place, so listeners created in onCreateView always read its latest content.
     */
    private final ArrayList<SPSession> e_sessions = new ArrayList<>();
    /**
     * Meetings booked with the owner. Only the owner's branch of getSpeedMeetingSessions fills it.
     * When it is empty, the show-meetings button is dimmed and its click does nothing.
     */
    private final ArrayList<SpeedMeeting> admin_meetings = new ArrayList<>();
    /**
     * Holds at most one meeting, because parseJSONgetMySpeedMeetingList clears it and adds a
     * single result object. The panel handlers therefore only ever read index 0.
     */
    private final ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();

    /**
     * Views of the panel for the viewer's booked meeting. getMySpeedMeetingList decides which of
     * call, cancel, feedback and feedback-done is visible by comparing the server time with the
     * meeting's slot.
     */
    private TextView my_meeting_feedback;
    private TextView my_meeting_feedback_done;
    private TextView my_meeting_call;
    private TextView my_meeting_cancel;
    private TextView my_meeting_cancel_2;
    private TextView my_meeting_header;
    private TextView my_meeting_date;
    private TextView my_meeting_hour;
    private LinearLayout my_meeting_layout;
    /**
     * Panel shown instead of the chat and meeting features when the networking level read from
     * preferences equals 2.
     */
    private LinearLayout networking_layout;

    /**
     * Public no-argument constructor that the framework needs to recreate the fragment. The record
     * id reaches it only through the arguments bundle set by newInstance.
     */
    public ProfileAbstractFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param idAbstract id of the abstract to show.
     * @return A new instance of fragment ProfileAbstractFragment.
     */
    public static ProfileAbstractFragment newInstance(int idAbstract) {
        ProfileAbstractFragment fragment = new ProfileAbstractFragment();
        Bundle args = new Bundle();
        // Stored under "idExhibitor", the same key onCreate reads. Renaming one without the other
        // makes onCreate fall back to id 0.
        args.putInt("idExhibitor", idAbstract);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            // Without arguments idAbstract stays 0, and that id is what gets looked up in the
            // database.
            idAbstract = getArguments().getInt("idExhibitor", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_abstract, container, false);

        // Created here so the responseMeetings callbacks can always dismiss an existing instance.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        my_meeting_feedback = view.findViewById(R.id.exhibitor_my_meeting_feedback);
        my_meeting_feedback_done = view.findViewById(R.id.exhibitor_my_meeting_feedback_done);
        my_meeting_cancel = view.findViewById(R.id.exhibitor_my_meeting_cancel);
        my_meeting_cancel_2 = view.findViewById(R.id.exhibitor_my_meeting_cancel_2);
        my_meeting_call = view.findViewById(R.id.exhibitor_my_meeting_call);
        my_meeting_header = view.findViewById(R.id.exhibitor_my_meeting_header);
        my_meeting_date = view.findViewById(R.id.exhibitor_my_meeting_date);
        my_meeting_hour = view.findViewById(R.id.exhibitor_my_meeting_hour);
        my_meeting_layout = view.findViewById(R.id.exhibitor_my_meeting_layout);
        networking_layout = view.findViewById(R.id.exhibitor_networking_layout);

        // Both panels start hidden. Later in this method the networking panel may be revealed, and
        // the meeting panel appears only after a successful my-meeting reply that contains a
        // meeting.
        my_meeting_layout.setVisibility(View.GONE);
        networking_layout.setVisibility(View.GONE);

        user_image = view.findViewById(R.id.itemImageContactAdapter);
        user_name = view.findViewById(R.id.itemNameContactAttendee);
        user_position = view.findViewById(R.id.itemPositionContact);
        user_company = view.findViewById(R.id.itemCompanyContact);
        user_mail = view.findViewById(R.id.itemMailContact);

        name = view.findViewById(R.id.item_exhibitor_name);
        stand = view.findViewById(R.id.item_exhibitor_stand);
        logo = view.findViewById(R.id.item_exhibitor_logo);
        phone = view.findViewById(R.id.item_exhibitor_phone);
        mail = view.findViewById(R.id.item_exhibitor_email);
        linkedin = view.findViewById(R.id.item_exhibitor_linkedin);
        twitter = view.findViewById(R.id.item_exhibitor_twitter);
        facebook = view.findViewById(R.id.item_exhibitor_facebook);
        instagram = view.findViewById(R.id.item_exhibitor_instagram);
        web = view.findViewById(R.id.item_exhibitor_web);
        desc = view.findViewById(R.id.item_exhibitor_desc);
        titleDesc = view.findViewById(R.id.item_exhibitor_desc_title);
        recyclerViewDocs = view.findViewById(R.id.item_exhibitor_recycler_docs);
        titleContact =  view.findViewById(R.id.item_exhibitor_contact_title);
        titleDocs = view.findViewById(R.id.item_exhibitor_docs_title);
        ask_meeting_button = view.findViewById(R.id.exhibitor_ask_meeting_button);
        ask_meeting_card = view.findViewById(R.id.exhibitor_ask_meeting_card);
        show_meetings_card = view.findViewById(R.id.exhibitor_show_meeting_card);
        show_meetings_button = view.findViewById(R.id.exhibitor_show_meeting_button);
        open_chat_button = view.findViewById(R.id.exhibitor_open_chat_button);

        // The meeting cards and the chat button start hidden. Below, the chat flag and later the
        // server replies decide whether they appear, so nothing flashes before those checks run.
        ask_meeting_card.setVisibility(View.GONE);
        show_meetings_card.setVisibility(View.GONE);
        open_chat_button.setVisibility(View.GONE);

        video_layout = view.findViewById(R.id.item_exhibitor_video_layout);
        contact_layout = view.findViewById(R.id.item_exhibitor_contact_layout);
        documents_layout = view.findViewById(R.id.item_exhibitor_documents_layout);
        exhibitor_video = view.findViewById(R.id.item_exhibitor_video);

        // A single rounded drawable in the event colour, used as the background of both the web
        // and the phone view. A corner radius of 100 turns short views into pill shapes.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100);
        shape.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        shape.setColor(PreferencesNorralix.getColor(getActivity()));

        web.setBackground(shape);
        phone.setBackground(shape);

        recyclerTags = view.findViewById(R.id.detail_exhibitor_recycler_tags);
        // The flexbox manager lays the tag chips out in rows, starting from the left, and wraps
        // them onto new rows as the width runs out.
        lManager = new FlexboxLayoutManager(getContext());
        lManager.setFlexDirection(FlexDirection.ROW);
        lManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerTags.setLayoutManager(lManager);
        allCategories = new ArrayList<>();
        catAbstracts = new ArrayList<>();
        documentArrayList = new ArrayList<>();

        // The database handle and the DAOs must exist before the meetmap and record lookups just
        // below, which use them immediately.
        this.eventDatabase = EventDatabase.getInstance(getContext());
        this.daoFactory = new DAOFactory();

        this.abstractDAOImplem = daoFactory.createAbstractDAOImplem();
        this.catAbstractDAOImplem = daoFactory.createCatAbstractDAOImplem();
        this.attendeeDAOImplem = daoFactory.createAttendeeDAO();
        this.meetmapDAOImplem = daoFactory.createMeetmapDAO();
        this.meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        // The record is read synchronously by idAbstract. With missing arguments this is id 0.
        // Every section from here on calls getters on the result directly.
        this.abstractObject = abstractDAOImplem.selectAbstract(eventDatabase, idAbstract, getActivity());

        // An empty description hides both the text and its heading. Otherwise the heading takes
        // the event colour.
        if (abstractObject.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        } else {
            desc.setText(abstractObject.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
        }

        // An empty stand hides the label and sets "-" as its text. A non-empty stand is shown as
        // is.
        if (abstractObject.getStand().equals("")) {
            stand.setVisibility(View.GONE);
            stand.setText("-");
        } else {
            stand.setVisibility(View.VISIBLE);
            stand.setText(abstractObject.getStand());
        }

        name.setText(abstractObject.getName());

        // The logo view is hidden whatever the record contains.
        logo.setVisibility(View.GONE);

        // Each contact or link view follows one pattern: an empty string hides it; otherwise it is
        // shown and a click opens the value. The web link goes straight to PreferencesApp.openUrl,
        // and the social icons go through openLink.
        if (abstractObject.getWeb().equals("")) {
            web.setVisibility(View.GONE);
        } else {
            web.setVisibility(View.VISIBLE);
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesApp.openUrl(abstractObject.getWeb(), getActivity());
                }
            });
        }

        if (abstractObject.getPhone().equals("")) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is involved. The number is read from the
                    // record at click time.
                    Intent doCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+abstractObject.getPhone()));
                    startActivity(doCall);
                }
            });
        }

        if (abstractObject.getLinkedin().equals("")) {
            linkedin.setVisibility(View.GONE);
        } else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(abstractObject.getLinkedin(), "linkedin");
                }
            });
        }

        // The mail icon is hidden whatever the record contains.
        mail.setVisibility(View.GONE);

        if (abstractObject.getTwitter().equals("")) {
            twitter.setVisibility(View.GONE);
        } else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(abstractObject.getTwitter(), "twitter");
                }
            });
        }

        if (abstractObject.getInstagram().equals("")) {
            instagram.setVisibility(View.GONE);
        } else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(abstractObject.getInstagram(), "instagram");
                }
            });
        }

        if (abstractObject.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        } else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(abstractObject.getFacebook(), "facebook");
                }
            });
        }

        // The custom ChromeClient lets the embedded player go fullscreen by attaching its view to
        // the activity window. JavaScript and DOM storage are turned on for the iframe content
        // loaded below.
        ChromeClient client = new ChromeClient();
        exhibitor_video.setWebChromeClient(client);
        WebSettings webSettings = exhibitor_video.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);

        // The video card shows only when the activation flag is 1 and the video value is not
        // empty. For the platforms youtube and vimeo, the value is an id appended to that
        // platform's embed address. Any other platform uses the value as the full iframe source.
        if (abstractObject.getVideo_activated() == 1 && !abstractObject.getVideo().equals("")) {

            video_layout.setVisibility(View.VISIBLE);

            String url = abstractObject.getVideo();

            if (abstractObject.getVideo_platform().equals("youtube")) {

                String iframe_string = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+url+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                // The iframe markup goes through PreferencesApp.sanitizeHtml before the WebView
                // loads it, with no base or history URL.
                exhibitor_video.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(iframe_string), "text/html", "utf-8", null);

            } else if (abstractObject.getVideo_platform().equals("vimeo")) {

                String iframe_string = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+url+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(iframe_string), "text/html", "utf-8", null);

            } else {

                String iframe_string = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+url+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL(null, PreferencesApp.sanitizeHtml(iframe_string), "text/html", "utf-8", null);

            }
        } else {
            video_layout.setVisibility(View.GONE);
        }

        // The list is cleared before copying, so the adapter only ever holds this record's
        // documents and none left from an earlier view creation.
        documentArrayList.clear();
        documentArrayList.addAll(abstractObject.getDocumentsArrayList());

        // The documents section needs the activation flag to be 1 and at least one document.
        // Otherwise the whole block, including the adapter, is skipped.
        if (abstractObject.getDocs_activated() == 1 && documentArrayList.size() > 0) {
            documents_layout.setVisibility(View.VISIBLE);
            titleDocs.setTextColor(PreferencesNorralix.getColor(getContext()));

            ExhibitorDocumentsAdapter adapter = new ExhibitorDocumentsAdapter(getActivity(), documentArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Document doc) {

                    // A document with an empty description opens the viewer straight away. One
                    // with a description first shows a bottom sheet with its name and description,
                    // and the sheet's button opens the viewer. On both paths the click is reported
                    // through AccesPageAPI.addClickDoc right after the viewer activity is started.
                    if (doc.getDesc().equals("")) {

                        Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
                        i.putExtra("url", doc.getFile());
                        startActivity(i);

                        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), doc.getId());
                        accesPageAPI.addClickDoc();

                    } else {
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
                        // Inflated with a null parent because the bottom sheet supplies the
                        // container through setContentView. The sheet is shown before its fields
                        // are filled, and the texts appear once they are set.
                        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_exhibitor_document, null);
                        bottomSheetDialog.setContentView(bottomSheetView);
                        bottomSheetDialog.show();

                        TextView doc_name = bottomSheetView.findViewById(R.id.bottom_sheet_doc_name);
                        TextView doc_desc = bottomSheetView.findViewById(R.id.bottom_sheet_doc_desc);
                        LinearLayout doc_button = bottomSheetView.findViewById(R.id.bottom_sheet_doc_button);
                        // The sheet layout reuses the docs-title id. This lookup searches only the
                        // sheet view, so it finds the sheet's own heading, not the fragment's.
                        TextView doc_title = bottomSheetView.findViewById(R.id.item_exhibitor_docs_title);

                        doc_title.setTextColor(PreferencesNorralix.getColor(getActivity()));

                        doc_name.setText(doc.getName());
                        doc_desc.setText(doc.getDesc());

                        doc_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
                                i.putExtra("url", doc.getFile());
                                startActivity(i);

                                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), doc.getId());
                                accesPageAPI.addClickDoc();
                            }
                        });
                    }

                }
            });

            recyclerViewDocs.setAdapter(adapter);
            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getActivity()));

        } else {
            documents_layout.setVisibility(View.GONE);
        }

        // uid is the owner's attendee id. The contact row comes from the local database, and a
        // returned id of 0 is treated below as "owner not found locally".
        int uid = abstractObject.getUser();
        Attendee contact = attendeeDAOImplem.selectAttendee(eventDatabase, uid, getActivity());

        // The chat button follows the chat flag here. The networking check further down can still
        // hide it again.
        if (this.abstractObject.getChat_activated() == 1) {
            open_chat_button.setVisibility(View.VISIBLE);
        } else {
            open_chat_button.setVisibility(View.GONE);
        }

        // The chat button is drawn as an outline: a 2-pixel border and text in the event colour
        // over a drawable with no fill colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(1f);
        gd.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        open_chat_button.setTextColor(PreferencesNorralix.getColor(getActivity()));
        open_chat_button.setBackground(gd);

        // The contact section is only for viewers other than the owner. The stored user id is
        // parsed with Integer.valueOf, which throws if the stored value is not numeric. The
        // section stays visible when chat or meetings is enabled and the owner exists locally; in
        // every other case it is hidden.
        if(uid != Integer.valueOf(PreferencesNorralix.getId(getActivity())))
        {
            if (!(this.abstractObject.getChat_activated() == 1 || this.abstractObject.getMeetings_activated() == 1)) {
                contact_layout.setVisibility(View.GONE);
            } else {
                if (contact.getId() != 0) {

                    // Picasso loads the photo only when the contact has a non-empty image path.
                    // Otherwise the layout's default image stays.
                    if(!contact.getImg(getActivity()).equals(""))
                    {
                        Picasso.get().load(contact.getImg(getActivity())).into(user_image);
                    }

                    // Name, position, company and mail come from the record's owner fields, not
                    // from the contact row. The contact row supplies only the image, the detail
                    // screen and the chat target.
                    user_name.setText(abstractObject.getUser_name() + " " + abstractObject.getUser_lastname());
                    user_position.setText(abstractObject.getUser_position());
                    user_company.setText(abstractObject.getUser_company());
                    user_mail.setText(abstractObject.getUser_mail());

                    titleContact.setTextColor(PreferencesNorralix.getColor(getContext()));

                    // With the networking module off and the networking level at 2, the contact
                    // card is hidden even though its fields were already filled.
                    if(!PreferencesNorralix.getNetworkingModule(getActivity()))
                    {
                        if(PreferencesNorralix.getNetworkingActivated(getActivity())==2)
                        {
                            contact_layout.setVisibility(View.GONE);
                        }
                    }

                    contact_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Level 2 also blocks the detail screen on click, which covers cases
                            // where the card stays visible.
                            if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) { return; }

                            // DetailAttendeeActivity receives a list and an index, so the contact
                            // is wrapped in a one-element list at index 0, with the flag single
                            // set to 1.
                            ArrayList<Attendee> list_Attendees = new ArrayList<>();
                            list_Attendees.add(contact);

                            Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                            Bundle args = new Bundle();
                            intent.putExtra("indexAttendee", 0);
                            intent.putExtra("listaAttendees", list_Attendees);
                            intent.putExtra("single", 1);
                            intent.putExtras(args);
                            startActivity(intent);
                        }
                    });

                    open_chat_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openChat(contact);
                        }
                    });

                } else {
                    contact_layout.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            //deshabilitar opcion contacto
            contact_layout.setVisibility(View.GONE);
        }

        // The ask-meeting card stays hidden here. Only getMySpeedMeetingList and
        // parseJSONresponseMeetings reveal it, and only when sessions exist and the viewer has no
        // meeting.
        ask_meeting_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        ask_meeting_card.setVisibility(View.GONE);

        ask_meeting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends type 1, the session list as it stands at click time, and the owner id as
                // host. Request code 300 brings control back to onActivityResult, which then
                // fetches the viewer's meeting again.
                Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("sessions", e_sessions);
                intent.putExtra("host", abstractObject.getUser());

                startActivityForResult(intent, 300);

            }
        });

        show_meetings_button.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        show_meetings_card.setVisibility(View.GONE);

        show_meetings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no meetings the button has already been dimmed by getAdminSpeedMeetingList,
                // and a click does nothing. Type 2 is started without expecting a result.
                if (admin_meetings.size() == 0) { return; }

                Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("sessions", e_sessions);
                intent.putExtra("host", abstractObject.getUser());

                startActivity(intent);
            }
        });

        // Builds the tag list. It must run after abstractObject is loaded, because it parses that
        // object's category string.
        cargarCategorias();

        // At networking level 2 the networking panel replaces the chat button and no meeting
        // request is sent. At any other level, the meeting chain starts only when both the
        // record's and the Meetmap's stand-meeting flags equal 1.
        if(PreferencesNorralix.getNetworkingActivated(getContext())==2) {

            networking_layout.setVisibility(View.VISIBLE);
            open_chat_button.setVisibility(View.GONE);

        } else {

            networking_layout.setVisibility(View.GONE);

            if (this.abstractObject.getMeetings_activated() == 1 && meetmap.getMeetings_stand_activated() == 1) {
                getSpeedMeetingSessions();
            }
        }

        // Opens the meeting popup for the single booked meeting. The other participant is the
        // meeting's user, looked up locally, and nothing happens if that lookup returns id 0.
        my_meeting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my_meetings.size() > 0) {

                    SpeedMeeting meeting = my_meetings.get(0);

                    Attendee contact = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getActivity());

                    if (contact.getId() != 0) {
                        Intent i = new Intent(getActivity(), AgendaPopupMeetingActivity.class);
                        i.putExtra("meeting", meeting);
                        i.putExtra("user", contact);
                        startActivity(i);
                    }

                }

            }
        });

        // Asks for confirmation, naming the other participant. On yes, responseMeetings sends
        // status 2 for this meeting, and a successful reply removes the meeting from the panel.
        my_meeting_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my_meetings.size() > 0) {

                    SpeedMeeting meeting = my_meetings.get(0);

                    Attendee contact = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser(), getActivity());

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.cancel_meeting_title) + " " + contact.getName(getActivity()) + " " + contact.getLastName(getActivity()) + " ?");

                    builder.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                        responseMeetings(meeting, 2, 0, contact);
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> {
                    });

                    builder.show();

                }
            }
        });

        // PD is shown here and dismissed in either createVideoCall callback, but only while the
        // fragment is still attached.
        my_meeting_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my_meetings.size() > 0) {

                    PD.show();

                    SpeedMeeting meeting = my_meetings.get(0);

                    createVideoCall(meeting);

                }
            }
        });

        // Only reachable after the meeting's end time, because that is the only case where
        // getMySpeedMeetingList makes the feedback view visible.
        my_meeting_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (my_meetings.size() > 0) {

                    SpeedMeeting meeting = my_meetings.get(0);
                    popupFeedback(meeting);

                }
            }
        });

        // PD is assigned after all the listeners are set but before the view is returned. It
        // therefore exists before any click can reach PD.show.
        PD = new ProgressDialog(getActivity()) ;
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        return view;
    }

    /**
     * Handles fullscreen video for the embedded player. onShowCustomView saves the window's UI
     * flags and orientation, then lays the player view over the whole decor view. onHideCustomView
     * removes the view and restores the saved state before telling the WebView that the custom
     * view is gone.
     */
    private class ChromeClient extends WebChromeClient {
        protected FrameLayout mFullscreenContainer;
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        /**
         * Values captured in onShowCustomView and written back in onHideCustomView.
         */
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns null while no fullscreen view is attached. After that, it decodes a drawable
            // resource referenced by a raw numeric id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Precondition: onShowCustomView has run, because mCustomViewCallback is called without a
         * null check. The callback is cleared last, after the window state is restored.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A show request while a view is already attached hides the current one and ignores
            // the new view, so two player views are never stacked.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The UI flags and orientation are saved before anything changes, so onHideCustomView
            // can restore exactly what the activity had.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Sets the window's system UI visibility to a fixed value for as long as the player is
            // fullscreen.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Progress dialog for joining a video call. It is built at the end of onCreateView, and its
     * title and message are fixed there.
     */
    private ProgressDialog PD ;

    /**
     * Posts action mm_videocall_create with the event, the token and the meeting id. On a reply,
     * PD is dismissed and parseJSONgetCreateVideoCall opens the call screen. Both callbacks first
     * check isAdded and the activity, so a reply that arrives after the fragment detaches is
     * dropped, including its PD.dismiss.
     */
    public void createVideoCall(SpeedMeeting meeting){

        StringRequest str = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if ((isAdded() && getActivity() != null) ){

                            PD.dismiss();

                            try {
                                parseJSONgetCreateVideoCall(response,meeting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if ((isAdded() && getActivity() != null) ){
                    PD.dismiss();
                    // The toast shows the VolleyError's string form, concatenated onto an empty
                    // string.
                    Toast.makeText(getActivity(),""+volleyError,Toast.LENGTH_LONG).show();
                }
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("action", "mm_videocall_create");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parametros.put("token", PreferencesNorralix.getToken(getActivity()));
                parametros.put("meeting", String.valueOf(meeting.getId()));

                return parametros;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(str);
    }

    /**
     * getInt and getString throw a JSONException when error or error_name is missing, which stops
     * the method before the call screen opens. The call screen receives url_videocall and the
     * meeting.
     */
    private void parseJSONgetCreateVideoCall(String response,SpeedMeeting meeting) throws JSONException {

        JSONObject json = new JSONObject(response);
        json.getInt("error");
        json.getString("error_name");

        String url_videocall = json.getString("url_videocall");

        Intent intent = new Intent(getActivity(), SPCallHelp2Activity.class);

        intent.putExtra("url_videocall",url_videocall);
        intent.putExtra("meeting",meeting);
        startActivity(intent);
    }

    /**
     * Does nothing when the record's chat flag is 0, and shows an information dialog at networking
     * level 2. Otherwise it opens MessageActivity with the record owner's id as idUser and the
     * given attendee's name, image and object.
     */
    public void openChat(Attendee attendee) {

        if (this.abstractObject.getChat_activated() == 0) { return; }

        if(PreferencesNorralix.getNetworkingActivated(getContext())==2) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            int idUser = this.abstractObject.getUser();

            String name = attendee.getName(getActivity());
            Intent intent2 = new Intent(getActivity(), MessageActivity.class);
            Bundle args = new Bundle();
            args.putInt("idUser", idUser);
            args.putString("name", name);
            args.putString("urlImage", attendee.getImg(getActivity()));

            args.putSerializable("attendee", attendee);
            intent2.putExtras(args);

            startActivity(intent2);
        }
    }

    /**
     * Keeps the categories whose id appears in the record's string. For example, "[3, 7]" has its
     * brackets removed to give "3, 7", which splits into "3" and " 7"; trimmed, these match
     * categories 3 and 7. The tags follow the order of allCategories, not the order in the string.
     * An empty string splits into one blank entry, which is skipped. A non-numeric entry makes
     * Integer.parseInt throw. If the database has no categories at all, the tag list is hidden.
     */
    public void cargarCategorias() {
        this.allCategories.addAll(catAbstractDAOImplem.select(this.eventDatabase, getActivity()));
        //Obtenemos las etiquetas seleccionadas del exhibitor
        if (this.allCategories.size() > 0) {
            String categories = abstractObject.getCategories().replace("[", "").replace("]", "");

            String[] arrayTag = categories.trim().split(",");
            for (CatAbstract cat : this.allCategories) {
                for (String idCat : arrayTag) {
                    if (!idCat.equals("")) {
                        if (Integer.parseInt(idCat.trim()) == cat.getId()) {
                            catAbstracts.add(cat);
                        }
                    }
                }
            }

            tagsAdapter = new TagsAbstractAdapter(catAbstracts, getContext());
            recyclerTags.setAdapter(tagsAdapter);
        } else {
            recyclerTags.setVisibility(View.GONE);
        }
    }

    /**
     * All four social icons open their value through PreferencesApp.openUrl here.
     */
    public void openLink(String url, String inter) {
        PreferencesApp.openUrl(url, getActivity());
    }

    /**
     * First request of the meeting chain, sent with the owner id as host. After parsing, the next
     * request runs even if parsing threw, and in that case e_sessions keeps its previous contents.
     * If this request fails, nothing more happens, so every meeting card stays hidden.
     */
    private void getSpeedMeetingSessions() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if ((isAdded() && getActivity() != null) ){

                    try {
                        parseJSONgetSpeedMeetingSessions(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Ownership is tested here by comparing strings, for example a stored id "42"
                    // against String.valueOf(42). Earlier, onCreateView tested it by comparing
                    // integers. The owner's ask card is hidden before the admin list is fetched.
                    if (PreferencesNorralix.getId(getActivity()).equals(String.valueOf(abstractObject.getUser()))) {
                        ask_meeting_card.setVisibility(View.GONE);
                        getAdminSpeedMeetingList();
                    } else {
                        getMySpeedMeetingList();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if ((isAdded() && getActivity() != null) ){
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                // Accounts with multiple roles use a separate action name. The other parameters
                // are the same.
                if(PreferencesNorralix.getMultiRol(getActivity())){
                    parametros.put("action", "mm_get_sessions_exhibitor_multi");
                }else{
                    parametros.put("action", "mm_get_sessions_exhibitor");
                }

                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parametros.put("token", PreferencesNorralix.getToken(getActivity()));
                parametros.put("host", String.valueOf(abstractObject.getUser()));

                return parametros;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Replaces e_sessions only when error is 0, and any other value keeps the earlier sessions. If
     * the results array is missing, the exception comes after the clear, leaving the list empty.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {
            e_sessions.clear();

            JSONArray JSONlist = json.getJSONArray("results");

            for (int i = 0; i < JSONlist.length(); i++) {

                JSONObject obj = JSONlist.getJSONObject(i);

                SPSession session = new SPSession(obj, getActivity());
                e_sessions.add(session);
            }
        }
    }

    /**
     * Fetched only on the owner's branch, and sent without a host parameter. When sessions exist,
     * the show-meetings card appears: with no meetings the button shows the empty-meetings text at
     * half opacity; otherwise it shows the show-meetings text at full opacity. With no sessions
     * the card stays hidden. A network failure shows the no-internet toast.
     */
    private void getAdminSpeedMeetingList() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if ((isAdded() && getActivity() != null) ){

                    try {
                        parseJSONgetSpeedMeetingList(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (e_sessions.size() > 0) {
                        if (PreferencesNorralix.getId(getActivity()).equals(String.valueOf(abstractObject.getUser()))) {

                            show_meetings_card.setVisibility(View.VISIBLE);

                            if (admin_meetings.size() == 0) {
                                show_meetings_button.setText(getResources().getString(R.string.exhibitor_empty_meetings));
                                show_meetings_button.setAlpha(0.5f);
                            } else {
                                show_meetings_button.setText(getResources().getString(R.string.show_my_meetings));
                                show_meetings_button.setAlpha(1f);
                            }

                        } else {
                            show_meetings_card.setVisibility(View.GONE);
                        }
                    } else {
                        show_meetings_card.setVisibility(View.GONE);
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if ((isAdded() && getActivity() != null) ){
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("action", "mm_get_meetings_exhibitor");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parametros.put("token", PreferencesNorralix.getToken(getActivity()));

                return parametros;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Same rules as the session parser: admin_meetings is replaced only when error is 0, and a
     * missing results array leaves it cleared.
     */
    private void parseJSONgetSpeedMeetingList(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {

            admin_meetings.clear();

            JSONArray JSONlist = json.getJSONArray("results");

            for (int i = 0; i < JSONlist.length(); i++) {

                JSONObject obj = JSONlist.getJSONObject(i);

                SpeedMeeting meeting = new SpeedMeeting(obj);
                admin_meetings.add(meeting);

            }

        }
    }

    /**
     * Called after the sessions load and again from onActivityResult with code 300. With a
     * meeting, it hides the ask card, shows the panel and fills in the time and date. Without a
     * meeting, the ask card shows only if sessions exist. A network error leaves the views as they
     * were.
     */
    private void getMySpeedMeetingList() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if ((isAdded() && getActivity() != null) ){

                    try {
                        parseJSONgetMySpeedMeetingList(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (my_meetings.size() > 0) {

                        // All four actions are hidden first, so only the one chosen below ends up
                        // visible, even when this runs a second time after a booking.
                        my_meeting_call.setVisibility(View.GONE);
                        my_meeting_cancel.setVisibility(View.GONE);
                        my_meeting_feedback.setVisibility(View.GONE);
                        my_meeting_feedback_done.setVisibility(View.GONE);

                        SpeedMeeting meeting = my_meetings.get(0);

                        // Each instant joins the local date, a space and a local time to match the
                        // yyyy-MM-dd HH:mm:ss pattern, which requires both parts to include
                        // seconds.
                        String endDate = meeting.getDateLocal(getActivity()) +" "+meeting.getTimeEndLocal(getActivity());
                        String beginDate = meeting.getDateLocal(getActivity()) +" "+meeting.getTimeStartLocal(getActivity());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date endD;
                        Date beginD;

                        try {
                            endD = sdf.parse(endDate);
                            beginD = sdf.parse(beginDate);

                            Date serverDate = PreferencesApp.getServerDateDate(getActivity());

                            // After the end time, the cancel action is hidden. The view then shows
                            // the feedback button if no feedback has been given, or the done
                            // label, whose text depends on getFeedback_done. Before the start
                            // time, cancel is offered. Between the two, the call button shows.
                            // Because after and before are strict, an instant exactly equal to the
                            // start or the end falls into the call branch.
                            if (serverDate.after(endD)) {

                                my_meeting_cancel_2.setVisibility(View.GONE);

                                if (meeting.getFeedback() == 0) {
                                    my_meeting_feedback.setVisibility(View.VISIBLE);
                                } else {
                                    my_meeting_feedback_done.setVisibility(View.VISIBLE);
                                    if (meeting.getFeedback_done() == 0) {
                                        my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                                    } else {
                                        my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                                    }
                                }

                            } else if (serverDate.before(beginD)) {
                                my_meeting_cancel.setVisibility(View.VISIBLE);
                            } else {

                                my_meeting_call.setVisibility(View.VISIBLE);

                                my_meeting_cancel_2.setVisibility(View.GONE);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            my_meeting_cancel.setVisibility(View.VISIBLE);
                        }

                        ask_meeting_card.setVisibility(View.GONE);

                        my_meeting_layout.setVisibility(View.VISIBLE);

                        // Times are cut to hours and minutes, for example 09:00:00 becomes 09:00.
                        // Each time needs at least one colon, otherwise index 1 is out of bounds.
                        // When the start equals the end after this cut, only the single time is
                        // shown.
                        String time_start = meeting.getTimeStartLocal(getActivity());
                        String[] time_start_string = time_start.split(":");
                        time_start = time_start_string[0] + ":" + time_start_string[1];

                        String time_end = meeting.getTimeEndLocal(getActivity());
                        String[] time_end_string = time_end.split(":");
                        time_end = time_end_string[0] + ":" + time_end_string[1];

                        my_meeting_hour.setText(time_start + " - " + time_end);

                        if (!time_start.equals(time_end)) {
                            my_meeting_hour.setText(time_start + " - " + time_end);
                        } else {
                            my_meeting_hour.setText(time_start);
                        }

                        // Cleared first, so a date that fails to parse leaves the label blank
                        // rather than showing a value from an earlier run.
                        my_meeting_date.setText("");

                        SimpleDateFormat sdfin = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = sdfin.parse(meeting.getDateLocal(getActivity()));

                            // Weekday and month names come from the default locale, and the
                            // weekday's first letter is upper-cased. The day number is the third
                            // dash-separated part of the date string. For the "es" language, "de"
                            // is inserted before the month.
                            DateFormat format2 = new SimpleDateFormat("EEEE");
                            String finalDay = format2.format(date);
                            String day_letter_capitalized = finalDay.substring(0, 1).toUpperCase() + finalDay.substring(1);

                            DateFormat month_format = new SimpleDateFormat("MMMM");
                            String finalMonth = month_format.format(date);

                            if (Locale.getDefault().getLanguage().equals("es")) {
                                my_meeting_date.setText(day_letter_capitalized + " " + meeting.getDateLocal(getActivity()).split("-")[2] + " de " + finalMonth);
                            } else {
                                my_meeting_date.setText(day_letter_capitalized + " " + meeting.getDateLocal(getActivity()).split("-")[2] + " " + finalMonth);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // With no booked meeting, the ask card appears only when the owner has
                        // sessions. The meeting panel is hidden in both cases.
                        if (e_sessions.size() == 0) {
                            ask_meeting_card.setVisibility(View.GONE);
                            my_meeting_layout.setVisibility(View.GONE);
                        } else {
                            ask_meeting_card.setVisibility(View.VISIBLE);
                            my_meeting_layout.setVisibility(View.GONE);
                        }

                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if ((isAdded() && getActivity() != null) ){
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("action", "mm_get_meeting_exhibitor");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parametros.put("token", PreferencesNorralix.getToken(getActivity()));
                parametros.put("host", String.valueOf(abstractObject.getUser()));

                return parametros;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * Only when error is 0 is the list cleared. It then receives the single object under result,
     * but only if that object has an id, so an object without an id means the viewer has no
     * meeting. Here result is read as an object, not an array.
     */
    private void parseJSONgetMySpeedMeetingList(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {

            my_meetings.clear();

            JSONObject JSONList = json.getJSONObject("result");

            if(JSONList.has("id")) {
                SpeedMeeting meeting = new SpeedMeeting(JSONList);
                my_meetings.add(meeting);
            }
        }
    }

    /**
     * Posts mm_set with the meeting id and the given status. The reply dismisses progressDialog
     * and goes to parseJSONresponseMeetings. A network failure shows the no-internet toast
     * instead.
     */
    private void responseMeetings(SpeedMeeting meeting, int status, int time_offset, Attendee other_user) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if ((isAdded() && getActivity() != null) ){

                    progressDialog.dismiss();

                    try {
                        parseJSONresponseMeetings(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if ((isAdded() && getActivity() != null) ){
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("action", "mm_set");
                parametros.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                parametros.put("token", PreferencesNorralix.getToken(getActivity()));
                parametros.put("meeting", String.valueOf(meeting.getId()));
                parametros.put("status", String.valueOf(status));

                return parametros;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(strRequest);
    }

    /**
     * With error 0, the meeting is dropped locally: the list is cleared, the panel hidden, and the
     * ask card shown again if sessions exist. Any other error code also shows the no-internet
     * toast.
     */
    private void parseJSONresponseMeetings(String response) throws JSONException {

        JSONObject json = new JSONObject(response);
        int error = json.getInt("error");
        json.getString("error_name");

        if (error == 0) {

            my_meetings.clear();

            my_meeting_layout.setVisibility(View.GONE);

            if (e_sessions.size() == 0) {
                ask_meeting_card.setVisibility(View.GONE);
            } else {
                ask_meeting_card.setVisibility(View.VISIBLE);
            }

        } else {

            Toast.makeText(getActivity(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Only RESULT_OK is handled. Code 300, returned from the ask button's picker, fetches the
     * viewer's meeting again. Code 100, returned from SMFeedbackActivity, copies the feedback
     * result onto the matching entry of my_meetings by id and switches the panel from the feedback
     * button to the done label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {

                getMySpeedMeetingList();

            } else if (requestCode == 100) {

                // The result intent must carry a serialized meeting under "meeting", otherwise
                // meeting_feed is null and getId throws.
                SpeedMeeting meeting_feed = (SpeedMeeting) data.getSerializableExtra("meeting");

                for (SpeedMeeting meeting : my_meetings) {
                    if (meeting.getId() == meeting_feed.getId()) {
                        meeting.setFeedback(1);
                        meeting.setFeedback_done(meeting_feed.getFeedback_done());

                        if (meeting_feed.getFeedback_done() == 0) {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.meeting_not_completed));
                        } else {
                            my_meeting_feedback_done.setText(getResources().getString(R.string.complete_check));
                        }

                    }
                }

                // These two visibility changes happen even when no id in my_meetings matched.
                my_meeting_feedback.setVisibility(View.GONE);
                my_meeting_feedback_done.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Reuses the cancel-meeting dialog layout with its icon, close button and text hidden, under a
     * feedback title. Each button starts SMFeedbackActivity with request code 100, a state value
     * and the meeting, then closes the dialog. The view with the _no id is labelled yes and sends
     * state 1, and the view with the _yes id is labelled no and sends state 2.
     */
    public void popupFeedback(SpeedMeeting meeting) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        android.app.AlertDialog alertDialog = dialogBuilder.create();
        // Calling setCancelable(true) on the created dialog overrides the builder's false, so a
        // back press or an outside tap can close it without starting feedback.
        alertDialog.setCancelable(true);

        ImageView icon = (ImageView) dialogView.findViewById(R.id.cancel_meeting_icon);
        icon.setVisibility(View.GONE);

        TextView title_text = (TextView) dialogView.findViewById(R.id.cancel_meeting_title_text);
        title_text.setText(getString(R.string.feedback_title));

        TextView text = (TextView) dialogView.findViewById(R.id.cancel_meeting_text);
        text.setText("");

        ImageButton closeButton = (ImageButton) dialogView.findViewById(R.id.cancel_meeting_close);
        closeButton.setVisibility(View.GONE);

        ////////////////////////////////// NO
        Button no_button = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 1);
                intent.putExtra("meeting", meeting);

                startActivityForResult(intent, 100);

                alertDialog.dismiss();

            }
        });

        ////////////////////////////////// SI
        Button si_button = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);
        si_button.setVisibility(View.VISIBLE);

        no_button.setText(getResources().getString(R.string.yes));
        si_button.setText(getResources().getString(R.string.no));

        si_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SMFeedbackActivity.class);
                intent.putExtra("state", 2);
                intent.putExtra("meeting", meeting);

                startActivityForResult(intent, 100);

                alertDialog.dismiss();

            }
        });

        si_button.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no_button.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        // A single outlined shape in the event colour becomes the background of both buttons, and
        // the text takes the same colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        shape.setCornerRadius(5);
        no_button.setBackground(shape);
        si_button.setBackground(shape);

        no_button.setTextColor(PreferencesNorralix.getColor(getActivity()));
        si_button.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alertDialog.show();

    }
}
