/*
 * Shows a list of Speaker objects as rows with a photo, the full name and the company.
 * onCreateViewHolder inflates the row and caches its views. onBindViewHolder fills them, and bind
 * attaches a click handler that reports the speaker and its bind-time position to the
 * OnItemClickListener.
 */
package com.norralix.eventsbox.homeTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTVSpeakersAdapter extends RecyclerView.Adapter<HomeTVSpeakersAdapter.MyViewHolder> {
    private final ArrayList<Speaker> speakerArrayList;
    private final OnItemClickListener listener;
    private final Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView logo;
        private final TextView name, company;

        public MyViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.home_tv_speaker_item_logo);
            name = (TextView) view.findViewById(R.id.home_tv_speaker_item_name);
            company = (TextView) view.findViewById(R.id.home_tv_speaker_item_company);
        }

        /**
         * Holders are recycled, so each bind replaces the click handler. The position reported is
         * the one passed at bind.
         */
        public void bind(final Speaker speaker, int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker, position);
                }
            });
        }
    }


    public HomeTVSpeakersAdapter(Context mContext, ArrayList<Speaker> speakerArrayList, final OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = speakerArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_home_tv_speaker_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeTVSpeakersAdapter.MyViewHolder holder, int position) {
        Speaker speaker = speakerArrayList.get(position);
        holder.bind(speaker, position, listener);

        // A non-empty image string is loaded and shown.
        if(!speaker.getImage().equals("")){
            Picasso.get().load(speaker.getImage()).into(holder.logo);
            holder.logo.setVisibility(View.VISIBLE);
        } else holder.logo.setVisibility(View.INVISIBLE);

        // Joins the first and last name with one space, for example "Ana" and "Ruiz" give "Ana
        // Ruiz".
        holder.name.setText(speaker.getName() + " " + speaker.getLastname());
        // Sets the company text for the row.
        holder.company.setText(speaker.getCompany());
    }

    @Override
    public int getItemCount() {
        return speakerArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Speaker speaker, int position);
    }
}
