/*
 * Fills RecyclerView rows from a list of MessageBoard replies. Each row shows the trimmed message,
 * a day-and-hour stamp, a like count with a heart icon, an optional attachment (a tappable PDF
 * name or a Picasso-loaded picture) and the author's name and avatar. On each bind,
 * MyViewHolder.bind first points the row's tap and long-press listeners at the host's
 * OnItemClickListener for that item, then onBindViewHolder sets every view's content and
 * visibility. The author is looked up synchronously through AttendeeDAOImplem and EventDatabase,
 * keyed by the message's user. The adapter keeps the list reference it was given and reads it for
 * counts, ids and binding, so the caller's changes show once the adapter is notified.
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

import com.norralix.eventsbox.CustomView.RoundedBitmap;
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

import java.util.List;

public class BoardMessageReplyAdapter extends RecyclerView.Adapter<BoardMessageReplyAdapter.MyViewHolder> {

    private final Context activity;
    /**
     * Backing list read directly by position in onBindViewHolder, getItemCount and getItemId; the
     * adapter itself never changes it.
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
     * Host callbacks: bind sends taps on the avatar, the initial badge and the name to
     * onItemClick, the heart to likeMessage and a long press on the row to deleteMessage, while
     * onBindViewHolder sends picture taps to openPhoto.
     */
    public interface OnItemClickListener {
        void onItemClick(MessageBoard item);
        void openPhoto(MessageBoard item, ImageView imageView);
        void likeMessage(MessageBoard item);
        void deleteMessage(MessageBoard item);
    }

    /**
     * Finds each view once from board_reply_adapter_layout, so rebinding a recycled row needs no
     * further lookups.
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
        public final ImageView uploadImage;
        final TextView pdf_text;
        final LinearLayout pdf_layout;

        public MyViewHolder(View view) {
            super(view);
            messageBoard = (TextView) view.findViewById(R.id.feed_comment_reply);
            dateAttendee = (TextView) view.findViewById(R.id.feed_time_reply);
            nameAttendee = (TextView) view.findViewById(R.id.feed_name_reply);
            attendeeBoard = (ImageView) view.findViewById(R.id.feed_photo_reply);
            times_liked = (TextView) view.findViewById(R.id.feed_number_likes_reply);
            liked = (ImageView) view.findViewById(R.id.feed_like_reply);
            uploadImage = (ImageView) view.findViewById(R.id.feed_upload_image_reply);
            noImage = (TextView) view.findViewById(R.id.noImageBoard);
            pdf_text = (TextView) view.findViewById(R.id.mes_pdf_text);
            pdf_layout = (LinearLayout) view.findViewById(R.id.mes_pdf_layout);
        }

        /**
         * Called on every bind; each setter replaces the listener left by the row's previous item,
         * so a recycled holder reports the item it now shows.
         */
        public void bind(final MessageBoard item, final OnItemClickListener listener) {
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
            // Returning true marks the long press as handled.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.deleteMessage(item);
                    return true;
                }
            });
        }
    }


    public BoardMessageReplyAdapter(Context activity, List<MessageBoard> messageBoardArrayList, final OnItemClickListener listener, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase) {
        this.activity = activity;
        this.messageBoardArrayList = messageBoardArrayList;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
        // getItemId returns each message's id, so ids must be unique across the list for
        // RecyclerView to match rows to items when the data changes.
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.board_reply_adapter_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.bind(messageBoardArrayList.get(position), listener);

        final MessageBoard msg = messageBoardArrayList.get(position);

        // Both branches give the count's decimal text, e.g. 0 gives "0" and 12 gives "12".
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

        // Whitespace-only messages count as empty, e.g. "  " hides the text view. Visibility is
        // set in both branches because a recycled row may still carry the other state.
        if (messageBoardArrayList.get(position).getMessage().trim().equals("")) {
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
            // anywhere, e.g. "report.pdf?dl=1". Both checks are case-sensitive, so "REPORT.PDF"
            // with another format takes the picture branch.
            if (msg.getFormat().equals("pdf") || msg.getFile().contains(".pdf")) {
                holder.uploadImage.setVisibility(View.GONE);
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
                holder.uploadImage.setVisibility(View.VISIBLE);
                holder.pdf_layout.setVisibility(View.GONE);
                // The thumbnail is preferred, and the full file is loaded only when the thumbnail
                // string is empty. fit() sizes the image to the ImageView, and the placeholder
                // shows until the image arrives.
                if (!msg.getThumb().equals("")) {
                    Picasso.get().load(msg.getThumb()).fit().placeholder(R.drawable
                            .emptybackground).centerCrop().into(holder.uploadImage);
                } else {
                    Picasso.get().load(msg.getFile()).fit().placeholder(R.drawable
                            .emptybackground).centerCrop().into(holder.uploadImage);
                }
                // The ImageView is passed along with the message so the host can work with the
                // view that shows the picture.
                holder.uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.openPhoto(msg, holder.uploadImage);
                    }
                });
            }

        } else {
            holder.uploadImage.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.GONE);
        }

        // Runs synchronously on the bind thread. The result is used without a null check, so the
        // DAO must return an Attendee for every user id.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser(), activity);
        // Only the first name is shown.
        holder.nameAttendee.setText(attendee.getName(activity));

        // There are three avatar cases. A non-empty URL loads a rounded picture, an empty URL
        // shows the initial badge, and a null URL is treated as a deleted user.
        if (attendee.getImg(activity) != null) {
            if (!attendee.getImg(activity).equals("")) {
                holder.attendeeBoard.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                Picasso.get().load(attendee.getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(holder.attendeeBoard);
            } else {
                // The default avatar is set even though the view is then hidden, so the row does
                // not keep a previous author's picture.
                holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                holder.attendeeBoard.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                // The badge holds the name's first character, e.g. "Ana" gives "A"; an empty name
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
            holder.attendeeBoard.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
            // INVISIBLE keeps the avatar's layout space, unlike GONE in the empty-URL case, and
            // the badge shows "--".
            holder.attendeeBoard.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);
            holder.noImage.setText("--");
            holder.noImage.setAlpha(0.7f);
            GradientDrawable gdDefault = (GradientDrawable) holder.noImage.getBackground();
            gdDefault.setColor(PreferencesNorralix.getColor(activity));
            holder.noImage.setBackground(gdDefault);
            // Replaces the name set above with the deleted-user string.
            holder.nameAttendee.setText(activity.getResources().getString(R.string.user_deleted));
        }
    }

    @Override
    public int getItemCount() {
        return messageBoardArrayList.size();
    }

    /**
     * Looks up the author on a worker thread in doInBackground, then fills the given TextView and
     * ImageView in onPostExecute on the main thread. The picture is shown through ImageLoader, or
     * the flat avatar is used instead.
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

            textView.setText(a.getName(activity));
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

    @Override
    public long getItemId(int position) {
        // The message id serves as the stable id enabled in the constructor.
        return messageBoardArrayList.get(position).getId();
    }

    /**
     * Returns the hours and minutes of a "day time" string, e.g. "day 09:05:00" gives "09:05". The
     * input needs a space followed by text with at least one colon, or the array indexing throws.
     */
    private String parseDateTimes(String date) {
        String[] hour = date.split(" ");
        String times[] = hour[1].split(":");
        return times[0] + ":" + times[1];
    }
}
