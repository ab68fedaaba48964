/*
 * Shows the message board of one agenda session. Pages of messages come from POST requests, are
 * parsed on a background task, stored through the DAOs and merged into one shared list of
 * top-level messages, with replies held inside each parent. Posting, liking, deleting and joining
 * are further POSTs, and the JSON 'error' field of each response decides whether local state
 * changes. Newer messages arrive through a socket event or a 10-second poll that asks for ids
 * after the highest one seen. Socket handlers are registered in initSocket and removed in
 * disconnectSocket, which also runs before the replies screen opens and on destroy.
 */
package com.norralix.eventsbox.agendaStream;

import android.Manifest;
import android.app.Activity;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.nkzawa.socketio.client.Socket;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.attendees.DetailAttendeeActivity;
import com.norralix.eventsbox.boards.BoardMessageAdapter;
import com.norralix.eventsbox.boards.BoardReplyActivity;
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
 * The host must implement onReactionSentListener, either as the parent fragment or as the
 * activity, because onAttach casts one of them to that interface.
 */
public class AgendaBoardFragment extends Fragment {

    /**
     * Copied from the board's unable-chat flag in onCreateView. A value of 1 hides the send bar at
     * creation, and the value is also handed to the adapter.
     */
    private int chatDisable;

    private Button joinButton;
    private SwipeRefreshLayout refreshLayout;
    private SpinKitView spinKitViewMessages, spinKitView;
    private ImageView sendMessageBoardId, openDocs;
    private EmptyPage emptyPageMessages;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DAOFactory daoFactory;
    private BoardsDAOImplem boardsDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    /**
     * Static, so every instance of this fragment shares one list. onCreateView replaces it with a
     * fresh list just before the adapter is built. All later code mutates that list in place, so
     * the adapter keeps seeing each change. Only messages with reply_of 0 sit here; replies live
     * in each parent's reply list.
     */
    public static ArrayList<MessageBoard> messageBoardsFinal;
    private Attendee currentAttendee;
    private EditText textBoard;
    private String tokenShared;
    /**
     * Holds the last scaled gallery image. It is written only in the GALLERY branch of
     * onActivityResult.
     */
    private Bitmap bitmap;
    /**
     * Board id captured from the argument board before the board object is reloaded from the local
     * database. It is sent as the 'board' or 'channel' parameter of every request made here.
     */
    private int idBoard;
    private Board board;
    private LinearLayout layoutSendMessage;
    private ConstraintLayout layoutJoin;
    private RelativeLayout pdf_layout;
    private TextView pdf_text;
    private ImageView pdf_close;

    /**
     * Request codes for startActivityForResult, matched by the switch in onActivityResult. The DOC
     * case there does nothing.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int REPLIES = 5555;
    private final int PDF = 777;
    private final int DOC = 555;

    /**
     * Absolute path of the temp file handed to the camera app. createImageFile sets it, and the
     * CAMERA result reads the picture back from it, because the capture intent writes to the file
     * instead of returning image data.
     */
    private String mCurrentPhotoPath;
    private BoardMessageAdapter boardMessageAdapter;

    /**
     * Drives the 10-second polling loop started in onResume. onPause removes all of its callbacks
     * and messages, which stops the loop until the next resume.
     */
    private final Handler handler = new Handler();

    /**
     * Always 0, so every post sent from this screen goes out as a top-level message with reply_of
     * 0.
     */
    private final int reply_of_message = 0;
    /**
     * Sent as the 'action' parameter by likeMessageBoard. Its parser compares the action again to
     * choose between the like and dislike socket events.
     */
    private final String action_like = "board_set_message_like";
    private final String action_unlike = "board_unset_message_like";
    /**
     * Base64 of a picked PDF that is waiting to be sent. An empty string means nothing is staged,
     * and sendMessageBoard uses that test to choose between a text post and a file post. The close
     * button on the preview and a successful send both reset it to empty.
     */
    private String selected_base64 = "";
    private int room = 0;
    private LinearLayout reactions_view;
    private LinearLayout reaction_heart;
    private LinearLayout reaction_thumb;
    private LinearLayout reaction_smile;
    private LinearLayout reaction_light;
    private LinearLayout reaction_hands;
    private ImageView send_reaction_image;
    private LinearLayout send_reaction_view;
    /**
     * Debounce flag for reactions. socketReactionClick sets it when it emits and clears it 50 ms
     * later, and any click in between is dropped.
     */
    private boolean sending_reaction = false;
    private Agenda agenda;
    /**
     * Set in onAttach and told the category name of each reaction emitted, after the socket emit.
     */
    onReactionSentListener onReactionSentListener;

    public interface onReactionSentListener{
        void reactionSent(String category);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    /**
     * Tries the parent fragment first and falls back to the activity when there is none. Whichever
     * object is used must implement onReactionSentListener, or the cast throws ClassCastException
     * at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onReactionSentListener = (onReactionSentListener) getParentFragment();
        if(onReactionSentListener == null){
            onReactionSentListener = (onReactionSentListener) getActivity();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. All state
     * arrives through the arguments set in newInstance.
     */
    public AgendaBoardFragment() {

    }

    /**
     * Puts the board, the room number and the agenda into the arguments bundle, the objects as
     * Serializable. onCreate reads them back with the same three keys, so they survive recreation.
     */
    public static AgendaBoardFragment newInstance(Board board, int room, Agenda agenda) {

        AgendaBoardFragment fragment = new AgendaBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable("board",board);
        args.putInt("room",room);
        args.putSerializable("agenda",agenda);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be built through
        // newInstance. Otherwise this line throws NullPointerException.
        board = (Board) getArguments().getSerializable("board");
        room = getArguments().getInt("room");
        agenda = (Agenda) getArguments().getSerializable("agenda");
    }

    /**
     * Builds the screen and starts its data flow. It resets the paging state, wires the reaction,
     * PDF and join controls, and reloads the board from the database. It then creates the adapter
     * over the shared list, calls the message DAO's delete, requests the first page and finally
     * registers the socket handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda_board, container, false);

        // Read from the argument object. A few steps later the board is replaced by the copy in
        // the local database, which is looked up with this id.
        idBoard = board.getId();
        chatDisable = board.getUnableChat();

        // Paging state is reset because the fragment instance can outlive its view. from and last
        // restart at 0, pull-to-refresh stays off until the first page is merged, and no orphaned
        // replies from an earlier view remain waiting.
        refresh_enabled = false;
        from = 0;
        last = 0;
        not_found.clear();

        // Configures the global Universal Image Loader with memory and disk caching as the default
        // display options. This runs on every view creation.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(configuration);

        textBoard = (EditText) view.findViewById(R.id.sendMessageBoard);

        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_boards_activity);

        reactions_view = view.findViewById(R.id.reactions_view);
        reaction_heart = view.findViewById(R.id.reaction_background_heart);
        reaction_thumb = view.findViewById(R.id.reaction_background_thumbs);
        reaction_smile = view.findViewById(R.id.reaction_background_smile);
        reaction_light = view.findViewById(R.id.reaction_background_light);
        reaction_hands = view.findViewById(R.id.reaction_background_hands);
        send_reaction_view = view.findViewById(R.id.idMessagesBoardsReaction);
        send_reaction_image = view.findViewById(R.id.idMessagesBoardsReactionImage);
        // Tints the reaction toggle with the event color read from the stored preferences. The
        // same color is used for the toggle's border further down.
        send_reaction_image.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        send_reaction_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReactionView();
            }
        });

        // May hide the reaction toggle and leave the panel without handlers when reactions are
        // off. The bordered background below is applied either way.
        addReactionClicks();

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setStroke(4, PreferencesNorralix.getColor(getActivity()));
        shape.setColor(Color.WHITE);
        send_reaction_view.setBackground(shape);



        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshMessagesBoard);
        spinKitViewMessages = (SpinKitView) view.findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = (ImageView) view.findViewById(R.id.idMessagesBoards);
        emptyPageMessages = (EmptyPage) view.findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = (LinearLayout) view.findViewById(R.id.board_layout_activity);
        layoutJoin = (ConstraintLayout) view.findViewById(R.id.board_join_channel_layout);
        joinButton = (Button) view.findViewById(R.id.board_join_button);

        messageBoardsFinal = new ArrayList<>();

        openDocs = (ImageView) view.findViewById(R.id.add_photo_message);
        pdf_layout = (RelativeLayout) view.findViewById(R.id.board_pdf_layout);
        pdf_text = (TextView) view.findViewById(R.id.board_pdf_text);
        pdf_close = (ImageView) view.findViewById(R.id.board_pdf_close);

        // The PDF preview starts hidden. Its close button hides it again and clears
        // selected_base64, so the next tap on send posts plain text.
        pdf_layout.setVisibility(View.GONE);
        pdf_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdf_layout.setVisibility(View.GONE);
                selected_base64 = "";
            }
        });

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        // The current user's id is stored as a string and parsed to an int here. A non-numeric
        // stored id makes parseInt throw NumberFormatException while the view is created.
        currentAttendee = attendeeDAOImplem.selectAttendee(EventDatabase.getInstance(getActivity()), Integer.parseInt(PreferencesNorralix.getId(getActivity())), getActivity());
        tokenShared = PreferencesNorralix.getToken(getActivity());

        // Replaces the argument board with the database copy. Later reads of users, chat_images
        // and chat_pdf therefore use locally stored values.
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard, getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.listMessagesBoard);

        // The attach button is shown when the board allows either images or PDFs.
        // showPictureDialog later lists only the options that are allowed.
        if (board.getChat_images() == 1 || board.getChat_pdf() == 1) {
            openDocs.setVisibility(View.VISIBLE);
        } else {
            openDocs.setVisibility(View.GONE);
        }

        // Pull-to-refresh loads the next older page, but only after the first page has been
        // merged. Until then refresh_enabled is false and the spinner is just stopped.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refresh_enabled) {
                    getBoardsMessages();
                } else if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // The adapter receives the shared list and callbacks for profile taps, replies, photos,
        // likes and deletes. The reply callback has an empty body.
        boardMessageAdapter = new BoardMessageAdapter(getActivity(), chatDisable, messageBoardsFinal, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard item) {
                // A networking setting of 2 blocks opening attendee profiles from a message.
                if (PreferencesNorralix.getNetworkingActivated(getActivity()) == 2) {
                    return;
                }

                AttendeeDAOImplem attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, item.getUser(), getActivity());

                // An attendee with id 0 means no local record for the message's user, and then
                // nothing opens.
                if (attendee.getId() != 0) {
                    ArrayList<Attendee> attendeesListSearchFragment = new ArrayList<>();
                    attendeesListSearchFragment.add(attendee);

                    // The detail screen receives a one-element list, index 0 and single=1, so it
                    // shows just this attendee.
                    Intent detailAttendee = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    detailAttendee.putExtra("indexAttendee", 0);
                    detailAttendee.putExtra("listaAttendees", attendeesListSearchFragment);
                    detailAttendee.putExtra("single", 1);
                    detailAttendee.putExtras(bundle);
                    startActivity(detailAttendee);
                }
            }

            @Override
            public void seeReplies(MessageBoard item) {

                // Socket handlers are removed before the reply screen opens. The REPLIES branch of
                // onActivityResult calls initSocket to register them again.
                disconnectSocket();
                Intent intent = new Intent(getActivity(), BoardReplyActivity.class);
                intent.putExtra("objectMessage", item);
                intent.putExtra("board", board);
                intent.putExtra("photo", board.getChat_images());
                // The reply screen receives the message, the board, the board's image flag, the
                // current last id, a from_agenda marker and the session id.
                intent.putExtra("last", last);
                intent.putExtra("from_agenda", true);
                intent.putExtra("session_id", agenda.getId());
                startActivityForResult(intent, REPLIES);

            }

            @Override
            public void replyMessage(MessageBoard messageBoard) {

            }

            @Override
            public void openPhoto(MessageBoard messageBoard, ImageView imageView) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater)
                        getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.open_image_transparent_background, null);
                builder.setView(view);

                builder.setCancelable(true);
                final androidx.appcompat.app.AlertDialog dialog = builder.create();

                // A transparent window background leaves only the zoomable image visible. The zoom
                // is reset if the view reports zoomed, and tapping the image dismisses the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                TouchImageView openImage = (TouchImageView) view.findViewById(R.id.open_image);
                Picasso.get().load(messageBoard.getFile()).into(openImage);
                if (openImage.isZoomed()) {
                    openImage.setZoom(0);
                }
                openImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                // A liked value of 0 means the user hasn't liked the message yet, so the like
                // action is sent; any other value sends unlike. The local counts change only after
                // the server confirms.
                if (messageBoard.getLiked() == 0) {
                    likeMessageBoard(action_like, messageBoard);
                } else {
                    likeMessageBoard(action_unlike, messageBoard);
                }
            }

            @Override
            public void deleteMessage(MessageBoard messageBoard) {
                // Deletion is offered only when the stored admin flag is non-zero. Otherwise the
                // callback returns without a dialog.
                if (PreferencesNorralix.getAdmin(getActivity()) == 0) {
                    return;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setCancelable(false);
                // The dialog cannot be cancelled by tapping outside it. YES starts the server
                // delete for the current board, and NO just closes the dialog.
                alertDialogBuilder.setTitle("¿Deseas eliminar este comentario?").setMessage(messageBoard.getMessage())
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteMessageBoard(board.getId(), messageBoard);
                            }
                        }).setNegativeButton("NO", null).show();

            }
        }, attendeeDAOImplem, eventDatabase);


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(boardMessageAdapter);

        // checkJoinChannel runs next and sets the send bar's visibility again from the board's
        // member list.
        if (chatDisable == 1) {
            layoutSendMessage.setVisibility(View.GONE);
        } else {
            layoutSendMessage.setVisibility(View.VISIBLE);
        }
        checkJoinChannel();
        joinButton.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The join confirmation reuses the export-leads dialog layout with a group icon
                // and join texts. Only the yes button calls joinChat; close and no just dismiss.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater)
                        getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                View view_dialog = inflater.inflate(R.layout.dialog_export_leads, null);
                builder.setView(view_dialog);
                builder.setCancelable(false);

                ImageView imageView = (ImageView) view_dialog.findViewById(R.id.export_leads_icon);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));

                TextView title = (TextView) view_dialog.findViewById(R.id.export_leads_title_text);
                title.setText(getResources().getString(R.string.join_title));

                TextView subtitle = (TextView) view_dialog.findViewById(R.id.export_leads_text);
                subtitle.setText(getResources().getString(R.string.sure));

                final AlertDialog dialog = builder.create();
                ImageButton close = (ImageButton) view_dialog.findViewById(R.id.export_leads_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                Button no = (Button) view_dialog.findViewById(R.id.export_leads_button_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                Button yes = (Button) view_dialog.findViewById(R.id.export_leads_button_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinChat();
                        dialog.dismiss();
                    }
                });

                // Both buttons first get the event color as a filter. The no button then gets a
                // new outlined background and text in that color, which replaces the filtered one.
                yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
                no.getBackground().setColorFilter(PreferencesNorralix.getColor(getActivity()), PorterDuff.Mode.SRC_ATOP);


                GradientDrawable shape = new GradientDrawable();
                shape.setStroke(2, PreferencesNorralix.getColor(getActivity()));
                shape.setCornerRadius(5);
                no.setBackground(shape);
                no.setTextColor(PreferencesNorralix.getColor(getActivity()));

                dialog.show();
            }
        });

        // The message DAO's delete runs before the first fetch. Each message parsed from the
        // responses that follow is inserted again.
        boardsMessagesDAOImplem.delete(eventDatabase, getActivity());
        getBoardsMessages();

        sendMessageBoardId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageBoard();
            }
        });

        openDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker dialog opens only when camera permission is granted, even if the
                // board allows only PDFs. Otherwise the permission launcher asks and opens the
                // picker once permission is given.
                int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA);
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                } else {
                    requestCameraPermissionLauncher.launch(
                            Manifest.permission.CAMERA);
                }
            }
        });

        // Sets the attach button's visibility from the same two board flags as the earlier
        // if/else.
        openDocs.setVisibility(board.getChat_images() == 1 || board.getChat_pdf() == 1 ? View.VISIBLE : View.GONE);

        // Socket handlers are registered last, after the adapter, the list and the board copy they
        // use are in place.
        initSocket();

        return view;
    }

    /**
     * Toggles the reaction panel between GONE and VISIBLE on each tap of the toggle button.
     */
    public void openReactionView(){
        if(reactions_view.getVisibility() == View.GONE){
            reactions_view.setVisibility(View.VISIBLE);
        }else{
            reactions_view.setVisibility(View.GONE);
        }
    }

    /**
     * Starts with the panel hidden. When the agenda id is 0 or reactions are off for the session,
     * the toggle is hidden and no reaction handlers are set. Otherwise each of the five circles
     * gets its own fill and a click that emits its category name.
     */
    public void addReactionClicks(){
        reactions_view.setVisibility(View.GONE);

        if(agenda.getId() == 0 || agenda.getReactions_activated() == 0){
            send_reaction_view.setVisibility(View.GONE);
            return;
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius( 60f );
        shape.setColor(Color.parseColor("#333333"));
        reactions_view.setBackground(shape);

        // A click listener makes the panel clickable, so taps on its background are consumed
        // instead of reaching the views under it.
        reactions_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing
            }
        });

        GradientDrawable shape_hands = new GradientDrawable();
        // A corner radius far larger than the view rounds each small reaction background into a
        // circle or pill.
        shape_hands.setCornerRadius( 200 );
        shape_hands.setColor(Color.parseColor("#41c36e"));
        reaction_hands.setBackground(shape_hands);
        reaction_hands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socketReactionClick("hands");
            }
        });

        GradientDrawable shape_light = new GradientDrawable();
        shape_light.setCornerRadius( 200 );
        shape_light.setColor(Color.parseColor("#deb8dc"));
        reaction_light.setBackground(shape_light);
        reaction_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socketReactionClick("lightbulb");
            }
        });

        GradientDrawable shape_smile = new GradientDrawable();
        shape_smile.setCornerRadius( 200 );
        shape_smile.setColor(Color.parseColor("#feca57"));
        reaction_smile.setBackground(shape_smile);
        reaction_smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socketReactionClick("smile");
            }
        });

        GradientDrawable shape_thumb = new GradientDrawable();
        shape_thumb.setCornerRadius( 200 );
        shape_thumb.setColor(Color.parseColor("#2d86dd"));
        reaction_thumb.setBackground(shape_thumb);
        reaction_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socketReactionClick("thumbs");
            }
        });

        GradientDrawable shape_heart = new GradientDrawable();
        shape_heart.setCornerRadius( 200 );
        shape_heart.setColor(Color.parseColor("#ee5253"));
        reaction_heart.setBackground(shape_heart);
        reaction_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socketReactionClick("heart");
            }
        });

    }

    /**
     * Emits room_reaction with the session id, the event id and the category, then notifies the
     * listener. A second click within 50 ms is ignored. The flag is cleared only if the fragment
     * is still attached when the delayed runnable fires.
     */
    void socketReactionClick(String category) {
        if (!sending_reaction) {
            sending_reaction = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        sending_reaction = false;
                    }
                }
            }, 50);
            SocketInstance.getInstance().emit("room_reaction",
                    agenda.getId(),
                    PreferencesNorralix.getIdEvent(getActivity()),
                    category);
            onReactionSentListener.reactionSent(category);
        }
    }

    /**
     * Removes a message by id from the shared list. The top-level lookup uses indexOf with a probe
     * that carries only the id, so a match depends on how MessageBoard defines equals. If there is
     * no top-level match, the reply lists are scanned; at the first reply with that id, the probe
     * is removed from that list and the method returns before the empty-page check.
     */
    void deleteMessage(int id) {
        MessageBoard msg = new MessageBoard();
        msg.setId(id);
        int pos = messageBoardsFinal.indexOf(msg);
        if (pos >= 0) {
            messageBoardsFinal.remove(pos);
            boardMessageAdapter.notifyDataSetChanged();
        } else {
            for (MessageBoard messageBoard : messageBoardsFinal) {
                for (MessageBoard reply : messageBoard.getBoardsReply()) {
                    if (reply.getId() == id) {
                        messageBoard.getBoardsReply().remove(msg);
                        boardMessageAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        // The empty-page view is shown exactly when no top-level messages remain.
        if (messageBoardsFinal.size() > 0) {
            emptyPageMessages.setVisibility(View.GONE);
        } else {
            emptyPageMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the board room and registers four handlers. Event names combine the event id with the
     * session id for deletes and with the board id for new messages, likes and dislikes; for
     * example, event 12 and board 40 give board_received_12_40. Each on is preceded by off, so
     * calling this again after the reply screen doesn't stack duplicate handlers.
     */
    public void initSocket() {
        Socket mSocket = SocketInstance.getInstance();
        if (mSocket != null) {
            mSocket.emit("join_board", board.getId());
            mSocket.off("session_delete_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + agenda.getId());
            // Socket callbacks arrive off the main thread, so the work is posted with
            // runOnUiThread. The attached check happens inside the posted block, before the list
            // or the views are touched.
            mSocket.on("session_delete_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + agenda.getId(), args -> getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    // The payload is parsed as JSON. Only an integer 'message' field triggers
                    // removal from both the database and the list; a parse failure is printed and
                    // ignored.
                    String message = String.valueOf(args[0]);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.has("message")) {
                            int id = jsonObject.getInt("message");
                            boardsMessagesDAOImplem.deleteMessage(eventDatabase, id, getActivity());
                            deleteMessage(id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
            mSocket.off("board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
            mSocket.on("board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId(), args -> getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    // The payload of this event isn't read. It only triggers a fetch of the
                    // messages newer than last.
                    getNewBoardMessages();
                }
            }));

            mSocket.off("like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
            mSocket.on("like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId(), args -> getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    // The payload is the message id as text, and parseInt throws on anything else.
                    // The first top-level message or reply with that id gets its like count raised
                    // by one, the count is saved, and the adapter redraws.
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    // Set on a reply match, so the outer loop stops on its next pass, because the
                    // inner break only leaves the reply loop.
                    Boolean stop = false;
                    for (MessageBoard messageBoard : messageBoardsFinal) {
                        if (stop) {
                            break;
                        }
                        if (messageBoard.getId() == id) {
                            stop = true;
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() + 1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard, getActivity());
                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            for (MessageBoard messageBoardReply : messageBoard.getBoardsReply()) {
                                if (messageBoardReply.getId() == id) {
                                    stop = true;
                                    messageBoardReply.setTimes_liked(messageBoardReply.getTimes_liked() + 1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoardReply, getActivity());
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        }
                    }
                }
            }));
            mSocket.off("dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
            // Runs the same search as the like handler, but lowers the matching count by one.
            mSocket.on("dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId(), args -> getActivity().runOnUiThread(() -> {
                if (isAdded() && getActivity() != null) {
                    int id = Integer.parseInt(String.valueOf(args[0]));
                    Boolean stop = false;
                    for (MessageBoard messageBoard : messageBoardsFinal) {
                        if (stop) {
                            break;
                        }
                        if (messageBoard.getId() == id) {
                            stop = true;
                            messageBoard.setTimes_liked(messageBoard.getTimes_liked() - 1);
                            boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard, getActivity());
                            boardMessageAdapter.updateReplies();
                            boardMessageAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            for (MessageBoard messageBoardReply : messageBoard.getBoardsReply()) {
                                if (messageBoardReply.getId() == id) {
                                    stop = true;
                                    messageBoardReply.setTimes_liked(messageBoardReply.getTimes_liked() - 1);
                                    boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoardReply, getActivity());
                                    boardMessageAdapter.updateReplies();
                                    boardMessageAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        }
                    }
                }
            }));
        }
    }

    /**
     * Removes the four handlers by the same names initSocket built. No leave event is emitted for
     * the board room.
     */
    public void disconnectSocket() {
        Socket mSocket = SocketInstance.getInstance();
        if (mSocket != null) {
            mSocket.off("session_delete_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + agenda.getId());
            mSocket.off("board_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
            mSocket.off("like_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
            mSocket.off("dislike_board_message_received_" + PreferencesNorralix.getIdEvent(getActivity()) + "_" + board.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectSocket();
    }

    /**
     * Stops the polling loop and the refresh spinner. onResume starts the loop again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Reloads the board so a membership change stored elsewhere updates the join panel, and
     * redraws the list. It then starts a loop that reposts itself every 10 seconds and fetches new
     * messages when the node-channels preference is false.
     */
    @Override
    public void onResume() {
        board = boardsDAOImplem.selectBoard(eventDatabase, idBoard, getActivity());
        checkJoinChannel();
        if (boardMessageAdapter != null) {
            boardMessageAdapter.notifyDataSetChanged();
        }
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!PreferencesNorralix.getNodeChannels(getActivity())){
                    getNewBoardMessages();
                }
                handler.postDelayed(this, 10000);
            }
        }, 10000);
    }


    /**
     * Membership is a comma-separated list of ids compared as strings. For example, users
     * '3,17,42' with current id '17' hides the join panel and shows the send bar. An empty users
     * string splits into one empty element, so no id matches it.
     */
    public void checkJoinChannel() {
        String [] ids_array = board.getUsers().split(",");
        boolean contains = false;
        for (String thisId: ids_array) {
            if (thisId.equals(PreferencesNorralix.getId(getActivity()))) {
                contains = true;
            }
        }

        if (contains) {
            layoutJoin.setVisibility(View.GONE);
            layoutSendMessage.setVisibility(View.VISIBLE);
        } else {
            layoutJoin.setVisibility(View.VISIBLE);
            layoutSendMessage.setVisibility(View.GONE);
        }

    }

    /**
     * Posts board_inscribed with the board, the event and the token. A non-zero 'error' shows
     * error_name and leaves the join panel as it is. On success the panel gives way to the send
     * bar.
     */
    private void joinChat() {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONJoin(response);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("error") != 0) {
                        Toast.makeText(getActivity(), "" + obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                layoutJoin.setVisibility(View.GONE);
                layoutSendMessage.setVisibility(View.VISIBLE);

                // The current id is appended and stored locally, so the next check passes without
                // another fetch. This runs only when the server reports no error.
                String [] ids_array = board.getUsers().split(",");
                List<String> list = new ArrayList<String>(Arrays.asList(ids_array));
                list.add(PreferencesNorralix.getId(getActivity()));
                board.setUsers(TextUtils.join(",", list));

                // Writes the updated board back through insert, so the reload in onResume keeps
                // the new membership.
                boardsDAOImplem.insert(board, eventDatabase, getActivity());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows the no-internet toast, puts the join panel back and
                // hides the send spinner.
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", tokenShared);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);

    }

    /**
     * Reads error and error_name only so that a missing field throws JSONException. Both values
     * are discarded.
     */
    private void parseJSONJoin(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        obj.getInt("error");
        obj.getString("error_name");

    }

    /**
     * Without a staged PDF, only non-blank trimmed text is sent, as type 0. With a staged PDF, the
     * post goes out as type 1 with file_type 'pdf' and whatever text is present, blank included.
     * The send icon is swapped for a spinner until a response arrives.
     */
    public void sendMessageBoard() {

        if (selected_base64.equals("")) {
            if (!textBoard.getText().toString().trim().equals("")) {
                sendMessageBoardId.setVisibility(View.GONE);
                spinKitViewMessages.setVisibility(View.VISIBLE);
                sendMessageChat(0, "", textBoard.getText().toString().trim(), "");
            }
        } else {
            sendMessageBoardId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            sendMessageChat(1, selected_base64, textBoard.getText().toString().trim(), "pdf");
        }
    }

    /**
     * Posts board_add_message with the text, the type, the base64 file and its file type. On a
     * response, the parser adds the message locally. When node channels are on, the response with
     * the sender's name and picture added is emitted as send_board with the board and event ids.
     */
    private void sendMessageChat(final int type, final String image,
                                 final String message, String tipo) {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsendMessageChat(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendMessageBoardId.setVisibility(View.VISIBLE);
                spinKitViewMessages.setVisibility(View.GONE);

                if (emptyPageMessages.getVisibility() == View.VISIBLE) {
                    emptyPageMessages.setVisibility(View.GONE);
                }

                if(PreferencesNorralix.getNodeChannels(getActivity())) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        JSONObject result = obj.getJSONObject("result");

                        String attendee_image = "";
                        String attendee_name = "";

                        // Name and picture come from the local attendee record of the current
                        // user. Name is first and last name joined by a space; both stay empty
                        // when no record exists.
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())), getActivity());
                        if (attendee.getId() != 0) {
                            attendee_image = attendee.getImg(getActivity());
                            attendee_name = attendee.getName(getActivity()) + " " + attendee.getLastName(getActivity());
                        }
                        result.put("user_image", attendee_image);
                        result.put("user_name", attendee_name);

                        // Replaces the 'result' object with the enriched copy before the whole
                        // response is serialized again for the socket.
                        obj.remove("result");
                        obj.put("result", result);
                        response = obj.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Socket mSocket = SocketInstance.getInstance();
                    mSocket.emit("send_board", response, board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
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
                params.put("file_type", tipo);
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Builds a message only when error is 0. 'result' is read as a string and parsed again as an
     * object. The message is marked read, stored and added at the bottom; the input, PDF selection
     * and preview are reset, and the board is then marked read on the server.
     */
    private void parseJSONsendMessageChat(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);

        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");
        // getString throws when 'result' is missing, so an error response without it skips the
        // rest.
        String result = obj.getString("result");

        if (error == 0) {
            JSONObject resultObj = new JSONObject(result);
            MessageBoard messageBoardSend = new MessageBoard();

            int idMsg = resultObj.getInt("id");
            int user = resultObj.getInt("user");
            String message = resultObj.getString("message");
            String date = resultObj.getString("date");
            int reply_of = resultObj.getInt("reply_of");
            int times_liked = resultObj.getInt("times_liked");
            int liked = resultObj.getInt("liked");
            int type = resultObj.getInt("type");
            String file = resultObj.getString("file");

            messageBoardSend.setId(idMsg);
            messageBoardSend.setUser(user);
            messageBoardSend.setMessage(message);
            messageBoardSend.setDate(date);
            messageBoardSend.setId_board(idBoard);
            messageBoardSend.setReaded(1);
            messageBoardSend.setReply_of(reply_of);
            messageBoardSend.setTimes_liked(times_liked);
            messageBoardSend.setLiked(liked);
            messageBoardSend.setType(type);
            messageBoardSend.setFile(file);

            // 'thumb' is optional and is set only when the response includes it.
            if (resultObj.has("thumb")) {
                messageBoardSend.setThumb(resultObj.getString("thumb"));
            }

            boardsMessagesDAOImplem.insert(messageBoardSend, eventDatabase, getActivity());

            addMessage(messageBoardSend);

            textBoard.setText("");
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);

            pdf_layout.setVisibility(View.GONE);
            selected_base64 = "";
            setMessageReaded();
        }

    }

    /**
     * Wraps the message in a one-item list and merges it with new_msgs true, so a top-level
     * message goes to the end. It then scrolls to the last position and raises last when this id
     * is higher; for example, last 120 and id 125 give 125.
     */
    public void addMessage(MessageBoard messageBoard) {
        ArrayList<MessageBoard> messageBoards = new ArrayList<>();
        messageBoards.add(messageBoard);
        loadMessages2(messageBoards,true);
        layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);

        boardMessageAdapter.updateReplies();
        boardMessageAdapter.notifyDataSetChanged();
        if (messageBoard.getId() > last) {
            last = messageBoard.getId();
        }
    }

    /**
     * from is the cursor for older pages and is replaced only by a positive 'from' from the
     * server. last is the highest message id seen and the parameter of channel_get_news. Apart
     * from the reset in onCreateView, last only ever grows.
     */
    private int from = 0;
    private int last = 0;

    /**
     * Requests a page with channel_get_messages and the current from. The response goes to an
     * AsyncLoad task, which parses it and inserts each message into the database on a background
     * thread. A failure shows a long toast and stops both spinners.
     */
    private void getBoardsMessages() {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                new AsyncLoad().execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                spinKitView.setVisibility(View.GONE);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_get_messages");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("from", String.valueOf(from));
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Runs on the AsyncTask's background thread. from and last are updated before error is
     * checked. Each entry needs id, user, message, date, reply_of, times_liked, liked, type and
     * file, while format and thumb are optional. If any required field is missing, JSONException
     * escapes, and doInBackground returns an empty list even though earlier entries were already
     * inserted.
     */
    private ArrayList<MessageBoard> parseJSONgetBoardsMessages(String response) throws JSONException {

        ArrayList<MessageBoard> messageBoards = new ArrayList<>();

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        // A positive 'from' becomes the cursor for the next refresh; zero or a missing value keeps
        // the previous cursor.
        if(obj.has("from") && obj.getInt("from") > 0 ){
            from = obj.getInt("from");
        }

        // last only moves forward. For example, last 80 with a response last of 75 stays 80.
        if(obj.has("last") && obj.getInt("last") > last ){
            last = obj.getInt("last");
        }

        if (error == 0) {
            JSONArray messages = obj.getJSONArray("results");

            for (int i = 0; i < messages.length(); i++) {

                JSONObject jsonObject = messages.getJSONObject(i);
                MessageBoard messageBoard = new MessageBoard();

                int idMsg = jsonObject.getInt("id");
                int user = jsonObject.getInt("user");
                String message = jsonObject.getString("message");
                String date = jsonObject.getString("date");
                int reply_of = jsonObject.getInt("reply_of");
                int times_liked = jsonObject.getInt("times_liked");
                int liked = jsonObject.getInt("liked");
                int type = jsonObject.getInt("type");
                String file = jsonObject.getString("file");

                if (jsonObject.has("format")) {
                    messageBoard.setFormat(jsonObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);
                messageBoard.setId(idMsg);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);
                if (jsonObject.has("thumb")) {
                    messageBoard.setThumb(jsonObject.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase, getActivity());
                messageBoards.add(messageBoard);

            }
        }

        return messageBoards;
    }

    /**
     * Replies whose parent wasn't in the list when they arrived. They are kept across loads and
     * retried at the end of every merge.
     */
    private final ArrayList<MessageBoard> not_found = new ArrayList<>();

    /**
     * Merges a batch into the shared list. Top-level messages that are not already present are
     * appended when new_msgs is true, or put at the front for older pages. A reply goes to the
     * front of the reply list of each parent whose id equals its reply_of; with no parent found,
     * it waits in not_found. For example, if reply 51 comes before its parent 50 in the same
     * batch, it waits first and is attached when addNotFoundMessages runs at the end of this call.
     */
    private void loadMessages2(ArrayList<MessageBoard> messageBoards, boolean new_msgs) {
        for (MessageBoard messageBoard : messageBoards) {
            if (messageBoard.getReply_of() == 0) {
                if (!messageBoardsFinal.contains(messageBoard)) {
                    if (new_msgs) {
                        messageBoardsFinal.add(messageBoard);
                    } else {
                        messageBoardsFinal.add(0, messageBoard);
                    }
                }
            } else {
                boolean found = false;
                for (MessageBoard msg : messageBoardsFinal) {
                    if (messageBoard.getReply_of() == msg.getId()) {
                        if (!msg.getBoardsReply().contains(messageBoard)) {
                            msg.getBoardsReply().add(0, messageBoard);
                        }
                        found = true;
                    }
                }
                if (!found) {
                    not_found.add(messageBoard);
                }
            }
        }

        addNotFoundMessages();

        if (messageBoardsFinal.size() > 0) {
            emptyPageMessages.setVisibility(View.GONE);
        } else {
            emptyPageMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries each waiting message. A reply whose parent is now present is put at the front of
     * that parent's replies and marked added=1, and it is also marked when it was already there.
     * After that, not_found keeps only the entries still marked 0, so an attached reply is not
     * retried.
     */
    private void addNotFoundMessages() {
        for (MessageBoard messageBoard : not_found) {
            if (messageBoard.getReply_of() == 0) {
                if (!messageBoardsFinal.contains(messageBoard)) {
                    messageBoardsFinal.add(0, messageBoard);
                }
            } else {
                for (MessageBoard msg : messageBoardsFinal) {
                    if (messageBoard.getReply_of() == msg.getId()) {
                        if (!msg.getBoardsReply().contains(messageBoard)) {
                            messageBoard.setAdded(1);
                            msg.getBoardsReply().add(0, messageBoard);
                        } else {
                            messageBoard.setAdded(1);
                        }
                    }
                }
            }
        }

        ArrayList<MessageBoard> new_array = new ArrayList<>();
        for (MessageBoard messageBoard : not_found) {
            if (messageBoard.getAdded() == 0) {
                new_array.add(messageBoard);
            }
        }
        not_found.clear();
        not_found.addAll(new_array);
    }

    /**
     * Posts channel_delete_message for one message of the given board to the channel endpoint.
     * Both the response and the error handling are skipped once the fragment is detached.
     */
    public void deleteMessageBoard(final int idBoard, final MessageBoard messageBoard) {

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/channel.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (isAdded() && getActivity() != null) {
                    try {
                        parseJSONdeleteMessage(response, messageBoard);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded() && getActivity() != null) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_delete_message");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("channel", String.valueOf(idBoard));
                params.put("message", String.valueOf(messageBoard.getId()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * When error is 0, deletes the message locally and emits session_delete_message for it and for
     * each of its replies, keyed by session and event id. It then removes the message from its
     * parent's reply list, or from the top level when reply_of is 0. A non-zero error shows the
     * no-internet toast.
     */
    private void parseJSONdeleteMessage(String response, final MessageBoard messageBoard) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        if (error == 0) {
            boardsMessagesDAOImplem.deleteMessage(eventDatabase, messageBoard.getId(), getActivity());
            Socket mSocket = SocketInstance.getInstance();
            mSocket.emit("session_delete_message",
                    agenda.getId(),
                    PreferencesNorralix.getIdEvent(getActivity()),
                    messageBoard.getId());
            for (MessageBoard msg_reply: messageBoard.getBoardsReply()) {
                mSocket.emit("session_delete_message",
                        agenda.getId(),
                        PreferencesNorralix.getIdEvent(getActivity()),
                        msg_reply.getId());
            }

            if (messageBoard.getReply_of() != 0) {

                for (MessageBoard msg : messageBoardsFinal) {
                    if (msg.getId() == messageBoard.getReply_of()) {
                        msg.getBoardsReply().remove(messageBoard);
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
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks for messages after last with channel_get_news. Parsing runs on the main thread in the
     * response listener, and the board is marked read even when parsing fails. Network errors are
     * ignored.
     */
    private void getNewBoardMessages() {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetNewBoardMessages(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setMessageReaded();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "channel_get_news");
                params.put("channel", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("last", String.valueOf(last));
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);

    }

    /**
     * Reads the same fields as the page parser and stores each message. New messages are merged at
     * the bottom, and the scroll and redraw happen only when at least one message came back.
     */
    private void parseJSONgetNewBoardMessages(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        // Moves last forward before error is checked, using the same only-if-larger rule as the
        // page parser.
        if(obj.has("last") && obj.getInt("last") > last ){
            last = obj.getInt("last");
        }

        if (error == 0) {
            ArrayList<MessageBoard> messageBoards = new ArrayList<>();

            JSONArray messages = obj.getJSONArray("results");

            for (int i = 0; i < messages.length(); i++) {

                JSONObject jsonObject = messages.getJSONObject(i);
                MessageBoard messageBoard = new MessageBoard();

                int idMsg = jsonObject.getInt("id");
                int user = jsonObject.getInt("user");
                String message = jsonObject.getString("message");
                String date = jsonObject.getString("date");
                int reply_of = jsonObject.getInt("reply_of");
                int times_liked = jsonObject.getInt("times_liked");
                int liked = jsonObject.getInt("liked");
                int type = jsonObject.getInt("type");
                String file = jsonObject.getString("file");

                if (jsonObject.has("format")) {
                    messageBoard.setFormat(jsonObject.getString("format"));
                }

                messageBoard.setFile(file);
                messageBoard.setType(type);
                messageBoard.setId(idMsg);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);
                if (jsonObject.has("thumb")) {
                    messageBoard.setThumb(jsonObject.getString("thumb"));
                }

                boardsMessagesDAOImplem.insert(messageBoard, eventDatabase, getActivity());
                messageBoards.add(messageBoard);

            }

            if (messageBoards.size() > 0) {
                loadMessages2(messageBoards, true);
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Posts board_set_readed for this board. The response is parsed only to check its fields, and
     * network errors are ignored.
     */
    private void setMessageReaded() {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONsetMessageReaded(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_set_readed");
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);

    }

    private void parseJSONsetMessageReaded(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        obj.getInt("error");
        obj.getString("error_name");

    }

    /**
     * Posts the given like or unlike action with the message id and the board. Local state changes
     * in the parser only after the server confirms.
     */
    private void likeMessageBoard(final String action, final MessageBoard messageBoard) {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/index.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    parseJSONlikeMessageBoard(response, action, messageBoard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("message_id", String.valueOf(messageBoard.getId()));
                params.put("board", String.valueOf(idBoard));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * When error is 0 and node channels are on, emits like_board_message or dislike_board_message
     * according to the action. It then flips local state from the message's own liked flag: 0
     * becomes liked with +1, anything else becomes unliked with -1. For example, liked 0 and
     * times_liked 4 become liked 1 and 5.
     */
    private void parseJSONlikeMessageBoard(String response, String action, final MessageBoard messageBoard) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String errorName = obj.getString("error_name");

        if (error == 0) {
            if(PreferencesNorralix.getNodeChannels(getActivity())) {
                Socket mSocket = SocketInstance.getInstance();
                if(action.equals(action_like)) {
                    mSocket.emit("like_board_message", messageBoard.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                }else if(action.equals(action_unlike)){
                    mSocket.emit("dislike_board_message", messageBoard.getId(), board.getId(), PreferencesNorralix.getIdEvent(getActivity()));
                }
            }
            if (messageBoard.getLiked() == 0) {
                clickLikeMsg(messageBoard,1,1);
            } else {
                clickLikeMsg(messageBoard,0,-1);
            }
        }

    }

    /**
     * Saves the liked flag by message id. It then walks every top-level message and its replies,
     * applies like and add to each entry with that id, and saves the new count.
     */
    public void clickLikeMsg(MessageBoard messageBoard, int like, int add) {

        boardsMessagesDAOImplem.likeMessage(eventDatabase, messageBoard.getId(), like, getActivity());

        for (MessageBoard messageBoard1 : messageBoardsFinal) {
            if (messageBoard1.getId() == messageBoard.getId()) {
                messageBoard1.setLiked(like);
                messageBoard1.setTimes_liked(messageBoard1.getTimes_liked() + add);
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard1, getActivity());
            } else {
                for (MessageBoard messageBoard2 : messageBoard1.getBoardsReply()) {
                    if (messageBoard2.getId() == messageBoard.getId()) {
                        messageBoard2.setLiked(like);
                        messageBoard2.setTimes_liked(messageBoard2.getTimes_liked() + add);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard2, getActivity());
                    }
                }
            }

            boardMessageAdapter.updateReplies();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        ArrayList<String> options = new ArrayList<>();

        // Image options exist only when the board allows images, the PDF option only when it
        // allows PDFs.
        if (board.getChat_images() == 1) {
            options.add(getString(R.string.sheet_camera));
            options.add(getString(R.string.sheet_cameraRoll));
        }
        if (board.getChat_pdf() == 1) {
            options.add(getString(R.string.sheet_pdf));
        }

        pictureDialog.setItems(options.toArray(new String[options.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice is matched by its label text because positions shift with
                        // which options are present. For example, a PDF-only board lists one item,
                        // at index 0.
                        String selected = options.get(which);
                        if (selected.equals(getString(R.string.sheet_camera))) {
                            takePhotoFromCamera();
                        } else if (selected.equals(getString(R.string.sheet_cameraRoll))) {
                            choosePhotoFromGallary();
                        } else if (selected.equals(getString(R.string.sheet_pdf))) {
                            // Any app that returns content of type application/pdf can answer. The
                            // result comes back under the PDF request code.
                            Intent intent_upload = new Intent();
                            intent_upload.setAction(Intent.ACTION_GET_CONTENT);
                            intent_upload.setType("application/pdf");
                            startActivityForResult(Intent.createChooser(intent_upload, "Select File"), PDF);
                        }

                    }
                });
        pictureDialog.show();
    }

    /**
     * Picks an image from the media store. The GALLERY result then decodes, scales and sends it
     * straight away.
     */
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * Runs only when some app can handle image capture. It creates a temp file, shares it through
     * the FileProvider authority and asks the camera to write the full-size picture there. If the
     * file can't be created, a toast is shown and no camera opens.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
            }

            if (photoFile != null) {
                Uri ruta_photo = FileProvider.getUriForFile(getActivity(),
                        "com.norralix.eventsbox.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ruta_photo);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Saved for the CAMERA result, which reads the picture from this path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Acts only on RESULT_OK. Camera and gallery images are scaled to fit 1200 px, JPEG-encoded to
     * base64 and sent at once as type 1 'image' with empty text. A PDF is only staged and shown in
     * the preview, and it is sent on the next tap of send.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY:
                    if (data != null) {
                        Uri contentURI = data.getData();
                        try {
                            Bitmap thumbnail = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                            bitmap = thumbnail;
                            // Scales so that the longer side becomes 1200 px before encoding.
                            bitmap = scaleDown(thumbnail, 1200, true);
                            String convertido = BitMapToString(bitmap);
                            spinKitViewMessages.setVisibility(View.VISIBLE);
                            sendMessageChat(1, convertido, "", "image");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case CAMERA:
                    File file = new File(mCurrentPhotoPath);
                    Bitmap photo = null;
                    try {
                        photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(file));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photo != null) {
                        photo = scaleDown(photo, 1200, true);
                        String convertido = BitMapToString(photo);
                        spinKitViewMessages.setVisibility(View.VISIBLE);
                        sendMessageChat(1, convertido, "", "image");
                    }
                    break;
                case PDF:
                    File myFile;
                    Uri returnUri = data.getData();
                    String fileUrl = returnUri.toString();
                    myFile = new File(fileUrl);
                    String displayName = "";
                    // The display name comes from the provider's DISPLAY_NAME column for content
                    // URIs, or from the file name for file URIs. Any other scheme leaves it empty.
                    if (fileUrl.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getActivity().getContentResolver().query(returnUri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else if (fileUrl.startsWith("file://")) {
                        displayName = myFile.getName();
                    }

                    // Reads the whole file into memory and base64-encodes it. A failure is only
                    // printed, so nothing is staged and the preview stays hidden.
                    try (InputStream inputStream = getActivity().getContentResolver().openInputStream(returnUri)) {
                        byte[] fileBytes = readBytes(inputStream);
                        String base64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                        selected_base64 = base64;
                        pdf_layout.setVisibility(View.VISIBLE);
                        pdf_text.setText(displayName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DOC:
                    break;
                // Registers the socket handlers again, since they were removed before the reply
                // screen opened. Messages in the 'messages' extra are merged and last is raised to
                // the highest id among them. Ids in the 'deleted' extra are then removed one by
                // one.
                case REPLIES:
                    initSocket();
                    if (data.hasExtra("messages")) {
                        ArrayList<MessageBoard> messageBoards = (ArrayList<MessageBoard>) data.getSerializableExtra("messages");
                        loadMessages2(messageBoards, true);
                        boardMessageAdapter.updateReplies();
                        boardMessageAdapter.notifyDataSetChanged();
                        for (MessageBoard messageBoard : messageBoards) {
                            if (messageBoard.getId() > last){
                                last = messageBoard.getId();
                            }
                        }
                        setMessageReaded();
                    }
                    if (data.hasExtra("deleted")) {
                        ArrayList<Integer> deleted = (ArrayList<Integer>) data.getSerializableExtra("deleted");
                        for (Integer delete: deleted) {
                            deleteMessage(delete);
                        }
                    }
                    break;


            }
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The caller closes the stream.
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
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps the output into
     * lines of 76 characters.
     */
    public String BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * Uses the smaller of the two ratios, so both sides fit within maxImageSize and the aspect
     * ratio is kept. For example, 4000x3000 with 1200 gives ratio 0.3 and 1200x900. Smaller images
     * are scaled up: 600x400 gives ratio 2 and 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Parses a page response on a background thread, then merges the result and updates the views
     * on the main thread.
     */
    private class AsyncLoad extends AsyncTask<String, String, ArrayList<MessageBoard>> {

        @Override
        protected ArrayList<MessageBoard> doInBackground(String... strings) {
            ArrayList<MessageBoard> messageBoards = new ArrayList<>();
            try {
                messageBoards = parseJSONgetBoardsMessages(strings[0]);
            } catch (JSONException e) {
                e.printStackTrace();

            }

            return messageBoards;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageBoard> messageBoards) {
            super.onPostExecute(messageBoards);

            spinKitView.setVisibility(View.GONE);
            boolean empty = false;
            // On the first load the list was empty, so the list scrolls to the bottom and redraws
            // everything. On later loads the older messages were put at the front, so only the
            // first delta positions are reported as inserted. For example, 20 messages plus 15
            // older ones give delta 15 at positions 0 to 14. Replies added to existing parents
            // don't change the size.
            int size_old = messageBoardsFinal.size();

            if (messageBoardsFinal.size() == 0) {
                empty = true;
            }

            loadMessages2(messageBoards,false);

            if (empty) {
                layoutManager.scrollToPosition(messageBoardsFinal.size() - 1);
                boardMessageAdapter.updateReplies();
                boardMessageAdapter.notifyDataSetChanged();
            } else {
                int delta_items = messageBoardsFinal.size() - size_old;
                boardMessageAdapter.notifyItemRangeInserted(0, delta_items);
                boardMessageAdapter.updateReplies();
            }

            if (messageBoardsFinal.size() > 0) {
                emptyPageMessages.setVisibility(View.GONE);
            } else {
                emptyPageMessages.setVisibility(View.VISIBLE);
            }

            // From here on, pull-to-refresh may request older pages. The board is then marked read
            // on the server.
            refresh_enabled = true;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            setMessageReaded();

        }
    }
    /**
     * False until the first page is merged. While false, pull-to-refresh only stops its spinner.
     */
    private boolean refresh_enabled = false;

    /**
     * Registered in a field initializer, so registration happens when the fragment is constructed,
     * before it is created, as registerForActivityResult requires. A grant opens the picker; a
     * denial shows a dialog with the camera permission text.
     */
    final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            if (isGranted) {
                                showPictureDialog();
                            } else {
                                new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.camera_permission))
                                        .setCancelable(true)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                        }
                    });

}
