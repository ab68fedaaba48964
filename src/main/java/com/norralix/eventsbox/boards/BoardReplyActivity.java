/*
 * Shows one board message as a header with its replies below it. From this screen the user can
 * like or delete messages, reply with text, an image or a PDF, and join the board if not yet a
 * member. Replies are first loaded from the local database by getRepliesTask. After that they stay
 * current through a 10-second server poll keyed on the last cursor, or through socket events when
 * the screen was opened from the agenda with node channels enabled. Each Volley response handler
 * updates three things: the local DAO store, the messageBoardsFinal list behind the adapter, and
 * the parent screen's static list through likeMessageList. On Back or Home, the socket listeners
 * are removed and the collected new messages, the cursor and the deleted ids are returned to the
 * caller.
 */
package com.norralix.eventsbox.boards;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agendaStream.AgendaBoardFragment;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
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
import com.norralix.eventsbox.sqlite.SocketInstance;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the serializable extras objectMessage and board, plus optional session_id, last and
 * from_agenda. The two objects are dereferenced in onCreate without null checks.
 */
public class BoardReplyActivity extends AppCompatActivity {

    /**
     * The header message whose replies are listed. Its id is sent as reply_of with every reply
     * written here, and it is the filter that decides which polled messages join the visible list.
     */
    private MessageBoard messageBoard;
    private BoardMessageReplyAdapter adapter;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private BoardsDAOImplem boardsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private TextView comment, dateAttendee, nameAttendee, companyAttendee;
    private ImageView attendeeBoard, liked;
    private RecyclerView recyclerReply;
    private Attendee att;
    private ImageView sendMessageBoardId, uploadImage, addPhoto, image_image, image_close;
    private EditText textBoard;
    private SpinKitView spinKitViewMessages;
    private TextView noImage, times_liked;
    private LinearLayout layoutSendMessage, message_pdf_layout;
    private TextView message_pdf_text;
    private Button joinChannel;
    private String mCurrentPhotoPath;
    private Bitmap bitmap;
    private Board board;
    private int idBoard;
    private String tokenShared;
    private ImageView pdf_close;
    /**
     * Request codes that onActivityResult compares against to tell which picker or camera
     * returned.
     */
    private final int CAMERA = 3333, GALLERY = 4444, DOC = 555, PDF = 777;
    private TextView pdf_text;
    private RelativeLayout pdf_layout, image_layout;

    /**
     * Session id from the intent, 0 when the extra is absent. It appears only in the delete event
     * name and in the delete emit.
     */
    private int session_id = 0;

    /**
     * Holds the Base64 content and type ("image" or "pdf") of the pending attachment. An empty
     * selected_base64 means there is none, and the send button uses that to choose between a text
     * message and a file message. Both fields are cleared together whenever a preview is closed or
     * a send succeeds.
     */
    private String selected_base64 = "", selected_file_type = "";
    /**
     * Backing list of the reply adapter. Socket handlers, polling, sending, deleting and
     * getRepliesTask all change it on the main thread and then call notifyDataSetChanged.
     */
    private final ArrayList<MessageBoard> messageBoardsFinal = new ArrayList<>();
    /**
     * reply_of_message is the header id sent with each new reply. last is the highest message id
     * known here: it is the cursor for fetching newer messages and is returned to the caller.
     */
    private int reply_of_message, last;

    /**
     * Server action names for like and unlike. parseJSONlikeMessageBoard compares the action
     * against them to pick which socket event to emit.
     */
    private final String action_like = "board_set_message_like", action_unlike = "board_unset_message_like";

    private Handler handler;

    /**
     * Messages gained while this screen is open, and ids deleted here or announced over the
     * socket. Both go back to the caller in the result intent.
     */
    private ArrayList<MessageBoard> new_messages;
    private ArrayList<Integer> messages_delete;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. A grant opens the camera; a denial only shows an explanatory
     * dialog.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        takePhotoFromCamera();
                    } else {
                        new AlertDialog.Builder(BoardReplyActivity.this).setTitle(getString(R.string.permissions_denied)).setMessage(R.string.camera_permission)
                                .setCancelable(true)
                                .setPositiveButton("OK", null).show();
                    }
                }
            });

    /**
     * Same pattern for gallery access: a grant opens the image picker, a denial shows the files
     * permission dialog.
     */
    final ActivityResultLauncher<String> requestCameraGalleryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        choosePhotoFromGallary();
                    } else {
                        new AlertDialog.Builder(BoardReplyActivity.this).setTitle(R.string.permissions_denied).setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null).show();
                    }
                }
            });
    /**
     * Same pattern for the PDF picker. showPictureDialog requests it with the same media
     * permission as the gallery.
     */
    final ActivityResultLauncher<String> requestDocumentPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if (isGranted) {
                        pickPDF();
                    } else {
                        new AlertDialog.Builder(BoardReplyActivity.this).setTitle(R.string.permissions_denied).setMessage(getString(R.string.files_permission))
                                .setCancelable(true)
                                .setPositiveButton("OK", null).show();
                    }
                }
            });


    /**
     * Back returns the accumulated new messages, the cursor last and the deleted ids to the caller
     * as the result before finishing. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Listeners are removed before finishing so handlers tied to this activity stop
            // reacting once it is gone.
            disconnectSocket();

            // Carries the same three extras as the Home path in onOptionsItemSelected, so both
            // exits report identical results.
            Intent intent = new Intent();
            intent.putExtra("messages", new_messages);
            intent.putExtra("last", last);
            intent.putExtra("deleted", messages_delete);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Poll for new messages unless the socket delivers them
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs on every tick. When opened from the agenda with node channels on,
                // the first tick returns without re-posting, so polling stops and socket events
                // drive refreshes. Otherwise each tick fetches and schedules the next, for example
                // at 10 s, 20 s and 30 s after resume until onPause.
                if (from_agenda && PreferencesNorralix.getNodeChannels(getApplicationContext())) {
                    return;
                }
                getNewBoardMessages();

                handler.postDelayed(this, 10000);
            }
        }, 10000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (handler != null) {
            // Removing every pending callback ends the polling chain, so a pause followed by a
            // resume does not stack a second chain on top of the first.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set only from the presence of the from_agenda extra, never its value. It decides socket use,
     * whether polling stops, and which parent list likeMessageList updates.
     */
    private boolean from_agenda = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_reply);

        // Created here, before onResume first runs, because onResume posts the polling runnable to
        // it.
        handler = new Handler();
        new_messages = new ArrayList<>();
        messages_delete = new ArrayList<>();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.reply_title);
        }


        pdf_layout = (RelativeLayout) findViewById(R.id.board_pdf_layout);
        pdf_text = (TextView) findViewById(R.id.board_pdf_text);
        pdf_close = (ImageView) findViewById(R.id.board_pdf_close);

        // Both previews start hidden. Each close icon hides its preview and clears the pending
        // attachment, so the next send goes out as text only.
        pdf_layout.setVisibility(View.GONE);
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        image_layout = (RelativeLayout) findViewById(R.id.board_image_layout);
        image_image = (ImageView) findViewById(R.id.board_image_image);
        image_close = (ImageView) findViewById(R.id.board_image_close);

        image_layout.setVisibility(View.GONE);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_layout.setVisibility(View.GONE);
                selected_base64 = "";
                selected_file_type = "";
            }
        });

        new_messages.clear();
        messages_delete.clear();

        // session_id keeps its default of 0 unless the extra exists.
        if (getIntent().hasExtra("session_id")) {
            session_id = getIntent().getIntExtra("session_id", 0);
        }
        from_agenda = getIntent().hasExtra("from_agenda");
        last = getIntent().getIntExtra("last", 0);
        messageBoard = (MessageBoard) getIntent().getSerializableExtra("objectMessage");
        board = (Board) getIntent().getSerializableExtra("board");
        tokenShared = PreferencesNorralix.getToken(getApplicationContext());

        // idBoard is taken from the header message rather than the board object. It is the board
        // id sent in polling, join, send and like requests.
        idBoard = messageBoard.getId_board();
        reply_of_message = messageBoard.getId();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        layoutSendMessage = findViewById(R.id.layout_chatbar_Reply);

        comment = findViewById(R.id.feed_comment_reply2);
        dateAttendee = findViewById(R.id.feed_time_reply2);
        nameAttendee = findViewById(R.id.feed_name_reply2);
        companyAttendee = findViewById(R.id.feed_company_reply2);
        attendeeBoard = findViewById(R.id.feed_photo_reply2);
        times_liked = findViewById(R.id.feed_number_likes_reply2);
        liked = findViewById(R.id.feed_like_reply2);
        uploadImage = findViewById(R.id.feed_upload_image_reply2);
        sendMessageBoardId = findViewById(R.id.idMessagesBoardsReply);
        textBoard = findViewById(R.id.sendMessageBoardReply);
        spinKitViewMessages = findViewById(R.id.spinMessagesBoardsReply);
        addPhoto = findViewById(R.id.add_photo_message_reply);
        noImage = findViewById(R.id.noImageBoard);
        joinChannel = findViewById(R.id.board_join_button);
        message_pdf_layout = findViewById(R.id.mes_pdf_layout);
        message_pdf_text = findViewById(R.id.mes_pdf_text);

        // The attach button shows when the board allows images or PDFs; showPictureDialog then
        // offers only the allowed sources.
        if (board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            addPhoto.setVisibility(View.VISIBLE);
        } else {
            addPhoto.setVisibility(View.GONE);
        }

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        sendMessageBoardId.setImageTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getApplicationContext())));

        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no attachment, a send happens only when the trimmed text is non-empty. With
                // an attachment, the text may be empty. In both cases the send icon is swapped for
                // the spinner until a response arrives; type 0 marks text and type 1 marks a file.
                if (selected_base64.equals("")) {
                    if (!textBoard.getText().toString().trim().equals("")) {
                        sendMessageBoardId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(0, "", textBoard.getText().toString().trim(), "");
                    }
                } else {
                    sendMessageBoardId.setVisibility(View.GONE);
                    spinKitViewMessages.setVisibility(View.VISIBLE);
                    sendMessageChat(1, selected_base64, textBoard.getText().toString().trim(), selected_file_type);
                }
            }
        });

        // The header author is read from the local attendee table, and its name, company and image
        // drive the header views below.
        att = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser(), getApplicationContext());

        comment.setText(messageBoard.getMessage());
        dateAttendee.setText(ParseLocalTime.parseDayHour(messageBoard.getDateLocal(getApplicationContext())));

        nameAttendee.setText(att.getName(getApplicationContext()) + " " + att.getLastName(getApplicationContext()));

        if (!att.getCompany(getApplicationContext()).equals("")) {
            companyAttendee.setText(att.getCompany(getApplicationContext()));
            companyAttendee.setVisibility(View.VISIBLE);
        } else {
            companyAttendee.setVisibility(View.GONE);
        }

        // A non-empty image URL is loaded with Picasso. An empty one hides the photo and shows the
        // first letter of the name, for example "L" for "Lea", or "-" when the name is empty, on a
        // background tinted with the event color. A null URL leaves the layout defaults.
        if (att.getImg(getApplicationContext()) != null) {
            if (!att.getImg(getApplicationContext()).equals("")) {
                Picasso.get().load(att.getImg(getApplicationContext())).into(attendeeBoard);
            } else {
                attendeeBoard.setVisibility(View.INVISIBLE);
                noImage.setVisibility(View.VISIBLE);
                if (!att.getName(getApplicationContext()).equals("")) {
                    String inicial = String.valueOf(att.getName(getApplicationContext()).charAt(0));
                    noImage.setText(inicial);
                } else {
                    noImage.setText("-");
                }

                noImage.setAlpha((float) 0.7);
                GradientDrawable drawable = (GradientDrawable) noImage.getBackground();
                drawable.setColor(PreferencesNorralix.getColor(getApplicationContext()));
                noImage.setBackground(drawable);
            }
        }

        if (messageBoard.getTimes_liked() == 0) {
            times_liked.setText("0");
        } else {
            times_liked.setText(messageBoard.getTimes_liked() + "");
        }

        // The header heart reflects the stored liked flag: filled when nonzero, outlined when
        // zero.
        if (messageBoard.getLiked() == 0) {
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        }

        liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header likes pass header=true, so clickLikeMsg updates the header views
                // directly. The current flag decides between like and unlike.
                if (messageBoard.getLiked() == 0) {
                    likeMessageBoard(action_like, messageBoard, true);
                } else {
                    likeMessageBoard(action_unlike, messageBoard, true);
                }
            }
        });

        if (!messageBoard.getFile().equals("")) {
            // The attachment counts as a PDF when its format is "pdf" or its URL contains ".pdf";
            // a tap on the PDF row opens the URL. Any other file is treated as an image and shown
            // cropped. A tap on the image opens a zoomable full view in a transparent dialog that
            // closes when tapped.
            if (messageBoard.getFormat().equals("pdf") || messageBoard.getFile().contains(".pdf")) {
                message_pdf_layout.setVisibility(View.VISIBLE);
                uploadImage.setVisibility(View.GONE);
                message_pdf_text.setText(messageBoard.getFile());
                message_pdf_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferencesApp.openUrl(messageBoard.getFile(), getApplicationContext());
                    }
                });

            } else {
                message_pdf_layout.setVisibility(View.GONE);
                uploadImage.setVisibility(View.VISIBLE);
                Picasso.get().load(messageBoard.getFile()).fit().centerCrop().into(uploadImage);
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertadd = new AlertDialog.Builder(BoardReplyActivity.this);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View dialogLayout = inflater.inflate(R.layout.open_image_transparent_background, null);

                        alertadd.setView(dialogLayout);

                        alertadd.setCancelable(true);
                        final AlertDialog alertDialog = alertadd.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        TouchImageView image = (TouchImageView) dialogLayout.findViewById(R.id.open_image);

                        Picasso.get().load(messageBoard.getFile()).into(image);

                        // The freshly inflated zoom view is reset before showing so it opens at
                        // its normal scale.
                        if (image.isZoomed()) {
                            image.setZoom(0);
                        }

                        alertDialog.show();

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
            }
        } else {
            message_pdf_layout.setVisibility(View.GONE);
            uploadImage.setVisibility(View.GONE);
        }

        recyclerReply = findViewById(R.id.feed_reply_messages);
        // The adapter shares messageBoardsFinal and gets four callbacks: profile, like,
        // full-screen photo and delete. It also receives the attendee DAO and database to look up
        // message authors.
        adapter = new BoardMessageReplyAdapter(getApplicationContext(), messageBoardsFinal, new BoardMessageReplyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final MessageBoard messageBoard) {

                // A networking setting of 2 disables opening profiles; openAttendee applies the
                // same rule to the header author.
                if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
                    return;
                }

                final DAOFactory daoFactory = new DAOFactory();
                final AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();

                Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser(), getApplicationContext());

                // An attendee with id 0 is treated as not found, so no screen opens. Otherwise the
                // detail screen receives a one-element list, index 0 and single set to 1.
                if (att.getId() != 0) {
                    ArrayList<Attendee> attendeesList = new ArrayList<>();
                    attendeesList.add(att);

                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle mBundle = new Bundle();
                    int indexAttendee = 0;

                    intent.putExtra("indexAttendee", indexAttendee);
                    intent.putExtra("listaAttendees", attendeesList);
                    intent.putExtra("single", 1);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }

            @Override
            public void likeMessage(final MessageBoard msg) {
                // Reply likes pass header=false, so clickLikeMsg searches messageBoardsFinal and
                // the nested replies for the message.
                if (msg.getLiked() == 0) {
                    likeMessageBoard(action_like, msg, false);
                } else {
                    likeMessageBoard(action_unlike, msg, false);
                }
            }

            @Override
            public void openPhoto(MessageBoard msg, ImageView image) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(BoardReplyActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.open_image_transparent_background, null);

                alertadd.setView(dialogLayout);

                alertadd.setCancelable(true);
                final AlertDialog alertDialog = alertadd.create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TouchImageView image_touch = (TouchImageView) dialogLayout.findViewById(R.id.open_image);

                Picasso.get().load(msg.getFile()).into(image_touch);

                if (image_touch.isZoomed()) {
                    image_touch.setZoom(0);
                }

                image_touch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }

            @Override
            public void deleteMessage(MessageBoard msg) {
                // Deleting asks for confirmation in a non-cancelable dialog that shows the message
                // text. Only the positive button calls deleteMessageBoard, passing the board id as
                // the channel.
                AlertDialog.Builder dialogo = new AlertDialog.Builder(BoardReplyActivity.this);
                dialogo.setCancelable(false);
                dialogo.setTitle("¿Deseas eliminar este comentario?").setMessage(msg.getMessage())
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogo1, int id) {
                                deleteMessageBoard(board.getId(), msg);
                            }
                        })
                        .setNegativeButton("NO", null).show();
            }
        }, attendeeDAOImplem, eventDatabase);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerReply.setLayoutManager(layoutManager);
        recyclerReply.setAdapter(adapter);
        recyclerReply.setNestedScrollingEnabled(false);

        if (board.getUnableChat() == 1) {
            layoutSendMessage.setVisibility(View.GONE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
        }

        // Membership compares each entry of the comma-separated users field with the stored user
        // id as strings. For example, "5,9,12" with id "12" counts as joined and shows the send
        // bar, while id "7" shows the join button instead.
        String users[] = board.getUsers().split(",");
        boolean joined = false;
        for (String id : users) {
            if (id.equals(PreferencesNorralix.getId(this))) {
                joined = true;
            }
        }

        if (!joined) {
            layoutSendMessage.setVisibility(View.GONE);
            joinChannel.setVisibility(View.VISIBLE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
            joinChannel.setVisibility(View.GONE);
        }

        joinChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        joinChannel.setBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        // The join button opens a confirmation dialog built from a reused layout. The yes button
        // calls joinChat and dismisses; the close and no buttons only dismiss. The yes button is
        // tinted with the event color, and the cancel button gets an outlined background in that
        // color.
        joinChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(BoardReplyActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.dialog_export_leads, null);

                alertadd.setView(dialogLayout);

                alertadd.setCancelable(false);
                ImageView icon_export = dialogLayout.findViewById(R.id.export_leads_icon);
                icon_export.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView title_export = dialogLayout.findViewById(R.id.export_leads_title_text);
                title_export.setText(getResources().getString(R.string.join_title));

                TextView desc_export = dialogLayout.findViewById(R.id.export_leads_text);
                desc_export.setText(getResources().getString(R.string.sure));
                final AlertDialog alertDialog = alertadd.create();

                ImageButton close = (ImageButton) dialogLayout.findViewById(R.id.export_leads_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button cancel = (Button) dialogLayout.findViewById(R.id.export_leads_button_no);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                Button export = (Button) dialogLayout.findViewById(R.id.export_leads_button_yes);
                export.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinChat();

                        alertDialog.dismiss();
                    }
                });

                export.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                cancel.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
                drawable.setCornerRadius(5);
                cancel.setBackground(drawable);

                cancel.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

                alertDialog.show();

                setTitle(board.getName());
            }
        });

        // Socket listeners are attached before the local replies load asynchronously. The adapter
        // already exists at this point, so the task can notify it when it finishes.
        initSocket();

        new getRepliesTask().execute();
    }

    /**
     * Registers four socket listeners, but only when opened from the agenda with node channels
     * enabled and a socket instance exists. Each event name combines the event id with the session
     * id (deletions) or the board id (new messages, likes, dislikes), and disconnectSocket
     * rebuilds the same names to remove them. Every name is unregistered before registering, so
     * calling this again leaves one handler per event from this method.
     */
    public void initSocket() {

        Socket mSocket = null;
        if (from_agenda && PreferencesNorralix.getNodeChannels(getApplicationContext())) {
            mSocket = SocketInstance.getInstance();

            if (mSocket != null) {
                final String delete_message = "session_delete_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + session_id;
                mSocket.off(delete_message);
                // Handlers switch to the UI thread because they touch views and the adapter, and
                // they return early once the activity is finishing.
                mSocket.on(delete_message, args -> runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }

                    String data = String.valueOf(args[0]);
                    JSONObject json;
                    try {
                        json = new JSONObject(data);

                        // A payload with a message key deletes that id from the local store and
                        // records it for the caller. It then removes from the list an element
                        // equal to a MessageBoard carrying only that id.
                        if (json.has("message")) {
                            int id_message = json.getInt("message");
                            boardsMessagesDAOImplem.deleteMessage(eventDatabase, id_message, getApplicationContext());

                            messages_delete.add(id_message);

                            MessageBoard mess = new MessageBoard();
                            mess.setId(id_message);

                            messageBoardsFinal.remove(mess);

                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }));

                final String send_board_thread = "board_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                mSocket.off(send_board_thread);
                mSocket.on(send_board_thread, args -> runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }

                    // This event's arguments are not read; it triggers the same fetch as polling,
                    // and the last cursor limits the results to newer messages.
                    getNewBoardMessages();
                }));

                final String like_board_message_thread = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                mSocket.off(like_board_message_thread);
                mSocket.on(like_board_message_thread, args -> runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }

                    // The payload is the liked message id. For the header, only the header count
                    // and label change. Otherwise, the first matching top-level item, or else a
                    // matching nested reply, gets its count raised by one in memory and in
                    // storage, and the parent list is synced. The liked flag itself is not
                    // changed.
                    int data = Integer.parseInt(String.valueOf(args[0]));

                    if (data != messageBoard.getId()) {
                        for (MessageBoard msg : messageBoardsFinal) {
                            if (msg.getId() == data) {
                                msg.setTimes_liked(msg.getTimes_liked() + 1);
                                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg, getApplicationContext());
                                adapter.notifyDataSetChanged();
                                likeMessageList(msg);
                                break;
                            } else {
                                for (MessageBoard msg_reply : msg.getBoardsReply()) {
                                    if (msg_reply.getId() == data) {
                                        msg_reply.setTimes_liked(msg_reply.getTimes_liked() + 1);
                                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg_reply, getApplicationContext());
                                        adapter.notifyDataSetChanged();
                                        likeMessageList(msg_reply);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        messageBoard.setTimes_liked(messageBoard.getTimes_liked() + 1);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard, getApplicationContext());
                        if (messageBoard.getTimes_liked() == 0) {
                            times_liked.setText("0");
                        } else {
                            times_liked.setText(messageBoard.getTimes_liked() + "");
                        }
                        likeMessageList(messageBoard);
                    }
                }));

                final String dislike_board_message_thread = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
                mSocket.off(dislike_board_message_thread);
                mSocket.on(dislike_board_message_thread, args -> runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }

                    // Mirrors the like handler but lowers the count by one. For example, a reply
                    // with 3 likes drops to 2.
                    int data = Integer.parseInt(String.valueOf(args[0]));

                    if (data != messageBoard.getId()) {
                        for (MessageBoard msg : messageBoardsFinal) {
                            if (msg.getId() == data) {
                                msg.setTimes_liked(msg.getTimes_liked() - 1);
                                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg, getApplicationContext());
                                adapter.notifyDataSetChanged();
                                likeMessageList(msg);
                                break;
                            } else {
                                for (MessageBoard msg_reply : msg.getBoardsReply()) {
                                    if (msg_reply.getId() == data) {
                                        msg_reply.setTimes_liked(msg_reply.getTimes_liked() - 1);
                                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg_reply, getApplicationContext());
                                        adapter.notifyDataSetChanged();
                                        likeMessageList(msg_reply);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        messageBoard.setTimes_liked(messageBoard.getTimes_liked() - 1);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard, getApplicationContext());
                        if (messageBoard.getTimes_liked() == 0) {
                            times_liked.setText("0");
                        } else {
                            times_liked.setText(messageBoard.getTimes_liked() + "");
                        }
                        likeMessageList(messageBoard);
                    }

                }));
            }
        }
    }

    /**
     * Posts a channel_delete_message request for msg on the given channel (the board id). A
     * response goes to parseJSONdeleteMessage; a transport failure shows the no-internet toast.
     * Both handlers do nothing once the activity is finishing.
     */
    public void deleteMessageBoard(final int channel, final MessageBoard msg) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/channel.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }

                try {
                    parseJSONdeleteMessage(response, msg);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "channel_delete_message");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("channel", String.valueOf(channel));
                params.put("message", String.valueOf(msg.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * When error is 0, the message is removed from the local store and its id is recorded for the
     * caller. The socket peers are then told the session, event and message id, and the item is
     * removed from the visible list. Any other error code shows the no-internet toast. A body
     * without error or error_name throws, and the caller catches it.
     */
    private void parseJSONdeleteMessage(String response, MessageBoard msg) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error == 0) {
            boardsMessagesDAOImplem.deleteMessage(eventDatabase, msg.getId(), getApplicationContext());
            messages_delete.add(msg.getId());

            Socket mSocket = SocketInstance.getInstance();
            mSocket.emit("session_delete_message", session_id, PreferencesNorralix.getIdEvent(getApplicationContext()), msg.getId());

            messageBoardsFinal.remove(msg);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the listeners by names built exactly as in initSocket, so the event id, session id
     * and board id must not have changed since registration. Runs on both Back and Home.
     */
    public void disconnectSocket() {
        Socket mSocket = SocketInstance.getInstance();

        if (mSocket != null) {
            final String delete_message = "session_delete_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + session_id;
            mSocket.off(delete_message);

            final String send_board_thread = "board_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            mSocket.off(send_board_thread);

            final String like_board_message_thread = "like_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            mSocket.off(like_board_message_thread);

            final String dislike_board_message_thread = "dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getApplicationContext()) + "_" + board.getId();
            mSocket.off(dislike_board_message_thread);
        }
    }

    /**
     * Copies the liked flag and count of msg into the parent screen's static list, chosen by
     * from_agenda, so the parent shows the change without reloading. The search stops at the first
     * top-level match (break) or nested match (return). A null list is skipped, and no match
     * leaves the list unchanged.
     */
    public void likeMessageList(MessageBoard msg) {
        if (!from_agenda) {

            if (BoardMessagesActivity.messageBoardsFinal == null) {
                return;
            }

            for (MessageBoard item2 : BoardMessagesActivity.messageBoardsFinal) {
                if (item2.getId() == msg.getId()) {
                    item2.setLiked(msg.getLiked());
                    item2.setTimes_liked(msg.getTimes_liked());
                    break;
                } else {
                    for (MessageBoard msg_reply : item2.getBoardsReply()) {
                        if (msg_reply.getId() == msg.getId()) {
                            msg_reply.setLiked(msg.getLiked());
                            msg_reply.setTimes_liked(msg.getTimes_liked());
                            return;
                        }
                    }
                }
            }
        } else {

            if (AgendaBoardFragment.messageBoardsFinal == null) {
                return;
            }

            for (MessageBoard item2 : AgendaBoardFragment.messageBoardsFinal) {
                if (item2.getId() == msg.getId()) {
                    item2.setLiked(msg.getLiked());
                    item2.setTimes_liked(msg.getTimes_liked());
                    break;
                } else {
                    for (MessageBoard msg_reply : item2.getBoardsReply()) {
                        if (msg_reply.getId() == msg.getId()) {
                            msg_reply.setLiked(msg.getLiked());
                            msg_reply.setTimes_liked(msg.getTimes_liked());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server for board messages newer than the last cursor, sending the device language
     * as well. Transport errors are ignored; the next poll tick or socket event tries again.
     */
    private void getNewBoardMessages() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONgetNewBoardMessages(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The cursor only moves forward: with last at 40, a server value of 38 keeps 40 while 52 sets
     * 52. It is read before the error check, so it can advance even when error is nonzero.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (object.has("last")) {
            int new_last = object.getInt("last");
            if (new_last > last) {
                last = object.getInt("last");
            }
        }

        if (error == 0) {
            ArrayList<MessageBoard> messages = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("results");
            // Each result needs the keys id, user, message, date, reply_of, times_liked, liked,
            // type and file; a missing one throws and ends the loop. Format and thumb are
            // optional. Every parsed message is stored locally, including ones that are not
            // replies to this header.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MessageBoard mess = new MessageBoard();

                int id = jsonObject.getInt("id"),
                        user = jsonObject.getInt("user");
                String message = jsonObject.getString("message"),
                        date = jsonObject.getString("date");
                int reply_of = jsonObject.getInt("reply_of");
                int times_liked = jsonObject.getInt("times_liked");
                int liked = jsonObject.getInt("liked");
                int type = jsonObject.getInt("type");
                String file = jsonObject.getString("file");

                if (jsonObject.has("format")) {
                    mess.setFormat(jsonObject.getString("format"));
                }

                mess.setFile(file);
                mess.setType(type);
                mess.setId(id);
                mess.setUser(user);
                mess.setMessage(message);
                mess.setDate(date);
                mess.setId_board(idBoard);
                mess.setReply_of(reply_of);
                mess.setTimes_liked(times_liked);
                mess.setLiked(liked);

                if (jsonObject.has("thumb")) {
                    mess.setThumb(jsonObject.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(mess, eventDatabase, getApplicationContext());

                messages.add(mess);

                // Only direct replies to the header join the visible list. The contains check
                // skips an element already present when a poll and a socket event return the same
                // message. Every parsed message still goes into new_messages for the caller.
                if (reply_of == messageBoard.getId() && !messageBoardsFinal.contains(mess)) {
                    messageBoardsFinal.add(mess);
                }
            }

            adapter.notifyDataSetChanged();
            if (messages.size() > 0) {
                new_messages.addAll(messages);
            }
        }
    }

    /**
     * Posts board_inscribed with the board id and shared token. A transport failure shows the
     * toast, restores the join button, hides the send bar and stops the spinner.
     */
    private void joinChat() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONJoin(response);
                    if (new JSONObject(response).getInt("error") != 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The screen switches to the send bar once the server accepts the join. The user's own id
                // is then appended to the comma-separated member list and the board is stored, so
                // the membership check in onCreate passes next time. For example, "5,9" becomes
                // "5,9,12" for user 12.
                joinChannel.setVisibility(View.GONE);
                layoutSendMessage.setVisibility(View.VISIBLE);

                String users[] = board.getUsers().split(",");
                ArrayList<String> users_add = new ArrayList<String>(Arrays.asList(users));
                users_add.add(PreferencesNorralix.getId(getApplicationContext()));

                board.setUsers(TextUtils.join(",", users_add));

                boardsDAOImplem.insert(board, eventDatabase, getApplicationContext());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                layoutSendMessage.setVisibility(View.GONE);
                joinChannel.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_inscribed");
                params.put("board", String.valueOf(idBoard));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Parses the join response. A body that is not JSON, or that lacks error or error_name, throws
     * JSONException to the caller.
     */
    private void parseJSONJoin(String response) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");
    }

    /**
     * selected_send is 0 for text and 1 for a file. selected_photo holds the Base64 data or "",
     * and format holds "pdf", "image" or "". The reply is tied to the header through reply_of.
     * Whatever the outcome, the send icon returns and the spinner hides once a response or error
     * arrives.
     */
    private void sendMessageChat(final int selected_send, final String selected_photo, final String text, final String format) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONsendMessageChat(response, format);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);

                // With node channels on and the screen opened from the agenda, the response is
                // broadcast as send_board with the board and event ids. Before that, the sender's
                // image and full name are added to its result from the local attendee table. Both
                // stay empty strings when the sender's record has id 0.
                if (PreferencesNorralix.getNodeChannels(getApplicationContext()) && from_agenda) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject result = object.getJSONObject("result");

                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getApplicationContext())), getApplicationContext());
                        String user_image = "";
                        String user_name = "";

                        if (attendee.getId() != 0) {
                            user_image = attendee.getImg(getApplicationContext());
                            user_name = attendee.getName(getApplicationContext()) + " " + attendee.getLastName(getApplicationContext());
                        }

                        result.put("user_image", user_image);
                        result.put("user_name", user_name);

                        object.remove("result");
                        object.put("result", result);
                        response = object.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Socket mSocket = SocketInstance.getInstance();
                    mSocket.emit("send_board", response, board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os", "android");
                params.put("message", text);
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                params.put("type", String.valueOf(selected_send));
                params.put("file", selected_photo);
                params.put("file_type", format);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * On error 0, builds the message from the result object and marks it read. Its format comes
     * from the file type sent, not from the response. It is stored, added to the list and recorded
     * for the caller. The input, pending attachment and previews are then cleared. The cursor
     * rises to the new id when larger, so last 40 and id 45 give 45.
     */
    private void parseJSONsendMessageChat(String response, String format_doc) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");
        String result_json = object.getString("result");

        if (error == 0) {
            JSONObject jsonObject = new JSONObject(result_json);
            MessageBoard mess = new MessageBoard();

            int id = jsonObject.getInt("id"),
                    user = jsonObject.getInt("user");
            String message = jsonObject.getString("message"),
                    date = jsonObject.getString("date");
            int reply_of = jsonObject.getInt("reply_of");
            int times_liked = jsonObject.getInt("times_liked");
            int liked = jsonObject.getInt("liked");
            int type = jsonObject.getInt("type");
            String file = jsonObject.getString("file");

            mess.setFile(file);
            mess.setType(type);
            mess.setId(id);
            mess.setUser(user);
            mess.setMessage(message);
            mess.setDate(date);
            mess.setId_board(idBoard);
            mess.setReaded(1);
            mess.setReply_of(reply_of);
            mess.setTimes_liked(times_liked);
            mess.setLiked(liked);
            mess.setFormat(format_doc);

            boardsMessagesDAOImplem.insert(mess, eventDatabase, getApplicationContext());

            messageBoardsFinal.add(mess);

            textBoard.setText("");

            adapter.notifyDataSetChanged();
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);

            pdf_layout.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);

            selected_base64 = "";
            selected_file_type = "";

            new_messages.add(mess);

            if (id > last) {
                last = id;
            }
        }
    }

    /**
     * Returns hours and minutes from a string holding a space followed by a colon-separated time.
     * For example, a second part of "09:30:15" yields "09:30". Input with no space or no colon
     * throws ArrayIndexOutOfBoundsException.
     */
    private String parseDateTimes(String fecha) {
        String separados[] = fecha.split(" ");
        String hora[] = separados[1].split(":");

        return hora[0] + ":" + hora[1];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow ends the screen exactly as Back does in onKeyDown: it removes the
            // listeners and returns new messages, cursor and deleted ids.
            case android.R.id.home: {
                disconnectSocket();

                Intent intent = new Intent();
                intent.putExtra("messages", new_messages);
                intent.putExtra("last", last);
                intent.putExtra("deleted", messages_delete);
                setResult(RESULT_OK, intent);
                finish();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the like or unlike action for msg on this board. header tells the result handler
     * whether msg is the header or a reply. Transport errors are ignored, so the icon and count
     * stay as they were.
     */
    private void likeMessageBoard(final String action, final MessageBoard msg, final boolean header) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseJSONlikeMessageBoard(response, action, msg, header);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("board", String.valueOf(idBoard));
                params.put("message_id", String.valueOf(msg.getId()));
                params.put("token", tokenShared);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * When error is 0 and node channels are on, emits the socket event matching the action. The
     * local state is then flipped from msg's current liked flag rather than from the action: 0
     * becomes liked with +1, anything else becomes unliked with -1.
     */
    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard msg, boolean header) throws JSONException {
        JSONObject object = new JSONObject(response);

        int error = object.getInt("error");
        String error_name = object.getString("error_name");

        if (error == 0) {

            if (PreferencesNorralix.getNodeChannels(getApplicationContext())) {
                Socket mSocket = SocketInstance.getInstance();
                if (action.equals(action_like)) {
                    mSocket.emit("like_board_message", msg.getId(), board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                } else if (action.equals(action_unlike)) {
                    mSocket.emit("dislike_board_message", msg.getId(), board.getId(), PreferencesNorralix.getIdEvent(getApplicationContext()));
                }
            }

            if (msg.getLiked() == 0) {
                clickLikeMsg(msg, 1, 1, header);
            } else {
                clickLikeMsg(msg, 0, -1, header);
            }
        }
    }

    /**
     * like is the new liked flag (1 or 0) and sum is the change to the count (+1 or -1). For
     * example, a message with 4 likes that is unliked gets flag 0 and count 3. The stored flag is
     * written first, then the in-memory copy and the parent screen's list.
     */
    public void clickLikeMsg(MessageBoard msg, int like, int sum, boolean header) {
        boardsMessagesDAOImplem.likeMessage(eventDatabase, msg.getId(), like, getApplicationContext());

        // For replies, the new flag and changed count land on the matching item in
        // messageBoardsFinal or in a nested reply list. Each is persisted, and the parent list is
        // synced from msg.
        if (!header) {
            for (MessageBoard item2 : messageBoardsFinal) {
                if (item2.getId() == msg.getId()) {
                    item2.setLiked(like);
                    item2.setTimes_liked(item2.getTimes_liked() + sum);
                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, item2, getApplicationContext());
                    adapter.notifyDataSetChanged();
                    likeMessageList(msg);
                    break;
                } else {
                    for (MessageBoard msg_reply : item2.getBoardsReply()) {
                        if (msg_reply.getId() == msg.getId()) {
                            msg_reply.setLiked(like);
                            msg_reply.setTimes_liked(msg_reply.getTimes_liked() + sum);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg_reply, getApplicationContext());
                            adapter.notifyDataSetChanged();
                            likeMessageList(msg);
                            return;
                        }
                    }
                }
            }
        } else {
            // For the header, msg itself is updated and the header count and heart icon are
            // redrawn before the new total is stored.
            msg.setLiked(like);
            msg.setTimes_liked(msg.getTimes_liked() + sum);
            if (msg.getTimes_liked() == 0) {
                times_liked.setText("0");
            } else {
                times_liked.setText(msg.getTimes_liked() + "");
            }
            if (like == 1) {
                liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
            } else {
                liked.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
            }
            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, msg, getApplicationContext());
            likeMessageList(msg);
        }
    }

    /**
     * Opens the header author's profile under the same rules as tapping a reply: blocked by
     * networking setting 2, and skipped when the author record has id 0.
     */
    public void openAttendee(View view) {
        if (PreferencesNorralix.getNetworkingActivated(getApplicationContext()) == 2) {
            return;
        }

        if (att.getId() != 0) {
            ArrayList<Attendee> attendeesList = new ArrayList<>();
            attendeesList.add(att);

            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
            Bundle mBundle = new Bundle();
            int indexAttendee = 0;

            intent.putExtra("indexAttendee", indexAttendee);
            intent.putExtra("listaAttendees", attendeesList);
            intent.putExtra("single", 1);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    /**
     * Lists only the sources the board allows, and identifies the choice by comparing label text,
     * so positions shift with the board flags. For example, with only PDFs allowed, the single
     * item at position 0 opens the PDF branch. Each branch opens its picker right away if
     * permission is held, otherwise it requests permission through its launcher.
     */
    private void showPictureDialog() {
        final AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        final ArrayList<String> select = new ArrayList<>();

        if (board.getChat_images() == 1) {
            select.add(getString(R.string.sheet_camera));
            select.add(getString(R.string.sheet_cameraRoll));
        }

        if (board.getChat_pdf() == 1) {
            select.add(getString(R.string.sheet_pdf));
        }

        pictureDialog.setItems(select.toArray(new String[select.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (select.get(which).equals(getString(R.string.sheet_camera))) {
                            if (ContextCompat.checkSelfPermission(BoardReplyActivity.this,
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                takePhotoFromCamera();
                            } else {
                                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                            }
                        } else if (select.get(which).equals(getString(R.string.sheet_cameraRoll))) {

                            int permissions;

                            // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older
                            // versions check READ_EXTERNAL_STORAGE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                permissions = ContextCompat.checkSelfPermission(BoardReplyActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
                            } else {
                                permissions = ContextCompat.checkSelfPermission(BoardReplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }

                            if (permissions == PackageManager.PERMISSION_GRANTED) {
                                choosePhotoFromGallary();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                                } else {
                                    requestCameraGalleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                                }
                            }
                        } else if (select.get(which).equals(getString(R.string.sheet_pdf))) {

                            int permissions;

                            // The PDF branch checks and requests the same media permission as the
                            // gallery branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                permissions = ContextCompat.checkSelfPermission(BoardReplyActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
                            } else {
                                permissions = ContextCompat.checkSelfPermission(BoardReplyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }

                            if (permissions == PackageManager.PERMISSION_GRANTED) {
                                pickPDF();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    requestDocumentPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                                } else {
                                    requestDocumentPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                                }
                            }
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Opens a chooser for content of type application/pdf. The result comes back under the PDF
     * code, where the file is read from the returned URI.
     */
    private void pickPDF() {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Select File"), PDF);
    }

    /**
     * Opens the system image picker on external media. The chosen URI returns under the GALLERY
     * code.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws. If the photo file could not be created, no camera is
                // launched.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * The file name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp. createTempFile adds a unique part
     * and the ".jpg" suffix in the app's own pictures directory. The absolute path is kept in
     * mCurrentPhotoPath for the CAMERA branch of onActivityResult.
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

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Reads the stream in 1 KB chunks until read returns -1, and returns all bytes in one array,
     * so the whole content is held in memory. The stream is not closed here; in onActivityResult,
     * try-with-resources does that.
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

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // Only successful results are handled; a cancelled picker leaves any pending attachment as
        // it was.
        if (response == this.RESULT_OK) {
            if (request == PDF) {
                Uri uri = data.getData();

                String docText = uri.toString();
                String displayName = "";
                File myFile = new File(docText);
                String path = myFile.getAbsolutePath();

                // The display name comes from the content resolver's DISPLAY_NAME column for
                // content URIs, or from the file name for file URIs. Any other scheme leaves it
                // empty.
                if (docText.startsWith("content://")) {
                    Cursor cursor = null;

                    try {
                        cursor = getApplicationContext().getContentResolver()
                                .query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (docText.startsWith("file://")) {
                    displayName = myFile.getName();
                }

                // The whole PDF is encoded to Base64 and replaces any pending image, so only one
                // attachment is pending at a time. A read failure shows a toast and leaves the
                // previous attachment fields untouched.
                try (InputStream fileInputStream = getContentResolver().openInputStream(uri)) {

                    String base64 = Base64.encodeToString(readBytes(fileInputStream), Base64.DEFAULT);

                    selected_base64 = base64;
                    selected_file_type = "pdf";

                    image_layout.setVisibility(View.GONE);
                    pdf_layout.setVisibility(View.VISIBLE);
                    pdf_text.setText(displayName);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                }

            } else if (request == CAMERA) {
                // The photo is read from the path saved by createImageFile, because the camera
                // wrote to the EXTRA_OUTPUT URI. A null bitmap leaves the attachment unchanged.
                File imgFile = new File(mCurrentPhotoPath);
                Bitmap photo = null;
                try {
                    photo = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(imgFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photo != null) {
                    // The longer side is scaled to 1200 pixels before JPEG encoding, and the PDF
                    // preview is hidden because the image replaces any pending PDF.
                    Bitmap scaled = scaleDown(photo, 1200, true);
                    selected_base64 = BitMapToString(scaled);
                    selected_file_type = "image";

                    pdf_layout.setVisibility(View.GONE);
                    image_layout.setVisibility(View.VISIBLE);
                    image_image.setImageBitmap(scaled);
                }
            } else if (request == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        // The picked image is scaled the same way as a camera photo and replaces
                        // any pending PDF. A decode failure shows a toast.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 1200, true);
                        selected_base64 = BitMapToString(bitmap);
                        selected_file_type = "image";

                        pdf_layout.setVisibility(View.GONE);
                        image_layout.setVisibility(View.VISIBLE);
                        image_image.setImageBitmap(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Encodes at JPEG quality 100. Base64.DEFAULT inserts line breaks into the output.
     */
    public String BitMapToString(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Uses one ratio for both sides so the aspect ratio is kept, and the longer side becomes
     * maxImageSize. For example, 2400x1600 gives ratio min(0.5, 0.75) = 0.5, so 1200x800. Smaller
     * images are enlarged: 600x400 gives ratio 2, so also 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Loads the header's replies from the local database off the main thread, then hands them to
     * the UI thread.
     */
    public class getRepliesTask extends AsyncTask<String, String, ArrayList<MessageBoard>> {
        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {

            ArrayList<MessageBoard> boardMessages = boardsMessagesDAOImplem.selectReplies(eventDatabase, messageBoard, getApplicationContext());

            return boardMessages;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> arrayList) {
            super.onPostExecute(arrayList);

            if (isFinishing()) {
                return;
            }

            // The list is replaced, not merged, and is left untouched if the activity is already
            // finishing.
            messageBoardsFinal.clear();
            messageBoardsFinal.addAll(arrayList);
            adapter.notifyDataSetChanged();
        }
    }
}
