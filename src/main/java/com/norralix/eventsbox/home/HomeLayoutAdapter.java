/*
 * Shows menu entries as tiles in a RecyclerView. onCreateViewHolder inflates a tile;
 * onBindViewHolder gives it a rounded background in the event colour, its icon or none, and its
 * name, and it calls bind to wire a click that hands the bound DynamicMenu to the listener. The
 * list is kept by reference, so the caller's changes show after a notify call.
 */
package com.norralix.eventsbox.home;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.DynamicMenu;

import java.util.ArrayList;

/**
 * Home tiles, one per DynamicMenu entry: its icon and name on the event colour. A click reports the
 * entry.
 */
public class HomeLayoutAdapter extends RecyclerView.Adapter<HomeLayoutAdapter.MyViewHolder> {
    /**
     * Used only to read the event colour for each tile.
     */
    private final FragmentActivity mContext;
    private final ArrayList<DynamicMenu> dynamicMenuArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(DynamicMenu item);
    }

    public HomeLayoutAdapter(FragmentActivity mContext, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.home_layout_item_icon);
            name = view.findViewById(R.id.home_layout_item_name);
        }

        /**
         * A new click listener is set on every bind and replaces the one from the entry this
         * recycled holder showed before, so a click reports the entry on screen.
         */
        public void bind(final DynamicMenu dynamicMenu, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(dynamicMenu);
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        DynamicMenu dynamicMenu = dynamicMenuArrayList.get(position);
        holder.bind(dynamicMenu, listener);

        // Each bind builds its own drawable, so tiles share no background state; setCornerRadius
        // takes pixels, so the rounding is 10 px at any density.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(PreferencesNorralix.getColor(mContext));
        holder.itemView.setBackground(bgShape);

        // An icon of 0 means no resource. Clearing the drawable keeps a recycled tile from showing
        // the icon of its previous entry.
        if (dynamicMenu.getIcon() != 0) holder.icon.setImageResource(dynamicMenu.getIcon());
        else holder.icon.setImageDrawable(null);
        holder.name.setText(dynamicMenu.getName());
    }

    @Override
    public int getItemCount() {
        // One tile per list entry; an empty list shows no tiles.
        return dynamicMenuArrayList.size();
    }
}
