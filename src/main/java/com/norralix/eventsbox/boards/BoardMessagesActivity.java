/*
 * Shows one board's messages as a chat screen: it reads the board id, name and chat-disabled flag
 * from the intent, loads the board and current attendee from the local database, and requests the
 * first page of messages from the server. Every server call is a Volley POST form whose "action"
 * value picks the operation. The JSON answer is parsed on the main thread, except the paged load,
 * which is parsed in AsyncLoad. Parsed messages are stored through the DAO and merged by
 * loadMessages2 into the static list messageBoardsFinal, where top-level messages keep their order
 * and replies hang off their parent. While the screen is resumed, a Handler polls every ten
 * seconds for messages newer than last, and onPause stops it. A camera, gallery or PDF attachment
 * is held as base64 in selected_base64 and selected_file_type until the send button posts it.
 */
package com.norralix.eventsbox.boards;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.dao.BoardsDAOImplem;
import com.norralix.eventsbox.dao.BoardsMessagesDAOImplem;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.Board;
import com.norralix.eventsbox.model.MessageBoard;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * Owns all screen state: the paging cursors from and last, the pending attachment, the merged
 * message list, and the polling Handler shared by onResume and onPause.
 */
public class BoardMessagesActivity extends AppCompatActivity {

    /**
     * Endpoint for every request in this class except deleteMessageBoard, which posts to a
     * separate channel script; the server picks the operation from the "action" form field.
     */
    private static final String apiURL = "https://apiv1.example/api/index.php";

    //CHAT
    private int idBoard;
    private String name;
    /**
     * A value of 1 hides the send bar in onCreate, and the value is also passed to the adapter so
     * the rows can react to it.
     */
    private int chatDisable;
    /**
     * Attach button; onCreate shows it only when the board allows images or PDFs, and it opens
     * showPictureDialog.
     */
    private ImageView openDocs;

    /**
     * Preview strip for a chosen PDF. Its close button empties selected_base64 and
     * selected_file_type, so the next send goes out as plain text.
     */
    private RelativeLayout pdf_layout;
    private TextView pdf_text;
    private ImageView pdf_close;
    private RelativeLayout image_layout;
    private ImageView image_image;
    private ImageView image_close;

    /**
     * Last gallery pick after scaleDown; the same bitmap is shown in image_image and encoded for
     * upload.
     */
    private Bitmap bitmap;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays false until the first AsyncLoad finishes, so a swipe made before the first page has
     * arrived only stops the spinner and sends no page request.
     */
    private boolean refresh_enabled = false;
    private EditText textBoard;
    private ImageView sendMessageBoardId;
    private SpinKitView spinKitViewMessages;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Public and static, so it outlives a single activity instance; onCreate replaces it with a
     * fresh list each time. It holds top-level messages only, and each reply sits in its parent's
     * getBoardsReply list.
     */
    public static ArrayList<MessageBoard> messageBoardsFinal;
    private BoardMessageAdapter boardMessageAdapter;
    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private EmptyPage emptyPageMessages;
    private LinearLayout layoutSendMessage;
    private SpinKitView spinKitView;

    /**
     * Created during field initialisation on the main thread, so the posted polling Runnable runs
     * there and can touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Self-reposting poll task set in onResume; onPause removes every callback on the handler,
     * which ends the loop.
     */
    private Runnable runnable;

    private DAOFactory daoFactory;
    private Attendee currentAttendee;

    /**
     * Paging cursor sent as "from" to channel_get_messages. It is replaced only by a positive
     * "from" in a response, so a zero or missing value keeps the previous cursor.
     */
    private int from = 0;
    /**
     * Highest message id seen so far, sent as "last" to channel_get_news. Every update checks that
     * the new value is greater, so it never goes down.
     */
    private int last = 0;
    /**
     * Replies whose parent message is not yet in messageBoardsFinal; addNotFoundMessages retries
     * them after each merge and keeps only those still unattached.
     */
    private final ArrayList<MessageBoard> not_found = new ArrayList<>();

    private ConstraintLayout layoutJoin;
    private Button joinButton;
    private String tokenShared;
    private BoardsDAOImplem boardsDAOImplem;
    private Board board;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int PDF = 777;
    private final int REPLIES = 5555;
    private final int DOC = 555;
    /**
     * An empty string means no attachment is pending; the send button chooses between a text
     * message (type 0) and a file message (type 1) from this value.
     */
    private String selected_base64 = "";
    private String selected_file_type = "";

    /**
     * Final and 0, so every message sent from this screen goes out as top-level with reply_of 0.
     */
    private final int reply_of_message = 0;
    /**
     * Action names for the like endpoint; likeMessage picks one from the message's liked flag, and
     * parseJSONlikeMessageBoard compares against them to decide which way to move the counter.
     */
    private final String action_like = "board_set_message_like";
    private final String action_unlike = "board_unset_message_like";

    /**
     * Absolute path of the temporary file the camera writes to; the CAMERA branch of
     * onActivityResult decodes the photo from it.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_messages);
        // The extras must hold "idBoard", "name" and "chatDisabled"; a missing int key reads as 0.
        Bundle bundle = getIntent().getExtras();

        idBoard = bundle.getInt("idBoard");
        name = bundle.getString("name");
        chatDisable = bundle.getInt("chatDisabled");

        // Resets paging and retry state before the first fetch, so the first channel_get_messages
        // call goes out with from 0.
        refresh_enabled = false;
        from = 0;
        last = 0;
        not_found.clear();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(BoardMessagesActivity.this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }

        // Sets up the Universal Image Loader singleton with memory and disk caching as its default
        // display options.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);

        pdf_layout = findViewById(R.id.board_pdf_layout);
        pdf_text = findViewById(R.id.board_pdf_text);
        pdf_close = findViewById(R.id.board_pdf_close);
        // A corner radius of 200 turns the white background into a pill or circle on the small
        // close buttons.
        final GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(200.0f);
        gd.setColor(Color.WHITE);
        pdf_close.setBackground(gd);
        pdf_layout.setVisibility(View.GONE);
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        image_layout = findViewById(R.id.board_image_layout);
        image_image = findViewById(R.id.board_image_image);
        image_close = findViewById(R.id.board_image_close);
        final GradientDrawable gd2 = new GradientDrawable();
        gd2.setCornerRadius(200.0f);
        gd2.setColor(Color.WHITE);
        image_close.setBackground(gd);
        image_layout.setVisibility(View.GONE);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        textBoard = findViewById(R.id.sendMessageBoard);
        spinKitView = findViewById(R.id.spin_kit_boards_activity);
        refreshLayout = findViewById(R.id.swipeRefreshMessagesBoard);
        spinKitViewMessages = findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = findViewById(R.id.idMessagesBoards);
        emptyPageMessages = findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = findViewById(R.id.board_layout_activity);
        layoutJoin = findViewById(R.id.board_join_channel_layout);
        joinButton = findViewById(R.id.board_join_button);
        messageBoardsFinal = new ArrayList<>();
        openDocs = findViewById(R.id.add_photo_message);

        sendMessageBoardId.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));
        // With no attachment, the text must be non-blank after trimming or nothing is sent. With
        // an attachment, the message is sent even if the text is empty. Either way the button is
        // swapped for a spinner until sendMessageChat's response or error puts it back.
        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_base64.equals("")) {
                    if(!textBoard.getText().toString().trim().equals("")) {
                        sendMessageBoardId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(0,"",textBoard.getText().toString().trim(),"");
                    }
                } else {
                    sendMessageBoardId.setVisibility(View.GONE);
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1,selected_base64,textBoard.getText().toString().trim(), selected_file_type);
                }
            }
        });

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        // The current user id is stored in preferences as a string and parsed to int here to look
        // up the attendee row.
        currentAttendee = attendeeDAOImplem.selectAttendee(EventDatabase.getInstance(getApplicationContext()), Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())), getApplicationContext());
        tokenShared = PreferencesNorralix.getToken(BoardMessagesActivity.this);
        // Local copy of the board. Its chat_images and chat_pdf flags control the attach button
        // and dialog items, and its comma-separated users field decides whether the join overlay
        // shows.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard, getApplicationContext());
        recyclerView = findViewById(R.id.listMessagesBoard);

        if(board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        } else {
            openDocs.setVisibility(View.GONE);
        }
        openDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        // A swipe loads the next older page using the from cursor. Before the first load
        // completes, it only clears the refresh indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(refresh_enabled) {
                    getBoardsMessages();
                } else {
                    if(refreshLayout != null){
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        boardMessageAdapter = new BoardMessageAdapter(BoardMessagesActivity.this, chatDisable, messageBoardsFinal, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard messageBoard) {
                // A networking value of 2 disables opening attendee profiles from message rows.
                int isNetAcitve = PreferencesNorralix.getNetworkingActivated(getApplicationContext());
                if (isNetAcitve == 2) return;

                DAOFactory daoFactory = new DAOFactory();
                Attendee attendee = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase, messageBoard.getUser(), getApplicationContext());
                // An attendee id of 0 means the author was not found in the local database, so no
                // profile screen is opened.
                if (attendee.getId() != 0) {
                    ArrayList<Attendee> listAttendee = new ArrayList<>();
                    listAttendee.add(attendee);

                    // DetailAttendeeActivity receives a one-item list with index 0 and the single
                    // flag set.
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", listAttendee);
                    intent.putExtra("single", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                // The server request is chosen from the current liked flag, and the row only
                // changes after parseJSONlikeMessageBoard sees error 0.
                if (messageBoard.getLiked() == 0) {
                    likeMessageBoard(action_like, messageBoard);
                } else {
                    likeMessageBoard(action_unlike, messageBoard);
                }
            }

            @Override
            public void seeReplies(MessageBoard messageBoard) {
                // The reply screen gets the message, the board, the board's image flag and the
                // current last id. Any messages it returns arrive in onActivityResult under
                // REPLIES.
                Intent intent = new Intent(getApplicationContext(), BoardReplyActivity.class);
                intent.putExtra("objectMessage", messageBoard);
                intent.putExtra("board", board);
                intent.putExtra("photo", board.getChat_images());
                intent.putExtra("last", last);
                startActivityForResult(intent, REPLIES);
            }

            @Override
            public void replyMessage(MessageBoard messageBoard) {

            }

            @Override
            public void openPhoto(MessageBoard messageBoard, ImageView image) {
                // Opens the message's file in a transparent full-screen dialog with a zoomable
                // image loaded by Picasso; tapping the image closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(BoardMessagesActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams")
                final View dialogView = inflater.inflate(R.layout.open_image_transparent_background, null);
                builder.setView(dialogView);
                builder.setCancelable(true);
                final AlertDialog d = builder.create();
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TouchImageView image2 = dialogView.findViewById(R.id.open_image);
                Picasso.get().load(messageBoard.getFile()).into(image2);

                // Resets the zoom level of the freshly inflated view before the dialog is shown.
                if(image2.isZoomed()){
                    image2.setZoom(0);
                }

                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });
                d.show();
            }

            @Override
            public void deleteMessage(MessageBoard messageBoard) {
                // Only users whose admin preference is not 0 can delete; for everyone else a long
                // press or delete action does nothing.
                if (PreferencesNorralix.getAdmin(getApplicationContext()) == 0) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(BoardMessagesActivity.this);
                builder.setCancelable(false);
                builder.setTitle("¿Deseas eliminar este comentario?")
                    .setMessage(messageBoard.getMessage())
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The board id is sent as the channel id, and the list is updated only
                            // after the server confirms.
                            deleteMessageBoard(board.getId(),messageBoard);
                        }
                    })
                    .setNegativeButton("NO", null)
                    .show();
            }
        }, attendeeDAOImplem, eventDatabase);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(boardMessageAdapter);

        // When chat is disabled the send bar is hidden, so only reading, liking and replies
        // remain.
        if(chatDisable == 1) {
            layoutSendMessage.setVisibility(View.GONE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        // Shows the join overlay if the current user id is missing from the board's users list.
        checkJoinChannel();

        joinButton.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation reuses the export dialog layout with the join icon, title and
                // text. The Yes button calls joinChat, while the No and close buttons only
                // dismiss.
                AlertDialog.Builder builder = new AlertDialog.Builder(BoardMessagesActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams")
                final View dialogView = inflater.inflate(R.layout.dialog_export_leads, null);
                builder.setView(dialogView);
                builder.setCancelable(false);

                ImageView icon = dialogView.findViewById(R.id.export_leads_icon);
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView title = dialogView.findViewById(R.id.export_leads_title_text);
                title.setText(getResources().getString(R.string.join_title));

                TextView text = dialogView.findViewById(R.id.export_leads_text);
                text.setText(getResources().getString(R.string.sure));

                final AlertDialog d = builder.create();

                ImageButton close = dialogView.findViewById(R.id.export_leads_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                final Button buttonNo = dialogView.findViewById(R.id.export_leads_button_no);
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                    }
                });

                final Button buttonYes = dialogView.findViewById(R.id.export_leads_button_yes);
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinChat();
                        d.dismiss();
                    }
                });

                // Both buttons are first tinted with the theme colour. The No button then gets its
                // own outlined background and coloured text, so only Yes stays filled.
                buttonYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                buttonNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                final GradientDrawable gd = new GradientDrawable();
                gd.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                gd.setCornerRadius(5f);

                buttonNo.setBackground(gd);
                buttonNo.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                d.show();
                setTitle(name);
            }
        });

        // Calls the message DAO's delete before the first page request, so the local store is
        // refilled by what the server returns from here on.
        boardsMessagesDAOImplem.delete(eventDatabase, getApplicationContext());
        getBoardsMessages();
    }

    /**
     * Posts channel_delete_message with the event, token, channel and message id. The isFinishing
     * checks keep callbacks from touching views or showing toasts once the activity is closing.
     */
    public void deleteMessageBoard(final int channel, final MessageBoard messageBoard) {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, "https://apiv1.example/api/channel.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                try {
                    parseJSONdeleteMessage(response, messageBoard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_delete_message");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("channel", String.valueOf(channel));
                params.put("message", String.valueOf(messageBoard.getId()));
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * On error 0 the message is removed from the database and then from the list. A reply is
     * removed from its parent's reply list and a top-level message from messageBoardsFinal; both
     * rely on MessageBoard's equals. Any other error code shows the no-internet toast.
     */
    private void parseJSONdeleteMessage(String response, MessageBoard messageBoard) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        final int error = jresponse.getInt("error");
        // The value is discarded, but org.json throws JSONException when the key is absent, which
        // ends the parse before anything is removed.
        jresponse.getString("error_name");

        if (error == 0) {
            boardsMessagesDAOImplem.deleteMessage(eventDatabase, messageBoard.getId(), getApplicationContext());
            if (messageBoard.getReply_of() != 0) {
                for (MessageBoard board1 : messageBoardsFinal) {
                    if (board1.getId() == messageBoard.getReply_of()) {
                        board1.getBoardsReply().remove(messageBoard);
                        break;
                    }
                }
            } else {
                messageBoardsFinal.remove(messageBoard);
            }
            boardMessageAdapter.notifyDataSetChanged();
            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the default display's width in pixels, read through WindowManager metrics.
     */
    public static int getWidth(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) (c.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen; the info item opens BoardDetailActivity for the same board id.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.info_board:
                Intent intent = new Intent(getApplicationContext(), BoardDetailActivity.class);
                intent.putExtra("id_board", idBoard);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing every callback and message stops the ten-second poll started in onResume, so no
        // polling requests run while the screen is not visible.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    protected void onResume() {
        // Redraws rows in case messages in the shared list changed while another screen was in
        // front.
        if (boardMessageAdapter != null) {
            boardMessageAdapter.notifyDataSetChanged();
        }
        // Reads the board again so that a users list stored while the screen was paused (joinChat
        // stores one) updates the join overlay.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard, getApplicationContext());
        checkJoinChannel();
        super.onResume();

        // The first poll runs ten seconds after resuming. Each run calls getNewBoardMessages and
        // then schedules itself ten seconds later, until onPause removes it.
        handler.postDelayed( runnable = new Runnable() {
            public void run() {
                getNewBoardMessages();
                handler.postDelayed(runnable, 10000);
            }
        }, 10000);
    }

    /**
     * Splits the board's users field on commas and compares each part with the stored user id as
     * an exact string. For example, "12,40,7" with id "40" counts as joined and hides the overlay,
     * while " 40" with a space would not match.
     */
    public void checkJoinChannel() {
        String[] users = board.getUsers().split(",");

        boolean inside = false;
        for(String user : users) {
            if(user.equals(PreferencesNorralix.getId(BoardMessagesActivity.this))) {
               inside = true;
            }
        }
        if(inside) {
            layoutJoin.setVisibility(View.GONE);
        } else {
            layoutJoin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info_board, menu);
        return true;
    }

    /**
     * Posts board_inscribed for this board. On a network error it shows a toast, hides the send
     * bar and shows the join overlay again.
     */
    private void joinChat() {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONJoin(response);
                        // parseJSONJoin only checks that the keys exist, so the error code is read
                        // again here, and a nonzero value stops before any view or stored data
                        // changes.
                        if (new JSONObject(response).getInt("error") != 0) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Runs only when the server accepted the join. The current id is added to the
                    // board's comma list and the board is stored again, so the next
                    // checkJoinChannel hides the join layout without a refetch.
                    layoutJoin.setVisibility(View.GONE);
                    if (chatDisable != 1) {
                        layoutSendMessage.setVisibility(View.VISIBLE);
                    }
                    String[] users = board.getUsers().split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(users));
                    list.add(PreferencesNorralix.getId(getApplicationContext()));

                    board.setUsers(TextUtils.join(",", list));
                    boardsDAOImplem.insert(board, eventDatabase, getApplicationContext());
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    layoutSendMessage.setVisibility(View.GONE);
                    layoutJoin.setVisibility(View.VISIBLE);
                    spinKitViewMessages.setVisibility(View.GONE);
                }
            }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_inscribed");
                params.put("board", String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * Reads error and error_name only so that a missing key throws JSONException to the caller;
     * the values are not used here.
     */
    private void parseJSONJoin(String response) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        jresponse.getInt("error");
        jresponse.getString("error_name");
    }

    /**
     * Type 0 sends text with an empty file; type 1 sends the base64 payload in "file" and the
     * format ("image" or "pdf") in "file_type". Whatever the parse result, any response restores
     * the send button.
     */
    private void sendMessageChat(final int type, final String image, String message, final String format) {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONsendMessageChat(response, format);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendMessageBoardId.setVisibility(View.VISIBLE);
                    spinKitViewMessages.setVisibility(View.GONE);

                    if(emptyPageMessages.getVisibility() == View.VISIBLE) {
                        emptyPageMessages.setVisibility(View.GONE);
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    sendMessageBoardId.setVisibility(View.VISIBLE);
                    spinKitViewMessages.setVisibility(View.GONE);
                }
            }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os", "android");
                params.put("message", message);
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                params.put("type", String.valueOf(type));
                params.put("file", image);
                params.put("file_type", format);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * The server returns the saved message as a JSON string under "result", which is parsed a
     * second time. The new row is marked read because it is the user's own message. The format
     * comes from the argument, not the response. The message is then stored, appended, the input
     * and attachment are cleared, and the board is marked read.
     */
    private void parseJSONsendMessageChat(String response, String format) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        int error = jresponse.getInt("error");
        jresponse.getString("error_name");
        // Read before the error check, so a response without "result" throws here and nothing
        // after it runs.
        String result = jresponse.getString("result");

        if (error == 0) {
            MessageBoard boardNew;
            JSONObject secondResponse = new JSONObject(result);
            boardNew = new MessageBoard();
            int id = secondResponse.getInt("id");
            int user = secondResponse.getInt("user");
            String message = secondResponse.getString("message");
            String date = secondResponse.getString("date");
            int reply_of = secondResponse.getInt("reply_of");
            int times_liked = secondResponse.getInt("times_liked");
            int liked = secondResponse.getInt("liked");
            int type = secondResponse.getInt("type");
            String file = secondResponse.getString("file");
            boardNew.setId(id);
            boardNew.setUser(user);
            boardNew.setMessage(message);
            boardNew.setDate(date);
            boardNew.setId_board(idBoard);
            boardNew.setReaded(1);
            boardNew.setReply_of(reply_of);
            boardNew.setTimes_liked(times_liked);
            boardNew.setLiked(liked);
            boardNew.setType(type);
            boardNew.setFile(file);
            boardNew.setFormat(format);

            if (secondResponse.has("thumb")) {
                String thumb = secondResponse.getString("thumb");
                boardNew.setThumb(thumb);
            }

            boardsMessagesDAOImplem.insert(boardNew, eventDatabase, getApplicationContext());

            addMessage(boardNew);

            textBoard.setText("");
            textBoard.setHint(getResources().getString(R.string.placeholder_messageBox));
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);

            pdf_layout.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);
            selected_base64 = "";
            selected_file_type = "";
            setMessageReaded();

        }
    }

    /**
     * Appends a single message at the bottom through loadMessages2 with insert true, scrolls to
     * it, and raises last. For example, with last at 120, a new id 125 makes the next poll send
     * last 125.
     */
    public void addMessage(MessageBoard messageBoard) {
        ArrayList<MessageBoard> new_messages = new ArrayList<>();
        new_messages.add(messageBoard);

        loadMessages2(new_messages, true);

        layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);

        boardMessageAdapter.updateReplies();
        boardMessageAdapter.notifyDataSetChanged();

        if (messageBoard.getId() > last) last = messageBoard.getId();
    }

    /**
     * Parses a page on a worker thread and merges it on the main thread. doInBackground also
     * updates from, last and the database through parseJSONgetBoardsMessages; on a JSONException
     * it returns the messages parsed so far as an empty list.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncLoad extends AsyncTask<String, String, ArrayList<MessageBoard>>{

        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {
            ArrayList<MessageBoard> boards = new ArrayList<MessageBoard>();
            try {
                boards = parseJSONgetBoardsMessages(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return boards;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> msgs) {
            super.onPostExecute(msgs);

            spinKitView.setVisibility(View.GONE);
            // Remembers whether the list was empty before merging. The first page needs a scroll
            // to the bottom and a full refresh, while later pages are older messages inserted at
            // the top.
            boolean first = false;
            int initPos;
            initPos = messageBoardsFinal.size();
            if(messageBoardsFinal.size() == 0) {
                first = true;
            }
            loadMessages2(msgs, false);

            if (first) {
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            } else {
                // The inserted count is the growth of the top-level list. For example, 20 rows
                // plus a page adding 15 top-level messages notifies positions 0 to 14; replies
                // attached to existing parents do not change the size and are refreshed through
                // updateReplies.
                boardMessageAdapter.notifyItemRangeInserted(0, messageBoardsFinal.size()-initPos);
                boardMessageAdapter.updateReplies();
            }

            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }

            // From now on, swipe-to-refresh is allowed to request older pages.
            refresh_enabled = true;

            if (refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            // Marks the board as read on the server after each page is shown.
            setMessageReaded();
        }
    }

    /**
     * Posts channel_get_messages with the current from cursor and hands the raw response to a new
     * AsyncLoad. On error it hides the loading spinner and the refresh indicator.
     */
    private void getBoardsMessages() {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    new AsyncLoad().execute(response);
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    spinKitView.setVisibility(View.GONE);
                    if(refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "channel_get_messages");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");
                params.put("from", String.valueOf(from));

                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * Builds MessageBoard objects from "results" in server order and inserts each into the
     * database. "format" and "thumb" are optional, and every other field is required, so a missing
     * one throws and ends the loop. The cursors are updated before the error check, so they move
     * even when error is nonzero.
     */
    private ArrayList<MessageBoard> parseJSONgetBoardsMessages(String response) throws JSONException {
        ArrayList<MessageBoard> result = new ArrayList<>();

        JSONObject jresponse = new JSONObject(response);
        final int error = jresponse.getInt("error");
        jresponse.getString("error_name");

        if (jresponse.has("from")) {
            // A positive "from" becomes the next page cursor. A zero or missing value keeps the
            // old one, so the next swipe repeats the same request.
            if (jresponse.getInt("from") > 0) {
                from = jresponse.getInt("from");
            }
        }

        if (jresponse.has("last")) {
            if (jresponse.getInt("last") > last) {
                last = jresponse.getInt("last");
            }
        }

        if (error == 0) {
            JSONArray messages = jresponse.getJSONArray("results");

            for (int i = 0; i < messages.length(); i++) {

                JSONObject secondResponse = messages.getJSONObject(i);
                MessageBoard boardNew = new MessageBoard();
                int id = secondResponse.getInt("id");
                int user = secondResponse.getInt("user");
                String message = secondResponse.getString("message");
                String date = secondResponse.getString("date");
                int reply_of = secondResponse.getInt("reply_of");
                int times_liked = secondResponse.getInt("times_liked");
                int liked = secondResponse.getInt("liked");
                int type = secondResponse.getInt("type");
                String file = secondResponse.getString("file");

                if (secondResponse.has("format")) {
                    String format = secondResponse.getString("format");
                    boardNew.setFormat(format);
                }

                boardNew.setFile(file);
                boardNew.setType(type);
                boardNew.setId(id);
                boardNew.setUser(user);
                boardNew.setMessage(message);
                boardNew.setDate(date);
                boardNew.setId_board(idBoard);
                boardNew.setReply_of(reply_of);
                boardNew.setTimes_liked(times_liked);
                boardNew.setLiked(liked);

                if (secondResponse.has("thumb")) {
                    String thumb = secondResponse.getString("thumb");
                    boardNew.setThumb(thumb);
                }

                boardsMessagesDAOImplem.insert(boardNew, eventDatabase, getApplicationContext());
                result.add(boardNew);
            }
        }
        return result;
    }

    /**
     * With insert true, top-level messages are appended in order. With insert false, each one is
     * put at index 0, so a page [a, b, c] ends up as c, b, a ahead of the existing rows. Top-level
     * duplicates found by contains are skipped. A reply is put at the front of the reply list of
     * every top-level message whose id matches its reply_of, unless it is already there. A reply
     * with no loaded parent goes to not_found, and every call ends by retrying not_found.
     */
    private void loadMessages2(ArrayList<MessageBoard> new_boards, boolean insert) {
        for (MessageBoard board1 : new_boards) {
            if(board1.getReply_of() == 0) {
                if (messageBoardsFinal.contains(board1)) continue;
                if(insert) {
                    messageBoardsFinal.add(board1);
                } else {
                    messageBoardsFinal.add(0,board1);
                }
            } else {
                boolean add = false;
                for (int j = 0; j < messageBoardsFinal.size(); j++) {
                    if (board1.getReply_of() == messageBoardsFinal.get(j).getId()) {
                        if (!messageBoardsFinal.get(j).getBoardsReply().contains(board1)) {
                            messageBoardsFinal.get(j).getBoardsReply().add(0,board1);
                        }
                        add = true;
                    }
                }
                if (!add) not_found.add(board1);
            }
        }
        addNotFoundMessages();
    }

    // Attaches replies whose parent message had not been loaded yet
    private void addNotFoundMessages() {
        for (MessageBoard board2 : not_found) {
            if(board2.getReply_of() == 0) {
                if (messageBoardsFinal.contains(board2)) continue;
                messageBoardsFinal.add(0, board2);
            } else {
                for (int j = 0; j < messageBoardsFinal.size(); j++) {
                    if (board2.getReply_of() == messageBoardsFinal.get(j).getId()) {
                        if (messageBoardsFinal.get(j).getBoardsReply().contains(board2)) {
                            board2.setAdded(1);
                        } else {
                            board2.setAdded(1);
                            messageBoardsFinal.get(j).getBoardsReply().add(0, board2);
                        }
                    }
                }
            }
        }
        ArrayList<MessageBoard> not_found_temp = new ArrayList<>();
        for (MessageBoard f : not_found) {
            if(f.getAdded() == 0) {
                not_found_temp.add(f);
            }
        }
        not_found.clear();
        not_found.addAll(not_found_temp);
    }

    /**
     * Posts channel_get_news with the last id. Network errors are ignored, so the poll just tries
     * again on the next tick, and every response is followed by a read mark.
     */
    private void getNewBoardMessages() {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONgetNewBoardMessages(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setMessageReaded();
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "channel_get_news");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");

                params.put("lang", Locale.getDefault().getLanguage());

                params.put("last", String.valueOf(last));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * Same field mapping and storage as the page parser, but without the from cursor. New messages
     * are appended at the bottom, and the list scrolls and fully refreshes only when at least one
     * message arrived.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {
        ArrayList<MessageBoard> result = new ArrayList<>();
        JSONObject jresponse = new JSONObject(response);
        final int error = jresponse.getInt("error");
        jresponse.getString("error_name");
        if (jresponse.has("last")) {
            if (jresponse.getInt("last") > last) {
                last = jresponse.getInt("last");
            }
        }

        if (error == 0) {
            JSONArray messages = jresponse.getJSONArray("results");

            for (int i = 0; i < messages.length(); i++) {

                JSONObject secondResponse = messages.getJSONObject(i);
                MessageBoard boardNew = new MessageBoard();
                int id = secondResponse.getInt("id");
                int user = secondResponse.getInt("user");
                String message = secondResponse.getString("message");
                String date = secondResponse.getString("date");
                int reply_of = secondResponse.getInt("reply_of");
                int times_liked = secondResponse.getInt("times_liked");
                int liked = secondResponse.getInt("liked");
                int type = secondResponse.getInt("type");
                String file = secondResponse.getString("file");

                if (secondResponse.has("format")) {
                    String format = secondResponse.getString("format");
                    boardNew.setFormat(format);
                }

                boardNew.setFile(file);
                boardNew.setType(type);
                boardNew.setId(id);
                boardNew.setUser(user);
                boardNew.setMessage(message);
                boardNew.setDate(date);
                boardNew.setId_board(idBoard);
                boardNew.setReply_of(reply_of);
                boardNew.setTimes_liked(times_liked);
                boardNew.setLiked(liked);

                if (secondResponse.has("thumb")) {
                    String thumb = secondResponse.getString("thumb");
                    boardNew.setThumb(thumb);
                }

                boardsMessagesDAOImplem.insert(boardNew, eventDatabase, getApplicationContext());
                result.add(boardNew);
            }

            if (result.size() > 0) {
                loadMessages2(result, true);
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts board_set_readed for this board. The response is only checked for its keys, and errors
     * are ignored.
     */
    private void setMessageReaded() {

        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONsetMessageReaded(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", "board_set_readed");
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");

                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    private void parseJSONsetMessageReaded(String response) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        jresponse.getInt("error");
        jresponse.getString("error_name");
    }

    /**
     * Posts the like or unlike action with the message id and board. Network errors are ignored,
     * so the row keeps its old state.
     */
    private void likeMessageBoard(final String action, final MessageBoard msg) {
        StringRequest wsPostRequest;
        wsPostRequest = new StringRequest(Request.Method.POST, apiURL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        parseJSONlikeMessageBoard(response, action, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("action", action);
                params.put("message_id", String.valueOf(msg.getId()));
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");

                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(wsPostRequest);
    }

    /**
     * Applies the change only after error 0. The sent action and the message's current liked flag
     * decide whether clickLikeMsg runs and in which direction.
     */
    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard msg) throws JSONException {
        JSONObject jresponse = new JSONObject(response);
        final int error = jresponse.getInt("error");
        jresponse.getString("error_name");

        if (error == 0) {
            // The new state comes from the action that was sent, and a message already in that
            // state is left alone. A message at liked 0 and 4 likes becomes liked 1 with 5
            // likes, and an unlike of a liked one gives liked 0 with 3 likes.
            if (action.equals(action_like)) {
                if (msg.getLiked() == 0) {
                    clickLikeMsg(msg, 1, 1);
                }
            } else if (msg.getLiked() != 0) {
                clickLikeMsg(msg, 0, -1);
            }
        }
    }

    /**
     * Saves the like flag, then looks for the id among top-level messages and, one level down,
     * among their replies. It sets liked, adds the delta to times_liked, and saves the total.
     * Replies of replies are not searched.
     */
    public void clickLikeMsg(MessageBoard msg, int like, int totalLike) {
        boardsMessagesDAOImplem.likeMessage(eventDatabase, msg.getId(), like, getApplicationContext());
        for (MessageBoard board: messageBoardsFinal) {
            if (board.getId() == msg.getId()) {
                board.setLiked(like);
                board.setTimes_liked(board.getTimes_liked() + totalLike);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, board, getApplicationContext());
            }
            else {
                for (MessageBoard reply: board.getBoardsReply()) {
                    if (reply.getId() == msg.getId()) {
                        reply.setLiked(like);
                        reply.setTimes_liked(reply.getTimes_liked() + totalLike);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, reply, getApplicationContext());
                    }
                }
            }
            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    //////////////// FILES

    private void showPictureDialog() {
        // The item list is built from the board's flags: camera and gallery when images are
        // allowed, PDF when PDFs are allowed. The tapped index is mapped back to its label, and
        // the label text decides the action.
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        ArrayList<String> pictureDialogItems = new ArrayList<>();

        if(board.getChat_images() == 1) {
            pictureDialogItems.add(getString(R.string.sheet_camera));
            pictureDialogItems.add(getString(R.string.sheet_cameraRoll));
        }

        if(board.getChat_pdf() == 1) {
            pictureDialogItems.add(getString(R.string.sheet_pdf));
        }

        pictureDialog.setItems(pictureDialogItems.toArray(new String[pictureDialogItems.size()]),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selected = pictureDialogItems.get(which);

                    if(selected.equals(getString(R.string.sheet_camera))) {
                        // The camera needs the CAMERA permission; without it, the launcher asks
                        // and takes the photo on grant.
                        if (ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            takePhotoFromCamera();
                        } else {
                            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                     } else if (selected.equals(getString(R.string.sheet_cameraRoll))) {
                        // On API 33 and later the gallery needs READ_MEDIA_IMAGES, and on older
                        // versions READ_EXTERNAL_STORAGE. If it is missing, the gallery launcher
                        // asks and opens the picker on grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            choosePhotoFromGallary();
                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES); else  requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    } else if (selected.equals(getString(R.string.sheet_pdf))) {
                        // The PDF pick checks the same image or storage permission as the gallery,
                        // and its launcher opens the document picker on grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(BoardMessagesActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            pickPDF();
                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)  requestDocumentPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES); else  requestDocumentPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                }
            });
        pictureDialog.show();
    }

    /**
     * Registered during field initialisation, since registerForActivityResult has to be called
     * before the activity is started. A denial shows a dialog that only has an OK button.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                takePhotoFromCamera();
            } else {
                new AlertDialog.Builder(BoardMessagesActivity.this)
                        .setTitle(getString(R.string.permissions_denied))
                        .setMessage(R.string.camera_permission)
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    });

    final ActivityResultLauncher<String> requestCameraGalleryPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                choosePhotoFromGallary();
            } else {
                new AlertDialog.Builder(BoardMessagesActivity.this)
                        .setTitle(R.string.permissions_denied)
                        .setMessage(getString(R.string.files_permission))
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    });

    final ActivityResultLauncher<String> requestDocumentPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                pickPDF();
            } else {
                new AlertDialog.Builder(BoardMessagesActivity.this)
                        .setTitle(R.string.permissions_denied)
                        .setMessage(getString(R.string.files_permission))
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    });

    /**
     * Opens a chooser for any app that returns content of type application/pdf; the result comes
     * back under the PDF request code.
     */
    private void pickPDF() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent();
        chooseFile.setAction(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("application/pdf");
        intent = Intent.createChooser(chooseFile, "Select File");
        startActivityForResult(intent, PDF);
    }

    /**
     * Picks an image from the shared media store; onActivityResult handles it under GALLERY.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // Starts the camera only if an app can handle the capture intent and a temporary file was
        // created. If createImageFile fails, the IOException is swallowed and nothing is launched.
        // The camera writes the full image to the FileProvider URI, and the result is read back
        // from mCurrentPhotoPath.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {

            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.norralix.eventsbox.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * Creates a uniquely suffixed .jpg in the app's own external pictures folder, named JPEG_ plus
     * a timestamp, and records its absolute path for the CAMERA result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile( imageFileName,".jpg",storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other result code, including cancellation, are ignored.
        if (resultCode == RESULT_OK) {
            // Messages written on the reply screen are merged as appended, and last is raised to
            // the highest returned id. For example, last 200 and returned ids 198 and 205 give
            // 205; then the board is marked read.
            if(requestCode == REPLIES && data.hasExtra("messages")) {
                ArrayList<MessageBoard> messages = (ArrayList<MessageBoard>) data.getSerializableExtra("messages");
                loadMessages2(messages, true);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
                for(MessageBoard board : messages) {
                    if (board.getId() > last) {
                        last = board.getId();
                    }
                }
                setMessageReaded();
            } else if (requestCode == PDF) {
                String FilePath;
                File myFile;
                Uri uri;
                String displayName = "";

                uri = data.getData();
                FilePath = uri.toString();
                myFile = new File(FilePath);

                // For content URIs the display name comes from the provider's OpenableColumns row;
                // for file URIs it is the last path segment. Otherwise the name stays empty.
                if (FilePath.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (FilePath.startsWith("file://")) {
                    displayName = myFile.getName();
                }
                try {
                    byte[] inputData;
                    // The whole PDF is read into memory and base64 encoded with DEFAULT flags,
                    // which wrap lines. The image preview is hidden and the PDF strip shows the
                    // file name.
                    try (InputStream iStream =   getContentResolver().openInputStream(uri)) {
                        inputData = readBytes(iStream);
                    }
                    selected_base64 = Base64.encodeToString(inputData, Base64.DEFAULT);
                    selected_file_type = "pdf";
                    image_layout.setVisibility(View.GONE);
                    pdf_layout.setVisibility(View.VISIBLE);
                    pdf_text.setText(displayName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1234 ) {
                // This branch reads an image URI and text from the result extras and sends them at
                // once as a type 1 image message, with no preview step.
                try {
                    Uri image = data.getParcelableExtra("image");
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), image);
                    String images = BitMapToString(bitmap);
                    String messages = data.getStringExtra("text");
                    sendMessageBoardId.setVisibility(View.GONE);
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1,images,messages,"image");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();

                    try {
                        // Scales the picked image so it fits 1200 pixels on its longer side,
                        // encodes it as JPEG base64 and shows it in the image preview. If it
                        // cannot be decoded, a toast is shown and no attachment is set.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 1200.0f, true);

                        // encode the bitmap as a base64 string
                        String image = BitMapToString(bitmap);
                        selected_base64 = image;
                        selected_file_type = "image";
                        pdf_layout.setVisibility(View.GONE);
                        image_layout.setVisibility(View.VISIBLE);
                        image_image.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == CAMERA) {
                // Decodes the photo from the file the camera wrote. If decoding fails, the bitmap
                // stays null and no attachment or preview is set.
                File cameraFile = new File(mCurrentPhotoPath);

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                        getApplicationContext().getContentResolver(), Uri.fromFile(cameraFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(bitmap != null) {
                    bitmap = scaleDown(bitmap, 1200.0f, true);

                    // encode the bitmap as a base64 string
                    String image = BitMapToString(bitmap);
                    selected_base64 = image;
                    selected_file_type = "image";

                    pdf_layout.setVisibility(View.GONE);
                    image_layout.setVisibility(View.VISIBLE);
                    image_image.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Reads in 1 KB chunks until read returns -1 and returns all the bytes together; the caller
     * owns and closes the stream.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Compresses at JPEG quality 100 and returns the bytes as DEFAULT base64, which is the format
     * sendMessageChat posts in "file".
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[]b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,boolean filter) {
        // Uses the smaller of the two axis ratios so the whole image fits the box and keeps its
        // aspect ratio. For example, 4000x3000 with 1200 gives min(0.3, 0.4) = 0.3, so 1200x900;
        // 600x400 gives min(2, 3) = 2, so 1200x800.
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                        maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }
    ////////////// END FILES
}
