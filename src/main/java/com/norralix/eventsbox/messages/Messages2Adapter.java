/*
 * Shows a chat conversation in a RecyclerView, choosing a row layout from each Message's type: 0
 * for text, 1 for image, 2 for PDF and 8 for header, with any other type falling back to the
 * header layout. getItemViewType passes the type to onCreateViewHolder, which inflates the
 * matching layout and holder. onBindViewHolder then casts the holder by that same type and fills
 * it from the message at the position. Each text and image row holds both a local-user layout and
 * an other-side layout, and binding shows one of them depending on whether the sender is "me".
 * Taps go back to the caller through OnItemClickListener.
 */
package com.norralix.eventsbox.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Messages2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list passed in is stored, not copied, so its order gives the adapter positions and its
     * size gives the item count.
     */
    private final ArrayList<Message> messageArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    /**
     * onItemClick fires from taps on image rows, and onMessageClick fires from taps on the local
     * user's unsent text bubbles.
     */
    public interface OnItemClickListener {
        void onItemClick(Message item);
        void onMessageClick(Message item);
    }

    @Override
    public int getItemViewType(int position) {
        // The message's type doubles as the view type, so its numbers must match the cases in
        // onCreateViewHolder and onBindViewHolder.
        return messageArrayList.get(position).getType();
    }

    public Messages2Adapter(ArrayList<Message> messageArrayList, Context mContext, final OnItemClickListener listener) {
        this.messageArrayList = messageArrayList;
        this.mContext = mContext;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The int message id is widened to long to serve as the item id.
        return messageArrayList.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 each get their own layout, while 8 and every other value get the header
        // layout, so an unknown type still produces a holder.
        switch (viewType) {
            case 0:
                View itemView1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message, parent, false);
                return new MyViewHolderMessage(itemView1);
            case 1:
                View itemView2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_image, parent, false);
                return new MyViewHolderImage(itemView2);
            case 2:
                View itemView3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_message_pdf, parent, false);
                return new MyViewHolderPdf(itemView3);
            case 8:
                View itemView4 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header_message, parent, false);
                return new MyViewHolderHeader(itemView4);
            // A header holder is built here for unknown types, but onBindViewHolder has no default
            // branch, so such a row keeps the layout's own title text.
            default:
                View itemView5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_message, parent, false);
                return new MyViewHolderHeader(itemView5);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's own view type picks the branch, so each cast below matches the holder
        // created in onCreateViewHolder.
        final Message message = messageArrayList.get(position);

        switch (holder.getItemViewType()){
            case 0:
                MyViewHolderMessage holderMessage = (MyViewHolderMessage) holder;

                // Both bubbles get the same trimmed text; only one of them is made visible further
                // down.
                holderMessage.message_me.setText(message.getMessage().trim());
                holderMessage.message_other.setText(message.getMessage().trim());

                holderMessage.message_me.setBackgroundResource(R.drawable.rounded_rect_user);
                holderMessage.message_other.setBackgroundResource(R.drawable.rounded_rect);

                holderMessage.message_me.setHasTransientState(true);
                holderMessage.message_other.setHasTransientState(true);

                // An empty local date clears both hour labels, so a reused row does not keep the
                // previous message's time.
                if(!message.getDateLocal(mContext).equals("")) {
                    String fulldate = message.getDateLocal(mContext);
                    // The time is the second space-separated token, cut to hours and minutes. A
                    // time token of 14:07:33 is shown as "14 : 07", with spaces around the colon.
                    String date = fulldate.split(" ")[1];
                    String date2[] = date.split(":");
                    date = date2[0] + " : " + date2[1];
                    holderMessage.hour_me.setText(date);
                    holderMessage.hour_other.setText(date);
                } else {
                    holderMessage.hour_me.setText("");
                    holderMessage.hour_other.setText("");
                }

                // A send value of 0 marks a message not yet sent. Its own bubble becomes clickable
                // and reports onMessageClick, and the pending icon is chosen.
                if (message.getSend() == 0) {
                    holderMessage.message_me.setFocusable(false);
                    holderMessage.message_me.setClickable(true);
                    holderMessage.message_me.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMessageClick(message);
                        }
                    });

                    holderMessage.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_pending_message));
                } else {
                    // The listener is cleared because holders are reused; without this, a sent
                    // message would keep a click handler bound to an earlier, unsent message.
                    holderMessage.message_me.setOnClickListener(null);
                    holderMessage.check.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
                }

                // The status icon is hidden on every text row, whatever drawable was set above.
                holderMessage.check.setVisibility(View.GONE);

                // Exactly one side is shown: the literal sender "me" selects the local user's
                // layout, and any other value selects the other-side layout.
                if(message.getSender().equals("me")){
                    holderMessage.item_me.setVisibility(View.VISIBLE);
                    holderMessage.item_others.setVisibility(View.GONE);
                } else {
                    holderMessage.item_me.setVisibility(View.GONE);
                    holderMessage.item_others.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                MyViewHolderImage holderImage = (MyViewHolderImage) holder;
                // A click handler is attached to the whole row on each bind, replacing the handler
                // left from the row's previous message.
                holderImage.bind(message, listener);
                // Old bitmaps are cleared first, so a reused row shows nothing, or Picasso's
                // placeholder, rather than the previous image.
                holderImage.image_others.setImageBitmap(null);
                holderImage.image_me.setImageBitmap(null);
                if(message.getSender().equals("me")){
                    holderImage.item_me.setVisibility(View.VISIBLE);
                    holderImage.item_others.setVisibility(View.GONE);
                } else {
                    holderImage.item_me.setVisibility(View.GONE);
                    holderImage.item_others.setVisibility(View.VISIBLE);
                }

                if(!message.getDateLocal(mContext).equals("")) {
                    String fulldate = message.getDateLocal(mContext);
                    String date = fulldate.split(" ")[1];
                    String date2[] = date.split(":");
                    // This uses the same time extraction as text rows but joins without spaces, so
                    // a time token of 14:07:33 is shown as "14:07".
                    date = date2[0] + ":" + date2[1];
                    holderImage.hour_me.setText(date);
                    holderImage.hour_other.setText(date);
                } else {
                    holderImage.hour_me.setText("");
                    holderImage.hour_other.setText("");
                }

                // An empty file value skips loading, leaving both images blank after the clearing
                // above. Otherwise the same source is loaded into both sides, showing a
                // placeholder until it arrives.
                if(!message.getFile().equals("")) {
                    Picasso.get().load(message.getFile()).placeholder(R.drawable.ic_image_placeholder).into(holderImage.image_me);
                    Picasso.get().load(message.getFile()).placeholder(R.drawable.ic_image_placeholder).into(holderImage.image_others);
                }
                break;
            case 2:
                // PDF rows are cast but not filled in, and their bind method is not called here.
                MyViewHolderPdf holderPdf = (MyViewHolderPdf) holder;
                break;
            case 8:
                MyViewHolderHeader holderHeader = (MyViewHolderHeader) holder;
                // Header rows show the message text as their title.
                holderHeader.title.setText(message.getMessage());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }

    /**
     * Looks up every view of a text row once at creation, so binding does not repeat findViewById
     * calls.
     */
    public class MyViewHolderMessage extends RecyclerView.ViewHolder {
        public final LinearLayout item_me;
        public final LinearLayout item_others;
        public final TextView message_me;
        public final TextView hour_me;
        public final TextView message_other;
        public final TextView hour_other;
        public final ImageView check;

        public MyViewHolderMessage(View view) {
            super(view);
            message_me = (TextView) view.findViewById(R.id.item_message_me_text);
            hour_me = (TextView) view.findViewById(R.id.item_message_me_hour);

            message_other = (TextView) view.findViewById(R.id.item_message_others_text);
            hour_other = (TextView) view.findViewById(R.id.item_message_others_hour);

            item_me = (LinearLayout) view.findViewById(R.id.item_message_me);
            item_others = (LinearLayout) view.findViewById(R.id.item_message_others);

            check = (ImageView) view.findViewById(R.id.item_check_message);
        }
    }

    public class MyViewHolderImage extends RecyclerView.ViewHolder {
        public final LinearLayout item_me;
        public final LinearLayout item_others;
        public final ImageView image_me;
        public final TextView hour_me;
        public final ImageView image_others;
        public final TextView hour_other;
        public ImageView check;

        public MyViewHolderImage(View view) {
            super(view);
            image_me = (ImageView) view.findViewById(R.id.item_message_image_image_me);
            image_others = (ImageView) view.findViewById(R.id.item_message_image_image_others);
            hour_me = (TextView) view.findViewById(R.id.item_message_image_hour_me);
            hour_other = (TextView) view.findViewById(R.id.item_message_image_hour_others);
            item_me = (LinearLayout) view.findViewById(R.id.item_message_image_me);
            item_others = (LinearLayout) view.findViewById(R.id.item_message_image_others);
        }

        /**
         * Captures the message and listener in a row-wide click handler; calling bind again
         * replaces the previous handler.
         */
        public void bind(final Message message, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }
    }

    public class MyViewHolderPdf extends RecyclerView.ViewHolder {
        public TextView title;
        public MyViewHolderPdf(View view) {
            super(view);

        }

        /**
         * Works the same way as the image holder's bind: a tap on the row reports onItemClick with
         * the captured message.
         */
        public void bind(final Message message, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(message);
                }
            });
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        /**
         * Looked up from the header layout, which both type 8 and unknown types inflate.
         */
        public final TextView title;
        public MyViewHolderHeader(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.headerMessage);
        }
    }
}
