/*
 * Turns a list of attendees into suggestion cards in a RecyclerView. onCreateViewHolder inflates
 * each card, and MyViewHolder caches its views. onBindViewHolder fills in name, company and
 * position, plus either a remote picture or a placeholder showing the first letter of the name.
 * Every bind also sends a click on the whole card to the OnItemClickListener given at
 * construction, passing the bound Attendee. The adapter stores the caller's list reference itself,
 * so the caller must call a notify method after changing that list.
 */
package com.norralix.eventsbox.attendees;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SuggestedAttendeesAdapter extends RecyclerView.Adapter<SuggestedAttendeesAdapter.MyViewHolder> {

    //atributtes
    private final Context mContext;
    /**
     * Positions index straight into this list, and getItemCount reports its size, so the two must
     * always describe the same list.
     */
    private final ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;

    /**
     * Looks up the card's views once for each inflated layout, so rebinding a recycled card skips
     * the findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final TextView company;
        public final TextView position;
        public final CircleImageView image;
        public final ConstraintLayout container;
        /**
         * Placeholder shown instead of image when the attendee has no picture; it holds the first
         * letter of the name.
         */
        public final TextView noImage;

        public MyViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.suggested_layout_name);
            company =  view.findViewById(R.id.suggested_layout_company);
            position =  view.findViewById(R.id.suggested_layout_position);
            image =  view.findViewById(R.id.suggested_layout_image);
            container = view.findViewById(R.id.suggested_layout_container);
            noImage = view.findViewById(R.id.suggested_layout_noImage);

        }

        /**
         * The card's click listener is replaced on every bind, so a recycled card reports the
         * attendee bound to it now, not the one it showed before.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    // interface to listen
    public interface OnItemClickListener{
        void onItemClick(Attendee attendee);
    }

    public SuggestedAttendeesAdapter(Context context, ArrayList<Attendee> attendeeArrayList, final OnItemClickListener listener) {
        this.mContext = context;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_suggested, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.bind(attendeeArrayList.get(position), listener);

        Attendee attendee = attendeeArrayList.get(position);

        // An empty image string selects the placeholder branch. Otherwise Picasso loads the
        // picture asynchronously, rounds it and shows image while hiding noImage. Each branch sets
        // both visibilities because recycled holders still carry the previous attendee's state.
        if(!attendee.getImg(mContext).equals("")){
            Picasso.get()
                    .load(attendeeArrayList.get(position).getImg(mContext))
                    .transform(new RoundedBitmap.BitmapTransform()).into(holder.image);
            holder.noImage.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        }else{

            // INVISIBLE, unlike GONE, keeps the image's space in the layout.
            holder.image.setVisibility(View.INVISIBLE);
            holder.noImage.setVisibility(View.VISIBLE);

            // A name such as "Maria" gives the placeholder "M". An empty name gives an empty
            // placeholder, which also avoids calling charAt(0) on an empty string.
            if(!attendee.getName(mContext).equals("")){
                char letter = attendee.getName(mContext).charAt(0);
                String x = String.valueOf(letter);

                holder.noImage.setText(x);
            }else{
                holder.noImage.setText("");
            }

            holder.noImage.setAlpha(0.7f);

            // Recolours the placeholder's existing background with the colour from
            // PreferencesNorralix; the cast requires that background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.noImage.getBackground();
            gradientDrawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(gradientDrawable);
        }

        // The three texts are filled only when the first name is non-empty, with the name shown as
        // first and last name joined by a space. Otherwise all three are cleared, so a recycled
        // card keeps no old text.
        if(!attendee.getName(mContext).equals("")){
            holder.name.setText(attendee.getName(mContext)+" "+attendee.getLastName(mContext));
            holder.company.setText(attendee.getCompany(mContext));
            holder.position.setText(attendee.getPosition(mContext));
        }else{
            holder.name.setText("");
            holder.company.setText("");
            holder.position.setText("");
        }

        // Every bind builds a fresh white background with a 16 px corner radius and a 1 px border.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(16);
        gradientDrawable.setStroke(1, mContext.getResources().getColor(R.color.gris_inputs_focus));
        gradientDrawable.setColor(Color.WHITE);
        holder.container.setBackground(gradientDrawable);

    }

    @Override
    public int getItemCount() {
       return attendeeArrayList.size();
    }
}
