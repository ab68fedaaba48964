/*
 * Shows DynamicMenu entries as text tiles, each with a rounded background filled with the color
 * stored in PreferencesNorralix. onBindViewHolder sets the background and the title, and bind
 * attaches a click handler that passes the DynamicMenu to the OnItemClickListener. Unlike the
 * other adapters here, the click reports no position.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.DynamicMenu;

import java.util.ArrayList;

public class HomeTVExploreAdapter extends RecyclerView.Adapter<HomeTVExploreAdapter.MyViewHolder> {
    private final ArrayList<DynamicMenu> dynamicMenuArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.home_tv_explore_item_title);
        }

        /**
         * Replaces the click handler on every bind, so a recycled tile always reports the menu
         * entry it currently shows.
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
    

    /**
     * The constructor stores the list and the listener as given. getItemCount reports the size of
     * that same list.
     */
    public HomeTVExploreAdapter(Context mContext, ArrayList<DynamicMenu> dynamicMenuArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.dynamicMenuArrayList = dynamicMenuArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_explore_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVExploreAdapter.MyViewHolder holder, int position) {
        DynamicMenu dynamicMenu = dynamicMenuArrayList.get(position);
        holder.bind(dynamicMenu, listener);


        // Each tile gets its own rounded drawable. The fill color is read from PreferencesNorralix
        // on every bind, so a changed color shows once a tile is rebound.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(PreferencesNorralix.getColor(mContext));
        holder.name.setBackground(bgShape);


        // The title is set after the background, and it has no fallback for an empty name.
        holder.name.setText(dynamicMenu.getName());
    }

    @Override
    public int getItemCount() {
        return dynamicMenuArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(DynamicMenu dynamicMenu);
    }
}
