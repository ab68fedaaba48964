/*
 * RecyclerView adapter that shows suggested attendees as cards, each with an avatar or an initial,
 * a name and company, and two action buttons. Each bind sets up all three click targets (the row,
 * request meeting and send message) to report the current attendee to one OnItemClickListener.
 * Which buttons appear depends on the type passed to the constructor and on the messaging
 * permission in preferences. The list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package com.norralix.eventsbox.speedMeetings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestedMeetingAttendeesAdapter extends RecyclerView.Adapter<SuggestedMeetingAttendeesAdapter.MyViewHolder> {

    /**
     * Looks up the card's views once per inflated item. bind replaces the click listeners on every
     * bind, so a reused holder reports the attendee it currently shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView company;
        public final CircleImageView image;
        public final LinearLayout container;
        public final TextView noImage;
        public final RelativeLayout request_meeting_view;
        public final TextView request_meeting_text;
        public final RelativeLayout send_message_view;
        public final TextView send_message_text;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.suggested_layout_name);
            company = (TextView) view.findViewById(R.id.suggested_layout_company);
            image = (CircleImageView) view.findViewById(R.id.suggested_layout_image);
            container = (LinearLayout) view.findViewById(R.id.suggested_layout_container);
            noImage = (TextView) view.findViewById(R.id.suggested_layout_noImage);
            request_meeting_view = (RelativeLayout) view.findViewById(R.id.request_meeting_view);
            request_meeting_text = (TextView) view.findViewById(R.id.request_meeting_text);
            send_message_view = (RelativeLayout) view.findViewById(R.id.send_message_view);
            send_message_text = (TextView) view.findViewById(R.id.send_message_text);

        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });

            request_meeting_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.requestMeeting(attendee);
                }
            });

            send_message_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sendMessage(attendee);
                }
            });

        }

    }

    /**
     * Callbacks for the three tap targets on a card. Each receives the bound Attendee.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
        void requestMeeting(Attendee attendee);
        void sendMessage(Attendee attendee);
    }

    private final ArrayList<Attendee> attendeeArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;
    /**
     * Only the value 1 shows the request-meeting button. Any other value hides it on every row.
     */
    private final int type;

    public SuggestedMeetingAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, int type, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_suggested_meets, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( final MyViewHolder holder, int position) {
        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);

        // A non-empty image URL is loaded through Picasso with a rounded transform. Otherwise the
        // first letter of the name appears in its place, for example "Ana" shows "A", and an empty
        // name shows nothing.
        if (!attendee.getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.image);
            holder.noImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.noImage.setVisibility(View.VISIBLE);

            if (!attendee.getName(mContext).equals("")) {
                String shortName = String.valueOf(attendee.getName(mContext).charAt(0));
                holder.noImage.setText(shortName);
            } else {
                holder.noImage.setText("");
            }
            holder.noImage.setAlpha(0.7f);

            // The cast requires the noImage view's background in the layout to be a
            // GradientDrawable. It is tinted with the colour from preferences.
            GradientDrawable background = (GradientDrawable)holder.noImage.getBackground();
            background.setColor( PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(background);
        }

        // An empty first name is shown as the user_deleted string with a blank company. Otherwise
        // the first name and last name are joined with one space.
        if (!attendee.getName(mContext).equals("")) {
            holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
            holder.company.setText(attendee.getCompany(mContext));
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
            holder.company.setText("");
        }

        // All three backgrounds are rebuilt on every bind: a white card with a grey border, a
        // request button filled with the preference colour, and a message button with only a grey
        // outline.
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setCornerRadius(16);
        shape1.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        shape1.setColor(Color.WHITE);
        holder.container.setBackground(shape1);

        GradientDrawable shapeAdd = new GradientDrawable();
        shapeAdd.setStroke(1, PreferencesNorralix.getColor(mContext));
        shapeAdd.setColor(PreferencesNorralix.getColor(mContext));
        shapeAdd.setCornerRadius(16);
        holder.request_meeting_view.setBackground(shapeAdd);

        GradientDrawable shapeConnect = new GradientDrawable();
        shapeConnect.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        shapeConnect.setCornerRadius(16);
        holder.send_message_view.setBackground(shapeConnect);

        // Hidden first, then shown only when type is 1, so every row ends in a definite state.
        holder.request_meeting_view.setVisibility(View.GONE);
        if( type == 1 ) {
            holder.request_meeting_view.setVisibility(View.VISIBLE);
        }

        // Both branches set the visibility, so a recycled row never keeps the state of its
        // previous attendee.
        if( PreferencesNorralix.getPermsMessages(mContext) ) {
            holder.send_message_view.setVisibility(View.VISIBLE);
        } else {
            holder.send_message_view.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
