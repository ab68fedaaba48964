/*
 * Turns a list of Attendee objects into RecyclerView rows, each with a photo or a one-letter
 * placeholder, the full name and the company. onCreateViewHolder inflates the row layout and
 * MyViewHolder looks up its child views once. onBindViewHolder then fills those views for a
 * position and calls bind, which attaches a click handler that passes the attendee and that
 * position to the OnItemClickListener given to the constructor. Every attendee field is read
 * through a getter that takes the stored Context.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVAttendeesAdapter extends RecyclerView.Adapter<HomeTVAttendeesAdapter.MyViewHolder> {
    /**
     * Kept as the caller's list reference. getItemCount and onBindViewHolder read it directly, so
     * if the caller changes the list it must notify the adapter.
     */
    private final ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final TextView company, name, empty_img;

        public MyViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.home_tv_attendee_item_img);
            empty_img = (TextView) view.findViewById(R.id.home_tv_attendee_item_empty_img);
            name = (TextView) view.findViewById(R.id.home_tv_attendee_item_name);
            company = (TextView) view.findViewById(R.id.home_tv_attendee_item_company);
        }

        /**
         * Holders are recycled, so each bind replaces the previous click handler. The position
         * reported is the one from this bind, not one looked up at click time.
         */
        public void bind(final Attendee attendee, int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee, position);
                }
            });
        }
    }


    public HomeTVAttendeesAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_attendee_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVAttendeesAdapter.MyViewHolder holder, int position) {
        Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, position, listener);

        // An empty image string selects the placeholder branch. Any other value goes to Picasso.
        if(attendee.getImg(mContext).equals("")){
            holder.img.setVisibility(View.GONE);
            holder.empty_img.setVisibility(View.VISIBLE);

            // The placeholder shows the first character of the first name, for example "Maria"
            // gives "M". An empty name shows "-", because charAt(0) would throw on it.
            if(!attendee.getName(mContext).equals("")){
                String letter = String.valueOf(attendee.getName(mContext).charAt(0));
                holder.empty_img.setText(letter);
            } else {
                holder.empty_img.setText("-");
            }
            holder.empty_img.setAlpha(.7f);

            // The layout must give the placeholder a GradientDrawable background or this cast
            // throws. It is tinted with the color from PreferencesNorralix.
            GradientDrawable bgShape = (GradientDrawable) holder.empty_img.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(mContext));
            holder.empty_img.setBackground(bgShape);
        } else {
            // Both branches set the visibility of both views, because a recycled holder may still
            // show the other branch's state.
            holder.img.setVisibility(View.VISIBLE);
            holder.empty_img.setVisibility(View.GONE);
            // The downloaded image goes through RoundedBitmap.BitmapTransform before it is placed
            // in the ImageView.
            Picasso.get().load(attendee.getImg(mContext)).transform(new RoundedBitmap.BitmapTransform()).into(holder.img);
        }

        // First and last name are joined with one space. An empty last name leaves a trailing
        // space, for example "Ana ".
        holder.name.setText(attendee.getName(mContext) + " " + attendee.getLastName(mContext));
        holder.company.setText(attendee.getCompany(mContext));
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee, int position);
    }
}
