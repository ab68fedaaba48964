/*
 * Turns a list of attendees into rows. On each bind it scans the whole request list for requests
 * whose user id equals the attendee's id to pick the state icon, and a match outranks an interest
 * the user set. The static bindAttendee draws the photo or initial, the name and the company;
 * SMRequestsAdapter calls it too, so both lists share one row look. A tap passes the attendee and
 * its photo view to the listener.
 */
package com.norralix.eventsbox.speedMeetings.interests;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists the people of a meeting session with the state of the interest between them and the user:
 * a check for a match, a full star for an interest the user has shown, an empty star otherwise.
 * Both lists are held by reference; the caller refills them and notifies.
 */
public class SMInterestsAdapter extends RecyclerView.Adapter<SMInterestsAdapter.MyViewHolder> {

    /**
     * Used at bind time for resources and for the event colour from PreferencesNorralix.
     */
    private final Context mContext;
    private final ArrayList<Attendee> attendeeArrayList;
    /**
     * Scanned in full on every bind, so each row costs one pass over all requests.
     */
    private final ArrayList<SpeedMeetingRequest> requestArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee, CircleImageView profileImageView);
    }

    public SMInterestsAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, ArrayList<SpeedMeetingRequest> requestArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.requestArrayList = requestArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, since the
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sm_interest, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Attendee attendee = attendeeArrayList.get(position);
        // The click listener is set again on each bind, so a recycled row reports the attendee it
        // shows now.
        holder.bind(attendee, listener);
        bindAttendee(mContext, holder.image, holder.noImage, holder.name, holder.company, attendee);

        boolean shown = false;
        boolean match = false;
        // The loop does not stop at the first hit, and a flag once true stays true, so request
        // order does not matter. For id 7 with one request having setter 1 and is_match 0 and
        // another having is_match 1, match ends true and the check shows. A request with setter 0
        // and is_match 0 sets neither flag.
        for (SpeedMeetingRequest request : requestArrayList) {
            if (request.getUser_id() == attendee.getId()) {
                if (request.getIs_match() == 1) {
                    match = true;
                } else if (request.getSetter() == 1) {
                    shown = true;
                }
            }
        }
        // Every branch sets both the icon and the colour filter, because a recycled row keeps the
        // previous row's tint otherwise.
        if (match) {
            holder.state.setImageResource(R.drawable.ic_check);
            holder.state.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
        } else if (shown) {
            holder.state.setImageResource(R.drawable.ic_star_new);
            holder.state.setColorFilter(PreferencesNorralix.getColor(mContext));
        } else {
            holder.state.setImageResource(R.drawable.ic_star_new_empty);
            holder.state.setColorFilter(PreferencesNorralix.getColor(mContext));
        }
    }

    /**
     * Fills a person row: photo, or the first letter of the name on a circle in the event colour,
     * then name and company. Shared with SMRequestsAdapter, which uses the same row.
     */
    static void bindAttendee(Context context, CircleImageView image, TextView noImage, TextView name, TextView company, Attendee attendee) {
        // Both parts are trimmed and joined by one space, so blanks around stored names do not
        // widen the gap.
        name.setText(attendee.getName(context).trim() + " " + attendee.getLastName(context).trim());

        // The company line is GONE when empty so the row closes up. It is set VISIBLE again
        // otherwise, because the view may have been hidden for an earlier attendee.
        if (attendee.getCompany(context).equals("")) {
            company.setVisibility(View.GONE);
        } else {
            company.setVisibility(View.VISIBLE);
            company.setText(attendee.getCompany(context));
        }

        if (!attendee.getImg(context).equals("")) {
            Picasso.get().load(attendee.getImg(context)).into(image);
            image.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);
        } else {
            // INVISIBLE, not GONE, so the photo keeps its space in the layout while the letter
            // view shows.
            image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            // The initial is the first character of the untrimmed name; an empty name shows "-"
            // instead, so charAt(0) is only reached on a non-empty name.
            if (!attendee.getName(context).equals("")) {
                noImage.setText(String.valueOf(attendee.getName(context).charAt(0)));
            } else {
                noImage.setText("-");
            }
            // The alpha applies to the whole letter view, its oval background included.
            noImage.setAlpha(0.7f);
            // A new oval drawable is made on each bind, filled with the event colour.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(PreferencesNorralix.getColor(context));
            noImage.setBackground(circle);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView image;
        final TextView noImage;
        final TextView name;
        final TextView company;
        final ImageView state;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_sm_interest_image);
            noImage = itemView.findViewById(R.id.item_sm_interest_no_image);
            name = itemView.findViewById(R.id.item_sm_interest_name);
            company = itemView.findViewById(R.id.item_sm_interest_company);
            state = itemView.findViewById(R.id.item_sm_interest_state);
        }

        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, image);
                }
            });
        }
    }
}
