/*
 * Shows attendees in a RecyclerView with a fixed row layout: name, optional company and avatar,
 * with row taps forwarded to the caller's listener. onCreateViewHolder inflates the row, and
 * MyViewHolder looks up its three views once. onBindViewHolder attaches a click handler through
 * bind, then fills the views from the attendee at that position. Rows with an image URL load
 * through Picasso with a rounded transform; the rest show a bundled avatar placeholder.
 */
package com.norralix.eventsbox.attendees;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapterHorizontal extends RecyclerView.Adapter<AttendeeAdapterHorizontal.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<Attendee> attendeeArrayList;
    /**
     * Supplied by the host and called with the tapped Attendee. It is not null-checked, so a null
     * listener fails only when a row is tapped.
     */
    private final AttendeeAdapterHorizontal.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }

    public AttendeeAdapterHorizontal(Context context, ArrayList<Attendee> attendeeArrayList, final AttendeeAdapterHorizontal.OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public AttendeeAdapterHorizontal.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false applies the row's XML layout params and
        // leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_new_attendees, parent, false);
        return new AttendeeAdapterHorizontal.MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AttendeeAdapterHorizontal.MyViewHolder holder, int position) {

        // The click handler is replaced on every bind. A recycled holder therefore reports the
        // attendee now at this position, not the one it was first bound to.
        holder.bind(attendeeArrayList.get(position), listener);
        //region Name
        holder.nameAttendee.setText(attendeeArrayList.get(position).getName(mContext).trim() + " " + attendeeArrayList.get(position).getLastName(mContext).trim());
        //endregion

        //region Company

        if (attendeeArrayList.get(position).getCompany(mContext).equals("")) {

            // The else branch must restore VISIBLE, because a holder reused from an attendee
            // without a company arrives with this view gone.
            holder.companyAttendee.setVisibility(View.GONE);

        } else {

            holder.companyAttendee.setVisibility(View.VISIBLE);

            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany(mContext));
        }

        //endregion

        //region Image

        if (!attendeeArrayList.get(position).getImg(mContext).equals("")) {
            Picasso.get().load(attendeeArrayList.get(position).getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageAttendee);

        } else {

            // Cancelling any pending Picasso request on this view stops a slow load for a previous
            // attendee from landing later over the placeholder.
            Picasso.get().cancelRequest(holder.imageAttendee);
            // The placeholder is a mipmap avatar resolved through the stored context's resources.
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        //endregion

    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row so each bind reuses the references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView imageAttendee;
        final TextView nameAttendee;
        final TextView companyAttendee;

        public MyViewHolder(View view) {
            super(view);
            imageAttendee = view.findViewById(R.id.attendee_horizontal_image);
            nameAttendee = view.findViewById(R.id.attendee_horizontal_name);
            companyAttendee = view.findViewById(R.id.attendee_horizontal_company);
        }

        /**
         * The attendee is captured by the anonymous listener. Because onBindViewHolder calls this
         * on every reuse, the captured value always matches the current position.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }
}
