/*
 * Shows one event attendee's profile. It reads the attendee and the event record from the local
 * database, then styles the header, picture, badges and action buttons, and builds the public and
 * private field lists and a row of suggested attendees on background tasks. Favorite, note and
 * interaction changes go to the server through the shared Volley queue, and successful favorite
 * and note replies are copied into local storage. For the signed-in user's own profile, the
 * server's field values replace the local ones before the lists are built. A local broadcast keeps
 * the connection-status pill current while the view exists.
 */
package com.norralix.eventsbox.attendees;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.AccesPageAPI;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesFavs;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.documents.DocumentViewerActivity;
import com.norralix.eventsbox.dynamicJoin.JoinMain;
import com.norralix.eventsbox.gallery.DetailPhotoZoomActivity;
import com.norralix.eventsbox.meetingSlots.SendMeetingSlotsActivity;
import com.norralix.eventsbox.meetings.SendMeetingActivity;
import com.norralix.eventsbox.messages.MessageActivity;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.JoinProfile;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.model.Menu;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reference to the attendee is resolved in onCreateView, so any later callback, task or
 * click handler may assume attendee and meetmap are set. Create it through newInstance so that
 * onCreate finds its arguments.
 */
public class ProfileAttendeeNewFragment extends Fragment {

    /**
     * Event record loaded in onCreateView. Its show_connection flag and its app menus decide
     * whether the status pill and the meeting button are shown.
     */
    private Meetmap meetmap;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * The profile being shown, read once from the database by idAttendee. parseJsonGetMyFields may
     * later replace its fields with the server's values.
     */
    private Attendee attendee;
    private TextView name,position,description;
    private ImageView picUser,favoriteBtn,chatBtn,noteBtn,myQR,backBtn;
    private Button meetingBtn;
    private int idAttendee;
    /**
     * When true, the back button is hidden and the public QR is fetched and drawn into myQR.
     */
    private boolean show_qr = false;
    /**
     * Zero hides the meeting button whatever the permissions are. Any other value leaves the
     * decision to the remaining checks.
     */
    private int show_meetings = 0;
    /**
     * Static, so it is shared by every instance of this fragment. Once onResume has reported a
     * view it stays true, because nothing in this class sets it back to false.
     */
    public static boolean interacted;
    /**
     * Label sent by addInteraccion. It is reassigned just before each report: "attendee" on first
     * resume, then "web", "mail" or a social network name.
     */
    private String interaction = "";
    /**
     * Input field of the note dialog that is currently open. changenote and parseChangeNote read
     * it later, so a dialog must have been opened before either of them runs.
     */
    private EditText detailNote;
    private ImageView topBackground,private_profile_image;
    private LinearLayout private_profile_header,attendee_status;

    private RecyclerView recyclerJoins,recyclerJoinsPrivate,recyclerSuggested;
    private TextView titleRecy,titleRecyPrivate,titleDesc,noImage,titleSugg;
    /**
     * Filled by LoadData's background step and read by its onPostExecute. Each run clears it
     * first, so running LoadData twice does not duplicate rows.
     */
    private final ArrayList<JoinProfile> joinProfileArrayList = new ArrayList<>();
    /**
     * Same as the public list, but holds fields whose is_private flag is 1. They are shown under a
     * separate header.
     */
    private final ArrayList<JoinProfile> joinPrivateProfileArrayList = new ArrayList<>();

    private AttendeeDAOImplem attendeeDAOImplem;

    public ProfileAttendeeNewFragment() {}

    /**
     * Packs the three values under the same keys that onCreate reads back. If the fragment is
     * created without arguments, those fields keep their defaults of 0, 0 and false.
     */
    public static ProfileAttendeeNewFragment newInstance(int idAttendee, int show_meetings, boolean show_qr) {
        ProfileAttendeeNewFragment fragment = new ProfileAttendeeNewFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", idAttendee);
        args.putInt("show_meetings", show_meetings);
        args.putBoolean("show_qr", show_qr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so reading them here restores the same attendee after a
        // configuration change.
        if (getArguments() != null) {
            idAttendee = getArguments().getInt("idAttendee", 0);
            show_meetings = getArguments().getInt("show_meetings", 0);
            show_qr = getArguments().getBoolean("show_qr",false);
        }

        ((GradientDrawable) getResources().getDrawable(R.drawable.background_profile_box)).setStroke(2, PreferencesNorralix.getColor(getContext()));
    }

    /**
     * Receives the "users_connected_changed" local broadcast and rebuilds the status pill the same
     * way onCreateView does. One fill color is used when curr_attendees contains this attendee's
     * id, another when it does not. It is registered in onCreateView and unregistered in
     * onDestroyView, so it only touches attendee_status while the view exists.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GradientDrawable bgShape = new GradientDrawable();
            // A radius of 100 is larger than half the pill's height, so both ends come out fully
            // round.
            bgShape.setCornerRadius(100);
            bgShape.setStroke(6,Color.WHITE);

            if(MapNorralixActivity.curr_attendees.contains(idAttendee))
                bgShape.setColor(Color.parseColor("#30a24c"));
            else
                bgShape.setColor(Color.parseColor("#e8e7e7"));

            attendee_status.setBackground(bgShape);
        }
    };

    /**
     * Fallback avatar: hides the picture and shows the first character of the first name in a
     * circle. For example, "Maria" shows "M", and an empty name shows "-". The background of
     * noImage must already be a GradientDrawable, because it is cast and restyled in place.
     */
    private void setNoImage(){
        picUser.setVisibility(View.INVISIBLE);
        noImage.setVisibility(View.VISIBLE);

        // The empty check comes before charAt(0), which would throw on an empty name.
        if(!attendee.getName(getContext()).equals("")) {
            String word = String.valueOf(attendee.getName(getContext()).charAt(0));
            noImage.setText(word);
        }
        else
            noImage.setText("-");

        GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
        drawable.setStroke(2, Color.WHITE);
        drawable.setColor(PreferencesNorralix.getColor(getContext()));
        noImage.setBackground(drawable);
    }

    @Override
    public void onDestroyView ()
    {
        // Pairs with the registration in onCreateView, so the receiver is dropped along with the
        // views it styles.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below assumes the ids in layout_new_profile exist. Each findViewById result
        // is used without a null check.
        View view = inflater.inflate(R.layout.layout_new_profile, container, false);

        IntentFilter intentFilter = new IntentFilter("users_connected_changed");
        // Registered before the views are looked up. Local broadcasts are delivered on the main
        // thread, so no delivery can run before this method returns and attendee_status is
        // assigned.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);

        myQR = view.findViewById(R.id.my_badge_qr);
        recyclerSuggested = view.findViewById(R.id.recycler_suggested);
        picUser= view.findViewById(R.id.ic_img_profile);
        noImage = view.findViewById(R.id.ic_noimg_profile);
        favoriteBtn = view.findViewById(R.id.ic_fav_profile);
        chatBtn=view.findViewById(R.id.ic_chat_profile);
        noteBtn=view.findViewById(R.id.ic_note_profile);
        name=view.findViewById(R.id.name_profile);
        position=view.findViewById(R.id.position_profile);
        description=view.findViewById(R.id.description_profile);
        titleDesc=view.findViewById(R.id.title_description_profile);
        titleRecy=view.findViewById(R.id.title_recycler_profile);
        titleRecyPrivate=view.findViewById(R.id.title_recycler_private_profile);
        titleSugg=view.findViewById(R.id.title_recycler_suggested);
        meetingBtn=view.findViewById(R.id.reunion_btn_profile);
        topBackground=view.findViewById(R.id.top_blue_background_profile);
        backBtn = view.findViewById(R.id.ic_back_profile);
        private_profile_header = view.findViewById(R.id.private_profile_header);
        private_profile_image = view.findViewById(R.id.private_profile_image);
        attendee_status = view.findViewById(R.id.attendee_status);

        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(100);
        bgShape.setStroke(6,Color.WHITE);

        // Sets the initial pill state. After this, only the broadcast receiver updates it.
        if(MapNorralixActivity.curr_attendees.contains(idAttendee))
            bgShape.setColor(Color.parseColor("#30a24c"));
        else
            bgShape.setColor(Color.parseColor("#e8e7e7"));

        attendee_status.setBackground(bgShape);

        recyclerJoins = view.findViewById(R.id.layout_joins_profile);
        recyclerJoinsPrivate = view.findViewById(R.id.layout_joins_private_profile);

        // Turning off nested scrolling lets the three lists scroll with the surrounding page
        // instead of on their own.
        recyclerSuggested.setNestedScrollingEnabled(false);
        recyclerJoins.setNestedScrollingEnabled(false);
        recyclerJoinsPrivate.setNestedScrollingEnabled(false);

        eventDatabase = EventDatabase.getInstance(getContext());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // Loaded before any visibility decision, because show_connection below and both menu scans
        // at the end of this method read it.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()), getActivity());

        // When the event does not show connections, the pill is hidden, although the receiver
        // still repaints it in the background.
        if(meetmap.getShow_connection() == 0)
            attendee_status.setVisibility(View.GONE);

        // Every later step reads this object. Its getters take a Context, so they are called with
        // getContext() or getActivity() throughout.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee, getActivity());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Attendees who are neither exhibitor nor sponsor get a round background tinted with the
        // theme color. Exhibitors and sponsors get a white shape with a 3-pixel theme-color
        // stroke.
        if(attendee.getExhibitor() != 1 && attendee.getSponsor() != 1) {
            Drawable drawableback = getResources().getDrawable(R.drawable.circle_rounded_background);
            drawableback.setColorFilter(new PorterDuffColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP));
            picUser.setBackground(drawableback);
        }
        else
        {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getResources().getColor(R.color.white));
            gd.setStroke(3, PreferencesNorralix.getColor(getContext()));
            picUser.setBackground(gd);
        }

        // The main field decides three things: the colored position badge, whether suggestions are
        // searched for, and whether GetJoins runs at all.
        final JoinMain mainText = attendee.getMain(getActivity());

        if(mainText != null)
        {
            GradientDrawable drawablepos=new GradientDrawable();

            // An empty color string falls back to the theme color. Any other value goes to
            // Color.parseColor, which throws IllegalArgumentException for a malformed color.
            if(mainText.getColor().equals("")){
                drawablepos.setColor(PreferencesNorralix.getColor(getActivity()));
            }else {
                drawablepos.setColor(Color.parseColor(mainText.getColor()));
            }

            drawablepos.setCornerRadius(50);
            position.setBackground(drawablepos);
            position.setTextColor(getResources().getColor(R.color.white));

            // An empty main value hides the badge and the suggestion section and skips GetJoins,
            // because there would be nothing to compare other attendees against.
            if(mainText.getValue().isEmpty())
            {
                position.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
                titleSugg.setVisibility(View.GONE);
            }
            else
            {
                position.setVisibility(View.VISIBLE);
                position.setText(mainText.getValue());
                // Runs the suggestion search off the main thread. Its onPostExecute shows or hides
                // the suggestion row again, based on what it found.
                new GetJoins().execute();
            }
        }
        else
        {
            recyclerSuggested.setVisibility(View.GONE);
            titleSugg.setVisibility(View.GONE);
        }

       topBackground.setBackgroundColor(PreferencesNorralix.getColor(getContext()));
       // Each part is trimmed separately and joined with one space. For example, "Ana " and "
       // Ruiz" become "Ana Ruiz".
       name.setText(attendee.getName(getContext()).trim()+" "+attendee.getLastName(getContext()).trim());

       if(attendee.getDescription(getContext()).equals("")){
           description.setVisibility(View.GONE);
           titleDesc.setVisibility(View.GONE);
       }else {

           titleDesc.setTextColor(PreferencesNorralix.getColor(getContext()));
           description.setVisibility(View.VISIBLE);
           titleDesc.setVisibility(View.VISIBLE);
           description.setText(attendee.getDescription(getContext()));
       }

        // Loads a real picture only when the URL is non-null and non-empty and the attendee is
        // neither sponsor nor exhibitor. Each of the other three outcomes falls back to the
        // initial in setNoImage.
        if(attendee.getImg(getContext())!=null){
            if(!attendee.getImg(getContext()).equals("")){
                if(attendee.getSponsor()==0 && attendee.getExhibitor()==0) {
                    // RoundedBitmap.BitmapTransform is applied before the image is placed into
                    // picUser.
                    Picasso.get()
                            .load(attendee.getImg(getContext()))
                            .transform(new RoundedBitmap.BitmapTransform())
                            .into(picUser);

                    picUser.setVisibility(View.VISIBLE);
                    noImage.setVisibility(View.GONE);
                }
                else
                    setNoImage();
            }else
                setNoImage();
        }else
         setNoImage();


        // Starts a second Picasso load of the same URL into a Target whose callbacks do nothing.
        // TextUtils.isEmpty covers both null and "".
        if(!TextUtils.isEmpty(attendee.getImg(getContext()))) {
            Picasso.get()
                    .load(attendee.getImg(getContext()))
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {  }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) { }
                    });
        }

        picUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the zoom screen at index 0 with the picture URL, but only when the
                // attendee has an image URL.
                if(!attendee.getImg(getContext()).equals("")) {
                    Intent i = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                    i.putExtra("index", 0);
                    i.putExtra("url_photo",attendee.getImg(getContext()));
                    startActivity(i);
                }
            }
        });

        // getId() is a String here and is parsed with Integer.valueOf. On one's own profile, all
        // four social actions are hidden. Every later visibility check in this method only hides
        // views and never shows them, so they stay hidden.
        if(attendee.getId()== Integer.valueOf(PreferencesNorralix.getId(getContext()))) {
          favoriteBtn.setVisibility(View.GONE);
          chatBtn.setVisibility(View.GONE);
          noteBtn.setVisibility(View.GONE);
          meetingBtn.setVisibility(View.GONE);
        } else {
          chatBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));

          // A favorite value of 1 shows the filled star. Any other value shows the empty star.
          // Both use the theme color.
          if(attendee.getFavorite(getActivity())==1){
              favoriteBtn.setImageResource(R.drawable.ic_star_new);
              favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
          }
          else {
              favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
              favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
          }

          // The note icon is the same image in both cases. Only its tint changes: grey when no
          // note is stored, the theme color when one is.
          if(attendee.getNote().equals("")) {
              noteBtn.setImageResource(R.drawable.ic_note_filled);
              noteBtn.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
          }
          else {
              noteBtn.setImageResource(R.drawable.ic_note_filled);
              noteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
          }

          if(attendee.getVip()==1)
            chatBtn.setVisibility(View.GONE);

            // Two permissions decide the meeting button, and the order of these checks matters. It
            // is hidden when neither is granted. Each granted permission shows it and sets its
            // click target, and slots are checked second, so with both granted the button opens
            // SendMeetingSlotsActivity. The VIP check afterwards hides it again.
            meetingBtn.setAlpha((float) 0.8);
            meetingBtn.getBackground().setColorFilter(PreferencesNorralix.getColor(getContext()), PorterDuff.Mode.SRC_ATOP);

            if(!PreferencesNorralix.getPermsMeetings(getContext()) && !PreferencesNorralix.getPermsMeetingSlots(getContext()))
                meetingBtn.setVisibility(View.GONE);

            if(PreferencesNorralix.getPermsMeetings(getContext()) && !String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))){
                meetingBtn.setVisibility(View.VISIBLE);
                meetingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the action to AccesPageAPI with code 37 before opening the
                        // meeting request screen.
                        new AccesPageAPI(getContext(),37).addInteraction();
                        Intent i = new Intent (getContext(), SendMeetingActivity.class);
                        i.putExtra("user",attendee.getId());
                        startActivity(i);
                    }
                });
            }

            // Repeats the own-id check, this time as a string comparison. It replaces any listener
            // set by the meetings branch above.
            if(PreferencesNorralix.getPermsMeetingSlots(getContext()) && !String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getContext()))){
                meetingBtn.setVisibility(View.VISIBLE);
                meetingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AccesPageAPI(getContext(),37).addInteraction();
                        Intent i = new Intent (getContext(), SendMeetingSlotsActivity.class);
                        i.putExtra("user",attendee.getId());
                        startActivity(i);
                    }
                });
            }

            if(attendee.getVip()==1)
                meetingBtn.setVisibility(View.GONE);

            chatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes both the id and name and the whole Serializable attendee, plus a
                    // "detail" marker, to MessageActivity.
                    Intent i = new Intent(getContext(), MessageActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("idUser", attendee.getId());
                    bundle.putString("name", attendee.getName(getContext()));
                    bundle.putString("urlImage", attendee.getImg(getContext()));
                    bundle.putSerializable("attendee",attendee);
                    bundle.putString("detail", "detailActivity");

                    i.putExtras(bundle);
                    startActivity(i);
                }
            });

           noteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the attendee again rather than using the attendee field, so the dialog
                    // shows a note saved earlier on this screen by parseChangeNote. An id of 0 is
                    // treated as "not found", and the dialog then opens with an empty note.
                    Attendee attendeeSQLite = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee,getActivity());
                    String detailNotesString = "";

                    if(attendeeSQLite.getId() != 0) {
                        detailNotesString = attendeeSQLite.getNote();
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                         builder.setTitle(getResources().getString(R.string.lead_add_note_title));
                         View viewInflated = getLayoutInflater().inflate(R.layout.custom_alert_dialog,null);
                         builder.setView(viewInflated);
                         detailNote = viewInflated.findViewById(R.id.custom_dialog_note_et);
                         detailNote.setText(detailNotesString);
                         // Places the cursor after the last character. For example, a 12-character
                         // note gets selection 12, so typing appends to it.
                         int pos = detailNote.getText().length();
                         detailNote.setSelection(pos);

                        GradientDrawable noteDrawable=new GradientDrawable();
                        noteDrawable.setCornerRadius(3);
                        noteDrawable.setStroke(2, PreferencesNorralix.getColor(getContext()));
                        noteDrawable.setColor(getResources().getColor(R.color.white));
                        detailNote.setBackground(noteDrawable);

                        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                          String texto = detailNote.getText().toString();
                                          // changenote reads detailNote when its request is built,
                                          // so the text sent is whatever the field holds when Save
                                          // is pressed.
                                          changenote();
                                        }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();
                }
            });

           favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the server for the opposite of the current local favorite state. The
                    // icon changes only after parseChangeFav sees a success code.
                    if(attendee.getFavorite(getActivity())==1)
                        changeFav(0);
                    else
                        changeFav(1);
                }
            });
        }

        // The checks from here to the end only hide views, so any one of them can remove a button
        // that an earlier branch showed.
        if(!PreferencesNorralix.getPermsMessages(getActivity()))
              chatBtn.setVisibility(View.GONE);

        // A networking value of 2, either on this attendee or in the app settings, removes chat
        // and meetings together.
        if(attendee.getNetworking() == 2 || PreferencesNorralix.getNetworkingActivated(getContext()) == 2)
        {
            chatBtn.setVisibility(View.GONE);
            meetingBtn.setVisibility(View.GONE);
        }

        if(show_meetings == 0)
          meetingBtn.setVisibility(View.GONE);

        if(!PreferencesNorralix.getPermsNotes(getActivity()))
            noteBtn.setVisibility(View.GONE);

        if(!PreferencesNorralix.getPermsFavs(getActivity()))
            favoriteBtn.setVisibility(View.GONE);

        // Own profile: getMyFields fetches the server's field values first and then starts
        // LoadData itself, on success and on error alike. Any other profile builds its lists
        // straight away from local data.
        if(String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getActivity()))) {
            getMyFields();
        } else {
            new LoadData().execute();
        }

        if(show_qr){
            backBtn.setVisibility(View.GONE);
            getQrPublic();
        }

        boolean appMenuMeetings = false;
        // The button needs a "meetings_slots" or "meetings" entry in the event's app menu. The
        // scan stops at the first match.
        for (final Menu menu : meetmap.getAppMenuArrayList(getActivity())) {
            if(menu.getContent().equals("meetings_slots") || menu.getContent().equals("meetings")) {
                appMenuMeetings = true;
                break;
            }
        }

        if(!appMenuMeetings)
            meetingBtn.setVisibility(View.GONE);

        // Only if the button survived every earlier check, it scans the menu that
        // getCustomUserAppMenuArrayList builds from this attendee's join list, which also needs a
        // "meetings_slots" or "meetings" entry.
        if(meetingBtn.getVisibility() == View.VISIBLE) {
            boolean appMenuCustomAttI = false;

            for (final Menu menu : meetmap.getCustomUserAppMenuArrayList(attendee.getJoinArrayList(), getActivity())) {
                if (menu.getContent().equals("meetings_slots") || menu.getContent().equals("meetings")) {
                    appMenuCustomAttI = true;
                    break;
                }
            }

            if (!appMenuCustomAttI)
                meetingBtn.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Posts "attendee_get_my" with the stored event, token and user id. The request is queued on
     * VolleySingleton, so the response arrives later on the main thread.
     */
    public void getMyFields(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // The fragment may have been detached while the request was in flight.
                        // Checking isAdded and getActivity first avoids touching lost context.
                        if(isAdded() && getActivity() != null) {
                            try {
                                parseJsonGetMyFields(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after parsing, and also after a parse failure, so the lists are
                            // always built from whatever fields the attendee holds by then.
                            new LoadData().execute();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            // On a network error, the lists are still built from the locally
                            // stored fields.
                            new LoadData().execute();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("user", PreferencesNorralix.getId(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects error, error_name and result. When error is 0 and result has "fields", each entry's
     * id and value become a Join. Gson stores the list as JSON through setFields, so LoadData then
     * reads the server's values. If any of these keys is missing, JSONException propagates to the
     * caller, which only logs it.
     */
    public void parseJsonGetMyFields(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error == 0) {
            JSONObject result = jsonObject.getJSONObject("result");

            if(result.has("fields")) {
                Gson gson = new Gson();
                ArrayList<Join> joinArrayList = new ArrayList<>();

                JSONArray joinJsonArray = result.getJSONArray("fields");
                for (int i = 0; i < joinJsonArray.length(); i++) {
                    JSONObject joinJsonObject = joinJsonArray.getJSONObject(i);
                    Join join = new Join();
                    int id = joinJsonObject.getInt("id");
                    String value = joinJsonObject.getString("value");

                    join.setId(id);
                    join.setValue(value);

                    // contains uses Join.equals, so a repeated entry is skipped and the first
                    // occurrence is kept.
                    if(!joinArrayList.contains(join)) {
                        joinArrayList.add(join);
                    }
                }

                String json = gson.toJson(joinArrayList);
                attendee.setFields(json);
            }
        }
    }

    /**
     * Requests options-menu callbacks, which onPrepareOptionsMenu uses to clear every item the
     * host puts in the menu.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports "attendee" only when the fragment is user-visible and the static interacted flag
        // is still false. It also titles the host activity with the attendee's first name.
        if (getUserVisibleHint())
            if (!interacted) {
                interaction = "attendee";
                getActivity().setTitle(attendee.getName(getActivity()));
                addInteraccion();
                interacted = true;
            }
    }

    /**
     * Fetches the signed-in user's public QR payload for the current event. Network errors are
     * ignored, so on failure myQR simply stays as it is.
     */
    private void getQrPublic() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if(isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetQrPublic(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "attendee_get_qr_public");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetQrPublic(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        // result is read as a string and parsed again as an object with a "qr" key.
        String result = jsonObject.getString("result");

        if(error==0) {
            JSONObject resultObj = new JSONObject(result);
            String qr = resultObj.getString("qr");
            // Stores the QR string, even an empty one, through setQR. Only a non-empty string is
            // drawn.
            PreferencesNorralix.setQR(getActivity(),qr);
            if(!qr.equals("")) {
                new generateQR().execute(qr);
            }
        }
    }

    /**
     * Posts a favorite change for this attendee to favorites.php, with set 1 to add and 0 to
     * remove. The fav value is captured so the reply handler knows which way to update the icon
     * and the local favorites list.
     */
    public void changeFav(final int fav){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/favorites.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response,fav);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded() && getActivity() != null) {
                            Toast.makeText(getContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "set");
                params.put("os", "android");
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("type", "attendee");
                params.put("set", String.valueOf(fav));
                params.put("content",String.valueOf(attendee.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * This endpoint reports errors as an object with code and message, not as the error and
     * error_name fields the index.php replies use. With code 0, the star icon and the local
     * favorites list follow fav. Any other code shows the server's message.
     */
    public void parseChangeFav(String response,int fav) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getJSONObject("error").getInt("code");
        String message = jsonObject.getJSONObject("error").getString("message");

        if(code==0) {
            if(fav==0) {
                favoriteBtn.setImageResource(R.drawable.ic_star_new_empty);
                PreferencesFavs.deleteFavoriteAttendee(getActivity(),attendee.getId());
            }else {
                favoriteBtn.setImageResource(R.drawable.ic_star_new);
                favoriteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));
                PreferencesFavs.addFavoriteAttendee(getActivity(),attendee.getId());
            }
        }else
            Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the current dialog text as the note for this attendee. If the request fails, the local
     * note and the icon stay unchanged.
     */
    public void changenote(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeNote(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "attendee_update_note");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("id_user", String.valueOf(attendee.getId()));
                // Read at request-build time from the dialog's EditText, so detailNote must still
                // point to the dialog that triggered the save.
                params.put("note", detailNote.getText().toString());
                params.put("token",PreferencesNorralix.getToken(getContext()));
                params.put("os","android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * With error 0, the note icon is tinted grey for an empty note or in the theme color
     * otherwise, and the trimmed text is saved to the local database. A later dialog then opens
     * with the saved text.
     */
    public void parseChangeNote(String response) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if(error==0) {
            if(detailNote.getText().toString().equals(""))
                noteBtn.setColorFilter(getResources().getColor(R.color.gris_inputs_focus));
            else
                noteBtn.setColorFilter(PreferencesNorralix.getColor(getContext()));

            attendeeDAOImplem.setNote(eventDatabase, attendee.getId(), detailNote.getText().toString().trim(), getActivity());
        }
    }

    /**
     * Fire-and-forget report of the current interaction label for this attendee. The reply and any
     * error are ignored.
     */
    public void addInteraccion(){
        // Copies interaction now, because Volley calls getParams later when it dispatches the
        // request, and the field may be reassigned by then.
        final String text = interaction;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action", "add_interaction");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("user", String.valueOf(attendee.getId()));
                params.put("device", "android");
                params.put("token",PreferencesNorralix.getToken(getContext()));
                params.put("os","android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("text", text);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Encodes the string as a 512×512 QR matrix on a background thread and copies it into an
     * RGB_565 bitmap, one pixel per matrix cell. Set cells are black, the rest white.
     * onPostExecute shows the result in myQR.
     */
    private class generateQR extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(final String... params) {
            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix bitMatrix;

            try {
                bitMatrix = writer.encode(params[0], BarcodeFormat.QR_CODE, 512, 512);
            } catch (WriterException e) {
                e.printStackTrace();
                bitMatrix = null;
            }

            int width = bitMatrix != null ? bitMatrix.getWidth() : 0;
            int height = bitMatrix != null ? bitMatrix.getHeight() : 0;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            myQR.setImageBitmap(bitmap);
            myQR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the attendee's profile fields into JoinProfile rows, split into public and private
     * lists. For the fields listed in the switch, a link comes from the attendee's matching
     * getter. Multichoice fields become a comma-joined list of option labels. Other fields use
     * their non-main value.
     */
    private class LoadData extends AsyncTask<String, String, ArrayList<Join>> {
        @Override
        protected ArrayList<Join> doInBackground(String... params) {
            ArrayList<Join> joinArrayList = new ArrayList<>();

            joinProfileArrayList.clear();
            joinPrivateProfileArrayList.clear();

            if(attendee != null) {
                // getAtProfile gives the fields in display order. The loop index becomes each
                // row's id.
                joinArrayList.addAll(attendee.getAtProfile(getContext()));
                int i = 0;

                for (; i < joinArrayList.size(); i++) {
                    Join join = joinArrayList.get(i);
                    JoinProfile joinProfile = new JoinProfile();

                    joinProfile.setType(join.getType());

                    // Any ref not listed here gets an empty link.
                    switch (join.getRef()) {
                        case "contactmail":
                            joinProfile.setLink(attendee.getContactmail(getActivity()));
                            break;
                        case "linkedin":
                            joinProfile.setLink(attendee.getLinkedin(getActivity()));
                            break;
                        case "youtube":
                            joinProfile.setLink(attendee.getYoutube(getActivity()));
                            break;
                        case "twitter":
                            joinProfile.setLink(attendee.getTwitter(getActivity()));
                            break;
                        case "soundcloud":
                            joinProfile.setLink(attendee.getSoundCloud(getActivity()));
                            break;
                        case "behance":
                            joinProfile.setLink(attendee.getBehance(getActivity()));
                            break;
                        case "web":
                            joinProfile.setLink(attendee.getWeb(getActivity()));
                            break;
                        case "instagram":
                            joinProfile.setLink(attendee.getInstagram(getActivity()));
                            break;
                        case "facebook":
                            joinProfile.setLink(attendee.getFacebook(getActivity()));
                            break;
                        default:
                            joinProfile.setLink("");
                            break;
                    }

                    // Type 6 stores option ids separated by commas. For example, a value of "3, 5"
                    // is split and trimmed, and each id is looked up through getMultichoice. If
                    // options 3 and 5 have labels "A" and "B", the row text is "A, B".
                    if (join.getType() == 6) {

                        String[] listMulti = join.getValue().trim().split(",");
                        ArrayList<String> arrayListMultiString = new ArrayList<>();

                        for (String anListMulti : listMulti) {

                            try {
                                // A non-numeric id, or a failed lookup, throws and is skipped by
                                // the empty catch, so one bad entry drops only that option.
                                JoinMain main = attendee.getMultichoice(getActivity(), join.getId(), Integer.valueOf(anListMulti.trim()));
                                // Options with an empty label are left out, so they add no stray
                                // separator.
                                if (!main.getValue().isEmpty())
                                    arrayListMultiString.add(main.getValue());

                            } catch (Exception ignored) { }
                        }

                        joinProfile.setText(TextUtils.join(", ",arrayListMultiString));

                    } else
                    {
                        JoinMain notMain = attendee.getNotMain(getActivity(), join.getId());

                        // When there is no non-main value or it is empty, setText is never called,
                        // so the row keeps JoinProfile's default text.
                        if(notMain != null)
                            if(!notMain.getValue().isEmpty()) {
                                joinProfile.setText(notMain.getValue());
                            }
                    }

                    // Ids run 1, 2, 3… in field order across both lists. So a private row's id
                    // skips the numbers taken by public rows.
                    joinProfile.setId(i + 1);
                    joinProfile.setTitle(join.getTitle());
                    joinProfile.setRef(join.getRef());

                    if(join.getIs_private() == 1)
                        joinPrivateProfileArrayList.add(joinProfile);
                    else
                        joinProfileArrayList.add(joinProfile);
                }
            }

            return joinArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Join> s) {
            super.onPostExecute(s);

            // With no public rows, the title and the list are both hidden. Otherwise the list is
            // given a vertical layout and an adapter whose clicks go to joinProfileClick.
            if(!joinProfileArrayList.isEmpty()) {
                titleRecy.setVisibility(View.VISIBLE);
                titleRecy.setTextColor(PreferencesNorralix.getColor(getContext()));

                JoinProfileAdapter joinProfileAdapter = new JoinProfileAdapter(getContext(), joinProfileArrayList, new JoinProfileAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JoinProfile item) {
                        joinProfileClick(item);
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerJoins.setLayoutManager(layoutManager);
                recyclerJoins.setAdapter(joinProfileAdapter);
            }
            else
            {
                titleRecy.setVisibility(View.GONE);
                recyclerJoins.setVisibility(View.GONE);
            }

            // Private rows get their own header and icon tinted with the theme color. With none,
            // the header and the list are hidden.
            if(!joinPrivateProfileArrayList.isEmpty()) {
                private_profile_header.setVisibility(View.VISIBLE);
                recyclerJoinsPrivate.setVisibility(View.VISIBLE);
                titleRecyPrivate.setTextColor(PreferencesNorralix.getColor(getContext()));
                private_profile_image.setColorFilter(PreferencesNorralix.getColor(getActivity()));

                JoinProfileAdapter joinProfileAdapter = new JoinProfileAdapter(getContext(), joinPrivateProfileArrayList, new JoinProfileAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(JoinProfile item) {
                        joinProfileClick(item);
                    }
                });

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerJoinsPrivate.setLayoutManager(layoutManager);
                recyclerJoinsPrivate.setAdapter(joinProfileAdapter);
            }
            else
            {
                private_profile_header.setVisibility(View.GONE);
                recyclerJoinsPrivate.setVisibility(View.GONE);
            }
        }
    }

    private final ArrayList<Join> joinArrayListAll = new ArrayList<>();
    private final ArrayList<Join> joinArrayListUser = new ArrayList<>();
    private final ArrayList<Attendee> allAttendees = new ArrayList<>();
    /**
     * Filled by GetJoins and shown by its onPostExecute. Nothing in this class clears it.
     */
    private final ArrayList<Attendee> suggestedAttendees = new ArrayList<>();
    private SuggestedAttendeesAdapter suggestedAttAdapter;

    /**
     * Finds other attendees whose main field shares at least one comma-separated value with this
     * attendee's main field. It compares exact strings after the whole value is trimmed.
     * onPostExecute shows the matches in a horizontal row.
     */
    private class GetJoins extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(final String... strings) {
            joinArrayListUser.clear();
            joinArrayListAll.clear();
            allAttendees.clear();

            if(attendee != null) {
                final JoinMain mainText = attendee.getMain(getContext());

                if(mainText != null) {
                    // onlyAttendees is read from the database on the background thread, together
                    // with each attendee's main field.
                    allAttendees.addAll(attendeeDAOImplem.onlyAttendees(eventDatabase, getActivity()));

                    final String[] mainTextSplit = mainText.getValue().trim().split(",");

                    // Suggest other attendees sharing any main value, stopping once more than five are found
                    for (String s : mainTextSplit) {
                        for (Attendee a : allAttendees) {
                            // The shown attendee is skipped, so a profile never suggests itself.
                            if (a.getId() != attendee.getId()) {
                                JoinMain mainA = a.getMain(getContext());
                                if(mainA != null) {
                                    // Only the whole value is trimmed, not each part. For example,
                                    // "Design, Sales" splits into "Design" and " Sales", so "
                                    // Sales" does not match a value of "Sales".
                                    String[] mainASplit = mainA.getValue().trim().split(",");

                                    for (int j = 0; j < mainASplit.length; j++) {
                                        if (s.equals(mainASplit[j]))
                                            if (!suggestedAttendees.contains(a)) {
                                                suggestedAttendees.add(a);
                                            }
                                    }
                                }
                            }

                            // The size check ends only the scan for the current value. The next
                            // value's scan still examines at least one attendee before the check
                            // runs again.
                            if (suggestedAttendees.size() > 5) {
                                break;
                            }
                        }
                    }
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // An empty result hides the title and the row again, whatever state onCreateView left
            // them in.
            if(suggestedAttendees.size() != 0) {
                titleSugg.setVisibility(View.VISIBLE);
                recyclerSuggested.setVisibility(View.VISIBLE);

                suggestedAttAdapter = new SuggestedAttendeesAdapter(getContext(),  suggestedAttendees, new SuggestedAttendeesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Attendee attendee) {

                        // Does nothing when networking is set to 2 in the app settings. Otherwise
                        // it opens the tapped attendee's profile by id.
                        if(PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) return;

                        Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("idAttendee", attendee.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                LinearLayoutManager layoutManager  = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

                recyclerSuggested.setLayoutManager(layoutManager);
                recyclerSuggested.setAdapter(suggestedAttAdapter);
            }
            else
            {
                titleSugg.setVisibility(View.GONE);
                recyclerSuggested.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type 10 rows open DocumentViewerActivity with the row text as the URL. Other rows are
     * handled by ref: social links go through openLink, "web" through openUrl, and "contactmail"
     * through a mailto chooser. Each of these reports a matching interaction label. An unknown ref
     * does nothing.
     */
    private void joinProfileClick(JoinProfile item) {
        if(item.getType() == 10) {
            Intent i = new Intent(getActivity(), DocumentViewerActivity.class);
            i.putExtra("url", item.getText());
            startActivity(i);
        }
        else {
            String ref = item.getRef();
            switch (ref) {
                case "instagram":
                    openLink(attendee.getInstagram(getActivity()), "instagram");
                    break;
                case "youtube":
                    openLink(attendee.getYoutube(getActivity()), "youtube");
                    break;
                case "twitter":
                    openLink(attendee.getTwitter(getActivity()), "twitter");
                    break;
                case "facebook":
                    openLink(attendee.getFacebook(getActivity()), "facebook");
                    break;
                case "linkedin":
                    openLink(attendee.getLinkedin(getActivity()), "linkedin");
                    break;
                case "soundcloud":
                    openLink(attendee.getSoundCloud(getActivity()), "soundcloud");
                    break;
                case "behance":
                    openLink(attendee.getBehance(getActivity()), "behance");
                    break;
                case "web":
                    PreferencesApp.openUrl(attendee.getWeb(getContext()), getActivity());
                    interaction = "web";
                    addInteraccion();
                    break;
                case "contactmail":
                    try {
                        String[] TO = {attendee.getContactmail(getActivity())};
                        // ACTION_SENDTO with a mailto URI addresses the message to the contact
                        // mail. The same address is also passed as EXTRA_EMAIL.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", attendee.getContactmail(getActivity()) , null));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));

                    } catch (Exception e) {
                        // If starting the chooser throws, a short "Error" toast is shown. The
                        // "mail" interaction below is reported either way.
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                    interaction = "mail";
                    addInteraccion();
                    break;
            }
        }
    }

    /**
     * Opens the link through openUrl, then reports interStr as the interaction label.
     */
    public void openLink(String link, String interStr){
        PreferencesApp.openUrl(link, getActivity());
        interaction = interStr;
        addInteraccion();
    }
}
