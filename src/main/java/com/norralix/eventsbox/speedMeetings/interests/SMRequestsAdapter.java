/*
 * Shows one row per request, filled through SMInterestsAdapter.bindAttendee from the Attendee
 * attached to the request. It uses the same row layout as the interests list, so that list's state
 * view serves here as the check. The row and the check are two click targets with separate
 * callbacks. The check becomes a green circled check when the request is a match and stays a plain
 * check in the event colour otherwise.
 */
package com.norralix.eventsbox.speedMeetings.interests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists the interests other people have shown in the user (and the matches) for a meeting
 * session, one row per request with its person and a check that is filled once it is a match.
 * The list is held by reference.
 */
public class SMRequestsAdapter extends RecyclerView.Adapter<SMRequestsAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<SpeedMeetingRequest> requestArrayList;
    private final OnItemClickListener listener;

    /**
     * onItemClick fires for a tap on the row, onCheckItemClick for a tap on the check icon only.
     */
    public interface OnItemClickListener {
        void onItemClick(SpeedMeetingRequest speedMeetingRequest);

        void onCheckItemClick(SpeedMeetingRequest speedMeetingRequest);
    }

    public SMRequestsAdapter(Context mContext, ArrayList<SpeedMeetingRequest> requestArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.requestArrayList = requestArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return requestArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sm_interest, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SpeedMeetingRequest request = requestArrayList.get(position);
        // Both listeners are replaced on each bind, so a recycled row acts on the request it shows
        // now.
        holder.bind(request, listener);
        // The fragment lists only the requests whose person it found locally and set here.
        SMInterestsAdapter.bindAttendee(mContext, holder.image, holder.noImage, holder.name, holder.company, request.getAttendee());

        // Only is_match == 1 counts as a match; setter is not looked at here.
        if (request.getIs_match() == 1) {
            holder.check.setImageResource(R.drawable.ic_check_circle);
            holder.check.setColorFilter(mContext.getResources().getColor(R.color.green_scanner));
        } else {
            // Icon and tint are set in both branches, since rows are recycled.
            holder.check.setImageResource(R.drawable.ic_check);
            holder.check.setColorFilter(PreferencesNorralix.getColor(mContext));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView image;
        final TextView noImage;
        final TextView name;
        final TextView company;
        /**
         * Same view id as the state icon in SMInterestsAdapter's row.
         */
        final ImageView check;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_sm_interest_image);
            noImage = itemView.findViewById(R.id.item_sm_interest_no_image);
            name = itemView.findViewById(R.id.item_sm_interest_name);
            company = itemView.findViewById(R.id.item_sm_interest_company);
            check = itemView.findViewById(R.id.item_sm_interest_state);
        }

        public void bind(final SpeedMeetingRequest request, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(request);
                }
            });
            // The check gets its own click listener, so a tap on it reaches onCheckItemClick and
            // not the row listener.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCheckItemClick(request);
                }
            });
        }
    }
}
