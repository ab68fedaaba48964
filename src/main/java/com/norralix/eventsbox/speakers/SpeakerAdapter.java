/*
 * Shows a list of Speaker records in a RecyclerView, with two row designs chosen by
 * PreferencesApp.isTablet. onCreateViewHolder inflates the tablet or phone layout. The
 * MyViewHolder constructor looks up only the views that layout holds, and onBindViewHolder fills
 * only those views, so all three places must take the same branch. Each bound row passes taps to
 * the OnItemClickListener given to the constructor. The list is stored by reference, not copied,
 * so a caller that changes it must notify the adapter.
 */
package com.norralix.eventsbox.speakers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Speaker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.MyViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(Speaker item);
    }

    /**
     * Stored as passed in; getItemCount and onBindViewHolder read it directly, so its current size
     * and order define the rows.
     */
    private final ArrayList<Speaker> speakerArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public SpeakerAdapter(Context context, ArrayList<Speaker> speaker, OnItemClickListener listener){
        mContext = context;
        speakerArrayList = speaker;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same tablet check runs again in the MyViewHolder constructor and in
        // onBindViewHolder. The layout picked here must agree with those checks, or binding
        // reaches views that were never looked up and are still null.
        if (PreferencesApp.isTablet(mContext)){
            View view = LayoutInflater.from(parent.getContext()).inflate (R.layout.item_listview_speaker_tablet, parent, false);
            return new MyViewHolder (view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_speaker, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Sets the click handler on every bind and replaces the one from the row's earlier use, so
        // a recycled row reports the speaker it now shows.
        holder.bind (speakerArrayList.get(position),listener);
        Speaker eSpeaker = speakerArrayList.get(position);
        if (PreferencesApp.isTablet(mContext)) {
            // First and last names are trimmed before they are joined, so " Ana " and "Ruiz" show
            // as "Ana Ruiz"; an empty last name leaves a trailing space.
            holder.nameAttendee.setText(eSpeaker.getName().trim() + " " + eSpeaker.getLastname().trim());
            // Each optional field is compared with equals(""), so its getter must not return null.
            // An empty value hides the view with GONE so it takes no space. A non-empty value sets
            // VISIBLE again, because a recycled holder may still be GONE from an earlier row.
            if (eSpeaker.getCompany().equals("")) {
                holder.companyAttendee.setVisibility(View.GONE);
            } else {
                holder.companyAttendee.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(eSpeaker.getCompany());
            }
            // Tints the info label and icon with the PreferencesNorralix color; SRC_ATOP keeps the
            // icon's shape and replaces its colors.
            holder.info_text.setTextColor(PreferencesNorralix.getColor(mContext));
            holder.info_image.setColorFilter(PreferencesNorralix.getColor(mContext), PorterDuff.Mode.SRC_ATOP);
            if (eSpeaker.getPosition().equals("")) {
                holder.positionAttendee.setVisibility(View.GONE);
            } else {
                holder.positionAttendee.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(eSpeaker.getPosition());
            }
            if (eSpeaker.getCountry().equals("")) {
                holder.countryAttendee.setVisibility(View.GONE);
            } else {
                holder.countryAttendee.setVisibility(View.VISIBLE);
                holder.countryAttendee.setText(eSpeaker.getCountry());
            }
            // With an image URL, Picasso loads it into the tablet image and the letter placeholder
            // is hidden. Without one, the image goes INVISIBLE and keeps its space, and the
            // placeholder shows instead.
            if (!eSpeaker.getImage().equals("")) {
                final String urlImage = eSpeaker.getImage();
                Picasso.get().load(urlImage).into(holder.imageAttendeeTablet);
                holder.noImageAttendee.setVisibility(View.GONE);
                holder.imageAttendeeTablet.setVisibility(View.VISIBLE);
            } else {
                holder.noImageAttendee.setVisibility(View.VISIBLE);
                holder.imageAttendeeTablet.setVisibility(View.INVISIBLE);
                if (!eSpeaker.getName().equals("")) {
                    // Uses the first character of the untrimmed name, so "Ana" gives "A", but a
                    // name that starts with a space gives a blank.
                    final String firstLetter = String.valueOf(eSpeaker.getName().charAt(0));
                    holder.noImageAttendee.setText(firstLetter);
                } else {
                    holder.noImageAttendee.setText("-");
                }
                holder.noImageAttendee.setAlpha(0.7f);
                // The placeholder's background in the tablet layout must be a GradientDrawable, or
                // this cast throws ClassCastException. Its fill is set to the same
                // PreferencesNorralix color as the info label.
                final GradientDrawable drawable = (GradientDrawable) holder.noImageAttendee.getBackground();
                drawable.setColor(PreferencesNorralix.getColor(mContext));
                holder.noImageAttendee.setBackground(drawable);
            }

        } else {

            // Phone rows hide the whole company or position LinearLayout, not just the text, and
            // they have no country, info or placeholder views.
            holder.nameAttendee.setText(eSpeaker.getName().trim() + " " + eSpeaker.getLastname().trim());

            if (eSpeaker.getCompany().equals("")) {
                holder.companyLayout.setVisibility(View.GONE);
            } else {
                holder.companyLayout.setVisibility(View.VISIBLE);
                holder.companyAttendee.setText(eSpeaker.getCompany());
            }

            if (eSpeaker.getPosition().equals("")) {
                holder.positionLayout.setVisibility(View.GONE);
            } else {
                holder.positionLayout.setVisibility(View.VISIBLE);
                holder.positionAttendee.setText(eSpeaker.getPosition());
            }

            // An empty URL makes the photo INVISIBLE, so a recycled row never shows the previous
            // speaker's photo and the row keeps its layout size.
            if (!eSpeaker.getImage().equals("")) {
                holder.imageView.setVisibility(View.VISIBLE);
                final String urlImage = eSpeaker.getImage();
                Picasso.get().load(urlImage).into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return speakerArrayList.size();
    }

    /**
     * A non-static inner class, so the constructor can read the adapter's mContext for the tablet
     * check. Fields belonging to the layout that was not inflated stay null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageAttendeeTablet;
        TextView countryAttendee;
        TextView info_text;
        ImageView info_image;
        TextView noImageAttendee;
        CircleImageView imageAttendee;
        final TextView nameAttendee;
        final TextView companyAttendee;
        final TextView positionAttendee;

        ImageView imageView;
        LinearLayout companyLayout;
        LinearLayout positionLayout;

        public MyViewHolder (@NonNull View view){
            super (view);
            if (PreferencesApp.isTablet(mContext)){
                imageAttendeeTablet = view.findViewById(R.id.itemImageContactAdapter);
                positionAttendee = view.findViewById(R.id.itemPositionContact);
                countryAttendee = view.findViewById(R.id.itemCountryContact);
                info_text = view.findViewById(R.id.itemInfoContact);
                info_image = view.findViewById(R.id.itemInfoImageContact);
                nameAttendee = view.findViewById(R.id.itemNameContactAttendee);
                companyAttendee = view.findViewById(R.id.itemCompanyContact);
                noImageAttendee = view.findViewById(R.id.itemNoImageExplore);
            } else {
                imageView = view.findViewById(R.id.speaker_item_photo);
                nameAttendee = view.findViewById(R.id.speaker_item_name);
                companyAttendee = view.findViewById(R.id.speaker_item_company);
                positionAttendee = view.findViewById(R.id.speaker_item_position);
                companyLayout = view.findViewById(R.id.speaker_item_company_layout);
                positionLayout = view.findViewById(R.id.speaker_item_position_layout);
            }
        }

        /**
         * Wraps the item and listener in a new anonymous click listener; the listener passed in
         * must not be null, or a tap throws.
         */
        public void bind (final Speaker item, final OnItemClickListener listener){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick (item);
                }
            });
        }
    }
}
