/*
 * Binds a list of Speaker objects into RecyclerView rows, each showing the full name, the company,
 * and either a rounded remote photo or a tinted first-letter placeholder. The constructor stores
 * the list, a Context used only to read the placeholder color, and a click callback.
 * onCreateViewHolder inflates a row, and MyViewHolder caches its views. onBindViewHolder fills
 * those views and, through bind, attaches a click handler for the speaker now shown. Rows are
 * recycled, so every bind sets the visibility of both the photo and the placeholder, and neither
 * can linger from an earlier speaker.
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

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Speaker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AgendaPopupSpeakersAdapter extends RecyclerView.Adapter<AgendaPopupSpeakersAdapter.MyViewHolder> {

    /**
     * The list is held by reference and read on each bind. A null list is allowed because
     * getItemCount then reports zero, so no bind ever runs.
     */
    private final ArrayList<Speaker> speakerArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Speaker speaker);
    }

    public AgendaPopupSpeakersAdapter(
            Context mContext,
            ArrayList<Speaker> agendaArrayList,
            OnItemClickListener listener) {
        this.mContext = mContext;
        this.speakerArrayList = agendaArrayList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (speakerArrayList == null) {
            return 0;
        } else {
            return speakerArrayList.size();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_agenda_popup_speaker, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Speaker speaker = speakerArrayList.get(position);

        // The click handler is replaced on every bind, so a recycled row reports the speaker it
        // shows now, not the one it first displayed.
        holder.bind(speaker, listener);

        // Name and last name are joined with one space. For example, "Ana" and "Ruiz" give "Ana
        // Ruiz", and an empty last name leaves a trailing space.
        holder.name.setText(speaker.getName()+" "+speaker.getLastname());

        holder.position.setText(speaker.getCompany());

        // An empty image string selects the placeholder branch. getImage must not return null,
        // since equals is called on its result.
        if (!speaker.getImage().equals("")) {
            // Picasso loads the image asynchronously and applies the rounding transform before
            // setting the bitmap into the view.
            Picasso.get().load(speaker.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(holder.image);
            holder.emptyImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.emptyImage.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);

            // Placeholder shows the first letter of the name
            if (!speaker.getName().equals("")) {
                // This branch is reached only for a non-empty name, so charAt(0) is in range. For
                // example, "Ana" shows "A".
                String title_s = String.valueOf(speaker.getName().charAt(0));
                holder.emptyImage.setText(title_s);
            } else {
                holder.emptyImage.setText("-");
            }

            holder.emptyImage.setAlpha((float) 0.7);
            // The cast requires the placeholder's background in the layout to be a
            // GradientDrawable. setColor tints it with the color from the preferences helper.
            GradientDrawable drawable = (GradientDrawable) holder.emptyImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.emptyImage.setBackground(drawable);
        }

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView position;
        public final TextView emptyImage;
        public final ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (itemView.findViewById(R.id.agenda_popup_item_speaker_name));
            position = itemView.findViewById(R.id.agenda_popup_item_speaker_position);
            emptyImage = itemView.findViewById(R.id.agenda_popup_item_speaker_empty_photo);
            image = itemView.findViewById(R.id.agenda_popup_item_speaker_photo);
        }

        public void bind(final Speaker speaker, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(speaker);
                }
            });
        }

    }

}
