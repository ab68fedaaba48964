/*
 * Binds Sponsor objects into RecyclerView rows that show either the sponsor logo or a tinted
 * first-letter placeholder, and reports row taps through OnItemClickListener. It follows the
 * speaker adapter's flow: the constructor keeps the list, a Context and the callback;
 * onCreateViewHolder inflates a row; onBindViewHolder picks logo or placeholder and rebinds the
 * click handler. Each bind sets both views' visibility, so recycled rows do not keep a stale logo
 * or letter.
 */
package com.norralix.eventsbox.agendaPopup;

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

public class AgendaPopupSponsorsAdapter extends RecyclerView.Adapter<AgendaPopupSponsorsAdapter.MyViewHolder> {

    /**
     * Held by reference. If it is null, getItemCount returns zero and onBindViewHolder is never
     * called.
     */
    private final ArrayList<Sponsor> sponsorArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Sponsor sponsor);
    }

    public AgendaPopupSponsorsAdapter(
            Context mContext,
            ArrayList<Sponsor> agendaArrayList,
            OnItemClickListener listener) {
        this.mContext = mContext;
        this.sponsorArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (sponsorArrayList == null) {
            return 0;
        } else {
            return sponsorArrayList.size();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_agenda_popup_sponsor, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Sponsor sponsor = sponsorArrayList.get(position);

        // The handler is rebound on each bind so a reused row reports its current sponsor.
        holder.bind(sponsor, listener);

        // An empty logo string means no logo. getLogo must return non-null for this equals call.
        if (!sponsor.getLogo().equals("")) {
            // No transform is applied, so the logo keeps its own shape, unlike the rounded speaker
            // photos.
            Picasso.get().load(sponsor.getLogo()).into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
            holder.emptyImage.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.emptyImage.setVisibility(View.VISIBLE);

            // Placeholder shows the first letter of the name
            if (!sponsor.getName().equals("")) {
                // Only reached when the name is non-empty. For example, "Acme" shows "A", and an
                // empty name shows "-" instead.
                String title_s = String.valueOf(sponsor.getName().charAt(0));
                holder.emptyImage.setText(title_s);
            } else {
                holder.emptyImage.setText("-");
            }

            holder.emptyImage.setAlpha((float) 0.7);
            // The placeholder background must be a GradientDrawable for this cast. Its fill is set
            // to the color from the preferences helper.
            GradientDrawable drawable = (GradientDrawable) holder.emptyImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.emptyImage.setBackground(drawable);
        }

    }


    /**
     * Only the image and placeholder views are cached, because a sponsor row shows no name or
     * other text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView emptyImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.agenda_popup_item_sponsor_photo);
            emptyImage = itemView.findViewById(R.id.agenda_popup_item_sponsor_empty_photo);
        }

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
