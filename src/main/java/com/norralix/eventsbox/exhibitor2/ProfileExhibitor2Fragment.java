/*
 * Shows one exhibitor's profile screen inside a fragment: header, contact links, video, documents,
 * categories, products, photo gallery, agenda sessions and the exhibitor's team with its meetings.
 * onCreateView loads the event's meetmap and the exhibitor from the local database, may switch off
 * meetings, documents and chat, then runs the section loaders in a fixed order, each showing or
 * hiding its own section. The team section loads attendees on a background thread, then chains two
 * POST requests that feed sessions and meetings into the members adapter. Document, profile, chat
 * and meeting-request actions pass a privacy gate kept in privacy_confirmed.
 */
package com.norralix.eventsbox.exhibitor2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agendaPopup.AgendaPopupActivity;
import com.norralix.eventsbox.agendaPopup.AgendaPopupMeetingActivity;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.InteractionAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDocumentsAdapter;
import com.norralix.eventsbox.exhibitor.SubTagsExhibitorAdapter;
import com.norralix.eventsbox.exhibitor.TagsExhibitorAdapter;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.CatExhibitor;
import com.norralix.eventsbox.model.Document;
import com.norralix.eventsbox.model.Exhibitor;
import com.norralix.eventsbox.model.ExhibitorMember;
import com.norralix.eventsbox.model.ExhibitorProduct;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Photo;
import com.norralix.eventsbox.model.SubCatExhibitor;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SMFeedbackActivity;
import com.norralix.eventsbox.speedMeetings.SPCallHelp2Activity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeeting;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance so the exhibitor id arrives in the arguments; the public
 * empty constructor is what the framework uses when it re-creates the fragment, and it restores
 * those arguments.
 */
public class ProfileExhibitor2Fragment extends Fragment {

    /**
     * Exhibitor id read from the arguments in onCreate; it stays 0 when no arguments were given,
     * and it is sent as the host of the sessions request.
     */
    private int idExhibitor;
    /**
     * Loaded once per view from the local database; onCreateView may clear its meetings, documents
     * and chat flags, and every loader and click handler reads this same instance.
     */
    private Exhibitor exhibitor;
    /**
     * Working copy of the exhibitor's documents, refilled by cargarDocumentos and handed to the
     * documents adapter by reference.
     */
    private ArrayList<Document> documentArrayList;

    private ConstraintLayout photos_layout, sessions_layout;
    private RecyclerView photos_recycler, sessions_recycler;
    private WebView exhibitor_video;

    private TextView name,stand,desc,titleDesc,titleDocs,titleContact, photos_title;
    private ImageView logo,facebook,linkedin,mail,twitter,instagram;
    private CardView video_layout;
    private ConstraintLayout documents_layout,contact_layout;
    private RecyclerView recyclerViewDocs;
    private ExhibitorDocumentsAdapter documentsAdapter;
    private RelativeLayout web,phone;
    private TextView empty_image;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ExhibitorDAOImplem exhibitorDAOImplem;
    private CatExhibitorDAOImplem catExhibitorDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event-level settings: stands_pro decides whether exhibitor features stay on,
     * marketplace_descriptive picks the product layout, and the instance is also passed to the
     * members adapter.
     */
    private Meetmap meetmap;
    private AgendaDAOImplem agendaDAOImplem;

    private ArrayList<SubCatExhibitor> subCatExhibitors;
    /**
     * allCategories holds every category from the database; catExhibitors holds only those this
     * exhibitor belongs to, which cargarProductos later reads to choose the products title.
     */
    private ArrayList<CatExhibitor> allCategories,catExhibitors;
    private RecyclerView recyclerCategories,recyclerSubCategories;
    private LinearLayout categoriesLayout,subCategoriesLayout;
    /**
     * Blocking dialog shown by the meetingCall row action while a video call link is created;
     * createVideoCall dismisses it on both the response and the error path.
     */
    private ProgressDialog PD;

    /**
     * Null until the background attendee load in cargarContacto finishes, which is why the parse
     * methods check it before pushing sessions or meetings.
     */
    private ExhibitorMembersAdapter membersAdapter;
    private ExhibitorPhotosAdapter photosAdapter;

    private RecyclerView members_recyclerView,products_recyclerView,products_desc_recyclerView;
    private TextView products_title,more_products_desc;
    private LinearLayout products_container;
    private ConstraintLayout products_desc_container;

    /**
     * Indeterminate, non-cancelable dialog shown while a meeting cancellation is sent; it is
     * dismissed once the refreshed meeting list arrives or one of the requests fails.
     */
    private ProgressDialog progressDialog;
    /**
     * True once the user has consented for this exhibitor, either as reported by
     * get_lead_exhibitor or after confirming the lead popup; while false and the exhibitor enables
     * a privacy policy, gated actions open popupLead first.
     */
    private boolean privacy_confirmed = false;

    /**
     * Sessions the current user may book, rebuilt from each sessions response and shared by
     * reference with the members adapter.
     */
    private ArrayList<SPSession> sessionsArrayList;
    /**
     * Final so the same list object is refilled and handed to the adapter each time;
     * onActivityResult edits its entries in place after feedback.
     */
    private final ArrayList<SpeedMeeting> my_meetings = new ArrayList<>();

    public ProfileExhibitor2Fragment() {
    }

    /**
     * Puts the id under the key that onCreate reads, so the value survives the framework
     * re-creating the fragment from its arguments.
     */
    public static ProfileExhibitor2Fragment newInstance(int idExhibitor) {
        ProfileExhibitor2Fragment fragment = new ProfileExhibitor2Fragment();
        Bundle args = new Bundle();
        args.putInt("idExhibitor", idExhibitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of 0 applies when the key is absent from the bundle.
            idExhibitor = getArguments().getInt("idExhibitor",0);
        }
    }

    /**
     * Inflates the layout, binds every view, prepares the two progress dialogs, loads data and
     * runs the section loaders; database reads here are synchronous on the main thread except the
     * sessions task and the team's attendee load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_exhibitor2, container, false);

        // Reset on every view creation so gated actions show the popup until exhibitorGetLead,
        // started at the end of this method, reports an earlier consent.
        privacy_confirmed = false;

        // The user cannot dismiss this dialog; only the meeting request callbacks close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage("Cancelando");

        photos_title = v.findViewById(R.id.item_exhibitor_recycler_photos_title);
        categoriesLayout = v.findViewById(R.id.detail_exhibitor_categories_layout);
        subCategoriesLayout = v.findViewById(R.id.detail_exhibitor_subcategories_layout);
        empty_image = v.findViewById(R.id.empty_image);
        photos_layout = v.findViewById(R.id.item_exhibitor_photos_layout);
        photos_recycler = v.findViewById(R.id.item_exhibitor_recycler_photos);
        sessions_layout = v.findViewById(R.id.item_exhibitor_sessions_layout);
        sessions_recycler = v.findViewById(R.id.item_exhibitor_recycler_sessions);
        products_title = v.findViewById(R.id.item_exhibitor_products_title);
        products_container = v.findViewById(R.id.item_exhibitor_products_layout);
        products_recyclerView = v.findViewById(R.id.item_exhibitor_recycler_products);
        products_desc_container = v.findViewById(R.id.item_exhibitor_products_desc_layout);
        products_desc_recyclerView = v.findViewById(R.id.item_exhibitor_recycler_products_desc);
        more_products_desc = v.findViewById(R.id.item_exhibitor_products_desc_title);
        members_recyclerView = v.findViewById(R.id.item_exhibitor_recycler_members);

        name = v.findViewById(R.id.item_exhibitor_name);
        stand = v.findViewById(R.id.item_exhibitor_stand);
        logo = v.findViewById(R.id.item_exhibitor_logo);

        phone = v.findViewById(R.id.item_exhibitor_phone);
        mail = v.findViewById(R.id.item_exhibitor_email);
        linkedin = v.findViewById(R.id.item_exhibitor_linkedin);
        twitter = v.findViewById(R.id.item_exhibitor_twitter);
        facebook = v.findViewById(R.id.item_exhibitor_facebook);
        instagram = v.findViewById(R.id.item_exhibitor_instagram);
        web = v.findViewById(R.id.item_exhibitor_web);

        desc = v.findViewById(R.id.item_exhibitor_desc);
        titleDesc = v.findViewById(R.id.item_exhibitor_desc_title);

        recyclerViewDocs = v.findViewById(R.id.item_exhibitor_recycler_docs);

        titleContact = v.findViewById(R.id.item_exhibitor_contact_title);
        titleDocs = v.findViewById(R.id.item_exhibitor_docs_title);

        video_layout = v.findViewById(R.id.item_exhibitor_video_layout);
        contact_layout = v.findViewById(R.id.item_exhibitor_contact_layout);
        documents_layout = v.findViewById(R.id.item_exhibitor_documents_layout);

        exhibitor_video = v.findViewById(R.id.item_exhibitor_video);

        // One pill-shaped drawable in the theme colour is set as background of both the web and
        // phone buttons; a radius of 100 rounds the ends into semicircles for any button up to 200
        // pixels high.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(100f);
        drawable.setStroke(1, PreferencesNorralix.getColor(getActivity()));
        drawable.setColor(PreferencesNorralix.getColor(getActivity()));
        web.setBackground(drawable);
        phone.setBackground(drawable);

        recyclerCategories = v.findViewById(R.id.detail_exhibitor_recycler_categories);
        recyclerSubCategories = v.findViewById(R.id.detail_exhibitor_recycler_subcategories);

        allCategories = new ArrayList<>();
        catExhibitors = new ArrayList<>();
        documentArrayList = new ArrayList<>();
        subCatExhibitors = new ArrayList<>();
        sessionsArrayList = new ArrayList<>();

        // The database and DAOs must exist before the two lookups below, which read the meetmap
        // for the event id stored in preferences and the exhibitor for idExhibitor.
        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        exhibitorDAOImplem = daoFactory.createExhibitorDAOImplem();
        catExhibitorDAOImplem = daoFactory.createCatExhibitorDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()),getActivity());
        this.exhibitor = exhibitorDAOImplem.selectExhibitor(eventDatabase,idExhibitor,getActivity());

        // When the event has no professional stands, meetings, documents and chat are switched off
        // on the loaded exhibitor; this must run before cargarDocumentos and cargarContacto read
        // those flags.
        if(meetmap.getStands_pro() == 0) {
            exhibitor.setMeetings_activated(0);
            exhibitor.setDocs_activated(0);
            exhibitor.setChat_activated(0);
        }

        // Kept apart from progressDialog: this dialog covers video call creation only, while
        // progressDialog covers meeting cancellation.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Uniendose a la videollamada");
        PD.setCancelable(false);

        // Order matters: cargarCategorias fills catExhibitors before cargarProductos reads it to
        // pick the products title, and exhibitorGetLead runs last to refresh privacy_confirmed
        // asynchronously.
        cargarInfo();
        cargarVideo();
        cargarDocumentos();
        cargarCategorias();
        cargarSesiones();
        cargarProductos();
        cargarContacto();
        loadPhotos();
        exhibitorGetLead();

        return v;
    }

    /**
     * Fills the header and contact row; each optional field hides its view when its value is the
     * empty string, and click listeners are attached only to the views left visible.
     */
    public void cargarInfo() {
        // The description is rendered as compact HTML; the plain setText inside this branch is
        // overwritten by the parsed version two lines later.
        if(exhibitor.getDescription().equals("")) {
            desc.setVisibility(View.GONE);
            titleDesc.setVisibility(View.GONE);
        }else {
            desc.setText(exhibitor.getDescription());
            titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
            // LinkMovementMethod makes anchor tags in the parsed HTML clickable.
            desc.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            desc.setText( Html.fromHtml(exhibitor.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        }
        // The '-' text is set on a view that is already hidden, so an empty stand shows nothing.
        if(exhibitor.getStand().equals("")) {
            stand.setVisibility(View.GONE);
            stand.setText("-");
        }else {
            stand.setVisibility(View.VISIBLE);
            stand.setText(exhibitor.getStand());
        }
        name.setText(exhibitor.getName());

        // With a logo URL Picasso loads the image asynchronously into the logo view; otherwise a
        // letter avatar takes its place.
        if(!exhibitor.getLogo().equals("")) {
            logo.setVisibility(View.VISIBLE);
            empty_image.setVisibility(View.GONE);

            Picasso.get().load(exhibitor.getLogo()).into(logo);
        }else {
            logo.setVisibility(View.GONE);
            empty_image.setVisibility(View.VISIBLE);
            // The avatar shows the first character of the name, so a name starting with B shows B;
            // an empty name shows '-'.
            if(!exhibitor.getName().equals("")){
                String name = String.valueOf(exhibitor.getName().charAt(0));
                empty_image.setText(name);
            }else{
                empty_image.setText("-");
            }
            empty_image.setAlpha(0.7f);
            // The cast requires the layout to give empty_image a GradientDrawable background,
            // which is then tinted with the theme colour.
            GradientDrawable drawable = (GradientDrawable)empty_image.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getActivity()));
            empty_image.setBackground(drawable);
        }

        if(exhibitor.getWeb().equals("")) {
            web.setVisibility(View.GONE);
        }else {
            web.setVisibility(View.VISIBLE);
            // Each web and social click first records an interaction for the exhibitor through
            // InteractionAPI, then opens the link.
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorWeb(exhibitor);

                    PreferencesApp.openUrl(exhibitor.getWeb(), getActivity());
                }
            });
        }

        if(exhibitor.getPhone().equals("")) {
            phone.setVisibility(View.GONE);
        }else {
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + exhibitor.getPhone()));
                    startActivity(intent);
                }
            });
        }
        if(exhibitor.getLinkedin().equals("")) {
            linkedin.setVisibility(View.GONE);
        }else {
            linkedin.setVisibility(View.VISIBLE);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorLinkedin(exhibitor);
                    openLink(exhibitor.getLinkedin(),"linkedin");
                }
            });
        }
        mail.setVisibility(View.GONE);
        if(exhibitor.getMail().equals("")) {
            mail.setVisibility(View.GONE);
        }else {
            mail.setVisibility(View.VISIBLE);
            mail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while building or starting the chooser ends in a short 'Error'
                    // toast instead of a crash.
                    try {
                        String[] TO = {exhibitor.getMail()};
                        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the
                        // address is also given as EXTRA_EMAIL.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", exhibitor.getMail(), null));

                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(),"Error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if(exhibitor.getTwitter().equals("")) {
            twitter.setVisibility(View.GONE);
        }else {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorTwitter(exhibitor);

                    openLink(exhibitor.getTwitter(),"twitter");
                }
            });
        }
        if(exhibitor.getInstagram().equals("")) {
            instagram.setVisibility(View.GONE);
        }else {
            instagram.setVisibility(View.VISIBLE);
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorInstagram(exhibitor);

                    openLink(exhibitor.getInstagram(),"instagram");
                }
            });
        }
        if(exhibitor.getFacebook().equals("")) {
            facebook.setVisibility(View.GONE);
        }else {
            facebook.setVisibility(View.VISIBLE);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionAPI interactionAPI = new InteractionAPI(getActivity());
                    interactionAPI.exhibitorFacebook(exhibitor);

                    openLink(exhibitor.getFacebook(),"facebook");
                }
            });
        }
    }

    /**
     * Builds the team list: it stays hidden unless chat is active and the exhibitor has members;
     * attendee records are attached off the main thread, then the adapter is created and the
     * session and meeting requests start.
     */
    private void cargarContacto() {
        members_recyclerView.setVisibility(View.GONE);
        this.contact_layout.setVisibility(View.GONE);

        final ArrayList<ExhibitorMember> membersArrayList = this.exhibitor.getMembersArrayList();
        titleContact.setTextColor(PreferencesNorralix.getColor(getActivity()));

        if(exhibitor.getChat_activated() == 1 && membersArrayList.size()>0) {

            final Handler handler = new Handler(Looper.getMainLooper());

            // A single-thread executor runs the attendee lookups; calling shutdown right after
            // execute lets the queued task finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // load each member's attendee in the background
                for (ExhibitorMember user : membersArrayList) {
                    // Each member's user value must parse as an integer, otherwise parseInt throws
                    // on the background thread and the team list is never shown.
                    user.setAttendee(attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(user.getUser()),getActivity()));
                }

                // Posted back to the main looper because views may only be touched on the UI
                // thread; the guard drops the work if the fragment was detached while the lookups
                // ran.
                Runnable runnable = () -> {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    members_recyclerView.setVisibility(View.VISIBLE);
                    contact_layout.setVisibility(View.VISIBLE);
                    // The listener routes each row action: profile, message and meeting request go
                    // through the privacy gate, while meeting detail, cancel, call and feedback
                    // act directly.
                    membersAdapter = new ExhibitorMembersAdapter(membersArrayList, exhibitor, meetmap, getActivity(),
                        new ExhibitorMembersAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ExhibitorMember member) {
                                // Looks the attendee up in the database by the member's user id at
                                // click time.
                                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase,Integer.parseInt(member.getUser()), getActivity());

                                // With attendee status inactive, only validated attendees with status 3 are opened
                                if(PreferencesNorralix.getAttendeeStatusActive(getActivity()) == 0){
                                    // A rejected attendee gets no message; the tap simply does
                                    // nothing.
                                    if(att.getStatus() != 3 || att.getRegister_validated() != 1) {
                                        return;
                                    }
                                }

                                // An id of 0 is treated as no matching attendee, and the click
                                // does nothing.
                                if(att.getId()!=0){
                                    // With a privacy policy enabled and no consent yet, popupLead
                                    // gets state 2; empty Document and ExhibitorMember objects
                                    // fill the arguments that state 2 does not read.
                                    if(exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                                        popupLead(2,new Document(),att,new ExhibitorMember());
                                    }else{
                                        openAttendee(att);
                                    }
                                }
                            }

                            @Override
                            public void onMessageClick(ExhibitorMember member) {
                                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(member.getUser()),getActivity());

                                // With attendee status inactive, only validated attendees with status 3 are opened
                                if(PreferencesNorralix.getAttendeeStatusActive(getActivity()) == 0){
                                    if(att.getStatus() != 3 || att.getRegister_validated() != 1) {
                                        return;
                                    }
                                }

                                if(att.getId()!=0){
                                    // Same gate as a profile click, but state 3 leads to openChat
                                    // after consent.
                                    if(exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                                        popupLead(3,new Document(),att,new ExhibitorMember());
                                    }else{
                                        openChat(att);
                                    }
                                }
                            }

                            @Override
                            public void requestMeeting(ExhibitorMember member) {
                                // Meeting requests skip the attendee status check and only pass
                                // the privacy gate; state 4 carries the member so
                                // requestMeetingLead can read its user id.
                                if(exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                                    popupLead(4,new Document(),new Attendee(),member);
                                }else{
                                    requestMeetingLead(member);
                                }
                            }

                            @Override
                            public void myMeetings(ExhibitorMember m) {
                                // Type 2 opens ExhibitorSessionActivity with the member as host;
                                // it is started without a request code, so no meeting refresh
                                // follows.
                                Intent intent = new Intent(getActivity(), ExhibitorSessionActivity.class);
                                intent.putExtra("type",2);
                                intent.putExtra("host",Integer.parseInt(m.getUser()));
                                startActivity(intent);
                            }

                            @Override
                            public void meetingDetail(SpeedMeeting m) {
                                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase,m.getUser(),getActivity());

                                // The detail screen opens only when the meeting's user resolves to
                                // an attendee with a non-zero id.
                                if(att.getId() != 0) {
                                    Intent intent = new Intent(getActivity(), AgendaPopupMeetingActivity.class);
                                    intent.putExtra("meeting", m);
                                    intent.putExtra("user",att);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void meetingCancel(SpeedMeeting m) {
                                final Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase,m.getUser(),getActivity());

                                AlertDialog.Builder b =  new AlertDialog.Builder(getActivity());
                                // The question ends with the other party's first and last name,
                                // looked up just above.
                                b.setMessage(getString(R.string.cancel_meeting_title)+" "+att.getName(getActivity())+" "+att.getLastName(getActivity())+" ?");
                                b.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The cancel path sends status 2 for this meeting through
                                        // mm_set; progressDialog stays up until the refreshed list
                                        // arrives or an error dismisses it.
                                        progressDialog.show();
                                        responseMeetings(m,2,0,att);
                                    }});
                                b.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {}});
                                b.show();
                            }

                            @Override
                            public void meetingCall(SpeedMeeting m) {
                                // PD blocks the screen until createVideoCall's response or error
                                // listener dismisses it.
                                PD.show();
                                createVideoCall(m);
                            }

                            @Override
                            public void meetingFeedback(SpeedMeeting m) {
                                popupFeedback(m);
                            }
                        }
                    );

                    // Decoration, adapter and layout manager are set here, once the attendee data
                    // is attached to every member.
                    members_recyclerView.addItemDecoration(new com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration(getActivity()) );
                    members_recyclerView.setAdapter(membersAdapter);
                    members_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // Started only now so sessions and meetings can be pushed into an adapter that
                    // exists; the sessions response chains into getMySpeedMeetingList.
                    getSpeedMeetingSessions();
                };
                handler.post(runnable);
            });
            executor.shutdown();
        }else{
            members_recyclerView.setVisibility(View.GONE);
            this.contact_layout.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs mm_get_sessions_exhibitors for this exhibitor id with the event id and user token; a
     * successful response is parsed and then followed by the meetings request, while a network
     * error ends the chain with no message.
     */
    private void getSpeedMeetingSessions() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,  "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        try {
                            parseJSONgetSpeedMeetingSessions(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing threw, so meetings are still fetched after a
                        // malformed sessions reply.
                        getMySpeedMeetingList();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                }
        ) {

            // Volley calls getParams when it builds the POST body, so preferences and ids are read
            // at send time rather than when the request object is created.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "mm_get_sessions_exhibitors");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("host", String.valueOf(idExhibitor));

                return params;
            }

        };
        // Volley delivers both listeners on the main thread, which is why they can touch views and
        // dialogs directly after the isAdded guard.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Keeps only the sessions the current user may join, comparing each session's t2.target list
     * with the values of the user's dynamic fields.
     */
    private void parseJSONgetSpeedMeetingSessions(String response) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        // A missing error or error_name key throws JSONException, which the caller logs.
        int error = jsonresponse.getInt("error");
        String error_msg = jsonresponse.getString("error_name");

        // A non-zero error leaves sessionsArrayList as it was.
        if(error == 0) {
            ArrayList<String> stringArray = new ArrayList<>();
            // Collects the value of every Join in the user's dynamic fields as strings, for exact
            // matching against the target values.
            for(Join join : DynamicFieldsSingleton.getInstance(getActivity())) {
                stringArray.add(join.getValue());
            }
            sessionsArrayList.clear();
            JSONArray results = jsonresponse.getJSONArray("results");
            for(int i = 0; results.length()>i;i++) {
                JSONObject object = results.getJSONObject(i);
                boolean can_speedmeet = false;

                // Target rules: an empty list admits everyone, the value "0" admits everyone and
                // stops the scan, otherwise one shared value is enough. Example: target
                // ["12","40"] with user values ["40"] is admitted; target ["12"] with ["40"] is
                // skipped.
                JSONArray users = object.getJSONObject("t2").getJSONArray("target");

                if(users.length()!=0) {
                    for (int j = 0; j < users.length(); j++) {
                        String value = users.getString(j);

                        // all
                        if(value.equals("0")){
                            can_speedmeet = true;
                            break;
                        }else if(stringArray.contains(value)) {
                            can_speedmeet = true;
                        }
                    }
                }else{
                    can_speedmeet = true;
                }
                if (can_speedmeet) {
                    // SPSession builds itself from the session's JSON object.
                    SPSession session = new SPSession(object,getActivity());
                    sessionsArrayList.add(session);

                    // The adapter receives the same list after each addition, so it ends up
                    // holding every admitted session.
                    if(membersAdapter != null) {
                        membersAdapter.setSessions(sessionsArrayList);
                    }
                }
            }

        }
    }

    /**
     * Shows a horizontal gallery when the gallery is enabled and there is at least one photo;
     * otherwise the whole photos section is hidden.
     */
    private void loadPhotos() {
        photos_title.setTextColor(PreferencesNorralix.getColor(getActivity()));
        final ArrayList<Photo> photoArrayList = this.exhibitor.getPhotosArryList();

        if(exhibitor.getEnable_gallery() == 1 && !photoArrayList.isEmpty()){
            photos_layout.setVisibility(View.VISIBLE);
            this.photosAdapter = new ExhibitorPhotosAdapter(getActivity(), photoArrayList, new ExhibitorPhotosAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Photo p, int position) {
                    // The detail screen receives the full photo list and the tapped position, so
                    // it can open on that photo.
                    Intent i = new Intent(getActivity(),DetailExhibitorPhotosActivity.class);
                    i.putExtra("index",position);
                    i.putExtra("photos",photoArrayList);
                    startActivity(i);
                }
            });
            photos_recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            photos_recycler.setAdapter(photosAdapter);
        }else{
            photos_layout.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs mm_videocall_create for the meeting id; on success the returned link opens the call
     * help screen, on failure the error text is toasted. PD, shown by the caller, is dismissed on
     * both paths.
     */
    public void createVideoCall(final SpeedMeeting speedm) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        // Dismissed before parsing so a parse failure cannot leave the dialog on
                        // screen.
                        PD.dismiss();

                        try {
                            parseJSONgetCreateVideoCall(response,speedm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        PD.dismiss();
                        Toast.makeText(getActivity(), ""+error, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "mm_videocall_create");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(speedm.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Opens SPCallHelp2Activity with the returned url_videocall and the meeting; when
     * url_videocall, error or error_name is absent, getString or getInt throws JSONException,
     * which the caller logs, and no screen opens.
     */
    private void parseJSONgetCreateVideoCall(String response, SpeedMeeting speedm) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        int error = jsonresponse.getInt("error");
        String error_msg = jsonresponse.getString("error_name");

        String url_videocall = jsonresponse.getString("url_videocall");
        Intent i = new Intent(getActivity(), SPCallHelp2Activity.class);
        i.putExtra("url_videocall",url_videocall);
        i.putExtra("meeting",speedm);
        startActivity(i);
    }

    /**
     * Shows products either as a horizontal card strip or as a vertical described list, depending
     * on the meetmap's marketplace_descriptive flag; with no products both containers are hidden.
     */
    public void cargarProductos() {
        more_products_desc.setTextColor(PreferencesNorralix.getColor(getActivity()));

        if(this.exhibitor.getProductsArrayList().size() > 0) {
            // Counts the matched categories with a non-empty products_name; only when exactly one
            // has it does that name become the text of both product headers. Example: names
            // 'Wines' and '' give i = 1 and the title 'Wines'; two named categories keep the
            // layout's own titles.
            String p = "";
            int i = 0;
            for(CatExhibitor cat : catExhibitors) {
                if(!cat.getProducts_name().equals("")){
                    i++;
                    p = cat.getProducts_name();
                }
            }
            if(i == 1){
                products_title.setText(p);
                more_products_desc.setText(p);
            }

            // 0 selects the card strip and hides the descriptive container; any other value
            // selects the list with dividers and hides the card container.
            if(meetmap.getMarketplace_descriptive() == 0){
                ExhibitorProductsAdapter adapter = new ExhibitorProductsAdapter(getContext(), this.exhibitor.getProductsArrayList(), new ExhibitorProductsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ExhibitorProduct product) {
                        openProduct(product);
                    }
                });

                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                products_recyclerView.setLayoutManager(horizontalLayoutManagaer);
                products_recyclerView.setAdapter(adapter);
                products_desc_container.setVisibility(View.GONE);
            }else{
                ExhibitorProductsListAdapter adapter = new ExhibitorProductsListAdapter(getActivity(), this.exhibitor.getProductsArrayList(), new ExhibitorProductsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ExhibitorProduct product) {
                        openProduct(product);
                    }
                });

                products_desc_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                products_desc_recyclerView.addItemDecoration(new com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration(getActivity()) );
                products_desc_recyclerView.setAdapter(adapter);
                products_container.setVisibility(View.GONE);
            }
        }else{
            products_container.setVisibility(View.GONE);
            products_desc_container.setVisibility(View.GONE);
        }
    }

    /**
     * Passes both the product and its exhibitor to the product detail screen.
     */
    public void openProduct(ExhibitorProduct product) {
        Intent i = new Intent(getActivity(), DetailExhibitorProductActivity.class);
        i.putExtra("product",product);
        i.putExtra("exhibitor",exhibitor);
        startActivity(i);
    }

    /**
     * WebView settings and the fullscreen-capable ChromeClient are applied even when the video
     * section ends up hidden.
     */
    public void cargarVideo() {
        exhibitor_video.setWebChromeClient(new ChromeClient());

        WebSettings settings = exhibitor_video.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);

        // The video shows only when it is activated and its value is non-empty.
        if (exhibitor.getVideo_activated() == 1 && !exhibitor.getVideo().equals(""))
        {
            video_layout.setVisibility(View.VISIBLE);
            String video = exhibitor.getVideo();

            // For youtube and vimeo the stored value is the video id placed into the platform's
            // embed URL; for any other platform it is used as the complete iframe src. The HTML is
            // passed through sanitizeHtml and loaded with no base URL.
            if(exhibitor.getVideo_platform().equals("youtube")){
                String s = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://www.youtube.com/embed/"+video+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL( null, PreferencesApp.sanitizeHtml(s), "text/html", "utf-8", null);
            }else if(exhibitor.getVideo_platform().equals("vimeo")){
                String s = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\"https://player.vimeo.com/video/"+video+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL( null, PreferencesApp.sanitizeHtml(s), "text/html", "utf-8", null);
            }else{
                String s = "<iframe style=\"margin:0;width:100%\" width=100% height=100% src=\""+video+"\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe>";
                exhibitor_video.loadDataWithBaseURL( null, PreferencesApp.sanitizeHtml(s), "text/html", "utf-8", null);
            }

        }else{
            video_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the exhibitor's documents into the shared list, then shows the documents section only
     * when documents are enabled, possibly switched off in onCreateView by stands_pro, and the
     * list is non-empty.
     */
    public void cargarDocumentos() {
        documentArrayList.clear();
        documentArrayList.addAll(this.exhibitor.getDocumentsArrayList());

        if(exhibitor.getDocs_activated() == 1 && documentArrayList.size()>0) {
            documents_layout.setVisibility(View.VISIBLE);
            titleDocs.setTextColor(PreferencesNorralix.getColor(getContext()));

            documentsAdapter = new ExhibitorDocumentsAdapter(getActivity(), documentArrayList, new ExhibitorDocumentsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Document document) {
                    // Document taps go through the privacy gate as state 1; once consent exists
                    // they open directly.
                    if(exhibitor.getEnable_privacy_policy() == 1 & !privacy_confirmed){
                        popupLead(1,document,new Attendee(),new ExhibitorMember());
                    }else{
                        openDocument(document);
                    }
                }
            });

            // Nested scrolling is turned off so this list does not scroll on its own.
            recyclerViewDocs.setNestedScrollingEnabled(false);
            recyclerViewDocs.setAdapter(documentsAdapter);

            recyclerViewDocs.setLayoutManager(new LinearLayoutManager(getActivity()));
            documentsAdapter.notifyDataSetChanged();
        }else{
            documents_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Selects the categories whose id, as text, appears in the exhibitor's categories value, then
     * the subcategories of those categories that appear in its subcategories value; a subcategory
     * whose parent category is not assigned is never shown.
     */
    public void cargarCategorias() {
        // Appends to allCategories, relying on onCreateView having just created it empty; a second
        // call within the same view would add every category again.
        allCategories.addAll(this.catExhibitorDAOImplem.select(eventDatabase,getActivity()));
        catExhibitors.clear();
        subCatExhibitors.clear();
        for (CatExhibitor cat : allCategories) {
            if (this.exhibitor.getCategories().contains(String.valueOf(cat.getId()))) {
                catExhibitors.add(cat);
            }
        }
        // No matching category hides both tag rows; categories without matching subcategories hide
        // only the subcategory row.
        if(catExhibitors.size()>0){

            // The flexbox manager lays tags out in rows that wrap, starting from the start edge.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            recyclerCategories.setLayoutManager(layoutManager);

            TagsExhibitorAdapter catExhibitorAdapter = new TagsExhibitorAdapter(catExhibitors,getContext());
            recyclerCategories.setAdapter(catExhibitorAdapter);

            for(CatExhibitor cat : catExhibitors){
                for (SubCatExhibitor subCat : cat.getSubCategoriesArrayList()) {
                    if (this.exhibitor.getSubcategories().contains(String.valueOf(subCat.getId()))) {
                        subCatExhibitors.add(subCat);
                    }
                }
            }
            if(subCatExhibitors.size()>0) {

                FlexboxLayoutManager layoutManager2 = new FlexboxLayoutManager(getContext());
                layoutManager2.setFlexDirection(FlexDirection.ROW);
                layoutManager2.setJustifyContent(JustifyContent.FLEX_START);
                recyclerSubCategories.setLayoutManager(layoutManager2);
                SubTagsExhibitorAdapter subCatExhibitorAdapter = new SubTagsExhibitorAdapter(subCatExhibitors,getContext());
                recyclerSubCategories.setAdapter(subCatExhibitorAdapter);
            }else{
                subCategoriesLayout.setVisibility(View.GONE);
            }
        }else{
            subCategoriesLayout.setVisibility(View.GONE);
            categoriesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Matches the exhibitor's comma-separated session ids against all agenda entries on a worker
     * thread and shows the matches in the sessions list.
     */
    private class loadSessions extends AsyncTask<String, String, ArrayList<Agenda>>
    {
        @Override
        protected ArrayList<Agenda> doInBackground(String... params) {
            ArrayList<Agenda> list = new ArrayList<>();

            // Example: '4,9' yields parts '4' and '9', so agendas 4 and 9 are kept in the order
            // the agenda list returns them. An empty value yields one empty part that no id
            // matches, giving an empty result. Parts are compared exactly, so ' 9' with a space
            // does not match 9.
            String[] sessions = exhibitor.getSessions().split(",");

            ArrayList<Agenda> agendas = agendaDAOImplem.select(eventDatabase,getActivity());

            // The break stops after the first matching part, so an agenda is added at most once
            // even if its id repeats in the string.
            for(Agenda a : agendas){
                for(String s : sessions){
                    if(String.valueOf(a.getId()).equals(s)){
                        list.add(a);
                        break;
                    }
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Agenda> result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached; then the result is dropped.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            ExhibitorAgendaAdapter adapter = new ExhibitorAgendaAdapter(result, getActivity(), new ExhibitorAgendaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Agenda agenda) {
                    Intent i = new Intent(getActivity(), AgendaPopupActivity.class);
                    i.putExtra("agenda", agenda);
                    startActivity(i);
                }
            });

            sessions_recycler.setAdapter(adapter);
            sessions_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            sessions_recycler.addItemDecoration(new com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration(getActivity()) );

            // The section, hidden by cargarSesiones before the task starts, is shown only when at
            // least one session matched.
            if(result.size()>0)
                sessions_layout.setVisibility(View.VISIBLE);
        }
    }

    public void cargarSesiones() {
        sessions_layout.setVisibility(View.GONE);
        new loadSessions().execute();
    }

    /**
     * Callers record the interaction themselves before calling; this only opens the URL through
     * PreferencesApp.
     */
    public void openLink(String link,String inter) {
        PreferencesApp.openUrl(link,getActivity());
    }

    // Request the exhibitor's meetings list
    private void getMySpeedMeetingList() {

        // Uses the exhibitor's user as host, unlike the sessions request, which sends the
        // exhibitor id. Both outcomes dismiss progressDialog, ending the wait started by a meeting
        // cancellation.
        StringRequest postRequest = new StringRequest(Request.Method.POST,  "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        try {
                            parseJSONgetMySpeedMeetingList(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissing here also covers the first load from getSpeedMeetingSessions,
                        // when the dialog was never shown.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("host", String.valueOf(exhibitor.getUser()));

                return params;
            }

        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * On error 0 the shared list is emptied and refilled with one SpeedMeeting per result, then
     * pushed to the adapter; any other error keeps the previous meetings.
     */
    private void parseJSONgetMySpeedMeetingList(String response) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        int error = jsonresponse.getInt("error");
        String error_message = jsonresponse.getString("error_name");

        if(error == 0) {
            JSONArray results = jsonresponse.getJSONArray("results");
            my_meetings.clear();
            for(int i = 0;i<results.length();i++ ) {
                JSONObject object = results.getJSONObject(i);

                // SpeedMeeting parses itself from the meeting's JSON object.
                SpeedMeeting speedmeeting = new SpeedMeeting(object);
                my_meetings.add(speedmeeting);
            }
            if(membersAdapter!=null)
                membersAdapter.setMeetings(my_meetings);
        }
    }

    /**
     * Sends mm_set with the meeting id and the given status besides event and token; success is
     * handled by parseJSONresponseMeetings, a network error dismisses progressDialog and shows the
     * no-internet message.
     */
    private void responseMeetings(final SpeedMeeting meeting,final int status,final int change, final Attendee att) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        try {
                            parseJSONresponseMeetings(response);
                        } catch (JSONException e) {
                            // A malformed reply dismisses the dialog here, since no follow-up
                            // request will run.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "mm_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));

                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * Success triggers a fresh meeting list, whose response dismisses progressDialog; a server
     * error dismisses it now and shows the no-internet message.
     */
    private void parseJSONresponseMeetings(String response) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        int error = jsonresponse.getInt("error");
        String error_msg = jsonresponse.getString("error_name");

        if(error == 0) {
            getMySpeedMeetingList();
        }else{
            progressDialog.dismiss();
            Toast.makeText(getActivity(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 300 comes from requestMeetingLead and reloads the
     * meetings; code 100 comes from the feedback screen opened by popupFeedback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == getActivity().RESULT_OK) {
            if(requestCode==300) { // Request a Meeting
                getMySpeedMeetingList();
            }else if(requestCode==100) { // Feedback
                // The returned intent must carry the meeting; every local meeting with the same id
                // is marked as having feedback and copies its feedback_done value.
                SpeedMeeting meet = (SpeedMeeting) data.getSerializableExtra("meeting");
                for(SpeedMeeting m: my_meetings){
                    if(m.getId() == meet.getId())
                    {
                        m.setFeedback(1);
                        m.setFeedback_done(meet.getFeedback_done());
                    }
                }
                // membersAdapter exists here because feedback can only be started from its rows.
                membersAdapter.setMeetings(my_meetings);
            }
        }
    }

    /**
     * Asks about meeting feedback by reusing the cancel-meeting dialog layout, with its icon and
     * close button hidden and its subtitle emptied.
     */
    public void popupFeedback(SpeedMeeting m) {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_cancel_meeting, null);
        dialogBuilder.setView(dialogView);
        // The builder's non-cancelable setting is overridden on the created dialog, so back press
        // can still close it.
        dialogBuilder.setCancelable(false);
        final android.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);


        ImageView cancel_meeting_icon = (ImageView) dialogView.findViewById(R.id.cancel_meeting_icon);
        cancel_meeting_icon.setVisibility(View.GONE);
        TextView text_title = (TextView) dialogView.findViewById(R.id.cancel_meeting_title_text);
        text_title.setText(getString(R.string.feedback_title));
        TextView text_subtitle = (TextView) dialogView.findViewById(R.id.cancel_meeting_text);
        text_subtitle.setText("");
        ImageButton close = (ImageButton) dialogView.findViewById(R.id.cancel_meeting_close);
        close.setVisibility(View.GONE);

        // The button with the no id is labelled yes and opens SMFeedbackActivity with state 1; the
        // yes-id button is labelled no and uses state 2. Both use request code 100 so
        // onActivityResult can update the meeting.
        Button no = (Button) dialogView.findViewById(R.id.cancel_meeting_button_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SMFeedbackActivity.class);
                i.putExtra("state",1);
                i.putExtra("meeting",m);
                startActivityForResult(i,100);
                alertDialog.dismiss();
            }
        });

        Button yes = (Button) dialogView.findViewById(R.id.cancel_meeting_button_yes);

        yes.setVisibility(View.VISIBLE);
        no.setText(getResources().getString(R.string.yes));
        yes.setText(getResources().getString(R.string.no));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), SMFeedbackActivity.class);
                i.putExtra("state",2);
                i.putExtra("meeting",m);
                startActivityForResult(i,100);

                alertDialog.dismiss();
            }
        });

        yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        gdDefault.setCornerRadius(5);
        no.setBackground(gdDefault);
        yes.setBackground(gdDefault);

        no.setTextColor(PreferencesNorralix.getColor(getActivity()));
        yes.setTextColor(PreferencesNorralix.getColor(getActivity()));

        alertDialog.show();
    }

    /**
     * Handles fullscreen video from the exhibitor WebView by putting the player view over the
     * activity's whole window and restoring the earlier window state afterwards.
     */
    private class ChromeClient extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        /**
         * Returns no poster unless a fullscreen view is active; otherwise it decodes a bitmap from
         * a fixed resource id.
         */
        public Bitmap getDefaultVideoPoster()
        {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), 2130837573);
        }

        /**
         * Reverses onShowCustomView: removes the player view, restores the saved system UI flags
         * and orientation, then tells the WebView the view is gone. It needs the callback saved by
         * onShowCustomView.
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

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback)
        {
            // A second show request while one is active closes the current fullscreen view instead
            // of opening another.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // Saved before anything changes so onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Applies a fixed set of system UI visibility flags while the player is fullscreen.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Asks the server through get_lead_exhibitor whether the current user already consented for
     * this exhibitor and updates privacy_confirmed; until the reply arrives the flag stays false,
     * so gated actions show the popup.
     */
    public void exhibitorGetLead() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        try {
                            parseJSONexhibitorGetLead(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), ""+error, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("api_key", "YOUR_API_KEY");
                params.put("action", "get_lead_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    private void parseJSONexhibitorGetLead(String response) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        int error = jsonresponse.getInt("error");
        String error_msg = jsonresponse.getString("error_name");

        if(error == 0) {
            // Result 1 sets consent and any other value clears it; a server error leaves the flag
            // untouched.
            int result = jsonresponse.getInt("result");
            if(result==1)
                privacy_confirmed = true;
            else
                privacy_confirmed = false;
        }
    }

    /**
     * Records the current user's consent for this exhibitor through add_lead_exhibitor; popupLead
     * calls it after setting privacy_confirmed locally.
     */
    public void exhibitorAddLead() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        try {
                            parseJSONexhibitorAddLead(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), ""+error, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("api_key", "YOUR_API_KEY");
                params.put("action", "add_lead_exhibitor");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("exhibitor", String.valueOf(exhibitor.getId()));

                return params;
            }

        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    private void parseJSONexhibitorAddLead(String response) throws JSONException {
        JSONObject jsonresponse = new JSONObject(response);
        int error = jsonresponse.getInt("error");
        String error_msg = jsonresponse.getString("error_name");

        // Success confirms the flag; a failure does not reset the local consent already set by
        // popupLead.
        if(error == 0)
            privacy_confirmed = true;
    }

    /**
     * state picks the action that continues after consent: 1 opens doc, 2 the profile of att, 3 a
     * chat with att, 4 a meeting request with member; arguments the chosen state does not use are
     * ignored. Closing or cancelling leaves privacy_confirmed unchanged and runs nothing.
     */
    public void popupLead(int state,Document doc,Attendee att,ExhibitorMember member) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_exhibitor_lead, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        RelativeLayout close = (RelativeLayout) dialogView.findViewById(R.id.exhibitor_lead_close);

        final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.exhibitor_lead_checkbox);
        TextView checktext = (TextView) dialogView.findViewById(R.id.exhibitor_lead_checkbox_text);

        final TextView cancel = (TextView) dialogView.findViewById(R.id.exhibitor_lead_cancel);
        final TextView confirm = (TextView) dialogView.findViewById(R.id.exhibitor_lead_confirm);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Cancel is outlined in the theme colour on white; confirm is filled with that colour and
        // uses white text.
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.WHITE);
        gdDefault.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        gdDefault.setCornerRadius(3);
        cancel.setBackground(gdDefault);
        cancel.setTextColor(PreferencesNorralix.getColor(getActivity()));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        gdDefault = new GradientDrawable();
        gdDefault.setColor(PreferencesNorralix.getColor(getActivity()));
        gdDefault.setStroke(2, PreferencesNorralix.getColor(getActivity()));
        gdDefault.setCornerRadius(3);
        confirm.setBackground(gdDefault);
        confirm.setTextColor(Color.WHITE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until the checkbox is ticked. Then consent is set locally
                // first, so later gated actions in this view skip the popup, the lead is sent, and
                // the pending action runs.
                if(!checkbox.isChecked()) return;
                privacy_confirmed = true;
                alertDialog.dismiss();
                exhibitorAddLead();
                if(state==1)
                    openDocument(doc);
                else if(state==2)
                    openAttendee(att);
                else if(state==3)
                    openChat(att);
                else if(state==4)
                    requestMeetingLead(member);
            }
        });

        // Without a policy URL the text names the exhibitor by replacing $exhibitor. With one,
        // $privacy in the second string becomes a link to the policy, the text is wrapped in a
        // 15px span and parsed as HTML, and LinkMovementMethod makes the link clickable.
        if(exhibitor.getPrivacy_policy().equals("")) {
            checktext.setText(getActivity().getString(R.string.exhibitor_lead_privacy_1).replace("$exhibitor",exhibitor.getName()));
        }else{
            checktext.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            String privacy = "<a href=\""+exhibitor.getPrivacy_policy()+"\">"+getActivity().getResources().getString(R.string.join_privacy_text2)+"</a>";
            String text = "<span style=\"font-size: 15px; \"> " + getActivity().getResources().getString(R.string.exhibitor_lead_privacy_2) + " </span>";
            text = text.replace("$privacy",privacy);
            Spanned spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
            checktext.setText(spanned);
        }

        alertDialog.show();
    }

    /**
     * Logs the document interaction, then opens the viewer directly when the description is empty,
     * or shows a bottom sheet with name and description whose button opens the viewer. A click
     * statistic is recorded each time the viewer opens, not when the sheet appears.
     */
    void openDocument(Document document) {
        // Interaction
        InteractionAPI interactionAPI = new InteractionAPI(getActivity());
        interactionAPI.exhibitorDocument(exhibitor,document);

        if(document.getDesc().equals("")){
            Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
            i.putExtra("url", document.getFile());
            startActivity(i);

            //stats
            AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),document.getId());
            accesPageAPI.addClickDoc();
        }else{
            BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout_exhibitor_document, null);
            dialog.setContentView(sheetView);
            dialog.show();

            TextView name_doc = (TextView) sheetView.findViewById(R.id.bottom_sheet_doc_name);
            TextView desc_doc = (TextView) sheetView.findViewById(R.id.bottom_sheet_doc_desc);
            LinearLayout button_view = (LinearLayout) sheetView.findViewById(R.id.bottom_sheet_doc_button);
            TextView doc_text = (TextView) sheetView.findViewById(R.id.item_exhibitor_docs_title);

            doc_text.setTextColor(PreferencesNorralix.getColor(getActivity()));

            name_doc.setText(document.getName());
            desc_doc.setText(document.getDesc());

            // Nothing dismisses the sheet after the viewer starts, so the button can open the
            // viewer again and record another click.
            button_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
                    i.putExtra("url", document.getFile());
                    startActivity(i);

                    //stats
                    AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),document.getId());
                    accesPageAPI.addClickDoc();
                }
            });
        }
    }

    /**
     * Opens the attendee detail screen with a one-element list at index 0 and single set to 1.
     */
    void openAttendee(Attendee att) {
        ArrayList<Attendee> attendees = new ArrayList<>();
        attendees.add(att);
        Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
        Bundle bundle = new Bundle();
        i.putExtra("indexAttendee", 0);
        i.putExtra("listaAttendees", attendees);
        i.putExtra("single",1);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Opens a conversation with the attendee, passing id, display name, image, the serialized
     * attendee and the fixed detail value 'detailActivity'.
     */
    void openChat(Attendee att) {
        Intent i = new Intent(getActivity(), MessageActivity.class);
        Bundle b = new Bundle();
        b.putInt("idUser",att.getId());
        b.putString("name",att.getName(getActivity()));
        b.putString("urlImage",att.getImg(getActivity()));
        b.putSerializable("attendee",att);
        b.putString("detail","detailActivity");
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Type 1 opens ExhibitorSessionActivity to request a meeting with the member as host; request
     * code 300 makes onActivityResult reload the meetings on RESULT_OK. The member's user must
     * parse as an integer.
     */
    void requestMeetingLead(ExhibitorMember M) {
        Intent i = new Intent(getActivity(), ExhibitorSessionActivity.class);
        i.putExtra("type",1);
        i.putExtra("host",Integer.parseInt(M.getUser()));
        startActivityForResult(i,300);
    }

}
