/*
 * Fills RecyclerView rows from a list of MessageBoard messages. Each row shows the message text, a
 * day-and-hour stamp, a like count with a heart icon, an optional attachment (a tappable PDF name
 * or a Picasso-loaded picture) and the author's full name and avatar. MyViewHolder.bind runs first
 * on each bind. It routes a row tap to openReplies, a long press to deleteMessage, author taps to
 * onItemClick and the heart to likeMessage; onBindViewHolder then sets content and visibility. The
 * author is looked up synchronously through AttendeeDAOImplem and EventDatabase, keyed by the
 * message's user, and the avatar picture is loaded with Universal Image Loader.
 */
package com.norralix.eventsbox.boards;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Date;
import java.util.List;

public class BoardMessageReplyAdapter2 extends RecyclerView.Adapter<BoardMessageReplyAdapter2.MyViewHolder> {

    private final Context activity;
    /**
     * Backing list indexed directly by position in onBindViewHolder and getItemCount; the adapter
     * only reads it.
     */
    private final List<MessageBoard> messageBoardArrayList;
    private final OnItemClickListener listener;
    /**
     * Together with eventDatabase, used on every bind to resolve the message author from
     * MessageBoard.getUser().
     */
    private final AttendeeDAOImplem attendeeDAOImplem;
    private final EventDatabase eventDatabase;

    /**
     * Host callbacks. openReplies receives taps on the row itself, and openPhoto receives picture
     * taps, set in onBindViewHolder, together with the tapped ImageView.
     */
    public interface OnItemClickListener {
        void openReplies(MessageBoard item);
        void onItemClick(MessageBoard item);
        void openPhoto(MessageBoard item, ImageView imageView);
        void likeMessage(MessageBoard item);
        void deleteMessage(MessageBoard item);
    }

    /**
     * Finds the row's views once from item_listview_message_board_reply, so rebinding a recycled
     * row needs no further lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView messageBoard;
        public final TextView dateAttendee;
        public final TextView nameAttendee;
        public final ImageView attendeeBoard;
        public final TextView times_liked;
        public final ImageView liked;
        /**
         * Text badge shown in place of the avatar picture when the author's image URL is empty or
         * null.
         */
        public final TextView noImage;
        /**
         * Shows the attached picture; it is hidden for PDFs and when the message has no file.
         */
        public final ImageView imageBoard;
        final TextView pdf_text;
        final LinearLayout pdf_layout;

        public MyViewHolder(View view) {
            super(view);
            messageBoard = (TextView) view.findViewById(R.id.itenMessageBoard);
            dateAttendee = (TextView) view.findViewById(R.id.dateMessageBoard);
            nameAttendee = (TextView) view.findViewById(R.id.attendeeBoard);
            attendeeBoard = (ImageView) view.findViewById(R.id.itemImageBoard);
            times_liked = (TextView) view.findViewById(R.id.message_board_times_liked);
            liked = (ImageView) view.findViewById(R.id.message_board_like);
            imageBoard = (ImageView) view.findViewById(R.id.iteamImageBoard);
            noImage = (TextView) view.findViewById(R.id.noImageBoard);
            pdf_text = (TextView) view.findViewById(R.id.mes_pdf_text);
            pdf_layout = (LinearLayout) view.findViewById(R.id.mes_pdf_layout);
        }

        /**
         * Called on every bind, and each setter replaces the previous item's listener, so a
         * recycled row reports its current item. Taps on the avatar, badge, name or heart go to
         * their own listeners rather than to the row's openReplies listener.
         */
        public void bind(final MessageBoard item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openReplies(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.deleteMessage(item);
                    // Returning true marks the long press as handled, so it does not also count as
                    // a tap that opens replies.
                    return true;
                }
            });
            attendeeBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            noImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            nameAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            liked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.likeMessage(item);
                }
            });
        }
    }


    /**
     * Stable ids are not enabled and getItemId is not overridden, so RecyclerView tracks rows by
     * position only.
     */
    public BoardMessageReplyAdapter2(Context activity, List<MessageBoard> messageBoardArrayList, final OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_message_board_reply, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        // Both branches give the count's decimal text, e.g. 0 gives "0" and 7 gives "7".
        if (msg.getTimes_liked() == 0) {
            holder.times_liked.setText("0");
        } else {
            holder.times_liked.setText(msg.getTimes_liked() + "");
        }

        // A liked value of 0 shows the outline heart; any other value shows the filled like icon.
        if (msg.getLiked() == 0) {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        } else {
            holder.liked.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_like_board));
        }

        // Only an exactly empty message hides the text. A whitespace-only message keeps the view
        // visible and shows an empty string after trim(). Visibility is set in both branches
        // because a recycled row may carry the other state.
        if (messageBoardArrayList.get(position).getMessage().equals("")) {
            holder.messageBoard.setVisibility(View.GONE);
        } else {
            holder.messageBoard.setVisibility(View.VISIBLE);
            holder.messageBoard.setText(messageBoardArrayList.get(position).getMessage().trim());
        }

        // The message's local date from getDateLocal is reduced to a day-and-hour string by
        // ParseLocalTime.parseDayHour.
        holder.dateAttendee.setText(ParseLocalTime.parseDayHour(
                messageBoardArrayList.get(position).getDateLocal(activity)));

        // An empty file string means no attachment and hides both the picture and the PDF row;
        // otherwise exactly one of the two is shown.
        if (!msg.getFile().equals("")) {
            // A file counts as a PDF when its format is "pdf" or its path contains ".pdf"
            // anywhere, e.g. "notes.pdf?v=2". Both checks are case-sensitive, so "NOTES.PDF" with
            // another format takes the picture branch.
            if (msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")) {
                holder.imageBoard.setVisibility(View.GONE);
                holder.pdf_layout.setVisibility(View.VISIBLE);
                holder.pdf_text.setText(msg.getFile());
                holder.pdf_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the file name passes the file string to PreferencesApp.openUrl.
                        PreferencesApp.openUrl(msg.getFile(), activity);
                    }
                });
            } else {
                holder.imageBoard.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);
                // The thumbnail is preferred, and the full file is loaded only when the thumbnail
                // string is empty. fit() sizes the image to the ImageView, and the placeholder
                // shows until the image arrives.
                if (!msg.getThumb().equals("")) {
                    Picasso.get().load(msg.getThumb()).fit().placeholder(R.drawable
                            .emptybackground).centerCrop().into(holder.imageBoard);
                } else {
                    Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable
                            .emptybackground).centerCrop().into(holder.imageBoard);
                }
                holder.imageBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openPhoto(msg, holder.imageBoard);
                    }
                });
            }

        } else {
            holder.imageBoard.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

        // Runs synchronously on the bind thread. The result is used without a null check, so the
        // DAO must return an Attendee for every user id.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser(), activity);
        // First and last name are joined by one space, e.g. "F" and "L" give "F L"; an empty last
        // name leaves a trailing space.
        holder.nameAttendee.setText(attendee.getName(activity) + " " + attendee.getLastName(activity));

        // There are three avatar cases. A non-empty URL loads the picture, an empty URL shows the
        // initial badge, and a null URL is treated as a deleted user.
        if (attendee.getImg(activity) != null) {
            if (!attendee.getImg(activity).equals("")) {
                holder.attendeeBoard.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                // Loaded through ImageLoader without any shape transform.
                ImageLoader.getInstance().displayImage(attendee.getImg(activity), holder.attendeeBoard);
            } else {
                holder.attendeeBoard.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                // The badge holds the name's first character, e.g. "Sam" gives "S"; an empty name
                // gives "-".
                if (!attendee.getName(activity).equals("")) {
                    String first_name = String.valueOf(attendee.getName(activity).charAt(0));
                    holder.noImage.setText(first_name);
                } else {
                    holder.noImage.setText("-");
                }
                holder.noImage.setAlpha(0.7f);
                // This cast requires the badge background in the layout to be a GradientDrawable.
                // The badge is tinted with the colour from PreferencesNorralix.
                GradientDrawable gdDefault = (GradientDrawable) holder.noImage.getBackground();
                gdDefault.setColor(PreferencesNorralix.getColor(activity));
                holder.noImage.setBackground(gdDefault);
            }
        } else {
            // A null URL is treated as a deleted user. The avatar is removed from layout with
            // GONE, the badge shows "--", and the name below is replaced.
            holder.attendeeBoard.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);
            holder.noImage.setText("--");
            holder.noImage.setAlpha(0.7f);
            GradientDrawable gdDefault = (GradientDrawable) holder.noImage.getBackground();
            gdDefault.setColor(PreferencesNorralix.getColor(activity));
            holder.noImage.setBackground(gdDefault);
            // Replaces the full name set above with the deleted-user string.
            holder.nameAttendee.setText(activity.getResources().getString(R.string.user_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    /**
     * Looks up the author on a worker thread in doInBackground, then fills the given TextView and
     * ImageView in onPostExecute on the main thread. The full name and the ImageLoader picture are
     * shown, or the flat avatar is used instead.
     */
    private class select_attendess extends AsyncTask<Integer, String, Attendee> {

        private final MessageBoard messageBoard;
        private final EventDatabase eventDatabase;
        private final AttendeeDAOImplem attendeeDAOImplem;
        private final ImageView imageView;
        private final TextView textView;

        public select_attendess(MessageBoard messageBoard, EventDatabase eventDatabase, AttendeeDAOImplem attendeeDAOImplem, ImageView imageView, TextView textView) {
            this.messageBoard = messageBoard;
            this.eventDatabase = eventDatabase;
            this.attendeeDAOImplem = attendeeDAOImplem;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        protected Attendee doInBackground(Integer... integers) {
            // The integer arguments are not read; the user id comes from the stored message.
            return attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser(), activity);
        }

        @Override
        protected void onPostExecute(Attendee a) {
            super.onPostExecute(a);

            textView.setText(a.getName(activity) + " " + a.getLastName(activity));
            // A null image URL means a deleted user, so the flat avatar is shown and the
            // deleted-user label replaces the name.
            if (a.getImg(activity) != null) {
                if (!a.getImg(activity).equals("")) {
                    ImageLoader.getInstance().displayImage(a.getImg(activity), imageView);
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }
            } else {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                textView.setText(activity.getResources().getString(R.string.user_deleted));
            }
        }
    }

    /**
     * Returns the hours and minutes of a "day time" string, e.g. "day 18:40:00" gives "18:40". The
     * input needs a space followed by text with at least one colon, or the array indexing throws.
     */
    private String parseDateTimes(String date) {
        String[] hour = date.split(" ");
        String times[] = hour[1].split(":");
        return times[0] + ":" + times[1];
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns the abbreviated month name and two-digit
     * day followed by " · ". Both patterns use the device's default locale, and input that does
     * not match throws ParseException to the caller.
     */
    private String parseDate(String date) throws ParseException {
        Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        SimpleDateFormat outFormat = new SimpleDateFormat("MMM, dd");
        String date_ = outFormat.format(date1);
        return date_ + " · ";
    }
}
