/*
 * Binds a list of board messages into RecyclerView rows, each showing the text, an attached image
 * or PDF link, like and reply counts, and up to two replies in a nested list. onBindViewHolder
 * points every tap at the OnItemClickListener given by the host and loads images with Picasso. It
 * also starts a background task that looks up the author's Attendee through AttendeeDAOImplem and
 * EventDatabase, then fills in the name and avatar. Because holders are recycled, the name view is
 * tagged with the bound message, and the task drops its result if the tag has changed by the time
 * it finishes. Nested reply rows use BoardMessageReplyAdapter2 and send their events to the same
 * listener, except photo taps, which open a dialog built here.
 */
package com.norralix.eventsbox.boards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.TouchImageView;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.AttendeeDAOImplem;
import com.norralix.eventsbox.model.Attendee;
import com.norralix.eventsbox.model.MessageBoard;
import com.norralix.eventsbox.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BoardMessageAdapter extends RecyclerView.Adapter<BoardMessageAdapter.MyViewHolder> {
    private final ArrayList<MessageBoard> messageBoardArrayList;
    private final Context activity;
    private final BoardMessageAdapter.OnItemClickListener listener;
    private final EventDatabase eventDatabase;
    private final AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Holds the reply adapter from the most recent bind only; updateReplies rebinds every row
     * instead.
     */
    private BoardMessageReplyAdapter2 adapter = null;
    private final int chatDisable;

    /**
     * The constructor keeps the caller's list itself rather than a copy, so later changes to it
     * appear after a notify call such as updateReplies.
     */
    public BoardMessageAdapter(Context activity, int chatDisable,ArrayList<MessageBoard> messageBoardArrayList, final BoardMessageAdapter.OnItemClickListener listener,AttendeeDAOImplem attendeeDAOImplem,EventDatabase eventDatabase){
        this.activity = activity;
        this.chatDisable = chatDisable;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    /**
     * Callbacks the host implements; each one gets the MessageBoard the tapped view was bound to,
     * which for nested rows is the reply rather than the parent message.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard messageBoard);
        void likeMessage(MessageBoard messageBoard);
        void openPhoto(MessageBoard messageBoard,ImageView imageView);
        void deleteMessage(MessageBoard messageBoard);
        void replyMessage(MessageBoard messageBoard);
        void seeReplies(MessageBoard messageBoard);
    }

    @Override
    public BoardMessageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_message_board_new,parent,false);
        return new BoardMessageAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoardMessageAdapter.MyViewHolder holder, final int position) {
        // bind sets listeners for liked and userImage that the code below replaces with ones
        // calling the same methods for the same message, so the later ones are the ones that run.
        holder.bind(messageBoardArrayList.get(position),listener);
        final MessageBoard msg = messageBoardArrayList.get(position);

        holder.liked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.likeMessage(msg);
            }
        });
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(msg);
            }
        });
        holder.noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(msg);
            }
        });

        // An empty file string means no attachment, so both the image and the PDF views are
        // hidden; getFile, getFormat and getThumb must not return null here. A format of "pdf" or
        // a file name such as "notes.pdf" counts as a PDF, and the PDF view shows the raw file
        // string as link text.
        if (! msg.getFile().equals("")){
            if (msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")) {
                holder.uploadImage.setVisibility(View.GONE);
                holder.pdf_layout.setVisibility(View.VISIBLE);
                holder.pdf_text.setText(msg.getFile());
                holder.pdf_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferencesApp.openUrl(msg.getFile(),activity);
                    }
                });
            } else {
                holder.uploadImage.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);
                // A non-empty thumbnail is loaded in place of the full file; fit() waits until the
                // view has been measured, and the placeholder shows until the load completes.
                if (! msg.getThumb().equals("")){
                    Picasso.get().load(msg.getThumb()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);
                } else {
                    Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable.emptybackground).centerCrop().into(holder.uploadImage);
                }
                holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openPhoto(msg,holder.uploadImage);
                    }
                });
            }
        } else {
            holder.uploadImage.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }
        // Both branches give the same text, for example 0 gives "0" and 5 gives "5".
        if (msg.getTimes_liked() == 0){
            holder.numberLikes.setText("0");
        } else {
            holder.numberLikes.setText(msg.getTimes_liked()+"");
        }
        // Any nonzero liked flag shows the filled icon, and 0 shows the outline icon.
        if (msg.getLiked() == 0){
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }
        // The empty check runs before trimming, so a message made only of spaces stays visible
        // with blank text.
        if (messageBoardArrayList.get(position).getMessage().equals("")){
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(messageBoardArrayList.get(position).getMessage().trim());
        }
        holder.timeMsg.setText(ParseLocalTime.parseDayHour(messageBoardArrayList.get(position).getDateLocal(activity)));
        // The tag is set before the lookup starts so onPostExecute can compare it by identity; if
        // this holder is rebound to another message first, the tag differs and the old result is
        // dropped.
        holder.nameAttendee.setTag(msg);
        // The thread pool executor lets lookups for several visible rows run in parallel instead
        // of one after another on the default serial executor.
        new select_attendess(activity,msg,eventDatabase,attendeeDAOImplem,holder.userImage,holder.noImage,holder.nameAttendee).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // At most two replies are shown inline, so the see-replies link appears only when more
        // exist: 3 replies show two rows plus the link, while 2 replies show two rows and no link.
        if (msg.getBoardsReply().size() > 2){
            holder.seeReplies.setVisibility(View.VISIBLE);
            holder.seeReplies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.seeReplies(msg);
                }
            });
        } else {
            holder.seeReplies.setVisibility(View.GONE);
        }
        String replyNumber;
        // The holder is recycled, so its reply list must be emptied first or the replies of the
        // message it showed before would remain. The contains checks rely on MessageBoard equality
        // to keep the same reply from being added twice.
        holder.fewReplies.clear();
        if (msg.getBoardsReply().size() > 0){
            if(!holder.fewReplies.contains(msg.getBoardsReply().get(0))){
                holder.fewReplies.add(msg.getBoardsReply().get(0));
            }
            if(msg.getBoardsReply().size() > 1){
                if(!holder.fewReplies.contains(msg.getBoardsReply().get(1))){
                    holder.fewReplies.add(msg.getBoardsReply().get(1));
                }
            }
             // The counter shows the total number of replies, not the number shown inline; for
             // example 5 replies show "5" beside two rows.
             replyNumber = String.valueOf(msg.getBoardsReply().size());
        } else {
            replyNumber = 0 + "";
        }
        holder.numberAnswers.setText(replyNumber);


        // A new layout manager and reply adapter are created on every bind; the nested adapter
        // receives the holder's fewReplies list, which was refilled above.
        RecyclerView recyclerView = holder.itemView.findViewById(R.id.listRepliesBoard);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        adapter = new BoardMessageReplyAdapter2(activity, holder.fewReplies,
                new BoardMessageReplyAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(final MessageBoard messageBoard) {
                        listener.onItemClick(messageBoard);
                    }

                    @Override
                    public void likeMessage(final MessageBoard messageBoard) {
                      listener.likeMessage(messageBoard);
                    }

                    @Override
                    public void openPhoto(MessageBoard messageBoard,ImageView imageView) {
                        // Opens the full file of a reply in a cancelable dialog with a transparent
                        // window background; tapping the image closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                        View view1 = inflater.inflate( R.layout.open_image_transparent_background, null );
                        builder.setView( view1 );
                        builder.setCancelable(true);
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TouchImageView open_iamgeView = view1.findViewById( R.id.open_image );


                        Picasso.get().load(messageBoard.getFile()).into(open_iamgeView);
                        if (open_iamgeView.isZoomed()) {
                            open_iamgeView.setZoom(0);
                        }
                        alertDialog.show();




                        open_iamgeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                alertDialog.dismiss();
                            }
                        });

                    }

                    // The argument is ignored: this opens the replies of the parent message
                    // captured as msg, not those of the tapped reply.
                    @Override
                    public void openReplies(MessageBoard messageBoard) {
                        listener.seeReplies(msg);
                    }

                    @Override
                    public void deleteMessage(MessageBoard messageBoard) {
                          listener.deleteMessage(messageBoard);
                    }


                },attendeeDAOImplem,eventDatabase);


        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the inner list does not scroll on its own and scroll gestures
        // go to the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        adapter.notifyDataSetChanged();

    }

    /**
     * Rebinding every row rebuilds each row's reply list from the current message data. Nothing
     * happens until at least one row has been bound, because adapter is still null before then.
     */
    public void updateReplies() {
        if (adapter != null){
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    /**
     * Uses the message's id as the item id, widened to long.
     */
    public long getItemId(int i) { return messageBoardArrayList.get(i).getId(); }

    /**
     * Finds each row view once per holder. fewReplies belongs to the holder, holds at most two
     * replies at a time, and is the list the nested adapter displays.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final ImageView userImage;
        final TextView noImage;
        final TextView nameAttendee;
        final TextView timeMsg;
        final TextView text;
        final ImageView uploadImage;
        final ImageView liked;
        final TextView numberLikes;
        final ImageView answer;
        final TextView numberAnswers;
        final TextView seeReplies;

        final TextView pdf_text;
        final LinearLayout pdf_layout;

        final ArrayList<MessageBoard> fewReplies;
        final LinearLayout mConstraintLayout;

        public MyViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.mes_user_image);
            noImage = view.findViewById(R.id.mes_user_noimage);
            nameAttendee = view.findViewById(R.id.mes_name);
            timeMsg = view.findViewById(R.id.mes_time);
            text = view.findViewById(R.id.mes_text);
            uploadImage = view.findViewById(R.id.mes_upload_image);
            liked = view.findViewById(R.id.mes_like);
            numberLikes = view.findViewById(R.id.mes_number_like);
            answer = view.findViewById(R.id.mes_text_icon);
            numberAnswers = view.findViewById(R.id.mes_number_answers);
            seeReplies = view.findViewById(R.id.mes_see_more_replies);
            mConstraintLayout = view.findViewById(R.id.clickLayoutMessage);
            pdf_text = view.findViewById(R.id.mes_pdf_text);
            pdf_layout = view.findViewById(R.id.mes_pdf_layout);
            fewReplies  = new ArrayList<>();
        }


        /**
         * The listeners capture the message passed in, so each tap reports the message bound most
         * recently. A tap on the row layout opens the replies, and a long press asks to delete;
         * returning true consumes the long press so no click follows it.
         */
        public void bind(final MessageBoard messageBoard, final BoardMessageAdapter.OnItemClickListener listener){
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });
            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });

            nameAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });


            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.likeMessage(messageBoard);
                }
            });

            mConstraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.seeReplies(messageBoard);
                }
            });
            mConstraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.deleteMessage(messageBoard);
                    return true;
                }
            });

        }
    }

    /**
     * Takes the part after the first space and keeps hour and minute, so a value ending in "
     * 14:05:33" gives "14:05". It throws ArrayIndexOutOfBoundsException if there is no space or no
     * colon.
     */
    private String parseDateTimes(String date){
        String[] split = date.split(" ")[1].split(":");
        return split[0] + ":" + split[1];
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form and formats it as an abbreviated month name, a comma
     * and the day, followed by " · ", using the default locale; input in any other form throws
     * ParseException.
     */
    private String parseDate(String date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date data = df.parse(date);
        return new SimpleDateFormat("MMM, d").format(data) + " · ";
    }

    /**
     * Looks up the message author off the main thread; onPostExecute then updates the name, avatar
     * and initial views on the main thread.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee>{

        private final MessageBoard messageBoard;
        private final EventDatabase eventDatabase;
        private final AttendeeDAOImplem attendeeDAOImplem;
        private final ImageView imageView;
        private final TextView noImage;
        private final TextView textView;
        private final Context context;

        public select_attendess(Context context, MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem,
                                ImageView imageView, TextView noImage, TextView textView){
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
            this.noImage = noImage;
            this.context = context;

        }

        /**
         * Looks up the attendee by the message's user value; the Integer parameters are not read.
         */
        protected Attendee doInBackground(Integer... param) {
            return  attendeeDAOImplem.selectAttendee(eventDatabase,messageBoard.getUser(),context);

        }


        protected void onPostExecute(Attendee attendee) {
            super.onPostExecute(attendee);
            // This is a reference comparison with the message tagged in onBindViewHolder, so a
            // holder rebound to an equal but different object also drops the result.
            if (textView.getTag() != messageBoard) {
                return;
            }

            // The full name is set first and replaced by the user-deleted text in the branch
            // below.
            textView.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));

            // An id of 0 is treated as a missing author: the generic avatar is shown, the initial
            // badge is hidden, and the name becomes the user-deleted string.
            if (attendee.getId() == 0){
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                imageView.setVisibility(View.VISIBLE);
                noImage.setVisibility(View.GONE);
                textView.setText(activity.getResources().getString(R.string.user_deleted));
            } else {
                String attendeeImg = attendee.getImg(activity);

                // A non-empty image address is shown through ImageLoader. Otherwise a badge with
                // the first letter of the name is shown, for example "Ana" gives "A", and an empty
                // name gives "-".
                if (! attendeeImg.equals("")){
                    ImageLoader.getInstance().displayImage(attendee.getImg(activity), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    noImage.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.GONE);
                    noImage.setVisibility(View.VISIBLE);

                    String name ;

                    if (! attendee.getName(context).equals("")){
                        char n = attendee.getName(context).charAt(0);
                        name = String.valueOf(n);
                    } else {
                        name = "-";
                    }
                    noImage.setText(name);
                    noImage.setAlpha(0.7f);
                    // The badge background must be a GradientDrawable, or this cast throws; it is
                    // tinted with the color from PreferencesNorralix.
                    GradientDrawable gradientDrawable = (GradientDrawable)noImage.getBackground();
                    // The same GradientDrawable is recolored and set back on the view, so its
                    // shape from the layout stays while only the fill color changes.
                    gradientDrawable.setColor(PreferencesNorralix.getColor(context)); // Specify the color of the drawable
                    noImage.setBackground(gradientDrawable);
                } }


            // The avatar click listener is set again once the lookup finishes, even when the
            // avatar view has just been hidden in favour of the initial badge.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(messageBoard);
                }
            });
        }
    }
}
