/*
 * Binds a list of LeadNM objects to recycled rows that show name, position, company and photo, and
 * routes taps to the OnItemClickListener given at construction. onCreateViewHolder inflates a row
 * and caches its views in MyViewHolder. onBindViewHolder fills them for a position and rebinds the
 * click handlers to that lead. The list is stored as passed, not copied, so getItemCount follows
 * its current size.
 */
package com.norralix.eventsbox.leads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.MyViewHolder> {
    /**
     * Row callbacks: onItemClick gets the lead together with the row's photo view, and addNote
     * fires from the note area.
     */
    public interface OnItemClickListener {
        void onItemClick(LeadNM item, CircleImageView photo);

        void addNote(LeadNM leadNM);
    }

    private final Context mContext;
    private final ArrayList<LeadNM> leadNMArrayList;
    private final OnItemClickListener listener;

    public LeadsAdapter(Context context, ArrayList<LeadNM> leadNMArrayList, final OnItemClickListener listener) {
        mContext = context;
        this.leadNMArrayList = leadNMArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_listview_scanner, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        LeadNM leadNM = leadNMArrayList.get(position);
        // Listeners are set again on every bind; otherwise a recycled holder would still report
        // the lead it showed before.
        holder.bind(leadNM, listener);

        // Both icons are tinted on every bind with the colour read from preferences.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));
        holder.name.setText(leadNM.getName() + " " + leadNM.getLast_name());
        holder.position.setText(leadNM.getPosition());
        holder.company.setText(leadNM.getCompany());
        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // lead left. An empty company hides the line.
        if (leadNM.getCompany().equals("")) {
            holder.company.setVisibility(View.GONE);
        } else {
            holder.company.setVisibility(View.VISIBLE);
        }
        holder.noteIcon.setColorFilter(PreferencesNorralix.getColor(mContext));
        // The note area is hidden for the lead whose id equals the id stored in preferences. The
        // stored string is parsed again on every bind.
        if (leadNM.getId() == Integer.valueOf(PreferencesNorralix.getId(mContext))) {
            holder.add_note.setVisibility(View.GONE);
        } else {
            holder.add_note.setVisibility(View.VISIBLE);
        }
        if (!leadNM.getImg().equals("")) {
            Picasso.get().load(leadNM.getImg()).into(holder.circleImageView);
        } else {
            // With no image URL, any pending load for this view is cancelled and the picture
            // cleared. A recycled row then neither keeps nor later receives the previous lead's
            // photo.
            Picasso.get().cancelRequest(holder.circleImageView);
            holder.circleImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return leadNMArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final TextView name;
        public final TextView position;
        public final TextView company;
        public final ImageView imageView;
        public final CircleImageView circleImageView;
        public final RelativeLayout add_note;
        public final ImageView noteIcon;


        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_scan_name);
            position = view.findViewById(R.id.item_scan_position);
            company = view.findViewById(R.id.item_scan_company);
            imageView = view.findViewById(R.id.item_scan_image);
            circleImageView = view.findViewById(R.id.item_photo_scanner);
            add_note = view.findViewById(R.id.item_scan_add_note);
            noteIcon = view.findViewById(R.id.detailNote);
        }

        /**
         * The row tap passes circleImageView along with the lead, while the note area passes only
         * the lead; both capture the lead given to this call.
         */
        public void bind(final LeadNM leadNM, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(leadNM, circleImageView);
                }
            });

            add_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addNote(leadNM);
                }
            });
        }
    }
}
