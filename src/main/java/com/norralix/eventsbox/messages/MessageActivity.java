/*
 * Shows one chat conversation with a single other user, loading stored messages from the local
 * database, inserting a date header before each new day, and keeping the list current from three
 * sources: a five-second polling request, a "GetData" local broadcast and the replies to its own
 * sends. Text and images (camera or gallery, scaled and Base64-encoded) are posted through Volley,
 * and each reply is parsed, appended to the shared messageArrayList, stored through the messages
 * DAO and shown by the adapter. After loads and sends, messages are marked read both locally and
 * on the server, and the unread badge on the map activity's static views is recomputed. The
 * handler loop is started in onCreate and onResume and is stopped in onPause or when navigating
 * home.
 */
package com.norralix.eventsbox.messages;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dao.MenuDAOImplem;
import com.norralix.eventsbox.gallery.DetailPhotoMessage;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SendSPRequestActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.norralix.eventsbox.sqlite.SocketInstance;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Shared database handle passed to every DAO call in this activity.
     */
    private EventDatabase eventDatabase;

    private DAOFactory daoFactory;
    private MessagesDAOImplem messagesDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;

    /**
     * Day string ("DD/MM/YYYY" from parseDate) of the last message seen while building date
     * headers in onCreate.
     */
    private String date;
    /**
     * User id of the chat partner, read from the "idUser" extra; it is used to filter incoming
     * messages and as the "user" parameter of every request.
     */
    private int id;
    private Attendee currentAttendee;       //nullable
    /**
     * Backing list for the adapter, holding date headers (type 8) and real messages; every
     * receiver and parser appends to this same instance before calling notifyDataSetChanged.
     */
    private ArrayList<Message> messageArrayList;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Messages2Adapter messageAdapter;
    private Bundle bundle;
    /**
     * True when the current message falls on the same day as the previous one, so no date header
     * is inserted for it.
     */
    private boolean exist;

    private ImageView imageAttendee;
    private TextView nameAttendee;
    private TextView companyAttendee;
    private TextView noImage;
    private Meetmap meetmap;
    private SpinKitView spinKitView, spinKitViewMessages;
    /**
     * Guards sendMessage against a second send while a request is in flight; it is cleared in
     * every response and error path of sendMessageChat.
     */
    private boolean sending_message = false;
    private EditText message;
    private ImageButton sendMessageId, openDocs;
    private LinearLayout msgLayout;

    private String tokenShared;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int CAMERA = 3333, GALLERY = 4444, DOC = 555;


    /**
     * Set when the message list gained or lost entries during a refresh, so the view scrolls to
     * the bottom; it is reset to false at the end of each refresh.
     */
    private boolean removed = false;
    /**
     * Reference number sent as "ref" with chat_add; sendMessage replaces it with a random value
     * from 1 to 9999 before each text send.
     */
    private int ref = 9999;

    /**
     * Runs the polling runnable on the main thread, so the polling callbacks can touch views and
     * messageArrayList directly.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    private Bitmap bitmap;
    /**
     * Absolute path of the file the camera writes to; it is saved across recreation because the
     * camera result arrives after the activity may have been rebuilt.
     */
    private String mCurrentPhotoPath;

    private final int FIVE_SECONDS = 5000;

    @Override
    protected void onDestroy() {
        // Both receivers are registered in onCreate and must be unregistered here, or they would
        // keep this destroyed activity and its views reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverUsers);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path so onActivityResult can still open the photo if the
        // activity is recreated while the camera app is in front.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the camera path first, because a pending camera result may be delivered right
        // after recreation.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.activity_message);
        // "GetData" broadcasts carry new messages as a serializable list under "messages"; they
        // are handled by mReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mReceiver,
                new IntentFilter("GetData")
        );

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mReceiverUsers,
                new IntentFilter("users_connected_changed")
        );

        // Image loader defaults cache both in memory and on disk; the loader is set up here before
        // the adapter is created.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMessages);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Resets the send guard and header-building state so a fresh conversation starts clean.
        sending_message = false;
        messageArrayList = new ArrayList<>();
        this.exist = false;
        this.date = "";

        eventDatabase = EventDatabase.getInstance(this);

        daoFactory = new DAOFactory();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // The event's meetmap settings control whether the connection status and the meeting menu
        // item are shown.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this), getApplicationContext());

        imageAttendee = (ImageView) findViewById(R.id.photoToolbarMessages);
        nameAttendee = (TextView) findViewById(R.id.nameToolbarMessages);
        companyAttendee = (TextView) findViewById(R.id.companyToolbarMessages);
        noImage = (TextView) findViewById(R.id.photoToolbarMessagesNoImage);
        tokenShared = PreferencesNorralix.getToken(this);
        message = (EditText) findViewById(R.id.sendMessage);
        msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_messages_activity);
        sendMessageId = (ImageButton) findViewById(R.id.sendMessageId);

        // Round send button filled with the event colour; the radius of 100 makes the corners
        // fully rounded at normal button sizes.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(PreferencesNorralix.getColor(getApplicationContext()));
        gd.setCornerRadius(100);
        sendMessageId.setBackground(gd);

        // Input area gets a white rounded background with a one-pixel border in the event colour.
        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(getResources().getColor(R.color.white));
        gd3.setCornerRadius(100);
        gd3.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
        msgLayout.setBackground(gd3);

        spinKitViewMessages = (SpinKitView) findViewById(R.id.spinMessages);
        openDocs = (ImageButton) findViewById(R.id.add_document);

        // The attach button appears only when the "messages" menu entry has pro set to 1.
        if (menuDAOImplem.selectMenu(eventDatabase, "messages", getApplicationContext()).getPro() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        }
        else {
            openDocs.setVisibility(View.GONE);
        }

        // The launching intent must carry extras; a missing "idUser" makes id 0 because getInt
        // falls back to 0.
        bundle = getIntent().getExtras();
        id = bundle.getInt("idUser");
        String name = bundle.getString("name");
        String urlImage = bundle.getString("urlImage");
        currentAttendee = (Attendee) bundle.getSerializable("attendee");
        // Header shows the passed first name plus the attendee's last name, or only the name with
        // a trailing space when no attendee was passed.
        nameAttendee.setText(name + " " + (currentAttendee != null ? currentAttendee.getLastName(this) : ""));
        companyAttendee.setText(currentAttendee != null ? currentAttendee.getCompany(this) : "");

        // When the meetmap shows connections, the company line is replaced by a connected or
        // not-connected label based on the map activity's set of connected attendee ids.
        if (meetmap.getShow_connection() == 1 && currentAttendee != null) {
            if (MapNorralixActivity.curr_attendees.contains(currentAttendee.getId())) {
                companyAttendee.setText(getResources().getString(R.string.user_connected));
            }
            else {
                companyAttendee.setText(getResources().getString(R.string.user_not_connected));
            }
        }

        // New badge total is the stored unread count minus this partner's unread messages, since
        // they are about to be shown; for example 7 unread overall with 3 from this partner gives
        // 4.
        updateBadge(PreferencesNorralix.getMessagesNoRead(getApplicationContext())-(currentAttendee != null ? currentAttendee.getNoRead() : 0));

        // With an image URL, Picasso loads it rounded; otherwise a text placeholder shows the
        // first letter of the attendee's name, or "-" when there is no attendee or the name is
        // empty.
        if (urlImage != null && !urlImage.equals("")){
            Picasso.get().load(urlImage).transform(new RoundedBitmap.BitmapTransform()).into(imageAttendee);
            imageAttendee.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);
        }
        else {
            imageAttendee.setVisibility(View.GONE);
            noImage.setVisibility(View.VISIBLE);

            if (currentAttendee != null && !currentAttendee.getName(getApplicationContext()).equals("")) {
                String initial = currentAttendee.getName(getApplicationContext()).charAt(0)+"";

                noImage.setText(initial);
            } else {
                noImage.setText("-");
            }
            noImage.setAlpha(0.7f);

            // The placeholder's background must be a GradientDrawable in the layout, or this cast
            // throws; its colour is set to the event colour.
            GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
            noImage.setBackground(drawable);

        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_messages);
        linearLayoutManager = new LinearLayoutManager(this);

        messageArrayList.clear();

        // This query only decides whether to hide the loading spinner; the loop below reads the
        // messages again to build the list.
        ArrayList<Message> messagesTemp = messagesDAOImplem.selectMessages(eventDatabase, id, getApplicationContext());

        if (messagesTemp.size()>0) {
            spinKitView.setVisibility(View.GONE);
        }

        this.exist = false;
        this.date = "";

        // Insert a date header (type 8) before the first message of each day
        for (Message m : messagesDAOImplem.selectMessages(eventDatabase, id, getApplicationContext())) {
            // Example: messages from day A, day A and day B produce header A, message, message,
            // header B, message, because a header is added only when the day string changes.
            this.exist = date.equals(parseDate(m.getDateLocal(getApplicationContext())));
            this.date = parseDate(m.getDateLocal(getApplicationContext()));

            if (!this.exist) {
                Message messageDate = new Message();
                try {
                    // Header text is the long form from parseFecha; if the date cannot be parsed,
                    // the header is still added with no text set.
                    messageDate.setMessage(parseFecha(m.getDateLocal(getApplicationContext())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                messageDate.setType(8);

                messageArrayList.add(messageDate);
            }

            messageArrayList.add(m);
        }

        // Only image messages (type 1) react to taps, opening the photo detail screen with the
        // message's file URL.
        messageAdapter = new Messages2Adapter(messageArrayList, this, new Messages2Adapter.OnItemClickListener() {
            @Override
            public void onMessageClick(Message item) {

            }

            @Override
            public void onItemClick(Message item) {
                if (item.getType() == 1) {
                    Intent intent = new Intent(getApplicationContext(), DetailPhotoMessage.class);
                    intent.putExtra("url", item.getFile());
                    startActivity(intent);

                }
            }
        });

        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        messageAdapter.notifyDataSetChanged();
        // Starts at the newest message, and the view cache is sized to the whole list so rows are
        // not rebound while scrolling.
        recyclerView.scrollToPosition(messageArrayList.size()-1);
        recyclerView.setItemViewCacheSize(messageArrayList.size());

        // Opening the chat marks its messages read locally and on the server, then updates the
        // badge.
        setMessageReaded();

        getNewMessagesChat();

        // When node chats are on, no first polling response will arrive to hide the spinner, so it
        // is hidden here.
        if (PreferencesNorralix.getNodeChats(getApplicationContext())) {
            spinKitView.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the given unread total, clears the partner's own unread count and mirrors the total
     * on the map activity's text view and bottom navigation badge, skipping each view that is null
     * or has no position.
     */
    public void updateBadge(int mess) {
        PreferencesNorralix.setMessagesNoRead(getApplicationContext(),mess);

        if (currentAttendee != null) {
            currentAttendee.setNoRead(0);
        }

        if (MapNorralixActivity.textViewMessages != null){
            if (mess == 0) {
                MapNorralixActivity.textViewMessages.setText("");
                if (MapNorralixActivity.messagesPosition != -1) {
                    // An empty AHNotification clears the badge at the messages tab.
                    MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.messagesPosition);
                }
            } else {
                MapNorralixActivity.textViewMessages.setText("" + mess);

                if (MapNorralixActivity.messagesPosition != -1) {
                    AHNotification notification = new AHNotification.Builder()
                            .setText("" + mess)
                            .setBackgroundColor(Color.RED)
                            .setTextColor(Color.WHITE)
                            .build();
                    MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.messagesPosition);
                }

            }
        }

        if (MapNorralixActivity.toggle != null) {
            // The drawer icon follows the stored overall unread total, not the mess argument, so
            // it can show a dot while this count is 0.
            if (PreferencesNorralix.getTotalNoRead(getApplicationContext()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }
            else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }
    }

    // Polls the server for new messages every five seconds unless node chats are enabled
    public void getNewMessagesChat() {
        // First run comes 100 ms after scheduling; each run then reschedules itself every 5000 ms
        // whether or not a request was made, so only removeCallbacks stops the loop.
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // No request is sent without a token or when node chats are on, because node chat
                // messages arrive by socket and broadcast instead.
                if (!tokenShared.equals("")) {
                    if (!PreferencesNorralix.getNodeChats(getApplicationContext())) {
                        getMessagesUser();
                    }
                }
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, 100);



    }

    public void onClickImage(View v) {

        // A networking setting of 2 disables opening the profile.
        if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
            return;
        }

        ArrayList<Attendee> arrayList = new ArrayList<>();

        // The detail screen takes a list and an index, so the single attendee is wrapped in a
        // one-item list at index 0.
        arrayList.add(currentAttendee);
        Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
        intent.putExtra("listaAttendees", arrayList);
        intent.putExtra("indexAttendee", 0);
        startActivity(intent);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into a long header such as "<day> <of> <month name>,
     * <year>", with the day without a leading zero and the month spelled out in the default
     * locale; a string that does not match throws ParseException.
     */
    private String parseFecha(String fecha) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date fechaDate = null;

        fechaDate = formato.parse(fecha);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fechaDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        SimpleDateFormat selectedMonth = new SimpleDateFormat("MMMM");
        String monthSpellOut = selectedMonth.format(calendar.getTime());

        return day + " " + getApplicationContext().getString(R.string.of) + " " + monthSpellOut + ", " + year;
    }

    /**
     * Reorders the date part of "YYYY-MM-DD hh:mm:ss" into "DD/MM/YYYY"; input without two dashes
     * before the first space throws ArrayIndexOutOfBoundsException.
     */
    public String parseDate(String date) {
        String[] separatedTime = date.split(" ");
        String[] array = separatedTime[0].split("-");

        return array[2] + "/" + array[1] + "/" +array[0];
    }

    /**
     * Re-evaluates the connected or not-connected label whenever the set of connected users
     * changes; nothing happens without meetmap data or an attendee.
     */
    private final BroadcastReceiver mReceiverUsers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (meetmap == null || currentAttendee == null) {
                return;
            }

            if (meetmap.getShow_connection() == 1) {
                if (MapNorralixActivity.curr_attendees.contains(currentAttendee.getId())) {
                    companyAttendee.setText(getResources().getString(R.string.user_connected));
                }
                else {
                    companyAttendee.setText(getResources().getString(R.string.user_not_connected));
                }
            }
        }
    };

    /**
     * Adds broadcast messages that belong to this chat and are not already listed, matched by id,
     * at the end of the list; messages for other chats are ignored here.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Message> messagesTemp = (ArrayList<Message>) intent.getSerializableExtra("messages");
            if (messagesTemp == null) {
                return;
            }
            boolean existMessage = false;
            for (Message m : messagesTemp) {
                for (Message mTmp : messageArrayList) {
                    if (mTmp.getId() == m.getId()) existMessage = true;
                }

                if (!existMessage) {
                    if (m.getChat_to() == id) {
                        removed = true;
                        messageArrayList.add(m);
                    }
                }

                // Reset for the next incoming message, since the flag is set by the inner loop and
                // never cleared there.
                existMessage = false;
            }

            if (messageAdapter != null) {
                // Runs backwards so removing an index does not shift entries that are still to be
                // checked; entries with id 0 are removed unless they are date headers (type 8).
                for (int i = messageArrayList.size() - 1; i >= 0; i--) {
                    Message m = messageArrayList.get(i);
                    if (m.getId() == 0 && m.getType() != 8) {
                        messageArrayList.remove(i);
                        removed = true;
                    }
                }

                if (removed) {
                    recyclerView.scrollToPosition(messageArrayList.size()-1);
                }

                messageAdapter.notifyDataSetChanged();
            }

            // New messages are treated as seen at once, because the chat is open.
            setMessageReaded();
            removed = false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        // The meeting request item is shown only when open meetings are enabled and a session is
        // configured.
        if (meetmap.getEnable_open_meetings() == 0 || meetmap.getSession_open_meetings() == 0){
            menu.findItem(R.id.chat_send_meeting).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id holds the menu item id and shadows the partner id field, so the partner is
        // taken from currentAttendee below.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Stops the polling loop before finishing so no request is started for a closing
            // activity.
            handler.removeCallbacks(runnable);
            supportFinishAfterTransition();
            return true;
        }
        else if(id == R.id.chat_send_meeting){
            // Only the session id is set; SendSPRequestActivity gets it together with the
            // partner's id and full name.
            SPSession session = new SPSession();
            session.setId(meetmap.getSession_open_meetings());

            Intent intent = new Intent(getApplicationContext(), SendSPRequestActivity.class);
            intent.putExtra("session", session);
            intent.putExtra("user", currentAttendee.getId());
            intent.putExtra("name", currentAttendee.getName(getApplicationContext()) + " " + currentAttendee.getLastName(getApplicationContext()));

            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears every pending callback, including the polling runnable, so no requests run while
        // the chat is not in front.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the loop started by onCreate or an earlier resume before starting a new one, so
        // only one polling chain runs at a time.
        handler.removeCallbacksAndMessages(null);
        getNewMessagesChat();
    }

    public void sendMessage(View view){
        // Blank or whitespace-only input is ignored, and a second tap while sending is dropped.
        if (message.getText().toString().trim().equals("")) {
            return;
        }

        if (sending_message) return;
        sending_message = true;

        sendMessageId.setVisibility(View.GONE);
        spinKitViewMessages.setVisibility(View.VISIBLE);

        // Math.random()*9999 gives 0 to just under 9999, so the cast plus 1 yields 1 to 9999.
        ref = (int) (Math.random()*9999) + 1;

        sendMessageId.setClickable(false);
        Message messageTmp = new Message();
        messageTmp.setMessage(message.getText().toString());
        messageTmp.setRef(ref);
        messageTmp.setSender("me");
        messageTmp.setSend(0);
        messageTmp.setChat_to(id);

        // Text messages go out as type 0 with an empty file.
        sendMessageChat(messageTmp,0,"", messageArrayList.size());

    }

    /**
     * Posts a chat_add request with the message text, type (0 text, 1 image) and Base64 image
     * data; on success the reply is parsed into the list, the chat is marked read and the input is
     * cleared.
     */
    private void sendMessageChat(final Message message0, final int tipo, String image, final int count) {
        StringRequest stringRequestSendMessage = new StringRequest(Request.Method.POST, "https://api.chatservice.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not the expected JSON is handled like a network failure: the
                    // button comes back, the spinner hides and the input keeps its text.
                    parseJSONsendMessageChat(response, count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sending_message = false;
                    sendMessageId.setClickable(true);
                    sendMessageId.setVisibility(View.VISIBLE);
                    spinKitViewMessages.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                setMessageReaded();



                sendMessageId.setClickable(true);

                // With node chats on, the raw server reply is also pushed over the socket so the
                // partner receives it without polling.
                if (PreferencesNorralix.getNodeChats(getApplicationContext())) {
                    SocketInstance.getInstance().emit("send_message", response, id, PreferencesNorralix.getIdEvent(getApplicationContext()));
                }

                sendMessageId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
                sending_message = false;
                // Reached for any JSON reply, including one with a server error code, so the input
                // is cleared in both cases.
                message.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure releases the send guard and restores the button while keeping
                // the typed text for a retry.
                sending_message = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                sendMessageId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
                sendMessageId.setClickable(true);


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //creating parameters for the post request
                params.put("action", "chat_add");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("message", message0.getMessage());
                params.put("type", String.valueOf(tipo));
                params.put("file", image);
                // Reads the ref field at the time Volley builds the body, the value set by the
                // latest sendMessage.
                params.put("ref", String.valueOf(ref));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        //adding the request to volley
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestSendMessage);
    }

    /**
     * Builds the sent message from the "result" JSON string, which is itself a JSON object, adds
     * it to the list and database, and raises the stored last id when this one is higher; a server
     * error only shows its error name.
     */
    private void parseJSONsendMessageChat(String json, int count) throws JSONException {

        JSONObject obj = new JSONObject(json);

        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        String result = obj.getString("result");

        if (error == 0) {
            JSONObject object = new JSONObject(result);

            Message message = new Message();
            // This local id is the new message's id and shadows the partner id field inside this
            // method.
            int id = object.getInt("id");
            int chat_to = object.getInt("chat_to");
            String sender = object.getString("sender");
            String message_parse = object.getString("message");
            String date_server = object.getString("date_server");
            int readed = object.getInt("readed");

            message.setId(id);
            message.setChat_to(chat_to);
            message.setSender(sender);

            // The server returns single quotes escaped as \' , so they are turned back before
            // display.
            message_parse = message_parse.replace("\\'", "'"); //undo the escaping of single quotes
            message.setMessage(message_parse);
            message.setDate(date_server);
            message.setReaded(readed);
            message.setSend(1);
            // The logged-in user's id is stored as a string in preferences and must parse as an
            // int, or NumberFormatException is thrown.
            message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

            int type = object.getInt("type");
            String file = object.getString("file");
            message.setType(type);
            message.setFile(file);

            // The stored last id is the highest message id known, and polling sends it as "last".
            if (message.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())) {
                PreferencesNorralix.setMessagesLastID(getApplicationContext(), message.getId());
            }

            if (!messageArrayList.contains(message)) {
                messageArrayList.add(message);
            }

            messagesDAOImplem.insert(message, eventDatabase, getApplicationContext());
            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messageArrayList.size() - 1);
        } else {
            Toast.makeText(getApplicationContext(), "" + errorName, Toast.LENGTH_SHORT).show();
        }

        sendMessageId.setClickable(true);
        sendMessageId.setVisibility(View.VISIBLE);
        spinKitViewMessages.setVisibility(View.GONE);
    }

    /**
     * Asks for this chat's messages newer than the stored last id; the reply is parsed through
     * AsyncLoadMessages and a failure only hides the loading spinner.
     */
    private void getMessagesUser() {

        StringRequest stringRequestGetMessagesUser = new StringRequest(Request.Method.POST, "https://api.chatservice.example/api/chat.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AsyncLoadMessages().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spinKitView.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //creating parameters for the post request
                params.put("action", "chat_get_my_messages");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("last", ""+PreferencesNorralix.getMessagesLastID(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        //adding the request to volley
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestGetMessagesUser);
    }

    /**
     * Parses polled messages, adds new ones for this chat to the list and stores every new one in
     * the database, even those addressed elsewhere.
     */
    private void parseJSONgetMessagesUser(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);

        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        // Loop bound is the "total" field, not the array length; if total is larger, getJSONObject
        // throws and the caller skips the remaining entries.
        int total = obj.getInt("total");
        // A single "utc" value from the top level of the reply is copied onto every parsed
        // message.
        int utc = obj.getInt("utc");

        if (error == 0) {
            JSONArray jsonArray = obj.getJSONArray("results");

            for (int i = 0; i < total; i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                Message message = new Message();
                int id = object.getInt("id");
                int chat_to = object.getInt("chat_to");
                String sender = object.getString("sender");
                String message_parse = object.getString("message");
                String date_server = object.getString("date_server");
                int readed = object.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(message_parse);
                message.setDate(date_server);
                message.setReaded(readed);
                message.setUtc(utc);
                message.setUser_chat(Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())));

                int type = object.getInt("type");
                String file = object.getString("file");
                message.setType(type);
                message.setFile(file);

                boolean existInArray = false;

                // Duplicate check by id against the visible list; messages already shown are
                // neither added again nor stored again.
                for (Message m : messageArrayList) {
                    if (m.getId() == id) {
                        existInArray = true;
                    }
                }

                // Last id advances even for messages already listed, so the next poll asks only
                // for newer ones.
                if (message.getId() > PreferencesNorralix.getMessagesLastID(getApplicationContext())) {
                    PreferencesNorralix.setMessagesLastID(getApplicationContext(), message.getId());
                }

                if (!existInArray) {
                    //add these messages to list
                    if (message.getChat_to() == this.id) {
                        removed = true;
                        if (!messageArrayList.contains(message)) {
                            messageArrayList.add(message);
                        }
                    }

                    messagesDAOImplem.insert(message, eventDatabase, getApplicationContext());

                }

            }
        }
    }

    /**
     * Marks every locally unread message between the logged-in user and this partner as read and
     * writes each back through insert on a background thread.
     */
    private class parseSetReaded extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... note) {
            int userLogged = Integer.parseInt(PreferencesNorralix.getId(getApplicationContext()));
            ArrayList<Message> messageArrayList2 = messagesDAOImplem.selectNotReaded(eventDatabase, userLogged, id, getApplicationContext());

            for (Message m: messageArrayList2) {
                m.setReaded(1);
                messagesDAOImplem.insert(m, eventDatabase, getApplicationContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * doInBackground only passes the reply through, so parsing and list updates run in
     * onPostExecute on the main thread, where touching views and the adapter's list is allowed.
     */
    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return strings[0];
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            spinKitView.setVisibility(View.GONE);
            try {
                // A malformed reply is logged and skipped; the cleanup and read marking below
                // still run.
                parseJSONgetMessagesUser(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (messageAdapter != null) {
                // Same backwards pass as in mReceiver: entries with id 0 that are not date headers
                // are removed.
                for (int i = messageArrayList.size() - 1; i >= 0; i--) {
                    Message m = messageArrayList.get(i);
                    if (m.getId() == 0 && m.getType() != 8) {
                        messageArrayList.remove(i);
                        removed = true;
                    }
                }

                if (removed) {
                    recyclerView.scrollToPosition(messageArrayList.size()-1);
                }
                messageAdapter.notifyDataSetChanged();
            }

            setMessageReaded();

            // Cleared after each refresh so the next one scrolls only if it changes the list.
            removed = false;
        }
    }

    /**
     * Starts the local read marking and sends chat_set_readed with the stored last id to the
     * server; when the reply arrives and the activity is not finishing, the badge is set to the
     * count of all unread messages left in the database.
     */
    private void setMessageReaded() {
        new parseSetReaded().execute();

        StringRequest stringRequestMessagesUser = new StringRequest(Request.Method.POST, "https://api.chatservice.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // No badge update once the activity is finishing, since it would touch views of a
                // closing screen.
                if (isFinishing()) {
                    return;
                }

                try {
                    parseJSONsetMessageReaded(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Counts unread messages across all chats for the logged-in user, not only this
                // partner.
                int noReadedCount = messagesDAOImplem.selectAllNotReaded(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())), getApplicationContext()).size();
                updateBadge(noReadedCount);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //creating parameters for the post request
                params.put("action", "chat_set_readed");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("last", ""+PreferencesNorralix.getMessagesLastID(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        //adding the request to volley
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestMessagesUser);
    }

    /**
     * Reads "error" and "error_name"; a reply without them throws JSONException, which the caller
     * logs before still updating the badge.
     */
    private void parseJSONsetMessageReaded(String json) throws JSONException {

        JSONObject obj = new JSONObject(json);

        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

    }


    /**
     * Entry point of the attach button; it goes straight to the camera-or-gallery dialog.
     */
    public void openDocuments(View view) {
        checkPermisionCamera();
    }

    private void checkPermisionCamera() {
        showPictureDialog();
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setItems(new String[]{getString(R.string.sheet_camera), getString(R.string.sheet_cameraRoll)},
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Item 0 is the camera and item 1 the gallery; each checks its permission
                    // first and asks for it when missing, continuing in the launcher callbacks.
                    switch (which) {
                        case 0:
                            if (ContextCompat.checkSelfPermission(MessageActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                takePhotoFromCamera();
                            }
                            else {
                                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                            }
                            break;
                        case 1:
                            int permissionStatus;
                            // From Android 13 (TIRAMISU) image access needs READ_MEDIA_IMAGES;
                            // older versions use READ_EXTERNAL_STORAGE.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                                permissionStatus = ContextCompat.checkSelfPermission(MessageActivity.this,
                                Manifest.permission.READ_MEDIA_IMAGES);
                            }else{
                                permissionStatus = ContextCompat.checkSelfPermission(MessageActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                            }

                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                choosePhotoFromGallary();
                            }
                            else {
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                                    requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                                }else {
                                    requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                                }
                            }

                            break;
                    }
                }
            });
        pictureDialog.show();
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; granting starts the camera and refusing shows an explanation
     * dialog.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                takePhotoFromCamera();
            }
            else {
                new AlertDialog.Builder(MessageActivity.this)
                        .setTitle(getString(R.string.permissions_denied))
                        .setMessage(R.string.camera_permission)
                        .setCancelable(true)
                        .setPositiveButton("OK",null)
                        .show();
            }
        }
    });

    /**
     * Gallery permission callback: granting opens the picker and refusing shows a dialog about
     * file access.
     */
    final ActivityResultLauncher<String> requestCameraGalleryPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                choosePhotoFromGallary();
            }
            else {
                new AlertDialog.Builder(MessageActivity.this)
                        .setTitle(R.string.permissions_denied)
                        .setMessage(getString(R.string.files_permission))
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    });

    /**
     * Opens the system picker for images; the chosen URI comes back in onActivityResult under
     * GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images. Media. EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Launches the camera only when an app can handle the capture intent and the target file was
     * created; the camera writes full-size output to the FileProvider URI.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this, "com.norralix.eventsbox.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's own external pictures folder; createTempFile adds a
     * unique number after the timestamp prefix so repeated shots do not clash.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save the path so the captured photo can be read in onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers and cameras return nothing, so only RESULT_OK is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA:

                    Bitmap thumbnail = null;
                    // Relies on mCurrentPhotoPath being set by createImageFile or restored in
                    // onCreate.
                    File file = new File(mCurrentPhotoPath);
                    try {
                        thumbnail  = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (thumbnail != null) {
                        // Photos are scaled so the longer side is at most 1200 px before being
                        // encoded and sent as an image message (type 1).
                        thumbnail = scaleDown(thumbnail, 1200f, true);
                        String imageStringCam = BitMapToString(thumbnail);

                        sendMessageId.setClickable(false);
                        spinKitViewMessages.setVisibility(View.VISIBLE);

                        sendMessageChat(new Message(),1, imageStringCam, -1);
                    }

                    break;

                case GALLERY:
                    if (data != null) {
                        Uri contentURI = data.getData();
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                            bitmap = scaleDown(bitmap, 1200f, true);

                            String imageString = BitMapToString(bitmap);

                            sendMessageId.setClickable(false);
                            spinKitViewMessages.setVisibility(View.VISIBLE);

                            // count -1 marks an image send; the caption is the empty text of a new
                            // Message.
                            sendMessageChat(new Message(),1, imageString, -1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns it as Base64; the DEFAULT flag wraps
     * the output into lines of 76 characters.
     */
    public String BitMapToString(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Keeps the aspect ratio and never enlarges: 2400x1600 with max 1200 gives ratios 0.5 and
     * 0.75, so 0.5 yields 1200x800, while 800x600 gives a ratio of 1.5 that is capped to 1,
     * keeping 800x600.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(1f, Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight()));
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

}
