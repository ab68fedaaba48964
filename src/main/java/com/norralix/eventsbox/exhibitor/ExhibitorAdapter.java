/*
 * Binds a list of Exhibitor objects to grid cards in a RecyclerView. onCreateViewHolder inflates
 * the card layout, MyViewHolder looks up its four views once, and onBindViewHolder fills them for
 * one position. Each bind gives the card either a Picasso-loaded logo or a letter tile tinted with
 * the color from PreferencesNorralix. Whether the stand line shows depends on anyStand, which the
 * caller sets through setAnyStand.
 */
package com.norralix.eventsbox.exhibitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Exhibitor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Exhibitor cards for a grid: logo (or the first letter of the name), name and stand. The list is
 * held by reference, so the caller notifies after refilling it.
 */
public class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.MyViewHolder> {

    /**
     * Used only to read the event color for the letter tile.
     */
    private final Context mContext;
    private final ArrayList<Exhibitor> exhibitorArrayList;
    private final OnItemClickListener listener;
    /**
     * True when at least one listed exhibitor has a stand. The stand line is then kept on every
     * card, empty or not, so the cards of a grid row line up.
     */
    private boolean anyStand = false;

    /**
     * Receives the Exhibitor of the tapped card; MyViewHolder.bind attaches it to the whole card
     * view.
     */
    public interface OnItemClickListener {
        void onItemClick(Exhibitor exhibitor);
    }

    public ExhibitorAdapter(Context mContext, ArrayList<Exhibitor> exhibitorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.exhibitorArrayList = exhibitorArrayList;
        this.listener = listener;
    }

    /**
     * Read only in onBindViewHolder, so cards already on screen keep their stand visibility until
     * they are bound again.
     */
    public void setAnyStand(boolean anyStand) {
        this.anyStand = anyStand;
    }

    @Override
    public int getItemCount() {
        return exhibitorArrayList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_exhibitor, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Exhibitor exhibitor = exhibitorArrayList.get(position);
        // bind replaces the click listener on a reused holder, so a tap reports the exhibitor from
        // this latest bind, not the one the holder showed before.
        holder.bind(exhibitor, listener);

        // A fresh background is built on every bind: corner radius 10 and a 2-wide light grey
        // border, both in pixels.
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(10);
        card.setStroke(2, Color.parseColor("#e8e7e7"));
        holder.itemView.setBackground(card);

        // Both visibilities are set in each branch because holders are reused.
        if (exhibitor.getLogo().equals("")) {
            holder.logo.setVisibility(View.GONE);
            holder.emptyLogo.setVisibility(View.VISIBLE);
            // The tile shows the first character of the name, so "Acme" gives "A"; an empty name
            // shows "-" because charAt(0) would throw on "".
            if (!exhibitor.getName().equals("")) {
                holder.emptyLogo.setText(String.valueOf(exhibitor.getName().charAt(0)));
            } else {
                holder.emptyLogo.setText("-");
            }
            holder.emptyLogo.setAlpha(.7f);
            GradientDrawable letter = new GradientDrawable();
            letter.setCornerRadius(10);
            letter.setColor(PreferencesNorralix.getColor(mContext));
            holder.emptyLogo.setBackground(letter);
        } else {
            holder.logo.setVisibility(View.VISIBLE);
            holder.emptyLogo.setVisibility(View.GONE);
            // Picasso fills the ImageView asynchronously once the logo is loaded.
            Picasso.get().load(exhibitor.getLogo()).into(holder.logo);
        }

        holder.name.setText(exhibitor.getName());

        if (anyStand) {
            holder.stand.setVisibility(View.VISIBLE);
            // The stand text is only set when the line is shown; a hidden line may keep text from
            // an earlier bind, but it is not visible.
            holder.stand.setText(exhibitor.getStand());
        } else {
            holder.stand.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the card's views once per inflated card, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logo;
        public final TextView emptyLogo;
        public final TextView name;
        public final TextView stand;

        public MyViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.item_exhibitor_logo);
            emptyLogo = itemView.findViewById(R.id.item_exhibitor_empty_logo);
            name = itemView.findViewById(R.id.item_exhibitor_name);
            stand = itemView.findViewById(R.id.item_exhibitor_stand);
        }

        /**
         * Called from each onBindViewHolder; the click handler captures the exhibitor passed at
         * that bind.
         */
        public void bind(final Exhibitor exhibitor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(exhibitor);
                }
            });
        }
    }
}
