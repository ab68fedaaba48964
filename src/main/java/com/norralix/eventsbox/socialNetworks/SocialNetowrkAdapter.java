/*
 * Shows the event's social networks as RecyclerView cells. Each cell shows the network's icon from
 * getIcon and its name from getName. Clicks go to the OnItemClickListener supplied by the caller.
 * onBindViewHolder fills the cell and calls bind, so every click reports the SocialNetwork at that
 * position. The list is read by reference on every bind and count.
 */
package com.norralix.eventsbox.socialNetworks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.SocialNetwork;

import java.util.ArrayList;

/**
 * Grid cells of the event's social networks: the network's icon and its menu title. A click
 * reports the network.
 */
public class SocialNetowrkAdapter extends RecyclerView.Adapter<SocialNetowrkAdapter.MyViewHolder> {
    private final ArrayList<SocialNetwork> socialNetworkArrayList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SocialNetwork item);
    }

    /**
     * Only the list and the listener are kept; the activity argument is not stored.
     */
    public SocialNetowrkAdapter(FragmentActivity mContext, ArrayList<SocialNetwork> socialNetworkArrayList, OnItemClickListener listener) {
        this.socialNetworkArrayList = socialNetworkArrayList;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.social_network_item_icon);
            title = view.findViewById(R.id.social_network_item_title);
        }

        /**
         * The click handler is set again on every bind because RecyclerView reuses holders; the
         * listener always gets the network now shown.
         */
        public void bind(final SocialNetwork socialNetwork, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(socialNetwork);
                }
            });
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_social_network, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SocialNetwork socialNetwork = socialNetworkArrayList.get(position);
        holder.bind(socialNetwork, listener);

        // setImageResource takes a resource id, so getIcon must return a drawable resource id, not
        // a URL or a bitmap.
        holder.icon.setImageResource(socialNetwork.getIcon());
        holder.title.setText(socialNetwork.getName());
    }

    @Override
    public int getItemCount() {
        // The count is read from the list each time, so the caller must notify the adapter after
        // changing the list.
        return socialNetworkArrayList.size();
    }
}
