/*
 * Feeds a RecyclerView with speakers, one row each, and reports a tapped speaker to the
 * OnItemClickListener given at construction. Each row shows the trimmed first and last name and
 * the company when present. It also shows either the speaker photo, loaded by Picasso through the
 * RoundedBitmap transform, or a placeholder letter on a background tinted with the event colour.
 */
package com.norralix.eventsbox.agenda;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AgendaListSpeakerAdapter extends RecyclerView.Adapter<AgendaListSpeakerAdapter.MyViewHolder> {

    private final Context mContext;
    private final OnItemClickListener listener;
    private final ArrayList<Speaker> speakerArrayList;

    public AgendaListSpeakerAdapter(Context context, ArrayList<Speaker> sessionsArrayList, OnItemClickListener listener){
        this.mContext = context;
        this.speakerArrayList = sessionsArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_speaker, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Speaker speaker = speakerArrayList.get(position);
        holder.bind(speaker, listener);

        // getName, getLastname, getCompany and getImage are dereferenced directly, so a speaker
        // with any of them null throws here or below.
        holder.nameSpeaker.setText(speaker.getName().trim()+" "+speaker.getLastname().trim());
        // Visibility is set in both branches because rows are recycled and may still carry the
        // previous speaker's state.
        if (speaker.getCompany().equals("")){
            holder.companySpeaker.setVisibility(View.GONE);
        }else{
            holder.companySpeaker.setVisibility(View.VISIBLE);
            holder.companySpeaker.setText(speaker.getCompany());
        }

        if (!speaker.getImage().equals("")){
            Picasso.get().load(speaker.getImage()).transform(new RoundedBitmap.BitmapTransform()).into(holder.imageSpeaker);
            holder.noImageSpeaker.setVisibility(View.GONE);
            holder.imageSpeaker.setVisibility(View.VISIBLE);
        }else{
            holder.noImageSpeaker.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the photo view's space in the layout, unlike the GONE used for the
            // company line.
            holder.imageSpeaker.setVisibility(View.INVISIBLE);
            String letter = "";
            // The placeholder is the first character of the first name, for example "A" for "Ana",
            // or "-" when the name is empty.
            if (!speaker.getName().equals("")){
                letter = String.valueOf(speaker.getName().charAt(0));
                holder.noImageSpeaker.setText(letter);
            }else{
                holder.noImageSpeaker.setText("-");
            }
            holder.noImageSpeaker.setAlpha(0.7f);
            // The row layout must give noImageSpeaker a GradientDrawable background, otherwise
            // this cast throws ClassCastException; only its colour is changed.
            GradientDrawable background = (GradientDrawable) holder.noImageSpeaker.getBackground();
            background.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImageSpeaker.setBackground(background);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (speakerArrayList == null) return 0;
        return speakerArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        final TextView nameSpeaker;
        final TextView companySpeaker;
        final TextView noImageSpeaker;
        final CircleImageView imageSpeaker;

        public MyViewHolder(View view){
            super(view);
            nameSpeaker = view.findViewById(R.id.itemNameContactAttendee);
            companySpeaker = view.findViewById(R.id.itemCompanyContact);
            noImageSpeaker = view.findViewById(R.id.itemNoImageExplore);
            imageSpeaker = view.findViewById(R.id.itemImageContactAdapter);
        }

        public void bind(final Speaker speaker, final OnItemClickListener listener){
            // Each bind replaces the click listener, so a recycled row always reports the speaker
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(speaker);
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onItemClick(Speaker item);
    }


}
