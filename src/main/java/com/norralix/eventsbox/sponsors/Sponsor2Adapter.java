/*
 * Binds each sponsor to one cell: the name always, then either its logo through Picasso or, with
 * no logo URL, the first letter of the name on a rounded rectangle in the event colour.
 * SponsorCategory2Adapter creates one of these per category row, holding that category's sponsors.
 * Taps go to the listener that is set on each bind.
 */
package com.norralix.eventsbox.sponsors;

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
import com.norralix.eventsbox.model.Sponsor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows sponsors as logo cells (the callers lay them out in a grid) and reports a tap to the
 * listener. The list is held by reference.
 */
public class Sponsor2Adapter extends RecyclerView.Adapter<Sponsor2Adapter.MyViewHolder> {

    /**
     * Row count and order come from this list; a caller that changes it must notify the adapter.
     */
    private final ArrayList<Sponsor> sponsorArrayList;
    /**
     * Used only to read the event colour for the placeholder.
     */
    private final Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Sponsor sponsor);
    }

    public Sponsor2Adapter(Context mContext, ArrayList<Sponsor> sponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = sponsorArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return sponsorArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent to get layout params, but left to the RecyclerView to attach.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_sponsor2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Sponsor sponsor = sponsorArrayList.get(position);

        holder.bind(sponsor, listener);
        // The name is set whether or not a logo exists.
        holder.name.setText(sponsor.getName());

        // Both visibilities are set in each branch because rows are recycled.
        if (!sponsor.getLogo().equals("")) {
            Picasso.get().load(sponsor.getLogo()).into(holder.logo);
            holder.logo.setVisibility(View.VISIBLE);
            holder.emptyLogo.setVisibility(View.GONE);
        } else {
            // GONE, so the logo takes no space while the letter shows.
            holder.logo.setVisibility(View.GONE);
            holder.emptyLogo.setVisibility(View.VISIBLE);

            // Placeholder shows the first letter of the name, or "-" for an empty name.
            if (!sponsor.getName().equals("")) {
                // Takes the first character of the untrimmed name, so a leading space would show
                // as a blank.
                holder.emptyLogo.setText(String.valueOf(sponsor.getName().charAt(0)));
            } else {
                holder.emptyLogo.setText("-");
            }
            // The alpha dims the whole view, text and background together.
            holder.emptyLogo.setAlpha(0.7f);

            GradientDrawable drawable = new GradientDrawable();
            // A new drawable is made on each bind, with a corner radius of 10 pixels, the unit
            // GradientDrawable uses.
            drawable.setCornerRadius(10);
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.emptyLogo.setBackground(drawable);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logo;
        public final TextView emptyLogo;
        public final TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated cell and reused on every bind.
            logo = itemView.findViewById(R.id.item_sponsor2_logo);
            emptyLogo = itemView.findViewById(R.id.item_sponsor2_empty_logo);
            name = itemView.findViewById(R.id.item_sponsor2_name);
        }

        /**
         * Replaced on each bind, so a recycled row reports the sponsor it shows now.
         */
        public void bind(final Sponsor sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(sponsor);
                }
            });
        }
    }
}
